package com.beltador.evol.widget.widgetData

import java.util.ArrayList

/**
 * AlarmViewClip formats these Double times as epoch seconds. clipSideText is nullable, so
 * implementations may return null.
 */
interface IAlarmClip {
    val clipBeginTime: Double
    val clipEndTime: Double
    val clipDisplayTime: Double
    val clipOnTime: Double
    val clipSideText: String?
    val clipPriority: Int
    val clipResourceType: String
    val clipNextRepeatInterval: Long
    val clipTypeIcon: String
    val clipTags: ArrayList<WidgetTimerRemindTag>
    val clipAlarmID: Long
    val clipGuid: Int
    val clipTimelineBeginTime: Double
    val clipTimelineEndTime: Double
    val clipRepeatIntervalNum: Int
}
