/*
 * Keeps a JSON list in shared preferences that groups home-screen widget IDs by widget type and
 * widget function, with a per-widget list of alarm IDs, and sends update broadcasts to the
 * matching widget providers. Every change reads the whole list through getLocalPreferencesInfos,
 * edits it in memory, and writes it back whole through saveCommit. The update methods first
 * collect stored IDs, then call updateWidgetByIdAndType. That method checks storage again before
 * it broadcasts UPDATE_ACTION to the Small, Medium or Large provider.
 */
package com.beltador.evol.widget.manager

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.beltador.evol.widget.helpers.PreferencesHelper
import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.widgetData.EvolWidgetFunctionEnum
import com.beltador.evol.widget.widgetData.EvolWidgetTypeEnum
import com.beltador.evol.widget.widgetData.ProviderAction
import com.beltador.evol.widget.widgetData.WidgetIdsLocalData
import com.beltador.evol.widget.widgetUI.LargeWidgetProvider
import com.beltador.evol.widget.widgetUI.MediumWidgetProvider
import com.beltador.evol.widget.widgetUI.SmallWidgetProvider

/**
 * save widgetId's info to local storage
 */
object WidgetIdsManager {

    private const val Tag = "IDManager"

    /**
     * widgetId sharePreferencesKey
     */
    private const val WIDGET_ID_LOCAL_KEY = "evol_widget_ids_pf"

    /**
     * save widget id local storage
     */
    fun saveLocalPreferencesInfos(dataList: List<WidgetIdsLocalData>, context: Context) {
        // Entries are identified by the (widgetType, widgetFunc) pair: for each incoming entry,
        // the first stored entry with the same pair is removed, and when none matches the remove
        // is a no-op.
        val allData = (getLocalPreferencesInfos(context) ?: mutableListOf()).run {
            for (data in dataList) {
                val find =
                    find { it.widgetType == data.widgetType && it.widgetFunc == data.widgetFunc }
                this.remove(find)
            }
            this
        }

        // Replacements are appended after the removals, so a replaced entry moves to the end of
        // the stored list instead of keeping its position.
        allData.addAll(dataList)
        saveCommit(
            context,
            allData
        )
    }

    /**
     * Single-entry form of the same rule: the stored entry with the same type and function is
     * dropped and the new one is appended.
     */
    fun saveLocalPreferencesInfos(data: WidgetIdsLocalData, context: Context) {
        val dataList = getLocalPreferencesInfos(context) ?: mutableListOf()
        val thisData = dataList.find { e ->
            e.widgetType == data.widgetType && e.widgetFunc == data.widgetFunc
        }
        dataList.remove(thisData)
        dataList.add(data)

        saveCommit(context, dataList)
    }

    fun saveLocalPreferencesInfoByTypeAndFunc(
        widgetType: Int,
        widgetFunc: Int,
        widgetId: Int,
        context: Context,
        alarmIds: MutableList<Long>? = null
    ) {
        // Invalid input returns silently: type and ID must be positive, while function may be
        // zero. The type-and-function getters below require function above zero, so an entry saved
        // with function 0 is reached only through the type-wide or ID-wide methods.
        if (widgetType > 0 && widgetFunc >= 0 && widgetId > 0) {
            val dataList = getLocalPreferencesInfos(context) ?: mutableListOf()
            var targetData = dataList.find { it.widgetType == widgetType && it.widgetFunc == widgetFunc }

            var isSave = false
            // First widget for this pair, so a new entry is created holding just this ID and, if
            // given, its alarm list.
            if (targetData == null) {
                targetData = WidgetIdsLocalData(widgetType, widgetFunc, mutableListOf(), mutableMapOf())
                targetData.ids.add(widgetId)
                alarmIds?.let {
                    targetData.mapAlarmIds[widgetId] = it
                }
                dataList.add(targetData)
                isSave = true

            } else {
                // An ID that is already stored is left untouched and its alarmIds are ignored. For
                // example, saving ID 7 first with [1] and then with [2] keeps [1].
                if (!targetData.ids.contains(widgetId)) {
                    targetData.ids.add(widgetId)
                    alarmIds?.let {
                        targetData.mapAlarmIds[widgetId] = it
                    }
                    isSave = true
                }
            }

            // Storage is rewritten only when an ID was actually added.
            if (isSave) {
                saveCommit(context, dataList)
            }

        }
    }

    fun removeLocalPreferencesInfoByTypeAndFunc(
        widgetType: Int,
        widgetFunc: Int,
        widgetId: Int,
        context: Context
    ) {
        if (widgetType > 0 && widgetFunc >= 0 && widgetId > 0) {
            // A missing or undecodable list means there is nothing to remove.
            val dataList = getLocalPreferencesInfos(context) ?: return
            val targetData = dataList.find { it.widgetType == widgetType && it.widgetFunc == widgetFunc }
            if (targetData?.ids?.contains(widgetId) == true) {
                targetData.ids.remove(widgetId)
                // The widget's alarm list is dropped together with its ID, so the map keeps no
                // keys for IDs that are gone.
                if (targetData.mapAlarmIds.containsKey(widgetId)) {
                    targetData.mapAlarmIds.remove(widgetId)
                }
                saveCommit(context, dataList)
            }
        }
    }

