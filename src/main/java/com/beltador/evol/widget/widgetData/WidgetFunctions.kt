/*
 * Gson model that groups WidgetFunction entries under one integer widgetType, so that types
 * contain functions and functions contain widgets.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

data class WidgetFunctions(
    @SerializedName("widgetType")
    var widgetType: Int,
    @SerializedName("functions")
    var functions: ArrayList<WidgetFunction>
)
