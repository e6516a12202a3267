/*
 * Handles the priority broadcast as one link in a chain of intent handlers. When the action
 * matches and the handler is enabled, it processes the intent; otherwise it passes the intent to
 * the next handler, if one is set. A matching intent either carries a new spid, which is stored in
 * AppRegistry, or carries settings overrides for the client package, which are merged into the
 * stored ClientConfig. In both cases a StatsSender report is sent only when something actually
 * changed.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import com.calldorado.android.ClientConfig;
import com.calldorado.data.Setting;

public class PriorityIntentReceiver extends IntentHandler {
    private static final String TAG = PriorityIntentReceiver.class.getSimpleName();

    public PriorityIntentReceiver(Context c) {
        super(c);
    }

    @Override
    public void handleIntent(Intent intent) {
        // Both the action and the enabled flag must hold; otherwise control falls to the else
        // branch that forwards the intent.
        if (intent.getAction().equals("com.calldorado.android.intent.PRIORITY") && enabled) {

            Logger.log(TAG, " processing intent ...");


            // Remembers the intent in the field inherited from IntentHandler before either branch
            // runs.
            lastIntent = intent;

            // The spid path needs both the clid and spid extras; if either is missing, the intent
            // is treated as a settings update instead.
            if (intent != null && intent.getStringExtra("clid") != null
                    && intent.getStringExtra("spid") != null)
            {
                String newSpid = intent.getStringExtra("spid");

                if(newSpid != null) {
                    String storedSpid = AppRegistry.getInstance().getSpid();
                    String previousSpid = AppRegistry.getInstance().getPreviousSpid();


                    // A spid equal to the stored one or the previous one is ignored, so repeated
                    // broadcasts do not trigger another stats send; e.g. with stored A and
                    // previous B, a new spid of B returns at once.
                    if(storedSpid.equals(newSpid) || newSpid.equals(previousSpid)) {
                        return;
                    }

                    AppRegistry.getInstance().setSpid(newSpid);
                    new StatsSender().send(context, TAG);
                }

            }
            else {
                String packageName = intent.getPackage();
                ClientConfig config = AppRegistry.getClientConfig();

                // Settings are only applied when the intent is addressed to the configured client
                // package and a config exists.
                if ((packageName != null) && (config != null) && packageName.equals(config.getClientPackage())) {
                    Setting setting = config.getSetting();
                    // Each extra falls back to the current value, so an intent carrying only
                    // wic=false leaves the other nine settings as they were. The redial extras
                    // feed the no-answer settings.
                    Setting newSetting =
                            new Setting(
                                    intent.getBooleanExtra("wic", setting.isWic()),
                                    intent.getBooleanExtra("wic_in_contacts", setting.isWicInContacts()),
                                    intent.getBooleanExtra("redial", setting.isNoAnswer()),
                                    intent.getBooleanExtra("redial_in_contacts", setting.isNoAnswerInContacts()),
                                    intent.getBooleanExtra("missed_call", setting.isMissedCall()),
                                    intent.getBooleanExtra("missed_call_in_contacts", setting.isMissedCallInContacts()),
                                    intent.getBooleanExtra("completed_call", setting.isCompletedCall()),
                                    intent.getBooleanExtra("completed_call_in_contacts", setting.isCompletedCallInContacts()),
                                    intent.getBooleanExtra("unknown_caller", setting.isUnknownCaller()),
                                    intent.getBooleanExtra
                                            ("location_enabled",
                                                    setting.isLocationEnabled()));

                    boolean changed = false;
                    // The else-if chain stops at the first differing field, since one difference
                    // is enough to mark the settings changed.
                    if (setting.isWic() != newSetting.isWic()) {
                        changed = true;
                    } else if (setting.isWicInContacts() != newSetting.isWicInContacts()) {
                        changed = true;
                    } else if (setting.isCompletedCall() != newSetting.isCompletedCall()) {
                        changed = true;
                    } else if (setting.isCompletedCallInContacts() != newSetting.isCompletedCallInContacts()) {
                        changed = true;
                    } else if (setting.isLocationEnabled() != newSetting.isLocationEnabled()) {
                        changed = true;
                    } else if (setting.isMissedCall() != newSetting.isMissedCall()) {
                        changed = true;
                    } else if (setting.isMissedCallInContacts() != newSetting.isMissedCallInContacts()) {
                        changed = true;
                    } else if (setting.isNoAnswer() != newSetting.isNoAnswer()) {
                        changed = true;
                    } else if (setting.isNoAnswerInContacts() != newSetting.isNoAnswerInContacts()) {
                        changed = true;
                    } else if (setting.isUnknownCaller() != newSetting.isUnknownCaller()) {
                        changed = true;
                    }

                    Logger.log(TAG, "Changes detected = " + changed);
                    if (changed) {
                        config.setSetting(newSetting);
                        // The settings version rises by one per accepted change, e.g. from 3 to 4,
                        // and stats are sent only in that case.
                        config.setSettingsVersion(config.getSettingsVersion() + 1);

                        new StatsSender().send(context, TAG);
                    }

                }
            }



        } else {
            if (nextHandler != null) {

                nextHandler.handleIntent(intent);
            }
        }
    }
}
