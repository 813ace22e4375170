package com.priravex.sdk.android.abtest.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * ForegroundMonitor
 * <p>
 * 一个用于监控应用“前后台切换”的工具类，基于 Android 提供的
 * `Application.ActivityLifecycleCallbacks` 接口实现。
 * <p>
 * 作用：当前 App 中任意一个 Activity 进入前台（onActivityStarted）时，
 * 如果 App 原先处于后台，则会触发“前台可见”事件；当所有 Activity 都已停止（onActivityStopped）时，
 * 则触发“后台”事件。方便开发者在进入前台或退到后台时执行额外逻辑（例如上报埋点、暂停任务等）。
 * <p>
 */
public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * 当前处于 started 状态的 Activity 数量。
     * <p>
     * 当 onActivityStarted 时 ++；当 onActivityStopped 时 --。
     * 当数值减到 0 时，说明所有 Activity 均已停止，整个 App 进入后台。
     */
    public int activityCount;

    /**
     * 标记应用当前是否在前台。
     * <p>
     * 当首个 Activity 在前台可见时设为 true；当所有 Activity 都停止后设为 false。
     */
    public boolean foreground;

    /**
     * 标记是否已有 Activity 进入过前台。
     * <p>
     * 用于区分：第一次进入前台时 notify 的参数为 false，
     * 之后“再次回到前台”时为 true。
     */
    public boolean started;

    /**
     * 标记最近暂停的 Activity 是否正在结束。
     * <p>
     * 当 Activity 调用 onActivityPaused 且 isFinishing() == true 时设为 true，
     * 在 onActivityResumed 时重置为 false。
     */
    public boolean finishing;

    /**
     * 构造函数：初始化 finishing 为 false。
     */
    public ForegroundMonitor() {

        finishing = false;

    }

    /**
     * 存储所有注册的前后台回调监听器。
     * 每当检测到前台或后台事件发生时，遍历该列表，调用对应回调的方法。
     */
    public List<ForegroundListener> listeners = new ArrayList<>();

    /**
     * 添加一个前后台监听器（回调）。
     * <p>
     * 当有 Activity 从后台切回前台或所有 Activity 都停止时，
     * 所有已注册的 ForegroundListener 都会收到对应的回调。
     * </p>
     *
     * @param listener 需要注册的回调实例；如果传入 null 或已注册则忽略
     */
    public void addListener(ForegroundListener listener) {
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * 当某个 Activity 的生命周期回调：onCreate
     * <p>
     * 不作处理，保留空实现。
     * </p>
     *
     * @param activity 当前创建的 Activity
     * @param bundle   保存的实例状态（可能为空）
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    /**
     * 当某个 Activity 的生命周期回调：onStart
     * <p>
     * 每个 Activity 在 onStart 时，activityCount 累加。
     * 如果此前 foreground == false，说明之前没有任何 Activity 在前台：
     * – 此时改为 foreground = true；
     * – 并遍历所有监听者，调用 onForeground(...)；
     * – 若这是 App 第一次进入前台，则 onForeground 参数 firstLaunch = false；
     * – 否则表示“再次回到前台”，firstLaunch = true。
     * </p>
     *
     * @param activity 即将变成可见状态的 Activity
     */
    @Override
    public void onActivityStarted(Activity activity) {

        // Counting starts rather than tracking a flag lets switching between two activities (A
        // stops after B starts) keep the count above 0, so no background event fires.
        activityCount++;

        if (!foreground) {

            foreground = true;

            for (ForegroundListener listener : listeners) {
                // The value passed is the old state of started, so the first foreground event
                // reports false and every later one reports true.
                listener.onForeground(started);
            }

        }

        // 只有第一次 started = false; 其他为 true;
        if (!started) {
            // Set after the listeners are notified so that the first notification still sees
            // false.
            started = true;
        }
    }

    /**
     * 当某个 Activity 的生命周期回调：onResume
     * <p>
     * 仅将 finishing 标志重置为 false。
     * </p>
     *
     * @param activity 已恢复到前台可见状态的 Activity
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // The finishing flag is only written in this class and never read here.
        finishing = false;
    }

    /**
     * 当某个 Activity 的生命周期回调：onPause
     * <p>
     * 如果该 Activity 正在结束（isFinishing() == true），将 finishing 标记为 true。
     * </p>
     *
     * @param activity 即将暂停的 Activity
     */
    @Override
    public void onActivityPaused(Activity activity) {
        if (activity.isFinishing()) {
            finishing = true;
        }
    }

    /**
     * 当某个 Activity 的生命周期回调：onStop
     * <p>
     * 每次有 Activity 停止时，activityCount 减少。
     * 当 activityCount 减到 0 时，说明已经没有任何 Activity 在前台：
     * – 标记 foreground = false；
     * – 遍历所有监听者，调用 onBackground()；
     * – 真正触发“退到后台”的回调。
     * </p>
     *
     * @param activity 即将停止（变为不可见）的 Activity
     */
    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
        // Uses <= rather than == so that a count pushed below zero by a stop without a matching
        // start still reports background.
        if (activityCount <= 0) {
            foreground = false;
            for (ForegroundListener listener : listeners) {
                // Fires on each stop that leaves the count at 0 or below, so background can be
                // reported more than once without a foreground event in between.
                listener.onBackground();
            }
        }
    }

    /**
     * 当某个 Activity 的生命周期回调：onSaveInstanceState
     * <p>
     * 此处不做任何操作，仅保留空实现。
     * </p>
     *
     * @param activity 正在保存状态的 Activity
     * @param bundle      要保存的状态 Bundle
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    /**
     * 当某个 Activity 的生命周期回调：onDestroy
     * <p>
     * 此处不做任何操作，仅保留空实现。
     * </p>
     *
     * @param activity 即将被销毁的 Activity
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * ForegroundListener
     * <p>
     * 前/后台切换时的回调接口。通过实现此接口，
     * 开发者可以在 App 进入前台或退到后台时执行自定义逻辑。
     * </p>
     */
    public interface ForegroundListener {

        /**
         * 当应用从后台切换到前台时被调用。
         *
         * @param firstLaunch App 启动后第一次进入前台时为 false；
         *                    之后再次切回前台时为 true。
         */
        void onForeground(boolean firstLaunch);

        /**
         * 当应用从前台切换到后台时被调用。
         * <p>
         * 所有 Activity 都停止并退到后台后，会触发此回调。
         * </p>
         */
        void onBackground();

    }


}
