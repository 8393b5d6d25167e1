/*
 * Draws the main catalogue screen: a header with the brand bar, an optional expiry pill and a
 * profile avatar, then section tabs, a collapsible search box and category chips, and below them a
 * loading skeleton, an event list or an adaptive card grid. HomeScreen reads all content and flags
 * from HomeViewModel on each recomposition and turns the current section's items into CardData. A
 * card click either fills PlaybackQueue and calls onPlay for live channels, or hands ids to
 * onOpenMovie or onOpenSeries. The query and the search-open flag are kept as MutableState
 * objects, so the tab, chip and menu helpers share the same state as the screen. PosterCard,
 * LiveCard and EventCard draw single items, and UserAvatar draws the initials button that opens
 * the logout menu.
 */
package com.ralbeza.tv.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.MimeTypes
import com.ralbeza.tv.core.isTvDevice
import com.ralbeza.tv.data.api.EventItem
import com.ralbeza.tv.ui.components.BrandButton
import com.ralbeza.tv.ui.components.PosterImage
import com.ralbeza.tv.ui.components.SkeletonGrid
import com.ralbeza.tv.ui.player.PlaybackQueue
import com.ralbeza.tv.ui.theme.BrandBar
import com.ralbeza.tv.ui.theme.BrandGradientEnd
import com.ralbeza.tv.ui.theme.BrandGradientStart
import com.ralbeza.tv.ui.tv.tvFocus

// --- Pantallas y tarjetas con TV-focus + UI compartida -------------------------

