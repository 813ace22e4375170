/*
 * Shows the user's collection list in a three-column grid with pull-to-refresh and load-more.
 * Pages come from a CollectionPresenter and land in a CollectionListAdapter, whose items list and
 * selectedIds set are the shared state. initViews wires the views, the adapter, the edit-mode
 * controller and the refresh callbacks. Outside edit mode, onResume calls loadFirstPageData, which
 * resets the presenter and starts loading; the presenter answers through showList or showError.
 * The TaskHandle overrides work on selectedIds, keyed by drama id parsed to Long, and report
 * counts to the parent through HistoryCallbacks or the adapter's getSelectCount.
 */
package com.white.light.popkon.history.collection

import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.collection.CollectionListAdapter
import app.collection.DeleteResultCallback
import app.collection.presenter.CollectionClickListener
import app.collection.presenter.setAdapterRefreshAction
import app.collection.presenter.CollectionPresenter
import app.collection.presenter.CollectionPresenterImpl
import app.collection.presenter.CollectionSpanSizeLookup
import app.collection.presenter.CollectionView
import app.collection.presenter.DeferredValueSupplier
import app.collection.presenter.exposureTracker
import app.collection.presenter.PageSelectedCallback
import app.collection.presenter.PresenterRefreshAction
import app.collection.presenter.SelectionChangedCallback
import com.white.light.popkon.R
import com.white.light.popkon.history.HistoryFragment
import com.white.light.valvora.skeleton.BaseMvpFragment
import com.white.light.valvora.skeleton.FragmentVisibilityListener
import com.white.light.valvora.skeleton.MvpPresenter
import editmode.EditModeController
import editmode.EditModeFactory
import app.history.ui.HistoryCallbacks
import kotlinx.coroutines.launch
import app.listitem.ListItem
import app.log.Logger3
import ui.removeEmptyView
import ui.removeLoadingView
import ui.showEmptyView
import ui.showLoadingView
import app.report.ReportUtil
import app.service.ApiService
import services.CollectionRepository
import locator.ServiceLocator
import app.history.TaskHandle

class CollectionListFragment : BaseMvpFragment<CollectionPresenter, CollectionView>, CollectionView, TaskHandle, FragmentVisibilityListener {
    /**
     * Resolved on first use by requestActivityData; when the locator returns null, that request is
     * skipped.
     */
    private val apiService = lazy {
        ServiceLocator.get(ApiService::class.java)
    }

    constructor() : super()

    /**
     * Replaced in onAttach by the "position" argument, where getInt gives 0 if the key is absent;
     * it keeps 1 only when there are no arguments at all.
     */
    private var tabPosition: Int = 1

    private var rootView: android.view.View? = null
    lateinit var refreshLayout: com.white.light.popkon.commonui.refreshlayout.CommonRefreshLayout
    lateinit var recyclerView: androidx.recyclerview.widget.RecyclerView

    var adapter: CollectionListAdapter? = null
    var editModeController: EditModeController? = null

    @JvmField
    var listener: HistoryCallbacks? = null

    override fun getLayoutResId(): Int = R.layout.history_tab_fragment

