/*
 * Orders int arrays by their first element; for example, {2} sorts before {5} because 2 - 5 is
 * negative.
 */
package app.view;

import java.util.Comparator;

public final class IntArrayFirstComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ((int[]) first)[0] - ((int[]) second)[0];
    }
}
