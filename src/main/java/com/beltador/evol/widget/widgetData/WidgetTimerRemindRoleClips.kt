/*
 * Holds one role's timer reminder clips as read by Gson, plus fields for a current and a next
 * clip, further clip lists, a count map keyed by Long, and a begin and end time pair.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

/**
 * Only roleId and the clip list are mapped to explicit JSON keys, "roleID" and "clips".
 */
data class WidgetTimerRemindRoleClips(
    @SerializedName("roleID") var roleId: Int,
    @SerializedName("clips") var timerRemindClipList: ArrayList<WidgetTimerRemindClip>,
    var curRemindClip: WidgetTimerRemindClip? = null,
    var nextRemindClip: WidgetTimerRemindClip? = null,
    var curTimeRemindClipList: List<WidgetTimerRemindClip>,
    var nextTimeRemindClipList: List<WidgetTimerRemindClip>,
    var nextTimeRemindClipListSortByBeginTime: List<WidgetTimerRemindClip>,
    var timeRemindCountMap: MutableMap<Long, Int>,
    var calculate7DayBeginTime: Double,
    var calculate7DayEndTime: Double
)
