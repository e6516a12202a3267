/*
 * Abstract base for stats reporting that keeps four boolean flags and a listener and forwards
 * events to the stats receiver. setFlags must run before reportStats for chosen flags to be sent;
 * until then all four are false.
 */
package app.core;

import android.content.Context;

import com.calldorado.analytics.CalldoradoStatsReceiver;

public abstract class StatsTracker {

    public StatsListener listener;
    protected boolean firstFlag;
    protected boolean secondFlag;
    protected boolean thirdFlag;
    protected boolean fourthFlag;

    public StatsTracker() {
    }

    /**
     * Sends the event first and then the current flag values, as two separate calls to the
     * receiver.
     */
    public void reportStats(Context context, String eventName) {
        CalldoradoStatsReceiver.sendEvent(context, eventName);
       CalldoradoStatsReceiver.sendFlags(context, this.firstFlag, this.secondFlag, this.thirdFlag,
               this.fourthFlag);
    }

    public void reportEvent(Context context, String eventCategory, String eventName) {
        CalldoradoStatsReceiver.sendEventWithExtra(context, eventCategory, eventName);
    }

    public void setFlags(boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean
            fourthFlag) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.thirdFlag = thirdFlag;
        this.fourthFlag = fourthFlag;
    }

    public void setListener(StatsListener listener) {
        this.listener = listener;
    }

    /**
     * Callback interface; this class only stores the listener and never calls it.
     */
    public interface StatsListener {
        void onComplete();

        void onResult(String result);
    }
}
