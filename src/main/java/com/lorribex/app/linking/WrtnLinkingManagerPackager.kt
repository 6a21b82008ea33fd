/*
 * Packages the linking module for React Native registration by supplying a new
 * WrtnLinkingManagerModule bound to the given context and no view managers.
 */
package com.lorribex.app.linking

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import java.util.Collections

class WrtnLinkingManagerPackager : ReactPackage {
    override fun createNativeModules(context: ReactApplicationContext): MutableList<NativeModule> {
        val modules = mutableListOf<NativeModule>()
        modules.add(WrtnLinkingManagerModule(context))
        return modules
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        // Collections.emptyList is immutable despite the MutableList type, so adding to it throws
        // UnsupportedOperationException.
        return Collections.emptyList()
    }
}
