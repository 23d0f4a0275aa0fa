/*
 * Holds one widget alarm entry as a Gson-mapped data class. Annotated properties map to JSON under
 * their SerializedName keys. The unannotated ones (alarmType, alarmState, the pre-notice flags and
 * the local refresh values) map under their Kotlin property names.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

/**
 * setTime is written under the JSON key "time", so renaming the property leaves the JSON unchanged
 * but changing the key breaks stored data. repeatAlarmPreNoticePlay starts as seven false flags,
 * and alarmState starts as NOT_START.
 */
data class WidgetAlarmItem(
        @field:SerializedName("clockItemID") var clockItemID: Long,
        @field:SerializedName("clockType") var clockType: Int,
        @field:SerializedName("maleID") var maleID: Int,
        @field:SerializedName("switch") var switch: Boolean, // On/Off
        @field:SerializedName("year") var year: Int,
        @field:SerializedName("month") var month: Int,
        @field:SerializedName("day") var day: Int,
        @field:SerializedName("hour") var hour: Int,
        @field:SerializedName("min") var min: Int,
        @field:SerializedName("time") var setTime: Long,
        @field:SerializedName("updateTime") var updateTime: Long,
        @field:SerializedName("nextRefreshRemainSecs") var nextRefreshRemainSecs: Long,
        @field:SerializedName("nextRefreshTimeStamp") var nextRefreshTimeStamp: Long,
        @field:SerializedName("designatedDate") var designatedDate: Int,
        @field:SerializedName("preDesignatedDate") var preDesignatedDate: Int,
        @field:SerializedName("tarDateTypeTimeStamp") var tarDateTypeTimeStamp: Long,
        @field:SerializedName("repeatDay") var repeatDay: Int,
        @field:SerializedName("repeatDayTable") var repeatDayTable: ArrayList<Boolean>,
        @field:SerializedName("customNote") var customNote: String,

        var alarmType: Int,
        var alarmState: AlarmStateEnum = AlarmStateEnum.NOT_START,
        var repeatAlarmPreNoticePlay: ArrayList<Boolean> = arrayListOf(false, false, false, false, false, false, false),
        var alarmPreNoticePlay: Boolean = false,

        var localRefreshTime: Long,
        var localRefreshRemainSecs: Long
)
