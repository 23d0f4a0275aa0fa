/*
 * Gson alarm record with a title, a maleID and its items, which are read from the JSON key "list"
 * into widgetItemList.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

data class WidgetAlarm(
    @SerializedName("title") var title: String,
    @SerializedName("maleID") var maleID: Int,
    @SerializedName("list") var widgetItemList: ArrayList<WidgetAlarmItem>
)
