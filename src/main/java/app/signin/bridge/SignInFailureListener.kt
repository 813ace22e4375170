/*
 * Reports a one-tap get-sign-in-intent failure to HiddenActivity.a, or, when built from an l_2,
 * returns that object's a() from get. The private constructor keeps owner untyped, so the public
 * constructor chosen decides which method works; the other throws ClassCastException.
 */
package app.signin.bridge

import androidx.credentials.playservices.HiddenActivity
import app.credentials.StatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener
import com.google.gson.l_2
import java.lang.reflect.Type

class SignInFailureListener private constructor(val owner: Any): Provider, OnFailureListener {

    constructor(activity: HiddenActivity) : this(activity as Any)

    // The type is accepted but not kept
    constructor(creator: l_2<*>, type: Type) : this(creator as Any)

    override fun get(): Any = (owner as l_2<*>).a()
    override fun onFailure(error: Exception) {
        val hControl = owner as HiddenActivity
        var errorType = "GET_NO_CREDENTIALS"
        if (error is ApiException && StatusCodes.interruptedStatusCodes.contains(error.statusCode)) {
            errorType = "GET_INTERRUPTED"
        }
        // The !! makes onFailure throw NullPointerException when hControl.a is null.
        hControl.a(hControl.a!!, errorType,
            "During get sign-in intent, failure response from one tap: " + error.message
        )
    }
}
