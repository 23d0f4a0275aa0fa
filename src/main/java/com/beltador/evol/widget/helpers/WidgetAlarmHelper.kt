/*
 * Works out, for every home-screen widget, the state of its alarm items and the countdowns to
 * their next refresh, and builds a timeline of timed reminder clips for one role. initAllAlarmList
 * loads each widget's local data, and initWidgetAlarmItem fills in missing types and states. It
 * then turns each item's seconds-until-target into a NOT_START, PRE_NOTICE, NOW_NOTICE or
 * OVER_NOTICE state plus a remaining-seconds countdown, and saves the widget's data back.
 * getAlarmList and getAlarmMap only read the states written there, so initialisation must run
 * first. getTimerRemindData works on its own: it computes current and next clips and per-reminder
 * counts within a time window, and writes them onto the matching role's clip data.
 */
package com.beltador.evol.widget.helpers

import android.content.Context
import com.beltador.evol.widget.manager.WidgetIdsManager
import com.beltador.evol.widget.manager.WidgetsManager
import com.beltador.evol.widget.utils.getCurrentTime
import com.beltador.evol.widget.utils.getCurrentTimeByZone
import com.beltador.evol.widget.utils.getDayOfWeekFromTimestamp
import com.beltador.evol.widget.utils.getSecondsPassedInCurrentDay
import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.utils.parseTimeSecondToDate
import com.beltador.evol.widget.utils.parseTimestampToDate
import com.beltador.evol.widget.widgetData.AlarmStateEnum
import com.beltador.evol.widget.widgetData.AlarmTypeEnum
import com.beltador.evol.widget.widgetData.Content
import com.beltador.evol.widget.widgetData.WidgetAlarm
import com.beltador.evol.widget.widgetData.WidgetAlarmItem
import com.beltador.evol.widget.widgetData.WidgetLocal
import com.beltador.evol.widget.widgetData.WidgetLocalDataRepository
import com.beltador.evol.widget.widgetData.WidgetTimerRemindClip
import com.beltador.evol.widget.widgetData.WidgetTimerRemindData
import com.beltador.evol.widget.widgetData.WidgetTimerRemindEntry
import kotlin.math.abs
import kotlin.math.floor

/**
 * Stateless: every value it reads or changes lives in objects passed in or loaded through
 * WidgetsManager and WidgetLocalDataRepository.
 */
object WidgetAlarmHelper {


    /**
     * 闹钟相关初始化
     */
    fun initAllAlarmList(context:Context) {
        // A null id list does nothing; widgets whose local info cannot be loaded are skipped
        // rather than aborting the loop.
        val allWidgetIdsList = WidgetIdsManager.getLocalPreferencesAllIdList(context)
        allWidgetIdsList?.forEach { widgetID ->
            val widgetLocalData =  WidgetsManager.getLocalPreferencesInfoByWidgetId(widgetID,context) ?: return@forEach
            initWidgetAlarmItem(widgetLocalData,widgetID,context)
        }
    }


