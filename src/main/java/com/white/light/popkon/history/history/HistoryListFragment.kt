/*
 * Shows the play history as date-style groups in a RecyclerView inside a pull-to-refresh layout,
 * and acts as the presenter's view for paged loading. Each onResume outside edit mode calls
 * refreshData, which starts a first-page load in the view's lifecycle scope; the results come back
 * through showHistoryPage or showLoadError. The adapter's groups, flat items and selectedIds are
 * shared state that the select-all, cancel, hide and delete commands change. On attach, the
 * fragment registers itself with a HistoryFragment parent under its tab position. initViews must
 * run before any method that touches refreshLayout or recyclerView.
 */
package com.white.light.popkon.history.history

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.service.ApiService
import app.service.HistoryManager
import locator.ServiceLocator
import com.white.light.popkon.commonui.refreshlayout.CommonRefreshLayout
import com.white.light.popkon.history.HistoryFragment
import com.white.light.valvora.R
import com.white.light.valvora.skeleton.BaseMvpFragment
import com.white.light.valvora.skeleton.FragmentVisibilityListener
import editmode.EditModeController
import editmode.EditModeFactory
import app.history.LoadFirstPageContinuation
import app.paywall.handlers.MultiActionSupplier
import app.history2.EditModeResetCallback
import app.history2.HistoryListAdapter
import app.history.ui.HistoryCallbacks
import app.history.CompletionCallback
import historylist.EmptyViewClickListener
import app.history.HistoryCallbackLambda
import app.history.HistoryPresenterImpl
import app.history.HistoryView
import historylist.ItemClickCallback
import historylist.LoadMoreListener
import historylist.SelectionCallback
import app.history.TaskHandle
import app.history.item.HistoryGroup
import app.history2.model.HistoryRow as HistoryListItem
import kotlinx.coroutines.launch
import app.log.Logger3
import ui.removeEmptyView
import ui.removeLoadingView
import ui.showEmptyView
import ui.showLoadingView
import app.report.ReportUtil

/**
 * 播放记录列表 fragment
 */
class HistoryListFragment : BaseMvpFragment<HistoryPresenterImpl, HistoryView>(), HistoryView, TaskHandle, FragmentVisibilityListener {

    /**
     * Assigned in initViews, so refreshData, showHistoryPage and setEnabled must not run before
     * it.
     */
    lateinit var refreshLayout: CommonRefreshLayout
    lateinit var recyclerView: RecyclerView
    /**
     * Reset on every refresh, told when the first page has arrived, and released in onDestroyView.
     */
    var editModeController: EditModeController? = null
    /**
     * Resolved once, on first use; if it is null, requestActivityData does nothing.
     */
    val apiService: ApiService? by lazy { ServiceLocator.get(ApiService::class.java) }

    var adapter: HistoryListAdapter? = null
    /**
     * Holds the root view given to initViews, not a separate view; the loading and empty overlays
     * are added to it as a ViewGroup.
     */
    var emptyView: View? = null
    var parentListener: HistoryCallbacks? = null
    /**
     * Set once a HistoryCallbacks parent is bound; while it is false, onViewCreated tries binding
     * again, and onDestroyView clears it.
     */
    var attached = false
    /**
     * Read from the "position" argument in onAttach, or 0 if it is absent; it is the key used to
     * register with the parent.
     */
    var position: Int = 0

    override fun initViews(view: View) {
        this.emptyView = view
        refreshLayout = view.findViewById(R.id.refreshLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true)
        editModeController = EditModeFactory.create(recyclerView, HistoryCallbackLambda(this, 0))
        adapter = HistoryListAdapter(ItemClickCallback(this), SelectionCallback(this, 0), CompletionCallback(this, 0))
        recyclerView.adapter = adapter
        Logger3.log("HistoryListFragment", "jdoe---HistoryListFragment---setAdapter---autoRefreshWithDelay")
        refreshLayout.onRefresh { MultiActionSupplier(this, 1)() }
        refreshLayout.onLoadMore(LoadMoreListener(this, 0))
    }

    override fun createPresenter(): HistoryPresenterImpl = HistoryPresenterImpl()

    /**
     * Only logs; loading actually starts from onResume through refreshData.
     */
    override fun loadData() {
        Logger3.log("HistoryListFragment", "jdoe---HistoryListFragment---loadData")
    }

