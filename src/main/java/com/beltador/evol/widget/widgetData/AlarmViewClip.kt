package com.beltador.evol.widget.widgetData

import com.beltador.evol.widget.utils.parseTimeSecondToDate

import java.util.ArrayList

/**
 * Clip data passes through from the wrapped clip. guid, the timeline bounds and repeatIntervalNum
 * belong to this view; the timeline bounds can change after construction.
 */
class AlarmViewClip (
    val clip: WidgetTimerRemindClip,
    val guid: Int,
    var timelineBeginTime: Double,
    var timelineEndTime: Double,
    val repeatIntervalNum: Int,
) : IAlarmClip {

    override fun getClipAlarmID(): Long = clip.timeRemindId

    override fun getClipBeginTime(): Double = clip.beginTime

    override fun getClipEndTime(): Double = clip.endTime

    override fun getClipDisplayTime(): Double = clip.displayTime

    override fun getClipOnTime(): Double = clip.onTime

    /**
     * A null sideText becomes "", so this implementation never returns null.
     */
    override fun getClipSideText(): String = clip.sideText ?: ""

    override fun getClipResourceType(): String {
        return clip.resourceType
    }

    override fun getClipNextRepeatInterval(): Long {
        return clip.repeatInterval
    }

    override fun getClipPriority(): Int {
        return clip.priority
    }

    override fun getClipTypeIcon(): String {
        return clip.typeIcon
    }

    override fun getClipTags(): ArrayList<WidgetTimerRemindTag> {
        return clip.tags
    }

    override fun getClipGuid(): Int {
        return guid
    }

    override fun getClipTimelineBeginTime(): Double {
        return timelineBeginTime
    }

    override fun getClipTimelineEndTime(): Double {
        return timelineEndTime
    }

    override fun getClipRepeatIntervalNum(): Int {
        return repeatIntervalNum
    }

    /**
     * Clip times are formatted as epoch seconds in the default GMT+8, truncated from Double by
     * toLong.
     */
    override fun toString(): String {
        return "Clip{" +
                "alarm_id{${clip.timeRemindId}}," +
                "repeatInterval{${clip.repeatInterval}}," +
                "priority{${clip.priority}}," +
                "displayTime{${parseTimeSecondToDate(clip.displayTime.toLong())}}" +
                "{${parseTimeSecondToDate(clip.beginTime.toLong())} ~ ${
                    parseTimeSecondToDate(
                        clip.endTime.toLong()
                    )
                }}" +
                "}}"
    }

}
