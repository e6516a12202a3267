/*
 * Acts as one link in a chain of IntentHandler objects. While enabled, it takes the
 * SEND_RATING_REQ action and starts CalldoradoCommunicationService with the extras that
 * buildExtras returns for "review". Any other action, or any action while disabled, goes to
 * nextHandler if one is set; otherwise it is dropped.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calldorado.android.service.CalldoradoCommunicationService;

public class RatingRequestReceiver extends IntentHandler
{
    private static final String logTag = RatingRequestReceiver.class.getSimpleName();

    public RatingRequestReceiver(Context context)
    {
        super(context);
    }

    @Override
    public void handleIntent(Intent intent)
    {
        // When the handler is disabled, even this action is forwarded down the chain.
        if (intent.getAction().equals("com.calldorado.android.intent.SEND_RATING_REQ") &&
                enabled)
        {
            Logger.log(logTag, " processing intent ...");
            // The intent is recorded before the service start is attempted, so it stays stored
            // even if that start fails.
            lastIntent = intent;

            Intent intentMsg = new Intent(context, CalldoradoCommunicationService.class);
            Bundle data = buildExtras("review");
            intentMsg.putExtras(data);

            // A failed start is printed and swallowed. For example, Android 8 and later throw
            // IllegalStateException for background service starts. The intent is not forwarded in
            // that case either.
            try
            {
                context.startService(intentMsg);
            }
            catch (Exception err)
            {
                err.printStackTrace();
            }
        }
        else
        {
            //Forward
            if (nextHandler != null)
            {
                nextHandler.handleIntent(intent);
            }
        }
    }

}
