package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

/**
 * Entity for Gson
 */
data class WidgetAllData(
        @field:SerializedName("data") var data: ArrayList<WidgetFunctions>,
        @field:SerializedName("version") var version: Int
)
