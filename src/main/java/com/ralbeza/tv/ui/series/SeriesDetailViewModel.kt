package com.ralbeza.tv.ui.series

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralbeza.tv.data.api.Episode
import com.ralbeza.tv.data.api.SeriesInfo
import com.ralbeza.tv.di.Graph
import kotlinx.coroutines.launch

/**
 * Detalle de una serie: ficha + temporadas → episodios.
 */
class SeriesDetailViewModel : ViewModel() {

    private var loadedFor: Int? = null

    var info by mutableStateOf<SeriesInfo?>(null)
        private set
    var seasons by mutableStateOf<List<String>>(emptyList())
        private set
    var episodesBySeason by mutableStateOf<Map<String, List<Episode>>>(emptyMap())
        private set
    var selectedSeason by mutableStateOf<String?>(null)
        private set
    var loading by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    fun load(seriesId: Int) {
        // A repeat call for the same id returns without refetching. The id is recorded before the
        // request starts, so a second call during loading is ignored; a failure forgets it, so
        // "Reintentar" loads again.
        if (loadedFor == seriesId) return
        loadedFor = seriesId
        viewModelScope.launch {
            loading = true; error = null
            try {
                val detail = Graph.repository.seriesInfo(seriesId)
                info = detail.info
                // Episodes within each season are ordered by number.
                episodesBySeason = detail.episodes.mapValues { (_, eps) -> eps.sortedBy { it.number } }
                // Orden numérico de temporadas ("1", "2", … "10").
                seasons = episodesBySeason.keys.sortedBy { it.toIntOrNull() ?: Int.MAX_VALUE }
                // Null when the series has no seasons.
                selectedSeason = seasons.firstOrNull()
            } catch (e: Exception) {
                error = e.message ?: "Error cargando la serie"
                loadedFor = null
            } finally { loading = false }
        }
    }

    fun selectSeason(season: String) { selectedSeason = season }

    /**
     * Empty when no season is selected or the season has no entry.
     */
    fun currentEpisodes(): List<Episode> = selectedSeason?.let { episodesBySeason[it] } ?: emptyList()

    fun episodeUrl(ep: Episode): String = Graph.repository.episodeUrl(ep.id, ep.containerExtension)
}
