/*
 * Wraps a Widget with two integer ids that default to -1 when they are not passed in.
 */
package com.beltador.evol.widget.widgetData

data class WidgetLocal(
    var widget: Widget,
    var widgetBaseSelectedId: Int = -1,
    var widgetId: Int = -1
)
