/*
 * Holds one character's id, display name and image URL for the widget.
 */
package com.lorribex.app.widget.character

data class CharacterModel(
    var _id: String,
    var name: String,
    var imageUrl: String,
)
