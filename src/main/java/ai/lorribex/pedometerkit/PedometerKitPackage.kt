/*
 * Exposes the pedometer bridge to React Native, built anew on the given context each call; its
 * empty view manager list adds no JS components.
 */
package ai.lorribex.pedometerkit

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

/**
 * Registers PedometerKitReactBridge with React Native; it provides native modules only.
 */
class PedometerKitPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext) =
    mutableListOf<NativeModule>(PedometerKitReactBridge(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext) = emptyList<ViewManager<View, ReactShadowNode<*>>>()
}
