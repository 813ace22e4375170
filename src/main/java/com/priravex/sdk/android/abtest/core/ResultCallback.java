package com.priravex.sdk.android.abtest.core;

/**
 * ExperimentResultCallback
 * <p>
 * 一个泛型回调接口，用于把“异步请求”的成功或失败情况，
 * 以回调的方式通知调用方。调用方只需实现这两个方法，就能
 * 在成功时拿到结果，或在失败时拿到错误原因做出相应处理。
 * <p>
 */
public interface ResultCallback<T> {
    /**
     * 当请求成功时调用。
     *
     * @param result 请求得到的结果，类型由调用者指定。
     */
    void onSuccess(T result);

    /**
     * 当请求失败时调用。
     *
     * @param error 具体的错误原因。
     */
    void onFailure(String error);
}
