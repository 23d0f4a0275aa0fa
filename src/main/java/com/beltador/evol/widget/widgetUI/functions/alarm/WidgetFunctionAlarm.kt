/*
 * Works out which alarm reminders a medium or large home-screen widget shows for one role, and
 * fills its RemoteViews with them. Each updateWidgetUI call reloads the reminder data, runs
 * CalculateAllClips to pick a current clip, up to two next clips and a seven-day count, and stores
 * them in fields. The widget id is then registered under the ids of those clips. After that,
 * per-size helpers read those fields to set texts, icons, tags, the role background and a speech
 * bubble. CalculateAllClips also schedules one-shot timer work, so the widget is rebuilt when the
 * shown clips should change.
 */
package com.beltador.evol.widget.widgetUI.functions.alarm

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import com.beltador.evol.widget.R
import com.beltador.evol.widget.base.BaseWidget
import com.beltador.evol.widget.manager.WidgetIdsManager
import com.beltador.evol.widget.manager.WidgetTimerRemindManager
import com.beltador.evol.widget.model.DateWidgetModel
import com.beltador.evol.widget.utils.getCurrentTime
import com.beltador.evol.widget.utils.getRemindTimeShowFormat
import com.beltador.evol.widget.utils.getDrawableId
import com.beltador.evol.widget.utils.isPortrait
import com.beltador.evol.widget.utils.isTablet
import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.utils.setImageViewBitmapAndMatrixByFile
import com.beltador.evol.widget.utils.setImageViewBitmapAndMatrixByRetrofit
import com.beltador.evol.widget.widgetData.AlarmData
import com.beltador.evol.widget.widgetData.AlarmViewClip
import com.beltador.evol.widget.widgetData.Content
import com.beltador.evol.widget.widgetData.EvolWidgetFunctionEnum
import com.beltador.evol.widget.widgetData.EvolWidgetTypeEnum
import com.beltador.evol.widget.widgetData.IAlarmClip
import com.beltador.evol.widget.widgetData.ViewMapType
import com.beltador.evol.widget.widgetData.WidgetBase
import com.beltador.evol.widget.widgetData.WidgetLocal
import com.beltador.evol.widget.widgetData.WidgetLocalDataRepository
import com.beltador.evol.widget.widgetData.WidgetTimerRemindClip
import com.beltador.evol.widget.widgetData.WidgetTimerRemindData
import com.beltador.evol.widget.widgetData.WidgetTimerRemindEntry
import com.beltador.evol.widget.widgetData.WidgetTimerRemindRoleClips
import com.beltador.evol.widget.widgetData.WidgetTimerRemindTag
import kotlin.math.ceil

/**
 * Subclass of BaseWidget for one widget id. Every field below is overwritten by each
 * CalculateAllClips run, and the UI helpers only read them after that run within the same
 * updateWidgetUI call.
 */
class WidgetFunctionAlarm(widgetLocal: WidgetLocal?, appWidgetId: Int, context: Context) : BaseWidget(widgetLocal, appWidgetId, context) {
    companion object {
        private const val Tag = "FunctionAlarm"
        /**
         * Public read-only access to the private log tag, passed to logD by updateWidgetUI.
         */
        val tag get() = Tag
    }

    var curClip: AlarmViewClip? = null //当前展示的任务
    var nextClip1: AlarmViewClip? = null //下一个准备展示的任务
    var nextClip1IsInterrupt: Boolean = false //下一个任务是否打断了当前任务
    var nextClip2: AlarmViewClip? = null //第二个准备展示的任务
    var nextClip2IsInterrupt: Boolean = false //第二个任务是否打断了当前任务
    /**
     * Filled from AlarmData.getRemainReminderCountFrom in CalculateAllClips, and shown after the
     * fixed label "Tasks for the Next 7 Days:" in both sizes.
     */
    var sevenDayRemainCount: Int = 0
    /**
     * Reloaded from local storage on every updateWidgetUI. The time zone, date-interval and
     * custom-note lookups read it and fall back to defaults while it is null.
     */
    var widgetTimerRemindData: WidgetTimerRemindData? = null

    /**
     * Returns the layout for each of the three view sizes. Only the Larger entry varies: on a
     * tablet where isPortrait returns false it uses the *_large layout, otherwise the same layout
     * as Normal.
     */
    override fun getLayoutIds(widgetType: Int): Map<ViewMapType, Int> {
        val isLand = isPortrait(context)
        return if (widgetType == EvolWidgetTypeEnum.MEDIUM.value) {
            // The flag holds the result of isPortrait as it stands, so the tablet-only layout is
            // picked when that call returns false.
            val large = if (isTablet(context) && !isLand) {
                logD("====Alarm medium choose large layout ")
                R.layout.widget_function_alarm_medium_large
            } else {
                logD("====Alarm medium choose normal layout ")
                R.layout.widget_function_alarm_medium
            }

            mapOf(
                ViewMapType.SMALL to R.layout.widget_function_alarm_medium_small,
                ViewMapType.Normal to R.layout.widget_function_alarm_medium,
                ViewMapType.Larger to large
            )
        } else {
            val larger = if (isTablet(context) && !isLand) {
                logD("====Alarm Larger choose large layout ")
                R.layout.widget_function_alarm_large_large
            } else {
                logD("====Alarm Larger choose normal layout ")
                R.layout.widget_function_alarm_large
            }
            mapOf(
                ViewMapType.SMALL to R.layout.widget_function_alarm_large_small,
                ViewMapType.Normal to R.layout.widget_function_alarm_large,
                ViewMapType.Larger to larger
            )
        }
    }

