/*
 * Holds one logged-in session and a Retrofit client built for that session's base URL. Every
 * catalog call sends the session's username and password. Playback URLs are built by putting those
 * credentials in the path. login checks the account with the server and only then swaps in the new
 * client and session and saves them. restore and ensureSession rebuild both from the first value
 * the store emits. The URL builders use requireSession, so they throw unless a suspend call has
 * already loaded a session. checkType probes a playback URL with a separate client.
 */
package com.ralbeza.tv.data

import com.ralbeza.tv.data.api.AppConfig
import com.ralbeza.tv.data.api.Category
import com.ralbeza.tv.data.api.EventItem
import com.ralbeza.tv.data.api.LiveStream
import com.ralbeza.tv.data.api.SeriesInfoResponse
import com.ralbeza.tv.data.api.SeriesItem
import com.ralbeza.tv.data.api.UserInfo
import com.ralbeza.tv.data.api.VodInfoResponse
import com.ralbeza.tv.data.api.VodStream
import com.ralbeza.tv.data.api.XtreamApi
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.HttpException
import retrofit2.Retrofit

/**
 * Capa de datos: cliente HTTP por sesión, helpers de URL de reproducción
 * y check de tipo de contenido.
 */
class XtreamRepository(private val store: SessionStore) {

    /**
     * api and session are always assigned together: in restore, login, logout and ensureSession.
     * They are volatile so that writes made on one coroutine thread are seen by the others.
     */
    @Volatile private var api: XtreamApi? = null
    @Volatile private var session: Session? = null

    /**
     * ignoreUnknownKeys accepts extra response fields. coerceInputValues turns bad values into
     * defaults for fields that have defaults.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true; coerceInputValues = true }

    /**
     * Has no logging interceptor and a 25-second read timeout, where the API client uses 20. It is
     * built on the first checkType call.
     */
    private val probeClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Builds a fresh client and Retrofit instance on each call.
     */
    private fun buildApi(baseUrl: String): XtreamApi {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BASIC

        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .build()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(XtreamApi::class.java)
    }

    private fun normalizeUrl(raw: String): String {
        var url = raw.trim()
        if (!url.startsWith("http://") && !url.startsWith("https://")) url = "https://$url"
        if (!url.endsWith("/")) url += "/"
        return url
    }

    /** Intenta restaurar la sesión guardada. Devuelve true si hay sesión. */
    suspend fun restore(): Boolean {
        // If the store's flow is empty or its first value is null, this returns false and leaves
        // the current fields untouched.
        val stored = store.session.firstOrNull() ?: return false
        session = stored
        api = buildApi(stored.baseUrl)
        return true
    }

    /** Valida credenciales. Result.success si OK. Mensajes siempre en español. */
    suspend fun login(rawUrl: String, username: String, password: String): Result<Unit> {
        val credentialsMsg = "Usuario o contraseña incorrectos"
        return try {
            val baseUrl = normalizeUrl(rawUrl)
            val newApi = buildApi(baseUrl)
            val resp = newApi.login(username, password)
            val info = resp.userInfo
            // Success needs userInfo to be present, auth to equal 1 and status to be "Active" in
            // any letter case.
            if (info == null || info.auth != 1 || !info.status.equals("Active", ignoreCase = true)) {
                Result.failure(IllegalStateException(credentialsMsg))
            } else {
                // The fields change only after validation, so a failed login keeps the previous
                // session.
                api = newApi
                session = Session(baseUrl, username, password)
                store.save(session!!)
                Result.success(Unit)
            }
        } catch (e: HttpException) {
            // Example: a 401 or 403 gives the credentials message, while a 500 gives "Error del
            // servidor (500)...".
            val msg = when (e.code()) {
                401, 403 -> credentialsMsg
                else -> "Error del servidor (${e.code()}). Intentá más tarde."
            }
            Result.failure(Exception(msg))
        } catch (e: IOException) {
            Result.failure(Exception("Sin conexión a internet. Revisá tu conexión."))
        } catch (e: Exception) {
            // This catch comes last, so HttpException and IOException keep their specific
            // messages.
            Result.failure(Exception("No se pudo iniciar sesión. Intentá de nuevo."))
        }
    }

    suspend fun logout() {
        api = null; session = null
        store.clear()
    }

    fun getUsername(): String? = session?.username

    /** Configuración remota de la app. */
    suspend fun appConfig(): AppConfig? = try {
        // Any failure, including having no session, returns null.
        ensureSession(); requireApi().appConfig()
    } catch (e: Exception) { null }

