/*
 * Stand-in for Play services' LocalRecordingClient: it holds the step records that the device's sensor
 * would record (put in with [record]) and aggregates them as readData's request asks.
 */
package com.google.android.gms.fitness

import com.google.android.gms.fitness.data.LocalBucket
import com.google.android.gms.fitness.data.LocalDataPoint
import com.google.android.gms.fitness.data.LocalDataSet
import com.google.android.gms.fitness.data.LocalDataType
import com.google.android.gms.fitness.request.LocalDataReadRequest
import com.google.android.gms.fitness.result.LocalDataReadResponse
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.TimeUnit

class LocalRecordingClient internal constructor() {

    fun subscribe(dataType: LocalDataType): Task<Void> {
        subscriptions.add(dataType)
        return Tasks.forResult(null)
    }

    fun unsubscribe(dataType: LocalDataType): Task<Void> {
        subscriptions.remove(dataType)
        return Tasks.forResult(null)
    }

    /**
     * One bucket per period of the request's time range that holds records, with the steps summed.
     */
    fun readData(request: LocalDataReadRequest): Task<LocalDataReadResponse> {
        val buckets = mutableListOf<LocalBucket>()
        var start = request.startMillis
        while (start < request.endMillis) {
            val end = minOf(start + request.bucketMillis, request.endMillis)
            val inBucket = synchronized(records) { records.filter { it.startMillis in start until end } }
            if (inBucket.isNotEmpty()) {
                val point = LocalDataPoint(inBucket.minOf { it.startMillis }, inBucket.maxOf { it.endMillis }, inBucket.sumOf { it.steps })
                buckets.add(LocalBucket(start, end, listOf(LocalDataSet(listOf(point)))))
            }
            start = end
        }
        return Tasks.forResult(LocalDataReadResponse(buckets))
    }

    private class Record(val startMillis: Long, val endMillis: Long, val steps: Int)

    companion object {
        private val records = mutableListOf<Record>()
        private val subscriptions = mutableSetOf<LocalDataType>()

        /** What the device's step sensor records: [steps] taken between the two times. */
        @JvmStatic
        fun record(startMillis: Long, endMillis: Long, steps: Int) {
            synchronized(records) { records.add(Record(startMillis, endMillis, steps)) }
        }

        @JvmStatic
        fun clear() {
            synchronized(records) { records.clear() }
            subscriptions.clear()
        }

        @JvmStatic
        fun isSubscribed(dataType: LocalDataType) = dataType in subscriptions
    }
}

internal fun TimeUnit.fromMillis(millis: Long) = convert(millis, TimeUnit.MILLISECONDS)
