/*
 * Transfer curve bound to one ClientTransport parameter set, passing each input with those
 * parameters to ColorSpace.evaluateLog.
 */
package color.curves;

public final class LogCurve implements PlayerRenderingStartListener {
    public final ClientTransport params;

    public LogCurve(ClientTransport clientTransport) {
        this.params = clientTransport;
    }

    @Override // color.curves.PlayerRenderingStartListener
    public final double transfer(double d) {
        return ColorSpace.evaluateLog(this.params, d);
    }
}
