/*
 * Bridges a React Native screen to a Socket.IO voice session. It opens an authenticated socket,
 * forwards chosen server events to JavaScript, records the microphone to a cache file and uploads
 * it as binary, and plays server audio clips in order. JavaScript drives it through the
 * @ReactMethod calls: startSession, then cycles of recording and submitting, then endSession,
 * which runs cleanup. Results return through Promises, and asynchronous happenings reach
 * JavaScript as device events through sendEvent. mediaPlayer is shared by remote-URL playback and
 * the clip queue, so each path stops or releases the other's player before taking over.
 */
package com.lorribex.app.langcall

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.core.content.ContextCompat

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.gson.Gson
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger

import io.socket.client.Ack
import io.socket.client.AckWithTimeout
import io.socket.client.IO
import io.socket.client.Socket

import java.io.File
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.util.UUID

import kotlin.collections.ArrayDeque

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

class LangCallManager(
  reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {
  /**
   * JavaScript reaches this module under this name through NativeModules.
   */
  override fun getName(): String = "LangCallManager"

  // 녹음 관련
  private var mediaRecorder: MediaRecorder? = null
  /**
   * Cache file of the latest recording. It outlives stopRecording so submitRecording can read it,
   * and it is deleted after a successful upload, a failed start, or cleanup.
   */
  private var recordingFile: File? = null
  /**
   * Auto-stop job started by startRecording. stopRecording, stopRecordingInternal and cleanup
   * cancel it so it cannot stop a later recording.
   */
  private var recordingTimer: Job? = null
  /**
   * Written by the timer coroutine on an IO thread and read by stopRecording on the bridge thread,
   * hence volatile.
   */
  @Volatile
  private var isAutoStopped = false
  /**
   * Recording limit in milliseconds: 90000 is 90 seconds, until startSession replaces it with
   * maxRecordDurationMs.
   */
  private var maxRecordDurationMs = 90000

  // 재생 관련
  internal var mediaPlayer: MediaPlayer? = null
  /**
   * Set while a clip started by playRemoteAudio plays. stopRemoteAudioIfPlaying acts only when it
   * is true.
   */
  @Volatile
  internal var isPlayingRemoteAudio = false

  /**
   * Written under the audioQueue lock by processNextAudioInQueue and endAudioQueue; true while the
   * queue has a clip being prepared or played.
   */
  @Volatile
  private var isAudioQueueProcessing = false

  // 오디오 포커스 (세션 종료 시 반납)
  private var audioFocusRequest: AudioFocusRequest? = null
  /**
   * The request is used on Android O and later, the listener before it. Keeping whichever was used
   * lets cleanup abandon the same focus it gained.
   */
  private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null

  // 소켓/세션 관련
  private var socket: Socket? = null
  /**
   * Kept together with uri so reconnect can build a new socket with the same settings and a
   * refreshed query.
   */
  private var socketOptions: IO.Options? = null
  private var uri: URI? = null
  @Volatile
  private var opened = false
  /**
   * Set from session.created and cleared by cleanup. forceReconnect refuses to run while it is
   * null.
   */
  private var sessionId: String? = null
  /**
   * Names of server events forwarded to JavaScript, kept sorted and without duplicates. Only
   * cleanup empties it.
   */
  private val socketEventList: MutableList<String> = mutableListOf()

  // 동시성/메모리 관련
  internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob()) // 파일/네트워크는 백그라운드
  private val gson = Gson()
  /**
   * Query pairs sent on connect. session.created adds sessionId here so a reconnect carries it.
   */
  private val queryParams: MutableMap<String, String> = mutableMapOf()

  companion object {
    // SafeDK 계측을 거쳐 액티비티를 시작합니다.
    @JvmStatic
    fun safedk_ReactApplicationContext_startActivity_2f54f400e30ce22c74dbc0f468d5e686(
      context: ReactApplicationContext,
      intent: Intent?,
    ) {
      // Logs the call, ignores a null intent, and passes the intent to
      // BrandSafetyUtils.detectAdClick before starting the activity.
      Logger.d("SafeDK-Special|SafeDK: Call> Lcom/facebook/react/bridge/ReactApplicationContext;->startActivity(Landroid/content/Intent;)V")
      if (intent == null) {
        return
      }
      BrandSafetyUtils.detectAdClick(intent, "com.facebook.react")
      context.startActivity(intent)
    }
  }

  /**
   * AudioAttributes를 지연 초기화하여 재사용합니다.
   */
  internal val audioAttributes: AudioAttributes by lazy {
    // Media usage with speech content. The same object is given to every MediaPlayer here and to
    // the O+ focus request.
    AudioAttributes.Builder()
      .setUsage(AudioAttributes.USAGE_MEDIA)
      .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
      .build()
  }

  // =================================
  // PUBLIC API - SESSION
  // =================================

  /**
   * 세션을 시작하고 소켓 연결을 초기화합니다.
   */
  @ReactMethod
  fun startSession(params: ReadableMap, promise: Promise) {
    try {
      val url = params.getString("url")
      val path = params.getString("path")
      val namespace = params.getString("namespace")
      val accessToken = params.getString("accessToken")
      val socketEventResult = params.getArray("socketEventList")
      // Non-string entries in the JavaScript array are dropped instead of failing the call.
      val socketEventList = socketEventResult?.toArrayList()?.filterIsInstance<String>()

      // 필수 매개변수 검증
      if (url.isNullOrEmpty() || path.isNullOrEmpty() || namespace.isNullOrEmpty() || accessToken.isNullOrEmpty()) {
        promise.reject("INVALID_PARAMS", "Required parameters are missing")
        return
      }

      // 최대 녹음 시간 설정
      val duration = params.getInt("maxRecordDurationMs")
      Log.d("LangCallManager", "Setting maxRecordDurationMs to $duration")
      maxRecordDurationMs = duration

      // Merged with names from earlier calls, since the list is cleared only by cleanup.
      if (socketEventList != null) {
        appendSocketEventList(socketEventList)
      }

      // 쿼리 파라미터 처리
      queryParams.clear()
      val queryParamsMap = params.getMap("queryParams")?.toHashMap()
      queryParamsMap?.let {
        for (entry in it) {
          queryParams[entry.key] = entry.value.toString()
        }
      }
      // 소켓 정리
      socket?.apply {
        off()
        close()
      }

      // 소켓 옵션 설정
      socketOptions =
        IO.Options().apply {
          this.path = path
          reconnection = false
          reconnectionAttempts = 0
          query = queryParams.toQueryString()
          transports = arrayOf("websocket")
          timeout = 20000L
          forceNew = true
          extraHeaders = mapOf("authorization" to listOf(accessToken))
        }
      // Plain string concatenation: namespace is appended to url with no separator added.
      uri = URI.create(url + namespace)

      // 소켓 생성
      socket =
        IO.socket(uri, socketOptions).apply {
          // The startSession promise settles here, on a connect error or in the catch below. The
          // listeners are attached before connect(), so an early server event is not missed.
          on(Socket.EVENT_CONNECT_ERROR) { args ->
            promise.reject("START_SESSION_ERROR", (args.getOrNull(0) as? Exception)?.message ?: "Socket connection failed")
          }
          on("session.created") { args ->
            Log.d("LangCallManager", "Session created with args: $args")

            // 첫 번째 인자에서 데이터 추출
            val response = convertFirstArgToWritableMap(args)

            // A null response leaves sessionId null. forceReconnect then refuses, and the query
            // gains no id.
            sessionId = response?.getString("sessionId")
            sessionId?.let {
              queryParams["sessionId"] = it
              Log.d("LangCallManager", "Added sessionId to queryParams: $it")
            }

            // Resolves with status connected and, when the server sent an object, that payload
            // under data.
            val out =
              Arguments.createMap().apply {
                putString("status", "connected")
                response?.let { putMap("data", it) }
              }
            promise.resolve(out)
          }
        }

      // Base and configured listeners are attached before connect(). Audio focus and routing are
      // set up right after connect() is called, without waiting for the connection.
      setupSocketEventListeners()
      socket?.connect()
      setupAudioSession()
    } catch (e: Exception) {
      promise.reject("START_SESSION_ERROR", e.message, e)
    }
  }

  // =================================
  // PUBLIC API - SOCKET
  // =================================

  /**
   * 기본 소켓 이벤트 리스너를 설정합니다.
   */
  private fun setupSocketEventListeners() {
    socket?.apply {
      on(Socket.EVENT_CONNECT) {
        Log.d("LangCallManager", "socket connected with options emit client.socket.connect")
        sendEvent("client.socket.connect", Arguments.createMap())
      }

      // This runs alongside startSession's own connect-error listener, so JavaScript gets both the
      // promise rejection and this event.
      on(Socket.EVENT_CONNECT_ERROR) {
        sendEvent("client.socket.connect_error", Arguments.createMap().apply {
          putString("message", "네트워크 연결을 확인해 주세요")
        })
      }

      // Socket.IO's reason string is passed through; any other value becomes unknown.
      on(Socket.EVENT_DISCONNECT) { args ->
        val reason = args.getOrNull(0) as? String ?: "unknown"
        Log.d("LangCallManager", "socket disconnected: $reason")
        sendEvent("client.socket.disconnect", Arguments.createMap().apply {
          putString("reason", reason)
        })
      }

      // The first argument holds one clip. It is queued for playback, not forwarded to JavaScript.
      on("assistant.response.audio.done") { args ->
        args.getOrNull(0)?.let {
          Log.d("LangCallManager", "Received audio data: $it")
          handleAudioData(it)
        } ?: Log.w("LangCallManager", "No audio data received in 'assistant.response.audio.done'")
      }

      // Runs for every socket built here, so reconnect registers the configured events again.
      setupServerEventListeners()
    }
  }

  /**
   * 서버의 추가 이벤트 리스너를 설정합니다.
   */
  private fun setupServerEventListeners() {
    // Each configured name is forwarded under the same name, with the first argument converted to
    // a map, or null when it is neither a JSONObject nor a WritableMap.
    for (event in socketEventList) {
      socket?.on(event) { args ->
        val response = convertFirstArgToWritableMap(args)
        sendEvent(event, response)
      }
    }
  }

  /**
   * 소켓 이벤트 목록을 업데이트합니다.
   */
  private fun appendSocketEventList(newEvents: List<String>) {
    // Union, de-duplicate, sort: existing [a, d] plus new [d, b] becomes [a, b, d].
    socketEventList.apply {
      val updatedEvents = (this + newEvents).toSet().sorted()
      clear()
      addAll(updatedEvents)
    }
    Log.d("LangCallManager", "Updated socketEventList: $socketEventList")
  }

  /**
   * 소켓으로 이벤트를 전송합니다.
   */
  @ReactMethod
  fun emit(
    event: String,
    params: ReadableMap,
    promise: Promise,
  ) {
    // run yields null only when socket is null. Otherwise the connected or not-connected branch
    // has settled the promise or will settle it.
    val result =
      socket?.run {
        if (connected()) {
          Log.d("LangCallManager", "emitting event: $event with params: $params connected: ${connected()}")
          // ReadableMap to HashMap to JSON text to JSONObject, so Socket.IO sends a JSON object
          // instead of a Java map.
          val map = params.toHashMap()
          val jsonString = gson.toJson(map)
          emit(
            event,
            JSONObject(jsonString),
            object : AckWithTimeout(10000) {
              // Runs with the server's ack arguments. The first is converted to a map, or null.
              override fun onSuccess(vararg args: Any) {
                try {
                  val response = convertFirstArgToWritableMap(args)
                  promise.resolve(response)
                } catch (e: Exception) {
                  promise.reject("RESPONSE_PARSE_ERROR", "Failed to parse response: ${e.message}")
                }
              }

              // Called when no ack arrives within 10000 ms.
              override fun onTimeout() {
                Log.w("LangCallManager", "emit timeout for event: $event")
                promise.reject("SOCKET_EMIT_TIMEOUT", "Socket emit timeout after 30 seconds")
              }
            },
          )
        } else {
          promise.reject("SOCKET_NOT_CONNECTED", "Socket is not connected")
        }
      }
    if (result == null) {
      promise.reject("SOCKET_NOT_INITIALIZED", "Socket is not initialized")
    }
  }

  // =================================
  // PUBLIC API - AUDIO PLAYBACK
  // =================================

  /**
   * 원격 오디오 파일을 재생합니다.
   */
  @ReactMethod
  fun playRemoteAudio(
    audioFileUrl: String,
    promise: Promise,
  ) {
    // Only the empty string is rejected here. A malformed URL fails later in the download catch.
    if (audioFileUrl.isEmpty()) {
      promise.reject("INVALID_URL", "Audio file URL is required")
      return
    }

    scope.launch(Dispatchers.IO) {
      // IO 스레드에서 파일 다운로드 및 처리
      var tempFile: File? = null
      try {
        // The whole clip is read into memory on the IO dispatcher before any player work starts.
        val audioData = URL(audioFileUrl).readBytes()

        // Player and shared state are handled on the main dispatcher. Download errors land in the
        // outer catch, player errors in the inner one.
        scope.launch(Dispatchers.Main) {
          try {
            // Remote playback takes priority over server clips: whatever is playing is stopped
            // first.
            stopCurrentAudio()
            // The stopped player is released; a server clip it cut ends the queue's chain.
            mediaPlayer?.let { releasePlayer(it) }
            endAudioQueue()
            isPlayingRemoteAudio = true // 이제 메인 스레드에서 안전하게 호출됩니다.

            // A random name per clip keeps temp files apart. The file is deleted on completion, on
            // error, or when this block fails.
            tempFile = File(reactApplicationContext.cacheDir, "${UUID.randomUUID()}.m4a")
            tempFile?.writeBytes(audioData)

            mediaPlayer =
              MediaPlayer().apply {
                setAudioAttributes(audioAttributes)
                setDataSource(tempFile?.absolutePath)

                // The promise resolves only once playback starts, with the duration in
                // milliseconds and the downloaded byte count.
                setOnPreparedListener { player ->
                  player.start()
                  promise.resolve(
                    Arguments.createMap().apply {
                      putString("status", "playing")
                      putDouble("duration", player.duration.toDouble())
                      putInt("dataSize", audioData.size)
                    },
                  )
                }

                setOnCompletionListener { player ->
                  // 2. 완료 시 콜백에서도 파일 삭제 및 플래그 초기화
                  safeDeleteFile(tempFile)
                  isPlayingRemoteAudio = false
                  releasePlayer(player)
                }

                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                setOnErrorListener { player, _, _ ->
                  // 3. 에러 발생 시 콜백에서도 파일 삭제 및 플래그 초기화
                  safeDeleteFile(tempFile)
                  isPlayingRemoteAudio = false
                  releasePlayer(player)
                  promise.reject("PLAYBACK_FAILED", "Failed to play remote audio")
                  true
                }

                // Preparation is asynchronous; the listeners above settle the promise later.
                prepareAsync()
              }
          } catch (e: Exception) {
            // 4. 코루틴 관련 예외 발생 시에도 파일 삭제 및 플래그 초기화
            safeDeleteFile(tempFile)
            isPlayingRemoteAudio = false
            promise.reject("PLAYBACK_FAILED", "Failed to play remote audio: ${e.message}", e)
          }
        }
      } catch (e: Exception) {
        // 5. URL에서 데이터를 읽거나 하는 과정에서 예외 발생 시 파일 삭제
        safeDeleteFile(tempFile)
        // Reached when the URL cannot be opened or read. tempFile is still null here, so nothing
        // is deleted.
        promise.reject("DOWNLOAD_FAILED", "Failed to download audio: ${e.message}", e)
      }
    }
  }

  // =================================
  // PUBLIC API - AUDIO RECORDING
  // =================================

  /**
   * 오디오 녹음을 시작합니다.
   */
  @ReactMethod
  fun startRecording(promise: Promise) {
    // 1. 권한 및 상태 확인 (실패 시 즉시 종료)
    if (ContextCompat.checkSelfPermission(reactApplicationContext, android.Manifest.permission.RECORD_AUDIO) !=
      PackageManager.PERMISSION_GRANTED
    ) {
      promise.reject("PERMISSION_DENIED", "Audio recording permission not granted")
      return
    }

    // A non-null mediaRecorder marks an active recording. stopRecordingInternal and
    // cleanupRecording set it back to null.
    if (mediaRecorder != null) {
      promise.reject("ALREADY_RECORDING", "Recording is already in progress")
      return
    }

    // 2. 녹음 시작 (MediaRecorder 설정 및 start)
    stopRemoteAudioIfPlaying() // 녹음 시작 전 재생 중인 오디오 중단

    try {
      recordingFile = File(reactApplicationContext.cacheDir, "${UUID.randomUUID()}.m4a")
      // Cleared for each new recording so a previous auto-stop does not carry over.
      isAutoStopped = false

      // Setter order follows MediaRecorder's state machine: source, format, encoder and its
      // parameters, output file, then prepare and start. The result is mono AAC at 22050 Hz and 64
      // kbps in an MPEG-4 container.
      mediaRecorder = createMediaRecorder().also { recorder ->
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder.setAudioSamplingRate(22050)
        recorder.setAudioChannels(1)
        recorder.setAudioEncodingBitRate(64000)
        recorder.setOutputFile(recordingFile?.absolutePath)
        recorder.prepare()
        recorder.start()
      }

      // The promise resolves before the started event is sent. start_at is always null.
      promise.resolve(null)
      sendEvent("client.recording.started", Arguments.createMap().apply { putString("start_at",null) })


      // 3. 녹음 성공 후 타이머 시작
      recordingTimer = scope.launch {
        delay(maxRecordDurationMs.toLong())
        if (mediaRecorder != null) {
          isAutoStopped = true
          stopRecordingInternal()
          sendEvent("client.recording.auto_stopped", null)
        }
      }

    } catch (e: Exception) {
      // 4. 녹음 시작 실패 시 타이머와 리소스 모두 정리
      recordingTimer?.cancel()
      cleanupRecording()
      promise.reject("START_RECORDING_ERROR", e.message, e)
    }
  }

  /**
   * 오디오 녹음을 중지합니다.
   */
  @ReactMethod
  fun stopRecording(promise: Promise) {
    try {
      // 녹음 타이머 정리
      recordingTimer?.cancel()
      recordingTimer = null

      // After an auto-stop mediaRecorder is already null, so this call rejects with NOT_RECORDING.
      if (mediaRecorder == null) {
        promise.reject("NOT_RECORDING", "No recording in progress")
        return
      }

      if (!isAutoStopped) {
        stopRecordingInternal()
        sendEvent("client.recording.stopped", null)
      }

      promise.resolve(null)
    } catch (e: Exception) {
      // A failing stop, such as MediaRecorder receiving no audio, releases the recorder and
      // deletes the file.
      cleanupRecording()
      promise.reject("STOP_RECORDING_ERROR", e.message, e)
    }
  }

  /**
   * 녹음된 파일을 서버로 제출합니다.
   */
  @ReactMethod
  fun submitRecording(promise: Promise) {
    // recordingFile stays set after stopRecording and is cleared by a successful submit, so a
    // recording is uploaded successfully at most once.
    if (recordingFile == null) {
      promise.reject("NO_RECORDING", "No recording file available")
      return
    }

    scope.launch(Dispatchers.IO) {
      try {
        // The whole recording is read into memory and sent as one payload.
        val audioData = recordingFile?.readBytes()
        if (audioData != null) {
          val result = socket?.run {
            if (connected()) {
              Log.d("LangCallManager", "submitting recording with size: ${audioData.size} bytes, connected: ${connected()}")
              // Raw bytes go out as a Socket.IO binary attachment, with a 10000 ms ack timeout.
              emit("user.response.audio.done", audioData, object : AckWithTimeout(10000) {
                override fun onSuccess(vararg args: Any?) {
                  try {
                    val response = convertFirstArgToWritableMap(args)
                    promise.resolve(response)
                    // The file is deleted only after the server acknowledged it. A timeout or a
                    // parse failure keeps it for another attempt.
                    cleanupRecordingFile()
                  } catch (e: Exception) {
                    promise.reject("RESPONSE_PARSE_ERROR", "Failed to parse response: ${e.message}")
                  }
                }

                override fun onTimeout() {
                  Log.w("LangCallManager", "submit recording timeout")
                  promise.reject("SOCKET_EMIT_TIMEOUT", "Socket emit timeout after 10 seconds")
                }
              })
            } else {
              promise.reject("SOCKET_NOT_CONNECTED", "Socket is not connected")
            }
          }
          
          if (result == null) {
            promise.reject("SOCKET_NOT_INITIALIZED", "Socket is not initialized")
          }
        } else {
          promise.reject("NO_AUDIO_DATA", "Audio data is null")
        }
      } catch (e: Exception) {
        // Any exception in this block, including one thrown while emitting, is reported as
        // FILE_READ_FAILED.
        promise.reject("FILE_READ_FAILED", e.message, e)
      }
    }
  }

  // =================================
  // PRIVATE UTILITIES
  // =================================

  /**
   * 녹음 중지를 내부적으로 처리합니다.
   */
  @Synchronized
  private fun stopRecordingInternal() {
    // Synchronized: when the timer and stopRecording race, the second caller finds mediaRecorder
    // null and does nothing.
    mediaRecorder?.apply {
      try {
        // stop() throws IllegalStateException if the recorder never started. That is logged, and
        // the recorder is still reset and released.
        stop()
      } catch (e: IllegalStateException) {
        Log.w("LangCallManager", "MediaRecorder was not in recording state", e)
      }
      reset()
      release()
    }
    mediaRecorder = null
    // Also cancels the timer, so the auto-stop path leaves no job behind.
    recordingTimer?.cancel()
    recordingTimer = null
  }

  /**
   * 세션을 종료하고 모든 리소스를 정리합니다.
   */
  @ReactMethod
  fun endSession(promise: Promise) {
    // Every branch runs cleanup: after the server acks session.end, or at once when the socket is
    // disconnected or absent.
    val result = socket?.run {
      if (connected()) {
        // The ack has no timeout. cleanup runs inside it, before the promise resolves with the
        // server's reply.
        emit("session.end", Ack { args ->
          val response = convertFirstArgToWritableMap(args)
          cleanup()
          promise.resolve(response)
        })
      } else {
        cleanup()
        promise.reject("SOCKET_NOT_CONNECTED", "Socket is not connected")
      }
    }

    if (result == null) {
      cleanup()
      promise.reject("SOCKET_NOT_INITIALIZED", "Socket is not initialized")
    }
  }

  /**
   * 수신된 오디오 데이터를 큐에 추가하고 처리합니다.
   */
  private fun handleAudioData(audioData: Any) {
    // A new server clip first interrupts a clip started by playRemoteAudio.
    stopRemoteAudioIfPlaying()

    // A JSON array is converted number by number, and toByte keeps the low 8 bits, so 255 becomes
    // -1. Any other payload type drops the clip without queueing it.
    val byteArray = when (audioData) {
      is ByteArray -> audioData
      is Array<*> -> audioData.filterIsInstance<Number>().map { it.toByte() }.toByteArray()
      else -> return
    }

    // 큐 접근 동기화
    synchronized(audioQueue) {
      audioQueue.addLast(byteArray)
    }

    // Only the first clip of a burst starts the chain. Later clips are pulled by the completion
    // callbacks.
    if (!isAudioQueueProcessing) {
      processNextAudioInQueue()
    }
  }

  /**
   * FIFO of clips not yet played, guarded by synchronizing on itself.
   */
  private val audioQueue: ArrayDeque<ByteArray> = ArrayDeque()
  private fun processNextAudioInQueue() {
    // Popping a clip and setting the flag happen under one lock, so an empty queue and a false
    // flag are always set together.
    val next = synchronized(audioQueue) {
      if (audioQueue.isEmpty()) {
        isAudioQueueProcessing = false
        null
      } else {
        isAudioQueueProcessing = true
        audioQueue.removeFirst()
      }
    }

    // An empty queue ends the chain and tells JavaScript that playback finished with success true.
    if (next == null) {
      sendEvent("client.audio.end", Arguments.createMap().apply {
        putString("type", "playback")
        putBoolean("success", true)
        putDouble("timestamp", System.currentTimeMillis().toDouble())
      })
      return
    }

    var tempFile: File? = null
    try {
      // Each clip gets its own cache file because the player reads from a path. The file is
      // deleted on completion or error.
      tempFile = File(reactApplicationContext.cacheDir, "${UUID.randomUUID()}.m4a")
      tempFile.writeBytes(next)

      // A player that a stop left behind (a cut remote clip) is released before it is replaced.
      mediaPlayer?.let { releasePlayer(it) }
      mediaPlayer = MediaPlayer().apply {
        setAudioAttributes(audioAttributes)
        setDataSource(tempFile.absolutePath)

        setOnPreparedListener { player ->
          player.start()
          sendEvent("client.audio.start", Arguments.createMap().apply {
            putString("type", "playback")
            putDouble("duration", player.duration.toDouble())
            putInt("dataSize", next.size)
            putDouble("timestamp", System.currentTimeMillis().toDouble())
          })
        }

        // Completion releases this player and pulls the next clip; this is how the queue advances.
        setOnCompletionListener { player ->
          safeDeleteFile(tempFile)
          isPlayingRemoteAudio = false
          releasePlayer(player)
          processNextAudioInQueue()
        }

        // The failed clip is skipped: its file is deleted, JavaScript gets client.audio.error, and
        // the next clip is tried. Returning true suppresses the completion callback, so the queue
        // advances only once.
        setOnErrorListener { player, _, _ ->
          safeDeleteFile(tempFile)
          releasePlayer(player)
          sendEvent("client.audio.error", Arguments.createMap().apply {
            putString("type", "playback")
            putString("error", "Audio playback failed")
          })
          isPlayingRemoteAudio = false
          processNextAudioInQueue()
          true
        }

        prepareAsync()
      }
      isPlayingRemoteAudio = false
    } catch (e: Exception) {
      // Setup failures also skip the clip. The recursive call moves on, so one bad clip does not
      // stall the queue.
      safeDeleteFile(tempFile)
      sendEvent("onAudioStreamError", Arguments.createMap().apply {
        putString("type", "playback")
        putString("error", e.message)
      })
      isPlayingRemoteAudio = false
      processNextAudioInQueue()
    }
  }

  /**
   * 소켓을 재연결합니다.
   */
  private fun reconnect() {
    // Old listeners are removed before close, so the discarded socket's events do not reach
    // JavaScript.
    socket?.apply {
      off()
      close()
    }
    // The query is rebuilt from queryParams, which now includes sessionId from session.created.
    socketOptions?.apply {
      query = queryParams.toQueryString()
      Log.d("LangCallManager", "Updated query with current params: $query")
    }
    // The new socket gets the base and configured listeners but not the session.created and
    // promise listeners from startSession.
    socket = IO.socket(uri, socketOptions)
    setupSocketEventListeners()
    setupAudioSession()
    socket?.connect()
  }

  /**
   * Full screen intent 권한을 확인합니다.
   */
  @ReactMethod
  fun checkFullScreenIntentPermission(promise: Promise) {
    // The full-screen intent permission exists from API 34. Earlier versions report true.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      val nm =
        reactApplicationContext.getSystemService(
          Context.NOTIFICATION_SERVICE,
        ) as android.app.NotificationManager
      promise.resolve(nm.canUseFullScreenIntent())
    } else {
      promise.resolve(true)
    }
  }

  /**
   * When the permission is missing, this opens the app's settings page and resolves false at once.
   * The user's choice is not awaited; a later checkFullScreenIntentPermission shows it.
   */
  @ReactMethod
  fun requestFullScreenIntentPermission(promise: Promise) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      val context = reactApplicationContext
      val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      if (!nm.canUseFullScreenIntent()) {
        // 권한 설정 화면으로 이동
        val intent = Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT).apply {
          data = Uri.fromParts("package", context.packageName, null)
          // NEW_TASK is needed because the activity is started from the application context, not
          // an activity.
          flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        safedk_ReactApplicationContext_startActivity_2f54f400e30ce22c74dbc0f468d5e686(context, intent)
        promise.resolve(false) // 현재 권한 없음
      } else {
        Log.d("FSIntent", "이미 전체화면 알림 권한이 있음")
        promise.resolve(true) // 이미 권한 있음
      }
    } else {
      promise.resolve(true)
    }
  }

  /**
   * 강제로 소켓을 재연결합니다.
   */
  @ReactMethod
  fun forceReconnect(promise: Promise) {
    // sessionId is set only by session.created and cleared by cleanup, so this rejects before the
    // first session is created and after endSession.
    if (sessionId == null) {
      promise.reject("RECONNECT_ERROR", "Session ID is null")
      return
    }

    try {
      // Errors while building the new socket reject here. The connection itself completes later
      // and is reported through client.socket.connect.
      reconnect()
      promise.resolve(null)
    } catch (e: Exception) {
      promise.reject("RECONNECT_ERROR", e.message, e)
    }
  }

  /**
   * 오디오 세션을 설정합니다.
   */
  private fun setupAudioSession() {
    // Without an AudioManager nothing is requested or routed.
    val am =
      reactApplicationContext.getSystemService(AudioManager::class.java)
        ?: return

    // Transient focus is requested. The change listener only logs, so a focus loss does not pause
    // playback here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // A reconnect asks again with the same request, so cleanup has one request to abandon.
      val focusRequest = audioFocusRequest ?:
        AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
          .setAudioAttributes(audioAttributes)
          .setOnAudioFocusChangeListener { focusChange ->
            Log.d("LangCallManager", "AudioFocus changed: $focusChange")
          }.build()
      audioFocusRequest = focusRequest
      val result = am.requestAudioFocus(focusRequest)
      Log.d("LangCallManager", "Audio focus result (O+): $result")
    } else {
      val listener = audioFocusListener ?:
        AudioManager.OnAudioFocusChangeListener { focusChange -> Log.d("LangCallManager", "AudioFocus changed: $focusChange") }
      audioFocusListener = listener
      val result =
        am.requestAudioFocus(
          listener,
          AudioManager.STREAM_MUSIC,
          AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
        )
      Log.d("LangCallManager", "Audio focus result (<O): $result")
    }

    // A. 블루투스 헤드셋 연결 상태 확인
    val devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
    // The first output of either Bluetooth type is chosen; A2DP and SCO are treated alike.
    val bluetoothDevice =
      devices.firstOrNull {
        it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
      }

    // B. 내부 스피커 강제 설정 및 블루투스 연결 우선
    am.mode = AudioManager.MODE_NORMAL

    // On API 31 and later the communication device is set. Before that a Bluetooth device gets no
    // explicit routing, while the speaker fallback turns speakerphone on.
    if (bluetoothDevice != null) {
      Log.d("LangCallManager", "Using Bluetooth device: ${bluetoothDevice.productName}")
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        am.setCommunicationDevice(bluetoothDevice)
      }
    } else {
      Log.d("LangCallManager", "Using device speaker")
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val speaker = devices
          .firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
        speaker?.let { am.setCommunicationDevice(it) }
      } else {
        am.isSpeakerphoneOn = true
      }
    }
  }

  /**
   * 재생 중인 원격 오디오를 우선순위에 따라 중지합니다.
   */
  private fun stopRemoteAudioIfPlaying() {
    // Acts only on a playRemoteAudio clip that is actually playing. The player is stopped but not
    // released; the next playback path releases it.
    if (isPlayingRemoteAudio && mediaPlayer?.isPlaying == true) {
      Log.d("LangCallManager", "Remote audio stopped (priority override)")
      try {
        mediaPlayer?.stop()
      } catch (e: IllegalStateException) {
        Log.w("LangCallManager", "MediaPlayer was not in valid state for stop", e)
      }
      isPlayingRemoteAudio = false
    }
  }

  /**
   * 현재 재생 중인 오디오를 중지합니다.
   */
  internal fun stopCurrentAudio() {
    // Stops the current player whatever started it, but neither releases it nor clears flags;
    // callers do that.
    mediaPlayer?.let { player ->
      try {
        if (player.isPlaying) {
          player.stop()
        } else {
          Log.d("LangCallManager", "MediaPlayer was not playing, no action taken")
        }
      } catch (e: IllegalStateException) {
        Log.w("LangCallManager", "MediaPlayer was not in valid state for stop", e)
      }
    }
  }

  /**
   * Drops the queued server clips and ends the chain: a released player fires no completion that
   * would advance it.
   */
  private fun endAudioQueue() {
    synchronized(audioQueue) {
      audioQueue.clear()
      isAudioQueueProcessing = false
    }
  }

  /**
   * Releases [player], and forgets it when it is the current one.
   */
  private fun releasePlayer(player: MediaPlayer) {
    // The identity check keeps a late callback from an older player from clearing a newer one.
    if (mediaPlayer === player) mediaPlayer = null
    player.release()
  }

  /**
   * Null and missing files are no-ops. Delete errors are logged, not thrown.
   */
  internal fun safeDeleteFile(file: File?) {
    file?.let {
      try {
        if (it.exists()) {
          val deleted = it.delete()
          Log.d("LangCallManager", "File ${it.name} deletion: $deleted")
        } else {
          Log.d("LangCallManager", "File ${it.name} does not exist, no action taken")
        }
      } catch (e: Exception) {
        Log.w("LangCallManager", "Error deleting file: ${it.name}", e)
      }
    }
  }

  /**
   * Emits to JavaScript's DeviceEventEmitter. params may be null for events that carry no data.
   */
  private fun sendEvent(eventName: String, params: Any?) {
    reactApplicationContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(eventName, params)
  }

  /**
   * The Context constructor exists from API 31; older versions use the no-argument one.
   */
  private fun createMediaRecorder(): MediaRecorder {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      MediaRecorder(reactApplicationContext)
    } else {
      @Suppress("DEPRECATION")
      MediaRecorder()
    }
  }

  /**
   * Releases without calling stop(), so a recorder still running is discarded along with its file.
   */
  private fun cleanupRecording() {
    mediaRecorder?.apply {
      try {
        release()
      } catch (e: Exception) {
        Log.w("LangCallManager", "Error releasing MediaRecorder", e)
      }
    }
    mediaRecorder = null
    cleanupRecordingFile()
  }

  /**
   * Deletes the file and forgets it, so submitRecording afterwards rejects with NO_RECORDING.
   */
  internal fun cleanupRecordingFile() {
    recordingFile?.let {
      try {
        if (it.exists()) {
          val deleted = it.delete()
          Log.d("LangCallManager", "Recording file ${it.name} deletion: $deleted")
        } else {
          Log.d("LangCallManager", "Recording file ${it.name} does not exist, no action taken")
        }
      } catch (e: Exception) {
        Log.w("LangCallManager", "Error deleting recording file: ${it.name}", e)
      }
    }
    recordingFile = null
  }

  /**
   * The order is: playback stopped, recorder released, timer cancelled, player released, queue
   * emptied, focus abandoned, then socket and session state reset. socketEventList and queryParams
   * are emptied so the next startSession starts only from its own values.
   */
  private fun cleanup() {
    // 모든 재생 중인 오디오 중지
    stopCurrentAudio()

    // 리소스 정리
    cleanupRecording()
    recordingTimer?.cancel()
    recordingTimer = null

    // MediaPlayer 정리
    mediaPlayer?.apply {
      try {
        if (isPlaying) stop()
        reset()
        release()
      } catch (e: Exception) {
        Log.w("LangCallManager", "Error releasing MediaPlayer", e)
      }
    }
    mediaPlayer = null
    isPlayingRemoteAudio = false
    endAudioQueue()

    // 오디오 포커스 반납
    reactApplicationContext.getSystemService(AudioManager::class.java)?.let { am ->
      audioFocusRequest?.let { am.abandonAudioFocusRequest(it) }
      audioFocusListener?.let { am.abandonAudioFocus(it) }
    }
    audioFocusRequest = null
    audioFocusListener = null

    // 소켓 정리
    opened = false
    socket?.close()
    sessionId = null
    socket = null
    socketEventList.clear()
    queryParams.clear()
  }

  /**
   * Returns null for empty args and for anything other than a WritableMap or JSONObject. Gson
   * parses every JSON number as a Double, so {"n":3} reaches JavaScript with n as 3.0.
   */
  fun convertFirstArgToWritableMap(args: Array<out Any?>): WritableMap? {
    val response = args.getOrNull(0) ?: return null
    return when (response) {
      is WritableMap -> response
      is JSONObject -> {
        val jsonString = response.toString()
        val map: Map<String, Any> = Gson().fromJson(jsonString, Map::class.java) as Map<String, Any>
        Arguments.makeNativeMap(map)
      }
      else -> null
    }
  }
}

/**
 * The pairs URL-encoded as key=value and joined with &, for the socket's query.
 */
private fun Map<String, String>.toQueryString(): String =
  entries.joinToString("&") { (key, value) -> "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}" }