@Composable
fun HomeScreen(
    onPlay: () -> Unit,
    onOpenSeries: (seriesId: Int, name: String) -> Unit,
    onOpenMovie: (streamId: Int, ext: String, name: String) -> Unit,
    onLogout: () -> Unit,
    model: HomeViewModel = viewModel(),
) {
    // Responsivo segun la plataforma (TV o movil).
    val isTv = isTvDevice(LocalContext.current)
    // TV: padding y poster mas grandes. Movil: compactos.
    val padding = if (isTv) 32.dp else 16.dp
    // Only LIVE is treated as non-poster; the flag is passed to both SkeletonGrid and
    // CardItemContent, so the placeholder shape matches the real cards.
    val isPoster = model.section != Section.LIVE
    // Minimum cell width for GridCells.Adaptive, which fits as many columns as fit: for example, a
    // grid 896dp wide with a 160dp minimum and 12dp gaps gives (896+12)/(160+12) = 5 columns.
    val posterMin = if (isTv) (if (model.section == Section.LIVE) 220.dp else 160.dp)
                    else (if (model.section == Section.LIVE) 150.dp else 120.dp)
    // The state object is held apart from the delegated var so it can be handed to the tab and
    // chip helpers. It is remembered with no key, so the text survives section switches unless a
    // helper changes it.
    val queryState = remember { mutableStateOf("") }
    var query by queryState
    val searchActiveState = remember { mutableStateOf(false) }
    var searchActive by searchActiveState

    // Sesion expirada: volvemos al login para reingresar.
    LaunchedEffect(model.needsLogin) {
        if (model.needsLogin) onLogout()
    }

    // Contenido de la categoria actual como tarjetas (mientras se escribe se filtra por titulo).
    val cards: List<CardData> = when (model.section) {
        // The index is taken from model.live before query filtering, so the queue starts at the
        // tapped channel even when the grid shows a filtered subset. The queue is built only at
        // click time.
        Section.LIVE -> model.live.mapIndexed { index, s ->
            CardData("l${s.streamId}", s.name, s.streamIcon) {
                // Cola con todos los canales de la categoria, empezando por el elegido.
                val all = model.live
                // Every channel in the category goes into the queue with its liveUrl and the HLS
                // MIME type, marked as live.
                PlaybackQueue.set(all.map { PlaybackQueue.Item(it.name, model.liveUrl(it), MimeTypes.APPLICATION_M3U8) }, index, isLive = true)
                onPlay()
            }
        }
        Section.MOVIES -> model.movies.map { s ->
            CardData("m${s.streamId}", s.name, s.streamIcon, s.rating) {
                // A missing containerExtension falls back to "m3u8".
                onOpenMovie(s.streamId, s.containerExtension ?: "m3u8", s.name)
            }
        }
        Section.SERIES -> model.series.map { s ->
            CardData("s${s.seriesId}", s.name, s.cover, s.rating) { onOpenSeries(s.seriesId, s.name) }
        }
        // These sections produce no cards; their content comes from model.events in the LazyColumn
        // branch below.
        Section.EVENTS, Section.TARJETA_ROJA -> emptyList() // listas de partidos: no son tarjetas de poster
    }
    // Busqueda local (filtra la categoria actual por titulo); vacio = muestra todo.
    val q = query.trim()
    // The match is a case-insensitive substring test on the title: "gol" matches "Goles de la
    // Liga".
    val filtered = if (q.isEmpty()) cards else cards.filter { it.title.contains(q, ignoreCase = true) }
    // Events are filtered by title with the same rule, independently of the card list.
    val filteredEvents = if (q.isEmpty()) model.events else model.events.filter { it.title.contains(q, ignoreCase = true) }

    Column(
        modifier = Modifier.fillMaxSize().statusBarsPadding().padding(padding),
        verticalArrangement = Arrangement.Top,
    ) {
        // Header: logo + fecha de vencimiento + perfil (logout)
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            BrandBar(32.dp, 22)
            // The weighted spacer pushes the expiry pill and the avatar to the right edge.
            Spacer(Modifier.weight(1f))
            // When expiryText is null, both the pill and its trailing spacer are left out.
            model.expiryText?.let {
                Box(
                    Modifier.clip(RoundedCornerShape(999.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
                        .border(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.25f), RoundedCornerShape(999.dp))
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                ) {
                    Text("Vence: $it", color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, style = MaterialTheme.typography.labelSmall)
                }
                Spacer(Modifier.width(10.dp))
            }
            // Icono de perfil con las iniciales del usuario. Toca -> menu con Cerrar sesion.
            Box {
                // The menu flag lives inside this Box. It is passed as a state object, so the menu
                // content works on the same flag the avatar sets.
                val menuState = remember { mutableStateOf(false) }
                var menu by menuState
                UserAvatar(name = model.username, onClick = { menu = true })
                DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    // HomeScreenMenuContent returns a function that is invoked here with the
                    // DropdownMenu's scope as receiver.
                    HomeScreenMenuContent(model, onLogout, menuState)(this)
                }
            }
        }

        // Fila de secciones (busqueda debajo)
        LazyRow(
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // There is one tab per Section entry. The helper receives the item scope and the
            // index, along with the shared query and search states.
            items(Section.entries.size) { HomeScreenSectionItem(Section.entries, model, queryState, searchActiveState)(this, it) }
        }

        // Busqueda desplegable: se contrae a un activador compacto;
        // al activarla muestra el campo (una sola fila).
        if (searchActive) {
            // The requester is remembered only while the field is shown. LaunchedEffect(Unit) runs
            // after the field joins the composition, so focus moves to it each time search opens.
            val fr = remember { FocusRequester() }
            OutlinedTextField(
                value = query, onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp).focusRequester(fr),
                singleLine = true,
                placeholder = { Text("Buscar en ${model.tabLabel(model.section)}…") },
                trailingIcon = { Text("✕", modifier = Modifier.clickable { query = ""; searchActive = false }.padding(horizontal = 14.dp)) },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { searchActive = false }),
            )
            LaunchedEffect(Unit) { fr.requestFocus() }
        } else {
            // Activador compacto: ocupa poco espacio, enfocable con el D-pad.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f))
                    .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f), RoundedCornerShape(12.dp))
                    .tvFocus(1.02f, 12)
                    .clickable { searchActive = true }
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // While collapsed, the trigger shows the current query instead of the hint, so an
                // active filter stays visible.
                val hint = if (query.isBlank()) "🔍  Buscar en ${model.tabLabel(model.section)}…" else query
                Text(
                    hint,
                    modifier = Modifier.weight(1f),
                    color = if (query.isBlank()) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                // The clear button appears only for a non-blank query. It empties the query but
                // leaves the search collapsed.
                if (query.isNotBlank()) {
                    Text("✕", modifier = Modifier.clickable { query = "" }.padding(start = 8.dp))
                }
            }
        }

        // Chips de categoria (no aplican a EVENTOS — esa lista son partidos)
        if (!model.section.isEvents) {
            LazyRow(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The "all" chip comes first, then one chip per category. Lazy list keys must be
                // unique, so categoryId must not repeat within model.categories.
                item { HomeScreenAllChip(model, queryState)(this) }
                items(model.categories.size, key = { model.categories[it].categoryId }) {
                    CategoryChipItem(model.categories, model, queryState)(this, it)
                }
            }
        }

        // Estados
        model.error?.let {
            Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(it, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
                BrandButton("Reintentar", onClick = { model.retry() }, modifier = Modifier.padding(top = 8.dp))
            }
        }

        // Loading takes priority over both the event list and the grid, and the skeleton uses the
        // same poster flag and minimum width as the grid.
        if (model.loading) {
            SkeletonGrid(isPoster, posterMin)
        } else if (model.section.isEvents) {
            // Lista de partidos: cada uno muestra hora + equipos + opciones de fuente;
            // pulsar una abre el reproductor con su url.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Items are keyed by title, so titles must be unique within filteredEvents. The
                // helper gets the whole list, the index and onPlay.
                items(filteredEvents.size, key = { filteredEvents[it].title }) { EventItemContent(filteredEvents, model, onPlay)(this, it) }
            }
        } else {
            // Each cell is at least posterMin wide, and the remaining width is shared among the
            // columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(posterMin),
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keys carry an "l", "m" or "s" prefix, so a stream id and a series id with the
                // same number never clash as grid keys.
                // Cuadro square para live ; poster vertical para peliculas/series.
                items(filtered.size, key = { filtered[it].key }) { CardItemContent(filtered, isPoster)(this, it) }
            }
        }
    }
}

