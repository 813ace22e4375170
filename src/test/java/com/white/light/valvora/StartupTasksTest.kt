package com.white.light.valvora

import com.white.light.valvora.attribution.GaidInitTask
import com.white.light.valvora.device.DeviceInitTask
import com.white.light.valvora.startup.StartupAdapterFactory
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's own startup tasks run after the tasks they depend on, whatever order the list has. */
@RunWith(RobolectricTestRunner::class)
class StartupTasksTest {
    @Test
    fun deviceIdTaskRunsAfterTheGaidTask() {
        val app = RuntimeEnvironment.getApplication() as DramaApplication
        val order: List<Class<*>> = StartupAdapterFactory.sort(app.startupTasks().reversed()).map { it.javaClass }
        assertTrue(order.indexOf(GaidInitTask::class.java) in 0 until order.indexOf(DeviceInitTask::class.java))
    }
}
