/*
 * Reads widget configuration that WidgetHelper has stored on the device and answers lookup
 * questions from it. It finds widgets by type, function and guid, and checks sign-in days and
 * daily time windows. It also resolves corner radii in pixels and the alarm notice windows. Most
 * answers come from the common config returned by getLocalU3dCommonPreferencesInfo, and fallbacks
 * apply when that config or one of its fields is absent. The object declares no fields of its own,
 * so each call asks WidgetHelper again.
 */
package com.beltador.evol.widget.widgetData

import android.content.Context
import com.beltador.evol.widget.base.BaseRepository
import com.beltador.evol.widget.helpers.WidgetHelper
import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.utils.dipToPx
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object WidgetLocalDataRepository : BaseRepository() {

    fun getLocalU3dPreferencesInfo(context: Context): List<WidgetFunctions>? {
        return WidgetHelper.getCardWidgetInfos(context)
    }

    /**
     * Narrows in three steps: the first entry whose widgetType matches, then the first function in
     * it whose widgetFunction matches, then the widget with this guid. If that first matching
     * entry lacks the guid, later entries with the same type are not searched. An empty guid
     * returns null before any config is read.
     */
    fun getLocalU3dWidgetInfo(widgetType: Int, widgetFunction: Int, guid: String, context: Context): Widget? {
        if (guid.isEmpty()) { return null }
        return WidgetHelper.getCardWidgetInfos(context)?.
        firstOrNull { widgetType == it.widgetType }?.functions?.
        firstOrNull { widgetFunction == it.widgetFunction }?.widgets?.
        firstOrNull { guid == it.guid }
    }

    /**
     * Flattens every type and function, so the guid is found wherever it sits, and the first match
     * in list order wins.
     */
    fun getLocalU3dWidgetInfo(guid: String, context: Context): Widget? {
        if (guid.isEmpty()) { return null }
        return WidgetHelper.getCardWidgetInfos(context)?.
        flatMap { it.functions }?.
        flatMap { it.widgets }?.
        firstOrNull { guid == it.guid }
    }

    fun getLocalU3dCommonPreferencesInfo(context: Context): WidgetCommonConfig? {
        return WidgetHelper.getWidgetCommonInfos(context)
    }

    /**
     * Falls back to Content.IMG_CDN_URL when there is no common config or it has no
     * imageDownloadUrl.
     */
    fun getImgCdnUrl(context: Context): String {
        return getLocalU3dCommonPreferencesInfo(context)?.imageDownloadUrl
            ?: Content.IMG_CDN_URL
    }

    fun getSignDayStatus(curSystemTime: String?, context: Context): Boolean {
        val calendar = Calendar.getInstance()
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        // An empty or missing time, or text that does not match "yyyy-MM-dd HH:mm", falls back to
        // the device clock.
        val systemTime = if (curSystemTime.isNullOrEmpty()){
            calendar.time
        } else {
            try {
                format.parse(curSystemTime)
            }catch (e: Exception){
                e.printStackTrace()
                calendar.time
            }
        }
        // The "d" pattern gives the day of the month without a leading zero, so a time on the 7th
        // yields "7" and toInt gives 7.
        val signDay = SimpleDateFormat("d",  Locale.getDefault()).format(systemTime)
        return getSignDayStatus(signDay.toInt(), context)
    }

    fun getSignDayStatus(day: Int, context: Context): Boolean {
        val signDays = getLocalU3dCommonPreferencesInfo(context)?.otherData?.signDays
        logD("signDays = $signDays")
        logD("day is $day")
        // True only when the first signDays entry for this day has signed == true. A missing
        // config, a missing list or an absent day gives false.
        return signDays?.firstOrNull { it.day == day }?.signed == true
    }

    fun isWithinTimeRange(startTimeStr: String?, endTimeStr: String?, curSystemTime: String?): Boolean {
        // A missing or empty bound means no window, so the check gives false.
        if (startTimeStr.isNullOrEmpty() || endTimeStr.isNullOrEmpty()) { return false }
        val calendar = Calendar.getInstance()
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val systemTime = if (curSystemTime.isNullOrEmpty()){
            calendar.time
        } else {
            try {
                format.parse(curSystemTime)
            }catch (e: Exception){
                e.printStackTrace()
                calendar.time
            }
        }
        // The calendar now holds the chosen time, and its date is copied onto both bounds below.
        calendar.time = systemTime
        // Bounds must carry seconds in this form, such as "9:00:00", and parsing them alone yields
        // only a time of day.
        val timeFormat = SimpleDateFormat("H:mm:ss", Locale.getDefault())
        val startTime = timeFormat.parse(startTimeStr) ?: return false
        val startCalendar = Calendar.getInstance()
        startCalendar.time = startTime
        // 将当前日期设置到开始时间
        startCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR))
        startCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH))
        startCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH))

        val endTime = timeFormat.parse(endTimeStr) ?: return false
        val endCalendar = Calendar.getInstance()
        endCalendar.time = endTime
        endCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR))
        endCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH))
        endCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH))
        // Start and end take the date of curSystemTime (or of the device time). Both bounds
        // are exclusive: with a 9:00:00 to 18:00:00 window, 14:30 gives true and exactly 9:00
        // gives false. If end is earlier than start, no time matches.
        return systemTime.after(startCalendar.time) && systemTime.before(endCalendar.time)
    }

    fun getBaseInfoLocalData(localData: WidgetLocal): WidgetBase {
        val list = localData.widget.widgetBases
        var baseSelectId = localData.widgetBaseSelectedId
        // A negative selected id is clamped to 0, so -1 selects the first base.
        if (baseSelectId < 0) {
            baseSelectId = 0
        }
        return list[baseSelectId]
    }

    fun getRoleIdLocalData(localData: WidgetLocal): Int {
        return getBaseInfoLocalData(localData).roleId
    }

    fun getWidgetClipOutR(context: Context): Int {
        val config = getLocalU3dCommonPreferencesInfo(context)
        val outRadius = config?.outRadius
        logD("config Out R = $outRadius")
        // Only a positive configured radius is used. Null or 0 takes Content.CORNER_CLIP_OUT_R,
        // and either value is given in dip and converted to pixels.
        val r = if (outRadius != null && outRadius > 0) {
            outRadius
        } else {
            Content.CORNER_CLIP_OUT_R
        }
        logD("r = $r")
        return r.dipToPx()
    }

    fun getWidgetClipInnerR(context: Context): Int {
        val config = getLocalU3dCommonPreferencesInfo(context)
        val innerRadius = config?.innerRadius
        logD("config inner R = $innerRadius")
        // Same rule as the outer radius: a positive innerRadius, otherwise
        // Content.CORNER_CLIP_INNER_R, converted from dip to pixels.
        val r = if (innerRadius != null && innerRadius > 0) {
            innerRadius
        } else {
            Content.CORNER_CLIP_INNER_R
        }
        logD("r = $r")
        return r.dipToPx()
    }

    fun getLocalU3dWeekActiveInfo(context: Context): WidgetWeekActiveData? {
        return WidgetHelper.getWeekActiveInfos(context)?.apply {
            // Sorts in place by minp ascending, so callers get the progress steps in rising order
            // on the same returned object.
            progressInfoList.sortBy { it.minp }
        }
    }

    fun isAlarmFuncEnumSpecial(alarmFuncEnum: Int, context: Context): Boolean {
        // False when there is no common config or its special list is null.
        getLocalU3dCommonPreferencesInfo(context)?.let { config ->
            return config.alarmWidgetSpecialList?.contains(alarmFuncEnum) == true
        }
        return false
    }

    fun getAlarmSpecialPreNoticeTime(context: Context): Pair<Int, Int> {
        // Returns (start, end) from the config, and (-1, -1) when no common config exists. The two
        // methods below follow the same rule.
        getLocalU3dCommonPreferencesInfo(context)?.let { config ->
            return Pair(
                config.alarmWidgetSpecialPreNoticeStartTime,
                config.alarmWidgetSpecialPreNoticeEndTime
            )
        }
        return Pair(-1, -1)
    }

    fun getAlarmSpecialNoticeTime(context: Context): Pair<Int, Int> {
        getLocalU3dCommonPreferencesInfo(context)?.let { config ->
            return Pair(
                config.alarmWidgetSpecialNoticeStartTime,
                config.alarmWidgetSpecialNoticeEndTime
            )
        }
        return Pair(-1, -1)
    }

    fun getAlarmNoticeTime(context: Context): Pair<Int, Int> {
        getLocalU3dCommonPreferencesInfo(context)?.let { config ->
            return Pair(
                config.alarmWidgetNoticeStartTime,
                config.alarmWidgetNoticeEndTime
            )
        }
        return Pair(-1, -1)
    }

    /**
     * Reads the timer reminders in the list form that WidgetHelper keeps separately from
     * getLocalU3dTimerRemindInfo.
     */
    fun getLocalU3dTimerRemindInfoOld(context: Context): List<WidgetTimerRemindDataOld>? {
        return WidgetHelper.getTimerRemindInfosOld(context)
    }

    fun getLocalU3dTimerRemindInfo(context: Context): WidgetTimerRemindData? {
        return WidgetHelper.getTimerRemindInfos(context)
    }

}
