/*
 * Exercises Home through its screens after a login: tab and category chips, the search field, tab
 * labels kept across starts, the account pill and menu, the events agenda, channel clicks that
 * fill PlaybackQueue, the error and retry path and the TV padding. Several tests stop the panel
 * stub midway; AppTest's @Before starts it again for the next test. Card clicks are checked
 * through PlaybackQueue, which holds the queued items, the start index and the live flag.
 */
package com.ralbeza.tv.ui.home

import android.content.Context
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import com.ralbeza.tv.AppTest
import com.ralbeza.tv.PanelStub
import com.ralbeza.tv.data.SessionStore
import com.ralbeza.tv.di.Graph
import com.ralbeza.tv.ui.player.PlaybackQueue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    @Test fun browseTabsAndCategories() {
        launchLoggedIn()
        click("Deportes")
        waitForText("Deportes Uno")
        // The category chip filters the list, so a channel of another category no longer shows.
        rule.onNodeWithText("Noticias 24").assertDoesNotExist()
        click("Todos")
        scrollTo("Noticias 24")
        click("Cine")
        waitForText("El Último Tren")
        // Movie cards show their rating after a star.
        rule.onNodeWithText("⭐ 7.8").assertExists()
        click("Series")
        waitForText("Vecinos")
        rule.onNodeWithText("⭐ 8.0").assertExists()
    }

    @Test fun searchFiltersCardsByTitleAndClearClearsIt() {
        launchLoggedIn()
        waitForText("🔍  Buscar en TV en vivo…")
        click("🔍  Buscar en TV en vivo…")
        // The query is upper case while the card reads Canal Ciudad, so the match ignores case.
        rule.onNode(hasSetTextAction()).performTextInput("CIUDAD")
        waitForNoText("Noticias 24")
        rule.onNodeWithText("Canal Ciudad").assertExists()
        // The clear button empties the query and every channel returns.
        click("✕")
        scrollTo("Noticias 24")
    }

    @Test fun tabLabelsComeFromThePanelAndAreKeptForTheNextStart() {
        launchLoggedIn()
        waitForText("Agenda")
        val prefs = Graph.appContext.getSharedPreferences("tab_labels", Context.MODE_PRIVATE)
        // The labels are saved in the tab_labels preferences under keys such as live.
        assertEquals("TV en vivo", prefs.getString("live", null))
        PanelStub.stop()
        launch()
        // With the panel down the catalogue fails, yet the tabs keep the labels saved by the
        // previous start.
        waitForText("No se pudo cargar el catálogo. Revisá tu conexión.")
        rule.onNodeWithText("Agenda").assertExists()
        rule.onNodeWithText("Cine").assertExists()
    }

    @Test fun expiryPillAccountMenuAndLogout() {
        launchLoggedIn()
        waitForText("Vence: 01/01/2030")
        // The avatar button's text opens the account menu with the session's user.
        click("AN")
        waitForText("Sesión: ana")
        click("Cerrar sesión")
        waitForText("Entrar")
        // Logout clears the stored session, so a new start shows the login form again.
        assertNull(runBlocking { SessionStore(Graph.appContext).session.first() })
        launch()
        waitForText("Entrar")
    }

    @Test fun accountWithoutExpiryShowsSinVencimiento() {
        launch()
        waitForText("Entrar")
        login("caro", "caro123")
        // caro's account has no expiry, so the pill shows the fallback text.
        waitForText("Vence: Sin vencimiento")
    }

    @Test fun eventsGroupByTitleAndASourceQueuesItsLiveUrl() {
        launchLoggedIn()
        click("Agenda")
        waitForText("River vs Boca")
        // One event shows once, with a ▶ line for each of its sources.
        listOf("▶  Deportes Uno", "▶  TR Fútbol", "▶  Fútbol Total").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("21:00").assertExists()
        click("Tarjeta Roja")
        waitForText("Barcelona vs Real Madrid")
        // The Tarjeta Roja chip keeps only that source's events, so Deportes Uno's line is gone.
        rule.onNodeWithText("▶  Deportes Uno").assertDoesNotExist()
        scrollTo("▶  TR Europa")
        click("▶  TR Europa")
        waitForText("Barcelona vs Real Madrid · TR Europa")
        // A source click queues a single live item with the event URL built from the session.
        assertEquals("https://streaming.example/event/ana/ana123/9004.m3u8", PlaybackQueue.items.single().url)
        assertTrue(PlaybackQueue.isLive)
    }

    @Test fun channelClickQueuesItsCategoryFromTheClickedOne() {
        launchLoggedIn()
        click("Noticias")
        waitForText("Noticias 24")
        scrollTo("Canal Ciudad")
        click("Canal Ciudad")
        waitForText("Canal Ciudad")
        // The queue holds the clicked channel's category in list order and starts at the clicked
        // one: Canal Ciudad is second, so startIndex is 1.
        assertEquals(listOf("Noticias 24", "Canal Ciudad"), PlaybackQueue.items.map { it.title })
        assertEquals("https://streaming.example/live/ana/ana123/102.m3u8", PlaybackQueue.items[1].url)
        assertEquals(1, PlaybackQueue.startIndex)
        assertTrue(PlaybackQueue.isLive)
    }

    @Test fun unreachablePanelShowsErrorAndRetryLoadsOnceItIsBack() {
        launchLoggedIn()
        PanelStub.stop()
        // The Cine tab's load fails with the panel down and offers a retry button.
        click("Cine")
        waitForText("Reintentar")
        PanelStub.start()
        click("Reintentar")
        waitForText("El Último Tren")
    }

    @Config(qualifiers = "television")
    @Test fun tvGetsTheLargerPadding() {
        launchLoggedIn()
        // Under the television qualifier the first card starts 32 dp from the left edge.
        assertEquals(32.dp, rule.onNodeWithText("Noticias 24").getUnclippedBoundsInRoot().left)
    }
}
