/*
 * Transfer curve bound to one ClientTransport parameter set, passing each input with those
 * parameters to ColorSpace.evaluateTone.
 */
package color.curves;

public final class ParamsToneCurve implements PlayerRenderingStartListener {
    public final ClientTransport params;

    public ParamsToneCurve(ClientTransport clientTransport) {
        this.params = clientTransport;
    }

    @Override // color.curves.PlayerRenderingStartListener
    public final double transfer(double d) {
        return ColorSpace.evaluateTone(this.params, d);
    }
}
