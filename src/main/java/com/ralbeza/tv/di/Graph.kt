package com.ralbeza.tv.di

import android.content.Context
import com.ralbeza.tv.data.SessionStore
import com.ralbeza.tv.data.XtreamRepository

/** Dependencias de la app: el contexto de la aplicación y un único repositorio. */
object Graph {
    lateinit var appContext: Context
        private set
    lateinit var repository: XtreamRepository
        private set

    fun init(context: Context) {
        appContext = context.applicationContext
        repository = XtreamRepository(SessionStore(appContext))
    }
}
