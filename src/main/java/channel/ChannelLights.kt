/*
 * Enables the channel's notification light and sets its colour to red, before the channel is
 * registered.
 */
package channel

import android.app.NotificationChannel
import android.graphics.Color
import android.os.Build
import androidx.annotation.RequiresApi

/** Turns on the notification light of a channel. */
@RequiresApi(Build.VERSION_CODES.O)
object ChannelLights {
    fun configure(channel: NotificationChannel) {
        channel.enableLights(true)
        channel.lightColor = Color.RED
    }
}