    override fun initViews(view: android.view.View) {
        rootView = view
        // onAttach sets this as well, but onDestroyView clears it, so it is set again here each
        // time the view is rebuilt.
        listener = parentFragment as? HistoryCallbacks
        refreshLayout = view.findViewById(R.id.refreshLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true)
        // The controller created here is released in onDestroyView.
        editModeController = EditModeFactory.create(recyclerView, exposureTracker(this))
        adapter = CollectionListAdapter(SelectionChangedCallback(this), PageSelectedCallback(this), DeferredValueSupplier(this, 0))
        val layoutManager = androidx.recyclerview.widget.GridLayoutManager(context, 3)
        layoutManager.spanSizeLookup = CollectionSpanSizeLookup(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Pull-to-refresh and load-more go through separate callbacks that take this fragment.
        refreshLayout.onRefresh(setAdapterRefreshAction(this))
        refreshLayout.onLoadMore(PresenterRefreshAction(this))
    }

    override fun showList(
        list: java.util.ArrayList<ListItem>,
        refresh: Boolean,
        noMore: Boolean
    ) {
        // Any page result first removes the empty and loading overlays.
        removeEmptyView()
        removeLoadingView()
        refreshLayout.finishRefreshWithDelay()
        val adapter = adapter
        // A refresh replaces the whole list; otherwise the page is appended and only the new range
        // is notified, so 20 existing items plus 10 new ones notify positions 20 to 29.
        if (refresh) {
            if (adapter != null) {
                adapter.hasMoreData = noMore
                val items = adapter.items
                items.clear()
                items.addAll(list)
                val selectedIds = adapter.selectedIds
                // Items whose drama id is still in selectedIds are marked again, so a refresh
                // keeps current checks; items with a null or non-numeric id are never marked here.
                if (selectedIds.isNotEmpty()) {
                    for (item in items) {
                        if (item is ListItem.CollectionItem) {
                            val dataSelectId = item.chapterAndDrama.drama.dramaId?.toLongOrNull()
                            if (dataSelectId != null && selectedIds.contains(dataSelectId)) {
                                item.chapterAndDrama.isSelected = true
                            }
                        }
                    }
                }
                // The activity banner goes in at position 0 only when the list has no LoadingItem
                // and ApiService returns image info for 1. hasExtraItem is cleared first, so it
                // reflects only this refresh.
                var hasLoadingItem = false
                for (item in items) {
                    if (item is ListItem.LoadingItem) {
                        hasLoadingItem = true
                        break
                    }
                }
                adapter.hasExtraItem = false
                if (!hasLoadingItem) {
                    val imageInfo = ServiceLocator.get(ApiService::class.java)
                        ?.getImageInfo(1)
                    if (imageInfo != null) {
                        adapter.hasExtraItem = true
                        items.add(0, ListItem.ActivityItem(imageInfo))
                    }
                }
                adapter.notifyDataSetChanged()
            }
        } else {
            if (adapter != null) {
                adapter.hasMoreData = noMore
                val items = adapter.items
                val oldSize = items.size
                items.addAll(list)
                adapter.notifyItemRangeInserted(oldSize, list.size)
            }
        }
        // After either path, the parent receives the selected count and the data count.
        listener?.onRangeUpdated(adapter?.selectedIds?.size ?: 0, adapter?.getItemDataCount() ?: 0)
        refreshLayout.finishLoadMoreWithDelay(noMoreData = !noMore)
        if (refresh) {
            // Only a refresh tells the edit-mode controller that data was loaded.
            editModeController?.onDataLoaded()
        }
    }

    override fun showError() {
        removeLoadingView()
        // An empty list shows the empty view with a click listener; otherwise the current items
        // stay and both refresh and load-more animations finish as failed.
        if (adapter != null && adapter?.items?.size == 0) {
            rootView?.apply {
                this@CollectionListFragment.showEmptyView(
                    this as ViewGroup, -1,
                    CollectionClickListener(this@CollectionListFragment)
                )
            }
        } else {
            refreshLayout.finishRefreshWithDelay(false)
            refreshLayout.finishLoadMoreWithDelay(false)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        // Refresh and load-more are always switched together.
        refreshLayout.setEnableRefresh(enabled)
        refreshLayout.setEnableLoadMore(enabled)
    }

    override fun onResume() {
        super.onResume()
        Logger3.log("CollectionListFragment","jdoe---CollectionListFragment---onResume")
        // Reloading on resume happens only outside edit mode; in edit mode the shown list and
        // selection stay as they are.
        if (adapter?.editMode != true) {
            loadFirstPageData()
        }
        // The module-show event is reported on every resume, in edit mode or not.
        ReportUtil.report(
            "show_module",
            hashMapOf(
                "tab_name" to "my_list",
                "module_name" to "user_added",
                "module_rank" to 2
            ),
            4
        )
    }

    /**
     * Left empty; first-page loading goes through loadFirstPageData.
     */
    override fun loadData() {}

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        arguments?.run {
            tabPosition = getInt("position")
        }

        (parentFragment as? HistoryCallbacks)?.also {
            listener = it

            // Only a HistoryFragment parent gets this fragment registered in its selectedCounts
            // map under tabPosition.
            if (it is HistoryFragment) {
                it.selectedCounts?.put(tabPosition, this)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listener = null
        // The controller is released along with the view.
        editModeController?.release()
    }

    fun loadFirstPageData() {
        // Overlays, controller and no-more-data state are reset before the coroutine starts. The
        // coroutine uses the view lifecycle scope, so it is cancelled with the view.
        removeEmptyView()
        rootView?.let {
            showLoadingView(it as ViewGroup)
        }
        editModeController?.reset()
        refreshLayout.resetNoMoreData()
        viewLifecycleOwner.lifecycleScope.launch {
            // The activity request runs as a child coroutine alongside the presenter reset and
            // load, not before them.
            launch { requestActivityData() }
            (presenter as CollectionPresenter).reset()
            (presenter as CollectionPresenter).loadData()
        }
    }

    // Preloads the page info of the first page; the result is not used here.
    suspend fun requestActivityData() {
        try {
            (apiService.value ?: return).fetchImageInfo(1)
        } catch (e: Throwable) {
            // Failures are ignored
        }
    }

    // Selects every collection item.
    override fun release() {
        val adapter = adapter ?: return
        val items = adapter.items
        val selectedIds = adapter.selectedIds
        // selectedIds is rebuilt from scratch, so ids of items no longer listed are dropped. Items
        // with an unparsable id appear selected but are not counted.
        selectedIds.clear()
        for (item in items) {
            if (item is ListItem.CollectionItem) {
                item.chapterAndDrama.isSelected = true
                val dataSelectId = item.chapterAndDrama.drama.dramaId?.toLongOrNull()
                if (dataSelectId != null) {
                    selectedIds.add(dataSelectId)
                }
            }
        }
        // Every position is notified with the "payload_edit_mode" payload, and then the new
        // selected and data counts go to getSelectCount.
        adapter.notifyItemRangeChanged(0, items.size, "payload_edit_mode")
        adapter.getSelectCount.invoke(selectedIds.size, adapter.getItemDataCount())
    }

    // Enters edit mode.
    override fun reset() {
        adapter?.setEditMode(true)
    }

    /**
     * Clears the selection and leaves edit mode. Apart from setEditMode there is no notify call
     * here, and no count is reported.
     */
    override fun cancel() {
        val adapter = adapter ?: return
        val items = adapter.items
        val selectedIds = adapter.selectedIds
        selectedIds.clear()
        for (item in items) {
            if (item is ListItem.CollectionItem) {
                item.chapterAndDrama.isSelected = false
            }
        }
        adapter.setEditMode(false)
        Logger3.log("CollectionListAdapter", "jdoe---cancel---selectCount: " + selectedIds.size + "---totalCount: " + items.size)
    }

    /**
     * Hands the selected ids to CollectionRepository with a DeleteResultCallback; nothing happens
     * if the adapter or the repository is null.
     */
    override fun delete() {
        adapter?.run {
            ServiceLocator.get(CollectionRepository::class.java)
                ?.batchRemoveFavorites(selectedIds, DeleteResultCallback(adapter!!))
        }
    }

    // Clears the selection of every collection item.
    override fun hide() {
        // Unlike cancel, this stays in edit mode and reports the zero count through
        // getSelectCount.
        val adapter = adapter ?: return
        val items = adapter.items
        val selectedIds = adapter.selectedIds
        for (item in items) {
            if (item is ListItem.CollectionItem) {
                item.chapterAndDrama.isSelected = false
            }
        }
        selectedIds.clear()
        adapter.notifyItemRangeChanged(0, items.size, "payload_edit_mode")
        adapter.getSelectCount.invoke(selectedIds.size, adapter.getItemDataCount())
    }

    /**
     * The number of selected ids, or 0 when there is no adapter.
     */
    override fun getState(): Int = adapter?.selectedIds?.size ?: 0

    override fun createPresenter(): CollectionPresenter = CollectionPresenterImpl()

    /**
     * Only logs; visibility changes trigger no loading here.
     */
    override fun onFragmentInvisible() {
        Logger3.log("CollectionListFragment","jdoe: CollectionListFragment---onFragmentInvisible")
    }

    override fun onFragmentVisible() {
        Logger3.log("CollectionListFragment","jdoe: CollectionListFragment---onFragmentVisible")
    }
}