    /**
     * Mutates the items inside widgetLocalData in place and persists the whole object for
     * widgetId; returns early when there is no data or no alarm section.
     */
    fun initWidgetAlarmItem(widgetLocalData: WidgetLocal?,widgetId:Int,context:Context) {
        widgetLocalData ?: return
        var modifyData = false
        val widgetAlarm = widgetLocalData.widget.widgetAlarm ?: return

        widgetAlarm.widgetItemList?.forEach { item ->
            if (item.alarmType <= 0) {
                // Type inference order: repeat days win over a designated date, e.g. repeatDay 3
                // and designatedDate 5 gives REPEAT_WEEK; neither set gives ONCE_ALARM.
                item.alarmType = if (item.repeatDay > 0) AlarmTypeEnum.REPEAT_WEEK.value
                else if (item.designatedDate > 0) AlarmTypeEnum.ONCE_CALENDAR.value else AlarmTypeEnum.ONCE_ALARM.value
            }

            // A missing state or one whose value is not positive is treated as not started.
            if (item.alarmState == null || item.alarmState!!.value <= 0) {
                item.alarmState = AlarmStateEnum.NOT_START
            }

            // First is seconds until the target moment (negative once passed), second is the
            // target timestamp in seconds.
            val (refreshRemainSecs, refreshTime) = getWidgetAlarmRemainAndRefreshTime(item)
            // Special items go through a two-stage flow: a pre-notice window, then a follow-up
            // notice window.
            val isSpecial = WidgetLocalDataRepository.isAlarmFuncEnumSpecial(item.clockType,context)

            /**
             * 现在提醒
             */
            val handleNowNotice: (Pair<Long, Long>, Pair<Int, Int>,WidgetAlarmItem) -> Unit = { timePair, noticeTimePair,item ->
                if(item.alarmType == AlarmTypeEnum.ONCE_ALARM.value)
                    logD("clockItemID = ${item.clockItemID},timePair = ${timePair}, noticeTimePair = ${noticeTimePair},","handleNowNotice")

                if (timePair.first + noticeTimePair.second <= 0) {
                    // With a notice pair (300, 600) the window runs from 300 s before the target
                    // to 600 s after it. Remain 1000 gives NOT_START with 700 s left, remain 200
                    // gives NOW_NOTICE with 800 s left, and remain -700 gives OVER_NOTICE.
                    item.alarmState = AlarmStateEnum.OVER_NOTICE
                    item.localRefreshTime = timePair.second
                    // -1 makes getAlarmList drop the item, since it keeps only non-negative
                    // countdowns.
                    item.localRefreshRemainSecs = -1

                    if(item.alarmType == AlarmTypeEnum.ONCE_ALARM.value)
                        logD("localRefreshRemainSecs = ${item.localRefreshRemainSecs}","handleNowNotice")
                } else if (timePair.first - noticeTimePair.first <= 0) {
                    item.alarmState = AlarmStateEnum.NOW_NOTICE
                    item.localRefreshTime = timePair.second
                    // Countdown until the notice window closes.
                    item.localRefreshRemainSecs = timePair.first + noticeTimePair.second

                    if(item.alarmType == AlarmTypeEnum.ONCE_ALARM.value)
                        logD("localRefreshRemainSecs = ${item.localRefreshRemainSecs}","handleNowNotice")
                } else {
                    item.alarmState = AlarmStateEnum.NOT_START
                    item.localRefreshTime = timePair.second
                    // Countdown until the notice window opens.
                    item.localRefreshRemainSecs = timePair.first - noticeTimePair.first

                    if(item.alarmType == AlarmTypeEnum.ONCE_ALARM.value)
                        logD("localRefreshRemainSecs = ${item.localRefreshRemainSecs}","handleNowNotice")
                }
            }

            /**
             * 特定机型 优先提醒
             */
            val handlePreNotice: (Pair<Long, Long>, Pair<Int, Int>,WidgetAlarmItem) -> Unit =
                { timePair, preNoticeTimePair,item ->
                    if(item.alarmType == AlarmTypeEnum.ONCE_ALARM.value)
                        logD("clockItemID = ${item.clockItemID},timePair = ${timePair}, noticeTimePair = ${preNoticeTimePair},","handlePreNotice")
                    //优先提醒调整，如果优先提醒结束直接跳转 继续提醒
                    if (timePair.first - preNoticeTimePair.second <= 0) {
                        // The pre-notice window has already closed, so the item waits for the
                        // follow-up window; setting the flag sends later initialisations straight
                        // to handleNowNotice.
                        item.alarmState = AlarmStateEnum.NOT_START
                        item.alarmPreNoticePlay = true
                        // 启动继续提醒倒计时
                        val noticeTimeNew = WidgetLocalDataRepository.getAlarmSpecialNoticeTime(context)
                        item.localRefreshTime = timePair.second
                        // With a follow-up pair (300, 600) and remain 900, 600 s remain before the
                        // follow-up window opens; remain 100 instead falls to handleNowNotice,
                        // which marks it NOW_NOTICE.
                        val remainTime = (timePair.first - noticeTimeNew.first)
                        if(item.alarmType == AlarmTypeEnum.ONCE_ALARM.value)
                            logD("noticeTimeNew = ${noticeTimeNew},remainTime = ${remainTime}","handlePreNotice")
                        if (remainTime > 0)
                            item.localRefreshRemainSecs = timePair.first - noticeTimeNew.first
                        else
                            handleNowNotice(timePair, noticeTimeNew,item)
                    } else if (timePair.first - preNoticeTimePair.first <= 0) {
                        // Inside the pre window, i.e. remain in (second, first]; with (3600, 1800)
                        // and remain 2000 the state is PRE_NOTICE with 200 s until the pre window
                        // ends.
                        item.alarmState = AlarmStateEnum.PRE_NOTICE
                        item.alarmPreNoticePlay = true
                        item.localRefreshTime = timePair.second
                        item.localRefreshRemainSecs = timePair.first - preNoticeTimePair.second

                        if(item.alarmType == AlarmTypeEnum.ONCE_ALARM.value)
                            logD("localRefreshRemainSecs = ${item.localRefreshRemainSecs}","handlePreNotice")
                    } else {
                        item.alarmState = AlarmStateEnum.NOT_START
                        // Before the pre window the flag is cleared, so a later pass evaluates the
                        // pre window again.
                        item.alarmPreNoticePlay = false
                        item.localRefreshTime = timePair.second
                        item.localRefreshRemainSecs = (timePair.first - preNoticeTimePair.first)

                        if(item.alarmType == AlarmTypeEnum.ONCE_ALARM.value)
                            logD("localRefreshRemainSecs = ${item.localRefreshRemainSecs}","handlePreNotice")
                    }
                }

            // Which notice pair applies depends on the special flag and on whether the pre-notice
            // has already played.
            if (isSpecial) {
                if (item.alarmPreNoticePlay) {
                    val nowNoticeTime = WidgetLocalDataRepository.getAlarmSpecialNoticeTime(context)
                    handleNowNotice(refreshRemainSecs to refreshTime, nowNoticeTime,item)
                } else {
                    val preTime = WidgetLocalDataRepository.getAlarmSpecialPreNoticeTime(context)
                    handlePreNotice(refreshRemainSecs to refreshTime, preTime,item)
                }
            } else {
                val noticeTime = WidgetLocalDataRepository.getAlarmNoticeTime(context)
                handleNowNotice(refreshRemainSecs to refreshTime, noticeTime,item)
            }
            // Set for every item visited, so any non-empty list causes a save.
            modifyData = true
        }
        if(modifyData)
            WidgetsManager.saveLocalPreferencesInfoByWidgetId(widgetId, widgetLocalData,context)
    }

