/*
 * Overloads of scheduleWithFixedDelay that take a Kotlin block and wrap it as the executor's
 * Runnable.
 */
package ai.lorribex.pedometerkit.util

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * The first run starts at once, and each later run starts delay units after the previous run
 * finishes.
 */
internal fun ScheduledExecutorService.scheduleWithFixedDelay(delay: Long, unit: TimeUnit, block: () -> Unit): ScheduledFuture<*> {
  return scheduleWithFixedDelay(0L, delay, unit, block)
}

internal fun ScheduledExecutorService.scheduleWithFixedDelay(initialDelay: Long, delay: Long, unit: TimeUnit, block: () -> Unit): ScheduledFuture<*> {
  return scheduleWithFixedDelay({ block() }, initialDelay, delay, unit)
}
