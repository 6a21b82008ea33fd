/*
 * Robolectric tests of the pedometer module through JsBridge. Phone fakes installed Play services
 * versions and step records in the local recording client. The tests cover availability by Play
 * services version, and permission codes that change with availability, an attached activity and
 * the grant. They also cover listeners: a subscription to step deltas, daily totals emitted at the
 * set frequency, and no more events once listeners are removed or the module is invalidated.
 * @After clears the step records so tests don't share data.
 */
package ai.lorribex.pedometerkit

import android.Manifest
import android.app.Activity
import com.google.android.gms.fitness.LocalRecordingClient
import com.google.android.gms.fitness.data.LocalDataType
import com.lorribex.app.MainApplication
import com.lorribex.app.example.JsBridge
import com.lorribex.app.example.Phone
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PedometerKitTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val bridge = JsBridge(app)

    private fun call(call: String, args: String = "") = bridge.call(call, args).await()

    private fun record(daysAgo: Long, steps: Int) = Phone.recordSteps(daysAgo, steps)

    /**
     * Filters to the step-count events, by the same name that addListener registers.
     */
    private fun stepEvents() = bridge.events.filter { it.name == "ReactNativePedometerKit_onUpdateStepCount" }

    @After
    fun clearRecords() = LocalRecordingClient.clear()

    @Test
    fun availableOnlyWithPlayServicesOfTheNeededVersion() {
        // Play services is not installed yet, so the module reports it as unavailable.
        assertEquals(false, call("PedometerKit.isAvailable").value)
        Phone.installPlayServices(app, 241400000)
        // Version 241400000 is still unavailable while 241500000 is available, so the cutoff lies
        // between them.
        assertEquals(false, call("PedometerKit.isAvailable").value)
        Phone.installPlayServices(app, 241500000)
        assertEquals(true, call("PedometerKit.isAvailable").value)
    }

    @Test
    fun permissionStatusFollowsAvailabilityActivityAndGrant() {
        assertEquals(1, call("PedometerKit.hasPermission").value) // restricted
        Phone.installPlayServices(app, 241500000)
        // Once available, the call rejects while no activity is attached.
        assertTrue(call("PedometerKit.hasPermission").rejected)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        bridge.attach(activity)
        assertEquals(0, call("PedometerKit.hasPermission").value) // not determined
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACTIVITY_RECOGNITION, true)
        assertEquals(2, call("PedometerKit.hasPermission").value) // denied
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        assertEquals(3, call("PedometerKit.hasPermission").value) // authorized
    }

    @Test
    fun listenersGetDailyStepTotalsUntilRemoved() {
        Phone.installPlayServices(app, 241500000)
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        // The two records for today add up to 120 + 80 = 200 in the event. The record from 30 days
        // ago does not appear in the event's data.
        record(0, 120)
        record(0, 80)
        record(2, 1000)
        record(30, 5)
        // A small frequency, so updates arrive within the 5000 wait below.
        call("PedometerKit.setFrequency", "50")
        call("PedometerKit.addListener", "\"ReactNativePedometerKit_onUpdateStepCount\"")
        assertTrue(JsBridge.idleUntil(5000) { stepEvents().isNotEmpty() })
        assertTrue(LocalRecordingClient.isSubscribed(LocalDataType.TYPE_STEP_COUNT_DELTA))
        val event = JsBridge.plain(stepEvents().first().data) as Map<*, *>
        assertEquals("Asia/Seoul", event["zoneId"])
        val today = LocalDate.now()
        // The keys are ISO dates and the values are Doubles, one total per day that has steps.
        assertEquals(mapOf(today.toString() to 200.0, today.minusDays(2).toString() to 1000.0), event["data"])

        call("PedometerKit.removeListeners", "1")
        assertNoMoreStepEvents()

        // The module's teardown stops the updates too.
        call("PedometerKit.addListener", "\"ReactNativePedometerKit_onUpdateStepCount\"")
        val before = stepEvents().size
        assertTrue(JsBridge.idleUntil(5000) { stepEvents().size > before })
        // invalidate has to stop the updates even though a listener is still registered.
        bridge.module("PedometerKit").invalidate()
        assertNoMoreStepEvents()
    }

    private fun assertNoMoreStepEvents() {
        // Lets any update that is already due arrive first, then counts the events and waits
        // again. An unchanged count means no new events arrived.
        JsBridge.idleUntil(300) { false }
        val count = stepEvents().size
        JsBridge.idleUntil(500) { false }
        assertEquals(count, stepEvents().size)
    }

    @Test
    fun setFrequencyChangesTheDelayWhileScheduled() {
        Phone.installPlayServices(app, 241500000)
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        record(0, 10)
        // 60000 is long enough that no event arrives during the 500 wait below.
        call("PedometerKit.setFrequency", "60000")
        call("PedometerKit.addListener", "\"ReactNativePedometerKit_onUpdateStepCount\"")
        JsBridge.idleUntil(500) { false }
        assertEquals(0, stepEvents().size)
        // While an update is scheduled, setFrequency resolves true, and the new delay takes effect
        // without adding the listener again.
        assertEquals(true, call("PedometerKit.setFrequency", "50").value)
        assertTrue(JsBridge.idleUntil(5000) { stepEvents().isNotEmpty() })
    }
}
