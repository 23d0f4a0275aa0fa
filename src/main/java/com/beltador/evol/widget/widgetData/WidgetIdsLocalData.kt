/*
 * Unannotated local record of Int ids and Int-keyed Long lists for one type/function pair.
 */
package com.beltador.evol.widget.widgetData

/**
 * The properties are val, but the collections are mutable and can be changed in place.
 */
data class WidgetIdsLocalData(
    val widgetType: Int,
    val widgetFunc: Int,
    val ids: MutableList<Int>,
    val mapAlarmIds: MutableMap<Int, MutableList<Long>>
)
