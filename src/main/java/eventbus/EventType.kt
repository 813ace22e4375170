/*
 * Names the topics events are published under; ANY acts as a wildcard subscription.
 */
package eventbus

/** What an [Event] is about; [ANY] subscribes to every type. */
enum class EventType {
    ANY,
    LOGIN_STATE_CHANGED,
    REFRESH_FLOATING_WINDOW,
    DISCOVER_SKELETON_DISMISS,
    GAID_RESULT,
    H5_PAGE_RECHARGE_RESULT,
    REFRESH_DISCOVER_VIP_DISCOUNT,
    REFRESH_DISCOVER_VIP_ENTRANCE,
}
