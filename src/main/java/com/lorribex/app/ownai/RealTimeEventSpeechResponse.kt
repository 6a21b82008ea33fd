/*
 * Models a speech real-time event that carries the affected item's id, which Gson reads from
 * snake_case JSON keys.
 */
package com.lorribex.app.ownai

import com.google.gson.annotations.SerializedName
import com.facebook.react.bridge.WritableMap

data class RealTimeEventSpeechResponse(
    @SerializedName("event_id")
    override val eventId: String,
    @SerializedName("type")
    override val type: String,
    @SerializedName("item_id")
    val itemId: String,
) : RealTimeEvent() {

    override fun toWritableMap(): WritableMap {
        val map = super.toWritableMap()
        // The id keeps its JSON key name in the bridged map.
        map.putString("item_id", itemId)
        return map
    }
}
