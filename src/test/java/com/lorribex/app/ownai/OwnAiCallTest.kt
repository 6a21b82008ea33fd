/*
 * Runs a realtime AI call through the JS bridge against a local realtime server. The tests cover a
 * call that streams audio both ways and then ends, a start that the server refuses or that cannot
 * connect, and a call ended by losing audio focus. Each test reads state from getStatus and from
 * bridge event names, and await() waits up to 5 s, since the socket works on its own thread. The
 * microphone is set up at construction, and the server is closed after each test.
 */
package com.lorribex.app.ownai

import android.media.AudioManager
import com.lorribex.app.MainApplication
import com.lorribex.app.example.JsBridge
import com.lorribex.app.example.Phone
import com.lorribex.app.stubs.RealtimeServer
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OwnAiCallTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val bridge = JsBridge(app)
    private val server = RealtimeServer()

    init {
        Phone.setUpMicrophone()
    }

    @After
    fun stopServer() = server.close()

    private fun call(method: String, args: String = "") = bridge.call("OwnAiCall.$method", args).await()

    private fun status() = JsBridge.plain(call("getStatus").value) as Map<*, *>

    private fun events() = bridge.events.map { it.name }

    /**
     * The event name is the assertion message, so a timeout names the event that never came.
     */
    private fun await(event: String) = assertTrue(event, JsBridge.idleUntil(5000) { event in events() })

    @Test
    fun aCallStreamsBothWaysAndEnds() {
        // The three arguments are the server URL, a token and a third string, each quoted and
        // separated by spaces.
        val started = call("startCall", "\"${server.url}\" \"t0k3n\" \"c=1\"")
        // The start resolves with the audio device in use, here the speaker.
        assertEquals(mapOf("audioDevice" to "speaker"), JsBridge.plain(started.value))
        // Filtered to these two names, the connection event must come before the call's start.
        assertEquals(listOf("own-ai.ws-connected", "own-ai.call.started"), events().filter { it == "own-ai.ws-connected" || it == "own-ai.call.started" })
        // Waiting for stop-stream gives the server time to receive appended audio before the next
        // line checks for it.
        await("own-ai.audio.stop-stream")
        assertTrue("input_audio_buffer.append" in server.received)
        assertTrue("own-ai.audio.start-stream" in events())
        val callEvents = bridge.events.filter { it.name == "own-ai.call.event" }.map { (JsBridge.plain(it.data) as Map<*, *>)["type"] }
        // The first three call events are speech start, speech stop and the end of the response
        // audio, in that order.
        assertEquals(listOf("input_audio_buffer.speech_started", "input_audio_buffer.speech_stopped", "response.audio.done"), callEvents.take(3))
        assertEquals("opened", status()["status"])

        call("endCall")
        await("own-ai.ws-closed")
        assertTrue("session.end" in server.received)
        assertTrue("own-ai.call.ended" in events())
        assertEquals("closed", status()["status"])
    }

    @Test
    fun aCallThatCannotStartRejectsItsStartAndCloses() {
        // With an empty token the server refuses, and the start rejects with the server's code.
        assertEquals("unauthorized", call("startCall", "\"${server.url}\" \"\" \"\"").code)
        await("own-ai.call.error")
        val status = status()
        assertEquals("error", status["status"])
        // The server error keeps the HTTP status, which is a Double after plain conversion,
        // together with the code and message.
        assertEquals(mapOf("status" to 401.0, "code" to "unauthorized", "message" to "no token"), status["serverError"])

        // A port bound and closed at once refuses the connection, so the start rejects as
        // WS_FAILED and the status goes back to closed.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertEquals("WS_FAILED", call("startCall", "\"ws://127.0.0.1:$closedPort/realtime\" \"t0k3n\" \"\"").code)
        assertEquals("closed", status()["status"])
    }

    @Test
    fun losingAudioFocusEndsTheCall() {
        call("startCall", "\"${server.url}\" \"t0k3n\" \"\"")
        // The focus listener is added on the socket's thread just after the promise resolves.
        assertTrue(JsBridge.idleUntil(5000) {
            // Focus loss is sent again on every poll, because the first ones can arrive before the
            // listener exists.
            Phone.changeAudioFocus(app, AudioManager.AUDIOFOCUS_LOSS)
            "own-ai.ws-closed" in events()
        })
        // A loss of audio focus is recorded as a client error with this code.
        assertEquals("audio_session_interrupted", (status()["clientError"] as Map<*, *>)["code"])
    }
}
