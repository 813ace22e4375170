/*
 * Transfer curve bound to one ClientTransport parameter set, passing each input with those
 * parameters to ColorSpace.evaluateExp.
 */
package color.curves;

public final class ExpCurve implements PlayerRenderingStartListener {
    public final ClientTransport params;

    public ExpCurve(ClientTransport clientTransport) {
        this.params = clientTransport;
    }

    @Override // color.curves.PlayerRenderingStartListener
    public final double transfer(double d) {
        return ColorSpace.evaluateExp(this.params, d);
    }
}
