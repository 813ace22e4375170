package com.priravex.sdk.android.abtest.core;

import android.os.Handler;

import com.priravex.sdk.android.abtest.entity.ExperimentConfig;
import com.priravex.sdk.android.abtest.log.ABTestLog;
import com.priravex.sdk.android.abtest.util.HandlerManager;

import java.util.Map;

/**
 * RefreshAlarm：周期性（默认 10 分钟）地请求拉取全部实验配置，
 * 并更新本地缓存，使客户端能够周期性地感知到最新的实验下发变更。
 */
public class RefreshAlarm implements Runnable {
    /**
     * 单例的全局唯一实例。通过 getInstance() 访问。
     */
    public static RefreshAlarm instance;

    /**
     * 周期性任务的时间间隔，单位是毫秒（ms）。
     * 影响：决定了每次拉取全部实验的频率（默认为 10 分钟一次）。
     */
    public int interval = 600 * 1000; // 默认为10分钟

    /**
     * 用于调度任务的 Handler，所有定时逻辑都通过这个 Handler 来运行。
     * 由 HandlerManager.getTaskHandler() 提供。
     */
    public Handler handler;

    /**
     * 在创建实例时，从 HandlerManager 拿到任务 Handler 赋给 handler 字段。
     */
    public RefreshAlarm() {
        this.handler = HandlerManager.getTaskHandler();
    }

    /**
     * 启动周期性拉取任务。
     * <p>
     * 调用后会先停掉旧的定时任务（stop()），然后通过 handler.postDelayed() 安排新任务，
     * 在指定的 intervalInMilliseconds 毫秒后执行本类的 run()。
     * <p>
     * 使用 synchronized 保证在多线程环境下，只有一个线程可以修改 handler 的任务队列。
     *
     * @param intervalInMilliseconds 多长时间后再执行下一次拉取，单位是毫秒。
     */
    public synchronized void start(int intervalInMilliseconds) {
        // Removing the pending callback first keeps a repeated start from leaving two
        // self-rescheduling loops on the handler, which would double the fetch rate.
        stop();
        // The value is stored without the 10 s to 30 min clamp that setInterval applies, so later
        // runs reuse exactly what was passed here.
        this.interval = intervalInMilliseconds;
        // Only the first run is posted here; every later run is posted by run() itself using the
        // current interval.
        handler.postDelayed(this, intervalInMilliseconds);
    }

    /**
     * 设置拉取的间隔时间，并限制其上下限。
     * <p>
     * 使间隔最小不小于 10 秒，最大不大于 1800 秒（30 分钟）。
     * - 如果传入时间 < 10 秒，就强制成 10 秒。
     * - 如果传入时间 > 30 分钟，就强制成 30 分钟。
     *
     * @param intervalInMilliseconds 期望的时间间隔，单位：毫秒。
     */
    public void setInterval(int intervalInMilliseconds) {
        // Bounds are 10,000 to 1,800,000 ms; for example 5,000 becomes 10,000 and 3,600,000
        // becomes 1,800,000. This only changes the field and does not reschedule a loop that is
        // already posted.
        if (intervalInMilliseconds > 1800 * 1000) {
            this.interval = 1800 * 1000; // 30分钟
        } else if (intervalInMilliseconds < 10 * 1000) {
            this.interval = 10 * 1000; // 10秒
        } else {
            this.interval = intervalInMilliseconds;
        }

    }

    /**
     * 重启周期任务：用当前已设置好的 `interval` 再次调用 start() 即可。
     */
    public void restart() {
        // Picks up a value set through setInterval, because start() first cancels the loop still
        // using the old delay.
        start(interval);
    }

    /**
     * 定时任务执行的操作（run() 方法）：
     * 1. 进入 synchronized 块，保证在多线程访问下，只有一个线程可以执行到这里。
     * 2. 打印日志，表明我们要发起“请求实验配置”的操作。
     * 3. 使用 ExperimentFetcher 发起一次拉取实验数据的请求。
     * 4. 再次用 handler.postDelayed(this, interval) 安排下一次调度。
     */
    @Override
    public void run() {
        synchronized (this) {

            ABTestLog.info("QTABAlarmManager", "QTABAlarmManager requestExperimentsAndUpdateCache");

            ExperimentFetcher<Map<String, ExperimentConfig>> fetcher = new ExperimentFetcher<>();

            // The fetch result is not awaited, so the next run is scheduled whether or not this
            // request succeeds.
            fetcher.fetch();


            // 再次安排在 interval 毫秒（默认 10 分钟）后执行本 run()，形成周期性循环。
            handler.postDelayed(this, interval);
        }
    }

    /**
     * 获取单例实例的静态方法。
     *
     * @return RefreshAlarm 的唯一实例
     */
    public static RefreshAlarm getInstance() {
        if (instance == null) {
            synchronized (RefreshAlarm.class) {
                if (instance == null) {
                    // Double-checked creation with a non-volatile field, so only the synchronized
                    // inner check prevents a second instance.
                    instance = new RefreshAlarm();
                }
            }
        }
        return instance;
    }

    /**
     * 停止当前的周期任务。调用 handler.removeCallbacks(this) 删除之前 postDelayed 的任务。
     * 如果不想继续“自动拉取”，可以调用此方法。
     */
    public synchronized void stop() {
        // Because this one object is the posted callback, this removes every pending run of the
        // loop.
        handler.removeCallbacks(this);
    }

}
