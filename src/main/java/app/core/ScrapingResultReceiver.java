/*
 * Acts as a link in the same IntentHandler chain and handles the SCRAPPING_COMM_END action, with
 * no enabled check. It stores the Search carried by the intent only when the intent's
 * "senderClidInit" extra equals the clid in AppRegistry's state. Matching intents from other
 * senders, or with no sender extra, are consumed without being stored or forwarded. Other actions
 * pass to nextHandler if one is set.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import com.calldorado.data.Search;

public class ScrapingResultReceiver extends IntentHandler
{
    private static final String logTag = ScrapingResultReceiver.class.getSimpleName();

    public ScrapingResultReceiver(Context context)
    {
        super(context);
    }

    @Override
    public void handleIntent(Intent intent)
    {
        if (intent.getAction().equals("com.calldorado.android.intent.SCRAPPING_COMM_END"))
        {
            Logger.log(logTag, " processing intent ...");
            lastIntent = intent;

            // The sender id stays null when the extra is absent or reading it throws, and the
            // result is then ignored.
            String senderCid = null;
            try
            {
                senderCid = intent.getStringExtra("senderClidInit");
            }
            catch (Exception err)
            {
                Logger.log(logTag, "No senderPid - old client");
            }

            // Comparing against the current clid means only results sent for this client's id are
            // kept.
            if (senderCid != null && senderCid.equals(AppRegistry.getState().getClid()))
            {
                String errorString = intent.getStringExtra("errorString");
                Search search = (Search) intent.getSerializableExtra("search");
                Logger.log(logTag, "search = " + search + ": errors = " + errorString);
                // The search is stored while holding searchLock's monitor, so it cannot interleave
                // with other code synchronized on the same object.
                synchronized (searchLock)
                {
                    Logger.log(logTag, "Lock held by processSearch: " + searchLock
                            .isHeldByCurrentThread());
                    // A match with no Search extra stores nothing and raises no error.
                    if (search != null)
                    {
                        AppRegistry.getState().storeSearch(search);
                    }
                }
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
