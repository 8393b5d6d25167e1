package com.ralbeza.tv

import android.app.Application
import com.ralbeza.tv.di.Graph

class RalbezaApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Graph.init(this)
    }
}
