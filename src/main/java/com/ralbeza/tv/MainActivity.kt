package com.ralbeza.tv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.ralbeza.tv.di.Graph
import com.ralbeza.tv.ui.home.HomeScreen
import com.ralbeza.tv.ui.login.LoginScreen
import com.ralbeza.tv.ui.movie.MovieDetailScreen
import com.ralbeza.tv.ui.player.PlayerScreen
import com.ralbeza.tv.ui.series.SeriesDetailScreen
import com.ralbeza.tv.ui.theme.AppBackground
import com.ralbeza.tv.ui.theme.RalbezaTheme
import com.ralbeza.tv.update.UpdateGate

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            RalbezaTheme {
                AppBackground {
                    // Los textos sin color propio toman el del tema sobre el fondo oscuro.
                    CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onBackground) {
                        AppNavigation()
                        UpdateGate()
                    }
                }
            }
        }
    }
}

/** Pantallas de la app; cada una en la pila con sus propios ViewModels. */
private sealed interface Screen {
    data object Login : Screen
    data object Home : Screen
    data class Movie(val vodId: Int, val ext: String, val name: String) : Screen
    data class Series(val seriesId: Int, val name: String) : Screen
    data object Player : Screen
}

private class Entry(val screen: Screen) : ViewModelStoreOwner {
    override val viewModelStore = ViewModelStore()
}

@Composable
private fun AppNavigation() {
    val stack = remember { mutableStateListOf<Entry>() }
    fun push(screen: Screen) { stack.add(Entry(screen)) }
    fun pop() { stack.removeAt(stack.lastIndex).viewModelStore.clear() }
    fun reset(screen: Screen) {
        stack.forEach { it.viewModelStore.clear() }
        stack.clear()
        push(screen)
    }

    // Con sesión guardada se entra directo a Home; si no, al login.
    LaunchedEffect(Unit) { reset(if (Graph.repository.restore()) Screen.Home else Screen.Login) }
    BackHandler(enabled = stack.size > 1) { pop() }

    val entry = stack.lastOrNull() ?: return
    CompositionLocalProvider(LocalViewModelStoreOwner provides entry) {
        when (val screen = entry.screen) {
            Screen.Login -> LoginScreen(onSuccess = { reset(Screen.Home) })
            Screen.Home -> HomeScreen(
                onPlay = { push(Screen.Player) },
                onOpenSeries = { id, name -> push(Screen.Series(id, name)) },
                onOpenMovie = { id, ext, name -> push(Screen.Movie(id, ext, name)) },
                onLogout = { reset(Screen.Login) },
            )
            is Screen.Movie -> MovieDetailScreen(screen.vodId, screen.name, screen.ext, onPlay = { push(Screen.Player) }, onBack = { pop() })
            is Screen.Series -> SeriesDetailScreen(screen.seriesId, screen.name, onPlay = { push(Screen.Player) }, onBack = { pop() })
            Screen.Player -> PlayerScreen()
        }
    }
}
