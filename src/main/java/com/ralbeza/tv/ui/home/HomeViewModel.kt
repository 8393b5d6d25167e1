/*
 * Holds Compose-observable state for the home screen and fills it from Graph.repository in
 * viewModelScope coroutines. Construction starts three loads: the live section's categories and
 * items, the account expiry text, and the remote tab labels. The remote labels replace those read
 * synchronously from TabLabelsCache and are saved back to it. selectSection and selectCategory
 * both set loading, clear error and send failures to handleError. Item lists are cached per
 * section and category, so a repeated selection does not call the repository again.
 */
package com.ralbeza.tv.ui.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ralbeza.tv.data.api.Category
import com.ralbeza.tv.data.api.LiveStream
import com.ralbeza.tv.data.api.SeriesItem
import com.ralbeza.tv.data.api.VodStream
import com.ralbeza.tv.di.Graph

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {

    var section: Section by mutableStateOf(Section.LIVE)
        private set
    var categories: List<Category> by mutableStateOf(emptyList())
        private set
    var selectedCategory: String? by mutableStateOf(null)
        private set
    var live: List<LiveStream> by mutableStateOf(emptyList())
        private set
    var movies: List<VodStream> by mutableStateOf(emptyList())
        private set
    var series: List<SeriesItem> by mutableStateOf(emptyList())
        private set
    var events: List<EventGroup> by mutableStateOf(emptyList())
        private set
    var loading: Boolean by mutableStateOf(false)
        private set
    var error: String? by mutableStateOf(null)
        private set
    var needsLogin: Boolean by mutableStateOf(false)
        private set
    var expiryText: String? by mutableStateOf(null)
        private set
    /**
     * Filled synchronously from SharedPreferences at construction, so saved names appear before
     * the remote config arrives.
     */
    var tabLabels: Map<Section, String> by mutableStateOf(TabLabelsCache.load())
        private set

    /**
     * Falls back to the enum label, so with an empty map tabLabel(MOVIES) returns "Películas".
     */
    fun tabLabel(s: Section): String = tabLabels[s] ?: s.label

    private fun loadConfig() {
        viewModelScope.launch {
            // A missing config or tabs block leaves both the current labels and the saved cache
            // unchanged.
            val config = Graph.repository.appConfig() ?: return@launch
            val tabs = config.tabs ?: return@launch
            // Only non-null names go into the map. It replaces tabLabels as a whole, so a section
            // missing from the config drops back to its default label, and save removes its stored
            // entry.
            val merged = mutableMapOf<Section, String>()
            tabs.live?.let { merged[Section.LIVE] = it }
            tabs.movies?.let { merged[Section.MOVIES] = it }
            tabs.series?.let { merged[Section.SERIES] = it }
            tabs.events?.let { merged[Section.EVENTS] = it }
            tabs.tarjetaroja?.let { merged[Section.TARJETA_ROJA] = it }
            tabLabels = merged
            TabLabelsCache.save(merged)
        }
    }

    // Caches en memoria, una por sección + categoría.
    private val liveCache = HashMap<String, List<LiveStream>>()
    private val movieCache = HashMap<String, List<VodStream>>()
    private val seriesCache = HashMap<String, List<SeriesItem>>()

    /**
     * Keep the cache fields above this block, because initialisers and init run in declaration
     * order and the loads started here read those caches.
     */
    init {
        selectSection(Section.LIVE)
        loadAccount()
        // Cargar config remota en paralelo (cache local ya está cargado sincrónicamente)
        loadConfig()
    }

    private fun loadAccount() {
        viewModelScope.launch {
            val info = Graph.repository.accountInfo() ?: return@launch
            expiryText = formatExpiry(info.expDate)
        }
    }

    /**
     * Blank, non-numeric, zero or negative values all give "Sin vencimiento". Otherwise exp is
     * read as Unix seconds and multiplied by 1000 because Date takes milliseconds.
     */
    private fun formatExpiry(exp: String?): String {
        if (exp.isNullOrBlank()) return "Sin vencimiento"
        val ts = exp.toLongOrNull() ?: return "Sin vencimiento"
        if (ts <= 0) return "Sin vencimiento"
        val date = Date(ts * 1000)
        return SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            .format(date)
    }

    /**
     * Cambia de sección y carga sus categorías + items (o los eventos del día).
     */
    fun selectSection(s: Section) {
        // Set before the launch so the tab switches at once and loadItems inside the coroutine
        // sees the new section.
        section = s
        viewModelScope.launch {
            loading = true
            error = null
            try {
                if (s.isEvents) {
                    categories = emptyList()
                    selectedCategory = null
                    // TARJETA_ROJA asks for events with its tag, and EVENTS asks with null.
                    val tag = if (s == Section.TARJETA_ROJA) "tarjetaroja" else null
                    val raw = Graph.repository.todayEvents(tag)
                    // Agrupar por eventTitle preservando orden de aparición.
                    // Cada grupo = 1 partido con sus canales.
                    events = raw.groupBy { it.eventTitle }.map { (title, chans) ->
                        EventGroup(
                            title = title,
                            eventTime = chans.firstOrNull()?.eventTime,
                            channels = chans,
                        )
                    }
                } else {
                    // The event branches cannot be reached here because isEvents is handled above;
                    // they only make the when exhaustive.
                    val cats = when (s) {
                        Section.LIVE -> Graph.repository.liveCategories()
                        Section.MOVIES -> Graph.repository.vodCategories()
                        Section.SERIES -> Graph.repository.seriesCategories()
                        Section.EVENTS, Section.TARJETA_ROJA -> emptyList()
                    }
                    categories = cats
                    selectedCategory = null
                    // Null loads the whole section, which is cached under ALL_KEY.
                    loadItems(null)
                }
            } catch (e: Exception) {
                handleError(e, "No se pudo cargar el catálogo. Revisá tu conexión.")
            } finally {
                loading = false
            }
        }
    }

    fun selectCategory(categoryId: String?) {
        // Event sections have no categories, so a selection there is ignored.
        if (section.isEvents) return
        // Set before the load, so the chip is highlighted even if the load then fails.
        selectedCategory = categoryId
        viewModelScope.launch {
            loading = true
            error = null
            try {
                loadItems(categoryId)
            } catch (e: Exception) {
                handleError(e, "No se pudo cargar el contenido. Revisá tu conexión.")
            } finally {
                loading = false
            }
        }
    }

    private suspend fun loadItems(categoryId: String?) {
        // getOrPut stores a list only after the repository call returns. A call that throws leaves
        // no entry, so the next attempt calls the repository again. Choosing category "5" twice in
        // LIVE calls liveStreams once.
        val key = categoryId ?: ALL_KEY
        when (section) {
            Section.LIVE -> live = liveCache.getOrPut(key) { Graph.repository.liveStreams(categoryId) }
            Section.MOVIES -> movies = movieCache.getOrPut(key) { Graph.repository.vodStreams(categoryId) }
            Section.SERIES -> series = seriesCache.getOrPut(key) { Graph.repository.seriesList(categoryId) }
            Section.EVENTS, Section.TARJETA_ROJA -> {}
        }
    }

    /**
     * Reloads the categories, but item lists already in the cache are reused.
     */
    fun retry() = selectSection(section)

    private fun handleError(e: Exception, friendly: String) {
        // Sólo desloguear si NO hay sesión. Errores de red/parsing se muestran al user
        // sin tirarlo al login — esos son recuperables desde la propia Home.
        val sinSesion = e is IllegalStateException && e.message == "Sin sesión"
        // Only an IllegalStateException whose message is exactly "Sin sesión" sends the user to
        // login; any other failure shows the friendly text.
        if (sinSesion) needsLogin = true else error = friendly
    }

    /**
     * Read from the repository on every access and not kept here.
     */
    val username: String?
        get() = Graph.repository.getUsername()

    fun liveUrl(stream: LiveStream) = Graph.repository.liveUrl(stream.streamId)
    fun movieUrl(movie: VodStream) = Graph.repository.movieUrl(movie.streamId, movie.containerExtension)
    /** URL directa de un evento. */
    fun eventUrl(id: Int) = Graph.repository.eventUrl(id)

    /**
     * onDone runs only after logout returns, and it is skipped if viewModelScope is cancelled
     * first.
     */
    fun logout(onDone: () -> Unit) {
        viewModelScope.launch {
            Graph.repository.logout()
            onDone()
        }
    }

    companion object {
        /**
         * Cache key used when no category is selected.
         */
        private const val ALL_KEY = "__all__"
    }
}

/**
 * True for the two sections that show lists of events instead of categories.
 */
val Section.isEvents: Boolean get() = this == Section.EVENTS || this == Section.TARJETA_ROJA
