/*
 * The single entry point for scheduling and cancelling timer remind work.
 */
package com.beltador.evol.widget.manager

import android.content.Context

/**
 * This tag is package-level, so AlarmJobService and AlarmJobServiceWrapImp log under it.
 */
const val TAG = "AlarmWork"

object AlarmWork {


    //定时任务管理单例
    fun doWork(timerRemindId: Long, startTime:Long, context: Context) {
        //JobService 定时任务
        AlarmJobServiceWrapImp.doWork(timerRemindId,startTime, context)

    }

    /**
     * Both calls go to AlarmJobServiceWrapImp, so the AlarmManager path is not used from here.
     */
    fun cancelWorkById(timerRemindId: Long, context: Context){

        AlarmJobServiceWrapImp.cancelWorkById(timerRemindId,context)
    }

}
