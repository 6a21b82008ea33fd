/*
 * Exposes a pedometer service to JavaScript and pushes weekly step data as device events while
 * anyone listens. The first addListener starts one repeating task on a single-thread executor, and
 * removeListeners stops it once the count reaches zero. Each tick first subscribes to the service,
 * then on later ticks reads week aggregates and emits them if the app is in the foreground.
 * setFrequency changes the delay and reschedules a running task. initialize must run before any
 * bridge call, since the executor and service are created there.
 */
package ai.lorribex.pedometerkit

import ai.lorribex.pedometerkit.service.PedometerService
import ai.lorribex.pedometerkit.util.AuthorizationStatus
import ai.lorribex.pedometerkit.util.createPedometerData
import ai.lorribex.pedometerkit.util.isAppInBackground
import ai.lorribex.pedometerkit.util.runCatching
import ai.lorribex.pedometerkit.util.scheduleWithFixedDelay
import ai.lorribex.pedometerkit.util.sendEvent

import android.Manifest
import android.app.Activity

import androidx.core.app.ActivityCompat

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule

import java.time.ZoneId
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

@ReactModule(name = PedometerKitReactBridge.NAME)
class PedometerKitReactBridge(val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  /**
   * Both lateinit fields are set only in initialize; touching them earlier throws.
   */
  private lateinit var executor: ScheduledExecutorService
  private lateinit var service: PedometerService
  /**
   * Flipped to true only by the service's success callback, so ticks keep retrying subscribe until
   * it succeeds.
   */
  private val subscribed = AtomicBoolean(false)
  private val listeners = AtomicInteger(0)
  /**
   * Holds the live periodic task; null means no task is scheduled.
   */
  private val scheduled = AtomicReference<Future<*>?>(null)
  private var frequencyDelayInMillis = DEFAULT_FREQUENCY_DELAY_IN_MILLISECONDS

  override fun initialize() {
    super.initialize()
    service = PedometerService(reactContext)
    executor = Executors.newSingleThreadScheduledExecutor()
  }

  /**
   * The module's teardown (a reload or the React context's end) stops the executor and its
   * periodic task.
   */
  override fun invalidate() {
    super.invalidate()
    executor.shutdownNow()
  }

  override fun getName() = NAME

  @ReactMethod
  fun isAvailable(promise: Promise) {
    promise.runCatching { service.isAvailable() }
  }

  @ReactMethod
  fun hasPermission(promise: Promise) {
    promise.runCatching {
      if (!service.isAvailable()) {
        return@runCatching AuthorizationStatus.restricted.rawValue
      }
      val activity: Activity = checkNotNull(currentActivity) { "activity == null" }
      return@runCatching if (service.hasPermission()) {
        AuthorizationStatus.authorized.rawValue
      } else if (ActivityCompat.shouldShowRequestPermissionRationale(
          activity,
          Manifest.permission.ACTIVITY_RECOGNITION
        )
      ) {
        AuthorizationStatus.denied.rawValue
      } else {
        AuthorizationStatus.notDeterminded.rawValue
      }
    }
  }

  @ReactMethod
  fun setFrequency(milliseconds: Double, promise: Promise) {
    promise.runCatching {
      // Fractions are dropped, so 1500.9 becomes a 1500 ms delay.
      frequencyDelayInMillis = milliseconds.toLong()

      // change the rate if it is currently scheduled
      if (scheduled.get() != null) {
        startNotifyStepCount()
      }

      true
    }
  }

  private fun startNotifyStepCount() {
    val future: Future<*> = executor.scheduleWithFixedDelay(
      frequencyDelayInMillis,
      TimeUnit.MILLISECONDS
    ) { updateStepCount() }

    // cancel if it was already scheduled
    scheduled.getAndSet(future)?.cancel(true)
  }

  private fun stopNotifyStepCount() {
    val future: Future<*>? = scheduled.getAndSet(null)
    // Cancel without interrupting, letting a tick already running finish.
    future?.cancel(false)
  }

  /**
   * Weekly data is grouped in the given zone, Asia/Seoul unless a caller passes another.
   */
  private fun updateStepCount(zoneId: ZoneId = ZoneId.of("Asia/Seoul")) {
    try {
      if (!service.isAvailable() || !service.hasPermission()) {
        return
      }
      if (subscribed.get()) {
        if (!reactContext.isAppInBackground) {
          service.readWeekAggregateData(zoneId, {
            val data = createPedometerData(zoneId, it)
            reactContext.sendEvent(EVENT_ON_UPDATE_STEP_COUNT, data)
          })
        }
      } else {
        service.subscribe({ subscribed.set(true) }) {
          it.printStackTrace()
        }
      }
    } catch (e: Throwable) {
      e.printStackTrace()
    }
  }

  @ReactMethod
  fun addListener(eventName: String) {
    // start notify step count only the first listener
    if (listeners.getAndIncrement() == 0) {
      startNotifyStepCount()
    }
  }

  @ReactMethod
  fun removeListeners(count: Int) {
    // stop notify step count when all listeners are removed
    if (listeners.addAndGet(-count) <= 0) {
      listeners.set(0)
      stopNotifyStepCount()
    }
  }

  companion object {
    const val NAME = "PedometerKit"
    const val EVENT_ON_UPDATE_STEP_COUNT = "ReactNativePedometerKit_onUpdateStepCount"
    const val DEFAULT_FREQUENCY_DELAY_IN_MILLISECONDS = 1_000L
  }
}
