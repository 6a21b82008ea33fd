/*
 * Hands React Native the app's two native modules, LangCallManager and OwnAiCallModule, each built
 * on the given context. It supplies no view managers.
 */
package com.lorribex.app

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import com.lorribex.app.langcall.LangCallManager
import com.lorribex.app.ownai.OwnAiCallModule

/**
 * Registers the app's own modules with React Native; it provides native modules only.
 */
class AppPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext) =
    mutableListOf<NativeModule>(LangCallManager(reactContext), OwnAiCallModule(reactContext))

  /**
   * Because this list is empty, the package adds no native UI components.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext) = emptyList<ViewManager<View, ReactShadowNode<*>>>()
}
