/*
 * Runs the job that AlarmJobServiceWrapImp schedules. It reads the timer remind id from the job
 * extras and refreshes each widget tied to that id. All the work runs synchronously in onStartJob,
 * which returns false to mark the job as finished.
 */
package com.beltador.evol.widget.manager

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.PersistableBundle
import com.beltador.evol.widget.utils.logD

class AlarmJobService : JobService(){

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStartJob(params: JobParameters?): Boolean {

        if (params == null) return false
        val jobID = params.jobId

        val extrasBuddle : PersistableBundle = params!!.extras
        val timerRemindId = extrasBuddle.getLong("timer_remind_id",-1)

        // A missing key gives -1, so a zero or negative id ends the job without doing any work.
        if (timerRemindId <= 0){
            logD("timerRemindId =$timerRemindId, do nothing")
            return false
        }

        logD("====Alarm tick, tick!!,timerRemindId= $timerRemindId,jobId= $jobID", TAG)
        val list= WidgetTimerRemindManager.getAppWidgetIdListByTimerRemindID(timerRemindId, this)
        logD("====Alarm tick, tick!!,list= $list ", TAG)
        list?.let {
            for( id in it){
                logD("Alarm tick, tick!!,updateWidgetById= $id ", TAG)
                WidgetIdsManager.updateWidgetById(id, this)
            }
        }


        return false
    }

    /**
     * Returning true asks for a reschedule if the job is stopped early.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return true
    }

}
