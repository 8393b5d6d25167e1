/*
 * Runs the real app by hand under Robolectric: starts the panel stub with its default data,
 * launches MainActivity through the package's own launch intent, waits for text to settle, prints
 * every text on screen and, in native graphics mode, draws the window into a PNG. The panel stub
 * is stopped only after the scenario has closed.
 */
package com.ralbeza.tv

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.ralbeza.tv.di.Graph
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start here (not a test): starts the panel stub, launches the launcher activity as a
 * tap on its icon would, prints the texts on screen and, under NATIVE graphics, saves
 * target/screen.png. Run as README says.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        PanelStub.start()
        // The package manager returns the launcher intent declared for the package; the !! fails
        // the run if none is declared.
        val intent = Graph.appContext.packageManager.getLaunchIntentForPackage(Graph.appContext.packageName)!!
        // NEW_TASK is needed because the start comes from the application context, not from an
        // activity.
        ActivityScenario.launch<MainActivity>(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).use { app ->
            rule.waitUntil(15_000) { texts().isNotEmpty() }
            // Waiting for the first text is not enough: the sleep and the idle wait give the
            // catalogue loads time to land, so the print shows the loaded screen.
            Thread.sleep(1_000)
            rule.waitForIdle()
            println("Ralbeza TV shows:\n" + texts().joinToString("\n") { "  $it" })
            // Only native graphics draws real pixels into a bitmap.
            if (System.getProperty("robolectric.graphicsMode") == "NATIVE") app.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screen saved to target/screen.png")
            }
        }
        PanelStub.stop()
    }

    /**
     * The unmerged tree lists each text node on its own rather than merged into its clickable
     * parent; one node may hold several texts, hence the flatMap.
     */
    private fun texts() = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
}
