/*
 * Handles the broadcast from AlarmManagerWrapImp by refreshing each widget tied to the timer
 * remind id that the broadcast carries.
 */
package com.beltador.evol.widget.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.beltador.evol.widget.utils.logD

class AlarmManagerWrapReceiver: BroadcastReceiver() {

    companion object {
        private const val TAG =  "AlarmManagerWrapReceiver"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) return
        // A missing extra gives -1, which is still passed to the lookup; if the lookup returns
        // null, no widget is refreshed.
        val timerRemindId = intent.getLongExtra(AlarmManagerWrapImp.PARAM_ALARM_ID,-1)
        logD("Alarm tick, tick!!,timerRemindId= $timerRemindId", TAG)
        val list= WidgetTimerRemindManager.getAppWidgetIdListByTimerRemindID(timerRemindId, context)
        list?.let {
            for( id in it){
                WidgetIdsManager.updateWidgetById(id, context)
            }
        }
    }


}
