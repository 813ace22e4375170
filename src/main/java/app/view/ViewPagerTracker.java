/*
 * Bundles a ViewPager2, its RecyclerView and a callback with mutable drag state: offset, start
 * time, scroll state, pointer ID and a velocity tracker. Only the three references are set at
 * construction; the drag fields start at zero or null.
 */
package app.view;

import android.view.VelocityTracker;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewpager2.widget.e_2;

public final class ViewPagerTracker {
    public final e_2 callback;
    public float dragOffset;
    public long dragStartTime;
    public final RecyclerView recyclerView;
    public int scrollState;
    public VelocityTracker velocityTracker;
    public final ViewPager2 viewPager;
    public int activePointerId;

    public ViewPagerTracker(ViewPager2 viewPager2, e_2 callback, ViewPager2.k_2 recyclerView) {
        this.viewPager = viewPager2;
        this.callback = callback;
        this.recyclerView = recyclerView;
    }
}
