/*
 * Continuation frame for the service's loadActivityInfo suspend call. On resumption it stores the
 * result, sets the top bit of stateBits and calls loadActivityInfo again with itself as the
 * continuation. The suspend function can then read the fields kept here to carry on where it left
 * off.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.activity.ball

import com.white.light.valvora.activity.impl.ActivityServiceImpl
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class RequestActivityDataByPositionContinuation(
    private val activityService: ActivityServiceImpl,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {

    /**
     * Holds the Result wrapper from the last resumption, not the unwrapped value.
     */
    var result: Any? = null
    var position: Int = 0
    var stateBits: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        stateBits = stateBits or Int.MIN_VALUE
        this.result = result
        // Re-enters the suspend function with this object as its continuation frame.
        @Suppress("UNCHECKED_CAST")
        val resume = ActivityServiceImpl::loadActivityInfo as (ActivityServiceImpl, Int, Continuation<Any?>) -> Any?
        return resume(activityService, 0, this)
    }
}
