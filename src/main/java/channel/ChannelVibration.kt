/*
 * Only switches vibration on; no vibration pattern is set here.
 */
package channel

import android.app.NotificationChannel
import android.os.Build
import androidx.annotation.RequiresApi

/** Turns on vibration for a channel's notifications. */
@RequiresApi(Build.VERSION_CODES.O)
object ChannelVibration {
    fun configure(channel: NotificationChannel) {
        channel.enableVibration(true)
    }
}
