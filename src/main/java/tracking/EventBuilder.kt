package tracking

/** The trace an unlock is started with; the flow hands it on with its scope. */
open class EventBuilder
