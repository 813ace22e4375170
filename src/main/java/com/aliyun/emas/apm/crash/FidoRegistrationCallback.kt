/*
 * Serves both as a Play Services continuation, which hands the finished task and target to
 * TaskProcessor.onTaskResult, and as a failure listener that reports a credential-creation error
 * back to the target activity. The role in use fixes the target's type, and a wrong type fails the
 * cast.
 */
package com.aliyun.emas.apm.crash

import android.os.ResultReceiver

import androidx.credentials.playservices.HiddenActivity

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task

import controllers.ErrorCodes

// Shared callback: the target is a HiddenActivity when used as a failure listener
// and a TaskProcessor when used as a continuation.
class FidoRegistrationCallback(@JvmField val target: Any?) :
    Continuation<Any?, Any?>, OnFailureListener {
    override fun then(task: Task<Any?>): Any? {
        return TaskProcessor.onTaskResult(target as TaskProcessor, task)
    }

    override fun onFailure(exception: Exception) {
        val activity = target as HiddenActivity
        var errorType: String? = "CREATE_UNKNOWN"
        // Only an ApiException with a status code in the interrupted set becomes
        // CREATE_INTERRUPTED; every other exception reports CREATE_UNKNOWN.
        if (exception is ApiException) {
            if (ErrorCodes.interruptedCodes.contains(exception.statusCode)) {
                errorType = "CREATE_INTERRUPTED"
            }
        }
        val resultReceiver: ResultReceiver = activity.a!!
        activity.a(
            resultReceiver, errorType,
            "During create public key credential, fido registration failure: " +
                    exception.message
        )
    }
}