    /**
     * Entry point for drawing. It loads data, computes the clips, re-registers the widget id, then
     * draws the layout that matches widgetType. Any exception is printed and swallowed, so a
     * failure leaves the views as far as they got.
     */
    override fun updateWidgetUI(views: RemoteViews, layoutId: Int, callback: () -> Unit) {
        try {
            // Without local widget data nothing is computed, registered or drawn.
            val data = widgetLocalData ?: return
            val type = widgetType
            logD("Alarm widgetType is $type", tag)
            logD("Alarm widgetLocalData is $data", tag)
            val roleId = WidgetLocalDataRepository.getRoleIdLocalData(data)
            // Read fresh each time, so clip choice and notes always come from the latest stored
            // reminder data rather than from a previous update.
            widgetTimerRemindData = WidgetLocalDataRepository.getLocalU3dTimerRemindInfo(context)
            val curTimerRemindRoleClips = widgetTimerRemindData?.allRoleClipsList?.firstOrNull { it.roleId == roleId }
            // Must run before the registration and the update helpers below, because both read the
            // clip fields that this call resets and fills.
            CalculateAllClips(roleId, type == EvolWidgetTypeEnum.LARGE.value)
            // Unity finds alarm widgets by the alarm ids they show, so the id is saved again with them.
            WidgetIdsManager.removeLocalPreferencesInfoByTypeAndFunc(type, EvolWidgetFunctionEnum.ALARM.value, appWidgetId, context)
            // Ids are listed in the order current, next 1, next 2, with empty slots dropped. A
            // widget with no clips is saved with an empty list.
            WidgetIdsManager.saveLocalPreferencesInfoByTypeAndFunc(type, EvolWidgetFunctionEnum.ALARM.value, appWidgetId, context,
                listOfNotNull(curClip, nextClip1, nextClip2).map { it.clipAlarmID }.toMutableList())
            // Widget types other than MEDIUM and LARGE get their clips computed and their id
            // registered, but no views are changed.
            if (type == EvolWidgetTypeEnum.MEDIUM.value) {
                updateWidgetMediumUI(views, roleId, curTimerRemindRoleClips, callback)
            } else if (type == EvolWidgetTypeEnum.LARGE.value) {
                updateWidgetLargeUI(views, roleId, curTimerRemindRoleClips, callback)
            }
        } catch (e: Exception) {
            // The exception is not rethrown, so the host still receives whatever the views held at
            // the moment of failure.
            e.printStackTrace()
        }
    }

