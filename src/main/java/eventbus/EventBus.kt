/*
 * Broadcasts events to coroutine subscribers through one shared flow. Publishing launches an emit
 * in the bus scope. Each subscriber launches a collector on the bus dispatcher and filters by
 * type, with ANY matching every event. Sticky publishing also keeps the latest event for each
 * type, and subscribeSticky replays it before collecting live events. getInstance lazily builds
 * one shared bus on the main scope and dispatcher.
 */
package eventbus

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

class EventBus(val scope:CoroutineScope,val dispatcher: CoroutineDispatcher) {
    /**
     * Created with no replay or buffer, so events emitted while nobody collects are dropped. The
     * sticky map covers that gap.
     */
    val events = MutableSharedFlow<Event>()
    val eventFlow = events.asSharedFlow()

    private val stickyEvents = mutableMapOf<EventType,Event>()

    fun publish(what:EventType,obj:Any){
        val event = Event(what,obj)
        scope.launch {
            events.emit(event)
        }
    }

    fun publishSticky(what: EventType, obj: Any){
        val event = Event(what,obj)
        stickyEvents[what]= event
        scope.launch {
            events.emit(event)
        }
    }

    fun subscribe(scope:CoroutineScope,what: EventType, onReceived:suspend (Event) -> Unit){
        scope.launch(dispatcher) {
            eventFlow.filter { what ==EventType.ANY || what==it.what  }.collect {
                onReceived(it)
            }
        }
    }

    companion object{
        // delivers the last sticky event of this type first, then live events
        @JvmStatic
        fun subscribeSticky(eventBus:EventBus,scope: CoroutineScope, what: EventType, onReceived:suspend (Event) -> Unit){
            scope.launch(eventBus.dispatcher) {
                val stickyEvent = eventBus.stickyEvents[what]
                if (stickyEvent!=null){
                    onReceived(stickyEvent)
                }
                eventBus.eventFlow.filter { what ==EventType.ANY || it.what ==what }.collect{
                    onReceived(it)
                }
            }
        }

        @Volatile
        private var sInstance: EventBus? = null

        val instance: EventBus @JvmName("instance") get() = getInstance()

        fun getInstance():EventBus {
            // Double-checked locking. The volatile read skips the lock once the bus exists, and
            // the second check under the lock makes sure only one bus is created.
            return sInstance ?: synchronized(this) {
                sInstance ?: EventBus(EventScopes.mainScope,Dispatchers.Main).also {
                    sInstance = it
                }
            }
        }
    }
}
