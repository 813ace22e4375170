/*
 * Immutable holder of seven doubles, assigned in constructor order. ColorSpace gives them
 * different roles for each curve; its log curve, for example, uses 1/scale, 1/offset and
 * linearOffset + 1.
 */
package color.curves;

/**
 * The seven parameters of a parametric transfer function. For the plain curves: at or above
 * threshold y = (scale * x + offset)^gamma + powerOffset, below it y = slope * x + linearOffset.
 * The hybrid log-gamma and perceptual-quantizer curves of ColorSpace read the same seven numbers
 * in their own way.
 */
public final class ClientTransport {
    public final double scale;
    public final double offset;
    public final double slope;
    public final double threshold;
    public final double powerOffset;
    public final double linearOffset;
    public final double gamma;

    /**
     * The argument order matches the field order; swapping two values still compiles and changes
     * every curve that reads them.
     */
    public ClientTransport(double scale, double offset, double slope, double threshold, double powerOffset, double linearOffset, double gamma) {
        this.scale = scale;
        this.offset = offset;
        this.slope = slope;
        this.threshold = threshold;
        this.powerOffset = powerOffset;
        this.linearOffset = linearOffset;
        this.gamma = gamma;
    }
}
