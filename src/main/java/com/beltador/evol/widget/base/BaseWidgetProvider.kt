/*
 * Base app-widget provider that funnels update, resize and custom update broadcasts into one
 * refresh routine, updateAppWidget. That routine looks up the widget's saved local info through
 * WidgetsManager. When info is found, it re-registers the id under this provider's type and saved
 * function in WidgetIdsManager, picks a base layout index, stores the info back and hands drawing
 * to the function widget returned by WidgetFunctionManager. When no info is found, it draws an
 * empty placeholder and registers the id with the NOTHING function. onDeleted clears both stored
 * records and cancels alarm reminders, and subclasses only supply widgetType.
 */
package com.beltador.evol.widget.base

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.beltador.evol.widget.manager.WidgetIdsManager
import com.beltador.evol.widget.manager.WidgetTimerRemindManager
import com.beltador.evol.widget.manager.WidgetsManager
import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.widgetData.EvolWidgetFunctionEnum
import com.beltador.evol.widget.widgetData.EvolWidgetTypeEnum
import com.beltador.evol.widget.widgetData.ProviderAction
import com.beltador.evol.widget.widgetData.WidgetLocal
import com.beltador.evol.widget.widgetUI.functions.WidgetFunctionEmpty
import com.beltador.evol.widget.widgetUI.functions.WidgetFunctionManager

import kotlin.random.Random

abstract class BaseWidgetProvider : AppWidgetProvider() {


    /**
     * Both are cached on first access, so later reads reuse the value the subclass's widgetType
     * gave at that moment.
     */
    val type by lazy {
        widgetType
    }
    val typeValue by lazy {
        widgetType.value
    }

    abstract val widgetType: EvolWidgetTypeEnum

    protected fun chooseWidgetFunctionAndUpdateUI(
        widgetLocalData: WidgetLocal,
        appWidgetId: Int,
        widgetFunction: Int,
        context: Context
    ) {
        logD("chooseWidgetFunctionAndUpdateUI")
        val appWidgetManager = AppWidgetManager.getInstance(context)

        logD("choose type = $typeValue, func = $widgetFunction")
        // A null result means nothing is drawn for this id, because the call below is a safe call.
        val widget = WidgetFunctionManager.getFunctionWidget(
            typeValue,
            widgetFunction,
            widgetLocalData,
            appWidgetId,
            context
        )
        widget?.generateWidgetRemoteView(appWidgetManager, typeValue, widgetFunction)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        logD("base life onDeleted", "BaseWidget")
        for (appWidgetId in appWidgetIds) {
            logD("remove appWidgetId = $appWidgetId", "BaseWidget")
            // The info is read before the removals below so the function can still be checked
            // after both stored records are gone.
            val localWidgetInfo =
                WidgetsManager.getLocalPreferencesInfoByWidgetId(appWidgetId, context)

            WidgetIdsManager.removeLocalPreferencesInfoById(appWidgetId, context)
            WidgetsManager.removeLocalPreferencesInfoByWidgetId(appWidgetId, context)
            val widgetFunc = localWidgetInfo?.widget?.widgetInfo?.widgetFunction
            widgetFunc?.let {
                when (it) {
                    // Only alarm widgets have timer reminder work tied to the id; other functions
                    // need no extra cleanup.
                    EvolWidgetFunctionEnum.ALARM.value -> {
                        WidgetTimerRemindManager.stopAllThisWidgetIdTimerRemindWork(
                            appWidgetId,
                            context
                        )
                    }
                    else -> {}
                }
            }
        }
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        logD("base life onEnabled", "BaseWidget")
        widgetType.value
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        logD("base life onDisabled", "BaseWidget")

        widgetType.value
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super.onReceive still dispatches the standard widget broadcasts to onUpdate, onDeleted
        // and the others; the branches below add the custom actions.
        super.onReceive(context, intent)
        val action = intent.action
        logD("base life onReceive, action is $action", "BaseWidget")
        // The jump action is only logged here.
        if (action == ProviderAction.JUMP_INTO_APP_ACTION.value) {
            logD("onReceive Base jump into app")
        } else if (action == ProviderAction.UPDATE_ACTION.value) {
            // Without the extra, INVALID_APPWIDGET_ID is passed on to updateAppWidget as the id.
            val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            updateAppWidget(context, AppWidgetManager.getInstance(context), appWidgetId)
        }
    }


    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        logD("!!~~base life onAppWidgetOptionsChanged,  appWidgetId = $appWidgetId")
        // Option changes such as resizing take the same refresh path as a normal update, so the
        // base layout index is picked again.
        updateAppWidget(context, appWidgetManager, appWidgetId)
    }

    protected fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        try {
            val localWidgetInfo =
                WidgetsManager.getLocalPreferencesInfoByWidgetId(appWidgetId, context)
            localWidgetInfo?.let { logD("====new appWidgetId {${appWidgetId}}, Func = ${it.widget.widgetInfo.widgetFunction}, widgetInfo =${it.widget.widgetInfo}") }
            if (localWidgetInfo != null) { // saved appWidget
                //first clear the saved entry of this appWidgetId
                WidgetIdsManager.removeLocalPreferencesInfoById(appWidgetId, context)
                //then save this appWidgetId with this type and function
                val widgetFunction = localWidgetInfo.widget.widgetInfo.widgetFunction
                WidgetIdsManager.saveLocalPreferencesInfoByTypeAndFunc(
                    typeValue,
                    widgetFunction,
                    appWidgetId,
                    context
                )
                //choose a widget base Ui
                val len = localWidgetInfo.widget.widgetBases.size

                // With one base the index is 0; otherwise Random.nextInt(0, len) picks from 0
                // until len, so len 3 gives 0, 1 or 2. An empty list makes nextInt throw, which
                // the catch below absorbs.
                localWidgetInfo.widgetBaseSelectedId = if (len == 1) {
                    0
                } else {
                    Random.nextInt(0, len)
                }
                logD("type = $widgetType ,len = $len , selectId = ${localWidgetInfo.widgetBaseSelectedId}")

                // The chosen index is persisted with the info before drawing, so the stored record
                // matches what is rendered.
                WidgetsManager.saveLocalPreferencesInfoByWidgetId(
                    appWidgetId,
                    localWidgetInfo,
                    context
                )

                chooseWidgetFunctionAndUpdateUI(
                    localWidgetInfo,
                    appWidgetId,
                    widgetFunction,
                    context
                )
            } else {  // new appWidget
                //  create new one

                val wf = WidgetFunctionEmpty(
                    null,
                    appWidgetId,
                    context
                )

                // The id is registered with NOTHING only when a remote view comes back; a null
                // result leaves it unregistered.
                wf.generateWidgetRemoteView(
                    appWidgetManager,
                    typeValue,
                    EvolWidgetFunctionEnum.NOTHING.value
                )?.let {
                    //save this appWidgetId with this type and function
                    WidgetIdsManager.saveLocalPreferencesInfoByTypeAndFunc(
                        typeValue,
                        EvolWidgetFunctionEnum.NOTHING.value,
                        appWidgetId,
                        context
                    )
                }
            }
        } catch (e: Exception) {
            // Any failure in lookup, storage or drawing is printed and swallowed, so one bad
            // widget does not abort the broadcast callback.
            e.printStackTrace()
        }
    }

}
