/* Stand-in for Play services' LocalField (see LocalRecordingClient). */
package com.google.android.gms.fitness.data

class LocalField private constructor(val name: String) {
    companion object {
        @JvmField
        val FIELD_STEPS = LocalField("steps")
    }
}
