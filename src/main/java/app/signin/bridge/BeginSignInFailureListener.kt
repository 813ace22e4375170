/*
 * Each method casts owner to the type its own interface needs, so an instance works only through
 * the interface that matches owner's real type; the others throw ClassCastException. get never
 * returns normally.
 */
package app.signin.bridge

import androidx.credentials.playservices.HiddenActivity
import app.credentials.StatusCodes
import app.function.Transformer
import com.applovin.impl.j5_2
import com.applovin.impl.sdk.ad.b_2
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener
import com.google.gson.q_2

class BeginSignInFailureListener(val owner: Any): Provider, Transformer, OnFailureListener {
    override fun get(): Any {
        throw q_2(owner as String)
    }

    override fun apply(input: Any?): Any? {
        return b_2.F(owner as b_2, input as j5_2)
    }

    override fun onFailure(error: Exception) {
        val hControl = owner as HiddenActivity
        var errorType = "GET_NO_CREDENTIALS"
        // ApiException codes listed in interruptedStatusCodes are reported as interrupted, and
        // every other failure counts as no credentials.
        if (error is ApiException && StatusCodes.interruptedStatusCodes.contains(error.statusCode)) {
            errorType = "GET_INTERRUPTED"
        }
        hControl.a(hControl.a!!, errorType,
            "During begin sign in, failure response from one tap: " + error.message,
        )
    }
}
