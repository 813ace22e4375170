/*
 * Describes a colour space for packed colours; for RGB_MODEL, which is 3L << 32, the high half of
 * meta is 3 and the low half is 0.
 */
package color.curves;

/**
 * A colour space as packed colours see it: meta is its model (component count in the high 32
 * bits, model id in the low 32), spaceId its id in ColorSpaces (0..63, -1 for none), and each
 * component has its own range.
 */
public final class ColorModel {
    public final String name;
    public final long meta;
    public final int spaceId;
    private final float[] minValues;
    private final float[] maxValues;

    public ColorModel(String name, long meta, int spaceId, float[] minValues, float[] maxValues) {
        this.name = name;
        this.meta = meta;
        this.spaceId = spaceId;
        // The arrays are kept as given and not copied, so later changes by the caller change this
        // model's ranges.
        this.minValues = minValues;
        this.maxValues = maxValues;
    }

    public boolean isSrgb() {
        return spaceId == 0;
    }

    public float min(int component) {
        // An index outside the arrays throws ArrayIndexOutOfBoundsException.
        return minValues[component];
    }

    public float max(int component) {
        return maxValues[component];
    }
}
