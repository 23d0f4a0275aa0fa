package com.beltador.evol.widget.activity

import android.app.Activity
import android.os.Bundle

/** A tap on a configured widget: opens the app and goes away. */
class WidgetTransparentActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
        finish()
    }
}
