/*
 * On every ON_RESUME of the observed owner, re-reads the login state and passes it to the
 * CheckLoginView's callback: 101 when logged out and 1 when logged in, the same 1 that the login
 * success paths send. Other events are ignored.
 */
package app.callback

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.unlock.impl.unlock.ui.CheckLoginView

class LoginStateObserver(private val checkLoginView: CheckLoginView) :
    LifecycleEventObserver {
    @Override
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME ->
                checkLoginView.callback?.invoke(
                    if (!UserPreferencesRepository.HOLDER.getInstance().isLogin()) {
                        101
                    } else {
                        1
                    }
                )

            else -> {}
        }
    }
}
