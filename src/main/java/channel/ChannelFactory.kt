/*
 * Creates a channel at default importance that is not yet registered. The helpers must configure
 * it before it goes to NotificationManager, since later changes to these settings are ignored.
 */
package channel

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi

/** Makes the app's notification channel; the Channel* helpers then set its lights, vibration, badge and sound. */
@RequiresApi(Build.VERSION_CODES.O)
object ChannelFactory {
    fun create(channelId: String, channelName: String): NotificationChannel =
        NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
}
