/*
 * Holds shared constants; Srgb spans 0..1 in each of its three components and has spaceId 0, so
 * its isSrgb returns true.
 */
package color.curves;

/**
 * The colour spaces packed colours know by id.
 */
public final class ColorSpaces {
    /** RGB model: 3 components, model id 0. */
    public static final long RGB_MODEL = 3L << 32;

    public static final ColorModel Srgb = new ColorModel("sRGB IEC61966-2.1", RGB_MODEL, 0, new float[]{0f, 0f, 0f}, new float[]{1f, 1f, 1f});

    private ColorSpaces() {
    }
}
