/*
 * Gson model of the older clip format, keyed with snake_case JSON names and holding times as whole
 * Long values. equals and hashCode cover the same five properties, so instances that are equal
 * always hash alike.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

data class WidgetTimerRemindClipOld(
    @SerializedName("begin_time")
    var beginTime: Long,

    @SerializedName("end_time")
    var endTime: Long,

    @SerializedName("male_notice_text")
    var maleNoticeText: String,

    @SerializedName("male_resource")
    var maleResource: String,

    @SerializedName("rank")
    var rank: Int = 0,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WidgetTimerRemindClipOld) return false

        if (beginTime != other.beginTime) return false
        if (endTime != other.endTime) return false
        if (maleNoticeText != other.maleNoticeText) return false
        if (maleResource != other.maleResource) return false
        return rank == other.rank
    }

    /**
     * Uses the 31-multiplier fold with Int overflow wrapping. Each Long time hashes by XOR-ing its
     * high and low 32 bits.
     */
    override fun hashCode(): Int {
        var result = beginTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + maleNoticeText.hashCode()
        result = 31 * result + maleResource.hashCode()
        result = 31 * result + rank.hashCode()
        return result
    }
}
