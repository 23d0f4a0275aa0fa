/*
 * Wraps a single string under the JSON key "str", empty by default.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

data class WidgetTimerRemindTag(
    @SerializedName("str") var str: String = ""
)
