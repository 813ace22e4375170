/*
 * Holds one shared listener list and flag; copy-on-write lets iteration proceed while other
 * threads add or remove listeners.
 */
package app.player.analytics

import app.paywall.ads.PlayerEventListener
import java.util.concurrent.CopyOnWriteArrayList

object PlayerListeners {
    @JvmField val listeners = CopyOnWriteArrayList<PlayerEventListener>()
    @JvmField var enabled = false        // global allume/éteint
}
