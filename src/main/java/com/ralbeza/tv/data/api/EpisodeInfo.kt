package com.ralbeza.tv.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Info block (movie_image, cover_big, plot, duration).
 */
@Serializable
data class EpisodeInfo(
    @SerialName("movie_image") val movieImage: String? = null,
    @SerialName("cover_big") val coverBig: String? = null,
    val plot: String? = null,
    val duration: String? = null,
)
