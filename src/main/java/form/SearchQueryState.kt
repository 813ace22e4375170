package form

/**
 * 进程内共享的表单状态
 */
object SearchQueryState {
    /**
     * Process-wide mutable fields: every reader sees the last value written by any caller.
     */
    var defaultValue: String = ""
    var inputLabel: String = ""
    var inputHint: String = ""
    var inputType: String = "input"
    var cellLabel: String = ""
    var cellType: String = "cell"
    var enabled: Boolean = true
    /** Which discover entry opened the search page: "cell" (the search box) or "button" (the icon). */
    var source: String = ""
}
