/*
 * Reads the advertising ID and App Set ID from Google Play services. The advertising ID and its
 * tracking flag are fetched lazily and cached, and both getAdvertisingId and
 * getTrackingAuthorizationStatus refresh them through fetchIfNeeded.
 */
package ai.lorribex.ads.reactnative.ads

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import com.google.android.gms.common.GooglePlayServicesNotAvailableException

class AdvertisingProvider(private val context: Context) {
    private var adid: String? = null
    private var trackingEnabled: Boolean = false
    private fun fetchIfNeeded() {
        // Only a null or empty adid fetches; once Play services is reported missing, EMPTY_UUID
        // stops retries, while other failures or a null id leave adid null, so the next call tries
        // again.
        if (adid.isNullOrEmpty()) {
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                info.id?.let {
                    adid = it
                    trackingEnabled = !info.isLimitAdTrackingEnabled
                }
            } catch (e: GooglePlayServicesNotAvailableException) {
                adid = EMPTY_UUID
                trackingEnabled = false
            } catch (_: Exception) {
            }
        }
    }

    fun getAdvertisingId(): String {
        fetchIfNeeded()
        return adid ?: EMPTY_UUID
    }

    /**
     * The App Set ID is not cached, and a failed task or a throwing getClient both report
     * EMPTY_UUID.
     */
    fun getAppSetId(result: (String) -> Unit) {
        try {
            AppSet.getClient(context).appSetIdInfo.run {
                addOnSuccessListener { info ->
                    result(info.id)
                }
                addOnFailureListener {
                    result(EMPTY_UUID)
                }
            }
        } catch (e: Throwable) {
            result(EMPTY_UUID)
        }
    }

    fun getTrackingAuthorizationStatus(): TrackingAuthorizationStatus {
        fetchIfNeeded()
        // Only denied or authorized can come out here.
        return if (trackingEnabled) {
            TrackingAuthorizationStatus.authorized
        } else {
            TrackingAuthorizationStatus.denied
        }
    }

    companion object {
        private const val EMPTY_UUID = "00000000-0000-0000-0000-000000000000"
    }
}
