package com.ralbeza.tv.data

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/** Sesión guardada en el dispositivo (SharedPreferences), para entrar sin login al volver. */
class SessionStore(context: Context) {
    private val prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)

    /** La sesión guardada al momento de leerla, o null si no hay. */
    val session: Flow<Session?> = flow {
        val baseUrl = prefs.getString(KEY_URL, null)
        val username = prefs.getString(KEY_USER, null)
        val password = prefs.getString(KEY_PASS, null)
        emit(if (baseUrl != null && username != null && password != null) Session(baseUrl, username, password) else null)
    }.flowOn(Dispatchers.IO)

    suspend fun save(session: Session) = withContext(Dispatchers.IO) {
        prefs.edit()
            .putString(KEY_URL, session.baseUrl)
            .putString(KEY_USER, session.username)
            .putString(KEY_PASS, session.password)
            .commit()
    }

    suspend fun clear() = withContext(Dispatchers.IO) {
        prefs.edit().clear().commit()
    }

    private companion object {
        const val PREF = "session"
        const val KEY_URL = "base_url"
        const val KEY_USER = "username"
        const val KEY_PASS = "password"
    }
}
