/*
 * Shows each emitted value as a toast, reading it as a string resource id; a value that is not a
 * Number fails the cast.
 */
package app.paywall.handlers

import toast.ToastUtil
import com.white.light.valvora.paywall.ui.PaywallView
import kotlinx.coroutines.flow.FlowCollector

class ToastCollector(val view: PaywallView) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val resId = (value as Number).toInt()
        val activity = view.activity
        val string = view.activity.getString(resId)
        ToastUtil.show(activity, string)
    }
}
