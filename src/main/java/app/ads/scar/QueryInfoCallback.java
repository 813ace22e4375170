/*
 * Records the outcome of one asynchronous query generation in the shared SignalsResult. A failure
 * sets the error message, and a success stores the query string under the signal name. Either path
 * then decrements the shared counter under its lock and runs the completion task once the count
 * reaches zero or below. That way the last pending signal triggers completion.
 */
package app.ads.scar;

import oblanex.SessionCompletionCheck;

import signals.SignalCollector;
import signals.SignalsResult;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

public final class QueryInfoCallback extends QueryInfoGenerationCallback {
    /**
     * Both fields must be assigned before generation starts; GmaSignalGenerator.generateSignal
     * sets them.
     */
    public String signalName;
    public SessionCompletionCheck listener;

    @Override // com.google.android.gms.ads.query.QueryInfoGenerationCallback
    public final void onFailure(String error) {
        SessionCompletionCheck sessionCompletionCheck = this.listener;
        ((SignalsResult) sessionCompletionCheck.bundle).errorMessage = error;
        com.unity3d.scar.adapter.common.a_2 counter = (com.unity3d.scar.adapter.common.a_2) sessionCompletionCheck.session;
        synchronized (counter) {
            // the completion task runs once every pending signal has reported back
            if (--counter.a <= 0) {
                SignalCollector.CompletionTask task = counter.b;
                if (task != null) {
                    task.run();
                }
            }
        }
    }

    @Override // com.google.android.gms.ads.query.QueryInfoGenerationCallback
    public final void onSuccess(QueryInfo queryInfo) {
        SessionCompletionCheck sessionCompletionCheck = this.listener;
        String name = this.signalName;
        String query = queryInfo.getQuery();
        ((SignalsResult) sessionCompletionCheck.bundle).signals.put(name, query);
        com.unity3d.scar.adapter.common.a_2 counter = (com.unity3d.scar.adapter.common.a_2) sessionCompletionCheck.session;
        // Locking on the counter makes the decrement and the zero test one step across concurrent
        // callbacks; with a count of 3, only the third report runs the task.
        synchronized (counter) {
            if (--counter.a <= 0) {
                SignalCollector.CompletionTask task = counter.b;
                if (task != null) {
                    task.run();
                }
            }
        }
    }
}
