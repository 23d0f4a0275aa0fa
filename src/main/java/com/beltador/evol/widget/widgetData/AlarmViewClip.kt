/*
 * Adapts a WidgetTimerRemindClip to IAlarmClip. Most properties read through to the wrapped clip
 * on each access, while guid, the timeline bounds and repeatIntervalNum are held here. Nullable
 * side text and tags come back as an empty string and an empty list, so this class never returns
 * them as null. The timeline bounds are vars and can change after construction.
 */
package com.beltador.evol.widget.widgetData

import com.beltador.evol.widget.utils.parseTimeSecondToDate

import java.util.ArrayList

class AlarmViewClip (
    val clip: WidgetTimerRemindClip,
    val guid: Int,
    var timelineBeginTime: Double,
    var timelineEndTime: Double,
    val repeatIntervalNum: Int,
) : IAlarmClip {

    override val clipAlarmID: Long get() = clip.timeRemindId

    override val clipBeginTime: Double get() = clip.beginTime

    override val clipEndTime: Double get() = clip.endTime

    override val clipDisplayTime: Double get() = clip.displayTime

    override val clipOnTime: Double get() = clip.onTime

    override val clipSideText: String get() = clip.sideText ?: ""

    override val clipResourceType: String get() {
        return clip.resourceType
    }

    override val clipNextRepeatInterval: Long get() {
        return clip.repeatInterval
    }

    override val clipPriority: Int get() {
        return clip.priority
    }

    override val clipTypeIcon: String get() {
        return clip.typeIcon
    }

    override val clipTags: ArrayList<WidgetTimerRemindTag> get() {
        // A new empty list is made on each read while tags are null, so additions to it are not
        // kept.
        return clip.tags ?: arrayListOf()
    }

    override val clipGuid: Int get() {
        return guid
    }

    override val clipTimelineBeginTime: Double get() {
        return timelineBeginTime
    }

    override val clipTimelineEndTime: Double get() {
        return timelineEndTime
    }

    override val clipRepeatIntervalNum: Int get() {
        return repeatIntervalNum
    }

    /**
     * Times are truncated to whole seconds and formatted in the default GMT+8.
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
