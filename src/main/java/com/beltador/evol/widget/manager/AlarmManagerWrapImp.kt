/*
 * Sets and cancels an AlarmManager broadcast to AlarmManagerWrapReceiver for a timer remind id at
 * a target time given in epoch seconds. Both methods build the same Intent data URI and request
 * code. That lets the PendingIntent in cancelWorkById match the scheduled one and cancel it.
 */
package com.beltador.evol.widget.manager

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.beltador.evol.widget.utils.getCurrentTimeByZone
import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.utils.parseTimestampToDate

object AlarmManagerWrapImp {

    private const val TAG = "AlarmManagerWrapImp"
    const val PARAM_WIDGET_ID = "param_widget_id"
    const val PARAM_ALARM_ID = "param_alarm_id"
    fun doWork(timerRemindId: Long, targetTime:Long, context: Context) {

        val alarmManager = context.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context,AlarmManagerWrapReceiver::class.java)
        intent.putExtra(PARAM_ALARM_ID,timerRemindId)
        // Intent.filterEquals ignores extras but compares the data URI. This URI keeps each remind
        // id's PendingIntent distinct, even when two ids share a hash request code.
        val id = "weekActive$timerRemindId"
        val data: Uri = Uri.parse("http://$id")
        intent.data = data
        // FLAG_MUTABLE is chosen only on API 31 and above when exact alarms are allowed. Otherwise
        // the PendingIntent is immutable and FLAG_UPDATE_CURRENT replaces the extras of any
        // existing one.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alarmManager.canScheduleExactAlarms()){
            PendingIntent.FLAG_MUTABLE
        }else{
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        }
        val hash = timerRemindId.hashCode()
        // RTC_WAKEUP takes epoch milliseconds, so seconds are multiplied by 1000.
        val targetMillisecond =  targetTime * 1000
        // This value is used only for logging; a target 60 s in the past logs 60.
        val delaySeconds = Math.abs(targetTime - getCurrentTimeByZone(8))
        logD("$TAG start a work, timerRemindId= $timerRemindId,hash= $hash,targetTime= ${parseTimestampToDate(targetMillisecond)},delayS= $delaySeconds",TAG)

        val pendingIntent = PendingIntent.getBroadcast(context,hash,intent,flag)

        logD("$TAG start a work, SDKINT= ${Build.VERSION.SDK_INT},",TAG)
        // Fires at the exact time even in Doze, waking the device. Without the exact-alarm
        // permission it fires as close to that time as the system allows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms())
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,targetMillisecond,pendingIntent)
        else
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,targetMillisecond,pendingIntent)
    }

    /**
     * Builds the PendingIntent again from the same URI, request code and flag choice. Extras do
     * not affect matching, so the missing alarm id extra does not matter.
     */
    fun cancelWorkById(timerRemindId: Long, context: Context){
        val alarmManager = context.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context,AlarmManagerWrapReceiver::class.java)
        val id = "weekActive$timerRemindId"
        val data: Uri = Uri.parse("http://$id")
        intent.data = data
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alarmManager.canScheduleExactAlarms()){
            PendingIntent.FLAG_MUTABLE
        }else{
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        }
        val hash = timerRemindId.hashCode()
        val pendingIntent = PendingIntent.getBroadcast(context,hash, intent, flag)
        logD("$TAG cancel a work, timerRemindId= $timerRemindId hash= $hash",TAG)
        alarmManager.cancel(pendingIntent)


    }
}
