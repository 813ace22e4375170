/*
 * Reacts to the end of an operation on the history list adapter. A result clears the selected ids,
 * leaves edit mode, redraws every row and reports the total count. An error toasts its message on
 * the tracked current activity, if there is one.
 */
package app.history2

import android.app.Activity
import appcontext.ActivityTracker
import appcontext.AppContextHolder
import toast.ToastUtil
import app.callback.LoginCallback

class EditModeResetCallback(private val adapter: HistoryListAdapter) : LoginCallback<Any?> {
    public override fun onResult(data: Any?) {
        val delete = data as Boolean
        adapter.selectedIds.clear()
        adapter.editMode = false
        adapter.notifyDataSetChanged()
        adapter.deleteSuccess(adapter.totalCount())
    }

    public override fun onError(code: Int, message: String?) {
        val context: Activity? =
            if (AppContextHolder.getApp() != null) ActivityTracker.currentActivity() else null
        if (context != null) {
            ToastUtil.show(context, message ?: "Unknown error")
        }
    }
}
