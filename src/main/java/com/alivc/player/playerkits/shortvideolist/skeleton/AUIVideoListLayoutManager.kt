package com.alivc.player.playerkits.shortvideolist.skeleton

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.alivc.player.playerkits.shortvideolist.listener.OnViewPagerListener

/**
 * One page per screen: a snap helper settles each swipe on one episode; when the list comes to
 * rest on another page it reports that page as selected and the page that left as released, and
 * a page starting to show while dragging as peeking.
 */
class AUIVideoListLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    private val snapHelper = PagerSnapHelper()
    private var listener: OnViewPagerListener? = null
    private var recyclerView: RecyclerView? = null
    private var currentPosition = RecyclerView.NO_POSITION
    private var peekPosition = RecyclerView.NO_POSITION

    fun setOnViewPagerListener(listener: OnViewPagerListener?) {
        this.listener = listener
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
        if (view.onFlingListener == null) snapHelper.attachToRecyclerView(view)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        recyclerView = null
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state != RecyclerView.SCROLL_STATE_IDLE) return
        peekPosition = RecyclerView.NO_POSITION
        val snapView: View = snapHelper.findSnapView(this) ?: return
        val position = getPosition(snapView)
        if (position == currentPosition) return
        val released = currentPosition
        currentPosition = position
        if (released != RecyclerView.NO_POSITION) listener?.onPageRelease(released)
        listener?.onPageSelected(position)
    }

    override fun scrollToPosition(position: Int) {
        super.scrollToPosition(position)
        currentPosition = position
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollVerticallyBy(dy, recycler, state)
        if (dy != 0 && currentPosition != RecyclerView.NO_POSITION) {
            val next = if (dy > 0) currentPosition + 1 else currentPosition - 1
            if (next != peekPosition && next in 0 until itemCount) {
                peekPosition = next
                listener?.onPagePeekStart(next)
            }
        }
        return scrolled
    }
}
