/*
 * Home-screen presenter whose attach, detach and destroy hooks do nothing; its companion builds a
 * ResolvableFuture that has already failed with the given exception.
 */
package app.home

import com.white.light.valvora.skeleton.MvpPresenter
import androidx.concurrent.futures.ResolvableFuture as ResultFuture

class HomePresenter : MvpPresenter<HomeView> {

    override fun attachView(view: HomeView) {
    }

    override fun detachView() {
    }

    override fun destroy() {
    }

    companion object {
        // 创建一个以给定异常结束的 future
        @JvmStatic
        fun failedFuture(e: Throwable): ResultFuture<Any?> {
            val future = ResultFuture.create<Any?>()
            future.setException(e)
            return future
        }
    }
}
