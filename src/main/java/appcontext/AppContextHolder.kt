/*
 * Static access point to the application object and its context. init stores the application, and
 * every context, resources and string accessor goes through dramaApplication. The many aliases all
 * return the same context or application.
 */
package appcontext

import android.content.Context
import android.content.res.Resources
import com.white.light.valvora.DramaApplication

/**
 * Holds the application for code that has no Context of its own. DramaApplication fills it first
 * thing in onCreate.
 */
object AppContextHolder {
    lateinit var application: DramaApplication

    @JvmStatic
    fun init(app: DramaApplication) {
        application = app
    }

    /** The application, or null before DramaApplication.onCreate. */
    @JvmStatic
    val dramaApplication: DramaApplication?
        get() = if (::application.isInitialized) application else null

    /**
     * Before init this throws IllegalStateException with the given message instead of returning
     * null.
     */
    @JvmStatic
    val context: Context
        get() = (dramaApplication ?: error("Call AppContext.init() first")).applicationContext

    /**
     * Unlike dramaApplication, this reads the lateinit field directly, so a call before init
     * throws UninitializedPropertyAccessException.
     */
    @JvmStatic
    fun getApp(): DramaApplication = application

    /** True while an activity of the app is in front. */
    @JvmStatic
    fun hasActivity(): Boolean = ActivityTracker.current() != null

    @JvmStatic
    fun getApplicationContext(): Context = context

    @JvmStatic
    fun getString(resId: Int): String = context.getString(resId)

    @JvmStatic
    fun statusBarHeight(): Int {
        val res = context.resources
        // Looks up the platform dimension by name; an id of 0 means the resource is missing, and
        // the height then falls back to 0.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    @get:JvmName("appOrNull") val app: DramaApplication? get() = dramaApplication
    @JvmStatic val instance: DramaApplication? get() = dramaApplication
    @JvmStatic val appContext: Context get() = context
    /**
     * Resolves the context on first read and keeps it; a read before init throws and leaves the
     * value unresolved, so a later read tries again.
     */
    @JvmStatic val lazyContext: Lazy<Context> = lazy { context }
    @JvmStatic val resources: Resources get() = context.resources
    @JvmStatic fun get(): Context = context
    @JvmStatic fun context(): Context = context
    @JvmStatic fun appContext(): Context = context
    @JvmStatic fun resources(): Resources = context.resources
    @JvmStatic fun requireContext(): Context = context
    @JvmStatic fun requireApplicationContext(): Context = context
    @JvmStatic fun topInset(): Int = statusBarHeight()
}
