package app.di.lazy

import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.skeleton.MvpView

/**
 * 个人页 View 接口
 */
interface ProfileView : MvpView {
    /**
     * 显示个人页条目列表
     */
    fun showProfiles(profiles: List<ProfileBase>)
}
