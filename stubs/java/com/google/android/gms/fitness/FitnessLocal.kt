/*
 * Stand-in for Play services' local step recording (com.google.android.gms:play-services-fitness,
 * not served here; on a phone it is a device service). Only the members that PedometerService calls.
 */
package com.google.android.gms.fitness

import android.content.Context

object FitnessLocal {
    @JvmStatic
    fun getLocalRecordingClient(context: Context): LocalRecordingClient = LocalRecordingClient()
}
