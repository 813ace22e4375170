// Stands in for the startup task type of the android-startup library (not served), under the name
// the merged lambda MultiActionSupplier gives it: its last kind writes the library's dispatch log
// line for a task. value() tells whether the task is created on the main thread.
package app.eventbus

interface MainThreadEvent {
    fun value(): Boolean
}
