package widgets

import app.tabs.TabRequestController

/** What a home widget asks of the current tab. */
interface WidgetRequest : TabRequestController.Trigger {
    interface Tab : WidgetRequest {
        /** The user switched to another tab. */
        object Switch : Tab
    }
}
