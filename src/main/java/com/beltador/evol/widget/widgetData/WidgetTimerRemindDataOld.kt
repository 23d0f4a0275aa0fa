/*
 * Older payload shape: one role id plus that role's list of old-format reminder entries. equals
 * and hashCode both cover the id and the list, and the list is compared element by element in
 * order.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

data class WidgetTimerRemindDataOld(
    @SerializedName("role_id")
    var roleId: Int,

    @SerializedName("time_remind_data")
    var timerRemindList: ArrayList<WidgetTimerRemindEntryOld>,

    ) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WidgetTimerRemindDataOld) return false

        if (roleId != other.roleId) return false
        if (timerRemindList != other.timerRemindList) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the role id and folds in the list hash as 31 * result + listHash.
        var result = roleId.hashCode()
        result = 31 * result + timerRemindList.hashCode()
        return result
    }
}
