/*
 * Contract for building a widget's RemoteViews by widget type and function, applying them to a
 * layout, and mapping view slots to layout ids.
 */
package com.beltador.evol.widget.interfaces

import android.appwidget.AppWidgetManager
import android.widget.RemoteViews
import com.beltador.evol.widget.widgetData.ViewMapType

interface WidgetInterface {
    fun generateWidgetRemoteView(appWidgetManager:AppWidgetManager, widgetType: Int, function: Int): RemoteViews?

    fun updateWidgetUI(views:RemoteViews, layoutId: Int, callback: ()->Unit = {})

    fun getLayoutIds(widgetType: Int): Map<ViewMapType, Int>
}
