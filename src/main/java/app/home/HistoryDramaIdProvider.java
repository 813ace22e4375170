package app.home;

import com.white.light.valvora.MainActivity;
import com.white.light.valvora.service.data.HistoryItem;

import kotlin.jvm.functions.Function0;

import app.service.HistoryManager;

/**
 * Supplies the drama id of the current history item, or null when there is no history manager or
 * no history item.
 */
public final class HistoryDramaIdProvider implements Function0<String> {
    public final MainActivity activity;

    public HistoryDramaIdProvider(MainActivity activity) {
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final String invoke() {
        MainActivity mainActivity = activity;
        boolean flag = MainActivity.flag;
        HistoryManager historyManager = (HistoryManager) mainActivity.profileHolder.getValue();
        // Either link being null yields null rather than throwing, so callers must accept a
        // missing id.
        if (historyManager != null) {
            HistoryItem item = historyManager.getHistoryItem();
            if (item != null) {
                return item.dramaId;
            }
        }
        return null;
    }
}
