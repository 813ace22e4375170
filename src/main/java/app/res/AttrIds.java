/*
 * Holds two fixed arrays of integer resource ids, one with two entries and one with seven.
 */
package app.res;

public final class AttrIds {
    public static final int[] shortAttrs = new int[]{
            2130903720,
            2130904244
    };

    public static final int[] longAttrs = new int[]{
            16842931,
            2130903732,
            2130903733,
            2130903734,
            2130903783,
            2130903793,
            2130903794
    };
}
