package wallet

import java.util.concurrent.CopyOnWriteArrayList

/** Tells whoever shows the wallet that the saved balance changed. */
object WalletChangeNotifier {
    val listeners = CopyOnWriteArrayList<() -> Unit>()

    fun notifyChanged() = listeners.forEach { it() }
}
