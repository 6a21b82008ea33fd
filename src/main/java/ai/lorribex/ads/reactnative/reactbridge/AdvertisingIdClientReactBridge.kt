package ai.lorribex.ads.reactnative.reactbridge

import ai.lorribex.ads.reactnative.ads.AdvertisingProvider
import ai.lorribex.ads.reactnative.util.runCatching

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * 광고 식별자와 트래킹 권한 상태를 제공하는 네이티브 구현 모듈이다.
 *
 * - 트래킹 권한 요청은 현재 상태를 그대로 반환한다.
 * - `vendorId` 는 [AdvertisingProvider.getAppSetId] 콜백 결과로 resolve 된다.
 */
public class AdvertisingIdClientReactBridge(
    reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {

    private val advertisingProvider = AdvertisingProvider(
        reactContext,
    )

    /**
     * JS finds this module by NAME, so changing the constant breaks lookups from JS.
     */
    override fun getName(): String = NAME

    @ReactMethod
    public fun getTrackingAuthorizationStatus(promise: Promise) {
        promise.runCatching { resolve ->
            resolve(advertisingProvider.getTrackingAuthorizationStatus().rawValue)
        }
    }

    @ReactMethod
    public fun requestTrackingAuthorization(promise: Promise) {
        promise.runCatching { resolve ->
            // 별도 요청 없이 현재 상태를 그대로 반환한다.
            resolve(advertisingProvider.getTrackingAuthorizationStatus().rawValue)
        }
    }

    @ReactMethod
    public fun getAdvertisingId(promise: Promise) {
        promise.runCatching { resolve ->
            resolve(advertisingProvider.getAdvertisingId())
        }
    }

    @ReactMethod
    public fun getVendorId(promise: Promise) {
        // Unlike the other methods, the promise is settled later, when the getAppSetId callback
        // runs, not before this block returns.
        promise.runCatching { resolve ->
            // `getAppSetId` 콜백이 완료되면 resolve 된다.
            advertisingProvider.getAppSetId(resolve)
        }
    }

    public companion object {
        public const val NAME: String = "WrtnAdsAdvertisingIdClient"
    }
}
