package com.white.light.valvora.webview.api

import android.content.Context

/** WebView 通用服务接口 */
interface IWebViewService {

    /**
     * 打开 WebView 页面
     * @param context 上下文
     * @param url 网页地址
     */
    fun openWebViewPage(context: Context, url: String)
}
