/*
 * Holds shared widget settings read from JSON. Each property is filled from the key named in its
 * SerializedName annotation, so renaming a Kotlin property leaves parsing unchanged, while editing
 * an annotation string changes which key fills it. Nested settings arrive as one OtherData object.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

/**
 * The two clip radii default to -1 only when the object is built through the Kotlin constructor.
 * The time fields are plain Ints that the class never range-checks, and qqbabyRefreshTime is a
 * String unlike cardRefreshTime. alarmWidgetSpecialList is read-only, but every other property can
 * be reassigned.
 */
data class WidgetCommonConfig(
    @SerializedName("add_module_right_anchor")
    var addModuleRightAnchor: Int,
    @SerializedName("card_refresh_time")
    var cardRefreshTime: Int,
    @SerializedName("image_download_url")
    var imageDownloadUrl: String,
    @SerializedName("journal_unlock_content")
    var journalUnlockContent: String,
    @SerializedName("journal_content")
    var journalContent: String,
    @SerializedName("qqbaby_negative_feedback")
    var qqbabyNegativeFeedback: String,
    @SerializedName("qqbaby_refresh_time")
    var qqbabyRefreshTime: String,
    @SerializedName("widget_quantity")
    var widgetQuantity: Int,
    @SerializedName("otherData")
    var otherData: OtherData,
    @SerializedName("widget_clip_out_r")
    var outRadius: Int = -1,
    @SerializedName("widget_clip_in_r")
    var innerRadius: Int = -1,

    @SerializedName("alarm_widget_special")
    val alarmWidgetSpecialList: List<Int>,//唤醒小组件模版
    @SerializedName("alarm_widget_special_pre_notice_start_time")
    var alarmWidgetSpecialPreNoticeStartTime: Int,//唤醒小组件开始提醒时间
    @SerializedName("alarm_widget_special_pre_notice_end_time")
    var alarmWidgetSpecialPreNoticeEndTime: Int,//唤醒小组件提前提醒结束时间
    @SerializedName("alarm_widget_special_notice_start_time")
    var alarmWidgetSpecialNoticeStartTime: Int,//唤醒小组件实时提醒开始时间
    @SerializedName("alarm_widget_special_notice_end_time")
    var alarmWidgetSpecialNoticeEndTime: Int,//唤醒小组件实时提醒结束时间
    @SerializedName("alarm_widget_notice_start_time")
    var alarmWidgetNoticeStartTime: Int,//闹钟实时提醒开始时间
    @SerializedName("alarm_widget_notice_end_time")
    var alarmWidgetNoticeEndTime: Int,//闹钟实时提醒结束时间

)
