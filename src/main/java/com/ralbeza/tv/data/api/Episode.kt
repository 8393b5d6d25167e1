/*
 * Decodes one episode from JSON and adds getters that tidy its raw fields, turning blank strings
 * into null.
 */
package com.ralbeza.tv.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

@Serializable
data class Episode(
    val id: String,
    val title: String? = null,
    @SerialName("container_extension") val containerExtension: String? = null,
    @SerialName("episode_num") private val episodeNumRaw: JsonPrimitive? = null,
    val info: EpisodeInfo? = null
) {
    /**
     * Works for both "7" and 7 in the JSON, giving 7; a missing or non-numeric value gives 0.
     */
    val number: Int get() = episodeNumRaw?.content?.toIntOrNull() ?: 0
    /**
     * Uses movieImage, or coverBig when movieImage is null or blank.
     */
    val image: String? get() = info?.movieImage?.ifBlank { null } ?: info?.coverBig?.ifBlank { null }
    val plot: String? get() = info?.plot?.ifBlank { null }
    /**
     * A duration of "0h 0m" is treated as missing.
     */
    val duration: String? get() = info?.duration?.ifBlank { null }?.takeIf { it != "0h 0m" }
}
