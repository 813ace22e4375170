package com.white.light.valvora.startup

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.log.Logger3
import startup.InitTask
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Runs the app's startup tasks in dependency order: a task starts once each task it depends on has
 * finished (or its timeout ran out). UI-thread tasks run on the calling thread, the others on a
 * pool; [AsyncStartupTask]s finish when they call back. The caller waits for the tasks that ask
 * for it (waitOnMainThread).
 */
object StartupAdapterFactory {
    private const val TAG = "Startup"
    private val executor = Executors.newCachedThreadPool()

    @JvmStatic
    fun start(context: Context, tasks: List<InitTask>) {
        val sorted = sort(tasks)
        val done = sorted.associate { it.javaClass to CountDownLatch(1) }
        for (task in sorted) {
            val latch = done.getValue(task.javaClass)
            val job = Runnable {
                for (dep in task.dependencies()) {
                    done[dep]?.await(task.timeout(), TimeUnit.MILLISECONDS)
                }
                val started = System.currentTimeMillis()
                val finish = { t: Throwable? ->
                    if (t != null) Logger3.e(TAG, "${task.name()} failed", t)
                    Logger3.i(TAG, "${task.name()} done in ${System.currentTimeMillis() - started} ms")
                    latch.countDown()
                }
                try {
                    if (task is AsyncStartupTask) task.runAsync(context, finish) else { task.run(context); finish(null) }
                } catch (t: Throwable) {
                    finish(t)
                }
            }
            when {
                !task.runOnUIThread() -> executor.execute(job)
                Looper.myLooper() == Looper.getMainLooper() -> job.run()
                else -> Handler(Looper.getMainLooper()).post(job)
            }
        }
        for (task in sorted) {
            if (task.waitOnMainThread()) done.getValue(task.javaClass).await(task.timeout(), TimeUnit.MILLISECONDS)
        }
    }

    /** Tasks ordered so that each comes after the tasks it depends on; a cycle is an error. */
    @JvmStatic
    fun sort(tasks: List<InitTask>): List<InitTask> {
        val byClass = tasks.associateBy { it.javaClass }
        val sorted = LinkedHashSet<InitTask>()
        val visiting = HashSet<InitTask>()
        fun visit(task: InitTask) {
            if (task in sorted) return
            check(visiting.add(task)) { "Startup task cycle at ${task.name()}" }
            task.dependencies().forEach { dep -> byClass[dep]?.let(::visit) }
            sorted.add(task)
        }
        tasks.forEach(::visit)
        return sorted.toList()
    }
}