    /**
     * Expects alarmState to be non-null on every item, as initWidgetAlarmItem guarantees; the
     * returned list is new, but its items are shared with widgetAlarm.
     */
    fun getAlarmList(widgetAlarm: WidgetAlarm): List<WidgetAlarmItem> {
        logD("getAlarmList size = " + (widgetAlarm.widgetItemList?.size ?: 0) + "  ")
        val retItemList = mutableListOf<WidgetAlarmItem>()
        widgetAlarm.widgetItemList?.forEach { item ->
            if (item.alarmState != AlarmStateEnum.OVER_NOTICE && item.localRefreshRemainSecs >= 0) {
                retItemList.add(item)
            }
        }
        // Orders by the state's sort key, then by the shortest countdown, then by updateTime.
        retItemList.sortWith(compareBy<WidgetAlarmItem> { it.alarmState!!.sort }
            .thenBy { it.localRefreshRemainSecs }
            .thenBy { it.updateTime })
        return retItemList
    }

    /**
     * Groups non-finished items by alarmType, then by clockItemID; a later item with the same type
     * and id replaces the earlier one.
     */
    fun getAlarmMap(widgetAlarm: WidgetAlarm?): Map<Int, Map<Long, WidgetAlarmItem>> {
        logD("getAlarmList size = " + (widgetAlarm?.widgetItemList?.size ?: 0) + "  ")
        val retItemMap = mutableMapOf<Int, MutableMap<Long, WidgetAlarmItem>>()

        widgetAlarm?.widgetItemList?.forEach { item ->
            val clockItemId = item.clockItemID
            val itemMap = retItemMap[item.alarmType] ?: mutableMapOf()
            // A type whose items are all OVER_NOTICE never gets a key, because the inner map is
            // only stored inside this branch.
            if (item.alarmState != AlarmStateEnum.OVER_NOTICE) {
                itemMap[clockItemId] = item
                retItemMap[item.alarmType] = itemMap
            }
        }
        return retItemMap
    }

