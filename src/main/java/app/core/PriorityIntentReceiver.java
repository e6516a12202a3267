package app.core;

import android.content.Context;
import android.content.Intent;

import com.calldorado.android.ClientConfig;
import com.calldorado.data.Setting;

public class PriorityIntentReceiver extends app.core.IntentHandler {
    private static final String TAG = app.core.PriorityIntentReceiver.class.getSimpleName();

    public PriorityIntentReceiver(Context c) {
        super(c);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent.getAction().equals("com.calldorado.android.intent.PRIORITY") && enabled) {

            Logger.log(TAG, " processing intent ...");


            this.intent = intent;

            if (intent != null && intent.getStringExtra("clid") != null
                    && intent.getStringExtra("spid") != null)
            {
                String newSpid = intent.getStringExtra("spid");

                if(newSpid != null) {
                    String storedSpid = AppRegistry.getInstance().getSpid();
                    String secSpid = AppRegistry.getInstance().getPreviousSpid();


                    if(storedSpid.equals(newSpid) || newSpid.equals(secSpid)) {
                        return;
                    }

                    AppRegistry.getInstance().setSpid(newSpid);
                    new StatsSender().send(context, TAG);
                }

            }
            else {
                String p = intent.getPackage();
                ClientConfig config = AppRegistry.getClientConfig();

                if ((p != null) && (config != null) && p.equals(config.getClientPackage())) {
                    Setting s = config.getSetting();
                    Setting updateDataset =
                            new Setting(
                                    intent.getBooleanExtra("wic", s.isWic()),
                                    intent.getBooleanExtra("wic_in_contacts", s.isWicInContacts()),
                                    intent.getBooleanExtra("redial", s.isNoAnswer()),
                                    intent.getBooleanExtra("redial_in_contacts", s.isNoAnswerInContacts()),
                                    intent.getBooleanExtra("missed_call", s.isMissedCall()),
                                    intent.getBooleanExtra("missed_call_in_contacts", s.isMissedCallInContacts()),
                                    intent.getBooleanExtra("completed_call", s.isCompletedCall()),
                                    intent.getBooleanExtra("completed_call_in_contacts", s.isCompletedCallInContacts()),
                                    intent.getBooleanExtra("unknown_caller", s.isUnknownCaller()),
                                    intent.getBooleanExtra
                                            ("location_enabled",
                                                    s.isLocationEnabled()));

                    boolean changed = false;
                    if (!String.valueOf(s.isWic()).equals(String.valueOf(updateDataset.isWic()))) {
                        changed = true;
                    } else if (!String.valueOf(s.isWicInContacts()).equals(String.valueOf(updateDataset.isWicInContacts()))) {
                        changed = true;
                    } else if (!String.valueOf(s.isCompletedCall()).equals(String.valueOf(updateDataset.isCompletedCall()))) {
                        changed = true;
                    } else if (!String.valueOf(s.isCompletedCallInContacts()).equals(String.valueOf(updateDataset.isCompletedCallInContacts()))) {
                        changed = true;
                    } else if (!String.valueOf(s.isLocationEnabled()).equals(String.valueOf(updateDataset.isLocationEnabled()))) {
                        changed = true;
                    } else if (!String.valueOf(s.isMissedCall()).equals(String.valueOf(updateDataset.isMissedCall()))) {
                        changed = true;
                    } else if (!String.valueOf(s.isMissedCallInContacts()).equals(String.valueOf(updateDataset.isMissedCallInContacts()))) {
                        changed = true;
                    } else if (!String.valueOf(s.isNoAnswer()).equals(String.valueOf(updateDataset.isNoAnswer()))) {
                        changed = true;
                    } else if (!String.valueOf(s.isNoAnswerInContacts()).equals(String.valueOf(updateDataset.isNoAnswerInContacts()))) {
                        changed = true;
                    } else if (!String.valueOf(s.isUnknownCaller()).equals(String.valueOf(updateDataset.isUnknownCaller()))) {
                        changed = true;
                    }

                    Logger.log(TAG, "Changes detected = " + changed);
                    if (changed) {
                        config.setSetting(updateDataset);
                        config.setSettingsVersion(config.getSettingsVersion() + 1);

                        new StatsSender().send(context, TAG);
                    }

                }
            }



        } else {
            if (next != null) {

                next.handleIntent(intent);
            }
        }
    }
}
