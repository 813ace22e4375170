/*
 * Combines a transfer curve computed by ColorSpace.evaluateExp with the shared curveParams and a
 * Firebase registrar processor that returns each registrar's component list unchanged. It also has
 * a helper that appends a log level's name to a builder and passes that text, with str as the
 * second argument, to LogHandler.d.
 */
package color.curves;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.revenuecat.purchases.LogHandler;
import com.revenuecat.purchases.LogLevel;

import java.util.List;

public final class CurveLogger implements PlayerRenderingStartListener, ComponentRegistrarProcessor {
    public static void logWithLevel(LogLevel logLevel, StringBuilder sb, LogHandler logHandler, String str) {
        sb.append(logLevel.name());
        logHandler.d(sb.toString(), str);
    }

    @Override // color.curves.PlayerRenderingStartListener
    public double transfer(double d) {
        float[] fArr = ColorSpace.LUT;
        return ColorSpace.evaluateExp(ColorSpace.curveParams, d);
    }

    @Override // com.google.firebase.components.ComponentRegistrarProcessor
    public List processRegistrar(ComponentRegistrar componentRegistrar) {
        return componentRegistrar.getComponents();
    }
}
