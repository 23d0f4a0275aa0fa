/*
 * Weekly activity record read by Gson: version, current count, progress, time with time zone,
 * resource type, and progress items under the key "progressInfo".
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

data class WidgetWeekActiveData(
    @SerializedName("version") var version: Int,
    @SerializedName("curCount") var curCount: Int,
    @SerializedName("progress") var progress: Float,
    @SerializedName("time") var time: Double,
    @SerializedName("timeZone") var timeZone: Int,
    @SerializedName("resourceType") var resourceType: String,
    @SerializedName("progressInfo") var progressInfoList: ArrayList<WidgetWeekActiveProcessItem>
)
