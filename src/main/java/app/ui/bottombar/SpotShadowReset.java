/*
 * Clears the bar's spot outline shadow by setting its color to 0.
 */
package app.ui.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class SpotShadowReset {

    public static void run(BottomAppBar bar) {
        bar.setOutlineSpotShadowColor(0);
    }
}
