package app.view2

/**
 * Stored as a view tag. The list keeps insertion order, so the newest entry is last.
 */
class CallbackTag {
    @JvmField
    val callbacks: ArrayList<RequestStatus> = ArrayList<RequestStatus>()
}
