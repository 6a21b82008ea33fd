/* Stand-in for Play services' LocalDataReadResponse (see LocalRecordingClient). */
package com.google.android.gms.fitness.result

import com.google.android.gms.fitness.data.LocalBucket

class LocalDataReadResponse(val buckets: List<LocalBucket>)
