/*
 * Starts three flows for the host, each from the main thread: a chapter unlock run as a two-node
 * NodeEngine graph, a VIP subscription paywall built directly by PayWallHelper, and a login check
 * run as a one-node engine. It also builds the login-check view. Each flow first refuses to start
 * on another thread or with a destroyed or finishing activity. It then wraps its inputs in a
 * HostScope and a ProcessContext, which carries the activity, the host container and an adapter
 * around the host callback. The unlock and subscription paths request the profile wallet before
 * any of those checks, so that request goes out even when the flow is then refused.
 */
package com.white.light.valvora.unlock.impl.unlock

import app.login.impl.LoginService
import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.log.Logger3
import events.adapter.EventInvokeFunction as LoginCallbackBridge
import callbacks.CallbackWrapper
import callbacks.HostCallbackWrapper
import com.alivc.player.playerkits.shortvideolist.component.VipWallResultCallback
import com.white.light.valvora.unlock.impl.unlock.ui.CheckLoginView
import flow.node.DependencyCallback
import flow.node.NodeEngine
import flow.node.ProcessContext
import app.paywall.handlers.ToastOrHolderFunction
import host.HostScope
import logging.UnlockLogger
import login.LoginCheckCallback
import login.LoginTask
import paywall2.PayWallHelper
import paywall2.PayWallTask
import paywall2.UnlockCallbackHandler
import paywall2.UnlockTask
import viewattach.DefaultAdRequest
import service.PlayerStateChangedListener
import locator.ServiceLocator
import tracking.EventBuilder

/**
 * Holds no fields, so each start call builds its own scope, context and engine, and nothing
 * carries over between calls.
 */
class UnLockServiceImpl : PlayerStateChangedListener {
    /**
     * 开始解锁
     *
     * @param dramaId   当前剧的dramaId，空忽略
     * @param chapterId 当前解锁章的chapterId，空忽略
     * @param source    当前解锁的来源
     * @param activity  用于展示解锁界面的activity,必须在主线程启动
     * @param view      用于挂载解锁UI的容器
     * @param callback  在解锁进行过程中回调出宿主执行结果
     * @param eventBuilder 链路追踪
     */
    override fun startUnLock(
        dramaId: String,
        chapterId: String,
        source: Int,
        activity: AppCompatActivity,
        view: FrameLayout,
        callback: UnlockCallbackHandler,
        entryName: String?,
        eventBuilder: EventBuilder?
    ) {

        (ServiceLocator.get<LoginService>(LoginService::class.java))?.fetchProfileWallet(null, DefaultAdRequest())

        // On any other thread the call is only logged and dropped, and the host callback is never
        // invoked.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Blank ids, meaning empty or whitespace-only, end the call here with just a log line,
            // so the host receives no result for them.
            if (chapterId.isBlank()) {
                UnlockLogger.log("Action:startUnLock:chapterId is blank,terminate")
                return
            }
            if (dramaId.isBlank()) {
                UnlockLogger.log("Action:startUnLock:dramaId is blank,terminate")
                return
            }
            // A destroyed or finishing activity also stops the call before any context or engine
            // exists.
            if (activity.isDestroyed || activity.isFinishing) {
                UnlockLogger.log("Action:startUnLock:activity is isDestroyed or isFinishing,terminate")
                return
            }

            UnlockLogger.log("Action:startUnLock:create ProcessContext")
            val hostScope = HostScope(source, dramaId, chapterId, entryName, eventBuilder)
            // The same container is stored both on the scope and in the ProcessContext.
            hostScope.page = view
            val processContext = ProcessContext(hostScope, activity, view, CallbackWrapper(callback, 1))

            try {
                UnlockLogger.log("Action:startUnLock:create ProcessEngine")
                val membershipTask = UnlockTask("MembershipTask") //会员节点
                val paywallFactory = PayWallTask("PayWallTask") //付费墙节点
                membershipTask.addDependent(paywallFactory) //添加paywallFactory节点为membershipTask子节点
                paywallFactory.setListener(DependencyCallback(membershipTask, paywallFactory)) //将membershipTask节点作为paywallFactory启动条件
                // Only membershipTask is added to the engine, so paywallFactory is reached as its
                // dependent rather than as a top-level node.
                val engine = NodeEngine(processContext)
                engine.addNode(membershipTask)
                UnlockLogger.log("Action:startUnLock : engine start success")
                // Any Exception thrown while building or starting the graph is caught below and
                // only logged, so startUnLock does not throw back to the host.
                engine.runNext()
            } catch (e: Exception) {
                UnlockLogger.log("Action:startUnLock : engine start fail  e=${e.message}")
            }
        } else {
            UnlockLogger.log("Action:startUnLock:Is not MainThread,terminate")
        }
    }

    /**
     * 展示 VIP 订阅支付墙
     */
    override fun startVipSubscription(
        dramaId: String,
        chapterId: String,
        source: Int,
        activity: AppCompatActivity,
        view: FrameLayout,
        callback: VipWallResultCallback
    ) {
        (ServiceLocator.get<LoginService>(LoginService::class.java))?.fetchProfileWallet(null, DefaultAdRequest())

        // This is the same thread and activity guard as in startUnLock, but dramaId and chapterId
        // are not checked for blankness here.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (activity.isDestroyed || activity.isFinishing) {
                Logger3.write(
                    "UnLockProcess",
                    12,
                    "Action:startVipSubscription:activity is isDestroyed or isFinishing,terminate",
                    false
                )
                return
            }

            Logger3.write(
                "UnLockProcess",
                12,
                "Action:startVipSubscription:create ProcessContext",
                false
            )

            val payWallHelper = PayWallHelper()
            // Entry name and event builder are null here, and hostScope.page is left unset, unlike
            // in startUnLock.
            val hostScope = HostScope(source, dramaId, chapterId, null, null)
            val processContext = ProcessContext(hostScope, activity, view, HostCallbackWrapper(callback, 1))
            // The context is assigned before createPayWallView, so the helper already holds it
            // when the view is created.
            payWallHelper.processContext = processContext
            payWallHelper.createPayWallView()

        } else {
            Logger3.write(
                "UnLockProcess",
                12,
                "Action:startVipSubscription:Is not MainThread,terminate",
                false
            )
        }
    }


    /**
     * 启动登录校验流程
     * */
    override fun startLogin(
        chapterId: String,
        activity: AppCompatActivity,
        view: ViewGroup,
        callback: ToastOrHolderFunction
    ) {
        // All four guards are folded into one condition that returns silently, with no log line.
        if (Looper.myLooper() != Looper.getMainLooper() || chapterId.isBlank() || activity.isDestroyed || activity.isFinishing) {
            return
        }

        // Source 0 and an empty dramaId fill the scope slots that this method does not receive
        // from the host.
        val hostScope = HostScope(0, "", chapterId, null, null)
        val processContext = ProcessContext(hostScope, activity, view, LoginCallbackBridge(callback))

        try {
            // A single LoginTask makes up the whole graph, and any Exception is caught so the call
            // does not throw to the host.
            val loginTask = LoginTask("LoginTask")
            val engine = NodeEngine(processContext)
            engine.addNode(loginTask)
            engine.runNext()
        } catch (e: Exception) {

        }

    }

    /**
     * 构建登陆校验弹窗
     * */
    override fun createCheckLoginView(
        activity: Activity,
        callback: LoginCheckCallback
    ): CheckLoginView {
        // No thread or activity-state check is done here, unlike in the three start methods.
        return CheckLoginView(activity, null, 0, callback)
    }
}
