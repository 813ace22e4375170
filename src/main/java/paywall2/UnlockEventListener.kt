/*
 * Forwards unlock-view results to the task. Event 1 fails it with code 2 when auto-unlock is on
 * and code 1 otherwise, event 3 opens the paywall, and any other event is ignored.
 */
package paywall2

import com.white.light.valvora.login.model.UserPreferencesRepository
import service.Result

class UnlockEventListener(val task: UnlockTask) : Result {
    override fun onUnlockResult(event: Int, dramaId: String, chapterId: String) {
        if (event != 1 && event != 3) return

        when (event) {
            1 -> {
                task.fail(if (UserPreferencesRepository.getInstance().isAutoUnlockStatus()==true)  2 else 1)
            }
            3 -> {
                task.openPayWallView()
            }
        }
    }
}
