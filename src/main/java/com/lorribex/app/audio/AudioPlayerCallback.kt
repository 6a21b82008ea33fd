/*
 * Notified by AudioPlayer when streaming starts and when it returns to ready.
 */
package com.lorribex.app.audio

public interface AudioPlayerCallback {
  public fun onPlaybackStartStream()
  public fun onPlaybackStopStream()
}
