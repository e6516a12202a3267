/*
 * Main screen of the app: it shows a two-tab pager with the widget list and the preference screen,
 * opens the intro activity on first launch and may offer a rate prompt on later launches, and
 * keeps the on/off switch, the key_enabled preference and the running MainService in step with the
 * overlay permission and, when key_force_accessibility is set, the accessibility service. On each
 * onStart the permission dialog is built or refreshed before checkServiceState runs, because
 * checkServiceState may dismiss that dialog and switch the app on once the missing permissions are
 * present. The switch listener enableApp either reverts the switch and shows that dialog or hands
 * over to checkServiceState. Activity results are passed on to each registered Callback so that
 * fragments shown here can receive them.
 */
package com.fb.iwidget.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calldorado.android.ui.SettingsActivity;
import com.fb.iwidget.IntroActivity;
import com.fb.iwidget.MainService;
import com.fb.iwidget.PreferencesActivity;
import com.fb.iwidget.R;
import com.fb.iwidget.SnapAccessService;
import com.fb.iwidget.companion.PrefManager;
import com.fb.iwidget.companion.Utils;
import com.fb.iwidget.preferences.SharedPreferencesFragment;
import com.fb.iwidget.preferences.WidgetsFragment;
import com.fb.iwidget.utils.PrefUtils;
import com.fb.iwidget.utils.RateUtils;
import com.fb.iwidget.utils.SnapUtils;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class MainActivityClass extends InAppActivity {

    /**
     * Request code for the system overlay-permission screen; its result reaches onActivityResult
     * and is handed to each registered Callback with this code.
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE = 1234;
    /**
     * Tab titles in tab order; the array length sets the pager's page count, so each entry needs a
     * matching case in SectionsPagerAdapter.getItem or that page gets a null fragment.
     */
    private static final int[] SECTION_LABELS = {
            R.string.widgets,
            R.string.preferences,
    };

    /**
     * The dialog and its view are built once by createOrUpdatePermissionsDialog and reused, so
     * later onStart calls only refresh the dialog's buttons.
     */
    private AlertDialog permissionDialog = null;
    private View viewPermissionDialog = null;
    private boolean iapNotSupported;

    /**
     * Lets fragments receive onActivityResult results delivered to this activity; register with
     * addCallback and unregister with removeCallback.
     */
    public interface Callback {
        void onFragmentResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Notified in registration order; a callback added twice is called twice, and removeCallback
     * drops only its first occurrence.
     */
    private ArrayList<Callback> callbacks = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);

        setSupportActionBar(toolbar);

        // When singleShot on key_snap_first_launch returns true, the intro activity opens and
        // shouldShowRateDialog is still called but its answer is discarded, so no rate prompt
        // shows on that launch; otherwise the prompt appears only when shouldShowRateDialog
        // returns true.
        if (PrefUtils.singleShot(this, R.string.key_snap_first_launch)) {
            RateUtils.shouldShowRateDialog(getBaseContext());
            startActivity(new Intent(getBaseContext(), IntroActivity.class));
        } else {
            if (RateUtils.shouldShowRateDialog(getBaseContext())) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.rate_question)
                        .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RateUtils.rateNow(MainActivityClass.this);
                            }
                        })
                        .setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                            // Declining only closes the dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        }

        // Takes the platform FragmentManager because this v13 FragmentPagerAdapter works with
        // android.app.Fragment pages.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

        ViewPager mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Links the tabs to the pager, so tab titles come from getPageTitle and selecting a tab
        // moves the pager.
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Este metodo iniciara o finalizara el servicio en base al estado de los permisos y el check de habilitado
     */
    private void checkServiceState() {
        // Overlay permission is always required, the accessibility service only when
        // key_force_accessibility is true. Example: overlay granted and force false gives
        // hasAllPermissions true whatever the accessibility state; overlay granted, force true and
        // accessibility off gives false.
        boolean hasAllPermissions;
        boolean force = new PrefManager(getBaseContext()).getBool(R.string.key_force_accessibility);

        hasAllPermissions = SnapUtils.canDrawOverlays(getBaseContext()) && (!force || SnapAccessService.serviceEnabled);

        // An open permission dialog plus permissions now present means they were just granted, so
        // the dialog closes and key_enabled is set to true.
        if(permissionDialog != null && permissionDialog.isShowing() && hasAllPermissions) {
            permissionDialog.dismiss();

            new PrefManager(getBaseContext()).setBool(R.string.key_enabled, true);
        }

        boolean isEnabled = new PrefManager(getBaseContext()).getBool(R.string.key_enabled);
        boolean shouldStart = isEnabled && hasAllPermissions;

        // A stored enabled flag without the permissions is reset to false, so preference and
        // switch both show off until the permissions are granted.
        if (!shouldStart && isEnabled)
            new PrefManager(getBaseContext()).setBool(R.string.key_enabled, false);

        // The switch shows shouldStart rather than the raw preference, and the warning icon shows
        // whenever a required permission is missing.
        setPermissionLayoutState(shouldStart, hasAllPermissions);

        // Stops or starts MainService to match shouldStart; startService on a running service only
        // delivers another start command.
        if (!shouldStart) {
            stopService(new Intent(getBaseContext(), MainService.class));
        } else {
            startService(new Intent(getBaseContext(), MainService.class));
        }
    }

    /**
     * Esta funcion se encargara de configurar el layout principal, mostar la advertencia de permisos
     * y mostrar el estado actual del servicio
     */
    private void setPermissionLayoutState(boolean isEnabled, boolean hasPermissions) {
        final SwitchCompat enableSwitch = (SwitchCompat) findViewById(R.id.check_enabled);
        final ImageView warningIcon = (ImageView) findViewById(R.id.img_permission_warning);
        View layoutEnable = findViewById(R.id.layout_enable);
        TextView stateText = (TextView) findViewById(R.id.txt_state);

        // A tap anywhere in the enable row toggles the switch, which then runs enableApp just like
        // a direct tap.
        layoutEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableSwitch.setChecked(!enableSwitch.isChecked());
            }
        });

        // The listener is detached while the switch is set from state so this programmatic change
        // does not run enableApp, which would write key_enabled again and could call
        // checkServiceState, which in turn calls this method.
        enableSwitch.setOnCheckedChangeListener(null);
        enableSwitch.setChecked(isEnabled);
        enableSwitch.setOnCheckedChangeListener(enableApp);
        warningIcon.setVisibility(hasPermissions ? View.GONE : View.VISIBLE);
        // The label follows the effective state passed in, not the stored preference.
        stateText.setText(isEnabled ? R.string.capital_on : R.string.capital_off);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The dialog must exist and reflect the current permissions before checkServiceState
        // decides whether to dismiss it.
        createOrUpdatePermissionsDialog();
        checkServiceState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result, OVERLAY_PERMISSION_REQ_CODE included, goes to all callbacks; each callback
        // has to filter on requestCode itself.
        for (Callback callback : callbacks)
            callback.onFragmentResult(requestCode, resultCode, data);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onIAPNotAvailable() {
        iapNotSupported = true;
    }

    @Override
    public void onProductPurchased() {
        Toast.makeText(getBaseContext(), getString(R.string.thank_you), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPurchaseRestored() {

    }

    private void createOrUpdatePermissionsDialog() {
        LayoutInflater inflater = getLayoutInflater();

        // Reusing the view and dialog keeps repeated onStart calls from stacking dialogs; the
        // button visibilities and listeners below are set again each time.
        if (viewPermissionDialog == null)
            viewPermissionDialog = inflater.inflate(R.layout.dialog_required_permissions, null);

        if(permissionDialog == null)
            permissionDialog = new AlertDialog.Builder(this)
                    .setView(viewPermissionDialog)
                    .setPositiveButton(R.string.not_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();

        boolean force = new PrefManager(getBaseContext()).getBool(R.string.key_force_accessibility);

        View accButton = viewPermissionDialog.findViewById(R.id.button_accessibility_permission);

        accButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SnapUtils.launchAccessibilitySettings(MainActivityClass.this);
            }
        });

        // The accessibility button shows only when force is on and the accessibility service is
        // not running, and the overlay button only while overlay permission is missing, matching
        // what checkServiceState requires.
        accButton.setVisibility(!SnapAccessService.serviceEnabled && force ? View.VISIBLE : View.GONE);

        View overlayButton = viewPermissionDialog.findViewById(R.id.button_overlay_permission);

        overlayButton.setVisibility(!SnapUtils.canDrawOverlays(getBaseContext()) ? View.VISIBLE : View.GONE);

        overlayButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                // The overlay-permission settings action belongs to API 23, hence TargetApi; any
                // exception while building or launching the intent is swallowed, so the tap then
                // does nothing.
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                } catch (Exception ignore) { }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // Returns true so the menu inflated in onCreateOptionsMenu is shown unchanged.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every handled item still falls through to super.onOptionsItemSelected, whose result is
        // returned.
        switch (id) {
            case R.id.action_help:
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.dialog_help, null);

                new AlertDialog.Builder(this)
                        .setView(view)
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNeutralButton(R.string.send_feedback, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The mail body starts with the app's version name; if no app can
                                // take the intent the exception is swallowed, and the dialog is
                                // dismissed either way.
                                try {
                                    String message = "Snap Swipe Drawer (" + Utils.getVersionName(getBaseContext()) + ")\n\n";

                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                    emailIntent.setType("text/plain");
                                    emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Snap Swipe Drawer Feedback");
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, message);
                                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(emailIntent);
                                } catch (Exception ignore) { }

                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
                break;

            case R.id.action_settings:
                PreferencesActivity.launch(this, R.xml.main_preferences, R.string.action_preferences, false);

                break;
            case R.id.action_about:
                // The about dialog shows the version name, and LinkMovementMethod makes links in
                // the credits and tools texts respond to taps.
                View aboutView = getLayoutInflater().inflate(R.layout.dialog_about, null);

                ((TextView) aboutView.findViewById(R.id.text_version)).setText(Utils.getVersionName(getBaseContext()));
                ((TextView) aboutView.findViewById(R.id.text_credits)).setMovementMethod(LinkMovementMethod.getInstance());
                ((TextView) aboutView.findViewById(R.id.text_tools)).setMovementMethod(LinkMovementMethod.getInstance());

                new AlertDialog.Builder(this)
                        .setView(aboutView)
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
                break;
            case R.id.action_settings1:
                // Opens the settings screen of the imported library in a new task, clearing
                // activities above it and keeping it out of recents.
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
                break;
            case R.id.action_settings2:
                // Sends a VIEW intent in the browsable category for the terms page; with no app to
                // handle it startActivity throws ActivityNotFoundException.
                Intent termsIntent = new Intent();
                termsIntent.setAction("android.intent.action.VIEW");
                termsIntent.addCategory("android.intent.category.BROWSABLE");
                termsIntent.setData(Uri.parse("http://legal.example/terms-conditions/"));
                startActivity(termsIntent);
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Escucha los cambios en el switch encargado de habilitar el servicio principal y verifica que se tengan los permisos necesarios
     */
    private CompoundButton.OnCheckedChangeListener enableApp = new CompoundButton.OnCheckedChangeListener() {
        // The new state is written first; if a permission is missing and the switch was turned on,
        // preference and switch go back to off and the permission dialog appears. Example: overlay
        // granted, force on, accessibility off, user turns on: key_enabled becomes true then
        // false, and setChecked(false) re-enters this listener with isChecked false, which writes
        // false and, with isChecked false in the missing branch, does nothing more.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            new PrefManager(getBaseContext()).setBool(R.string.key_enabled, isChecked);

            boolean needsAccessibilityService = new PrefManager(getBaseContext()).getBool(R.string.key_force_accessibility);
            boolean hasOverlayPermission = SnapUtils.canDrawOverlays(getBaseContext());

            if (!hasOverlayPermission || (needsAccessibilityService && !SnapAccessService.serviceEnabled)) {
                if(isChecked) {
                    new PrefManager(getBaseContext()).setBool(R.string.key_enabled, false);

                    buttonView.setChecked(false);

                    if (permissionDialog != null)
                        permissionDialog.show();
                }
            } else {
                // With permissions in place, checkServiceState starts or stops the service to
                // match the new preference and redraws the switch.
                checkServiceState();
            }
        }
    };

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        private SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 match the two SECTION_LABELS entries; any other position yields
            // null.
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new WidgetsFragment();

                    break;
                case 1:
                    Bundle bundle = new Bundle();

                    // The preference page gets main_preferences under the "res_id" key, the same
                    // resource the settings menu item opens.
                    bundle.putInt("res_id", R.xml.main_preferences);

                    fragment = new SharedPreferencesFragment();
                    fragment.setArguments(bundle);

                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return SECTION_LABELS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(SECTION_LABELS[position]);
        }
    }
}
