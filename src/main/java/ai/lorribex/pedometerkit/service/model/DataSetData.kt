/*
 * Groups indexed data points; the list is empty when none are given.
 */
package ai.lorribex.pedometerkit.service.model

data class DataSetData constructor(
    val index: Int,
    val dataPointDataList: List<DataPointData> = emptyList()
)
