/*
 * Gson-mapped model of one timer reminder clip, with JSON keys bound by SerializedName to
 * differently named properties, such as "alarmID" to timeRemindId and "nextRepeatInterval" to
 * repeatInterval. Equality and hashing are written by hand over all eleven properties, so two
 * clips match only when every field matches. The tags lists are compared element by element and in
 * order.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName
import com.beltador.evol.widget.utils.parseTimeSecondToDate

data class WidgetTimerRemindClip(
    @SerializedName("alarmID")
    var timeRemindId: Long,

    @SerializedName("beginTime")
    var beginTime: Double,

    @SerializedName("endTime")
    var endTime: Double,

    @SerializedName("displayTime")
    var displayTime: Double,

    @SerializedName("onTime")
    var onTime: Double,

    @SerializedName("sideText")
    var sideText: String?,

    @SerializedName("resourceType")
    var resourceType: String = "",

    @SerializedName("priority")
    var priority: Int = 0,

    @SerializedName("nextRepeatInterval")
    var repeatInterval: Long,

    @SerializedName("typeIcon")
    var typeIcon: String = "",

    @SerializedName("tags")
    var tags: ArrayList<WidgetTimerRemindTag>?,
) {
    override fun toString(): String {
        // beginTime and endTime are cut to whole seconds with toLong before formatting, so 1.9
        // prints as second 1; displayTime, onTime, resourceType and typeIcon are left out of the
        // text.
        return "Clip{" + "alarm_id{" + this.timeRemindId + "}" + ",repeatInterval{" + this.repeatInterval + "}" + "," + "priority{" + this.priority + "}" + "," + "tags{" + this.tags + "}" + "sideText{" + this.sideText + "}" + "{" + parseTimeSecondToDate(
            this.beginTime.toLong()
        ) + " ~ " + parseTimeSecondToDate(this.endTime.toLong()) + "}}}"
    }

    override fun equals(other: Any?): Boolean {
        // self check
        if (this === other) return true
        // null and type check
        if (other !is WidgetTimerRemindClip) return false
        if (timeRemindId != other.timeRemindId) return false
        // Calling equals on the Doubles treats NaN as equal to NaN and 0.0 as unequal to -0.0,
        // which agrees with Double.hashCode used below.
        if (!beginTime.equals(other.beginTime)) return false
        if (!endTime.equals(other.endTime)) return false
        if (!displayTime.equals(other.displayTime)) return false
        if (!onTime.equals(other.onTime)) return false
        if (sideText != other.sideText) return false
        if (resourceType != other.resourceType) return false
        if (priority != other.priority) return false
        if (repeatInterval != other.repeatInterval) return false
        if (typeIcon != other.typeIcon) return false
        if (tags != other.tags) return false

        return true
    }

    /**
     * Folds each field as h = h * 31 + fieldHash, wrapping silently on Int overflow. With id 5 the
     * first step gives 155 before the beginTime hash is added. A null sideText or null tags
     * contributes 0.
     */
    override fun hashCode() = timeRemindId.hashCode().times(31)
            .let { it + beginTime.hashCode() }
            .times(31)
            .let { it + endTime.hashCode() }
            .times(31)
            .let { it + displayTime.hashCode() }
            .times(31)
            .let { it + onTime.hashCode() }
            .times(31)
            .let { it + (sideText?.hashCode() ?: 0) }
            .times(31)
            .let { it + resourceType.hashCode() }
            .times(31)
            .let { it + priority.hashCode() }
            .times(31)
            .let { it + repeatInterval.hashCode() }
            .times(31)
            .let { it + typeIcon.hashCode() }
            .times(31)
            .let { it + tags.hashCode() }
}
