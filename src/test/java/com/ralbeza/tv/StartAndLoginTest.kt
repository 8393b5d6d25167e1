package com.ralbeza.tv

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.core.app.ActivityScenario
import com.ralbeza.tv.di.Graph
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartAndLoginTest {
    @get:Rule val rule = createEmptyComposeRule()

    private var app: ActivityScenario<MainActivity>? = null

    @Before fun stub() = PanelStub.start()

    @After fun close() { app?.close() }

    private fun launch() { app = ActivityScenario.launch(MainActivity::class.java) }

    private fun waitForText(text: String) = rule.waitUntil(15_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun login(user: String, pass: String) {
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(user)
        rule.onAllNodes(hasSetTextAction())[1].performTextInput(pass)
        rule.onNodeWithText("Entrar").performClick()
    }

    @Test fun startWithoutSessionShowsLoginAndLoginOpensHomeWithLiveTab() {
        launch()
        waitForText("Entrar")
        login("ana", "ana123")
        waitForText("Noticias 24")
        rule.onNodeWithText("Deportes").assertExists()
        assertEquals("ana", Graph.repository.getUsername())
    }

    @Test fun startWithSavedSessionShowsHomeWithoutLogin() {
        runBlocking { Graph.repository.login("https://streaming.example", "ana", "ana123") }.getOrThrow()
        Graph.init(Graph.appContext) // a new start: nothing in memory, the session only on the device
        launch()
        waitForText("Noticias 24")
        rule.onNodeWithText("Entrar").assertDoesNotExist()
    }

    @Test fun loginErrorsShowTheirMessages() {
        launch()
        waitForText("Entrar")
        rule.onNodeWithText("Entrar").performClick()
        waitForText("Completá servidor, usuario y contraseña")
        login("ana", "mala")
        waitForText("Usuario o contraseña incorrectos")
    }
}
