/*
 * Acts as a transfer curve over ClientTransport parameters or as a success listener for an app set
 * ID lookup, depending on what target holds. The listener hands the AppSetIdInfo to a static
 * method of the target's class.
 */
package color.curves;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;

public final class InverseSrgbCurve implements PlayerRenderingStartListener, OnSuccessListener {
    public final Object target;

    public InverseSrgbCurve(Object obj) {
        this.target = obj;
    }

    @Override // color.curves.PlayerRenderingStartListener
    public double transfer(double d) {
        ClientTransport clientTransport = (ClientTransport) this.target;
        double d2 = clientTransport.scale;
        double d3 = clientTransport.offset;
        double d4 = clientTransport.slope;
        double d5 = clientTransport.threshold;
        double d6 = clientTransport.gamma;
        // Outputs at or above threshold times slope undo (scale*x + offset)^gamma. For example,
        // scale 1, offset 0, gamma 2, threshold 0.1 and slope 1 map 0.25 to 0.5, and lower inputs
        // are divided by slope.
        if (d >= d5 * d4) {
            return (Math.pow(d, 1.0d / d6) - d3) / d2;
        }
        return d / d4;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object obj) {
        com.vungle.ads.internal.platform.c_2.b((com.vungle.ads.internal.platform.c_2) this.target, (AppSetIdInfo) obj);
    }
}