// --- Tarjetas (enfocables con D-pad) -------------------------------------------

@Composable
internal fun PosterCard(item: CardData) {
    // Tarjeta de poster vertical (2:3) con titulo abajo sobre gradiente.
    Card(
        onClick = item.onClick,
        modifier = Modifier.fillMaxWidth().tvFocus(cornerRadius = 14),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        elevation = CardDefaults.cardElevation(0.dp),
    ) {
        // Children of a Box draw in order, so the image sits at the bottom and the gradient,
        // rating and title are layered on top.
        Box(Modifier.fillMaxWidth().aspectRatio(2f / 3f)) {
            PosterImage(item.image, item.title, Modifier.matchParentSize())
            // Gradiente inferior para que el titulo sea legible.
            Box(
                Modifier.matchParentSize().background(
                    Brush.verticalGradient(0.45f to Color.Transparent, 1f to Color.Black.copy(alpha = 0.88f)),
                ),
            )
            // The rating badge is drawn only when a rating is present, pinned to the top-right
            // corner.
            item.rating?.let {
                Box(
                    Modifier.align(Alignment.TopEnd).padding(6.dp)
                        .clip(RoundedCornerShape(6.dp)).background(Color.Black.copy(alpha = 0.62f))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                ) { Text("⭐ $it", color = Color(0xFFFFE580), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall) }
            }
            Text(
                item.title,
                modifier = Modifier.align(Alignment.BottomStart).padding(10.dp),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Live channel card: a transparent container with a 16:9 logo and a single-line name, used for
 * non-poster cells.
 */
@Composable
internal fun LiveCard(item: CardData) {
    // Card "square": logo arriba + nombre abajo, sin caja ni borde.
    Card(
        onClick = item.onClick,
        modifier = Modifier.fillMaxWidth().tvFocus(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        elevation = CardDefaults.cardElevation(0.dp),
    ) {
        Column(Modifier.padding(8.dp), horizontalAlignment = Alignment.Start) {
            // Logo del canal en 16:9.
            PosterImage(item.image, item.title, Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(9.dp)), false)
            // The name is limited to one line with an ellipsis, so every cell in a grid row keeps
            // the same height.
            Text(item.title, modifier = Modifier.padding(top = 6.dp), style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * Tarjeta de un evento deportivo: fondo con un tinte del color primario,
 * la hora en una cajita "pill" centrada, los equipos en negrita y los botones
 * de fuente ("Ver" por defecto) partidos en dos columnas (grid 2xN). Cada boton
 * entrega esa fuente a [onPick].
 */
@Composable
internal fun EventCard(group: EventGroup, onPick: (EventItem) -> Unit) {
    // The border is added as a modifier on top of the card's own shape. The container is
    // transparent, so the tint comes from the inner Box.
    Card(
        modifier = Modifier.fillMaxWidth()
            .border(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.18f), RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Box(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primary.copy(alpha = 0.05f))) {
            // --- Encabezado: hora (pill) + equipos ----------------------------
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The time pill is skipped when eventTime is null or blank, and the title then
                // starts at the top of the card.
                group.eventTime?.takeIf { it.isNotBlank() }?.let { time ->
                    Box(
                        Modifier.clip(RoundedCornerShape(8.dp))
                            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.2f))
                            .padding(horizontal = 12.dp, vertical = 4.dp),
                    ) {
                        Text(
                            time,
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                }
                Text(
                    group.title,
                    modifier = Modifier.padding(top = 8.dp),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                )

                // --- Botones de fuente en grid de 2 columnas ------------------
                Column(
                    Modifier.fillMaxWidth().padding(top = 14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Channels are split into rows of two: five sources give rows of 2, 2 and 1.
                    // Each button has weight 1f, so a lone button in the last row spans the full
                    // width.
                    group.channels.chunked(2).forEach { row ->
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            row.forEach { opt ->
                                BrandButton(
                                    label = "▶  " + (opt.sourceName ?: "Ver"),
                                    onClick = { onPick(opt) },
                                    modifier = Modifier.weight(1f),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Icono de perfil con iniciales del usuario (degradado de marca); clic abre el menu (cerrar sesion). */
@Composable
private fun UserAvatar(name: String?, onClick: () -> Unit) {
    // Takes the first two characters of the trimmed name, not of separate words, so "ab cd" gives
    // "AB". A null name, or one that is blank after trimming, gives "?".
    val initials = (name?.trim() ?: "?").take(2).uppercase().ifBlank { "?" }
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(Brush.linearGradient(listOf(BrandGradientStart, BrandGradientEnd)))
            .tvFocus(1.1f, 20)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The initials are drawn in white on the brand gradient circle.
        Text(initials, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
    }
}
