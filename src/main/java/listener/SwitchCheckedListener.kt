/*
 * Forwards a CompoundButton's checked change to the setting row's listener; with no listener set,
 * the change is dropped.
 */
package listener

import android.widget.CompoundButton
import com.white.light.valvora.commonui.view.SettingItemSwitchView

/** Passes the switch's checked changes on to the row's OnSwitchChangeListener. */
class SwitchCheckedListener(private val view: SettingItemSwitchView) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        view.switchChangeListener?.onSwitchChanged(isChecked)
    }
}
