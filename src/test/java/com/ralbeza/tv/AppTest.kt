/*
 * Base for the app's UI tests: each test gets its panel stub started before it and its activity
 * closed after it, and drives the app only through on-screen text. A test calls launch or
 * launchLoggedIn before any other helper, since onActivity, moveTo and the waits all act on the
 * scenario that launch creates. The helpers wait up to 15 seconds for a text to appear or vanish
 * and find nodes by their exact text, so click fails when a text shows on no node or on more than
 * one.
 */
package com.ralbeza.tv

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.ralbeza.tv.di.Graph
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule

/** Starts the app as its launcher does, against the panel stub started with [panelData]. */
abstract class AppTest(private val panelData: () -> File = { PanelStub.dataWithUpdate(BuildConfig.VERSION_CODE) }) {
    // An empty rule launches nothing itself; it only lets the test find nodes in whatever activity
    // launch starts.
    @get:Rule val rule = createEmptyComposeRule()
    private var app: ActivityScenario<MainActivity>? = null

    @Before fun startPanel() {
        // The default data sets the update offer to the installed version code, and UpdateTest
        // shows Updater.check offers nothing for an equal one, so no update dialog covers the
        // screens.
        PanelStub.start(panelData())
        // Cleared after the start so each test sees only the requests its own steps cause.
        PanelStub.requests.clear()
    }

    @After fun closeApp() { app?.close() }

    fun <T> onActivity(block: (MainActivity) -> T): T {
        var result: T? = null
        // The block runs on the main thread before onActivity returns, so result is set by the
        // time it is read; the unchecked cast lets T be a nullable type.
        app!!.onActivity { result = block(it) }
        @Suppress("UNCHECKED_CAST") return result as T
    }

    fun moveTo(state: Lifecycle.State) { app!!.moveToState(state) }

    /** A new start of the app: nothing in memory, only what the device keeps. */
    fun launch() {
        // Closing the previous scenario first keeps a single activity running.
        app?.close()
        Graph.init(Graph.appContext)
        app = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Saves ana's session as a login would, then starts the app. */
    fun launchLoggedIn() {
        // getOrThrow fails the test at once if the stub refuses the login, instead of later on a
        // missing screen.
        runBlocking { Graph.repository.login("https://streaming.example", "ana", "ana123") }.getOrThrow()
        launch()
        // The first live channel's name shows once Home has loaded its lists.
        waitForText("Noticias 24")
    }

    fun waitForText(text: String) = rule.waitUntil(15_000) {
        // onAllNodes, unlike onNode, does not fail when the text shows on several nodes.
        rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    fun waitForNoText(text: String) = rule.waitUntil(15_000) {
        rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()
    }

    /** Scrolls the screen's vertical list or grid until [text] shows. */
    fun scrollTo(text: String) {
        // onNode needs exactly one node with a vertical scroll range, so this fails on a screen
        // with none or with two.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performScrollToNode(hasText(text))
    }

    fun click(text: String) = rule.onNodeWithText(text).performClick()

    fun login(user: String, pass: String) {
        // The first two text fields in composition order take the user and the password.
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(user)
        rule.onAllNodes(hasSetTextAction())[1].performTextInput(pass)
        click("Entrar")
    }
}
