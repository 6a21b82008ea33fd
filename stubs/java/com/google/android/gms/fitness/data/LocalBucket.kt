/* Stand-in for Play services' local data read types: bucket, data set, data point and value. */
package com.google.android.gms.fitness.data

import com.google.android.gms.fitness.fromMillis
import java.util.concurrent.TimeUnit

/**
 * The field argument to getValue is ignored, so every field gives the step count; in Play services
 * each field has its own value.
 */
class LocalBucket(private val startMillis: Long, private val endMillis: Long, val dataSets: List<LocalDataSet>) {
    fun getStartTime(unit: TimeUnit) = unit.fromMillis(startMillis)
    fun getEndTime(unit: TimeUnit) = unit.fromMillis(endMillis)
}

class LocalDataSet(val dataPoints: List<LocalDataPoint>)

class LocalDataPoint(private val startMillis: Long, private val endMillis: Long, private val steps: Int) {
    fun getStartTime(unit: TimeUnit) = unit.fromMillis(startMillis)
    fun getEndTime(unit: TimeUnit) = unit.fromMillis(endMillis)
    fun getValue(field: LocalField) = LocalValue(steps)
}

class LocalValue(private val value: Int) {
    fun asInt() = value
}
