package com.lorribex.app

import com.facebook.react.ReactActivity

/**
 * The launcher; widget:// links from the home-screen widgets open here and reach JS through Linking.
 */
class MainActivity : ReactActivity() {
  /**
   * Must match the name under which the JS bundle registers its root component.
   */
  override fun getMainComponentName(): String = "main"
}
