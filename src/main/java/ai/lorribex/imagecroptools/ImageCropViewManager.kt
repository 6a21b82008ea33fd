package ai.lorribex.imagecroptools

import android.widget.ImageView
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

/**
 * Creates the image view that JS places as <ImageCropView>; it takes no props.
 */
class ImageCropViewManager : SimpleViewManager<ImageView>() {
  /**
   * JS finds the view by this name, so renaming it breaks the JS side.
   */
  override fun getName(): String = "ImageCropView"

  override fun createViewInstance(reactContext: ThemedReactContext): ImageView = ImageView(reactContext)
}