    /**
     * The no-more-data state is reset so that load-more works again after an earlier last page.
     * The coroutine is tied to the view lifecycle, so it is cancelled when the view is destroyed.
     */
    fun refreshData() {
        removeEmptyView()
        emptyView?.let { showLoadingView(it as ViewGroup) }
        editModeController?.reset()
        refreshLayout.resetNoMoreData()
        viewLifecycleOwner.lifecycleScope.launch {
            LoadFirstPageContinuation(this@HistoryListFragment).run(this)
        }
    }

    override fun showHistoryPage(items: ArrayList<HistoryGroup>, isFirstPage: Boolean, hasNextPage: Boolean) {
        removeEmptyView()
        removeLoadingView()
        refreshLayout.finishRefreshWithDelay()
        // A first page replaces all groups; later pages are merged into them.
        if (isFirstPage) {
            adapter?.apply {
                this.items.clear()
                groups.clear()
                groups.addAll(items)
                // 保留刷新前已选中的状态
                val pre = selectedIds
                if (pre.isNotEmpty()) {
                    for (g in groups) {
                        for (h in g.items) {
                            val id = h.resource.drama.dramaId?.toLongOrNull()
                            if (id != null && pre.contains(id)) {
                                h.isSelected = true
                            }
                        }
                    }
                }
                // Runs after the groups and selection flags are final; then the whole list is
                // redrawn, because any row may have changed.
                refreshItems()
                notifyDataSetChanged()
            }
        } else {
            adapter?.apply {
                val localGroups = groups
                // Taken before the append, so the insert range starts at the old end of the list.
                val start = this.items.size
                if (items.isNotEmpty()) {
                    val batchItems = ArrayList<HistoryListItem>()
                    for (g in items) {
                        // Groups are matched by key. If the last group "Today" exists and the page
                        // brings "Today" with 2 rows and "Yesterday" with 1, then "Today" grows by
                        // 2 and the batch is 2 episode rows, 1 title row and 1 episode row: 4 rows
                        // inserted at start.
                        val exist = localGroups.firstOrNull { it.key == g.key }
                        if (exist != null) {
                            exist.items.addAll(g.items)
                            for (h in g.items) batchItems.add(HistoryListItem.HistoryEpisodeItem(h))
                        } else {
                            localGroups.add(g)
                            batchItems.add(HistoryListItem.TitleRow(g.key))
                            for (h in g.items) batchItems.add(HistoryListItem.HistoryEpisodeItem(h))
                        }
                    }
                    if (batchItems.isNotEmpty()) {
                        this.items.addAll(batchItems)
                        notifyItemRangeInserted(start, batchItems.size)
                    }
                }
            }
        }
        // After every page, the parent gets the selected count and the total, so its counters stay
        // in step.
        parentListener?.let { listener ->
            val selected = adapter?.selectedIds?.size ?: 0
            val total = adapter?.totalCount() ?: 0
            listener.onRangeUpdated(selected, total)
        }
        // When there is no next page, load-more is closed until refreshData resets it.
        refreshLayout.finishLoadMoreWithDelay(noMoreData = !hasNextPage)

        if (isFirstPage) {
            editModeController?.onFirstPageLoaded()
        }
    }

    /**
     * With nothing shown, an empty view with a click listener replaces the list; otherwise the
     * content stays and both gestures finish with a failed result.
     */
    override fun showLoadError() {
        removeLoadingView()
        if (adapter?.items?.size == 0) {
            emptyView?.let {
                showEmptyView(it as ViewGroup, -1, EmptyViewClickListener(this, 0))
            }
        } else {
            refreshLayout.finishRefreshWithDelay(false)
            refreshLayout.finishLoadMoreWithDelay(false)
        }
    }

