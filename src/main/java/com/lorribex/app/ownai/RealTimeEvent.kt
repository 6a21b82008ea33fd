package com.lorribex.app.ownai

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.google.gson.annotations.SerializedName

/**
 * A realtime server event; the bridge map carries the wire's event_id and type, and each event adds
 * its own fields.
 */
abstract class RealTimeEvent {
    abstract val eventId: String
    abstract val type: String

    /**
     * Subclasses call this first and then add their own fields.
     */
    open fun toWritableMap(): WritableMap {
        val map = Arguments.createMap()
        map.putString("event_id", eventId)
        map.putString("type", type)
        return map
    }
}

/**
 * Any event with no fields of its own: the session's end, or a type the handler does not know.
 */
data class RealTimeEventResponse(
    @SerializedName("event_id")
    override val eventId: String,
    @SerializedName("type")
    override val type: String,
) : RealTimeEvent()

data class RealTimeEventErrorResponse(
    @SerializedName("event_id")
    override val eventId: String,
    @SerializedName("type")
    override val type: String,
    @SerializedName("error")
    val error: ErrorInfo,
) : RealTimeEvent() {
    data class ErrorInfo(
        @SerializedName("status")
        val status: Int,
        @SerializedName("code")
        val code: String,
        @SerializedName("message")
        val message: String,
    )

    /**
     * Error details go under a nested "error" map rather than at the top level.
     */
    override fun toWritableMap(): WritableMap {
        val map = super.toWritableMap()
        val errorMap = Arguments.createMap()
        errorMap.putInt("status", error.status)
        errorMap.putString("code", error.code)
        errorMap.putString("message", error.message)
        map.putMap("error", errorMap)
        return map
    }
}

data class RealTimeEventAudioDoneResponse(
    @SerializedName("event_id")
    override val eventId: String,
    @SerializedName("type")
    override val type: String,
    @SerializedName("item_id")
    val itemId: String,
) : RealTimeEvent() {
    override fun toWritableMap(): WritableMap {
        val map = super.toWritableMap()
        map.putString("item_id", itemId)
        return map
    }
}

/**
 * Only the event id and type are parsed.
 */
data class RealTimeEventItemCreatedResponse(
    @SerializedName("event_id")
    override val eventId: String,
    @SerializedName("type")
    override val type: String,
) : RealTimeEvent()

/**
 * One chunk of the reply's audio: base64 16-bit mono PCM.
 */
data class RealTimeEventDeltaResponse(
    @SerializedName("event_id")
    override val eventId: String,
    @SerializedName("type")
    override val type: String,
    @SerializedName("item_id")
    val itemId: String,
    @SerializedName("delta")
    val delta: String,
) : RealTimeEvent()
