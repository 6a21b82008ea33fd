/*
 * Captures 24000 Hz, 16-bit mono audio from the voice-communication source. start builds and
 * starts the AudioRecord, then starts a reader thread. The reader loops while the volatile flag is
 * set and passes each filled part of its buffer to onData on that thread. stop clears the flag,
 * waits for the reader, then stops and releases the recorder.
 */
package com.lorribex.app.audio

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Base64
import android.util.Log

/**
 * Records 16-bit mono PCM from the microphone on its own thread and hands each chunk to onData,
 * base64-encoded.
 */
class AudioRecorder(private val onData: (String) -> Unit) {
  companion object {
    const val SAMPLE_RATE = 24000
  }

  /**
   * This is the minimum buffer size in bytes for this format. The recorder is given twice this
   * size, while each read takes at most this much.
   */
  private val bufferSize =
    AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)

  /**
   * The flag is volatile so that the reader thread sees the write made by stop and leaves its
   * loop.
   */
  @Volatile
  private var recording = false
  private var audioRecord: AudioRecord? = null
  private var thread: Thread? = null

  @SuppressLint("MissingPermission")
  fun start(): Boolean {
    if (recording) return true
    try {
      val record = AudioRecord(
        MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2
      )
      record.startRecording()
      audioRecord = record
      recording = true
      thread = Thread({ read(record) }, "com.lorribex.app.audio_recorder_thread").apply { start() }
      return true
    } catch (e: Exception) {
      Log.e("OwnAi", "Failed to start audio recorder", e)
      return false
    }
  }

  fun stop() {
    recording = false
    // The join comes before stop and release so that the reader normally leaves its loop before
    // its record is released. After one second, stop goes on anyway.
    thread?.join(1000)
    thread = null
    audioRecord?.let { record ->
      try {
        record.stop()
      } catch (e: IllegalStateException) {
        Log.e("OwnAi", "Failed to stop audio recorder", e)
      }
      record.release()
    }
    audioRecord = null
  }

  private fun read(record: AudioRecord) {
    val buffer = ByteArray(bufferSize)
    while (recording) {
      val read = record.read(buffer, 0, buffer.size)
      // A negative count is an AudioRecord error code and ends the loop. A count of zero just
      // reads again.
      if (read > 0) onData(Base64.encodeToString(buffer, 0, read, Base64.NO_WRAP))
      else if (read < 0) break
    }
  }
}
