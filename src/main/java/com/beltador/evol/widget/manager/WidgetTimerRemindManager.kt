/*
 * Keeps a stored index from each timer-remind id to the app widget ids that use it, and drives
 * AlarmWork scheduling from that index. The whole index lives as one Gson JSON object under a
 * single preferences key. Every read decodes it afresh, and every change re-encodes and overwrites
 * the full map. The launch, modify and stop functions update the index first and then cancel or
 * queue AlarmWork by timer-remind id. Stopping one widget cancels the work only once no widget is
 * left on that id.
 */
package com.beltador.evol.widget.manager

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.beltador.evol.widget.helpers.PreferencesHelper
import com.beltador.evol.widget.utils.logD

object WidgetTimerRemindManager {

    /**
     * Single key holding the whole index as JSON, for example {"7":[12,15]}, with the Long keys
     * written as strings.
     */
    private const val WIDGET_TIMER_REMIND_MANAGER_LOCAL_KEY =
        "widget_timer_remind_manager_local_key"

    private const val TAG = "WidgetTimerRemindManager"

    /**
     * 获取本地存储的 ID 列表
     * @return Map<timerRemindId, widgetAppWidgetIdList>? , null when nothing is stored or decoding fails
     */
    @Suppress("UNCHECKED_CAST")
    fun getLocalPreferencesInfos(context: Context): MutableMap<Long, MutableList<Int>>? {
        val local = PreferencesHelper.getLocalArrayPreferencesByKey(
            WIDGET_TIMER_REMIND_MANAGER_LOCAL_KEY,
            context
        )
        val idMap: MutableMap<Long, MutableList<Int>>?
        try {
            // The type token lets Gson turn the string keys back into Long and the arrays into Int
            // lists.
            val mapType = object : TypeToken<MutableMap<Long, MutableList<Int>>>() {}.type
            idMap = Gson().fromJson(local, mapType)
        } catch (exception: Exception) {
            "json decode error!!".logD(TAG)
            exception.printStackTrace()
            // A decode failure is treated like an empty store, so a later save starts from an
            // empty map and overwrites the unreadable value.
            return null
        }
        return idMap
    }

    fun getAppWidgetIdListByTimerRemindID(
        timerRemindId: Long,
        context: Context
    ): MutableList<Int>? {
        val data = getLocalPreferencesInfos(context) ?: return null

        // Null both when nothing is stored and when this id has no entry.
        return data[timerRemindId] ?: return null
    }

    fun saveLocalPreferencesInfos(timerRemindId: Long, widgetId: Int, context: Context) {
        val data = getLocalPreferencesInfos(context) ?: mutableMapOf()

        val timerRemindInfoForThisWidget = data[timerRemindId] ?: mutableListOf()

        // A widget id already listed returns without writing, so a list holds no duplicates:
        // {7:[12]} plus (7,12) stays unchanged, while plus (7,15) gives {7:[12,15]}.
        if (!timerRemindInfoForThisWidget.contains(widgetId)) timerRemindInfoForThisWidget.add(
            widgetId
        ) else {
            return
        }

        data[timerRemindId] = timerRemindInfoForThisWidget

        saveCommit(context, data)
    }

    /**
     * @return  widgetIdList that remains for this timerRemindId
     */
    fun removeLocalPreferencesInfos(
        timerRemindId: Long,
        widgetId: Int,
        context: Context
    ): MutableList<Int>? {
        // Null when nothing is stored or the id is absent; otherwise the list after the attempt is
        // returned, unchanged if widgetId was not in it. For {7:[12,15]}, removing 12 saves
        // {7:[15]} and returns [15]; removing 15 next deletes key 7 and returns an empty list.
        val data = getLocalPreferencesInfos(context) ?: return null

        val timerRemindInfoForThisWidget = data[timerRemindId] ?: return null

        if (timerRemindInfoForThisWidget.contains(widgetId)) {
            timerRemindInfoForThisWidget.remove(widgetId)

            if (timerRemindInfoForThisWidget.size == 0) {
                data.remove(timerRemindId)
            } else {
                data[timerRemindId] = timerRemindInfoForThisWidget
            }

            saveCommit(context, data)
        } else {
            ("remove failed can not find workRequest by timerRemindId = {" + timerRemindId + "}, widgetId = {" + widgetId + "}, ").logD(
                TAG
            )
        }

        return timerRemindInfoForThisWidget
    }

