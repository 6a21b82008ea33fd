/*
 * Reads the "type" field of each realtime socket message, parses the whole text with Gson into the
 * matching response class, and calls the matching receiver method. Types not listed here go to
 * realtimeDidReceiveEvent as a plain event. The handler logs the text and drops the message if any
 * step throws: text that is not a JSON object, a type that is not a string, a Gson error, or an
 * exception from the receiver method itself, because that call runs inside the same try.
 */
package com.lorribex.app.ownai

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParser

/**
 * Receiver methods run on whichever thread calls onReceiveRealtimeEvent.
 */
interface OwnAiRealtimeEventHandlerEvents {
    fun realTimeDidReceiveError(data: RealTimeEventErrorResponse)
    fun realTimeDidReceiveSessionEnded(data: RealTimeEventResponse)
    fun realTimeDidReceiveAudioDone(data: RealTimeEventAudioDoneResponse)
    fun realTimeDidReceiveSpeechStarted(data: RealTimeEventSpeechResponse)
    fun realTimeDidReceiveSessionUpdate(data: RealTimeEventSessionUpdatedResponse)
    fun realTimeDidReceiveSpeechStopped(data: RealTimeEventSpeechResponse)
    fun realTimeDidReceiveConversationItemCreated(data: RealTimeEventItemCreatedResponse)
    fun realtimeDidReceiveDelta(delta: RealTimeEventDeltaResponse)
    fun realtimeDidReceiveEvent(data: RealTimeEventResponse)
}

/**
 * Parses each text message of the realtime socket by its "type" and hands it to the matching method;
 * a message that does not parse is logged and dropped.
 */
class OwnAiRealtimeEventHandler(private val events: OwnAiRealtimeEventHandlerEvents) {
    private val gson = Gson()

    fun onReceiveRealtimeEvent(text: String) {
        try {
            // A missing type becomes null and falls to the else branch. The text is parsed twice:
            // once to read the type, and once into the chosen class.
            val type = JsonParser.parseString(text).asJsonObject.get("type")?.asString
            when (type) {
                "error" -> events.realTimeDidReceiveError(parse(text))
                "session.ended" -> events.realTimeDidReceiveSessionEnded(parse(text))
                "session.updated" -> events.realTimeDidReceiveSessionUpdate(parse(text))
                "response.audio.delta" -> events.realtimeDidReceiveDelta(parse(text))
                "response.audio.done" -> events.realTimeDidReceiveAudioDone(parse(text))
                "input_audio_buffer.speech_started" -> events.realTimeDidReceiveSpeechStarted(parse(text))
                "input_audio_buffer.speech_stopped" -> events.realTimeDidReceiveSpeechStopped(parse(text))
                "conversation.item.created" -> events.realTimeDidReceiveConversationItemCreated(parse(text))
                else -> events.realtimeDidReceiveEvent(parse(text))
            }
        } catch (e: Exception) {
            Log.e("OwnAi", "unreadable realtime event: $text", e)
        }
    }

    /**
     * Because T is reified, each branch picks its class from the parameter type of the receiver
     * method. Gson does not check Kotlin nullability, so a field missing from the text leaves a
     * non-null property null.
     */
    private inline fun <reified T> parse(text: String): T = gson.fromJson(text, T::class.java)
}
