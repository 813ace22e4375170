/*
 * Suspends until the referenced deferred completes, then returns its string result.
 */
package device

import kotlinx.coroutines.Deferred
import kotlin.jvm.internal.Ref

class InitDeviceIdCoroutine(private val ref: Ref.ObjectRef<Deferred<String>>) {

    suspend operator fun invoke(): String {
        return ref.element.await()
    }
}
