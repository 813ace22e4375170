/*
 * Turns a long press into entry to edit mode: outside edit mode it selects the pressed row,
 * records its numeric drama id, shows the top and bottom views and reports the selection count.
 */
package app.collection;

import android.view.View;

import app.log.Logger3;
import com.white.light.valvora.service.data.ChapterAndDrama;

import java.util.ArrayList;

import kotlin.text.StringsKt;

public final class ChapterLongClickListener implements View.OnLongClickListener {

    public final CollectionListAdapter adapter;

    public final ChapterAndDrama chapter;

    public ChapterLongClickListener(CollectionListAdapter adapter, ChapterAndDrama chapter) {
        this.adapter = adapter;
        this.chapter = chapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        CollectionListAdapter adapter = this.adapter;
        boolean editMode = adapter.editMode;
        ArrayList selectedIds = adapter.selectedIds;
        // In edit mode the press does nothing but is still consumed, since true is returned either
        // way.
        if (!editMode) {
            ChapterAndDrama chapter = this.chapter;
            chapter.setSelected(true);
            adapter.setEditMode(true);
            String s = chapter.getDrama().getDramaId();
            if (s != null) {
                // A null or non-numeric id leaves the row selected but out of the id list, so the
                // reported count can be lower than the number of selected rows.
                Number number = StringsKt.toLongOrNull(s);
                if (number != null) {
                    selectedIds.add(Long.valueOf(number.longValue()));
                }
            }
            adapter.getShowTopAndBtmView().invoke();
            adapter.getGetSelectCount().invoke(selectedIds.size(), adapter.getItemDataCount());
            Logger3.log("CollectionListAdapter", "marlo---long---selectCount: " + selectedIds.size() + "---totalCount: " + adapter.items.size());
        }
        return true;
    }
}
