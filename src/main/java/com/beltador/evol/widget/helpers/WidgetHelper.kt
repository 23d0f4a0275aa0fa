package com.beltador.evol.widget.helpers

import android.content.Context

import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.widgetData.WidgetAllData
import com.beltador.evol.widget.widgetData.WidgetCommonConfig
import com.beltador.evol.widget.widgetData.WidgetFunctions
import com.beltador.evol.widget.widgetData.WidgetTimerRemindData
import com.beltador.evol.widget.widgetData.WidgetTimerRemindDataOld
import com.beltador.evol.widget.widgetData.WidgetWeekActiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Reads the JSON that Unity writes into the shared preferences file "group.<package>", one key
 * per kind of data. A missing key or unreadable JSON gives null.
 */
object WidgetHelper {
    /** WidgetAllData: {"version":1,"data":[WidgetFunctions...]}, the widgets offered per size. */
    const val KEY_WIDGET_LIST = "widget_list"
    /** WidgetCommonConfig, the settings shared by all widgets. */
    const val KEY_COMMON_CONFIG = "widget_common_config"
    /** WidgetWeekActiveData, the week-active progress. */
    const val KEY_WEEK_ACTIVE = "widget_week_active"
    /** WidgetTimerRemindData, the alarm timeline. */
    const val KEY_TIMER_REMIND = "widget_timer_remind"
    /** A JSON array of WidgetTimerRemindDataOld, the timeline in its old form. */
    const val KEY_TIMER_REMIND_OLD = "widget_timer_remind_old"

    private inline fun <reified T> read(key: String, context: Context): T? {
        val json = PreferencesHelper.getU3dPreferencesByKey(key, context)
        if (json == "{}") return null
        return try {
            Gson().fromJson<T>(json, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            "read $key failed: $e".logD()
            null
        }
    }

    fun getCardWidgetInfos(context: Context): List<WidgetFunctions>? =
        read<WidgetAllData>(KEY_WIDGET_LIST, context)?.data

    fun getWidgetCommonInfos(context: Context): WidgetCommonConfig? = read(KEY_COMMON_CONFIG, context)

    fun getWeekActiveInfos(context: Context): WidgetWeekActiveData? = read(KEY_WEEK_ACTIVE, context)

    fun getTimerRemindInfos(context: Context): WidgetTimerRemindData? = read(KEY_TIMER_REMIND, context)

    fun getTimerRemindInfosOld(context: Context): List<WidgetTimerRemindDataOld>? =
        read<List<WidgetTimerRemindDataOld>>(KEY_TIMER_REMIND_OLD, context)
}
