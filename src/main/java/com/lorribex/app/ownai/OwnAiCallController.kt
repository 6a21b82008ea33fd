/*
 * Runs one realtime voice call over a WebSocket: connect opens the socket, incoming text frames go
 * to OwnAiRealtimeEventHandler, and its callbacks drive the call status, audio playback and the
 * events sent to React Native. A session-update event starts the recorder, player and audio focus
 * and resolves the promise with the current audio device, while a server error or socket failure
 * rejects it. Recorded audio goes back to the server as base64 input_audio_buffer.append messages.
 * The volatile status gates which events are acted on, and once ERROR is set no later step in this
 * class replaces it.
 */
package com.lorribex.app.ownai

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.lorribex.app.audio.AudioFocusEventListener
import com.lorribex.app.audio.AudioPlayer
import com.lorribex.app.audio.AudioRecorder
import com.lorribex.app.audio.AudioSessionManager
import com.lorribex.app.bridge.writableMapOf
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class OwnAiCallController(
    private val wsEndpoint: String,
    private val authToken: String,
    private val cookie: String,
    private val promise: Promise,
    private val audioSessionManager: AudioSessionManager,
    private val reactNativeEventHandler: OwnAiCallReactNativeEvents
) {
    companion object {
        const val SAMPLE_RATE = 24000
    }

    /**
     * Error reported by the server in an error event, kept so getStatus can report it.
     */
    data class ServerError(
        val status: Int,
        val code: String,
        val message: String
    )

    /**
     * Device-side error, set in this class only when audio focus is lost.
     */
    data class ClientError(
        val code: ClientErrorCode,
        val message: String,
    )

    enum class ClientErrorCode {
        AUDIO_SESSION_INTERRUPTED;

        /**
         * Lowercase name, e.g. AUDIO_SESSION_INTERRUPTED is reported to JS as
         * audio_session_interrupted.
         */
        override fun toString(): String {
            return this.name.lowercase()
        }
    }

    /**
     * OPENING lasts until the first session update, OPENED while media runs, CLOSING after close()
     * asks the server to end, then CLOSED or ERROR.
     */
    enum class Status {
        OPENING,
        OPENED,
        CLOSING,
        CLOSED,
        ERROR;

        override fun toString(): String {
            return this.name.lowercase()
        }
    }


    /**
     * Volatile so that writes made in socket and audio focus callbacks are visible to getStatus
     * and to the guards in the event handlers.
     */
    @Volatile
    private var status: Status = Status.OPENING
    @Volatile
    private var serverError: ServerError? = null
    @Volatile
    private var clientError: ClientError? = null
    /**
     * Set by connect(), so until then send() returns false and close() sends nothing.
     */
    private var ws: WebSocket? = null
    /**
     * The recorder hands each chunk to onAudioBase64DataRecorded, which streams it to the server.
     */
    val audioRecorder: AudioRecorder = AudioRecorder(::onAudioBase64DataRecorded)
    val audioPlayer: AudioPlayer = AudioPlayer(SAMPLE_RATE, reactNativeEventHandler)
    /**
     * Receives each text frame through onReceiveRealtimeEvent and calls back into the methods
     * below.
     */
    private val realtimeEventHandler = OwnAiRealtimeEventHandler(object : OwnAiRealtimeEventHandlerEvents {
        // ERROR is set before closed(), which keeps it, so afterwards getStatus reports error
        // with serverError set. A call that had not started yet rejects its start.
        override fun realTimeDidReceiveError(data: RealTimeEventErrorResponse) {
            reactNativeEventHandler.onError(data)
            status = Status.ERROR
            serverError = ServerError(data.error.status, data.error.code, data.error.message)
            promise.reject(data.error.code, data.error.message)
            closed()
        }

        override fun realTimeDidReceiveSessionEnded(data: RealTimeEventResponse) {
            // closed() keeps ERROR, so a call that ended in an error sends no onCallEnded.
            closed()

            if (status == Status.ERROR) return

            status = Status.CLOSED
            reactNativeEventHandler.onCallEnded(data)
        }

        override fun realTimeDidReceiveAudioDone(data: RealTimeEventAudioDoneResponse) {
            reactNativeEventHandler.onEvent(data)
        }

        override fun realTimeDidReceiveSpeechStarted(data: RealTimeEventSpeechResponse) {
            // Playback pauses at speech started and resumes at speech stopped, but only while the
            // call is OPENED.
            if (status != Status.OPENED) return

            reactNativeEventHandler.onEvent(data)
            audioPlayer.pause()
        }

        override fun realTimeDidReceiveSessionUpdate(data: RealTimeEventSessionUpdatedResponse) {
            // Each session-update event on an opening or open call calls start() again, which
            // resolves the promise and adds another focus listener; a closing or closed call
            // stays so.
            if (status != Status.OPENING && status != Status.OPENED) return
            start(data)
        }

        override fun realTimeDidReceiveSpeechStopped(data: RealTimeEventSpeechResponse) {
            if (status != Status.OPENED) return

            reactNativeEventHandler.onEvent(data)
            audioPlayer.resume()
        }

        override fun realTimeDidReceiveConversationItemCreated(data: RealTimeEventItemCreatedResponse) {

        }

        override fun realtimeDidReceiveDelta(delta: RealTimeEventDeltaResponse) {
            // Audio deltas that arrive before start() or after closing begins are dropped, and
            // each accepted one is scheduled under its item id.
            if (status != Status.OPENED) return

            audioPlayer.schedule(delta.itemId, delta.delta)
        }

        override fun realtimeDidReceiveEvent(data: RealTimeEventResponse) {
            // Generic events go to JS without changing status or audio.
            reactNativeEventHandler.onEvent(data)
        }
    })

    private fun audioFocusListener() = object : AudioFocusEventListener {
        override fun onLossFocus() {
            // Focus loss marks the call ERROR with an audio_session_interrupted client error, then
            // close() asks the server to end; because ERROR is kept, getStatus goes on reporting
            // it.
            status = Status.ERROR
            clientError = ClientError(ClientErrorCode.AUDIO_SESSION_INTERRUPTED, "다른 미디어 재생으로 통화가 끊어졌어요")
            close()
        }

        // Regaining focus does not restart the call.
        override fun onGainFocus() {}
    }

    private fun start(data: RealTimeEventSessionUpdatedResponse) {
        // Media starts and JS gets onCallStarted before the promise resolves, and the status
        // becomes OPENED only after that.
        startMedia()
        reactNativeEventHandler.onCallStarted(data)

        // Resolves with a map holding audioDevice, and through writableMapOf a value type it does
        // not handle becomes null.
        promise.resolve(
            writableMapOf("audioDevice" to audioSessionManager.getCurrentAudioDevice())
        )

        status = Status.OPENED
        audioSessionManager.addListener(audioFocusListener())
    }

    fun getStatus(): WritableMap {
        // e.g. after focus loss this gives {status: "error", serverError: null, clientError:
        // {code: "audio_session_interrupted", message: ...}}.
        return StatusBuilder()
            .setStatus(this.status)
            .setServerError(this.serverError)
            .setClientError(this.clientError)
            .build()
    }

    fun connect() {
        // Each connect() builds its own OkHttpClient.
        val client = OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)
            .pingInterval(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
        // The token is sent as a Bearer authorization header and the cookie string as given.
        val request = Request.Builder().url(wsEndpoint)
            .addHeader("authorization", "Bearer $authToken")
            .addHeader("cookie", cookie)
            .build()
        val webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // Opening the socket only notifies JS, and the call stays OPENING until the server
                // sends a session update.
                reactNativeEventHandler.onConnected()
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                // OkHttp calls this on its reader thread, so the realtime callbacks above run
                // there too.
                realtimeEventHandler.onReceiveRealtimeEvent(text)
            }

            // On failure JS is notified, a call that had not started yet rejects its start, and
            // the call closes.
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Log.d("OwnAiAndroid", "ws failed ${t.message}")
                reactNativeEventHandler.onFailed(t.message ?: "unknown error")
                promise.reject("WS_FAILED", t.message ?: "unknown error", t)
                closed()
            }


            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                // JS hears onClosed for any clean close, including one this class starts with code
                // 1000 in closed().
                super.onClosed(webSocket, code, reason)
                reactNativeEventHandler.onClosed()
                closed()
            }
        })
        this.ws = webSocket
    }

    private fun onAudioBase64DataRecorded(encodedBase64Data: String) {
        this.send(
            OwnAiWsSendable.Builder()
                .setType("input_audio_buffer.append")
                .addBody("audio", encodedBase64Data)
                .build()
        )
    }

    private fun send(sendable: OwnAiWsSendable): Boolean {
        // Returns false when there is no socket or when OkHttp refuses the frame, e.g. because the
        // socket is closing or its outgoing queue is full, and the failure is reported nowhere
        // else.
        return this.ws?.send(sendable.serialize()) ?: false
    }

    /**
     * Client-side end: OPENED or OPENING becomes CLOSING, session.end is sent and media stops,
     * while the socket stays open for the server's session-ended event, which runs closed().
     */
    fun close() {
        if (status == Status.OPENED || status == Status.OPENING) {
            status = Status.CLOSING
        }
        this.send(OwnAiWsSendable.Builder().setType("session.end").build())
        stopMedia()
    }

    fun closed() {
        // Code 1000 is a normal closure, and OkHttp then finishes the close handshake and calls
        // onClosed, which runs closed() again.
        this.ws?.close(1000, "user closed the connection")
        stopMedia()
        // ERROR is kept so that an earlier failure is not overwritten.
        if (status != Status.ERROR) status = Status.CLOSED
    }

    private fun startMedia() {
        // Focus is requested before the player and recorder start, and stopMedia undoes these
        // steps in reverse order.
        audioSessionManager.requestAudioFocus()
        audioPlayer.start()
        audioRecorder.start()
    }

    private fun stopMedia() {
        audioRecorder.stop()
        audioPlayer.stop()
        audioSessionManager.abandonAudioFocus()
    }

    /**
     * Builds the getStatus map, in which status is required and both error keys are always
     * present, holding null when unset.
     */
    class StatusBuilder {
        private var status: Status? = null
        private var serverError: ServerError? = null
        private var clientError: ClientError? = null

        fun setStatus(status: Status): StatusBuilder {
            this.status = status
            return this
        }

        fun setServerError(error: ServerError?): StatusBuilder {
            this.serverError = error
            return this
        }

        fun setClientError(error: ClientError?): StatusBuilder {
            this.clientError = error
            return this
        }

        fun build(): WritableMap {
            // getStatus always sets a status, so it never reaches this throw.
            if (status == null) {
                throw IllegalArgumentException("Status must be set")
            }

            val map = Arguments.createMap()

            map.putString("status", status.toString())

            if (serverError != null) {
                val serverErrorMap = Arguments.createMap()
                // The !! is needed because Kotlin cannot smart-cast a mutable property.
                serverErrorMap.putInt("status", serverError!!.status)
                serverErrorMap.putString("code", serverError!!.code)
                serverErrorMap.putString("message", serverError!!.message)
                map.putMap("serverError", serverErrorMap)
            } else {
                map.putNull("serverError")
            }


            if (clientError != null) {
                val clientErrorMap = Arguments.createMap()
                clientErrorMap.putString("code", clientError!!.code.toString())
                clientErrorMap.putString("message", clientError!!.message)
                map.putMap("clientError", clientErrorMap)
            } else {
                map.putNull("clientError")
            }

            return map
        }
    }
}
