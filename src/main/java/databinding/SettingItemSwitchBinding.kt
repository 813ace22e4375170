package databinding

import android.view.View
import android.widget.TextView
import com.white.light.valvora.commonui.view.ValvoraSwitch

/** The views of layout setting_item_switch that SettingItemSwitchView binds. */
class SettingItemSwitchBinding(
    @JvmField val switchView: ValvoraSwitch,
    @JvmField val titleView: TextView,
    @JvmField val thirdView: View,
)
