/*
 * Models a session-updated real-time event that Gson fills from the JSON keys named in the
 * annotations, and turns it into a React Native bridge map. The base event's map is built first.
 * The nested session fields are then copied into a separate map and attached under "session".
 */
package com.lorribex.app.ownai

import com.google.gson.annotations.SerializedName
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

data class RealTimeEventSessionUpdatedResponse(
    @SerializedName("event_id")
    override val eventId: String,
    @SerializedName("type")
    override val type: String,
    @SerializedName("session")
    val session: SessionInfo,
) : RealTimeEvent() {
    data class SessionInfo(
        @SerializedName("callId")
        val callId: String,
        @SerializedName("ownAiId")
        val ownAiId: String,
        @SerializedName("callExpiredAt")
        val callExpiredAt: String,
        @SerializedName("remainingTimeThisWeek")
        val remainingTimeThisWeek: Long,
    )

    override fun toWritableMap(): WritableMap {
        val map = super.toWritableMap()
        val sessionMap = Arguments.createMap()
        sessionMap.putString("callId", session.callId)
        sessionMap.putString("ownAiId", session.ownAiId)
        sessionMap.putString("callExpiredAt", session.callExpiredAt)
        /**
         * The bridge map has no Long setter, so the count is widened to a double, e.g. 3600 is
         * sent as 3600.0.
         */
        sessionMap.putDouble("remainingTimeThisWeek", session.remainingTimeThisWeek.toDouble())
        map.putMap("session", sessionMap)
        return map
    }
}
