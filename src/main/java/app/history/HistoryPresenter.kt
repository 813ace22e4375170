/*
 * Presenter contract for the history view with cursor-based page loading.
 */
package app.history

import com.white.light.valvora.skeleton.MvpPresenter

interface HistoryPresenter : MvpPresenter<HistoryView> { fun resetCursor(); fun loadNextPage() }
