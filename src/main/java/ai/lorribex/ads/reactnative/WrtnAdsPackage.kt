/*
 * Hands React Native the four ads bridges, each built on the application context it is given, and
 * no view managers, so the package adds no JS components.
 */
package ai.lorribex.ads.reactnative

import ai.lorribex.ads.reactnative.reactbridge.AdvertisingIdClientReactBridge
import ai.lorribex.ads.reactnative.reactbridge.ContextProviderReactBridge
import ai.lorribex.ads.reactnative.reactbridge.LocalStorageReactBridge
import ai.lorribex.ads.reactnative.reactbridge.PerformanceStorageReactBridge
import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the four WrtnAds bridges with React Native; it provides native modules only.
 */
class WrtnAdsPackage : ReactPackage {
  /**
   * The list is built anew on each call, so every call yields new bridge instances.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext) =
    mutableListOf<NativeModule>(
      AdvertisingIdClientReactBridge(reactContext),
      ContextProviderReactBridge(reactContext),
      LocalStorageReactBridge(reactContext),
      PerformanceStorageReactBridge(reactContext),
    )

  /**
   * The explicit type arguments make the empty list match ReactPackage's declared return type.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext) = emptyList<ViewManager<View, ReactShadowNode<*>>>()
}
