/*
 * Handles the targeting broadcast in the same handler chain: a matching intent on an enabled
 * handler is processed, and anything else goes to the next handler if one is set. The
 * targeting_type extra selects what is stored through ServiceLocator's targeting object. Type 0
 * stores age and gender parsed from a JSON object, and type 1 stores a JSON array of phone
 * numbers.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetingIntentReceiver extends IntentHandler{
    private static final String TAG = TargetingIntentReceiver.class.getSimpleName();

    public TargetingIntentReceiver(Context c) {
        super(c);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent.getAction().equals("com.calldorado.android.intent.TARGETING") && enabled) {

            Logger.log(TAG, " processing intent ...");


            lastIntent = intent;

            if(intent != null)
            {
                // A missing targeting_type extra reads as 0, so the intent is treated as an age
                // and gender update. Types other than 0 and 1 do nothing.
                int targetType = intent.getIntExtra("targeting_type", 0);
                switch (targetType) {
                    case 0:
                        //process targeting gender and age
                        if(intent.getStringExtra("targeting_info") != null)
                        {
                            try {
                                JSONObject jsonObject = new JSONObject(intent.getStringExtra("targeting_info"));
                                // getString throws if age or gender is absent, so both keys are
                                // required; on any JSON error nothing is stored.
                                String age = jsonObject.getString("age");
                                String gender = jsonObject.getString("gender");
                                TargetingInfo targetingInfo = new TargetingInfo(age,gender);
                                ServiceLocator.getInstance(context).getTargeting().setTargetingInfo(targetingInfo);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                    case 1:
                        //process targeting phone numbers
                        if(intent.getStringExtra("targeting_phone_numbers") != null)
                        {
                            try {
                                String targetingNumbers = intent.getStringExtra
                                        ("targeting_phone_numbers");
                                // The array is parsed only to check and log it; the raw string is
                                // what gets stored, and malformed input skips the store.
                                JSONArray jsonArray = new JSONArray(targetingNumbers);
                                Logger.log(TAG, "Phone numbers now in calldorado " + jsonArray);
                                ServiceLocator.getInstance(context).getTargeting().setPhoneNumbers(targetingNumbers);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }



        } else {
            if (nextHandler != null) {

                nextHandler.handleIntent(intent);
            }
        }
    }
}
