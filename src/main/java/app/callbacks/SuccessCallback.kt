/*
 * Forwards success results and execute calls to the wrapped target, cast to the type each
 * interface needs.
 */
package app.callbacks

import androidx.credentials.playservices.HiddenActivity
import com.google.android.gms.tasks.OnSuccessListener

class SuccessCallback(val target: Any) : OnSuccessListener<Any?>, I4.b_2.a_2 {

    override fun onSuccess(result: Any?) {
        val c = HiddenActivity.c
        (target as q0.d_2)(result)
    }

    override fun execute(): Any {
        return (target as H4.c_2).k()
    }
}
