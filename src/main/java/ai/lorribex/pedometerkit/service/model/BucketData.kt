/*
 * Holds one time bucket: its index, time span and data sets.
 */
package ai.lorribex.pedometerkit.service.model

import java.util.Date

data class BucketData constructor(
    val index: Int,
    val startTime: Date,
    val endTime: Date,
    val dataSetDataList: List<DataSetData>
)
