/*
 * Extends SmartRefreshLayout so it configures itself from CommonRL XML attributes and wraps its
 * listeners in Kotlin lambdas. The init block reads five boolean attributes, all true by default.
 * It installs the bundled header and footer when their flags are set, then applies fixed drag and
 * overscroll settings. The footer is kept in customFooter so onLoadMoreRetry can reach its retry
 * hook. The delayed helpers use the view's postDelayed, so their work runs on the main thread
 * after the given milliseconds.
 */
package com.white.light.popkon.commonui.refreshlayout

import android.content.Context
import android.util.AttributeSet
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.white.light.popkon.commonui.R
import com.white.light.popkon.commonui.refreshlayout.footer.CustomFooter
import com.white.light.valvora.commonui.refreshlayout.header.CustomRefreshHeader

/**
 * 通用下拉刷新上拉加载布局
 */
class CommonRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SmartRefreshLayout(context, attrs) {


    private var customHeader: RefreshHeader? = null
    private var customFooter: RefreshFooter? = null

    init {
        // 解析自定义属性
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CommonRL)
        // When true (the default), these two flags install the bundled CustomRefreshHeader and
        // CustomFooter below.
        val useCustomHeader = ta.getBoolean(R.styleable.CommonRL_commonRL_useDefaultHeader, true)
        val useCustomFooter = ta.getBoolean(R.styleable.CommonRL_commonRL_useDefaultFooter, true)
        val enableRefresh = ta.getBoolean(R.styleable.CommonRL_commonRL_enablePullRefresh, true)
        val enableLoadMore = ta.getBoolean(R.styleable.CommonRL_commonRL_enableLoadMore, true)
        val enableAutoLoadMore =
            ta.getBoolean(R.styleable.CommonRL_commonRL_enableAutoLoadMore, true)
        // The TypedArray is recycled once all five values are read and must not be touched
        // afterwards.
        ta.recycle()

        // 设置默认头部
        if (useCustomHeader) {
            val customHeader = CustomRefreshHeader(context)
            setRefreshHeader(customHeader)
        }

        // 设置默认底部
        if (useCustomFooter) {
            val customFooter = CustomFooter(context)
            setRefreshFooter(customFooter)
            // Stored so onLoadMoreRetry can cast it back to CustomFooter.
            this.customFooter = customFooter

        }

        // 设置刷新和加载更多功能
        setEnableRefresh(enableRefresh)
        setEnableLoadMore(enableLoadMore)
        setEnableAutoLoadMore(enableAutoLoadMore)
        setEnableOverScrollBounce(true)
        setEnableOverScrollDrag(false) // 禁用越界拖动
        setEnableLoadMoreWhenContentNotFull(true) // 允许不满时触发加载
        // The content moves half the finger distance, so a 200px drag shows as a 100px offset.
        setDragRate(0.5f)

    }


    // ==================== 刷新/加载监听扩展 ====================
    fun onRefresh(listener: () -> Unit) {
        setOnRefreshListener {
            listener()
        }
    }

    fun setCustomHeader(header: RefreshHeader) {
        customHeader = header
        setRefreshHeader(header)
    }

    fun setCustomFooter(footer: RefreshFooter  ) {
        // onLoadMoreRetry does nothing if the footer set here is not a CustomFooter.
        customFooter = footer
        setRefreshFooter(footer)
    }


    fun onLoadMore(listener: () -> Unit) {
        setOnLoadMoreListener {
            listener()
        }
    }

    fun onLoadMoreRetry(listener: () -> Unit) {
        (customFooter as? CustomFooter)?.setOnRetryListener {
            // Shows the load-more animation without firing the layout's own load-more listener,
            // then calls the caller's listener to run the reload.
            autoLoadMoreAnimationOnly()
            listener()
        }
    }

    // ==================== 功能扩展 ====================
    fun autoRefreshWithDelay(delay: Long = 100) {
        // Defaults to 100 ms after the call instead of starting the refresh straight away.
        postDelayed({ autoRefresh() }, delay)
    }

    // ==================== 状态控制扩展 ====================
    fun finishRefreshWithDelay(success: Boolean = true, delay: Int = 0) {
        // A delay of zero or less finishes at once on the calling thread.
        if (delay > 0) postDelayed({ finishRefresh(success) }, delay.toLong())
        else finishRefresh(success)
    }

    fun finishLoadMoreWithDelay(
        success: Boolean = true,
        noMoreData: Boolean = false,
        delay: Int = 0
    ) {
        // noMoreData takes precedence, so when it is true the success flag is ignored.
        if (delay > 0) postDelayed({
            if (noMoreData) finishLoadMoreWithNoMoreData() else finishLoadMore(success)
        }, delay.toLong())
        else if (noMoreData) finishLoadMoreWithNoMoreData() else finishLoadMore(success)
    }


    companion object {
        const val DEFAULT_VALUE = 0
    }
}
