/*
 * Declares a listener with two hooks, for gaining and for losing audio focus.
 */
package com.lorribex.app.audio

interface AudioFocusEventListener {
  public fun onGainFocus()
  public fun onLossFocus()
}
