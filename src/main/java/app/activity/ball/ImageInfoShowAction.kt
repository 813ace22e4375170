/*
 * Callback that ignores the image info it receives and asks the service to dismiss the activity
 * for today, passing the fixed value 4.
 */
package app.activity.ball

import androidx.fragment.app.FragmentActivity
import com.white.light.valvora.activity.impl.ActivityServiceImpl
import com.white.light.valvora.service.ImageInfo

class ImageInfoShowAction(
    private val activityService: ActivityServiceImpl,
    private val activity: FragmentActivity,
) : (ImageInfo) -> Unit {

    override fun invoke(imageInfo: ImageInfo) {
        activityService.dismissForToday(activity, 4)
    }
}
