/*
 * Stand-in for the Own AI realtime WebSocket server (the real one can't be had here), on okhttp's
 * MockWebServer at a local port, doing the server's part as OwnAiCallController's calls show it.
 */
package com.lorribex.app.stubs

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.Closeable
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class RealtimeServer : Closeable {
    private val server = MockWebServer()
    private val gson = Gson()

    /** The type of every message that a client sent, in order. */
    val received = CopyOnWriteArrayList<String>()

    /** Where a call connects: ws://127.0.0.1:PORT/realtime */
    val url: String

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().withWebSocketUpgrade(Session(request.getHeader("authorization")))
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        url = "ws://127.0.0.1:${server.port}/realtime"
    }

    private inner class Session(private val authorization: String?) : WebSocketListener() {
        private var chunks = 0
        private var turn = 0

        private fun send(socket: WebSocket, type: String, vararg fields: Pair<String, Any>) =
            socket.send(gson.toJson(mapOf("event_id" to UUID.randomUUID().toString(), "type" to type) + fields))

        override fun onOpen(webSocket: WebSocket, response: Response) {
            if (authorization.isNullOrBlank() || authorization.removePrefix("Bearer").isBlank()) {
                send(webSocket, "error", "error" to mapOf("status" to 401, "code" to "unauthorized", "message" to "no token"))
                return
            }
            send(webSocket, "session.updated", "session" to mapOf(
                "callId" to UUID.randomUUID().toString(), "ownAiId" to "own-ai-1",
                "callExpiredAt" to "2030-01-01T00:00:00Z", "remainingTimeThisWeek" to 3600,
            ))
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val type = JsonParser.parseString(text).asJsonObject.get("type").asString
            received.add(type)
            when (type) {
                // The user's first chunk of speech, and every 20th after it, ends a turn that gets a spoken reply:
                // 16-bit mono PCM at 24 kHz.
                "input_audio_buffer.append" -> if (chunks++ % 20 == 0) {
                    val item = "item-${++turn}"
                    send(webSocket, "input_audio_buffer.speech_started", "item_id" to item)
                    send(webSocket, "input_audio_buffer.speech_stopped", "item_id" to item)
                    send(webSocket, "conversation.item.created")
                    repeat(3) {
                        // Each delta is 4800 bytes, 2400 samples or 100 ms at 24 kHz: a fixed 500
                        // Hz square tone rather than generated speech, so each reply lasts 300 ms.
                        val pcm = ByteArray(4800) { i -> (if (i % 96 < 48) 40 else -40).toByte() }
                        send(webSocket, "response.audio.delta", "item_id" to item, "delta" to Base64.encodeToString(pcm, Base64.NO_WRAP))
                    }
                    send(webSocket, "response.audio.done", "item_id" to item)
                }
                "session.end" -> {
                    send(webSocket, "session.ended")
                    webSocket.close(1000, "session ended")
                }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, reason)
        }
    }

    override fun close() = server.shutdown()
}
