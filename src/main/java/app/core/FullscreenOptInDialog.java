/*
 * Builds every view of a full-screen opt-in dialog in onCreate; the constructor only stores its
 * arguments. The title sits above a scroll view that holds a preview caller card, a plain "no"
 * button and a rounded "yes" button. Both buttons commit "optInHasBeenShown" to the "calldorado"
 * preferences, set the consent object and OptInSettings, and pass the stored grant flag and
 * permission list to CalldoradoPermissionHandler. Each button then sends an accepted or declined
 * stat, picking the settings variant when the handler's activity context is a SettingsActivity.
 * The two buttons differ in when permission setup runs and in which activities they finish.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calldorado.analytics.CalldoradoStatsReceiver;
import com.calldorado.android.ui.SettingsActivity;
import com.calldorado.android.ui.wic.WICLayout;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.permissions.OptInActivity;

import java.util.ArrayList;

/**
 * Fullscreen opt-in dialog with a dummy WIC. The yes and no buttons store the
 * consent choice and send stats; the back key closes the opt-in and sends an
 * empty permission callback.
 */
public class FullscreenOptInDialog extends Dialog
{
    /**
     * Serves as the log tag and is also passed to handlePermissionsAndSetup as the caller tag.
     */
    private static final String logTag = FullscreenOptInDialog.class.getSimpleName();
    /**
     * The hosting activity. It supplies resources and preferences and is finished by the back key
     * and by the buttons.
     */
    private Activity activity;

    /**
     * Not read by the dialog itself; it is forwarded unchanged, together with permissions, to
     * handlePermissionsAndSetup.
     */
    private boolean grantFlag;
    private ArrayList<String> permissions;
    /**
     * Set only by the back-key path, so the dismiss stat goes out at most once per dialog
     * instance.
     */
    private boolean optInHandled = false;

