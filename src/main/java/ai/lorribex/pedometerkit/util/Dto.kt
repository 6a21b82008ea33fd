/*
 * Converts step-count buckets into a React Native map that holds the zone id and a map from local
 * calendar date to that bucket's summed step value.
 */
package ai.lorribex.pedometerkit.util

import ai.lorribex.pedometerkit.service.model.BucketData
import ai.lorribex.pedometerkit.service.model.DataSetData
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import java.time.ZoneId
import java.time.format.DateTimeFormatter

internal fun createPedometerData(zoneId: ZoneId, buckets: List<BucketData>): ReadableMap {
  val map = Arguments.createMap()
  map.putString("zoneId", zoneId.id)
  val data = Arguments.createMap()
  buckets.forEach { bucket ->
    val date = bucket.startTime.toInstant().atZone(zoneId)
    val dateString = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
    // Two buckets on the same local date share one key, and the later one replaces the earlier.
    data.putInt(dateString, bucket.totalSteps)
  }
  map.putMap("data", data)
  return map
}

/**
 * Adds every data point value across all of the bucket's data sets, and gives 0 when there are
 * none.
 */
internal val BucketData.totalSteps: Int get() = dataSetDataList
  .flatMap(DataSetData::dataPointDataList)
  .fold(0) { acc, dataPoint -> acc + dataPoint.fieldValue }