    fun removeOneTimerRemindLocalPreferencesInfos(timerRemindId: Long, context: Context) {
        // Writes only when the id is present, so an unknown id leaves storage untouched.
        val data = getLocalPreferencesInfos(context) ?: return

        data[timerRemindId] ?: return

        data.remove(timerRemindId)
        saveCommit(context, data)
    }

    fun removeAllLocalPreferencesInfos(context: Context) {
        getLocalPreferencesInfos(context) ?: return

        saveNullCommit(context)
    }

    /**
     * Replaces the stored JSON with the full map; failures are printed and not rethrown.
     */
    private fun saveCommit(context: Context, data: MutableMap<Long, MutableList<Int>>) {
        try {
            val jsonString = Gson().toJson(data)
            "save commit $jsonString ".logD(TAG)
            PreferencesHelper.setLocalPreferences(
                WIDGET_TIMER_REMIND_MANAGER_LOCAL_KEY,
                jsonString,
                context
            )
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun saveNullCommit(context: Context) {
        try {
            PreferencesHelper.setLocalPreferences(
                WIDGET_TIMER_REMIND_MANAGER_LOCAL_KEY,
                null,
                context
            )
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }


    // 中心控制函数 start
    fun launchOneTimerRemindWork(
        timerRemindId: Long,
        widgetId: Int,
        startTime: Long = 0L,
        context: Context
    ) {
        // 记录
        saveLocalPreferencesInfos(timerRemindId, widgetId, context)
        // 先取消可能已经存在的 work
        AlarmWork.cancelWorkById(timerRemindId, context)

        // 投入 work 队列
        AlarmWork.doWork(timerRemindId, startTime, context)
    }

    /**
     * 修改一个现有的 alarm
     */
    fun modifyOneTimerRemindWork(
        context: Context,
        widgetId: Int,
        timerRemindId: Long,
        newDelay: Long = 0L,
    ) {
        // Stopping first takes this widget off the id's list, so the launch below adds it again.
        // If it was the only widget, the old work is cancelled here, and launch then cancels again
        // before queuing with newDelay as the start time.
        stopOneTimerRemindWork(timerRemindId, widgetId, context)
        launchOneTimerRemindWork(timerRemindId, widgetId, newDelay, context)
    }

    fun stopOneTimerRemindWork(
        timerRemindId: Long,
        widgetId: Int,
        context: Context,
    ) {
        val widgetIdList = removeLocalPreferencesInfos(timerRemindId, widgetId, context)
        // All of an id's widgets share its work, so it is cancelled only when none remains. For
        // {7:[12,15]}, stopping 12 keeps the work and then stopping 15 cancels it; a null result
        // also cancels.
        if (widgetIdList == null || widgetIdList.size == 0) {
            AlarmWork.cancelWorkById(timerRemindId, context)
        }
    }

    fun stopAllThisWidgetIdTimerRemindWork(
        widgetId: Int,
        context: Context,
    ) {
        val data = getLocalPreferencesInfos(context) ?: return

        // Iterates a decoded copy while each stop call re-reads and rewrites storage, so the
        // iterated map is not changed during the loop.
        data.forEach {
            val timerRemindId: Long = it.key
            val widgetIdList: MutableList<Int> = it.value
            if (widgetIdList.contains(widgetId)) {
                stopOneTimerRemindWork(timerRemindId, widgetId, context)
            }
        }
    }

    fun stopAllAlarmWork(context: Context) {
        val localPreferencesInfos = getLocalPreferencesInfos(context) ?: return

        localPreferencesInfos.forEach {
            val remindId = it.key
            "stopAllAlarmWork remindId: $remindId".logD(TAG)
            AlarmWork.cancelWorkById(remindId, context)
        }
        // Storage is cleared only after cancelling, since the ids to cancel are read from it.
        removeAllLocalPreferencesInfos(context)
    }
// 中心控制函数 end
}