    suspend fun accountInfo(): UserInfo? {
        val s = ensureSession()
        // ensureSession runs outside the try, so a missing session throws instead of returning
        // null.
        return try { requireApi().login(s.username, s.password).userInfo } catch (e: Exception) { null }
    }

    /**
     * Returns the cached session if there is one; otherwise loads it from the store and builds its
     * client.
     */
    private suspend fun ensureSession(): Session {
        session?.let { return it }
        val stored = store.session.firstOrNull() ?: error("Sin sesión")
        session = stored
        api = buildApi(stored.baseUrl)
        return stored
    }
    /**
     * Only reads memory and never suspends, so it throws until restore, login or ensureSession has
     * set a session.
     */
    private fun requireSession(): Session = session ?: error("Sin sesión")
    private fun requireApi(): XtreamApi = api ?: error("Sin sesión")

    // ---------- LIVE ----------
    suspend fun liveCategories(): List<Category> { val s = ensureSession(); return requireApi().liveCategories(s.username, s.password) }
    /**
     * Errors from these calls reach the caller; unlike appConfig, they are not caught.
     */
    suspend fun liveStreams(categoryId: String?): List<LiveStream> { val s = ensureSession(); return requireApi().liveStreams(s.username, s.password, categoryId) }
    fun liveUrl(streamId: Int): String { val s = requireSession(); return "${s.baseUrl}live/${s.username}/${s.password}/$streamId.m3u8" }

    // ---------- MOVIES ----------
    suspend fun vodCategories(): List<Category> { val s = ensureSession(); return requireApi().vodCategories(s.username, s.password) }
    suspend fun vodStreams(categoryId: String?): List<VodStream> { val s = ensureSession(); return requireApi().vodStreams(s.username, s.password, categoryId) }
    suspend fun vodInfo(vodId: Int): VodInfoResponse { val s = ensureSession(); return requireApi().vodInfo(s.username, s.password, vodId) }
    fun movieUrl(streamId: Int, containerExtension: String?): String {
        val s = requireSession()
        // A null or blank extension falls back to "mp4"; "mkv" for stream 7 gives
        // ".../movie/u/p/7.mkv".
        val ext = containerExtension?.takeIf { it.isNotBlank() } ?: "mp4"
        return "${s.baseUrl}movie/${s.username}/${s.password}/$streamId.$ext"
    }

    // ---------- SERIES ----------
    suspend fun seriesCategories(): List<Category> { val s = ensureSession(); return requireApi().seriesCategories(s.username, s.password) }
    suspend fun seriesList(categoryId: String?): List<SeriesItem> { val s = ensureSession(); return requireApi().seriesList(s.username, s.password, categoryId) }
    suspend fun seriesInfo(seriesId: Int): SeriesInfoResponse { val s = ensureSession(); return requireApi().seriesInfo(s.username, s.password, seriesId) }
    fun episodeUrl(episodeId: String, containerExtension: String?): String {
        val s = requireSession()
        val ext = containerExtension?.takeIf { it.isNotBlank() } ?: "mp4"
        // The episode id is a String and goes into the path as given.
        return "${s.baseUrl}series/${s.username}/${s.password}/$episodeId.$ext"
    }

    // ---------- EVENTS ----------
    suspend fun todayEvents(source: String? = null): List<EventItem> {
        val s = ensureSession()
        return requireApi().liveEvents(s.username, s.password, source)
    }
    /**
     * Uses the same layout as live, under "event/" with an .m3u8 ending.
     */
    fun eventUrl(id: Int): String { val s = requireSession(); return "${s.baseUrl}event/${s.username}/${s.password}/$id.m3u8" }

    // ---------- Check de tipo ----------
    /** Devuelve el "type" del canal vía el endpoint check, en minúsculas, o null. */
    suspend fun checkType(playUrl: String): String? = withContext(Dispatchers.IO) {
        try {
            val probeUrl = when {
                "?" in playUrl -> "$playUrl&check=1"
                else -> "$playUrl?check=1"
            }
            val req = Request.Builder().url(probeUrl).build()
            // execute() blocks, which is why this runs on Dispatchers.IO. use closes the response.
            probeClient.newCall(req).execute().use { resp ->
                val body = resp.body?.string() ?: return@withContext null
                // The HTTP status is not checked. This takes the first alphanumeric "type" value
                // in the body: {"type":"HLS"} gives "hls", and no match gives null.
                Regex("\"type\"\\s*:\\s*\"([a-zA-Z0-9]+)\"").find(body)?.groupValues?.get(1)?.lowercase()
            }
        } catch (e: Exception) { null }
    }
}
