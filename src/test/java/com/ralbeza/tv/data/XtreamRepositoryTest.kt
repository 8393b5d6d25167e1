/*
 * Calls the app's repository directly, with no UI: logins against the panel stub and against a
 * local HTTP server whose path picks the failure, the parsing of every panel list, and the
 * building and type probe of stream URLs. Every test logs in first, since the lists and URLs use
 * the session that login saves, and a failed login leaves that session as it was. Messages are the
 * Spanish texts the app shows the user.
 */
package com.ralbeza.tv.data

import com.ralbeza.tv.PanelStub
import com.ralbeza.tv.di.Graph
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/** The app's own repository against the panel stub, and against a local server for HTTP failures. */
@RunWith(RobolectricTestRunner::class)
class XtreamRepositoryTest {
    /**
     * A getter, so each use reads Graph.repository afresh.
     */
    private val repo get() = Graph.repository
    private val panel = "https://streaming.example"

    @Before fun startPanel() = PanelStub.start()

    /**
     * Returns null on success and the failure's message otherwise, so assertNull means the login
     * worked.
     */
    private fun login(url: String, user: String = "ana", pass: String = "ana123") =
        runBlocking { repo.login(url, user, pass) }.exceptionOrNull()?.message

    @Test fun loginAcceptsOnlyActiveAccountsWithTheirPassword() {
        assertNull(login(panel))
        assertEquals("Usuario o contraseña incorrectos", login(panel, pass = "mala"))
        assertEquals("Usuario o contraseña incorrectos", login(panel, "beto", "beto123"))
        // After the two failed logins the saved user is still ana.
        assertEquals("ana", repo.getUsername())
    }

    @Test fun loginFailuresKeepThePreviousSessionAndSayWhy() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val (code, body) = when (ex.requestURI.path.split("/")[1]) {
                "500" -> 500 to "{}"
                "401" -> 401 to "{}"
                else -> 200 to "<html>no es JSON</html>"
            }
            // The bodies are ASCII, so their char length equals the byte count sent.
            ex.sendResponseHeaders(code, body.length.toLong())
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        val local = "http://127.0.0.1:${server.address.port}"
        // Binds a free port and closes it at once, leaving a port where a connection is most
        // likely refused.
        val closed = ServerSocket(0).use { it.localPort }
        try {
            assertNull(login(panel))
            assertEquals("Error del servidor (500). Intentá más tarde.", login("$local/500"))
            assertEquals("Usuario o contraseña incorrectos", login("$local/401"))
            assertEquals("No se pudo iniciar sesión. Intentá de nuevo.", login("$local/html"))
            // A refused connection maps to the no-connection message.
            assertEquals("Sin conexión a internet. Revisá tu conexión.", login("http://127.0.0.1:$closed"))
            assertEquals("ana", repo.getUsername())
            // The live URL is still built from the first session: server, live, user, password,
            // then stream id with .m3u8.
            assertEquals("https://streaming.example/live/ana/ana123/101.m3u8", repo.liveUrl(101))
        } finally {
            server.stop(0)
        }
    }

    @Test fun readsEveryListOfThePanel() = runBlocking {
        assertNull(login(panel))
        assertEquals(listOf("Noticias", "Deportes"), repo.liveCategories().map { it.categoryName })
        assertEquals(listOf(201, 202, 203), repo.liveStreams("2").map { it.streamId })
        // A null category gives every live stream, all five across both categories.
        assertEquals(5, repo.liveStreams(null).size)
        assertEquals(listOf("Acción", "Drama"), repo.vodCategories().map { it.categoryName })
        // A movie without a rating comes back as null, not as an empty string.
        assertEquals(listOf("8.2", null), repo.vodStreams("11").map { it.rating })
        assertEquals(listOf("Comedia", "Policiales"), repo.seriesCategories().map { it.categoryName })
        assertEquals(listOf("Brigada Sur"), repo.seriesList("21").map { it.name })
        assertEquals("01:41:00", repo.vodInfo(502).info?.duration)
        // Season keys are strings, so the set holds "10", not 10.
        assertEquals(setOf("1", "2", "10"), repo.seriesInfo(701).episodes.keys)
        assertEquals(listOf(9002, 9004), repo.todayEvents("tarjetaroja").map { it.id })
        assertEquals(5, repo.todayEvents().size)
        assertEquals("Agenda", repo.appConfig()?.tabs?.events)
        assertEquals("1893499200", repo.accountInfo()?.expDate)
        // Unlike login, these calls throw; a missing movie surfaces as Retrofit's HttpException.
        assertTrue(runCatching { repo.vodInfo(999) }.exceptionOrNull() is HttpException)
    }

    @Test fun urlsAndTypeProbe() = runBlocking {
        // A server given without a scheme still logs in, and the URLs below gain https.
        assertNull(login("streaming.example"))
        // A blank extension falls back to mp4.
        assertEquals("https://streaming.example/movie/ana/ana123/501.mp4", repo.movieUrl(501, " "))
        assertEquals("https://streaming.example/series/ana/ana123/70121.mkv", repo.episodeUrl("70121", "mkv"))
        assertEquals("hls", repo.checkType(repo.eventUrl(9001)))
        // The query string does not hide the mkv extension from the probe.
        assertEquals("mkv", repo.checkType(repo.movieUrl(502, "mkv") + "?token=1"))
        // An unknown movie gives null rather than a type.
        assertNull(repo.checkType(repo.movieUrl(999, "mp4")))
    }
}
