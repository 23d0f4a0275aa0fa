/*
 * Gson model holding a widget's display name, index, order, function code and type code.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

/**
 * These two codes use the snake_case keys widget_function and widget_type, while WidgetFunctions
 * reads widgetType in camelCase.
 */
data class WidgetInfo(
    @SerializedName("displayName")
    var displayName: String,
    @SerializedName("index")
    var index: Int,
    @SerializedName("order")
    var order: Int,
    @SerializedName("widget_function")
    var widgetFunction: Int,
    @SerializedName("widget_type")
    var widgetType: Int
)
