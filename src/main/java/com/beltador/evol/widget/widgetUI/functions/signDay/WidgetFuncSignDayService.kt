/*
 * Hands each bound intent to a new WidgetFuncSignDayFactory, which builds the sign-day grid items.
 */
package com.beltador.evol.widget.widgetUI.functions.signDay

import android.content.Intent
import android.widget.RemoteViewsService

class WidgetFuncSignDayService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent?): RemoteViewsFactory {
        return WidgetFuncSignDayFactory(this, intent)
    }
}
