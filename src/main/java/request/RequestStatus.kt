package request

/** Called when the VIP subscription wall is cancelled. */
typealias RequestStatus = () -> Unit