    /**
     * 剩余时间秒闹钟时间戳
     * @return Pair(剩余时间s,刷新时间戳s)
     */
    fun getWidgetAlarmRemainAndRefreshTime(item: WidgetAlarmItem): Pair<Long, Long> {
        // REPEAT items get a fixed zero pair; any unknown type is handled as a one-time alarm.
        return when (item.alarmType) {
            AlarmTypeEnum.REPEAT.value -> {
                0L to 0L
            }
            AlarmTypeEnum.REPEAT_WEEK.value -> {
                getRepeatWeekAlarmRefreshTime(item)
            }
            AlarmTypeEnum.ONCE_CALENDAR.value -> {
                getOnceCalenderAlarmRefreshTime(item)
            }
            else -> {
                getOnceAlarmRefreshTime(item)
            }
        }
    }

    /**
     * Finds the next enabled weekday at hour:min, counting from today, and returns seconds until
     * then plus the absolute timestamp.
     */
    private fun getRepeatWeekAlarmRefreshTime(item: WidgetAlarmItem): Pair<Long, Long> {
        //当前的下次刷新时刻 hour min
        val targetSecondInDay = item.hour * 3600 + item.min * 60
        val repeatDayList = item.repeatDayTable
        // Day index 1–7, used as repeatDayTable[week - 1].
        val week = getDayOfWeekFromTimestamp(getCurrentTime() * 1000) + 1//1 - 7 星期一-星期天
        val passedSecondsInDay = getSecondsPassedInCurrentDay()
        val curTime = getCurrentTime()
        // Today counts only if it is enabled and the target time has not passed yet; otherwise the
        // search moves to later days.
        return if (repeatDayList[week - 1]) {
            //如果当前需要延迟
            if (passedSecondsInDay > targetSecondInDay) {
                //算到下一个周期
                var remainSeconds = (targetSecondInDay - passedSecondsInDay).toLong()
                var tarWeek = week
                // The index wraps from 7 back to 1. If only today is enabled, the loop returns to
                // today after seven days; if no day is enabled, it also ends after adding seven
                // days.
                for (i in 1..7) {
                    tarWeek++
                    remainSeconds += Content.ONE_DAY_SECOND
                    if (tarWeek > 7) {
                        tarWeek -= 7
                    }
                    if (repeatDayList[tarWeek - 1]) {
                        break
                    }
                }
                remainSeconds to (curTime + remainSeconds)
            } else {
                //算到当天的
                val remainSeconds = (targetSecondInDay - passedSecondsInDay).toLong()
                remainSeconds to (curTime + remainSeconds)
            }
        } else {
            //算到下一个周期
            var remainSeconds = (targetSecondInDay - passedSecondsInDay).toLong()
            var tarWeek = week
            for (i in 1..7) {
                tarWeek++
                remainSeconds += Content.ONE_DAY_SECOND
                if (tarWeek > 7) {
                    tarWeek -= 7
                }
                if (repeatDayList[tarWeek - 1]) {
                    break
                }
            }
            remainSeconds to (curTime + remainSeconds)
        }
    }

    private fun getOnceCalenderAlarmRefreshTime(item: WidgetAlarmItem): Pair<Long, Long> {
        val tarRefreshTimestamp = item.tarDateTypeTimeStamp
        // A finished one-time alarm reports Int.MIN_VALUE remaining instead of a growing negative
        // value: past every notice window, so initialising it again leaves it finished.
        return if (item.alarmState == AlarmStateEnum.OVER_NOTICE) {
            Int.MIN_VALUE.toLong() to tarRefreshTimestamp
        } else {
            (tarRefreshTimestamp - getCurrentTime()) to tarRefreshTimestamp
        }
    }

