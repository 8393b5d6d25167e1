package com.ralbeza.tv.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Category(
    @SerialName("category_id") val categoryId: String,
    @SerialName("category_name") val categoryName: String = "",
)

@Serializable
data class LiveStream(
    @SerialName("stream_id") val streamId: Int,
    val name: String = "",
    @SerialName("stream_icon") val streamIcon: String? = null,
)

@Serializable
data class VodStream(
    @SerialName("stream_id") val streamId: Int,
    val name: String = "",
    @SerialName("stream_icon") val streamIcon: String? = null,
    val rating: String? = null,
    @SerialName("container_extension") val containerExtension: String? = null,
)

@Serializable
data class SeriesItem(
    @SerialName("series_id") val seriesId: Int,
    val name: String = "",
    val cover: String? = null,
    val rating: String? = null,
)

/** Ficha de una película (get_vod_info). */
@Serializable
data class VodInfoResponse(
    val info: VodInfo? = null,
)

@Serializable
data class VodInfo(
    @SerialName("movie_image") val poster: String? = null,
    val name: String? = null,
    val rating: String? = null,
    val genre: String? = null,
    val duration: String? = null,
    @SerialName("plot") val synopsis: String? = null,
)

/** Ficha de una serie (get_series_info): info + episodios por número de temporada. */
@Serializable
data class SeriesInfoResponse(
    val info: SeriesInfo? = null,
    val episodes: Map<String, List<Episode>> = emptyMap(),
)

@Serializable
data class SeriesInfo(
    @SerialName("cover") val poster: String? = null,
    val name: String? = null,
    val rating: String? = null,
    val genre: String? = null,
    val plot: String? = null,
)
