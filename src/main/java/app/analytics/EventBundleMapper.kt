/*
 * Maps event records to Android Bundles, one per record. Each bundle holds the type under
 * "event_type" and the timestamp under "event_timestamp". The presenter lifecycle methods do
 * nothing.
 */
package app.analytics

import android.os.Bundle
import com.white.light.valvora.skeleton.MvpPresenter
import app.history.ui.HistoryListener

class EventBundleMapper : MvpPresenter<HistoryListener> {

    override fun attachView(view: HistoryListener) {
    }

    override fun detachView() {
    }

    override fun destroy() {

    }

    /**
     * 事件转为Bundle数据格式
     */
    companion object {
        @JvmStatic
        fun toBundleList(records: ArrayList<EventRecordBase>): ArrayList<Bundle> {
            val list = ArrayList<Bundle>()
            for (event in records) {
                val bundle = Bundle()
                bundle.putInt(
                    "event_type",
                    event.getEventType()
                )
                bundle.putLong(
                    "event_timestamp",
                    event.getEventTimestamp()
                )
                list.add(bundle)
            }
            return list
        }
    }
}
