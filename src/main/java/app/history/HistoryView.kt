/*
 * View contract that receives grouped history pages with refresh and has-more flags, or load
 * errors.
 */
package app.history

import app.history.item.HistoryGroup
import com.white.light.valvora.skeleton.MvpView

interface HistoryView : MvpView { fun showLoadError(); fun showHistoryPage(page: java.util.ArrayList<HistoryGroup>, refresh: Boolean, hasNext: Boolean) }
