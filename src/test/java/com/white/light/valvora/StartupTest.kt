/*
 * Runs a custom application whose task list is C, B, A, where C needs B and B needs A, with B on
 * the UI thread. Each task appends its name to a shared list as it runs. The test expects the
 * start to have run them as A, B, C and to have registered the application as AppServices in
 * ServiceLocator.
 */
package com.white.light.valvora

import android.content.Context
import locator.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import services.AppServices
import startup.InitTask
import java.util.Collections

/** The app's start registers its services and runs the startup tasks after their dependencies. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartupTest.App::class)
class StartupTest {
    class App : TestDramaApplication() {
        // Listed out of order: C needs B, B (UI thread) needs A.
        override fun startupTasks(): List<InitTask> = listOf(C(), B(), A())
    }

    /**
     * Every task reports waitOnMainThread true and a 5000 ms timeout. The test reads ran as soon
     * as it begins, with no waiting.
     */
    abstract class Task(private val ui: Boolean, private vararg val deps: Class<out InitTask>) : InitTask {
        override fun dependencies(): List<Class<out InitTask>> = deps.toList()
        override fun waitOnMainThread() = true
        override fun runOnUIThread() = ui
        override fun timeout() = 5000L
        override fun run(context: Context) {
            // The test expects name() to give "A", "B" and "C" for these classes.
            ran += name()
        }
    }

    class A : Task(false)
    class B : Task(true, A::class.java)
    class C : Task(false, B::class.java)

    @Test
    fun startRunsTasksInDependencyOrderAndRegistersServices() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(listOf("A", "B", "C"), ran)
        assertSame(app, ServiceLocator.get(AppServices::class.java))
    }

    companion object {
        /**
         * Synchronized because B runs on the UI thread while the other tasks may append from other
         * threads.
         */
        val ran: MutableList<String> = Collections.synchronizedList(mutableListOf())
    }
}
