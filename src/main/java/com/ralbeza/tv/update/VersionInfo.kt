package com.ralbeza.tv.update

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Versión publicada en el servidor: código para comparar, nombre, notas y URL del APK. */
@Serializable
data class VersionInfo(
    @SerialName("version_code") val versionCode: Int = 0,
    @SerialName("version_name") val versionName: String = "",
    val notes: String = "",
    val url: String = "",
)
