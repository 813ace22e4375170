/*
 * Inverts PowerOffsetGainCurve's two segments. At or above threshold times slope it removes
 * powerOffset and then undoes the power segment; below that it removes linearOffset and divides by
 * slope. With scale 1, offset 0, gamma 2 and powerOffset 0.1, an input of 0.35 gives 0.5.
 */
package color.curves;

public final class PiecewiseCurve implements PlayerRenderingStartListener {
    public final ClientTransport params;

    public PiecewiseCurve(ClientTransport clientTransport) {
        this.params = clientTransport;
    }

    @Override // color.curves.PlayerRenderingStartListener
    public final double transfer(double d) {
        ClientTransport clientTransport = this.params;
        double d2 = clientTransport.scale;
        double d3 = clientTransport.offset;
        double d4 = clientTransport.slope;
        double d5 = clientTransport.threshold;
        double d6 = clientTransport.powerOffset;
        double d7 = clientTransport.linearOffset;
        double d8 = clientTransport.gamma;
        if (d >= d5 * d4) {
            return (Math.pow(d - d6, 1.0d / d8) - d3) / d2;
        }
        return (d - d7) / d4;
    }
}
