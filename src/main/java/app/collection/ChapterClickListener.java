/*
 * Handles taps on one saved-drama row of the collection list, in one of two modes read from the
 * adapter. In edit mode a tap flips the row's selection, keeps the adapter's shared id list in
 * step, reports the new count and rebinds only that row. Otherwise the tap is debounced, may start
 * the ad banner flow with the cover as shared element, and is reported as a click event. Position,
 * holder and context are captured at construction and not refreshed.
 */
package app.collection;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import app.log.Logger3;
import app.paywall.ads.AdSdkBridge;
import app.report.ReportUtil;
import com.white.light.valvora.image.AdvancedDraweeView;
import com.white.light.valvora.service.data.ChapterAndDrama;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.text.StringsKt;

import locator.ServiceLocator;
import debounce.ClickDebounce;

public final class ChapterClickListener implements View.OnClickListener {

    public final CollectionListAdapter adapter;

    public final ChapterAndDrama chapter;

    public final int position;

    public final CollectionListAdapter.ChapterViewHolder holder;

    public final Context context;

    public ChapterClickListener(CollectionListAdapter adapter, ChapterAndDrama chapter, int position, CollectionListAdapter.ChapterViewHolder holder, Context context) {
        this.adapter = adapter;
        this.chapter = chapter;
        this.position = position;
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        CollectionListAdapter adapter = this.adapter;
        boolean editMode = adapter.editMode;
        ArrayList<Long> selectedIds = adapter.selectedIds;
        ChapterAndDrama chapter = this.chapter;
        int position = this.position;
        if (editMode) {
            // The old selection state decides whether the id is added or removed; a null or
            // non-numeric id changes only the flag, not the list.
            boolean isSelected = chapter.isSelected();
            chapter.setSelected(!isSelected);
            if (!isSelected) {
                String s = chapter.getDrama().getDramaId();
                if (s != null) {
                    Number number = StringsKt.toLongOrNull(s);
                    if (number != null) {
                        selectedIds.add(Long.valueOf(number.longValue()));
                    }
                }
            } else {
                String s = chapter.getDrama().getDramaId();
                if (s != null) {
                    Number number = StringsKt.toLongOrNull(s);
                    if (number  != null) {
                        // Passing a Long selects remove(Object), so the matching value is removed
                        // rather than the element at that index.
                        selectedIds.remove(Long.valueOf(number.longValue()));
                    }
                }
            }
            adapter.getGetSelectCount().invoke(selectedIds.size(), adapter.getItemDataCount());
            // The payload is handed to onBindViewHolder, so the row can update in part instead of
            // being fully rebound.
            adapter.notifyItemChanged(position, "payload_edit_mode");
        } else {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            boolean tooSoon;
            // The 800 ms window uses a static timestamp shared by every user of ClickDebounce:
            // with the last accepted click at 1000 ms, a tap at 1500 is dropped and leaves the
            // stamp unchanged, while one at 1900 is accepted.
            if (elapsedRealtime - ClickDebounce.lastClickTime < 800) {
                tooSoon = true;
            } else {
                tooSoon = false;
            }
            if (!tooSoon) {
                ClickDebounce.lastClickTime = elapsedRealtime;
            }
            if (tooSoon) {
                return;
            }
            // The banner call needs a non-null drama id and an Activity context; without either it
            // is skipped, but the click is still reported.
            String s = chapter.getDrama().getDramaId();
            if (s != null) {
                CollectionListAdapter.ChapterViewHolder holder = this.holder;
                AdvancedDraweeView coverView = holder.coverView;
                String s1 = chapter.getDrama().getDramaId();
                // The transition name goes on the cover before showAdBanner receives the view, so it
                // can serve as the shared element.
                ViewCompat.setTransitionName(coverView, s1);
                Context context2 = context;
                if (context2 instanceof Activity) {
                    Object service = ServiceLocator.get(AdSdkBridge.class);
                    AdSdkBridge bridge = (AdSdkBridge) service;
                    if (bridge != null) {
                        bridge.showAdBanner((Activity)context2, s, chapter.getDrama().getTitle(), "user_added", position + 1, holder.coverView);
                    }
                }
            }
            HashMap map = new HashMap();
            // Ranks are one-based, so position 0 is reported as module_rank 1.
            int rank = position + 1;
            Logger3.log("CollectionListAdapter", "marlo---collection---click---position: " + rank);
            map.put("tab_name", "my_list");
            map.put("module_name", "user_added");
            map.put("module_rank", rank);
            map.put("click_to", "video");
            ReportUtil.INSTANCE.report("click_module",map,4);
        }
    }
}
