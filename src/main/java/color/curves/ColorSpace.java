/*
 * Static evaluators for the HDR curves, each reading a ClientTransport with its own field roles.
 * Each one sets the sign of x aside, runs the curve on |x| and then restores the sign, so f(-x) =
 * -f(x).
 */
package color.curves;

/**
 * The HDR transfer functions the curves delegate to: hybrid log-gamma (evaluateLog encodes,
 * evaluateExp decodes) and the perceptual quantizer (evaluateParams encodes, evaluateTone decodes).
 * Each keeps the sign of its input and works on the magnitude.
 */
public final class ColorSpace {
    private ColorSpace() {
    }

    public static double evaluateLog(ClientTransport params, double x) {
        double sign = x < 0.0d ? -1.0d : 1.0d;
        x *= sign;
        double r = 1.0d / params.scale;
        double g = 1.0d / params.offset;
        double a = 1.0d / params.slope;
        double b = params.threshold;
        double c = params.powerOffset;
        double k = params.linearOffset + 1.0d;
        // The input is divided by linearOffset + 1 first; results up to 1 take the power branch
        // and larger ones the log branch. Example: scale 2, offset 0.5, linearOffset 0 and x = 0.5
        // give 0.5 × 0.5² = 0.125.
        x /= k;
        return sign * (x <= 1.0d ? r * Math.pow(x, g) : a * Math.log(x - b) + c);
    }

    public static double evaluateExp(ClientTransport params, double x) {
        double sign = x < 0.0d ? -1.0d : 1.0d;
        x *= sign;
        double r = params.scale;
        double g = params.offset;
        double a = params.slope;
        double b = params.threshold;
        double c = params.powerOffset;
        double k = params.linearOffset + 1.0d;
        // The power branch is taken while x × scale ≤ 1; the whole result is then multiplied by
        // linearOffset + 1, which mirrors the division in evaluateLog.
        return k * sign * (x * r <= 1.0d ? Math.pow(x * r, g) : Math.exp((x - c) * a) + b);
    }

    public static double evaluateParams(ClientTransport params, double x) {
        double sign = x < 0.0d ? -1.0d : 1.0d;
        x *= sign;
        double a = -params.scale;
        double b = params.threshold;
        double c = 1.0d / params.linearOffset;
        double d = params.offset;
        double e = -params.powerOffset;
        double f = 1.0d / params.slope;
        double p = Math.pow(x, c);
        // The numerator is clamped at 0, so a negative base never reaches Math.pow, which would
        // return NaN.
        return sign * Math.pow(Math.max(a + b * p, 0.0d) / (d + e * p), f);
    }

    public static double evaluateTone(ClientTransport params, double x) {
        double sign = x < 0.0d ? -1.0d : 1.0d;
        x *= sign;
        double p = Math.pow(x, params.slope);
        return sign * Math.pow(Math.max(params.scale + params.offset * p, 0.0d) / (params.threshold + params.powerOffset * p), params.linearOffset);
    }
}
