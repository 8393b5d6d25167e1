package com.ralbeza.tv.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Respuesta del login (user_info). */
@Serializable
data class LoginResponse(
    @SerialName("user_info") val userInfo: UserInfo? = null,
)

/** Cuenta: auth 1 = credenciales válidas; exp_date en segundos epoch (null = sin vencimiento). */
@Serializable
data class UserInfo(
    val auth: Int = 0,
    val status: String? = null,
    @SerialName("exp_date") val expDate: String? = null,
)

/** Configuración remota de la app: nombres de las pestañas. */
@Serializable
data class AppConfig(
    val tabs: TabsConfig? = null,
)

@Serializable
data class TabsConfig(
    val live: String? = null,
    val movies: String? = null,
    val series: String? = null,
    val events: String? = null,
    val tarjetaroja: String? = null,
)
