/*
 * Registers AudioManagerModule as this package's only native module and supplies no view managers,
 * so adding the package to the host's package list exposes the module to JavaScript.
 */
package com.lorribex.app.audio

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class AudioManagerPackager : ReactPackage {
  override fun createNativeModules(context: ReactApplicationContext) =
    mutableListOf<NativeModule>().apply {
      add(AudioManagerModule(context))
    }

  override fun createViewManagers(reactContext: ReactApplicationContext) = emptyList<ViewManager<View, ReactShadowNode<*>>>()
}
