package com.ralbeza.tv.data.api

import retrofit2.http.GET
import retrofit2.http.Query

/** API del panel (estilo Xtream): todo pasa por player_api.php; un parámetro null no se envía. */
interface XtreamApi {
    @GET("player_api.php")
    suspend fun login(@Query("username") username: String, @Query("password") password: String): LoginResponse

    @GET("player_api.php?action=get_app_config")
    suspend fun appConfig(): AppConfig

    @GET("player_api.php?action=get_live_categories")
    suspend fun liveCategories(@Query("username") username: String, @Query("password") password: String): List<Category>

    @GET("player_api.php?action=get_vod_categories")
    suspend fun vodCategories(@Query("username") username: String, @Query("password") password: String): List<Category>

    @GET("player_api.php?action=get_series_categories")
    suspend fun seriesCategories(@Query("username") username: String, @Query("password") password: String): List<Category>

    @GET("player_api.php?action=get_live_streams")
    suspend fun liveStreams(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("category_id") categoryId: String?,
    ): List<LiveStream>

    @GET("player_api.php?action=get_vod_streams")
    suspend fun vodStreams(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("category_id") categoryId: String?,
    ): List<VodStream>

    @GET("player_api.php?action=get_series")
    suspend fun seriesList(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("category_id") categoryId: String?,
    ): List<SeriesItem>

    @GET("player_api.php?action=get_vod_info")
    suspend fun vodInfo(@Query("username") username: String, @Query("password") password: String, @Query("vod_id") vodId: Int): VodInfoResponse

    @GET("player_api.php?action=get_series_info")
    suspend fun seriesInfo(@Query("username") username: String, @Query("password") password: String, @Query("series_id") seriesId: Int): SeriesInfoResponse

    @GET("player_api.php?action=get_events")
    suspend fun liveEvents(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("source") source: String?,
    ): List<EventItem>
}
