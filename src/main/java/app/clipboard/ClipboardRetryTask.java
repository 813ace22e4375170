/*
 * Runs one retry of a clipboard read. It reads the clipboard tagged "retry_N" and passes any
 * non-empty text to the callback. Otherwise it either schedules the next attempt through
 * ClipboardReader.scheduleRetry or, on the run whose attempt is 3, gives the callback null. An
 * exception from the read also ends in callback(null).
 */
package app.clipboard;

import android.app.Application;

import app.log.Logger3;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ClipboardRetryTask implements Runnable
{
    public final int attempt;
    public final Application application;
    public final Function1<String, Unit> callback;
    public final long delayMs;

    public ClipboardRetryTask(int attempt, Application application, Function1<String, Unit> callback, long delayMs)
    {
        this.attempt = attempt;
        this.application = application;
        this.callback = callback;
        this.delayMs = delayMs;
    }

    @Override
    public void run()
    {
        // attempt counts the tries already made; with attempt 0 this run is labelled retry_1.
        int nextAttempt = this.attempt + 1;
        Application application = this.application;
        Function1<String, Unit> callback = this.callback;
        long delayMs = this.delayMs;

        try
        {
            ClipboardReader reader = ClipboardReader.instance;
            String text = "retry_" + nextAttempt;
            String clip = reader.readClipboard(application, text, null);
            if (clip == null || clip.length() == 0)
            {
                // The limit is checked before incrementing: runs with attempt 0, 1 and 2
                // reschedule, and the run with attempt 3, logged as retry_4, gives up.
                if (this.attempt >= 3)
                {
                    Logger3.debug("ClipboardUtil", 12, "[retry_" + nextAttempt + "] clipboard not available after retries (3), return null", false);
                    callback.invoke(null);
                }
                else
                {
                    // delayMs is used here only in the log text.
                    Logger3.debug("ClipboardUtil", 12, "[retry_" + nextAttempt + "] clipboard not available yet, retry " + nextAttempt + "/3 (delay=" + delayMs + "ms)", false);
                    // The next task is handed nextAttempt, so each scheduled run moves one step
                    // closer to the limit.
                    ClipboardReader.scheduleRetry(application, callback, nextAttempt);
                }
            }
            else
            {
                callback.invoke(clip);
            }

        }
        catch (Exception e)
        {
            // A failed read calls back with null instead of retrying, so the caller still gets an
            // answer.
            Logger3.error("ClipboardUtil", "getClipboardText error, source=retry_" + nextAttempt + ", " + e.getMessage());
            callback.invoke(null);
        }

    }
}
