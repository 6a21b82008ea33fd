/*
 * Wraps the JDK default thread factory so that every thread it creates gets a readable name and
 * the configured daemon flag.
 */
package ai.lorribex.pushnotification.concurrent

import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicLong

internal class NamedThreadFactory(
    private val tag: String,
    private val name: String,
    private val daemon: Boolean = true,
) : ThreadFactory {

    private val count = AtomicLong(0)
    private val backingThreadFactory = Executors.defaultThreadFactory()

    override fun newThread(runnable: Runnable): Thread {
        return backingThreadFactory.newThread(runnable).also {
            // The counter is shared by all threads from this factory and starts at zero, so with
            // tag "a" and name "io" the first two threads are named a-io-thread-0 and
            // a-io-thread-1.
            it.name = "$tag-$name-thread-${count.getAndIncrement()}"
            // The default of true means threads made by this factory do not keep the JVM alive on
            // their own.
            it.isDaemon = daemon
        }
    }
}
