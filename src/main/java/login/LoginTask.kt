/*
 * Flow node that gates an unlock on login. It blocks, then completes with 1 when the user is
 * already logged in. Otherwise it adds a login panel to the flow's container and completes with
 * the panel's code. finish also reports that code to the flow's global callback.
 */
package login

import android.view.ViewGroup
import app.login.impl.LoginService
import flow.node.FlowState
import flow.node.Node
import host.HostScope
import locator.ServiceLocator
import service.PlayerStateChangedListener

/**
 * The login check of an episode: a logged-in user passes at once (1); otherwise the login panel
 * shows in the container until the user logs in (1) or closes it (0).
 */
class LoginTask(name: String) : Node<HostScope>(name) {
    override fun execute() {
        block()
        if (ServiceLocator.get(LoginService::class.java)?.isLoggedIn() == true) {
            finish(1)
            return
        }
        // If there is no live activity, container or panel view, the node returns without
        // completing.
        val activity = getProcessContext().liveActivity() ?: return
        val container = getProcessContext().container ?: return
        // 101 (not logged in yet: the panel's resume check) keeps the panel up.
        val panel = ServiceLocator.get(PlayerStateChangedListener::class.java)?.createCheckLoginView(activity) { code -> if (code != 101) finish(code) } ?: return
        container.addView(panel, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The registered listener takes the panel back out of the container.
        setListener { container.removeView(panel) }
    }

    private fun finish(code: Int) {
        // complete runs first, and then the global callback hears Completed with the same code.
        complete(code)
        getProcessContext().globalCallback(FlowState.Completed(code))
    }
}
