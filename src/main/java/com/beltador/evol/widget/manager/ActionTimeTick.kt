/*
 * Receives the system's minute tick broadcast and refreshes the alarm-function widgets through
 * WidgetIdsManager. ACTION_TIME_TICK is sent once per minute and only reaches receivers registered
 * at runtime.
 */
package com.beltador.evol.widget.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.widgetData.EvolWidgetFunctionEnum
import com.beltador.evol.widget.widgetData.EvolWidgetTypeEnum

class ActionTimeTick: BroadcastReceiver() {

    companion object {
        private const val TAG =  "ActionTimeTick"
        var lastRefreshTime = 0L
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) return
        if (intent.action == Intent.ACTION_TIME_TICK){
            logD("====recevier ActionTimeTick update")
            // Both MEDIUM and LARGE widgets are updated on every tick, each with the ALARM
            // function; no other widget type is refreshed here.
            WidgetIdsManager.updateWidgetByTypeAndFunc(EvolWidgetTypeEnum.MEDIUM.value, EvolWidgetFunctionEnum.ALARM.value,context)
            WidgetIdsManager.updateWidgetByTypeAndFunc(EvolWidgetTypeEnum.LARGE.value, EvolWidgetFunctionEnum.ALARM.value,context)
        }

    }

}
