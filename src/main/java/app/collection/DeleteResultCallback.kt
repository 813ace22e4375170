/*
 * Finishes a delete request: success clears the adapter's selection, leaves edit mode and reports
 * the remaining data count through deleteSuccess; an error shows its message when an activity is
 * available.
 */
package app.collection

import app.callback.LoginCallback
import appcontext.ActivityTracker
import appcontext.AppContextHolder
import toast.ToastUtil

class DeleteResultCallback(private val adapter: CollectionListAdapter) : LoginCallback<Boolean> {

    override fun onResult(result: Boolean?) {
        adapter.selectedIds.clear()
        adapter.setEditMode(false)
        adapter.deleteSuccess(adapter.getItemDataCount())
    }

    override fun onError(errCode: Int, errMessage: String?) {
        val context = if (AppContextHolder.hasActivity()) {
            ActivityTracker.current()
        } else {
            null
        }
        if (context != null) {
            ToastUtil.show(context, errMessage ?: "Unknown error")
        }
    }
}
