/*
 * Runs one experiment fetch on the task handler. On failure it asks ExperimentInitializer to
 * schedule the next attempt with one retry fewer, passing this attempt's start time. Success ends
 * the chain.
 */
package com.priravex.sdk.android.abtest.core;

import com.priravex.sdk.android.abtest.entity.ExperimentConfig;

import java.util.Map;

/**
 * 实验配置重试任务，用于处理实验配置获取失败时的重试逻辑
 * 
 * 主要职责：
 * 1. 执行实验配置的获取请求
 * 2. 处理请求失败的情况
 * 3. 控制重试次数和间隔
 * 
 * 适用于：
 * - 实验配置获取失败的重试
 * - 网络请求的重试机制
 * - 控制重试的频率和次数
 */
public class RetryTask implements Runnable {
    // 初始化器，负责管理初始化流程
    public final ExperimentInitializer initializer;
    // 剩余重试次数
    public final int retries;
    // 本次尝试的开始时间，用于计算下一次的延迟
    public final long startTime;

    /**
     * 构造函数
     * 
     * @param initializer 实验初始化器
     * @param times       剩余重试次数
     * @param startTime   本次尝试的开始时间（elapsedRealtime）
     */
    public RetryTask(ExperimentInitializer initializer, int times, long startTime) {
        this.initializer = initializer;
        this.retries = times;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        // 发起一次拉取请求，失败时按剩余次数继续调度
        ResultCallback<Map<String, ExperimentConfig>> callback = new ResultCallback<Map<String, ExperimentConfig>>() {
            // Nothing further is scheduled after a success.
            @Override
            public void onSuccess(Map<String, ExperimentConfig> result) {
            }

            // retries - 1 can reach -1, which scheduleRetry rejects, ending the chain; startTime
            // lets the next attempt be spaced 30 seconds from when this one was scheduled.
            @Override
            public void onFailure(String error) {
                // 请求失败时继续根据剩余次数调度
                ExperimentInitializer.scheduleRetryFor(initializer, retries - 1, startTime);
            }
        };

        ExperimentFetcher<Map<String, ExperimentConfig>> experimentFetcher = new ExperimentFetcher<>();
        experimentFetcher.fetch(null, null, callback);
    }
}