    /**
     * 预先加载图片信息，结果在此处不使用
     */
    suspend fun requestActivityData() {
        // Any failure is swallowed, and the fetched value is discarded.
        runCatching {
            apiService?.let {
                val info = it.fetchImageInfo(6)
                info
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding is tried again here in case the attempt in onAttach found no HistoryCallbacks
        // parent.
        if (!attached) {
            bindParentListener()
        }
    }

    override fun onResume() {
        super.onResume()
        Logger3.log("HistoryListFragment", "jdoe---HistoryListFragment---onresume")
        // While edit mode is on, the reload is skipped so an active selection is not disturbed;
        // otherwise each resume reloads from the first page.
        val ed = adapter?.editMode ?: false
        if (!ed) refreshData()
        val map = hashMapOf<String, Any>("tab_name" to "my_list", "module_name" to "play_history")
        map["module_rank"] = 1
        ReportUtil.report("show_module", map, 4)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let { position = it.getInt("position") }
        bindParentListener()
    }

    fun bindParentListener() {
        // Only a HistoryCallbacks parent is bound. Only a HistoryFragment also gets this tab put
        // into selectedCounts under position.
        var parent = parentFragment
        if (parent is HistoryCallbacks) {
            parentListener = parent
            attached = true
            // 向父 fragment 注册当前 tab
            if (parent is HistoryFragment) {
                parent.selectedCounts?.put(position, this)
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.history_tab_fragment

    /**
     * Acts as select-all: every row is marked selected and the id set is rebuilt from rows with
     * parseable ids, so the count reported can be below the total.
     */
    override fun release() {
        val ids = adapter?.selectedIds ?: return
        ids.clear()
        adapter?.groups?.forEach { g ->
            g.items.forEach { h ->
                h.isSelected = true
                h.resource.drama.dramaId?.toLongOrNull()?.let { id -> ids.add(id) }
            }
        }
        adapter?.refreshItems()
        // The "payload_edit_mode" payload asks for a partial rebind instead of a full redraw.
        adapter?.notifyItemRangeChanged(0, adapter!!.items.size, "payload_edit_mode")
        adapter?.onSelectionChanged?.invoke(ids.size, adapter?.totalCount() ?: 0)
    }

    /**
     * The selected ids go to HistoryManager with a callback wrapping the adapter. Nothing happens
     * if no manager is registered.
     */
    override fun delete() {
        val ids = adapter ?: return
        ServiceLocator.get(HistoryManager::class.java)?.deleteHistory(ids.selectedIds, EditModeResetCallback(ids))
    }

    /**
     * Clears all selection, leaves edit mode and redraws everything; unlike hide, it does not
     * report the new counts.
     */
    override fun cancel() {
        val ids = adapter?.selectedIds ?: return
        ids.clear()
        adapter?.groups?.forEach { g -> g.items.forEach { h -> h.isSelected = false } }
        adapter?.refreshItems()
        adapter?.editMode = false
        adapter?.notifyDataSetChanged()
        Logger3.log("HistoryListAdapter", "jdoe---cancel---selectCount: ${ids.size}---totalCount: ${adapter?.totalCount() ?: 0}")
    }

    /**
     * Turns edit mode on and redraws every row.
     */
    override fun reset() {
        adapter?.let {
            it.editMode = true
            it.notifyDataSetChanged()
        }
    }

    /**
     * Enables or disables both pull-to-refresh and load-more together.
     */
    override fun setEnabled(enabled: Boolean) {
        refreshLayout.setEnableRefresh(enabled)
        refreshLayout.setEnableLoadMore(enabled)
    }

    /**
     * The state is the number of selected ids, or 0 without an adapter.
     */
    override fun getState(): Int {
        return adapter?.selectedIds?.size ?: 0
    }

    /**
     * Clears the selection but keeps edit mode, rebinds with the edit-mode payload and reports 0
     * selected against the total.
     */
    override fun hide() {
        val ids = adapter ?: return
        val set = ids.selectedIds
        ids.groups.forEach { g -> g.items.forEach { h -> h.isSelected = false } }
        set.clear()
        ids.refreshItems()
        ids.notifyItemRangeChanged(0, ids.items.size, "payload_edit_mode")
        ids.onSelectionChanged.invoke(set.size, ids.totalCount())
    }

    override fun onFragmentVisible() {
        Logger3.log("HistoryListFragment", "jdoe: HistoryListFragment---onFragmentVisible")
    }

    override fun onFragmentInvisible() {
        Logger3.log("HistoryListFragment", "jdoe: HistoryListFragment---onFragmentInvisible")
    }

    /**
     * Drops the parent reference and clears attached so the next view can bind again, then
     * releases the edit-mode controller.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        parentListener = null
        attached = false
        editModeController?.release()
    }
}
