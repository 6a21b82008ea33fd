/*
 * Drives the language call module through the JS bridge against a local socket server. It covers
 * starting a session and its error codes, emits and their acks, forced reconnects, recording and
 * submitting, and playing the server's audio and remote clips. Emits, reconnects and submits
 * reject with codes until startSession resolves, and again after endSession. The tests watch the
 * module through the names of bridge events and wait for them with idleUntil, because the socket,
 * recorder and players work off the test thread. The media player is set up at construction, and
 * the server is closed after each test.
 */
package com.lorribex.app.langcall

import android.Manifest
import android.media.AudioManager
import android.provider.Settings
import com.lorribex.app.MainApplication
import com.lorribex.app.example.JsBridge
import com.lorribex.app.example.Phone
import com.lorribex.app.stubs.ImageServer
import com.lorribex.app.stubs.LangCallServer
import org.junit.After
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class LangCallManagerTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val bridge = JsBridge(app)
    /**
     * This socket path is the same one passed in every startSession payload below.
     */
    private val server = LangCallServer("/lang/socket.io")

    init {
        // Runs at construction, before any test body calls the module.
        Phone.setUpMediaPlayer()
    }

    @After
    fun stopServer() = server.close()

    /**
     * Each call awaits its promise for up to timeoutMs, 5 s by default.
     */
    private fun call(method: String, args: String = "", timeoutMs: Long = 5000) =
        bridge.call("LangCallManager.$method", args).await(timeoutMs)

    private fun map(promise: JsBridge.JsPromise) = JsBridge.plain(promise.value) as Map<*, *>

    private fun eventNames() = bridge.events.map { it.name }

    /**
     * Looked up on every use, so it reflects the module instance the bridge holds at that moment.
     */
    private val manager get() = bridge.module("LangCallManager") as LangCallManager

    /** Waits until the player that plays now is released, as it is once its clip ends. */
    private fun currentPlayerIsReleasedWhenDone() = manager.mediaPlayer!!.let { player ->
        JsBridge.idleUntil(5000) { shadowOf(player).state == ShadowMediaPlayer.State.END }
    }

    /** The server answers a spoken reply with its audio; true once that audio starts playing. */
    private fun serverAudioPlays(): Boolean {
        // Counts the starts seen so far, so a second or third check needs one more start and not
        // just any earlier one.
        val starts = eventNames().count { it == "client.audio.start" }
        // The emit's arguments are the event name and an empty JSON object, separated by a space.
        call("emit", "\"user.response.audio.done\" {}")
        return JsBridge.idleUntil(5000) { eventNames().count { it == "client.audio.start" } > starts }
    }

    private fun startSession(maxRecordDurationMs: Int = 60000): String {
        // assistant.response.text, listed in socketEventList, later shows up among the bridge
        // events; connecting can be slow, so this call waits up to 20 s.
        val started = call("startSession", """{"url":"${server.url}","path":"/lang/socket.io","namespace":"/call","accessToken":"t",
            "maxRecordDurationMs":$maxRecordDurationMs,"socketEventList":["assistant.response.text"]}""", timeoutMs = 20_000)
        assertEquals("connected", map(started)["status"])
        // The session id is read from data.sessionId in the resolved map.
        return (map(started)["data"] as Map<*, *>)["sessionId"] as String
    }

    @Test
    fun aSessionStartsEmitsReconnectsAndEnds() {
        // Before any session exists, emit and forceReconnect reject with these codes.
        assertEquals("SOCKET_NOT_INITIALIZED", call("emit", "\"x\" {}").code)
        assertEquals("RECONNECT_ERROR", call("forceReconnect").code)
        // An empty access token is rejected as INVALID_PARAMS.
        assertEquals("INVALID_PARAMS", call("startSession", """{"url":"${server.url}","path":"/lang/socket.io","namespace":"/call","accessToken":""}""").code)
        // Binds a free port and closes it at once, so a connection to it is refused and the start
        // fails with START_SESSION_ERROR.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertEquals("START_SESSION_ERROR", call("startSession", """{"url":"http://127.0.0.1:$closedPort","path":"/lang/socket.io","namespace":"/call",
            "accessToken":"t","maxRecordDurationMs":60000}""").code)

        val sessionId = startSession()
        assertTrue(JsBridge.idleUntil(3000) { "client.socket.connect" in eventNames() })
        val ack = map(call("emit", "\"user.message\" {\"text\":\"hi\"}"))
        // The test server's ack holds what it received.
        assertEquals(mapOf("text" to "hi"), ack["received"])

        assertTrue(!call("forceReconnect").rejected)
        // The reconnect shows up as a second client.socket.connect event.
        assertTrue(JsBridge.idleUntil(3000) { eventNames().count { it == "client.socket.connect" } == 2 })
        // After the reconnect, the server still sees the same session id.
        assertEquals(sessionId, map(call("emit", "\"user.message\" {}"))["sessionId"])

        assertEquals("ended", map(call("endSession"))["status"])
        // Ending the session gives up audio focus.
        assertNotNull(shadowOf(app.getSystemService(AudioManager::class.java)).lastAbandonedAudioFocusRequest)
        assertEquals("SOCKET_NOT_INITIALIZED", call("emit", "\"x\" {}").code)
        // After the end, the module rejects just as it did before startSession.
        assertEquals("RECONNECT_ERROR", call("forceReconnect").code)
    }

    @Test
    fun aRecordingIsSubmittedAndTheServersAudioPlaysInOrder() {
        startSession()
        // Without RECORD_AUDIO, recording cannot start even with a session open.
        assertEquals("PERMISSION_DENIED", call("startRecording").code)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Nothing has been recorded yet, so submitting rejects.
        assertEquals("NO_RECORDING", call("submitRecording").code)
        assertTrue(!call("startRecording").rejected)
        assertEquals("ALREADY_RECORDING", call("startRecording").code)
        // Records for about 300 ms so that there are bytes to submit.
        JsBridge.idleUntil(300) { false }
        assertTrue(!call("stopRecording").rejected)
        assertEquals("NOT_RECORDING", call("stopRecording").code)

        val submitted = map(call("submitRecording"))
        // bytes comes back as a Double after plain conversion; more than zero means audio was
        // recorded.
        assertTrue((submitted["bytes"] as Double) > 0)
        assertTrue(JsBridge.idleUntil(5000) { "client.audio.start" in eventNames() })
        assertTrue(currentPlayerIsReleasedWhenDone())
        // The ack's callback resolves before it drops the file; the server's reply comes after it.
        assertTrue(JsBridge.idleUntil(5000) { "client.audio.end" in eventNames() })
        // The submitted recording is gone, so a second submit rejects.
        assertEquals("NO_RECORDING", call("submitRecording").code)
        val order = eventNames().filter { it.startsWith("client.audio") || it.startsWith("assistant") }
        // The text event comes before the audio starts and ends.
        assertEquals(listOf("assistant.response.text", "client.audio.start", "client.audio.end"), order)
    }

    @Test
    fun serverAudioPlaysAfterARemoteClipOrTheSessionsEndCutIt() {
        // This test sets up the media player again, with 60_000 in place of the default.
        Phone.setUpMediaPlayer(60_000)
        startSession()
        assertTrue(serverAudioPlays())
        // The remote clip plays over the server's audio, yet the server's next reply must still
        // play.
        call("playRemoteAudio", "\"${ImageServer().url}/clip.png\"")
        assertTrue(serverAudioPlays())
        // After the session ends and a new one starts, the server's audio must be able to play
        // again.
        call("endSession")
        startSession()
        assertTrue(serverAudioPlays())
    }

    @Test
    fun aRecordingStopsByItselfAfterItsLongestDuration() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // A limit of 300 ms, well within the 3 s wait below.
        startSession(maxRecordDurationMs = 300)
        call("startRecording")
        assertTrue(JsBridge.idleUntil(3000) { "client.recording.auto_stopped" in eventNames() })
        // The auto stop left no recording running.
        assertEquals("NOT_RECORDING", call("stopRecording").code)
    }

    @Test
    fun remoteAudioPlaysFromAUrl() {
        // An empty URL is rejected before any playback starts.
        assertEquals("INVALID_URL", call("playRemoteAudio", "\"\"").code)
        val clip = "\"${ImageServer().url}/clip.png\""
        val playing = map(call("playRemoteAudio", clip))
        assertEquals("playing", playing["status"])
        assertEquals(400.0, playing["duration"])
        assertTrue(currentPlayerIsReleasedWhenDone())
        // A clip that the phone's player can't open rejects the call.
        ShadowMediaPlayer.setMediaInfoProvider { null }
        assertEquals("PLAYBACK_FAILED", call("playRemoteAudio", clip).code)
    }

    @Test
    fun withoutFullScreenIntentPermissionItsSettingsOpen() {
        assertEquals(false, call("checkFullScreenIntentPermission").value)
        assertEquals(false, call("requestFullScreenIntentPermission").value)
        // The request opens the system settings screen for this permission.
        assertEquals(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, shadowOf(app).nextStartedActivity.action)
    }
}
