// Stands in for android-startup's (not served) naming of a startup task in its dispatch log line:
// the task's class name.
package app.eventbus.util

import app.eventbus.MainThreadEvent

fun MainThreadEvent.formatThreadName(): String = javaClass.simpleName
