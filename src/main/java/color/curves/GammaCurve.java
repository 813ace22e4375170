/*
 * Raises the input to gamma after clamping negatives to 0, so with gamma 2.2 an input of -0.3
 * gives 0.
 */
package color.curves;

public final class GammaCurve implements PlayerRenderingStartListener {
    public final double gamma;

    public GammaCurve(double d) {
        this.gamma = d;
    }

    @Override // color.curves.PlayerRenderingStartListener
    public final double transfer(double d) {
        return Math.pow(d < 0.0d ? 0.0d : d, this.gamma);
    }
}
