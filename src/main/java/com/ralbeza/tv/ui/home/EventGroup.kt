package com.ralbeza.tv.ui.home

import com.ralbeza.tv.data.api.EventItem

/** Un partido del día con sus fuentes (un [EventItem] por canal). */
data class EventGroup(val title: String, val eventTime: String?, val channels: List<EventItem>)
