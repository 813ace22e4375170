package app.log

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/** Threads named after the app and numbered, so that they can be told apart in logs and traces. */
class NamedThreadFactory : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(r: Runnable): Thread = Thread(r, "valvora-" + count.incrementAndGet())
}
