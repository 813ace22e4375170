/*
 * Sets the system default notification sound with notification usage attributes, so the sound
 * plays as a notification and not as media or an alarm; like the other settings, it must be set
 * before registration.
 */
package channel

import android.app.NotificationChannel
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.annotation.RequiresApi

/** Plays the default notification sound for a channel's notifications. */
@RequiresApi(Build.VERSION_CODES.O)
object ChannelSound {
    fun configure(channel: NotificationChannel) {
        channel.setSound(
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
        )
    }
}
