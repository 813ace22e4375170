/*
 * Forwards a task's success result to the OnResult held in payload. get never returns normally,
 * and each method needs payload to be of its own type.
 */
package app.signin.bridge

import app.callback.OnResult
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.q_2
import java.io.Serializable

class DeferredErrorListener(val payload: Serializable): Provider, OnSuccessListener<Any?> {
    override fun get(): Any {
        throw q_2(payload as String)
    }

    override fun onSuccess(result: Any?) {
        val callback = payload as OnResult
        callback.invoke(result)
    }
}
