package com.beltador.evol.widget.widgetData

import java.util.ArrayList

/**
 * AlarmViewClip formats these Double times as epoch seconds. getClipSideText is nullable, so
 * implementations may return null.
 */
interface IAlarmClip {
    fun getClipBeginTime(): Double
    fun getClipEndTime(): Double
    fun getClipDisplayTime(): Double
    fun getClipOnTime(): Double
    fun getClipSideText(): String?
    fun getClipPriority(): Int
    fun getClipResourceType(): String
    fun getClipNextRepeatInterval(): Long
    fun getClipTypeIcon(): String
    fun getClipTags(): ArrayList<WidgetTimerRemindTag>
    fun getClipAlarmID(): Long
    fun getClipGuid(): Int
    fun getClipTimelineBeginTime():Double
    fun getClipTimelineEndTime():Double
    fun getClipRepeatIntervalNum(): Int
}
