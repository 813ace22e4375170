/*
 * Supplies a freshly constructed AdManager on each call.
 */
package startup;

import kotlin.jvm.functions.Function0;

public final class EventQueueFactory implements Function0<AdManager>
{
    @Override
    public AdManager invoke()
    {
        return new AdManager();
    }
}