    public FullscreenOptInDialog(OptInActivity activity, boolean grantFlag, ArrayList<String> permissions)
    {
        // The full platform Theme makes the dialog take the whole window instead of a small
        // floating box.
        super(activity, android.R.style.Theme);
        this.activity = activity;

        this.permissions = permissions;
        this.grantFlag = grantFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which runs at the very end
        // of this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(DialogBackgrounds.getBackground(activity));
        this.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
            {
                // Acting only on ACTION_UP keeps the down and up events of one press from both
                // running this block. Returning true consumes every key event, so the dialog's own
                // back cancel never fires and this block is the only back behaviour.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    // The host activity is always closed. When the permission flow came from the
                    // settings screen, that screen is closed as well and no dismiss stat is sent.
                    activity.finish();
                    if (CalldoradoPermissionHandler.getActivityContext() instanceof SettingsActivity)
                    {
                        CalldoradoPermissionHandler.getActivityContext().finish();
                    }
                    else
                    {
                        // The flag keeps the dismiss stat to a single send.
                        if (!optInHandled)
                        {
                            CalldoradoStatsReceiver.sendStat(activity, StatsEvent.OPT_IN_DISMISSED);
                            optInHandled = true;
                        }
                    }
                    // Empty permission and result arrays are reported on every back press, in both
                    // branches.
                    CalldoradoPermissionHandler.sendCallback(new String[]{}, new int[]{});
                }
                return true;
            }
        });
        // Screen density scales the title and button spacing chosen below.
        float dpi = activity.getResources().getDisplayMetrics().density;
        int padding = 0;
        if (activity != null)
        {
            // This is 10dp converted to pixels and rounded up. At density 1.5 it is 15 px, applied
            // as left and right padding of the scroll view.
            padding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()));
        }

        LinearLayout baseLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams baseLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.setLayoutParams(baseLayoutParams);
        baseLayout.setBackgroundColor(Color.WHITE);
        baseLayout.setGravity(Gravity.CENTER_VERTICAL);

        ScrollView scrollView = new ScrollView(activity);
        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.setFillViewport(true);
        scrollView.setLayoutParams(scrollViewParams);
        scrollView.setPadding(padding, 0, padding, 0);

        LinearLayout scrollLayout = new LinearLayout(activity);


        scrollLayout.setOrientation(LinearLayout.VERTICAL);
        // The title gap is 20dp by default. At density 3 this gives 60 px.
        int titleSpacing = 0;
        if (activity != null)
        {
            titleSpacing = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics()));
        }
        // For 1.5 ≤ density < 2 the gap drops to 10dp, so density 1.5 gives 15 px instead of 30
        // px. Densities below 1.5 keep 20dp.
        if (dpi >= 1.5 && dpi < 2)
        {
            if (activity != null)
            {
                titleSpacing = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()));
            }
            else
            {
                titleSpacing = 0;
            }
        }

        LinearLayout titleLayout = new LinearLayout(activity);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same spacing is used as the margin below the title and, further down, as the title's
        // side padding.
        linearLayoutParams.bottomMargin = titleSpacing;

        TextView optInText = new TextView(activity);
        optInText.setText(ConfigStrings.getInstance().optInTitle);
        optInText.setPadding(titleSpacing, 0, titleSpacing, 0);
        optInText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        optInText.setTextColor(Color.DKGRAY);
        optInText.setGravity(Gravity.CENTER);

        titleLayout.addView(optInText);
        // The title goes straight into the base layout, outside the scroll view, so it stays fixed
        // while the card and buttons scroll.
        baseLayout.addView(titleLayout, linearLayoutParams);

        WICLayout wicGroup = new WICLayout(activity, true, false, null);

        LinearLayout.LayoutParams wicLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Fixed sample caller details fill the preview card. It shows no real call.
        String contactName = "Jane Doe";
        String location = "London, United Kingdom";

        wicGroup.setCallerName(contactName);
        wicGroup.setCallerAddress(location);
        wicGroup.setCallerPhoneNumber("(650) 555 555-55555", null);
        // Both containers are null-checked before hiding. Hiding them leaves the card as a static
        // preview without its drag and dismiss areas.
        if (wicGroup.getDragContainer() != null)
        {
            wicGroup.getDragContainer().setVisibility(View.GONE);
        }
        if (wicGroup.getDismissContainer() != null)
        {
            wicGroup.getDismissContainer().setVisibility(View.GONE);
        }

        scrollLayout.addView(wicGroup, wicLayoutParams);

        // The button gap is 10dp, or 5dp for any density below 2. For example, density 1.5 gives
        // ceil(7.5) = 8 px.
        int buttonSpacing = 0;
        if (activity != null)
        {
            buttonSpacing = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()));
        }
        if (dpi < 2)
        {
            if (activity != null)
            {
                buttonSpacing = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics()));
            }
            else
            {
                buttonSpacing = 0;
            }
        }

        Button noButton = new Button(activity); // No button
        // Clearing the transformation method turns off the button's default all-caps styling, so
        // the configured text shows as written.
        noButton.setTransformationMethod(null);
        noButton.setTypeface(Typeface.DEFAULT);
        noButton.setText(ConfigStrings.getInstance().noButtonText);
        noButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        noButton.setBackgroundColor(Color.TRANSPARENT);
        noButton.setTextColor(Color.GRAY);
        noButton.setGravity(Gravity.CENTER);
        // The "no" path commits the shown flag with the synchronous commit(), marks consent as
        // denied and turns the opt-in off. Unlike "yes", it runs permission setup on every SDK
        // level and never dismisses the dialog itself; it finishes the activity instead.
        noButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OptInTracker.track(activity, "optin_fullscreen_no");
                SharedPreferences globalPrefs = activity.getSharedPreferences("calldorado", Context
                        .MODE_PRIVATE);
                globalPrefs.edit().putBoolean("optInHasBeenShown", true).commit();
                ServiceLocator.getInstance(activity).getConsent().setConsentGiven(false);
                ServiceLocator.getInstance(activity).getConsent().setConsentDenied(true);
                OptInSettings.setOptIn(activity, false);
                // Setup runs against the permission handler's stored activity context, not this
                // dialog's activity.
                CalldoradoPermissionHandler.handlePermissionsAndSetup(CalldoradoPermissionHandler.getActivityContext(), grantFlag, permissions, logTag);
                activity.finish();
                // Declining from settings also closes the settings activity and sends the
                // settings-specific declined stat.
                if (CalldoradoPermissionHandler.getActivityContext() instanceof SettingsActivity)
                {
                    CalldoradoPermissionHandler.getActivityContext().finish();
                    CalldoradoStatsReceiver.sendStat(activity, StatsEvent.OPT_IN_DECLINED_SETTINGS);
                }
                else
                {
                    CalldoradoStatsReceiver.sendStat(activity, StatsEvent.OPT_IN_DECLINED);
                }
            }
        });

        LinearLayout.LayoutParams noButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noButtonParams.topMargin = buttonSpacing;

        scrollLayout.addView(noButton, noButtonParams);

        // Height 0 with weight 1 lets this row take all leftover vertical space. Because the
        // scroll view fills its viewport, the yes button ends up in the space below the card and
        // the "no" button.
        LinearLayout outerLayout = new LinearLayout(activity); // Holds the yes button and takes up the remaining space
        LinearLayout.LayoutParams outerLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT
                , 0, 1f);
        outerLayoutParams.topMargin = buttonSpacing;
        Button yesButton = new Button(activity); // Yes button
        yesButton.setText(ConfigStrings.getInstance().yesButtonText);
        yesButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        yesButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        yesButton.setTextColor(Color.WHITE);
        yesButton.setClickable(true);
        // The yes button's inner padding reuses the density-dependent button gap.
        yesButton.setPadding(buttonSpacing, buttonSpacing, buttonSpacing, buttonSpacing);

        int height = 0;
        if (activity != null)
        {
            // The minimum height is 40dp, which is 80 px at density 2.
            height = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics()));
        }
        yesButton.setMinHeight(height);
        yesButton.setGravity(Gravity.CENTER);

        yesButton.setTransformationMethod(null);

        int margins = 0;
        if (activity != null)
        {
            // A 20dp margin on each side keeps the yes button narrower than the screen.
            margins = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics()));
        }
        LinearLayout.LayoutParams yesButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        yesButtonParams.leftMargin = margins;
        yesButtonParams.rightMargin = margins;
        GradientDrawable yesGradient = new GradientDrawable();
        yesGradient.setColor(Color.argb(255, 26, 161, 229));
        // The 100 px radius is larger than half of a typical button height, so GradientDrawable
        // draws both ends as semicircles and the button looks like a pill.
        yesGradient.setCornerRadius(100f);
        // View.setBackground exists only from API 16 (Jelly Bean). Older versions need the
        // deprecated setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
        {
            yesButton.setBackgroundDrawable(yesGradient);
        }
        else
        {
            yesButton.setBackground(yesGradient);
        }

        // The "yes" path dismisses the dialog before updating consent. It runs permission setup
        // only on version 23 and up, the level where Android added runtime permission requests. It
        // finishes the host activity only when that activity is an OptInActivity, and unlike "no"
        // it never closes a settings screen.
        yesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Logger.log(logTag, "Fullscreen ok");
                OptInTracker.track(activity, "optin_fullscreen_yes");
                SharedPreferences globalPrefs = activity.getSharedPreferences("calldorado", Context
                        .MODE_PRIVATE);
                globalPrefs.edit().putBoolean("optInHasBeenShown", true).commit();
                dismiss();
                ServiceLocator.getInstance(activity).getConsent().setConsentGiven(true);
                ServiceLocator.getInstance(activity).getConsent().setConsentDenied(false);
                OptInSettings.setOptIn(activity, true);
                if (DpUtil.getSdkVersion(activity) >= 23)
                {
                    CalldoradoPermissionHandler.handlePermissionsAndSetup(CalldoradoPermissionHandler.getActivityContext(), grantFlag, permissions, logTag);
                }
                // The stat variant follows the same settings-context test as the "no" button.
                if (CalldoradoPermissionHandler.getActivityContext() instanceof SettingsActivity)
                {
                    CalldoradoStatsReceiver.sendStat(activity, StatsEvent.OPT_IN_ACCEPTED_SETTINGS);
                }
                else
                {
                    CalldoradoStatsReceiver.sendStat(activity, StatsEvent.OPT_IN_ACCEPTED);
                }
                if (activity instanceof OptInActivity)
                {
                    activity.finish();
                }
            }
        });
        outerLayout.addView(yesButton, yesButtonParams); // Added yesButton to a linear layout
        scrollLayout.addView(outerLayout, outerLayoutParams); // Added linear layout to scrollLayout
        scrollView.addView(scrollLayout);
        // The scroll view gets WRAP_CONTENT height inside the base layout, and the base layout
        // centres its children vertically.
        baseLayout.addView(scrollView, new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)); // Added scrollview to base layout
        setContentView(baseLayout);
    }
}
