/*
 * Builds a StartupDispatcher from a BundleArgs, passing along its context, shared pending counter,
 * latch and the current size of startupList.
 */
package startup;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import dispatch.StartupDispatcher;

import kotlin.jvm.functions.Function0;

public final class StartupLatchFactory implements Function0<StartupDispatcher>
{
    public final BundleArgs startupState;

    public StartupLatchFactory(BundleArgs starupState)
    {
        this.startupState = starupState;
    }

    @Override
    public StartupDispatcher invoke()
    {
        BundleArgs starupState = this.startupState;
        Context context = starupState.context;
        // The counter and latch are passed as the same objects, so the dispatcher and every holder
        // of this BundleArgs see the same counts.
        AtomicInteger pendingCount = starupState.pendingCount;
        CountDownLatch latch = starupState.latch;
        // The size is read when invoke runs, so entries added to startupList afterwards are not
        // counted.
        int size = starupState.startupList.size();
        return new StartupDispatcher(context, pendingCount, latch, size);
    }
}
