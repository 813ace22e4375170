package com.white.light.popkon.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.history.TaskHandle
import app.history.ui.ClickDispatcher
import app.history.ui.EditBarClickListener
import app.history.ui.HistoryCallbacks
import app.history.ui.HistoryListener
import app.history.ui.HistoryPageChangeListener
import app.history.ui.HistoryTabConfigurator
import app.history.ui.HistoryTabSelectionListener
import app.history.ui.MoreClickListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.white.light.popkon.R
import com.white.light.popkon.history.collection.CollectionListFragment
import com.white.light.popkon.history.history.HistoryListFragment
import com.white.light.popkon.history.view.BottomDeleteBar
import com.white.light.valvora.skeleton.BaseTabFragment
import com.white.light.valvora.skeleton.FragmentVisibilityListener
import com.white.light.valvora.skeleton.MvpPresenter
import device.SimpleConfigStore
import locator.ServiceLocator
import notification.NotificationService
import ui.discover.ActionClickListener
import ui.discover.PopupClickListener

/**
 * The my-list tab: a play-history page (0) and a favourites page (1) under two tabs, with the
 * "more" popup that starts edit mode, the edit bar on top and the delete bar below. Each page
 * registers itself in [selectedCounts] under its position and reports back through
 * [HistoryCallbacks].
 */
class HistoryFragment : BaseTabFragment<MvpPresenter<HistoryListener>, HistoryListener>(), HistoryListener,
    HistoryCallbacks, FragmentVisibilityListener {

    var selectedCounts: HashMap<Int, TaskHandle>? = HashMap()
    var selectedPosition = 0
    /** Per page: true while the page has nothing to edit, which disables the more button. */
    val pageSelected = BooleanArray(2)
    var popupWindow: PopupWindow? = null
    var deleteBar: BottomDeleteBar? = null
    lateinit var mTabLayout: TabLayout
    lateinit var mIvMore: ImageView
    lateinit var mClEditBar: View
    lateinit var mTvSelectAll: TextView
    /** The push tip above the pages: shown while push is off, until the user closes it. */
    var tvNoPermission: View? = null
    /** Set when the push tip asked for the permission: the tip is checked again on return. */
    var pendingPushTip = false
    private var totalCount = 0
    private var selectedCount = 0

    override fun tabName(): String = "my_list"

    override fun getLayoutResId(): Int = R.layout.fragment_history

    override fun createPresenter(): MvpPresenter<HistoryListener> = object : MvpPresenter<HistoryListener> {
        override fun attachView(view: HistoryListener) {}
        override fun detachView() {}
        override fun destroy() {}
    }

    override fun initViews(view: View) {
        mTabLayout = view.findViewById(R.id.tab_layout)
        mIvMore = view.findViewById(R.id.iv_more)
        mClEditBar = view.findViewById(R.id.cl_edit_bar)
        mTvSelectAll = view.findViewById(R.id.tv_select_all)
        deleteBar = view.findViewById(R.id.delete_bar)
        val viewPager = view.findViewById<ViewPager2>(R.id.view_pager)
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = 2
            override fun createFragment(position: Int): Fragment =
                (if (position == 0) HistoryListFragment() else CollectionListFragment()).apply {
                    arguments = Bundle().apply { putInt("position", position) }
                }
        }
        viewPager.registerOnPageChangeCallback(HistoryPageChangeListener(this))
        TabLayoutMediator(mTabLayout, viewPager, HistoryTabConfigurator(this)).attach()
        mTabLayout.addOnTabSelectedListener(HistoryTabSelectionListener(this))
        for (i in 0 until mTabLayout.tabCount) {
            mTabLayout.getTabAt(i)?.let { if (it.isSelected) highlightTab(i) else HistoryTabSelectionListener(this).onTabUnselected(it) }
        }

        val popupView = LayoutInflater.from(view.context).inflate(R.layout.popup_history_more, view as ViewGroup, false)
        popupView.findViewById<View>(R.id.tv_edit).setOnClickListener(ClickDispatcher(this, 0))
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        mIvMore.setOnClickListener(MoreClickListener(this, 0))
        view.findViewById<View>(R.id.iv_close_edit).setOnClickListener(EditBarClickListener(this, 0))
        mTvSelectAll.setOnClickListener {
            val page = selectedCounts?.get(selectedPosition) ?: return@setOnClickListener
            if (totalCount > 0 && selectedCount == totalCount) page.hide() else page.release()
        }
        deleteBar?.setOnDeleteClickListener { selectedCounts?.get(selectedPosition)?.delete() }
        tvNoPermission = view.findViewById(R.id.tv_no_permission)
        tvNoPermission?.setOnClickListener(ActionClickListener(this, 1))
        view.findViewById<View>(R.id.iv_close_permission).setOnClickListener(PopupClickListener(this, 1))
        updatePushTip()
    }

    /** The push tip shows while push is off and the user has not closed it. */
    private fun updatePushTip() {
        val enabled = ServiceLocator.getService(NotificationService::class.java)?.isPushEnabled(context) ?: true
        val closed = SimpleConfigStore().getLong("close_my_list_push_time", 0L) > 0L
        tvNoPermission?.visibility = if (enabled || closed) View.GONE else View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        if (pendingPushTip) {
            pendingPushTip = false
            updatePushTip()
        }
    }

    override fun loadData() {}

    /** Shows the edit bar and the delete bar (edit mode started by the popup or a long press). */
    override fun onRefresh() {
        mClEditBar.visibility = View.VISIBLE
        deleteBar?.visibility = View.VISIBLE
        onRangeUpdated(selectedCounts?.get(selectedPosition)?.getState() ?: 0, totalCount)
    }

    /** A delete went through: edit mode ends; [position] is the number of items left. */
    override fun onPageSelected(position: Int) {
        mClEditBar.visibility = View.GONE
        deleteBar?.visibility = View.GONE
        pageSelected[selectedPosition] = position == 0
        mIvMore.isEnabled = !pageSelected[selectedPosition]
    }

    /** The current page has [start] items selected out of [end]. */
    override fun onRangeUpdated(start: Int, end: Int) {
        selectedCount = start
        totalCount = end
        pageSelected[selectedPosition] = end == 0
        mIvMore.isEnabled = !pageSelected[selectedPosition]
        mTvSelectAll.text = getString(if (end > 0 && start == end) R.string.deselect_all else R.string.select_all)
        deleteBar?.setBtnState(start > 0, if (start > 0) getString(R.string.delete_count, start) else getString(R.string.delete))
    }

    fun notifyFragmentVisibility(position: Int, visible: Boolean) {
        val page = selectedCounts?.get(position) as? FragmentVisibilityListener ?: return
        if (visible) page.onFragmentVisible() else page.onFragmentInvisible()
    }

    /** Styles the selected tab's label. */
    fun highlightTab(position: Int) {
        val textView = mTabLayout.getTabAt(position)?.customView?.findViewById<TextView>(R.id.tab_tv) ?: return
        textView.setTextSize(2, 18.0f)
        textView.setTextColor(resources.getColor(R.color.history_tab_selected))
        textView.typeface = ResourcesCompat.getFont(requireContext(), R.font.poppins_semibold)
    }

    override fun onFragmentVisible() = notifyFragmentVisibility(selectedPosition, true)

    override fun onFragmentInvisible() = notifyFragmentVisibility(selectedPosition, false)

    override fun onDestroyView() {
        popupWindow?.dismiss()
        super.onDestroyView()
    }
}
