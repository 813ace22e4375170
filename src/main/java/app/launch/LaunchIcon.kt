package app.launch

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

/** Switches the launcher icon between the manifest's activity-alias entries. */
object LaunchIcon {
    enum class IconStyle(val alias: String) {
        DEFAULT("com.white.light.valvora.LauncherDefault"),
        SPRING("com.white.light.valvora.LauncherSpring"),
    }

    fun apply(context: Context, style: IconStyle) {
        val pm = context.packageManager
        for (s in IconStyle.values()) {
            val state = if (s == style) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            val component = ComponentName(context.packageName, s.alias)
            if (pm.getComponentEnabledSetting(component) != state) {
                pm.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP)
            }
        }
    }
}
