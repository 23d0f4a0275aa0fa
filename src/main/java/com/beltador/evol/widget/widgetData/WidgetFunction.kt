/*
 * Gson model that pairs an integer function code with the widgets belonging to it.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

data class WidgetFunction(
    @SerializedName("widgetFunction")
    var widgetFunction: Int,
    @SerializedName("widgets")
    var widgets: ArrayList<Widget>
)
