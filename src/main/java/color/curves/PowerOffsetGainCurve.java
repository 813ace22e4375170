/*
 * Two-segment transfer curve with a separate additive term per segment. At or above threshold it
 * gives (scale*x + offset)^gamma + powerOffset, and below it gives slope*x + linearOffset. With
 * scale 1, offset 0, gamma 2 and powerOffset 0.1, an input of 0.5 gives 0.35.
 */
package color.curves;

public final class PowerOffsetGainCurve implements PlayerRenderingStartListener {
    public final ClientTransport params;

    public PowerOffsetGainCurve(ClientTransport clientTransport) {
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
        if (d >= d5) {
            return Math.pow((d2 * d) + d3, d8) + d6;
        }
        return (d4 * d) + d7;
    }
}
