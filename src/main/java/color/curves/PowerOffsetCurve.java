/*
 * Two-segment transfer curve from ClientTransport: inputs at or above threshold give (scale*x +
 * offset)^gamma, and lower ones give slope*x. InverseSrgbCurve solves both segments, splitting at
 * slope times threshold.
 */
package color.curves;

public final class PowerOffsetCurve implements PlayerRenderingStartListener {
    public final ClientTransport params;

    public PowerOffsetCurve(ClientTransport clientTransport) {
        this.params = clientTransport;
    }

    @Override // color.curves.PlayerRenderingStartListener
    public final double transfer(double d) {
        ClientTransport clientTransport = this.params;
        double d2 = clientTransport.scale;
        double d3 = clientTransport.offset;
        double d4 = clientTransport.slope;
        double d5 = clientTransport.threshold;
        double d6 = clientTransport.gamma;
        if (d >= d5) {
            return Math.pow((d2 * d) + d3, d6);
        }
        return d4 * d;
    }
}
