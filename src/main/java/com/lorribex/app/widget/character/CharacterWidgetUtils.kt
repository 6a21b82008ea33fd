package com.lorribex.app.widget.character

import com.google.gson.Gson

/**
 * Placeholder model with empty _id and name and a fixed default profile image, used when no
 * character is stored.
 */
fun createPreviewCharacterModel(): CharacterModel = CharacterModel(
    _id = "",
    name = "",
    imageUrl = "https://cdn-image.example/Character/character_default.png",
)

// 프리퍼런스에 저장된 데이터를 CharacterModel로 파싱하고, 데이터가 없을시에는 null을 반환
fun parseCharacterPreference(
    serializedData: String?,
): CharacterModel? = serializedData?.let {
    // Null input skips parsing and yields null; any parse failure is rethrown as an Error, so
    // malformed stored data is not treated as missing.
    try {
        Gson().fromJson(it, CharacterModel::class.java)
    } catch (e: Exception) {
        throw Error("[CharacterWidgetUtils] 캐릭터 데이터 세팅을 파싱 하는데 실패 했어요")
    }
}


/**
 * CharacterModel 데이터를 가져오거나, 없을시 프리뷰 데이터를 반환합니다.
 **/
fun getCharacterOrPreview(serializedData: String?): CharacterModel {
    val data = parseCharacterPreference(serializedData)
    // Only null input reaches the preview fallback; unparseable data throws instead.
    return data ?: createPreviewCharacterModel()
}
