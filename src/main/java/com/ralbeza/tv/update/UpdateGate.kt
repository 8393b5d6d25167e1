/*
 * Shows an update prompt once the app's composition starts. A one-time effect stores the result of
 * Updater.check, and the dialog appears only while that result is non-null and the user has not
 * dismissed it. Confirming starts a coroutine that downloads and then installs. The downloading
 * flag disables and relabels the button, and any exception sets failed, which adds a retry message
 * to the body.
 */
package com.ralbeza.tv.update

import android.content.Context
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch

/** Comprueba actualizaciones al arrancar y, si hay, muestra un diálogo para bajar e
 *  instalar la nueva versión. */
@Composable
fun UpdateGate() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val info = remember { mutableStateOf<VersionInfo?>(null) }
    val dismissed = remember { mutableStateOf(false) }
    val downloading = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }

    // Consulta el servidor una sola vez al entrar en la app.
    LaunchedEffect(Unit) { info.value = Updater.check() }

    val available = info.value
    // Renders nothing while the check is pending, when it finds no update, or after the back
    // action or "Más tarde" sets dismissed.
    if (available == null || dismissed.value) return

    AlertDialog(
        onDismissRequest = { dismissed.value = true },
        title = { Text("Hay una actualización") },
        text = {
            val version = if (available.versionName.isNotBlank()) " (v${available.versionName})" else ""
            val body = buildString {
                // A blank versionName drops the suffix; for example, "1.2" yields "Ralbeza TV
                // (v1.2)."
                append("Hay una actualización de Ralbeza TV$version.")
                if (available.notes.isNotBlank()) {
                    append("\n\n")
                    append(available.notes)
                }
                if (failed.value) append("\n\nNo se pudo descargar la actualización. Intentá de nuevo.")
            }
            Text(body)
        },
        confirmButton = {
            Button(
                enabled = !downloading.value,
                onClick = {
                    scope.launch {
                        downloading.value = true
                        // Clears an earlier failure so the error line disappears while a retry is
                        // running.
                        failed.value = false
                        try {
                            val file = Updater.download(context, available.url)
                            // Install runs only if download returned without throwing.
                            Updater.install(context, file)
                        } catch (_: Exception) {
                            failed.value = true
                        } finally {
                            // Runs on success and failure alike, so the button is always enabled
                            // again.
                            downloading.value = false
                        }
                    }
                },
            ) {
                Text(if (downloading.value) "Descargando…" else "Actualizar")
            }
        },
        dismissButton = {
            TextButton(onClick = { dismissed.value = true }) { Text("Más tarde") }
        },
    )
}
