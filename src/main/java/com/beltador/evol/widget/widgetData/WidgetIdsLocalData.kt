package com.beltador.evol.widget.widgetData

data class WidgetIdsLocalData(
    val widgetType: Int,
    val widgetFunc: Int,
    val ids: List<Int>,
    val mapAlarmIds: Map<Int, List<Long>>
)
