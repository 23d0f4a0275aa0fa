/*
 * One weekly progress step read from JSON, with a needed count, minp and maxp values, and a
 * received flag; isInThisWeek defaults to true.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

data class WidgetWeekActiveProcessItem(
    @SerializedName("needCount") var needCount: Int,
    @SerializedName("minp") var minp: Float,
    @SerializedName("maxp") var maxp: Float,
    @SerializedName("received") var received: Boolean,
    var isInThisWeek: Boolean = true
)
