/*
 * Supplies a fixed text reporting that the startup list is empty in this process.
 */
package startup;

import kotlin.jvm.functions.Function0;

public final class EmptyStartupMessage implements Function0<String>
{
    @Override
    public String invoke()
    {
        return "startupList is empty in the current process.";
    }
}
