/*
 * Two mutable source labels with default values; any code may reassign them at runtime.
 */
package activity2

// 进入来源标识，运行时可修改
object TabState {
    var coldStartSource = "cold_start"
    var homeSource = "home"
}