    /**
     * Removes the ID from every entry whatever its type or function. Entries left with no IDs stay
     * in the stored list.
     */
    fun removeLocalPreferencesInfoById(widgetId: Int, context: Context) {
        if (widgetId <= 0) {
            return
        }

        val dataList = getLocalPreferencesInfos(context) ?: return

        var isRemove = false
        for (data in dataList) {
            if (data.ids.contains(widgetId)) {
                data.ids.remove(widgetId)
                data.mapAlarmIds?.let { map ->
                    if (map.containsKey(widgetId)) {
                        map.remove(widgetId)
                    }
                }
                isRemove = true
            }
        }

        if (isRemove) {
            saveCommit(context, dataList)
        }
    }

    fun removeAllPreferencesInfo(context: Context) {
        try {
            // Clearing is done by writing null under the key. Failures are only printed.
            PreferencesHelper.setLocalPreferences(WIDGET_ID_LOCAL_KEY, null, context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null when nothing can be decoded, which callers can tell apart from an empty list of
     * stored IDs.
     */
    fun getLocalPreferencesAllIdList(context: Context): MutableList<Int>? {
        val dataList = getLocalPreferencesInfos(context) ?: return null
        val allIdList = mutableListOf<Int>()
        for (data in dataList) {
            allIdList.addAll(data.ids)
        }
        return allIdList
    }

    /**
     * get one type,all id list
     */
    fun getLocalPreferencesIdListByType(widgetType: Int, context: Context): MutableList<Int>? {
        // A non-positive type gives null rather than an empty list.
        if (widgetType <= 0) {
            return null
        }
        val dataList = getLocalPreferencesInfos(context) ?: return null
        val idList = mutableListOf<Int>()
        for (data in dataList) {
            if (data.widgetType == widgetType) {
                idList.addAll(data.ids)
            }
        }
        return idList
    }

    fun getLocalPreferencesIdListByTypeAndFunc(
        widgetType: Int,
        widgetFunc: Int,
        context: Context
    ): MutableList<Int>? {
        if (widgetType > 0 && widgetFunc > 0) {
            val dataList = getLocalPreferencesInfos(context) ?: return null

            // The returned list comes from a fresh decode, so changing it does not touch storage
            // unless it is passed back through a save method.
            return dataList.find { it.widgetType == widgetType && it.widgetFunc == widgetFunc }?.ids
        }
        return null
    }

    fun getLocalPreferencesByTypeAndFunc(
        widgetType: Int,
        widgetFunc: Int,
        context: Context
    ): WidgetIdsLocalData? {
        if (widgetType > 0 && widgetFunc > 0) {
            val dataList = getLocalPreferencesInfos(context) ?: return null

            return dataList.find { it.widgetType == widgetType && it.widgetFunc == widgetFunc }
        }
        return null
    }

    fun getLocalPreferencesIdListByAlarmAndTypeAndFunc(
        widgetType: Int,
        widgetFunc: Int,
        alarmId: Long,
        context: Context
    ): MutableList<Int>? {
        // Result example: an entry whose map is {3:[10,11], 5:[11]}, queried with alarmId 11, adds
        // only 3, the first key in the map's iteration order. Each matching entry therefore adds
        // at most one widget ID.
        if (widgetType > 0 && widgetFunc > 0) {
            val dataList = getLocalPreferencesInfos(context) ?: return null

            val result = mutableListOf<Int>()
            dataList.forEach { widgetLocalData ->
                if (widgetLocalData.widgetType == widgetType && widgetLocalData.widgetFunc == widgetFunc) {
                    widgetLocalData.mapAlarmIds?.let { map ->
                        // only the first widget holding this alarm is taken per entry
                        for (entry in map) {
                            if (entry.value.contains(alarmId)) {
                                result.add(entry.key)
                                break
                            }
                        }
                    }
                }
            }
            return result
        }
        return null
    }

    /**
     * Searches all types and functions; an unreadable list counts as not containing the ID.
     */
    fun isContainWidgetId(widgetId: Int, context: Context): Boolean {
        val dataList = getLocalPreferencesInfos(context) ?: return false
        for (data in dataList) {
            if (data.ids.contains(widgetId)) {
                return true
            }
        }
        return false
    }

    fun isContainWidgetIdWithType(widgetId: Int, widgetType: Int, context: Context): Boolean {
        val dataList = getLocalPreferencesInfos(context) ?: return false
        for (data in dataList) {
            if (data.widgetType == widgetType && data.ids.contains(widgetId)) {
                return true
            }
        }
        return false
    }

    private fun getLocalPreferencesInfos(context: Context): MutableList<WidgetIdsLocalData>? {
        // Every read decodes the full preference again. Any decode exception is logged and turned
        // into null, which callers treat as no stored data.
        val localValue = PreferencesHelper.getLocalArrayPreferencesByKey(WIDGET_ID_LOCAL_KEY, context)
        return try {
            val dataList = Gson().fromJson<List<WidgetIdsLocalData>>(localValue, ItemType().type)
            dataList.toMutableList()
        } catch (e: Exception) {
            logD("json decode error!!", Tag)
            e.printStackTrace()
            null
        }
    }

    /**
     * Overwrites the whole key with the complete list; serialization or write errors are only
     * printed, so the earlier value may remain.
     */
    private fun saveCommit(context: Context, dataList: List<WidgetIdsLocalData>) {
        try {
            val json = Gson().toJson(dataList)
            logD("save commit $json ", Tag)
            PreferencesHelper.setLocalPreferences(WIDGET_ID_LOCAL_KEY, json, context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Refreshes every stored widget of the three sizes, one broadcast per ID.
     */
    fun updateAllWidget(context: Context) {
        updateAllWidgetByWidgetType(EvolWidgetTypeEnum.SMALL.value, context)
        updateAllWidgetByWidgetType(EvolWidgetTypeEnum.MEDIUM.value, context)
        updateAllWidgetByWidgetType(EvolWidgetTypeEnum.LARGE.value, context)
    }

    fun updateAllWidgetByWidgetType(widgetType: Int, context: Context) {
        val ids = getLocalPreferencesIdListByType(widgetType, context)
        if (ids != null) {
            for (id in ids) {
                updateWidgetByIdAndType(id, widgetType, context)
            }
        }
    }

    /**
     * Function must be above zero here, because the ID lookup it relies on rejects function 0.
     */
    fun updateWidgetByTypeAndFunc(widgetType: Int, function: Int, context: Context) {
        val ids = getLocalPreferencesIdListByTypeAndFunc(widgetType, function, context)
        if (ids != null) {
            for (id in ids) {
                updateWidgetByIdAndType(id, widgetType, context)
            }
        }
    }

    /**
     * Alarm widgets are refreshed only for the medium and large sizes.
     */
    fun updateAllAlarmWidget(context: Context) {
        updateWidgetByTypeAndFunc(
            EvolWidgetTypeEnum.MEDIUM.value,
            EvolWidgetFunctionEnum.ALARM.value,
            context
        )

        updateWidgetByTypeAndFunc(
            EvolWidgetTypeEnum.LARGE.value,
            EvolWidgetFunctionEnum.ALARM.value,
            context
        )
    }


    /**
     * The ID is tried against all three types. Only the type that storage pairs with this ID
     * passes the check in updateWidgetByIdAndType and gets a broadcast.
     */
    fun updateWidgetById(widgetId: Int, context: Context) {
        updateWidgetByIdAndType(widgetId, EvolWidgetTypeEnum.SMALL.value, context)
        updateWidgetByIdAndType(widgetId, EvolWidgetTypeEnum.MEDIUM.value, context)
        updateWidgetByIdAndType(widgetId, EvolWidgetTypeEnum.LARGE.value, context)
    }

    fun updateWidgetByIdAndType(widgetId: Int, widgetType: Int, context: Context) {
        if (widgetId > 0 && widgetType > 0) {
            // This check decodes storage again, so the loops above decode the list once per widget
            // ID.
            if (!isContainWidgetIdWithType(widgetId, widgetType, context)) {
                logD("check local had no widgetType{${widgetType}},id{$widgetId}")
                return
            }

            // The fallback to SmallWidgetProvider applies only to a type that passed the storage
            // check but matches none of the three known values.
            val intent = Intent(
                context, when (widgetType) {
                    EvolWidgetTypeEnum.SMALL.value -> SmallWidgetProvider::class.java
                    EvolWidgetTypeEnum.MEDIUM.value -> MediumWidgetProvider::class.java
                    EvolWidgetTypeEnum.LARGE.value -> LargeWidgetProvider::class.java
                    else -> SmallWidgetProvider::class.java
                }
            )

            intent.action = ProviderAction.UPDATE_ACTION.value
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            // Request code 0 with the same component and action yields the same PendingIntent
            // identity for every widget, because extras are not part of that identity.
            val pendingIntent =
                PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_MUTABLE
                )
            try {
                // Cancelling right after sending makes the next call create a new PendingIntent
                // carrying its own widget ID. If send throws, the cancel is skipped and the
                // exception is only printed.
                pendingIntent.send()
                pendingIntent.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The TypeToken subclass keeps the generic type List<WidgetIdsLocalData> at runtime, so Gson
     * decodes the elements into that class instead of generic maps.
     */
    private class ItemType : TypeToken<List<WidgetIdsLocalData>>()
}
