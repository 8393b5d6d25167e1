package com.ralbeza.tv.core

import android.content.Context
import android.content.res.Configuration

/** true en un televisor (modo de UI "television"), false en teléfonos y tablets. */
fun isTvDevice(context: Context): Boolean =
    context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION
