/*
 * Fills the account dropdown with optional session and expiry labels read from the view model, a
 * divider and a logout item. The divider shows only when at least one label does. The logout click
 * closes the menu through the shared menuOpen state before asking the view model to log out,
 * passing onLogout along.
 */
package com.ralbeza.tv.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Contenido del `DropdownMenu` de la cuenta (recibe el slot `ColumnScope`): etiquetas Sesión/Vence
 * si existen, un separador y la opción para cerrar sesión.
 */
internal class HomeScreenMenuContent(
    private val vm: HomeViewModel,
    private val onLogout: () -> Unit,
    private val menuOpen: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        val username = vm.username
        if (username != null) {
            Text(
                "Sesión: $username",
                modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        val expiryText = vm.expiryText
        if (expiryText != null) {
            Text(
                "Vence: $expiryText",
                modifier = Modifier.padding(start = 16.dp, top = 2.dp, end = 16.dp, bottom = 8.dp),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        // This repeats the two null checks above, so the divider sits between the labels and the
        // logout item only when one of them rendered.
        if (vm.username != null || vm.expiryText != null) {
            HorizontalDivider()
        }
        // Keyed on vm and onLogout, so the item gets one stable lambda across recompositions;
        // menuOpen is written through the captured state holder when the click happens.
        val onClick = remember(vm, onLogout) {
            {
                // The menu is closed before logout starts, whatever logout then does.
                menuOpen.value = false
                vm.logout(onLogout)
            }
        }
        DropdownMenuItem(
            text = { Text("Cerrar sesión") },
            onClick = onClick,
            leadingIcon = { Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null) },
        )
    }
}
