package eventbus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Three process-wide scopes for IO, main and default work. SupervisorJob keeps one failing child
 * from cancelling the others.
 */
object EventScopes {
    val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val defaultScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
