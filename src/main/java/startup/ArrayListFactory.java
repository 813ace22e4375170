/*
 * Supplies a new, empty ArrayList of StartupRegister on every call, so callers never share a list.
 */
package startup;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

public final class ArrayListFactory implements Function0<ArrayList<StartupRegister>>
{
    @Override
    public ArrayList<StartupRegister> invoke()
    {
        return new ArrayList();
    }
}
