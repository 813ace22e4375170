/*
 * Contract for the end-of-playback screen: clean-screen state, main and recommended dramas, and
 * exit recommendations delivered through a RecommendFeedCallback.
 */
package player.video

import com.white.light.valvora.player.data.DramaBasicInfo

interface PlayerEndView {
    fun setScreenCleanState(cleanState: Boolean?)
    fun getScreenCleanState(): Boolean?
    fun getEndRecommendDramaInfoList(): List<DramaBasicInfo>
    fun observerExitRecommend(callback: RecommendFeedCallback)
    fun fetchExitRecommendList()
    fun fetchNextDramaInfo()
    fun getMainDramaInfo(): DramaBasicInfo?
}
