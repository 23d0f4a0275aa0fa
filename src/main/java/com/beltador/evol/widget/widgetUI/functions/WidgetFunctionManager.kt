/*
 * Maps a widget's size type and function code to the BaseWidget subclass that renders that
 * combination. getFunctionWidget matches the pair against a fixed table. For a match, it builds
 * the chosen widget from the caller's local data, widget id and context and returns it. Any pair
 * not in the table is logged and yields null. The object keeps no state, so calls may come in any
 * order.
 */
package com.beltador.evol.widget.widgetUI.functions

import android.content.Context
import com.beltador.evol.widget.base.BaseWidget
import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.widgetData.EvolWidgetFunctionEnum
import com.beltador.evol.widget.widgetData.EvolWidgetTypeEnum
import com.beltador.evol.widget.widgetData.WidgetLocal
import com.beltador.evol.widget.widgetUI.functions.alarm.WidgetFunctionAlarm
import com.beltador.evol.widget.widgetUI.functions.signDay.WidgetFunctionSignDay
import com.beltador.evol.widget.widgetUI.functions.weekActive.WidgetFunctionWeekActive

//mapping  widget function
object WidgetFunctionManager {
    /**
     * Matching uses the raw Int values of EvolWidgetTypeEnum and EvolWidgetFunctionEnum, so
     * callers must pass those same numeric codes. widgetLocalData is handed to the constructor
     * unchecked and may be null.
     */
    fun getFunctionWidget(
        widgetType: Int,
        function: Int,
        widgetLocalData: WidgetLocal?,
        appWidgetId: Int,
        context: Context
    ): BaseWidget? {
        // Pair is a data class, so a branch matches only when both the type and the function are
        // equal. For example, (MEDIUM.value, SIGNDAY.value) reaches the sign-day branch, while
        // (SMALL.value, SIGNDAY.value) matches nothing and falls through to the null return.
        when (Pair(widgetType, function)) {
            //widget card
            Pair(EvolWidgetTypeEnum.SMALL.value, EvolWidgetFunctionEnum.CARDSHOW.value),
            Pair(EvolWidgetTypeEnum.MEDIUM.value, EvolWidgetFunctionEnum.CARDSHOW.value),
            Pair(EvolWidgetTypeEnum.LARGE.value, EvolWidgetFunctionEnum.CARDSHOW.value) -> {
                return WidgetFunctionCard(widgetLocalData, appWidgetId, context)
            }
            //widget with meet day
            Pair(EvolWidgetTypeEnum.SMALL.value, EvolWidgetFunctionEnum.WITHMEETDAY.value),
            Pair(EvolWidgetTypeEnum.MEDIUM.value, EvolWidgetFunctionEnum.WITHMEETDAY.value),
            Pair(EvolWidgetTypeEnum.LARGE.value, EvolWidgetFunctionEnum.WITHMEETDAY.value) -> {
                return WidgetFunctionMeetDay(widgetLocalData, appWidgetId, context)
            }
            //fat baby
            Pair(EvolWidgetTypeEnum.SMALL.value, EvolWidgetFunctionEnum.FATBABY.value),
            Pair(EvolWidgetTypeEnum.MEDIUM.value, EvolWidgetFunctionEnum.FATBABY.value),
            Pair(EvolWidgetTypeEnum.LARGE.value, EvolWidgetFunctionEnum.FATBABY.value) -> {
                return WidgetFunctionFatBaby(widgetLocalData, appWidgetId, context)
            }
            //widget sign day
            Pair(EvolWidgetTypeEnum.MEDIUM.value, EvolWidgetFunctionEnum.SIGNDAY.value) -> {
                // Sign day is listed for the medium size only; small and large requests return
                // null.
                return WidgetFunctionSignDay(widgetLocalData, appWidgetId, context)
            }
            //widget with date
            Pair(EvolWidgetTypeEnum.SMALL.value, EvolWidgetFunctionEnum.WITHDATE.value),
            Pair(EvolWidgetTypeEnum.MEDIUM.value, EvolWidgetFunctionEnum.WITHDATE.value),
            Pair(EvolWidgetTypeEnum.LARGE.value, EvolWidgetFunctionEnum.WITHDATE.value) -> {
                return WidgetFunctionWithDate(widgetLocalData, appWidgetId, context)
            }
            //widget of week active
            Pair(EvolWidgetTypeEnum.MEDIUM.value, EvolWidgetFunctionEnum.WEEKACTIVE.value) -> {
                // Week active is also medium-only.
                return WidgetFunctionWeekActive(widgetLocalData, appWidgetId, context)
            }
            //widget of alarm
            Pair(EvolWidgetTypeEnum.MEDIUM.value, EvolWidgetFunctionEnum.ALARM.value),
            Pair(EvolWidgetTypeEnum.LARGE.value, EvolWidgetFunctionEnum.ALARM.value) -> {
                // Alarm has no small entry, so a small alarm request returns null.
                return WidgetFunctionAlarm(widgetLocalData, appWidgetId, context)
            }
        }
        "find no function widget  = $widgetType, function = $function ".logD()
        // Null means the pair matched no branch; callers must handle it.
        return null
    }
}
