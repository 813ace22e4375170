/*
 * Routes callbacks from several interfaces to one untyped target. Each method casts the target to
 * the type it needs, so an instance only works through the interface that matches what it wraps.
 */
package app.callbacks

import androidx.credentials.playservices.HiddenActivity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener
import h0.S_2
import h0.a0_2
import android.view.View
import android.widget.TextView
import java.util.WeakHashMap
import U5.y_2

class ErrorCallback(val target: Any) : OnFailureListener, I4.b_2.a_2, i0.b_2, y_2 {

    /**
     * An ApiException whose status code is in r0.a_2.c is reported as "CREATE_INTERRUPTED". Any
     * other exception becomes "CREATE_UNKNOWN", and its message is added to the text passed on.
     */
    override fun onFailure(e: Exception) {
        val activity = target as HiddenActivity
        val c = HiddenActivity.c
        val type: String
        if (e is ApiException) {
            if (r0.a_2.c.contains(e.statusCode)) {
                type = "CREATE_INTERRUPTED"
            } else {
                type = "CREATE_UNKNOWN"
            }
        } else {
            type = "CREATE_UNKNOWN"
        }
        // Throws if the activity's receiver is null.
        val receiver = activity.a!!
        activity.a(receiver, type, "During save password, found password failure response from one tap " + e.message)
    }

    override fun execute(): Any {
        return (target as H4.d_2).cleanUp()
    }

    override fun a(): Any {
        throw com.google.gson.q_2(target as String)
    }

    /**
     * This only acts on a text field whose input type is 0. It sets the end icon to 2 (not
     * important for accessibility) while touch exploration is on, and to 1 otherwise. With no
     * field, or any other input type, nothing changes.
     */
    override fun onTouchExplorationStateChanged(z: Boolean) {
        val delegate = target as x5.o_2
        val editText: TextView? = delegate.h
        if (editText != null) {
            if (editText.inputType != 0) {
                return
            }
            val endIconView: View = delegate.d
            val importance = if (z) 2 else 1
            val animatorMap: WeakHashMap<View, a0_2> = S_2.a
            endIconView.importantForAccessibility = importance
        }
    }
}