    private fun getOnceAlarmRefreshTime(item: WidgetAlarmItem): Pair<Long, Long> {
        // Same as the calendar case, but it reads nextRefreshTimeStamp and applies the same
        // Int.MIN_VALUE rule for finished alarms.
        val tarRefreshTimestamp = item.nextRefreshTimeStamp
        return if (item.alarmState == AlarmStateEnum.OVER_NOTICE) {
            Int.MIN_VALUE.toLong() to tarRefreshTimestamp
        } else {
            (tarRefreshTimestamp - getCurrentTime()) to tarRefreshTimestamp
        }
    }


    // 以下是关于时间轴的方法


    /**
     * 时间轴是这个服务器是否在配置
     */
    fun getTimerRemindData(
        roleId: Int,
        context: Context
    ): WidgetTimerRemindData? {

        // Returns null when no data is stored or no clip set matches roleId.
        val allData =
            WidgetLocalDataRepository.getLocalU3dTimerRemindInfo(context) ?: return null
        val allRoleClipsList = allData.allRoleClipsList

        val clips = allRoleClipsList?.find { it.roleId == roleId } ?: return null

        val timeZone = allData.timeZone
        // Seconds in the data's own time zone, held as Double so it can be compared with clip
        // begin and end times.
        val curTime = getCurrentTimeByZone(timeZone).toDouble()//当前时间戳 秒
        val day = 7 // 计算范围天数
        // The window length in days comes from timelineTimeRange when positive, otherwise 7.
        val endTime7Days =
            curTime + (if(allData.timelineTimeRange > 0)  allData.timelineTimeRange else  day) * Content.ONE_DAY_SECOND //结束时间戳 秒
        // clips is an element inside allData, so these writes show up in the returned object.
        clips.calculate7DayBeginTime = curTime
        clips.calculate7DayEndTime = endTime7Days

        //clipList 根据时间戳来排优先级
        val timerRemindClipList = clips.timerRemindClipList

        // 计算默认时间段的单个周期内的第一及第二个剪辑  当前时间在此剪辑时间间隔内,并生成下一轮的剪辑
        fun handleOneClip(item: WidgetTimerRemindClip): Pair<WidgetTimerRemindClip?, WidgetTimerRemindClip?> {
            // Returns (current occurrence, next occurrence) for one clip; either may be null.
            var curClip: WidgetTimerRemindClip? = null
            var nextClip: WidgetTimerRemindClip? = null
            val itemBeginTime = item.beginTime
            val itemEndTime = item.endTime
            val remindTimeDuration = abs(itemEndTime - itemBeginTime)
            // Not yet begun: no current clip, and the clip itself is the next one.
            if (curTime < itemBeginTime) {   //还没开始
                //nextClip拥有此剪辑的开始跟结束时间
                nextClip = item.copy(
                    beginTime = itemBeginTime,
                    endTime = itemEndTime
                )
            } else if (itemBeginTime <= curTime && curTime <= itemEndTime) {
                /**
                 * 计算当前正在执行的数据
                 * clip1BeginTime = itemBeginTime,
                 * clip1EndTime = itemEndTime
                 * 计算下一个执行的数据
                 * clip2BeginTime = itemBeginTime + item.repeatInterval
                 * clip2EndTime = itemEndTime + item.repeatInterval
                 */
                curClip = item.copy(
                    beginTime = itemBeginTime,
                    endTime = itemEndTime
                )
                // Only repeating clips have a next occurrence while the current one runs.
                if (item.repeatInterval > 0) {
                    nextClip = item.copy(
                        beginTime = itemBeginTime + item.repeatInterval,
                        endTime = itemEndTime + item.repeatInterval
                    )
                }
            } else {
                // Already ended and non-repeating: both results stay null.
                if (item.repeatInterval > 0) {
                    //当前时间> itemEndTime
                    // 计算时间偏移量
                    val timeOffset = curTime - itemBeginTime

                    // 计算偏移量占周期的倍数（向下取整）
                    val multiplier = floor(timeOffset / item.repeatInterval)

                    // 计算偏移量
                    val offset = item.repeatInterval * multiplier

                    // Is now within the duration of the latest occurrence? With begin 1000, end
                    // 1100, interval 500 and now 2050, the multiplier is 2 and 1050 % 500 = 50 ≤
                    // 100. So the current clip is [2000, 2100] and the next one is [2500, 2600].
                    val isFinish = (curTime - itemBeginTime) % item.repeatInterval <= remindTimeDuration
                    if (isFinish) {
                        // 替换时间戳
                        curClip = item.copy(
                            beginTime = itemBeginTime + offset,
                            endTime = itemEndTime + offset
                        )
                    }
                    // The next occurrence is always one interval after the latest start, whether
                    // or not it is currently active.
                    val recentOffset = item.repeatInterval * (multiplier + 1)
                    nextClip = item.copy(
                        beginTime = itemBeginTime + recentOffset,
                        endTime = itemEndTime + recentOffset
                    )
                }
            }
            return curClip to nextClip
        }

        // 用于计算7天后的 玩家宝箱及提醒总数
        val timeRemindCountMap = mutableMapOf<Long, Int>()
        logD("currentTime = ${parseTimestampToDate((curTime * 1000).toLong(),timeZone)}","7days")
        logD("endTime7Days = ${parseTimestampToDate((endTime7Days * 1000).toLong(),timeZone)}","7days")
        // Subtracts the number of whole intervals since beginTime up to now from the number up to
        // the window end. With begin 1000, interval 500, now 2050 and end 4200, that is 6 − 2 = 4.
        fun handleOneClipRemindCountIn7Days(
            clip: WidgetTimerRemindClip,
            curTime:Double,
            endTime7Days:Double
        ): Int {
            logD("clip is $clip","7days")
            // For a non-repeating clip, 1 if it has already ended, otherwise 0.
            val repeatStartCount = if (clip.beginTime > curTime) 0 else if(clip.repeatInterval > 0) floor((curTime - clip.beginTime) / clip.repeatInterval).toInt() else if(clip.endTime <= curTime) 1 else 0

            // For a non-repeating clip, 1 if it begins between now and the window end inclusive,
            // otherwise 0.
            val repeatEndCount = if (clip.beginTime > endTime7Days) 0 else if(clip.repeatInterval > 0) floor((endTime7Days - clip.beginTime) / clip.repeatInterval).toInt() else if(curTime <= clip.beginTime && clip.beginTime <= endTime7Days) 1 else 0
            val count = repeatEndCount - repeatStartCount
            // Negative results are clamped; a finished non-repeating clip gives 0 − 1, reported as
            // 0.
            val retCount = if (count >= 0) count else 0
            logD("count is $retCount,repeatEndCount is $repeatEndCount,repeatStartCount is $repeatStartCount,","7days")
            return retCount
        }

        //获取当前 7天后的宝箱 最优存在宝箱 不行 最近一次宝箱
        val allCurRemindList = mutableListOf<WidgetTimerRemindClip>()
        val allNextRemindList = mutableListOf<WidgetTimerRemindClip>()
        val allNextRemindListSortByBeginTime = mutableListOf<WidgetTimerRemindClip>()
        // Used only in the following log line.
        val curDate = parseTimeSecondToDate(getCurrentTimeByZone(8))
        logD("now is ${curDate}")
        // Every clip feeds the current and next lists, but only clips with priority ≥ 0 feed the
        // begin-time list and the count map.
        timerRemindClipList?.forEachIndexed { index, clip ->
            val (curClip,nextClip) = handleOneClip(clip)
            logD("find ${index} -> $clip")
            curClip?.apply {
                logD("find ${index} curClip = ${this}")
                allCurRemindList.add(this)
            }
            nextClip?.apply {
                logD("find ${index} nextClip = ${this}")
                allNextRemindList.add(this)
                if(this.priority >= 0)
                    allNextRemindListSortByBeginTime.add(this)
            }
            //此剪辑入7天宝箱
            if(clip.priority >= 0) {
                val remindCount = handleOneClipRemindCountIn7Days(clip,curTime,endTime7Days)
                // Clips sharing a timeRemindId keep the largest count among them, not the sum.
                if (!timeRemindCountMap.containsKey(clip.timeRemindId)) {
                    timeRemindCountMap[clip.timeRemindId] = remindCount
                } else {
                    val oldCount = timeRemindCountMap[clip.timeRemindId]!!
                    if(oldCount < remindCount)
                        timeRemindCountMap[clip.timeRemindId] = remindCount
                }
            }
        }

        // Highest priority first, then the earliest begin, then the lowest id, so the order is
        // deterministic.
        allCurRemindList.sortWith(
            compareBy<WidgetTimerRemindClip> { -it.priority } // 根据 priority 从大到小排序
                .thenBy { it.beginTime } // 如果 priority 相同，则按 beginTime 从小到大排序
                .thenBy { it.timeRemindId })

        allNextRemindList.sortWith(
            compareBy<WidgetTimerRemindClip> { -it.priority } // 根据 priority 从大到小排序
                .thenBy { it.beginTime } // 如果 priority 相同，则按 beginTime 从小到大排序
                .thenBy { it.timeRemindId })

        // Chronological order, ignoring priority.
        allNextRemindListSortByBeginTime.sortWith(
            compareBy<WidgetTimerRemindClip> { it.beginTime } // 按 beginTime 从小到大排序
                .thenBy { it.timeRemindId })



        // Despite the names, this keeps the current clip with the smallest endTime. The strict <
        // keeps the earlier entry on ties, so among equal end times the highest priority wins.
        var maxCurEndTime = 0.0
        var curMax: WidgetTimerRemindClip? = null
        allCurRemindList.forEach {
            // 0 marks "nothing chosen yet", since real timestamps are positive.
            if (0 >= maxCurEndTime || it.endTime < maxCurEndTime) {
                curMax = it
                maxCurEndTime = it.endTime
            }
        }

        var nextMinBeginTime = 0.0
        var nextMin: WidgetTimerRemindClip? = null
        allNextRemindList.forEach {
            // Picks the earliest begin; ties resolve to the earlier entry in priority order.
            if (0 >= nextMinBeginTime || it.beginTime < nextMinBeginTime) {
                nextMin = it
                nextMinBeginTime = it.beginTime
            }
        }


        // Stored as copies, separate objects from the entries kept in the lists below.
        clips.curRemindClip = curMax?.copy()
        clips.nextRemindClip = nextMin?.copy()
        clips.curTimeRemindClipList = allCurRemindList
        clips.nextTimeRemindClipList = allNextRemindList
        clips.nextTimeRemindClipListSortByBeginTime = allNextRemindListSortByBeginTime
        clips.timeRemindCountMap = timeRemindCountMap

        logD("curTimeRemindClipList $allCurRemindList")
        logD("nextTimeRemindClipList $allNextRemindList")
        logD("nextTimeRemindClipListSortByBeginTime $allNextRemindListSortByBeginTime")
        logD("timeRemindCountMap $timeRemindCountMap","7days")
        // Returns the whole data object, with the computed fields set on the matching role's
        // clips.
        return allData
    }

    fun getTimeRemindEntryList(
        roleId: Int,
        data:WidgetTimerRemindData
    ): List<WidgetTimerRemindEntry>? {
        // Null when the entry list is null, empty when no entry matches the role.
        return data.timerRemindEntryList?.filter {
            it.roleId == roleId
        }
    }

    fun getTimeRemindEntry(
        roleId: Int,
        timeRemindId: Long,
        data:WidgetTimerRemindData
    ): WidgetTimerRemindEntry? {
        // Returns the first entry matching both role and reminder id, or null.
        return data.timerRemindEntryList?.find {
            it.roleId == roleId && it.timeRemindId == timeRemindId
        }
    }
}
