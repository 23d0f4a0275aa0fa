/*
 * Holds a reminder entry in an older JSON layout with snake_case keys, carrying a priority, a
 * repeat interval and a list of clips.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

data class WidgetTimerRemindEntryOld(
    @SerializedName("clock_item_id") var clockItemID: Long,
    @SerializedName("male_id") var maleID: Int,
    @SerializedName("title") var title: String,
    @SerializedName("custom_note") var customNote: String,
    @SerializedName("priority") var priority: Int = 0,
    @SerializedName("repeat_interval") var repeatInterval: Long,
    @SerializedName("time_remind_clips") var timeRemindClipList: ArrayList<WidgetTimerRemindClipOld>,
    var currentRemindClip: WidgetTimerRemindClipOld? = null,
    var currentTimeRemindClipList: List<WidgetTimerRemindClipOld>? = null,
    var nextTimeRemindClipList: List<WidgetTimerRemindClipOld>? = null
)
