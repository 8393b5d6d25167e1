/*
 * Validates the login fields, runs the repository login in the view model scope, exposes loading
 * and error as Compose state, and reports success through a callback.
 */
package com.ralbeza.tv.ui.login

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralbeza.tv.di.Graph
import kotlinx.coroutines.launch

class LoginViewModel : ViewModel() {
    var loading by mutableStateOf(false); private set
    var error by mutableStateOf<String?>(null); private set

    fun login(server: String, user: String, pass: String, onSuccess: () -> Unit) {
        // Blank input sets error and returns before launching, so loading stays false.
        if (server.isBlank() || user.isBlank() || pass.isBlank()) { error = "Completá servidor, usuario y contraseña"; return }
        viewModelScope.launch {
            loading = true; error = null
            // Both outcomes clear loading; a failure with a null message falls back to fixed text.
            Graph.repository.login(server, user, pass)
                .onSuccess { loading = false; onSuccess() }
                .onFailure { loading = false; error = it.message ?: "No se pudo iniciar sesión" }
        }
    }
}
