/*
 * Gson maps a widget JSON object here, binding snake_case keys to properties and named resources.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

data class WidgetBase(
    @SerializedName("resources")
    var resources: Map<String, ResourceUri>,
    @SerializedName("role_id")
    var roleId: Int,
    @SerializedName("widget_id")
    var widgetId: Int
)
