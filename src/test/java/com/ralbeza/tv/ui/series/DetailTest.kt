/*
 * Opens movie and series detail from Home and checks what they show and what Play queues. The top
 * helper reads a node's top edge so vertical order can be compared, as chip left edges are
 * compared for horizontal order. A movie queues a single item with the type probe on; an episode
 * queues its season starting from the clicked episode; a failed load shows a retry that works once
 * the panel answers.
 */
package com.ralbeza.tv.ui.series

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.onNodeWithText
import com.ralbeza.tv.AppTest
import com.ralbeza.tv.PanelStub
import com.ralbeza.tv.ui.player.PlaybackQueue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Movie and series detail, opened from Home as a user does. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class DetailTest : AppTest() {

    private fun top(text: String) = rule.onNodeWithText(text).getUnclippedBoundsInRoot().top

    @Test fun movieDetailShowsItsInfoAndPlayQueuesItsUrlWithProbe() {
        launchLoggedIn()
        click("Cine")
        waitForText("El Último Tren")
        click("El Último Tren")
        waitForText("⭐ 7.8  ·  Acción, Suspenso  ·  01:52:00")
        rule.onNodeWithText("Un maquinista retirado vuelve a las vías para un último viaje.").assertExists()
        // Matched by prefix, so any query after the image path still counts.
        rule.waitUntil(15_000) { PanelStub.requests.any { it.startsWith("GET /img/stream-501.png") } }
        click("▶  Reproducir")
        assertEquals("https://streaming.example/movie/ana/ana123/501.mp4", PlaybackQueue.items.single().url)
        // probe on makes the player check the type before playing, as PlayerTest's movie case
        // shows; a movie is not live.
        assertTrue(PlaybackQueue.probe)
        assertFalse(PlaybackQueue.isLive)
    }

    @Test fun seriesDetailShowsSeasonsInOrderAndEpisodesByNumber() {
        launchLoggedIn()
        click("Series")
        waitForText("Vecinos")
        click("Vecinos")
        waitForText("Temporada 10")
        rule.onNodeWithText("⭐ 7.1  ·  Comedia").assertExists()
        rule.onNodeWithText("La vida en un edificio de Almagro.").assertExists()
        // Chip left edges rise in numeric order: 1, 2, then 10, where text order would put 10
        // before 2.
        val chips = listOf("Temporada 1", "Temporada 2", "Temporada 10").map { rule.onNodeWithText(it).getUnclippedBoundsInRoot().left }
        assertEquals(chips.sorted(), chips)
        val episodes = listOf("E1 · Piloto", "E2 · La reunión de consorcio", "Episodio 3")
        // Episodes are listed top to bottom by number.
        assertEquals(episodes.map(::top).sorted(), episodes.map(::top))
        rule.onNodeWithText("00:26:00").assertExists()
        rule.onNodeWithText("Llega una inquilina nueva.").assertExists()
        click("Temporada 2")
        waitForText("E1 · Vuelta a clases")
        click("Episodio 2")
        waitForText("Episodio 2")
        // Clicking the season's second episode queues that season's episodes with the start at
        // index 1, and its URL ends in .mp4.
        assertEquals(listOf("E1 · Vuelta a clases", "Episodio 2"), PlaybackQueue.items.map { it.title })
        assertEquals("https://streaming.example/series/ana/ana123/70122.mp4", PlaybackQueue.items[1].url)
        assertEquals(1, PlaybackQueue.startIndex)
    }

    @Test fun failedSeriesLoadRetriesOnceThePanelAnswers() {
        launchLoggedIn()
        click("Series")
        waitForText("Brigada Sur")
        PanelStub.stop()
        click("Brigada Sur")
        // The stub is down when the detail opens, so its load fails and offers a retry.
        waitForText("Reintentar")
        PanelStub.start()
        click("Reintentar")
        waitForText("Temporada 2")
        // The retry button goes once the series loads.
        rule.onNodeWithText("Reintentar").assertDoesNotExist()
    }
}
