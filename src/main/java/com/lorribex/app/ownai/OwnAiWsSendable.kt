package com.lorribex.app.ownai

import com.google.gson.Gson

/**
 * A client message of the realtime socket: its type and body fields side by side in one JSON object.
 */
class OwnAiWsSendable private constructor(private val fields: Map<String, Any?>) {

    fun serialize(): String = Gson().toJson(fields)

    class Builder {
        // Insertion-ordered: fields serialize in the order they were set, and setting a key again
        // replaces its value in place.
        private val fields = linkedMapOf<String, Any?>()

        fun setType(type: String) = apply { fields["type"] = type }

        fun addBody(key: String, value: Any?) = apply { fields[key] = value }

        // Copied, so later builder calls do not change a message that is already built.
        fun build() = OwnAiWsSendable(LinkedHashMap(fields))
    }
}
