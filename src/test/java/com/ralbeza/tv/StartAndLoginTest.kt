/*
 * Drives the first screens as a user would: a start with no saved session shows the login form and
 * a good login stores the session and opens Home; a saved session skips the form; and the form's
 * errors appear in place. Sessions are checked by reading SessionStore directly after the UI
 * steps, and the theme by the text style the layout used.
 */
package com.ralbeza.tv

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.text.TextLayoutResult
import com.ralbeza.tv.data.SessionStore
import com.ralbeza.tv.di.Graph
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartAndLoginTest : AppTest() {

    @Test fun startWithoutSessionShowsLoginAndLoginSavesSessionAndOpensHome() {
        launch()
        waitForText("Entrar")
        login("ana", "ana123")
        waitForText("Noticias 24")
        rule.onNodeWithText("Deportes").assertExists()
        // Reads through a SessionStore of its own on the app context, so the check looks at the
        // stored session rather than at what the screen shows.
        assertEquals("ana", runBlocking { SessionStore(Graph.appContext).session.first() }?.username)
    }

    @Test fun startWithSavedSessionShowsHomeWithoutLoginInTheThemesTextColour() {
        launchLoggedIn()
        rule.onNodeWithText("Entrar").assertDoesNotExist()
        // A channel name gives no colour of its own: it takes the dark scheme's onBackground.
        val layout = mutableListOf<TextLayoutResult>()
        // The action hands the node's text layout to the lambda, which collects it so its style
        // can be read.
        rule.onNodeWithText("Noticias 24").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layout) }
        assertEquals(Color(0xFFE4E9F7), layout.single().layoutInput.style.color)
    }

    @Test fun loginErrorsShowTheirMessages() {
        launch()
        waitForText("Entrar")
        click("Entrar")
        waitForText("Completá servidor, usuario y contraseña")
        login("ana", "mala")
        waitForText("Usuario o contraseña incorrectos")
        rule.onAllNodes(hasSetTextAction()).apply {
            // performTextInput appends, so both fields are emptied before the next login types
            // again.
            this[0].performTextClearance(); this[1].performTextClearance()
        }
        // beto's password is right, yet the message is the same as for a wrong one.
        login("beto", "beto123")
        waitForText("Usuario o contraseña incorrectos")
        rule.onNodeWithText("Noticias 24").assertDoesNotExist()
    }
}
