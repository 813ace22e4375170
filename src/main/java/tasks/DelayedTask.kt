package tasks

import com.appsflyer.internal.AFa1tSDK
import com.appsflyer.internal.AFc1dSDK
import com.ironsource.xb_2
import com.unity3d.ironsourceads.rewarded.RewardedAdLoader
import com.white.light.popkon.search.ui.SearchActivity
import exceptions.LaunchException
import selector.SelectorLauncher

class DelayedTask(private val target:Any, private val name: Int):Runnable{
    override fun run() {
        when(name){
            // Selector 0 to 2 each pick a fixed target type; a mismatched target throws
            // ClassCastException.
            0->RewardedAdLoader.b(target as xb_2)
            1->AFa1tSDK.g(target as AFc1dSDK)
            2->(target as SearchActivity).viewBinding.searchInput.clearFocus()
            else->(target as SelectorLauncher).getCallback().onError(LaunchException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
        }
    }
}
