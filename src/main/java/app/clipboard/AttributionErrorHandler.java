/*
 * Logs an attribution request failure with the throwable's message under the AttributionHelper
 * tag, then returns Unit so nothing is rethrown.
 */
package app.clipboard;

import logging.ErrorLogger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AttributionErrorHandler implements Function1<Throwable, Unit>
{
    @Override
    public Unit invoke(Throwable error)
    {
        ErrorLogger.logError("doAttribution api error,", error.getMessage(), "AttributionHelper");
        return Unit.INSTANCE;
    }
}
