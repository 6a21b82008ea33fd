/* Stand-in for Play services' LocalDataReadRequest (see LocalRecordingClient). */
package com.google.android.gms.fitness.request

import com.google.android.gms.fitness.data.LocalDataType
import java.util.concurrent.TimeUnit

class LocalDataReadRequest private constructor(
    val bucketMillis: Long,
    val startMillis: Long,
    val endMillis: Long,
) {
    class Builder {
        private var bucketMillis = Long.MAX_VALUE
        private var startMillis = 0L
        private var endMillis = 0L

        /** The client records step counts alone, so the type isn't kept. */
        fun aggregate(@Suppress("UNUSED_PARAMETER") dataType: LocalDataType) = this

        fun bucketByTime(duration: Int, unit: TimeUnit) = apply { bucketMillis = unit.toMillis(duration.toLong()) }

        fun setTimeRange(start: Long, end: Long, unit: TimeUnit) = apply {
            startMillis = unit.toMillis(start)
            endMillis = unit.toMillis(end)
        }

        /**
         * This build accepts any time range, even an unset or reversed one, which Play services'
         * builder rejects.
         */
        fun build() = LocalDataReadRequest(bucketMillis, startMillis, endMillis)
    }
}
