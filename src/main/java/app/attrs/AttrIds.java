/*
 * Holds six public constant int arrays of attribute ids, grouped by name.
 */
package app.attrs;

public final class AttrIds {
    /**
     * The arrays are public and mutable, so callers must not change their contents.
     */
    public static final int[] stateIds = {16843173, 16843551, 16844359, 2130903092, 2130903721};
    public static final int[] sliderIds = {2130903599, 2130903600, 2130903601, 2130903602, 2130903603, 2130903604, 2130903605, 2130903606};
    public static final int[] viewIds = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903597, 2130903607, 2130903608, 2130903609, 2130904469};
    /**
     * gridIds reuses two ids from sliderIds and one from viewIds, so an id can belong to more than
     * one group.
     */
    public static final int[] gridIds = {2130903605, 2130903606, 2130903608};
    public static final int[] layoutIds = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] marginIds = {16843173, 16844052};
}
