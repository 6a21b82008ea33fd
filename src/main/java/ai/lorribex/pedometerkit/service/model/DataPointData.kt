/*
 * Holds one reading: its index, time span, field name and integer value.
 */
package ai.lorribex.pedometerkit.service.model

import java.util.Date

data class DataPointData constructor(
    val index: Int,
    val startTime: Date,
    val endTime: Date,
    val fieldName: String,
    val fieldValue: Int,
)
