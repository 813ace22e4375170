/*
 * Clears the bar's ambient outline shadow by setting its color to 0.
 */
package app.ui.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class AmbientShadowReset {

    public static void run(BottomAppBar bar) {
        bar.setOutlineAmbientShadowColor(0);
    }
}
