package com.ralbeza.tv.ui.home

import android.content.Context
import com.ralbeza.tv.di.Graph

/**
 * Caché local de los nombres de las pestañas, guardada en SharedPreferences.
 *
 * Guarda solo cinco strings planos, uno por [Section].
 */
internal object TabLabelsCache {
    private const val PREF = "tab_labels"

    /** Recupera los nombres guardados; los que falten no aparecen en el mapa. */
    fun load(): Map<Section, String> {
        val prefs = Graph.appContext.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        return buildMap {
            for ((section, key) in sectionKeys) {
                prefs.getString(key, null)?.let { put(section, it) }
            }
        }
    }

    /** Persiste los nombres dados y borra los que no vengan. */
    fun save(labels: Map<Section, String>) {
        val editor = Graph.appContext.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
        for ((section, key) in sectionKeys) {
            val label = labels[section]
            // Absent sections are removed, so save replaces the stored set rather than merging.
            if (label == null) editor.remove(key) else editor.putString(key, label)
        }
        // apply writes to disk later, but a load right after still sees the new values in memory.
        editor.apply()
    }

    /**
     * A section missing here is never loaded or saved.
     */
    private val sectionKeys = linkedMapOf(
        Section.LIVE to "live",
        Section.MOVIES to "movies",
        Section.SERIES to "series",
        Section.EVENTS to "events",
        Section.TARJETA_ROJA to "tarjetaroja",
    )
}
