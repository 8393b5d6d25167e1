/*
 * Tests playback two ways: end to end from Home, where the panel stub's request log shows which
 * URLs the player fetched and the PlayerView found in the window gives the ExoPlayer, and in
 * isolation, where PlayerStateListener and PlayerWatchdog get a bare ExoPlayer and a
 * RecordingHandler. The handler records the delay of everything posted to it and runs nothing, so
 * a test sees the retry schedule without waiting for it. Shared counters go in through Ref
 * holders, which let the test read and set what the listener or watchdog changes.
 */
package com.ralbeza.tv.ui.player

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.Lifecycle
import com.ralbeza.tv.AppTest
import com.ralbeza.tv.PanelStub
import com.ralbeza.tv.di.Graph
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class PlayerTest : AppTest() {

    /**
     * Returns null once no PlayerView is in the window, as after leaving the player.
     */
    private fun playerView(): PlayerView? = onActivity { find(it.window.decorView) }

    /**
     * Depth-first over the view tree, returning the first PlayerView found.
     */
    private fun find(view: View): PlayerView? = view as? PlayerView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }

    /**
     * Matches the whole logged line, so a request with a query string does not count.
     */
    private fun waitForRequest(path: String) = rule.waitUntil(15_000) { PanelStub.requests.any { it == "GET $path" } }

    @Test fun channelPlaysItsCategoryInThePlayerAndBackReleasesIt() {
        launchLoggedIn()
        click("Noticias")
        waitForText("Canal Ciudad")
        click("Canal Ciudad")
        // The stub's log of the second channel's URL shows the player began loading it.
        waitForRequest("/live/ana/ana123/102.m3u8")
        val player = playerView()!!.player as ExoPlayer
        assertEquals(2, player.mediaItemCount)
        assertEquals(1, player.currentMediaItemIndex)
        assertEquals("Canal Ciudad", player.mediaMetadata.title.toString())
        rule.onNodeWithText("Canal Ciudad").assertExists()
        // Dropping to STARTED, as when the activity pauses, stops play; RESUMED starts it again.
        moveTo(Lifecycle.State.STARTED)
        assertFalse(player.playWhenReady)
        moveTo(Lifecycle.State.RESUMED)
        assertTrue(player.playWhenReady)
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Noticias 24")
        // Back leaves the player, and its ExoPlayer is released rather than kept.
        assertNull(playerView())
        assertTrue(player.isReleased)
    }

    @Test fun moviePlayProbesTheTypeFirstAndUsesIt() {
        launchLoggedIn()
        click("Cine")
        waitForText("El Último Tren")
        click("El Último Tren")
        waitForText("▶  Reproducir")
        click("▶  Reproducir")
        waitForRequest("/movie/ana/ana123/501.mp4")
        val requests = PanelStub.requests.toList()
        // The probe with ?check=1 must be logged, at index 0 or later, and before the real
        // request.
        assertTrue(requests.indexOf("GET /movie/ana/ana123/501.mp4?check=1") in 0 until requests.indexOf("GET /movie/ana/ana123/501.mp4"))
        // The probed type sets the media item's MIME type.
        assertEquals("video/mp4", playerView()!!.player!!.currentMediaItem!!.localConfiguration!!.mimeType)
    }

    /** A main-thread handler that records the delay of what is posted instead of running it. */
    private class RecordingHandler : Handler(Looper.getMainLooper()) {
        val delays = mutableListOf<Long>()
        override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
            // Robolectric's clock does not move between the post and this line, so the delays come
            // out exact.
            delays += uptimeMillis - SystemClock.uptimeMillis()
            // Returning true without enqueueing keeps the posted work from ever running.
            return true
        }
    }

    @Test fun errorsRetryWithLinearBackoffUpToTheBudgetAndReadyRestoresIt() {
        val handler = RecordingHandler()
        val player = ExoPlayer.Builder(Graph.appContext).build()
        val retries = Ref.IntRef()
        val loading = mutableStateOf(false)
        val listener = PlayerStateListener(retries, Ref.LongRef(), loading, mutableStateOf(""), 3, handler, player)
        val error = PlaybackException("x", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED)
        // With a budget of 3, errors one to three post retries at 1000, 2000 and 3000 ms; the
        // fourth and fifth post nothing and the count stays at 3.
        repeat(5) { listener.onPlayerError(error) }
        assertEquals(listOf(1_000L, 2_000L, 3_000L), handler.delays)
        assertEquals(3, retries.element)
        listener.onPlaybackStateChanged(Player.STATE_BUFFERING)
        assertTrue(loading.value)
        // Reaching READY clears the loading flag and sets the retry count back to 0, restoring the
        // budget.
        listener.onPlaybackStateChanged(Player.STATE_READY)
        assertFalse(loading.value)
        assertEquals(0, retries.element)
        player.release()
    }

    @Test fun watchdogRecoversAStalledLiveStreamOncePerStallWithinTheBudget() {
        val handler = RecordingHandler()
        val player = ExoPlayer.Builder(Graph.appContext).build()
        val retries = Ref.IntRef()
        val since = Ref.LongRef()
        // stalled moves since 11 ms into the past, one beyond the 10 ms passed in; the budget here
        // is 2.
        val watchdog = PlayerWatchdog(since, 10L, retries, 2, handler, player)
        val stalled = { since.element = SystemClock.elapsedRealtime() - 11L }
        PlaybackQueue.single("Canal", "https://streaming.example/live/ana/ana123/101.m3u8", isLive = true)
        stalled()
        watchdog.run()
        assertEquals(1, retries.element)
        // A recovery also resets since to now, so the next run sees no stall.
        assertEquals(SystemClock.elapsedRealtime(), since.element)
        watchdog.run()
        assertEquals(1, retries.element)
        // Two more stalls bring the count to the budget of 2 and no further.
        repeat(2) { stalled(); watchdog.run() }
        assertEquals(2, retries.element)
        PlaybackQueue.single("Película", "https://streaming.example/movie/ana/ana123/501.mp4")
        retries.element = 0
        stalled()
        // For a non-live queue a stall leads to no retry.
        watchdog.run()
        assertEquals(0, retries.element)
        // Every one of the five runs posts itself again after 3000 ms, whatever it found.
        assertEquals(List(5) { 3_000L }, handler.delays)
        player.release()
    }
}
