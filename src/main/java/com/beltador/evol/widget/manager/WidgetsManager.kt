/*
 * Stores one Gson-encoded WidgetLocal per app widget under widgetLocal_ followed by the widget id,
 * and reads it back refreshed from WidgetLocalDataRepository. On a read, the stored widget is
 * replaced by the repository's current data. When the repository has none, the widget is moved in
 * WidgetIdsManager to the NOTHING function and its record is deleted. The alarm lookup and modify
 * functions work on that refreshed copy, and modify writes it back, so a save also stores the
 * refreshed widget data. The ids visited for printing or clearing come from WidgetIdsManager.
 */
package com.beltador.evol.widget.manager

import android.content.Context
import com.google.gson.Gson
import com.beltador.evol.widget.helpers.PreferencesHelper
import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.widgetData.EvolWidgetFunctionEnum
import com.beltador.evol.widget.widgetData.Widget
import com.beltador.evol.widget.widgetData.WidgetAlarmItem
import com.beltador.evol.widget.widgetData.WidgetLocal
import com.beltador.evol.widget.widgetData.WidgetLocalDataRepository

object WidgetsManager {

    const val widgetLocalKeyPrefix = "widgetLocal_"

    /**
     * 读取本地存储的 widget 信息，并用本地 u3d 数据刷新；找不到对应数据时清除该 widget 的记录
     */
    fun getLocalPreferencesInfoByWidgetId(
        widgetId: Int,
        context: Context,
    ): WidgetLocal? {
        val local = PreferencesHelper.getLocalPreferences(
            "$widgetLocalKeyPrefix$widgetId",
            context
        )
        if (local == null || local.isEmpty()) return null

        val widgetLocal: WidgetLocal
        try {
            widgetLocal = Gson().fromJson(local, WidgetLocal::class.java) ?: return null
        } catch (exception: Exception) {
            "json decode error!!".logD()
            exception.printStackTrace()
            return null
        }
        try {

            // Type, function and guid come from the stored record; a null widget or widgetInfo
            // throws here and reaches the outer catch, which returns the record unrefreshed.
            val localData: Widget = WidgetLocalDataRepository.getLocalU3dWidgetInfo(
                widgetLocal.widget!!.widgetInfo!!.widgetType,
                widgetLocal.widget!!.widgetInfo!!.widgetFunction,
                widgetLocal.widget!!.guid,
                context
            ) ?: run {
                // The repository has no data for this widget. The id is re-registered under the
                // same type with the NOTHING function and this record is deleted; null is returned
                // even if this cleanup fails.
                try {
                    WidgetIdsManager.removeLocalPreferencesInfoById(widgetId, context)
                    WidgetIdsManager.saveLocalPreferencesInfoByTypeAndFunc(
                        widgetLocal.widget!!.widgetInfo!!.widgetType,
                        EvolWidgetFunctionEnum.NOTHING.value,
                        widgetId,
                        context
                    )
                    this.removeLocalPreferencesInfoByWidgetId(widgetId, context)
                } catch (exception: Exception) {
                    "json decode error!!".logD()
                    exception.printStackTrace()
                }
                return null
            }

            // The refreshed widget is set only in memory and is stored only if a caller saves this
            // object.
            widgetLocal.widget = localData

        } catch (exception: Exception) {
            "json decode error!!".logD()
            exception.printStackTrace()
            return widgetLocal
        }

        return widgetLocal
    }

    fun printAllLocalPreferencesInfo(context: Context) {
        val data = WidgetIdsManager.getLocalPreferencesAllIdList(context)
        data?.forEach {
            val info: WidgetLocal? = getLocalPreferencesInfoByWidgetId(it, context)
            if (info != null) info.toString().logD()
        }
    }

    fun getLocalPreferencesWidgetAlarmInfoByAlarmId(
        widgetId: Int,
        alarmID: Long,
        context: Context,
    ): WidgetAlarmItem? {
        val localWidgetInfo = getLocalPreferencesInfoByWidgetId(widgetId, context) ?: return null
        var listItem: WidgetAlarmItem? = null
        localWidgetInfo.widget?.widgetAlarm?.widgetItemList?.forEach {
            // return@forEach only skips to the next element, so the null check keeps the first
            // item with a matching clockItemID.
            if (listItem == null && it.clockItemID == alarmID) {
                listItem = it
                return@forEach
            }
        }
        return listItem
    }

    fun modifyLocalPreferencesAlarmInfo(
        widgetId: Int,
        widgetAlarmItem: WidgetAlarmItem,
        context: Context,
    ) {
        // Ids of zero or below are ignored without reading storage.
        if (widgetId <= 0) return

        val localWidgetInfo = getLocalPreferencesInfoByWidgetId(widgetId, context) ?: return

        var hasModified = false
        localWidgetInfo.widget?.widgetAlarm?.widgetItemList?.let {
            var itemShouldBeRemove: WidgetAlarmItem? = null
            // The loop has no break, so the last match is chosen; it is removed and the new item
            // appended, which moves the alarm to the end of the list.
            for (item in it) {
                if (item.clockItemID == widgetAlarmItem.clockItemID) {
                    itemShouldBeRemove = item
                }
            }
            if (itemShouldBeRemove != null) {
                it.remove(itemShouldBeRemove)
                it.add(widgetAlarmItem)
                hasModified = true
            }
        }

        // Saves only when an item was replaced; an unknown clockItemID leaves storage unchanged.
        if (hasModified) {
            saveLocalPreferencesInfoByWidgetId(widgetId, localWidgetInfo, context)
        }
    }

    fun saveLocalPreferencesInfoByWidgetId(
        widgetId: Int,
        data: WidgetLocal,
        context: Context,
    ) {
        try {
            val idsKey = "$widgetLocalKeyPrefix$widgetId"
            val json = Gson().toJson(data)
            PreferencesHelper.setLocalPreferences(idsKey, json, context)
        } catch (exception: Exception) {
            "json encode error!!".logD()
            exception.printStackTrace()
        }
    }

    fun removeLocalPreferencesInfoByWidgetId(
        widgetId: Int,
        context: Context,
    ) {
        try {
            val idsKey = "$widgetLocalKeyPrefix$widgetId"
            // Writing null for the key serves as deletion.
            PreferencesHelper.setLocalPreferences(idsKey, null, context)
        } catch (exception: Exception) {
            "remove preference error!! widgetId = $widgetId".logD()
            exception.printStackTrace()
        }
    }

    fun removeAllLocalPreferencesInfo(context: Context) {
        val data = WidgetIdsManager.getLocalPreferencesAllIdList(context)
        // This loop clears only per-widget records and leaves the id list in WidgetIdsManager as
        // it is.
        data?.forEach {
            removeLocalPreferencesInfoByWidgetId(it, context)
        }
    }
}
