/*
 * Supplies a new Handler bound to the main Looper on each call, so work posted to it runs on the
 * main thread.
 */
package app.clipboard;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;

public final class MainHandlerProvider implements Function0<Handler>
{
    @Override
    public Handler invoke()
    {
        return new Handler(Looper.getMainLooper());
    }
}
