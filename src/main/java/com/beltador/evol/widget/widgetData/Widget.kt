/*
 * Gson-mapped widget holding an index, a guid that defaults to empty, its WidgetBase list, its
 * WidgetInfo settings and a WidgetAlarm that may be null.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

data class Widget(
    @SerializedName("index") var index: Int,
    @SerializedName("guid") var guid: String = "",
    /**
     *  一个 widget 可以包含多个 widgetBase
     */
    @SerializedName("widgetBases") var widgetBases: ArrayList<WidgetBase>,
    /**
     * 小组件的基础设置信息
     */
    @SerializedName("widgetInfo") var widgetInfo: WidgetInfo,
    @SerializedName("widgetAlarm") var widgetAlarm: WidgetAlarm?,
)
