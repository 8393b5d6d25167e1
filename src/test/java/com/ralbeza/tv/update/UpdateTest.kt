/*
 * Checks the update flow at start against the unmodified panel data: a newer offer opens a dialog,
 * Actualizar downloads the APK into the cache and asks the installer to open it, Más tarde closes
 * the dialog, and Updater.check answers only for a newer version. The started intent is read from
 * Robolectric's shadow of the application, so no installer runs.
 */
package com.ralbeza.tv.update

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import com.ralbeza.tv.AppTest
import com.ralbeza.tv.PanelStub
import com.ralbeza.tv.di.Graph
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The panel stub offers version 28; the installed one is BuildConfig.VERSION_CODE (27). */
@RunWith(RobolectricTestRunner::class)
class UpdateTest : AppTest({ File("stubs/panel.json") }) {

    @Test fun newerVersionAtStartDownloadsAndHandsTheApkToTheInstaller() {
        launch()
        waitForText("Hay una actualización")
        rule.onNodeWithText("Hay una actualización de Ralbeza TV (v3.7).\n\nMejoras en el reproductor.").assertExists()
        click("Actualizar")
        // The download runs in the background, so the test waits until an activity start is
        // recorded.
        rule.waitUntil(15_000) { shadowOf(Graph.appContext as Application).peekNextStartedActivity() != null }
        val intent = shadowOf(Graph.appContext as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("com.ralbeza.tv.fileprovider", intent.data!!.authority)
        // The installer gets read access to the content URI through this flag.
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("/updates/update.apk", intent.data!!.path)
        val downloaded = File(Graph.appContext.cacheDir, "updates/update.apk")
        // The cached file must equal the built APK byte for byte.
        assertArrayEquals(File("target/ralbeza-tv.apk").readBytes(), downloaded.readBytes())
    }

    @Test fun laterDismissesTheDialog() {
        launch()
        waitForText("Más tarde")
        click("Más tarde")
        waitForNoText("Hay una actualización")
        // The login form lies under the dialog and stays once it closes.
        rule.onNodeWithText("Entrar").assertExists()
    }

    @Test fun checkOffersOnlyANewerVersion() {
        assertEquals("3.7", runBlocking { Updater.check() }?.versionName)
        // An offer equal to the installed version gives null.
        PanelStub.start(PanelStub.dataWithUpdate(27))
        assertNull(runBlocking { Updater.check() })
        PanelStub.stop()
        // With the panel stopped, check gives null rather than throwing.
        assertNull(runBlocking { Updater.check() })
    }
}
