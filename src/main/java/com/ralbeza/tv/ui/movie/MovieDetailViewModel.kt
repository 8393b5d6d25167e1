/*
 * Loads one VOD entry's details into Compose state for a detail screen, and fills the shared
 * PlaybackQueue so the player can start that title. load fetches through Graph.repository on
 * viewModelScope and sets loading and error around the call, while preparePlay only writes the
 * queue.
 */
package com.ralbeza.tv.ui.movie

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralbeza.tv.data.api.VodInfo
import com.ralbeza.tv.di.Graph
import com.ralbeza.tv.ui.player.PlaybackQueue
import kotlinx.coroutines.launch

class MovieDetailViewModel : ViewModel() {

    var info by mutableStateOf<VodInfo?>(null)
        private set
    var loading by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    private var loadedFor: Int? = null

    fun load(vodId: Int) {
        // The same id never starts a second fetch. loadedFor is set before the request ends, so a
        // failed load is not retried for that id either.
        if (loadedFor == vodId) return
        loadedFor = vodId
        viewModelScope.launch {
            loading = true
            error = null
            try {
                val resp = Graph.repository.vodInfo(vodId)
                info = resp.info
            } catch (e: Exception) {
                // An exception without a message falls back to fixed text, so error is non-null
                // whenever the fetch failed.
                error = e.message ?: "No se pudo cargar la película"
            } finally {
                loading = false
            }
        }
    }

    /** Prepara la cola de reproducción con una sola pista. */
    fun preparePlay(vodId: Int, name: String, ext: String) {
        val url = Graph.repository.movieUrl(vodId, ext)
        PlaybackQueue.single(
            title = name,
            url = url,
            mimeType = null,
            probe = true
        )
    }
}
