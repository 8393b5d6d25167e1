package com.ralbeza.tv.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Event item (id, event_time, event_title, source_name, quality).
 */
@Serializable
data class EventItem(
    val id: Int,
    @SerialName("event_time") val eventTime: String? = null,
    @SerialName("event_title") val eventTitle: String = "",
    @SerialName("source_name") val sourceName: String? = null,
    val quality: String? = null,
)
