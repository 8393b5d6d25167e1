package com.ralbeza.tv.data

/** Sesión validada contra el panel: base normalizada (con "/" final) y credenciales. */
data class Session(val baseUrl: String, val username: String, val password: String)
