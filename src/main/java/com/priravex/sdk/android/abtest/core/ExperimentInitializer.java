/*
 * Runs the SDK start-up sequence. initialize loads the stored experiment JSON into
 * ExperimentCacheManager, schedules a first fetch through RetryTask on the HandlerManager task
 * handler, and registers a ForegroundMonitor and a user ID listener. A failed fetch calls back
 * into scheduleRetry with one attempt fewer, keeping attempts at least 30 seconds apart. A user ID
 * change clears memory and disk and then fetches again.
 */
package com.priravex.sdk.android.abtest.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.quick.qt.analytics.QtTrackAgent;
import com.quick.qt.analytics.login.IUserIdChangeListener;
import com.priravex.sdk.android.abtest.entity.ExperimentConfig;
import com.priravex.sdk.android.abtest.log.ABTestLog;
import com.priravex.sdk.android.abtest.util.HandlerManager;

import java.util.Map;

/**
 * SDK 初始化器：负责执行相关的启动逻辑。
 * <p>
 * 把实验配置缓存加载到内存里，以便应用启动后立刻就能查询到之前缓存的实验数据，
 * 随后发起首次拉取，并注册前后台切换与用户 ID 变化的监听。
 * </p>
 */
public class ExperimentInitializer implements ForegroundMonitor.ForegroundListener {

    /**
     * 保存调用方传入的 Context。
     */
    public Context context;

    /**
     * 做“快速同步启动”操作，注册必要的回调、读取磁盘缓存等等。
     * <p>
     * 具体流程：
     * 1. 保存 Context
     * 2. 调用 ExperimentCacheManager.loadFromDisk() 把上次存下来的实验配置读入内存
     * 3. 立即调度一次拉取（失败时重试）
     * 4. 注册前后台监听与用户 ID 变化监听
     * </p>
     *
     * @param context 应用上下文
     */
    public void initialize(Context context) {
        this.context = context;
        // 把上一次缓存在磁盘里的“实验数据（JSON）”读到内存里。
        ExperimentCacheManager.getInstance().loadFromDisk();

        // 启动时第一次立即拉取一次实验数据
        scheduleRetry(3, 0);

        // 注册前后台切换监听
        if (this.context instanceof Application) {
            // Lifecycle callbacks need an Application; with any other Context no foreground
            // monitoring is registered.
            Application app = (Application) this.context;
            ForegroundMonitor foregroundCallbacks = new ForegroundMonitor();
            foregroundCallbacks.addListener(this);
            app.registerActivityLifecycleCallbacks(foregroundCallbacks);
        }

        // The listener calls the static resetAndFetch, so it uses none of this instance's state;
        // each initialize call adds another one.
        QtTrackAgent.addUserIdChangeListener(new IUserIdChangeListener() {
            @Override
            public void onUserIDchanged() {
                resetAndFetch();
            }
        });
    }


    /**
     * 当应用切换到后台时，会被调用；这里什么都不做
     */
    @Override
    public void onBackground() {

    }

    /**
     * 当应用切换到前台时，会被调用；这里什么都不做
     *
     * @param firstLaunch 首次进入前台时为 false，再次回到前台时为 true
     */
    @Override
    public void onForeground(boolean firstLaunch) {

    }

    /**
     * 供重试任务调用，转发到 scheduleRetry。
     */
    public static void scheduleRetryFor(ExperimentInitializer experimentInitializer, int i, long l) {

        experimentInitializer.scheduleRetry(i, l);
    }

    /**
     * 清空本地缓存后，立刻发起一次全量拉取请求
     */
    public static void resetAndFetch() {
        try {
            // The reset runs before the fetch, so lookups return defaults until a response is
            // applied.
            ExperimentCacheManager.getInstance().reset();
            ExperimentFetcher<Map<String, ExperimentConfig>> experimentFetcher = new ExperimentFetcher<>();
            experimentFetcher.fetch();
        } catch (Exception e) {
            ABTestLog.logException(e);
        }
    }

    /**
     * 延迟重试机制：times 小于 0 时不再调度；
     * 距上一次尝试不足 30 秒时，延迟到满 30 秒再执行。
     *
     * @param times           剩余重试次数
     * @param lastAttemptTime 上一次尝试的 elapsedRealtime，0 表示首次
     */
    public final void scheduleRetry(int times, long lastAttemptTime) {
        // Starting from 3 this allows at most four attempts: tasks run with 3, 2, 1 and 0, and a
        // failure of the last schedules -1, which stops here.
        if (times < 0) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long delay = 0L;
        // lastAttemptTime is when the previous task was scheduled. Example: scheduled at 100000 ms
        // and rescheduled at 112000 ms gives sinceLast 12000 and delay 18000. A value of 0 marks
        // the first attempt, which runs immediately.
        if (lastAttemptTime != 0L) {
            long sinceLast = now - lastAttemptTime;
            if (sinceLast < 30 * 1000) {
                delay = 30 * 1000 - sinceLast;
            }
        }
        // now becomes the task's start time, so the next delay is measured from this scheduling
        // rather than from when the task actually runs.
        Runnable runnable = new RetryTask(this, times, now);
        Handler handler = HandlerManager.getTaskHandler();
        handler.postDelayed(runnable, delay);
    }

}