    /**
     * Clears every slot and the count, so clips from an earlier update cannot leak into this one
     * when fewer clips are found now.
     */
    private fun ReSetData(){
       curClip = null
       nextClip1 = null
       nextClip2 = null
        nextClip1IsInterrupt = false
        nextClip2IsInterrupt = false // 下上2个任务是否是打断了当前任务
        sevenDayRemainCount = 0
    }
    /**
     * Fills the three display slots. The first timeline clip becomes the current one. Clips
     * covering it at the current time take the next slots first (the second slot only when
     * isLager). Remaining slots come from later timeline clips. Then the seven-day count is
     * computed and timer work is launched for the current clip and the first next clip.
     */
    private fun CalculateAllClips(roleId: Int, isLager: Boolean) {
        logD("====! CalculateAllClips start")
        ReSetData()
        // With no reminder data the slots stay empty after the reset and no timers are launched.
        val data = widgetTimerRemindData ?: return
        // 计算所有数据
        val unwindTime = if (data.clipUnwindTimeInterval > 0) data.clipUnwindTimeInterval else Content.ONE_DAY_SECOND * 7
        // The pair's first list is the timeline; the second holds the clips that may cover
        // (interrupt) a timeline clip. Either may be null.
        val validClips = AlarmData.getValidClips(data, roleId, unwindTime)
        val timelineClips = validClips.first
        logD("====! timelineClips size ${timelineClips?.size ?: 0}")
        val unwindClips = validClips.second
        logD("====! unwindClips size ${unwindClips?.size ?: 0}")

        // The current clip is always timeline index 0. The index is -1 when the timeline is empty
        // or null, and that also skips the covered-clip search.
        curClip = if (timelineClips != null && timelineClips.size > 0) timelineClips[0] as AlarmViewClip else null
        var curClipIndexInTimeline = if (timelineClips != null && timelineClips.size > 0) 0 else -1
        // 找到当前线条的打断数据
        val coveredClips =
            if (timelineClips != null && unwindClips != null && curClipIndexInTimeline >= 0) AlarmData.getCoveredClips(
                timelineClips,
                unwindClips,
                curClipIndexInTimeline,
                getCurrentTime().toDouble()
            ) else arrayListOf()
        coveredClips?.let {
            logD("====! coveredClips size ${it.size}")
        }
        // 优先打断
        val isNextClipUseInterrupt = arrayListOf<IAlarmClip>()
        // The nextClip1 == null test always holds here after the reset. Covering clips take
        // precedence over timeline clips, and each one used is recorded for the remaining count.
        if (coveredClips.size > 0 && nextClip1 == null) {
            nextClip1 = coveredClips[0] as AlarmViewClip
            nextClip1IsInterrupt = true
            isNextClipUseInterrupt.add(coveredClips[0])
        }
        // Only the large widget has a second next slot, and it takes a second covering clip when
        // one exists.
        if (isLager && coveredClips.size > 1 && nextClip2 == null) {
            nextClip2 = coveredClips[1] as AlarmViewClip
            nextClip2IsInterrupt = true
            isNextClipUseInterrupt.add(coveredClips[1])
        }
        // 优先线条
        var timelineClipsNextCursor = 0
        // Runs only when no covering clip filled slot 1. The search starts right after the current
        // clip and is given the covered clips.
        if (nextClip1 == null && timelineClips != null) {
            // 在时间线中找到第一个可显示的数据下标
            var validIndex =
                AlarmData.getValidFirstSplitClipIndexFrom(timelineClips, curClipIndexInTimeline + 1, coveredClips)
            // Only a positive index is accepted. With a current clip at 0 the search starts at 1.
            // With an empty timeline (index -1) a result of 0 would be rejected.
            if (validIndex > 0) {
                nextClip1 = timelineClips[validIndex] as AlarmViewClip
                timelineClipsNextCursor = validIndex
            }
        }
        // The cursor starts at 0 and is only ever set to a positive index, so this search starts
        // at 1 when slot 1 came from covering clips, and right after slot 1's index otherwise.
        // Example: timeline [A, B, C] with nothing covering gives slots A, B, C. If X covers A,
        // the slots are A, X, then the first valid clip from index 1.
        if (isLager && timelineClipsNextCursor >= 0 && nextClip2 == null && timelineClips != null) {
            // 在时间线中找到第一个可显示的数据下标
            var validIndex =
                AlarmData.getValidFirstSplitClipIndexFrom(
                    timelineClips,
                    timelineClipsNextCursor + 1,
                    coveredClips
                )
            if (validIndex > 0) {
                nextClip2 = timelineClips[validIndex] as AlarmViewClip
                // The cursor marks the last timeline clip placed in a slot. The remaining count
                // below starts one past it, and receives the covering clips already used.
                timelineClipsNextCursor = validIndex
            }
        }

        // 计算剩余提醒
        sevenDayRemainCount = AlarmData.getRemainReminderCountFrom(
            timelineClips ?: arrayListOf(),
            curClipIndexInTimeline,
            timelineClipsNextCursor + 1,
            getCurrentTime().toDouble(),
            isNextClipUseInterrupt
        )

        logD("====!curClip ${curClip}")
        logD("====!nextClip1 ${nextClip1}")
        logD("====!nextClip2 ${nextClip2}")
        logD("====!nextClip1IsInterrupt ${nextClip1IsInterrupt}")
        logD("====!nextClip2IsInterrupt ${nextClip2IsInterrupt}")
        logD("====!sevenDayRemainCount ${sevenDayRemainCount}")

        // Timer work for the current clip is keyed by its alarm id and set at its
        // clipTimelineEndTime, so the widget refreshes when it leaves the timeline.
        if (curClip != null) {
            // cur clip 添加定时器
            logD("====!curClip 发起下一次的闹钟 " + curClip!!.clipAlarmID)
            WidgetTimerRemindManager.launchOneTimerRemindWork(curClip!!.clipAlarmID, appWidgetId, curClip!!.clipTimelineEndTime.toLong(), context)
        }
        // 打断任务中最早结束的一个
        val curClipCheckNextWakeUpTime: AlarmViewClip? =  if(coveredClips.size>0) {
            coveredClips.sortWith(compareBy { it.clipEndTime });
            coveredClips[0] as AlarmViewClip
        } else null
        // Only one more timer is launched, for slot 1. Slot 2 gets no timer of its own.
        if (nextClip1 != null) {
            // next clip 添加定时器
            var wakeUpTimerID = nextClip1!!.clipAlarmID
            // A covering clip in slot 1 wakes the widget at its timeline end. A timeline clip
            // wakes it at its timeline begin.
            var wakeUpTimerBeginTime = (if (nextClip1IsInterrupt) nextClip1!!.clipTimelineEndTime else nextClip1!!.clipTimelineBeginTime).toLong()
            // A later end among the covering clips replaces the wake-up. Example: slot 1 begins at
            // 1000 and the first-ending covering clip has timelineEndTime 1500, so the timer uses
            // that clip's id at 1500. At 800 it would stay at 1000.
            if (curClipCheckNextWakeUpTime != null && curClipCheckNextWakeUpTime.timelineEndTime > wakeUpTimerBeginTime) {
                wakeUpTimerID = curClipCheckNextWakeUpTime.clipAlarmID
                wakeUpTimerBeginTime = curClipCheckNextWakeUpTime.timelineEndTime.toLong()
            }
            logD("====!nextClip1 发起下一次的闹钟 " + wakeUpTimerID.toString() +" ,nextClip1id:"+nextClip1!!.clipAlarmID )
            WidgetTimerRemindManager.launchOneTimerRemindWork(wakeUpTimerID, appWidgetId, wakeUpTimerBeginTime, context)
        }
    }

