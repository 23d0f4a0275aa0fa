/*
 * Top-level widget payload: a format version, a time zone, the alarm entry list, per-role clip
 * lists and several timeline interval settings. The JSON key "timelineRefreshTimeInterval" maps to
 * iosRefreshTimeInterval. Equality and hashing span all eight properties. The two lists are
 * compared through ArrayList equality, so the result depends on the equals of each entry and
 * role-clip element.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

data class WidgetTimerRemindData(
    @SerializedName("version")
    var version: Int,

    @SerializedName("timeZone")
    var timeZone: Int,

    @SerializedName("alarms")
    var timerRemindEntryList: ArrayList<WidgetTimerRemindEntry>,

    @SerializedName("clips")
    var allRoleClipsList: ArrayList<WidgetTimerRemindRoleClips>,

    @SerializedName("timelineTimeRange")
    var timelineTimeRange: Int,

    @SerializedName("formatDateToDayInterval")
    var formatDateToDayInterval: Int,

    @SerializedName("clipUnwindTimeInterval")
    var clipUnwindTimeInterval: Int,

    @SerializedName("timelineRefreshTimeInterval")
    var iosRefreshTimeInterval: Int,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WidgetTimerRemindData) return false


        if (version != other.version) return false
        if (timeZone != other.timeZone) return false
        // List equality is order-sensitive: the same entries in a different order make two
        // payloads unequal.
        if (timerRemindEntryList != other.timerRemindEntryList) return false
        if (allRoleClipsList != other.allRoleClipsList) return false
        if (timelineTimeRange != other.timelineTimeRange) return false
        if (formatDateToDayInterval != other.formatDateToDayInterval) return false
        if (clipUnwindTimeInterval != other.clipUnwindTimeInterval) return false
        if (iosRefreshTimeInterval != other.iosRefreshTimeInterval) return false

        return true
    }

    /**
     * The list hashes are built from their elements' hashes. Because every property is a var,
     * changing a field or list contents after storing the object in a hash-based collection
     * changes its hash.
     */
    override fun hashCode() = version.hashCode().times(31)
            .let { it + timeZone.hashCode() }
            .times(31)
            .let { it + timerRemindEntryList.hashCode() }
            .times(31)
            .let { it + allRoleClipsList.hashCode() }
            .times(31)
            .let { it + timelineTimeRange.hashCode() }
            .times(31)
            .let { it + formatDateToDayInterval.hashCode() }
            .times(31)
            .let { it + clipUnwindTimeInterval.hashCode() }
            .times(31)
            .let { it + iosRefreshTimeInterval.hashCode() }
}
