/*
 * Registers a native module under the JavaScript name ImageCropTools; it declares no bridge
 * methods of its own.
 */
package ai.lorribex.imagecroptools

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class ImageCropToolsModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return "ImageCropTools"
  }
}
