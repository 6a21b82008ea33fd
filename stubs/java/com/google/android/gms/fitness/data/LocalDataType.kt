/* Stand-in for Play services' LocalDataType (see LocalRecordingClient). */
package com.google.android.gms.fitness.data

class LocalDataType private constructor() {
    companion object {
        @JvmField
        val TYPE_STEP_COUNT_DELTA = LocalDataType()
    }
}
