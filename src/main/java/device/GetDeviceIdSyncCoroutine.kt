/*
 * Suspends until the deferred in the shared reference completes, then returns its string.
 */
package device

import kotlinx.coroutines.Deferred
import kotlin.jvm.internal.Ref

class GetDeviceIdSyncCoroutine(private val ref: Ref.ObjectRef<Deferred<String>>) {

    suspend operator fun invoke(): String {
        return ref.element.await()
    }

}
