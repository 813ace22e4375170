/*
 * Raises the input to 1/gamma after clamping negatives to 0, so with gamma 2 an input of 0.25
 * gives 0.5.
 */
package color.curves;

public final class PowerCurve implements PlayerRenderingStartListener {
    public final double gamma;

    public PowerCurve(double d) {
        this.gamma = d;
    }

    @Override // color.curves.PlayerRenderingStartListener
    public final double transfer(double d) {
        if (d < 0.0d) {
            d = 0.0d;
        }
        return Math.pow(d, 1.0d / this.gamma);
    }
}
