/*
 * One sign-day grid cell: day, weekday index, sign state, resource names.
 */
package com.beltador.evol.widget.widgetUI.functions.signDay

data class DataItem(
    val day: Int,
    val week: Int,
    val hadSign: Boolean,
    val weekImgName: String,
    val signImgName: String,
    val bgImgName: String,
    val dateNumColorName: String
)
