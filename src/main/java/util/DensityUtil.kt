package util

import android.content.res.Resources
import kotlin.math.roundToInt

/** dp to px with the display's density. */
object DensityUtil {
    private val density: Float
        get() = Resources.getSystem().displayMetrics.density

    @JvmStatic fun dpToPx(dp: Int): Float = dp * density
    @JvmStatic fun dpToPxInt(dp: Int): Int = dpToPx(dp).roundToInt()
    @JvmStatic fun dp(dp: Int): Int = dpToPxInt(dp)
    @JvmStatic fun dpInt(dp: Int): Int = dpToPxInt(dp)
    @JvmStatic fun dp2px(dp: Int): Int = dpToPxInt(dp)

    /** How far a pendant's icon sits right of its body's left edge: 8 dp. */
    @JvmStatic fun edgeOffset(): Float = dpToPx(8)
}
