/*
 * Handles clicks and changes on the app's shared preference screen. Changes are answered with a
 * refresh-drawer broadcast. Clicks launch other preference screens through
 * PreferencesActivityClass, or open slider and choice dialogs that write straight through
 * PrefManager. Slider dialogs are created on the first click of their preference and kept in
 * fields for reuse. Each slider and choice dialog that changes a stored value also updates the
 * preference summary and sends the same refresh broadcast, and onLoadPreference fills those
 * summaries from stored values in the same format.
 */
package com.fb.iwidget.preferences;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.fb.iwidget.R;
import com.fb.iwidget.SnapAccessService;
import com.fb.iwidget.companion.BasePreferencesFragment;
import com.fb.iwidget.companion.PrefManager;
import com.fb.iwidget.main.PreferencesActivityClass;
import com.fb.iwidget.preferences.custom.SliderPreferenceDialog;
import com.fb.iwidget.service.windows.WindowTrigger;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesFragment extends BasePreferencesFragment
{
    /**
     * Reads and writes the stored values behind the trigger, drawer and action settings; every
     * handler below goes through this one instance.
     */
    private PrefManager prefManager;

    /**
     * Slider dialogs are built on the first click of their preference and then reused, so each
     * keeps a single dialog for the life of this fragment; each callback updates the summary of
     * the Preference captured on that first click.
     */
    private SliderPreferenceDialog dialogSensitivityStatus;
    private SliderPreferenceDialog dialogSensitivityBottom;
    private SliderPreferenceDialog dialogWidgetsSpacing;
    private SliderPreferenceDialog dialogDrawerBgAlpha;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(getContext());
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, Object o)
    {
        // Returned to the framework: false rejects the new value so it is not stored, and true
        // lets it through.
        boolean result;

        // warning about enabling force accessibility
        if (isPreferenceKey(preference, R.string.key_force_accessibility) && ((TwoStatePreference) preference).isChecked())
        {
            // Reached when the force-accessibility switch reads as checked at the time of the
            // change. The dialog explains why the accessibility service is needed, and the change
            // itself is rejected below, so the switch is turned off only by the Disable button
            // calling setChecked(false).
            new AlertDialog.Builder(getActivity())
                .setTitle(R.string.required_accessibility_service)
                .setMessage(R.string.help_why_accessibility_sum)
                .setPositiveButton(R.string.disable, new DialogInterface.OnClickListener()
                {
                    // Unchecks the switch directly; setChecked does not go back through this
                    // change listener, so no refresh broadcast is sent for it.
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        ((TwoStatePreference) preference).setChecked(false);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    // Cancel leaves the switch as it was, since the change was already rejected.
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // do nothing
                    }
                })
                .show();

            result = false;
        }
        else
        {
            // refresh drawer
            getContext().sendBroadcast(new Intent(getString(R.string.action_refresh_drawer)));

            // Every other change is accepted once the drawer has been told to refresh.
            result = true;
        }

        return result;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference)
    {
        // Stays false for every branch except the status-bar areas dialog, which sets it to true.
        boolean result = false;

        // The Snackbar below needs a view to attach to, so clicks that arrive before the view
        // exists are ignored and return false.
        if (getView() != null) // in case still loading
        {
            if (isPreferenceKey(preference, R.string.key_but_blacklist))
            {
                // The blacklist screen opens only while the accessibility service reports itself
                // enabled; otherwise a Snackbar offers a shortcut to the system accessibility
                // settings.
                if (SnapAccessService.serviceEnabled)
                {
                    PreferencesActivityClass.launchBlacklist(getActivity());
                }
                else
                {
                    Snackbar.make(getView(), R.string.feature_requires_accessibility, Snackbar.LENGTH_LONG)
                        .setAction(R.string.enable, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Any exception from starting the settings activity is caught, so
                                // the Snackbar action has no effect when that screen cannot be
                                // opened.
                                try
                                {
                                    // open accessibility settings activity
                                    Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                    startActivityForResult(intent, 0);
                                }
                                catch (Exception e) { /* do nothing */ }
                            }
                        })
                        .show();
                }
            }
            else if (isPreferenceKey(preference, R.string.key_but_trigger_preferences))
            {
                PreferencesActivityClass.launch(getActivity(), R.xml.trigger_preferences, R.string.category_trigger, true);
            }
            else if (isPreferenceKey(preference, R.string.key_but_drawer_preferences))
            {
                PreferencesActivityClass.launch(getActivity(), R.xml.drawer_preferences, R.string.category_widget_drawer, false);
            }
            else if (isPreferenceKey(preference, R.string.key_trigger_status_sensitivity))
            {
                // The first click builds the dialog bound to the status-bar sensitivity key; later
                // clicks show the same dialog again.
                if (dialogSensitivityStatus == null)
                {
                    dialogSensitivityStatus = new SliderPreferenceDialog(getActivity())
                        .setCallback(new SliderPreferenceDialog.Callback()
                        {
                            @Override
                            public void onValueChanged(int value)
                            {
                                // Each reported value is shown as a percentage, for example 40
                                // becomes "40%", and the drawer is refreshed at once instead of
                                // when the dialog closes.
                                preference.setSummary(value + "%");
                                getContext().sendBroadcast(new Intent(getString(R.string.action_refresh_drawer)));
                            }
                        })
                        .setTitle(R.string.activation_areas_sensitivity)
                        .setPrefResId(R.string.key_trigger_status_sensitivity)
                        .build();
                }

                dialogSensitivityStatus.show();
            }
            else if (isPreferenceKey(preference, R.string.key_trigger_bottom_sensitivity))
            {
                // Same pattern as the status-bar slider, bound to the bottom-area sensitivity key
                // and using the same title.
                if (dialogSensitivityBottom == null)
                {
                    dialogSensitivityBottom = new SliderPreferenceDialog(getActivity())
                        .setCallback(new SliderPreferenceDialog.Callback()
                        {
                            @Override
                            public void onValueChanged(int value)
                            {
                                preference.setSummary(value + "%");
                                getContext().sendBroadcast(new Intent(getString(R.string.action_refresh_drawer)));
                            }
                        })
                        .setTitle(R.string.activation_areas_sensitivity)
                        .setPrefResId(R.string.key_trigger_bottom_sensitivity)
                        .build();
                }

                dialogSensitivityBottom.show();
            }
            else if (isPreferenceKey(preference, R.string.key_but_trigger_statusbar))
            {
                // select multiple items dialog
                ArrayList<String> items = new ArrayList<>();
                // The order left, center, right must match itemSelection below and the case
                // indexes in the click listener: row 0 is left, 1 is center, 2 is right.
                items.add(getString(R.string.area_left)); // left
                items.add(getString(R.string.area_center)); // center
                items.add(getString(R.string.area_right)); // right

                // boolean item selection
                boolean[] itemSelection = new boolean[]{
                    prefManager.getBool(R.string.key_trigger_sl), // statusbar left
                    prefManager.getBool(R.string.key_trigger_sc), // statusbar center
                    prefManager.getBool(R.string.key_trigger_sr) // statusbar right
                };

                // Checked rows come from itemSelection. Each toggle is saved immediately in the
                // listener, so the Close button has nothing to commit.
                new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.trigger_statusbar_areas)
                    .setMultiChoiceItems(items.toArray(new String[items.size()]), itemSelection, new DialogInterface.OnMultiChoiceClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int indexSelected, boolean isChecked)
                        {
                            // Maps the row index back to its key; for example, unticking the third
                            // row writes false to key_trigger_sr, after which the drawer is
                            // refreshed.
                            switch (indexSelected)
                            {
                                // statusbar left
                                case 0:
                                    prefManager.setBool(R.string.key_trigger_sl, isChecked);
                                    break;

                                // statusbar center
                                case 1:
                                    prefManager.setBool(R.string.key_trigger_sc, isChecked);
                                    break;

                                // statusbar right
                                case 2:
                                    prefManager.setBool(R.string.key_trigger_sr, isChecked);
                                    break;
                            }

                            // refresh drawer
                            getContext().sendBroadcast(new Intent(getString(R.string.action_refresh_drawer)));
                        }
                    })
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // do nothing
                        }
                    })
                    .show();

                // The one branch that reports the click as handled.
                result = true;
            }
            else if (isPreferenceKey(preference, R.string.key_trigger_bubble_up_action))
            {
                // The bubble swipe and bottom-area preferences all go through
                // selectTriggerGesture, each passing its own key and dialog title.
                selectTriggerGesture(preference, R.string.key_trigger_bubble_up_action, R.string.trigger_bubble_swipe_up);
            }
            else if (isPreferenceKey(preference, R.string.key_trigger_bubble_down_action))
            {
                selectTriggerGesture(preference, R.string.key_trigger_bubble_down_action, R.string.trigger_bubble_swipe_down);
            }
            else if (isPreferenceKey(preference, R.string.key_trigger_bl_action))
            {
                selectTriggerGesture(preference, R.string.key_trigger_bl_action, R.string.trigger_bottom_left);
            }
            else if (isPreferenceKey(preference, R.string.key_trigger_bc_action))
            {
                selectTriggerGesture(preference, R.string.key_trigger_bc_action, R.string.trigger_bottom_center);
            }
            else if (isPreferenceKey(preference, R.string.key_trigger_br_action))
            {
                selectTriggerGesture(preference, R.string.key_trigger_br_action, R.string.trigger_bottom_right);
            }
            else if (isPreferenceKey(preference, R.string.key_drawer_spacing))
            {
                // Drawer spacing slider, built once and reused, with the same summary-and-refresh
                // callback as the sensitivity sliders.
                if (dialogWidgetsSpacing == null)
                {
                    dialogWidgetsSpacing = new SliderPreferenceDialog(getActivity())
                        .setCallback(new SliderPreferenceDialog.Callback()
                        {
                            @Override
                            public void onValueChanged(int value)
                            {
                                preference.setSummary(value + "%");
                                getContext().sendBroadcast(new Intent(getString(R.string.action_refresh_drawer)));
                            }
                        })
                        .setTitle(R.string.widgets_spacing)
                        .setPrefResId(R.string.key_drawer_spacing)
                        .build();
                }

                dialogWidgetsSpacing.show();
            }
            else if (isPreferenceKey(preference, R.string.key_drawer_background_alpha))
            {
                if (dialogDrawerBgAlpha == null)
                {
                    // Drawer background opacity slider, built once and reused; its value is also
                    // shown as a percentage.
                    dialogDrawerBgAlpha = new SliderPreferenceDialog(getActivity())
                        .setCallback(new SliderPreferenceDialog.Callback()
                        {
                            @Override
                            public void onValueChanged(int value)
                            {
                                preference.setSummary(value + "%");
                                getContext().sendBroadcast(new Intent(getString(R.string.action_refresh_drawer)));
                            }
                        })
                        .setTitle(R.string.drawer_background_opacity)
                        .setPrefResId(R.string.key_drawer_background_alpha)
                        .build();
                }

                dialogDrawerBgAlpha.show();
            }
        }

        return result;
    }

    /**
     * Opens dialog to select a widget drawer trigger action defined in {@link com.fb.iwidget.service.windows.WindowTrigger}
     *
     * @param preference Triggered preference
     * @param prefKeyRes Watched preference key
     * @param titleRes Dialog title
     */
    private void selectTriggerGesture(final Preference preference, final int prefKeyRes, int titleRes)
    {
        // current action
        final int currentAction = prefManager.getInt(prefKeyRes);

        // action identifiers list (-1 is no action)
        final List<Integer> values = new ArrayList<>();
        // values and actionNames are parallel lists, so the row at position i stores values.get(i). -1
        // stands for no action and sits last, next to "none".
        values.add(WindowTrigger.ACTION_HOME);
        values.add(WindowTrigger.ACTION_NOTIFICATIONS);
        values.add(WindowTrigger.ACTION_SNAP);
        values.add(-1);

        // action names
        final List<String> actionNames = new ArrayList<>();
        // Labels come from the same WindowTrigger mapping that the summaries use, so a row's text
        // matches the summary shown after it is picked.
        actionNames.add(getString(WindowTrigger.getActionLabelRes(WindowTrigger.ACTION_HOME)));
        actionNames.add(getString(WindowTrigger.getActionLabelRes(WindowTrigger.ACTION_NOTIFICATIONS)));
        actionNames.add(getString(WindowTrigger.getActionLabelRes(WindowTrigger.ACTION_SNAP)));
        actionNames.add(getString(R.string.none));

        // select single item dialog
        new AlertDialog.Builder(getActivity())
            .setTitle(titleRes)
            .setSingleChoiceItems(actionNames.toArray(new String[actionNames.size()]), values.indexOf(currentAction), new DialogInterface.OnClickListener()
            {
                // The pre-checked row is values.indexOf(currentAction): a stored ACTION_SNAP
                // checks the third row, and a stored value not in the list gives -1, which checks
                // no row.
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // currentAction was read when the dialog opened. Tapping that same action
                    // writes nothing and keeps the dialog open. Any other choice is saved, shown
                    // as the summary and broadcast to the drawer, and then the dialog closes.
                    int selectedAction = values.get(which);

                    // check field
                    if (selectedAction != currentAction)
                    {
                        // update preference value
                        prefManager.setInt(prefKeyRes, selectedAction);
                        // set preference summary
                        preference.setSummary(getString(WindowTrigger.getActionLabelRes(selectedAction)));

                        // refresh drawer
                        getContext().sendBroadcast(new Intent(getString(R.string.action_refresh_drawer)));

                        // dismiss dialog
                        dialog.dismiss();
                    }
                }
            })
            .setPositiveButton(R.string.close, new DialogInterface.OnClickListener()
            {
                // Close only dismisses, because a selection is saved as soon as it is tapped.
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // do nothing
                }
            })
            .show();
    }

    @Override
    public void onLoadPreference(Preference preference)
    {
        // Base loading runs first; the branches below then set summaries that depend on stored
        // values.
        super.onLoadPreference(preference);

        // summaries dynamic content
        if (isPreferenceKey(preference, R.string.key_trigger_bubble_up_action))
        {
            // Shows the label of the stored action, the same text selectTriggerGesture writes
            // after a change.
            preference.setSummary(getString(WindowTrigger.getActionLabelRes(prefManager.getInt(R.string.key_trigger_bubble_up_action))));
        }
        else if (isPreferenceKey(preference, R.string.key_trigger_bubble_down_action))
        {
            preference.setSummary(getString(WindowTrigger.getActionLabelRes(prefManager.getInt(R.string.key_trigger_bubble_down_action))));
        }
        else if (isPreferenceKey(preference, R.string.key_trigger_bl_action))
        {
            preference.setSummary(getString(WindowTrigger.getActionLabelRes(prefManager.getInt(R.string.key_trigger_bl_action))));
        }
        else if (isPreferenceKey(preference, R.string.key_trigger_br_action))
        {
            preference.setSummary(getString(WindowTrigger.getActionLabelRes(prefManager.getInt(R.string.key_trigger_br_action))));
        }
        else if (isPreferenceKey(preference, R.string.key_trigger_bc_action))
        {
            preference.setSummary(getString(WindowTrigger.getActionLabelRes(prefManager.getInt(R.string.key_trigger_bc_action))));
        }
        else if (isPreferenceKey(preference, R.string.key_drawer_spacing))
        {
            // The stored spacing is shown as a percentage, for example 20 becomes "20%", matching
            // what the spacing slider writes. The two sensitivity preferences get no summary here;
            // theirs is set only by their slider callbacks.
            preference.setSummary(prefManager.getInt(R.string.key_drawer_spacing) + "%");
        }
        else if (isPreferenceKey(preference, R.string.key_drawer_background_alpha))
        {
            preference.setSummary(prefManager.getInt(R.string.key_drawer_background_alpha) + "%");
        }
    }
}
