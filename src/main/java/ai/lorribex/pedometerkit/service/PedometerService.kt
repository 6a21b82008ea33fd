/*
 * Records and reads device step counts through the Google Play services local recording client.
 * Callers check isAvailable and hasPermission, then subscribe to the step count delta type so
 * recording starts; readWeekAggregateData later queries the recorded steps in daily buckets and
 * passes converted model lists to a success callback. subscribe and readWeekAggregateData throw
 * IllegalStateException at once when either check fails. Errors from the task itself go to the
 * optional failure callback, and are dropped when it is null.
 */
package ai.lorribex.pedometerkit.service

import ai.lorribex.pedometerkit.service.model.BucketData
import ai.lorribex.pedometerkit.service.model.DataPointData
import ai.lorribex.pedometerkit.service.model.DataSetData
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.fitness.FitnessLocal
import com.google.android.gms.fitness.LocalRecordingClient
import com.google.android.gms.fitness.data.LocalDataType
import com.google.android.gms.fitness.data.LocalField
import com.google.android.gms.fitness.request.LocalDataReadRequest
import com.google.android.gms.fitness.result.LocalDataReadResponse
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.Date
import java.util.concurrent.TimeUnit

class PedometerService(private val context: Context) {

    /**
     * Created once, when the service is constructed, even on devices where isAvailable later
     * returns false.
     */
    private val recordingClient: LocalRecordingClient = FitnessLocal.getLocalRecordingClient(context)

    fun isAvailable(): Boolean {
        // Below Android 10 (API 29), local recording is treated as unavailable without asking Play
        // services.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false
        }

        // Local recording needs at least this Google Play services version
        return GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context, 241500000) == ConnectionResult.SUCCESS
    }

    fun hasPermission(): Boolean {
        // Checking availability first means that on unsupported devices this returns false
        // whatever the permission's grant state.
        if (!isAvailable()) {
            return false
        }

        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACTIVITY_RECOGNITION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The success callback carries no data and only signals that the subscription request
     * succeeded.
     */
    fun subscribe(success: () -> Unit, failure: ((Throwable) -> Unit)? = null) {
        if (!isAvailable()) {
            throw IllegalStateException("not available")
        }

        if (!hasPermission()) {
            throw IllegalStateException("no permission")
        }

        val task = recordingClient.subscribe(LocalDataType.TYPE_STEP_COUNT_DELTA)
        task.addOnSuccessListener { success() }
            .addOnFailureListener { failure?.invoke(it) }
    }

    fun unsubscribe(success: () -> Unit, failure: ((Throwable) -> Unit)? = null) {
        // Unlike subscribe, no availability or permission check runs here, so any problem surfaces
        // only through the failure callback.
        val task = recordingClient.unsubscribe(LocalDataType.TYPE_STEP_COUNT_DELTA)
        task.addOnSuccessListener { success() }
            .addOnFailureListener { failure?.invoke(it) }
    }

    fun readWeekAggregateData(
        zoneId: ZoneId,
        success: (List<BucketData>) -> Unit,
        failure: ((Throwable) -> Unit)? = null
    ) {
        if (!isAvailable()) {
            throw IllegalStateException("not available")
        }

        if (!hasPermission()) {
            throw IllegalStateException("no permission")
        }

        // From the start of the day seven days ago to the end of today, one bucket per day
        // "Today" is the calendar date in zoneId, where the bounds are placed too.
        val nowDate = LocalDate.now(zoneId)
        // LocalTime.MAX is 23:59:59.999999999, and toEpochSecond drops the fraction, so the range
        // ends at 23:59:59 local time.
        val endTime = LocalDateTime.of(nowDate, LocalTime.MAX).atZone(zoneId)
        // The range covers eight calendar days, seven past ones plus today: if nowDate is day 10,
        // the range runs from day 3 at 00:00 to day 10 at 23:59:59, giving up to eight daily
        // buckets.
        val startTime = LocalDateTime.of(nowDate.minusDays(7), LocalTime.MIN).atZone(zoneId)

        val request = LocalDataReadRequest.Builder()
            .aggregate(LocalDataType.TYPE_STEP_COUNT_DELTA)
            .bucketByTime(1, TimeUnit.DAYS)
            .setTimeRange(startTime.toEpochSecond(), endTime.toEpochSecond(), TimeUnit.SECONDS)
            .build()

        val task = recordingClient.readData(request)
        // parse runs inside the success listener, so an exception thrown while converting is not
        // routed to the failure callback.
        task.addOnSuccessListener { success(it.parse()) }
            .addOnFailureListener { failure?.invoke(it) }
    }

    /**
     * Indices are positions in each response list, starting at 0 and restarting at every level.
     * Each data point reads only FIELD_STEPS as an Int and stores that field's name beside it.
     * Epoch milliseconds become Date values, and empty buckets or data sets produce empty inner
     * lists.
     */
    internal fun LocalDataReadResponse.parse(): List<BucketData> {
        return this.buckets.mapIndexed { bucketIndex, bucket ->
            BucketData(
                bucketIndex,
                Date(bucket.getStartTime(TimeUnit.MILLISECONDS)),
                Date(bucket.getEndTime(TimeUnit.MILLISECONDS)),
                bucket.dataSets.mapIndexed { dataSetIndex, localDataSet ->
                    DataSetData(
                        dataSetIndex,
                        localDataSet.dataPoints.mapIndexed { dataPointIndex, localDataPoint ->
                            DataPointData(
                                dataPointIndex,
                                Date(localDataPoint.getStartTime(TimeUnit.MILLISECONDS)),
                                Date(localDataPoint.getEndTime(TimeUnit.MILLISECONDS)),
                                LocalField.FIELD_STEPS.name,
                                localDataPoint.getValue(LocalField.FIELD_STEPS).asInt()
                            )
                        }
                    )
                }
            )
        }
    }
}