    /**
     * Draws the medium layout from the clip fields in the fixed order current, next, week count,
     * background, bubble. An exception here is printed and the remaining parts are skipped.
     */
    private fun updateWidgetMediumUI(views: RemoteViews?, roleId: Int, roleClips: WidgetTimerRemindRoleClips?, callback: () -> Unit) {
        if(widgetLocalData == null){
            return
        }
        val widget = widgetLocalData!!.widget ?: return
        try {
            views?.let {
                val widgetBaseLocalSelectedId = widgetLocalData!!.widgetBaseSelectedId
                // A negative selected id falls back to the first widget base. An index past the
                // list throws and is caught below.
                val widgetBaseInfoIndex = if (widgetBaseLocalSelectedId < 0) 0 else widgetBaseLocalSelectedId
                val widgetBaseInfo = widget.widgetBases[widgetBaseInfoIndex]
                // The role id used for the bubble comes from the selected widget base, not from
                // the roleId argument the clips were computed with.
                val curRoleId = widgetBaseInfo!!.roleId
                updateMediumUICurClip(it, curRoleId)
                updateMediumUINextClip(it, curRoleId)
                updateMediumUINextWeekClip(it)
                updateMediumUIRoleAndBg(it, widgetBaseInfo, callback)
                updateMediumUIBubble(it, curRoleId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows either the empty-state text or the current clip's time, date, custom note and up to
     * three tags, then sets its icon.
     */
    private fun updateMediumUICurClip(views: RemoteViews?, roleId: Int) {
        views?.let {
            // role ui
            val emptyTextId = R.id.widget_func_alarm_m_cur_empty_text
            val timeTextId = R.id.widget_func_alarm_m_cur_time_text
            val dataTextId = R.id.widget_func_alarm_m_cur_date_text
            val customNoteTextId = R.id.widget_func_alarm_m_cur_customnote
            val tagsTextId = arrayOf(
                R.id.widget_func_alarm_m_cur_tag_1_text,
                R.id.widget_func_alarm_m_cur_tag_2_text,
                R.id.widget_func_alarm_m_cur_tag_3_text
            )
            // A null clip and a clip with negative priority look the same: the empty text is shown
            // and every detail view is hidden.
            if (isClipEmptyOrNegPriority(curClip)) {
                it.setViewVisibility(emptyTextId, View.VISIBLE)
                it.setViewVisibility(timeTextId, View.INVISIBLE)
                it.setViewVisibility(dataTextId, View.INVISIBLE)
                it.setViewVisibility(customNoteTextId, View.INVISIBLE)
                for (index in 0 until tagsTextId.size) {
                    it.setViewVisibility(tagsTextId[index], View.INVISIBLE)
                }
            } else {
                it.setViewVisibility(emptyTextId, View.INVISIBLE)
                it.setViewVisibility(timeTextId, View.VISIBLE)
                it.setViewVisibility(customNoteTextId, View.VISIBLE)

                // 时间格式化
                val information = curClip!!
                val beginTime = information.clipBeginTime.toLong()
                val endTime = information.clipEndTime.toLong()
                val formatDateToDayInterval = getFormatDateToDayInterval()
                val displayTime = information.clipDisplayTime.toLong()
                val timeZone = getTimeZone()

                // The returned map is read by key: "onlyShowData" equal to "true" selects the
                // single-text form; otherwise "time" and "date" fill separate views.
                val showTimeText = getRemindTimeShowFormat(context, beginTime, endTime, formatDateToDayInterval, displayTime, timeZone)
                val onlyShowData = showTimeText["onlyShowData"].equals("true")
                // In the single-text form the "date" value goes into the time view, and the date
                // view is blanked and hidden.
                if (onlyShowData) {
                    it.setViewVisibility(dataTextId, View.INVISIBLE)
                    it.setTextViewText(timeTextId, showTimeText["date"])
                    it.setTextViewText(dataTextId, "")
                } else {
                    it.setViewVisibility(dataTextId, View.VISIBLE)
                    it.setTextViewText(timeTextId, showTimeText["time"])
                    it.setTextViewText(dataTextId, showTimeText["date"])
                }

                // 自定义备注文本
                val timerRemindEntry = getTimeRemindEntryById(curClip!!.clipAlarmID)
                // A clip with no matching entry, or an entry without a note, shows an empty note.
                val customSubNoteText = timerRemindEntry?.customNote ?: ""
                it.setTextViewText(customNoteTextId, customSubNoteText)

                // 更新标签
                refreshTagsUI(it, curClip!!.clipTags, tagsTextId)
            }

            // icon
            val typeIconText = if (isClipEmptyOrNegPriority(curClip)) "icon_evolwidget_m_accompany_customize" else "icon_evolwidget_m_accompany_${curClip!!.clipTypeIcon}${"_on"}"
            // The current clip always uses the "_on" icon variant. The empty state uses the
            // customize icon name.
            val iconId = typeIconText?.let { getDrawableId(context, it) }
            it.setImageViewResource(R.id.widget_func_alarm_m_cur_icon, iconId!!)
        }
    }

    /**
     * Draws the single next-clip block of the medium layout from nextClip1, marking it when it
     * covers the current clip.
     */
    private fun updateMediumUINextClip(views: RemoteViews?, roleId: Int) {
        views?.let {
            // Hiding the whole block with INVISIBLE keeps its space. return@let leaves only this
            // lambda.
            if (isClipEmptyOrNegPriority(nextClip1)) {
                it.setViewVisibility(R.id.widget_func_alarm_m_next_layout, View.INVISIBLE)
                return@let
            }
            it.setViewVisibility(R.id.widget_func_alarm_m_next_layout, View.VISIBLE)
            // role ui
            val timeTextId = R.id.widget_func_alarm_m_next_time_text
            val dataNormalTextId = R.id.widget_func_alarm_m_next_data_text
            val dataInterruptTextId = R.id.widget_func_alarm_m_next_data_interrupt_text
            val customNoteTextId = R.id.widget_func_alarm_m_next_customnote
            // True only when slot 1 was filled from a covering clip in CalculateAllClips.
            val isNextFirstCurRemind = nextClip1IsInterrupt

            // 时间格式化
            val information = nextClip1!!
            val beginTime = information.clipBeginTime.toLong()
            val endTime = information.clipEndTime.toLong()
            val formatDateToDayInterval = getFormatDateToDayInterval()
            val displayTime = information.clipDisplayTime.toLong()
            val timeZone = getTimeZone()

            val showTimeText = getRemindTimeShowFormat(context, beginTime, endTime, formatDateToDayInterval, displayTime, timeZone)
            val onlyShowData = showTimeText["onlyShowData"].equals("true")
            if (onlyShowData) {
                it.setViewVisibility(dataNormalTextId, View.GONE)
                it.setViewVisibility(dataInterruptTextId, View.GONE)
                it.setTextViewText(timeTextId, showTimeText["date"])
            } else {
                // An interrupting clip's date goes into a separate interrupt text view, and the
                // normal date view is removed with GONE, and the other way round.
                if (isNextFirstCurRemind) {
                    it.setViewVisibility(dataNormalTextId, View.GONE)
                    it.setViewVisibility(dataInterruptTextId, View.VISIBLE)
                    it.setTextViewText(dataInterruptTextId, showTimeText["date"])
                } else {
                    it.setViewVisibility(dataNormalTextId, View.VISIBLE)
                    it.setViewVisibility(dataInterruptTextId, View.GONE)
                    it.setTextViewText(dataNormalTextId, showTimeText["date"])
                }
                it.setTextViewText(timeTextId, showTimeText["time"])
            }
            // 打断状态
            val isShowInterrupt = if (isNextFirstCurRemind) View.VISIBLE else View.GONE
            // The interrupt background and icon appear only for an interrupting clip.
            it.setViewVisibility(R.id.widget_func_alarm_m_next_interrupt_icon_bg, isShowInterrupt)
            it.setViewVisibility(R.id.widget_func_alarm_m_next_interrupt_icon, isShowInterrupt)
            // 自定义备注文本
            val timerRemindEntry = getTimeRemindEntryById(information.clipAlarmID)
            val customSubNoteText = timerRemindEntry?.customNote ?: ""
            it.setTextViewText(customNoteTextId, customSubNoteText)

            // 图标
            val isNextFirstCurRemindText = if (isNextFirstCurRemind) "_on" else ""
            // Only an interrupting next clip gets the "_on" icon suffix. A timeline clip uses the
            // plain name.
            val typeIconText = "icon_evolwidget_m_accompany_${information.clipTypeIcon}${isNextFirstCurRemindText}"
            val iconId = typeIconText?.let { getDrawableId(context, it) }
            it.setImageViewResource(R.id.widget_func_alarm_m_next_icon, iconId!!)

            // 更新标签
            val tagsTextId = arrayOf(
                R.id.widget_func_alarm_m_next_tag_1_text,
                R.id.widget_func_alarm_m_next_tag_2_text,
                R.id.widget_func_alarm_m_next_tag_3_text
            )
            refreshTagsUI(it, information.clipTags, tagsTextId)
        }
    }

    /**
     * Writes the count computed in CalculateAllClips. It is shown even when no clips exist, in
     * which case the reset value 0 is shown.
     */
    private fun updateMediumUINextWeekClip(views: RemoteViews?) {
        views?.let {
            it.setTextViewText(R.id.widget_func_alarm_m_week_count, "Tasks for the Next 7 Days:" + sevenDayRemainCount)
        }
    }

    /**
     * Sets the role image from the widget base resource keyed by the current clip's resource type.
     * It does nothing when there is no current clip or no resource for that type.
     */
    private fun updateMediumUIRoleAndBg(views: RemoteViews?, widgetBaseInfo: WidgetBase, callback: () -> Unit) {
        views?.let {
            // role ui
            val resourceType = curClip?.clipResourceType?:return@let
            val bgResource = widgetBaseInfo.resources[resourceType] ?: return@let
            // Location 1 loads from a file. Any other location loads the uri over the network with
            // the default drawable as placeholder, unless the uri equals that default drawable's
            // name, in which case no image call is made.
            if (bgResource.location == 1) {
                // file
                it.setImageViewBitmapAndMatrixByFile(context, R.id.widget_function_alarm_m_role_img, bgResource.uri)
            } else if ("back_evolwidget_m_accompany_bg" != bgResource.uri) {
                // url
                it.setImageViewBitmapAndMatrixByRetrofit(context, R.id.widget_function_alarm_m_role_img, R.drawable.back_evolwidget_m_accompany_bg, bgResource.uri,
                    DateWidgetModel(),
                    appWidgetId,
                    EvolWidgetFunctionEnum.ALARM.value, callback = {
                        callback()
                    })
            }
        }
    }

    /**
     * Shows the current clip's side text in a bubble sized by text length, with the role's bubble
     * background.
     */
    private fun updateMediumUIBubble(views: RemoteViews?, roleId: Int){
        views?.let {
            val bubbleLayoutId = R.id.widget_function_alarm_m_bubble_layout
            val bubbleTextId = R.id.widget_function_alarm_m_bubble_text
            // Only the background whose key equals roleId is made visible. A roleId not among
            // these keys leaves all of them hidden.
            val roleImgBgsId = mutableMapOf<Int, Int>(
                1 to R.id.widget_function_alarm_m_bubble_1_bg,
                2 to R.id.widget_function_alarm_m_bubble_2_bg,
                3 to R.id.widget_function_alarm_m_bubble_3_bg,
                4 to R.id.widget_function_alarm_m_bubble_4_bg,
                8 to R.id.widget_function_alarm_m_bubble_8_bg
            )
            if(isClipEmptyOrNegPriority(curClip)) {
                it.setViewVisibility(bubbleLayoutId, View.INVISIBLE)
                return@let
            }
            val sideText = curClip!!.clipSideText
            // The bubble is hidden when there is no current clip, its priority is negative, or its
            // side text is null or empty.
            if(sideText.isNullOrEmpty()) {
                it.setViewVisibility(bubbleLayoutId, View.INVISIBLE)
                return@let
            }

            it.setViewVisibility(bubbleLayoutId, View.VISIBLE)
            it.setTextViewText(bubbleTextId, sideText)
            // 字号
            val length = sideText?.length?:0
           // Shorter text gets a larger size: under 10 characters gives ceil(14 × 1.111111) = 16,
           // under 20 gives 14, under 30 gives 12, and 30 or more gives 8.
           val fontSize = if (length < 10) {
                ceil(14f *1.111111f)
            } else if (length < 20) {
                ceil(12f *1.111111f)
            } else if (length < 30) {
                ceil(10f *1.111111f)
            } else {
                ceil(7f *1.111111f)
            }
            logD("=====sideText len =$length, fontSize=$fontSize,sideText=$sideText")
            // The size is applied in scaled pixels, so it follows the user's font scale.
            it.setTextViewTextSize(bubbleTextId, TypedValue.COMPLEX_UNIT_SP, fontSize)

            // 角色气泡
            roleImgBgsId.forEach { (key, value) ->
                it.setViewVisibility(value, if (key == roleId) View.VISIBLE else View.INVISIBLE)
            }
        }
    }

    /**
     * Large counterpart of updateWidgetMediumUI, with the same base selection and call order. Null
     * views return before any work.
     */
    private fun updateWidgetLargeUI(views: RemoteViews?, roleId: Int, roleClips: WidgetTimerRemindRoleClips? , callback: () -> Unit) {
        if(widgetLocalData == null){
            return
        }
        val widget = widgetLocalData!!.widget ?: return
        if (views == null) {
            return
        }
        try {
            val widgetBaseLocalSelectedId = widgetLocalData!!.widgetBaseSelectedId
            val widgetBaseInfoIndex = if (widgetBaseLocalSelectedId < 0) 0 else widgetBaseLocalSelectedId
            val widgetBaseInfo = widget.widgetBases[widgetBaseInfoIndex]
            // As in the medium path, the bubble helper gets the widget base's role id.
            val curRoleId = widgetBaseInfo!!.roleId    //role info
                updateLargeUICurClip(views, curRoleId)
                updateLargeUINextClip(views, curRoleId)
                updateLargeUINextWeekClip(views)
                updateLargeUIRoleAndBg(views, widgetBaseInfo, callback)
                updateLargeUIBubble(views, curRoleId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Large version of the current-clip block. Unlike the medium one, its tags are refreshed after
     * the icon is set.
     */
    private fun updateLargeUICurClip(views: RemoteViews?, roleId: Int) {
        views?.let {
            // role ui
            val emptyTextId = R.id.widget_func_alarm_l_cur_empty_text
            val timeTextId = R.id.widget_func_alarm_l_cur_time_text
            val dateTextId = R.id.widget_func_alarm_l_cur_date_text
            val customNoteTextId = R.id.widget_func_alarm_l_cur_customnote
            val tagsTextId = arrayOf(
                R.id.widget_func_alarm_l_cur_tag_1_text,
                R.id.widget_func_alarm_l_cur_tag_2_text,
                R.id.widget_func_alarm_l_cur_tag_3_text
            )
            if (isClipEmptyOrNegPriority(curClip)) {
                it.setViewVisibility(emptyTextId, View.VISIBLE)
                it.setViewVisibility(timeTextId, View.INVISIBLE)
                it.setViewVisibility(dateTextId, View.INVISIBLE)
                it.setViewVisibility(customNoteTextId, View.INVISIBLE)
                for (index in 0 until tagsTextId.size) {
                    it.setViewVisibility(tagsTextId[index], View.INVISIBLE)
                }
            } else {
                it.setViewVisibility(emptyTextId, View.INVISIBLE)
                it.setViewVisibility(timeTextId, View.VISIBLE)
                it.setViewVisibility(customNoteTextId, View.VISIBLE)

                // 时间格式化
                val information = curClip!!
                val beginTime = information.clipBeginTime.toLong()
                val endTime = information.clipEndTime.toLong()
                val formatDateToDayInterval = getFormatDateToDayInterval()
                val displayTime = information.clipDisplayTime.toLong()
                val timeZone = getTimeZone()

                val showTimeText = getRemindTimeShowFormat(context, beginTime, endTime, formatDateToDayInterval, displayTime, timeZone)
                val onlyShowData = showTimeText["onlyShowData"].equals("true")
                if (onlyShowData) {
                    it.setViewVisibility(dateTextId, View.INVISIBLE)
                    it.setTextViewText(timeTextId, showTimeText["date"])
                    it.setTextViewText(dateTextId, "")
                } else {
                    it.setViewVisibility(dateTextId, View.VISIBLE)
                    it.setTextViewText(timeTextId, showTimeText["time"])
                    it.setTextViewText(dateTextId, showTimeText["date"])
                }

                // 自定义备注文本
                val timerRemindEntry = getTimeRemindEntryById(curClip!!.clipAlarmID)
                val customSubNoteText = timerRemindEntry?.customNote ?: ""
                it.setTextViewText(customNoteTextId, customSubNoteText)
            }

            // icon
            val typeIconText = if (isClipEmptyOrNegPriority(curClip)) {
                "icon_evolwidget_l_accompany_none"
            } else {
                "icon_evolwidget_m_accompany_${curClip!!.clipTypeIcon}${"_on"}"
            }
            // The empty state uses the large "none" icon name. A present clip uses the m_-prefixed
            // name with "_on", as written.
            val iconId = typeIconText?.let { getDrawableId(context, it) }
            it.setImageViewResource(R.id.widget_func_alarm_l_cur_icon,iconId!!)

            // 更新标签
            if (curClip != null) {
                // Runs whenever a clip exists, including one with negative priority.
                refreshTagsUI(it, curClip!!.clipTags, tagsTextId)
            }
        }
    }

    /**
     * Draws both next-clip blocks of the large layout. Each uses the same rules as the medium next
     * block, with its own slot and interrupt flag.
     */
    private fun updateLargeUINextClip(views: RemoteViews?, roleId: Int) {
        views?.let {
            val layout1Id = R.id.widget_func_alarm_l_next_1_layout
            val layout2Id = R.id.widget_func_alarm_l_next_2_layout

            // nextClip
            if(isClipEmptyOrNegPriority(nextClip1)) {
                // GONE removes an empty slot from the layout, where the medium block used
                // INVISIBLE.
                it.setViewVisibility(layout1Id, View.GONE)
            } else {
                it.setViewVisibility(layout1Id, View.VISIBLE)
                // role ui
                val nextFirstTimeTextId = R.id.widget_func_alarm_l_next_1_time_text
                val nextFirstDataNormalTextId = R.id.widget_func_alarm_l_next_1_data_text
                val nextFirstDataInterruptTextId = R.id.widget_func_alarm_l_next_1_data_interrupt_text
                val nextFirstCustomNoteTextId = R.id.widget_func_alarm_l_next_1_customnote
                // Set in CalculateAllClips only when slot 1 came from a covering clip.
                val isNextFirstCurRemind = nextClip1IsInterrupt
                logD("====!isNextFirstCurRemind $isNextFirstCurRemind")

                // 时间格式化
                val information = nextClip1!!
                val beginTime = information.clipBeginTime.toLong()
                val endTime = information.clipEndTime.toLong()
                val formatDateToDayInterval = getFormatDateToDayInterval()
                val displayTime = information.clipDisplayTime.toLong()
                val timeZone = getTimeZone()

                val showTimeText = getRemindTimeShowFormat(context, beginTime, endTime, formatDateToDayInterval, displayTime, timeZone)
                val onlyShowData = showTimeText["onlyShowData"].equals("true")
                // In the single-text form both date views are removed and the time view shows the
                // "date" string.
                if (onlyShowData) {
                    it.setViewVisibility(nextFirstDataNormalTextId, View.GONE)
                    it.setViewVisibility(nextFirstDataInterruptTextId, View.GONE)
                    it.setTextViewText(nextFirstTimeTextId, showTimeText["date"])
                } else {
                    if (isNextFirstCurRemind) {
                        it.setViewVisibility(nextFirstDataNormalTextId, View.GONE)
                        it.setViewVisibility(nextFirstDataInterruptTextId, View.VISIBLE)
                        it.setTextViewText(nextFirstDataInterruptTextId, showTimeText["date"])
                    } else {
                        it.setViewVisibility(nextFirstDataNormalTextId, View.VISIBLE)
                        it.setViewVisibility(nextFirstDataInterruptTextId, View.GONE)
                        it.setTextViewText(nextFirstDataNormalTextId, showTimeText["date"])
                    }
                    it.setTextViewText(nextFirstTimeTextId, showTimeText["time"])
                }
                // 打断状态
                val isShowInterrupt = if (isNextFirstCurRemind) View.VISIBLE else View.GONE
                it.setViewVisibility(R.id.widget_func_alarm_l_next_1_interrupt_bg, isShowInterrupt)
                it.setViewVisibility(R.id.widget_func_alarm_l_next_1_interrupt_icon, isShowInterrupt)
                // 自定义备注文本
                val timerRemindEntry = getTimeRemindEntryById(information.clipAlarmID)
                val customSubNoteText = timerRemindEntry?.customNote ?: ""
                it.setTextViewText(nextFirstCustomNoteTextId, customSubNoteText)

                // 图标
                val isNextFirstCurRemindText = if (isNextFirstCurRemind) "_on" else ""
                val typeIconText = "icon_evolwidget_l_accompany_${information.clipTypeIcon}${isNextFirstCurRemindText}"
                val iconId = typeIconText?.let { getDrawableId(context, it) }
                it.setImageViewResource(R.id.widget_func_alarm_l_next_1_icon,iconId!!)

                // 更新标签
                val tagsTextId = arrayOf(
                    R.id.widget_func_alarm_l_next_1_tag_1_text,
                    R.id.widget_func_alarm_l_next_1_tag_2_text,
                    R.id.widget_func_alarm_l_next_1_tag_3_text
                )
                refreshTagsUI(it, information.clipTags, tagsTextId)
            }
//nextClip2
            if(isClipEmptyOrNegPriority(nextClip2)) {
                // Slot 2 is filled only for large widgets, so this block is removed whenever
                // CalculateAllClips found no second clip.
                it.setViewVisibility(layout2Id, View.GONE)
            } else {
                it.setViewVisibility(layout2Id, View.VISIBLE)
                // role ui
                val nextSecondTimeTextId = R.id.widget_func_alarm_l_next_2_time_text
                val nextSecondDataNormalTextId = R.id.widget_func_alarm_l_next_2_data_text
                val nextSecondDataInterruptTextId = R.id.widget_func_alarm_l_next_2_data_interrupt_text
                val nextSecondCustomNoteTextId = R.id.widget_func_alarm_l_next_2_customnote
                val isNextSecondCurRemind = nextClip2IsInterrupt
                logD("====!isNextSecondCurRemind $isNextSecondCurRemind")

                // 时间格式化
                val information = nextClip2!!
                val beginTime = information.clipBeginTime.toLong()
                val endTime = information.clipEndTime.toLong()
                val formatDateToDayInterval = getFormatDateToDayInterval()
                val displayTime = information.clipDisplayTime.toLong()
                val timeZone = getTimeZone()

                val showTimeText = getRemindTimeShowFormat(context, beginTime, endTime, formatDateToDayInterval, displayTime, timeZone)
                val onlyShowData = showTimeText["onlyShowData"].equals("true")
                // Unlike slot 1, this form also blanks the normal date text.
                if (onlyShowData) {
                    it.setViewVisibility(nextSecondDataNormalTextId, View.GONE)
                    it.setViewVisibility(nextSecondDataInterruptTextId, View.GONE)
                    it.setTextViewText(nextSecondTimeTextId, showTimeText["date"]) // 描述时间
                    it.setTextViewText(nextSecondDataNormalTextId, "") // 占位 TextView
                } else {
                    if (isNextSecondCurRemind) {
                        it.setViewVisibility(nextSecondDataNormalTextId, View.GONE)
                        it.setViewVisibility(nextSecondDataInterruptTextId, View.VISIBLE)
                        it.setTextViewText(nextSecondDataInterruptTextId, showTimeText["date"])
                    } else {
                        it.setViewVisibility(nextSecondDataNormalTextId, View.VISIBLE)
                        it.setViewVisibility(nextSecondDataInterruptTextId, View.GONE)
                        it.setTextViewText(nextSecondDataNormalTextId, showTimeText["date"])
                    }
                    it.setTextViewText(nextSecondTimeTextId, showTimeText["time"])
                }
                // 打断状态
                val isShowInterrupt = if (isNextSecondCurRemind) View.VISIBLE else View.GONE
                it.setViewVisibility(R.id.widget_func_alarm_l_next_2_interrupt_bg, isShowInterrupt)
                it.setViewVisibility(R.id.widget_func_alarm_l_next_2_interrupt_icon, isShowInterrupt)
                // 自定义备注文本
                val timerRemindEntry = getTimeRemindEntryById(information.clipAlarmID)
                val customSubNoteText = timerRemindEntry?.customNote ?: ""
                it.setTextViewText(nextSecondCustomNoteTextId, customSubNoteText)

                // 图标
                val isNextSecondCurRemindText = if (isNextSecondCurRemind) "_on" else ""
                val typeIconText = "icon_evolwidget_l_accompany_${information.clipTypeIcon}${isNextSecondCurRemindText}"

                val iconId = typeIconText?.let { getDrawableId(context, it) }
                it.setImageViewResource(R.id.widget_func_alarm_l_next_2_icon,iconId!!)

                // 更新标签
                val tagsTextId = arrayOf(
                    R.id.widget_func_alarm_l_next_2_tag_1_text,
                    R.id.widget_func_alarm_l_next_2_tag_2_text,
                    R.id.widget_func_alarm_l_next_2_tag_3_text
                )
                refreshTagsUI(it, information.clipTags, tagsTextId)
            }
        }
    }

    /**
     * Same text as the medium count, written to the large layout's view.
     */
    private fun updateLargeUINextWeekClip(views: RemoteViews?) {
        views?.let {
            it.setTextViewText(R.id.widget_func_alarm_l_week_count, "Tasks for the Next 7 Days:" + sevenDayRemainCount)
        }
    }

    /**
     * Sets the large background image from the resource matching the current clip's type. Unlike
     * the medium version, a non-file resource is always loaded by uri, with a different
     * placeholder and an extra true argument.
     */
    private fun updateLargeUIRoleAndBg(views: RemoteViews?, widgetBaseInfo: WidgetBase, callback: () -> Unit) {
        views?.let {
            // role ui
            val resourceType = curClip?.clipResourceType?:return@let
            logD("====resourceType${resourceType}")
            val bgResource = widgetBaseInfo.resources[resourceType]
            logD("====bgResource${bgResource}")
            // This return leaves the whole function, not just the let block.
            if(bgResource == null) {
                return
            }
            val roleImgId = R.id.widget_function_alarm_l_bg_img
            // Location 1 is read as a file path. Every other value goes to the network loader.
            if (bgResource!!.location == 1) {
                // file
                it.setImageViewBitmapAndMatrixByFile(context, roleImgId, bgResource.uri)
            } else {
                // url
                it.setImageViewBitmapAndMatrixByRetrofit(context, roleImgId, R.drawable.default_evolwidget_l, bgResource.uri,
                    DateWidgetModel(),
                    appWidgetId,
                    EvolWidgetFunctionEnum.ALARM.value, true, callback = {
                    callback()
                })
            }
        }
    }

    /**
     * Large bubble: visible only with a displayable current clip, and without the medium bubble's
     * font sizing or role backgrounds.
     */
    private fun updateLargeUIBubble(views: RemoteViews?, roleId: Int){
        views?.let {
            val bubbleLayoutId = R.id.widget_func_alarm_l_bubble_layout
            val bubbleTextId = R.id.widget_func_alarm_l_bubble_text

            // GONE here, where the medium bubble uses INVISIBLE.
            it.setViewVisibility(bubbleLayoutId, if (isClipEmptyOrNegPriority(curClip)) View.GONE else View.VISIBLE)
            if(isClipEmptyOrNegPriority(curClip)) {
                return@let
            }
            val sideText = curClip!!.clipSideText
            // The side text is set without the null-or-empty check the medium bubble applies.
            it.setTextViewText(bubbleTextId, sideText)
        }
    }

    /**
     * Hides every tag view, then shows each tag's text in the view at the tag's own position.
     */
    private fun refreshTagsUI(views: RemoteViews?, tags: List<WidgetTimerRemindTag?>?, tagsTextId: Array<Int>) {
        views?.let {
            val showTimeLength = tags?.size ?: 0
            // Hiding first clears tags left from a clip with more tags drawn earlier.
            for (index in 0 until tagsTextId.size) {
                it.setViewVisibility(tagsTextId[index], View.INVISIBLE)
            }
            var index = 0
            tags?.forEach { tag ->
                val tagsStr = tag?.str
                tagsStr?.let { str ->
                    if (index < showTimeLength) {
                        val tagTextId = tagsTextId[index]
                        it.setViewVisibility(tagTextId, View.VISIBLE)
                        it.setTextViewText(tagTextId, str)
                    }
                }
                // The index advances for null tags too, so a missing tag leaves its slot hidden.
                // Example: [A, null, C] shows slots 0 and 2.
                index++
            }
        }
    }

    /**
     * Adjusts the role's per-reminder counts for the clips passed in, sums them and returns the
     * total, never below zero.
     */
    private fun getRemindCountIn7Days(roleClips: WidgetTimerRemindRoleClips, showClipList: MutableList<WidgetTimerRemindClip>): Int {
        var count = 0
        val weekRemainCountMap = roleClips.timeRemindCountMap
        val begin = roleClips.calculate7DayBeginTime
        val end = roleClips.calculate7DayEndTime
        showClipList.forEach {
            val clipId = it.timeRemindId
            if (weekRemainCountMap.containsKey(clipId) && it.beginTime > end && it.beginTime <= end) {
                weekRemainCountMap[clipId] = weekRemainCountMap[clipId]!! - 1
            }
        }
        // The map is changed in place, so the adjustment also stays in roleClips.
        weekRemainCountMap.forEach {
            count += it.value
        }
        logD("getRemindCountIn7Days count $count", "7days")
        // A negative sum is reported as 0.
        return Math.max(0, count)
    }

    /**
     * Returns the first entry with the matching id, or null when none matches or no data is
     * loaded.
     */
    private fun getTimeRemindEntryById(timeRemindId: Long): WidgetTimerRemindEntry? {
        return widgetTimerRemindData?.timerRemindEntryList?.firstOrNull { it.timeRemindId == timeRemindId }
    }

    /**
     * Falls back to 8 when no reminder data is loaded.
     */
    private fun getTimeZone(): Int {
        return widgetTimerRemindData?.timeZone ?: 8
    }

    /**
     * Falls back to 0 when no reminder data is loaded.
     */
    private fun getFormatDateToDayInterval(): Int {
        return widgetTimerRemindData?.formatDateToDayInterval ?: 0
    }

    /**
     * Priority 0 and above counts as displayable. Only a missing clip or a negative priority is
     * treated as empty.
     */
    private fun isClipEmptyOrNegPriority(clip: AlarmViewClip?): Boolean {
        if (clip == null) {
            return true
        }
        return clip.clipPriority < 0
    }
}
