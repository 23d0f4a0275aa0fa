/*
 * Schedules and cancels a one-shot JobScheduler job for each timer remind id, which runs
 * AlarmJobService at a target time. The job id is the hash of the remind id, so doWork and
 * cancelWorkById refer to the same job. Calling schedule again with the same id replaces the
 * pending job. Times are epoch seconds measured against getCurrentTimeByZone(8).
 */
package com.beltador.evol.widget.manager

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.PersistableBundle
import com.beltador.evol.widget.utils.getCurrentTimeByZone
import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.utils.parseTimestampToDate

object AlarmJobServiceWrapImp {

    fun doWork(timerRemindId: Long, targetTime:Long, context: Context) {

        // Long.hashCode XORs the high 32 bits into the low 32, so remind ids 0 to 2^31-1 map to
        // themselves (42 gives job 42), and larger ids can collide.
        val jobID = timerRemindId.hashCode()

        // A target 90 s ahead gives a delayMillis of 90000; a target 30 s in the past gives 0.
        val delaySeconds = targetTime - getCurrentTimeByZone(8)
        // Seconds become milliseconds; a target already past runs at once.
        val delayMillis = delaySeconds.coerceAtLeast(0) * 1000
        val componentName = ComponentName(context, AlarmJobService::class.java)
        // Minimum latency equals the deadline, so the job runs at delayMillis even if the idle
        // constraint is unmet.
        val builder = JobInfo.Builder(jobID,componentName)
            .setMinimumLatency(delayMillis)
            .setOverrideDeadline(delayMillis)
            .setRequiresDeviceIdle(true)
        val bundle = PersistableBundle()
        bundle.putLong("timer_remind_id", timerRemindId)
        builder.setExtras(bundle)
        // On API 28 and above, the job also asks for any network connection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        }
        val jobInfo: JobInfo = builder.build()
        val jobScheduler = (context.getSystemService(Context.JOB_SCHEDULER_SERVICE)) as JobScheduler
        jobScheduler.schedule(jobInfo)
        // The log shows the absolute delay, so a target in the past still logs a positive value.
        logD("====start a job, timerRemindId= $timerRemindId,jobId= $jobID,targetTime= ${parseTimestampToDate(targetTime*1000)},delayS= ${kotlin.math.abs(delaySeconds)}",
            TAG)
    }

    /**
     * Cancels the job only if its id is among the pending jobs; an id that is not found is only
     * logged.
     */
    fun cancelWorkById(timerRemindId: Long, context: Context){
        val jobID : Int = timerRemindId.hashCode()
        val jobScheduler = (context.getSystemService(Context.JOB_SCHEDULER_SERVICE)) as JobScheduler
        val pendingJobs = jobScheduler.allPendingJobs
        // With no pending jobs, nothing is logged or cancelled.
        if (pendingJobs.size > 0){
            var contain = false
            for (job in pendingJobs){
                if(job.id == jobID) contain = true
            }
            if (contain){
                logD(" stop a job, timerRemindId= $timerRemindId,jobId= $jobID", TAG)
                jobScheduler.cancel(jobID)
            }else{
                logD(" stop job, but not find timerRemindId= $timerRemindId,jobId= $jobID", TAG)

            }
        }


    }
}
