/*
 * Transfer curve bound to one ClientTransport parameter set, passing each input with those
 * parameters to ColorSpace.evaluateParams.
 */
package color.curves;

public final class ParamsCurve implements PlayerRenderingStartListener {
    public final ClientTransport params;

    public ParamsCurve(ClientTransport clientTransport) {
        this.params = clientTransport;
    }

    @Override // color.curves.PlayerRenderingStartListener
    public final double transfer(double d) {
        return ColorSpace.evaluateParams(this.params, d);
    }
}
