/*
 * Configures the React Native host: the packages whose native modules JS can call, the name of the
 * JS entry module, and the developer-support and new-architecture flags. onCreate sets up SoLoader
 * with the merged native-library mapping, right after the base Application setup.
 */
package com.lorribex.app

import ai.lorribex.ads.reactnative.WrtnAdsPackage
import ai.lorribex.imagecroptools.ImageCropToolsPackage
import ai.lorribex.pedometerkit.PedometerKitPackage
import ai.lorribex.pushnotification.PushNotificationPackage
import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.shell.MainReactPackage
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.lorribex.app.audio.AudioManagerPackager
import com.lorribex.app.linking.WrtnLinkingManagerPackager
import com.lorribex.app.widget.ReactNativeSharedWidgetPackager

class MainApplication : Application(), ReactApplication {
  override val reactNativeHost: ReactNativeHost = object : DefaultReactNativeHost(this) {
    // MainReactPackage supplies the core modules, and AppPackage adds LangCallManager and
    // OwnAiCallModule. JS can't reach a module whose package is left out of this list.
    override fun getPackages(): List<ReactPackage> = listOf(
      MainReactPackage(),
      AudioManagerPackager(),
      WrtnLinkingManagerPackager(),
      ReactNativeSharedWidgetPackager(),
      ImageCropToolsPackage(),
      WrtnAdsPackage(),
      PedometerKitPackage(),
      PushNotificationPackage(),
      AppPackage(),
    )

    override fun getJSMainModuleName(): String = "index"

    // With developer support off, the host loads the bundled JS instead of connecting to a
    // development server.
    override fun getUseDeveloperSupport(): Boolean = false

    override val isNewArchEnabled: Boolean = false
  }

  override fun onCreate() {
    super.onCreate()
    SoLoader.init(this, OpenSourceMergedSoMapping)
  }
}
