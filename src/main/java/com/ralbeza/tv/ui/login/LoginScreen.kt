/*
 * Renders a login form with username and password fields, a row that toggles whether the password
 * shows as clear text, an optional error message and a submit button. Typed text and the
 * visibility flag live in local Compose state, while loading and error are read from
 * LoginViewModel, so the screen recomposes when the model changes them. Pressing the button hides
 * the soft keyboard, then hands the fixed server address and both fields to the model's login
 * along with onSuccess, which this composable never calls itself.
 */
package com.ralbeza.tv.ui.login

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralbeza.tv.ui.components.BrandButton
import com.ralbeza.tv.ui.theme.BrandBar
import com.ralbeza.tv.ui.tv.tvFocus

/**
 * Every login attempt targets this fixed server; the form offers no way to change it.
 */
private const val SERVER = "https://streaming.example"

/**
 * onSuccess is only forwarded to the model; the default model comes from viewModel(), so it is
 * scoped to the current ViewModelStoreOwner and survives recomposition.
 */
@Composable
fun LoginScreen(onSuccess: () -> Unit, model: LoginViewModel = viewModel()) {
    // rememberSaveable keeps the typed credentials across configuration changes such as rotation.
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // Plain remember, so the password goes back to hidden if the activity is recreated.
    var passwordVisible by remember { mutableStateOf(false) }
    // Null when no software keyboard controller is available, hence the safe call in the button
    // handler.
    val keyboard = LocalSoftwareKeyboardController.current

    // Scrolling keeps the lower controls reachable on short screens or while the keyboard covers
    // part of the view.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BrandBar(logoSize = 56.dp, wordmarkSize = 30)

        OutlinedTextField(
            value = username,
            onValueChange = { username = it },
            modifier = Modifier.widthIn(max = 480.dp).fillMaxWidth(),
            label = { Text("Usuario") },
            singleLine = true,
        )

        // Masked with PasswordVisualTransformation unless visibility is on; the transformation
        // changes only what is drawn, not the stored value.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.widthIn(max = 480.dp).fillMaxWidth(),
            label = { Text("Contraseña") },
            visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
        )

        // Focusable row that toggles password visibility
        Row(
            modifier = Modifier
                .widthIn(max = 480.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .tvFocus(1.02f, 8)
                .clickable { passwordVisible = !passwordVisible }
                .padding(horizontal = 6.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                if (passwordVisible) "🙈  Ocultar contraseña" else "👁  Mostrar contraseña",
                color = MaterialTheme.colorScheme.primary,
            )
        }

        // Shown only while the model reports a non-null error.
        model.error?.let {
            Text(it, color = MaterialTheme.colorScheme.error)
        }

        // While model.loading is true the label switches to the in-progress text, and the same
        // flag is passed to BrandButton.
        BrandButton(
            label = if (model.loading) "Entrando…" else "Entrar",
            onClick = {
                keyboard?.hide()
                model.login(SERVER, username, password, onSuccess)
            },
            modifier = Modifier.widthIn(max = 480.dp),
            loading = model.loading,
            primary = true,
        )
    }
}
