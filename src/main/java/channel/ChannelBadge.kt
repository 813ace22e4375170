/*
 * Enables the launcher badge on the given channel; this must happen before the channel is
 * registered to take effect.
 */
package channel

import android.app.NotificationChannel
import android.os.Build
import androidx.annotation.RequiresApi

/** Shows the launcher badge for a channel's notifications. */
@RequiresApi(Build.VERSION_CODES.O)
object ChannelBadge {
    fun configure(channel: NotificationChannel) {
        channel.setShowBadge(true)
    }
}
