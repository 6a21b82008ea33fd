/*
 * Streams base64-encoded 16-bit mono PCM chunks into a streaming AudioTrack. It decodes and writes
 * each chunk on its own handler thread, so blocking writes stay off the caller's thread. start
 * must run before schedule, because schedule posts to the handler that start creates. Each write
 * extends an estimated playback deadline, and a delayed runnable on the same handler reports READY
 * when that deadline passes. Status changes notify AudioPlayerCallback only on a real transition.
 */
package com.lorribex.app.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Handler
import android.os.HandlerThread
import android.util.Base64
import android.util.Log

class AudioPlayer(private val sampleRate: Int, private val callback: AudioPlayerCallback) {
  enum class Status {
    STREAMING, READY
  }

  private val audioFormatConfig = AudioFormat.Builder().setSampleRate(sampleRate)
    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).setEncoding(AudioFormat.ENCODING_PCM_16BIT)
    .build()
  private val audioAttributes =
    AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()
  /**
   * The platform minimum buffer size; start doubles it when building the track.
   */
  private val bufferSize =
    AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)

  private var handlerThread: HandlerThread? = null
  private var handler: Handler? = null
  private var audioTrack: AudioTrack? = null
  /**
   * Begins as READY, so the first write fires onPlaybackStartStream once.
   */
  private var status = Status.READY

  private var totalDurationMs: Long = 0
  private var playbackCompletionRunnable: Runnable? = null

  fun start(): Boolean {
    try {
      handlerThread = HandlerThread("com.lorribex.app.audio_player_thread").apply {
        start()
      }
      // The handler is bound to the thread's looper, so posted writes and the completion runnable
      // run in order there.
      handler = Handler(handlerThread!!.looper)

      audioTrack = AudioTrack.Builder().setAudioAttributes(audioAttributes).setAudioFormat(audioFormatConfig)
        .setBufferSizeInBytes(bufferSize * 2).setTransferMode(AudioTrack.MODE_STREAM).build()

      audioTrack?.play()
      Log.d("OwnAi", "audio player started")
      return true
    } catch (e: Exception) {
      Log.e("OwnAi", "Failed to start audio player", e)
      return false
    }
  }

  fun stop(): Boolean {
    try {
      // Passing null drops every queued write and the pending completion runnable before the
      // thread quits.
      handler?.removeCallbacksAndMessages(null)
      handlerThread?.quitSafely()
      val thread = handlerThread

      handler = null
      handlerThread = null

      Log.d("OwnAi", "audio player stopped ")

      audioTrack?.let { track ->
        // Stopping ends a blocked write; the track is released once that write has returned.
        track.stop()
        thread?.join(1000)
        track.release()
      }
      audioTrack = null;

      // The handler is already null here, so this step only resets the accumulated duration and
      // the runnable reference.
      cancelPlaybackCompletionCallback()
      setReady()
      Log.d("OwnAi", "audio player stopped")
      return true
    } catch (e: IllegalStateException) {
      Log.e("OwnAi", "Failed to stop audio player", e)
      return false
    }
  }

  fun pause() {
    try {
      audioTrack?.pause()
      // flush discards audio that was written but not yet played.
      audioTrack?.flush()
      cancelPlaybackCompletionCallback()
      setReady()
    } catch (e: IllegalStateException) {
      Log.e("OwnAi", "Failed to pause audio player", e)
    }
  }

  public fun resume() {
    try {
      audioTrack?.play()
    } catch (e: IllegalStateException) {
      Log.e("OwnAi", "Failed to resume audio player", e)
    }
  }

  public fun schedule(itemId: String, base64AudioData: String) {
    // If start has not run, or stop has run, the handler is null and the chunk is dropped.
    handler?.post {
      write(base64AudioData)
    }
  }

  private fun write(base64AudioData: String) {
    try {
      val audioData = Base64.decode(base64AudioData, Base64.DEFAULT)

      audioTrack?.write(audioData, 0, audioData.size)

      schedulePlaybackCompletionCallback(calculateEstimateAudioDuration(audioData.size))
      setStreaming()
    } catch (e: Exception) {
      Log.e("OwnAi", "Failed to write audio data", e)
    }
  }

  private fun setStreaming() {
    if (status == Status.STREAMING) {
      return
    }

    status = Status.STREAMING
    callback.onPlaybackStartStream()
  }

  private fun setReady() {
    if (status == Status.READY) {
      return
    }

    status = Status.READY
    callback.onPlaybackStopStream()
  }

  /**
   * Calculate the duration of audio data
   *
   * duration (ms) = ((bytes size / 2) / rate) * 1000 to convert from seconds to milliseconds
   */
  private fun calculateEstimateAudioDuration(dataSize: Int): Long {
    // For example, 48000 bytes at 24000 Hz is 24000 samples, or 1000 ms, and integer division
    // truncates any remainder.
    return ((dataSize / 2) * 1000L) / sampleRate
  }

  private fun schedulePlaybackCompletionCallback(additionalDurationMs: Long) {
    cancelPlaybackCompletionCallback()
    // Durations add up across chunks, so two 500 ms chunks repost the runnable with a 1000 ms
    // delay from the latest write.
    totalDurationMs += additionalDurationMs

    playbackCompletionRunnable = Runnable {
      setReady()
      totalDurationMs = 0
    }

    handler?.postDelayed(playbackCompletionRunnable!!, totalDurationMs)
  }

  private fun cancelPlaybackCompletionCallback() {
    playbackCompletionRunnable?.let { runnable ->
      handler?.removeCallbacks(runnable)
    }
    totalDurationMs = 0
    playbackCompletionRunnable = null
  }

}
