/*
 * Hands each bound list a WidgetFuncWeekActiveFactory built from the binding intent, whose extras
 * carry the widget id and item layout.
 */
package com.beltador.evol.widget.widgetUI.functions.weekActive

import android.content.Intent
import android.widget.RemoteViewsService

class WidgetFuncWeekActiveService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return WidgetFuncWeekActiveFactory(this, intent)
    }
}
