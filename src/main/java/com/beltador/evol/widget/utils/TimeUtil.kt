/*
 * Converts between epoch times and calendar fields in a fixed GMT offset zone (GMT+8 by default)
 * and builds the date strings and day windows the widget shows. Each helper makes its own Calendar
 * for "GMT+$timeZone", so calls share no state. Units differ: the formatters,
 * getDayOfWeekFromTimestamp and isTimestampInCurrentWeek take milliseconds, while
 * parseTimeSecondToDate and getRemindTimeShowFormat take seconds. getRemindTimeShowFormat uses the
 * zone's two midnights from getTodayStartTimestamp to label a display time by its day window.
 */
package com.beltador.evol.widget.utils

import android.content.Context

import com.beltador.evol.widget.print
import com.beltador.evol.widget.widgetData.Content.ONE_DAY_SECOND

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import kotlin.math.abs

/**
 * Month is 1-based here and is shifted to Calendar's 0-based month. Calendar.set keeps the current
 * milliseconds, but dividing by 1000 drops them.
 */
fun getTimestamp(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0, second: Int = 0, timeZone: Int = 8): Long {
    val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+$timeZone"))
    calendar.set(
        year, month - 1, day,
        hour, minute, second
    )
    return calendar.timeInMillis / 1000
}

fun getCurrentTime(): Long {
    return System.currentTimeMillis() / 1000
}

/**
 * The zone changes only how fields are read, not the instant, so this gives the same epoch seconds
 * as getCurrentTime.
 */
fun getCurrentTimeByZone(timeZone: Int = 8): Long {
    return Calendar.getInstance(TimeZone.getTimeZone("GMT+$timeZone")).timeInMillis / 1000
}

/**
 * Sums the wall-clock fields read in the zone: 13:05:10 gives 13*3600 + 5*60 + 10 = 47110.
 */
fun getSecondsPassedInCurrentDay(timeZone: Int = 8): Int {
    Calendar.getInstance(TimeZone.getTimeZone("GMT+$timeZone")).let {
        return it.get(Calendar.HOUR_OF_DAY) * 3600 +
                it.get(Calendar.MINUTE) * 60 +
                it.get(Calendar.SECOND)
    }
}

// 0 = Monday ... 6 = Sunday
fun getDayOfWeekFromTimestamp(timestamp: Long, timeZone: Int = 8): Int {
    Calendar.getInstance(TimeZone.getTimeZone("GMT+$timeZone")).let {
        it.timeInMillis = timestamp
        // Calendar numbers Sunday 1 through Saturday 7. Sunday maps to 6 and the other days shift
        // down by 2, so Monday 2 becomes 0 and Saturday 7 becomes 5.
        return  if (it.get(Calendar.DAY_OF_WEEK) == 1) {
            6
        } else {
            it.get(Calendar.DAY_OF_WEEK) - 2
        }
    }
}

fun getHourAndMin(timestamp: Long, timeZone: Int = 8): String {
    return Calendar.getInstance(TimeZone.getTimeZone("GMT+$timeZone")).let {
        it.timeInMillis = timestamp
        // Fields are not zero padded, so 09:05 gives "9:5". The formatters below do the same.
        return "${it.get(Calendar.HOUR_OF_DAY)}:${it.get(Calendar.MINUTE)}"
    }
}

fun getMonthDayHourMin(timestamp: Long, timeZone: Int = 8): String {
    return Calendar.getInstance(TimeZone.getTimeZone("GMT+$timeZone")).let {
        it.timeInMillis = timestamp
        return "${it.get(Calendar.MONTH) + 1}-${it.get(Calendar.DAY_OF_MONTH)} " +
                "${it.get(Calendar.HOUR_OF_DAY)}:${it.get(Calendar.MINUTE)}"
    }
}

fun getMonthDay(timestamp: Long, timeZone: Int = 8): String {
    return Calendar.getInstance(TimeZone.getTimeZone("GMT+$timeZone")).let {
        it.timeInMillis = timestamp
        return "${it.get(Calendar.MONTH) + 1}-${it.get(Calendar.DAY_OF_MONTH)}"
    }
}

fun parseTimeSecondToDate(timestamp: Long, timeZone: Int = 8): String {
    return parseTimestampToDate(timestamp * 1000, timeZone)
}

fun parseTimestampToDate(timestamp: Long, timeZone: Int = 8): String {
    return Calendar.getInstance(TimeZone.getTimeZone("GMT+$timeZone")).let {
        it.timeInMillis = timestamp
        return "${it.get(Calendar.YEAR)}-${it.get(Calendar.MONTH) + 1}-${it.get(Calendar.DAY_OF_MONTH)} " +
                "${it.get(Calendar.HOUR_OF_DAY)}:${it.get(Calendar.MINUTE)}:${it.get(Calendar.SECOND)}"
    }
}

fun isTimestampInCurrentWeek(timestamp: Long, timeZone: Int = 8): Boolean {
    Calendar.getInstance(TimeZone.getTimeZone("GMT+$timeZone")).let {
        // Measuring from five hours before now makes the hours before 05:00 on a Monday still fall
        // in the previous week.
        val currentTimeMillis = it.timeInMillis - (5 * 3600 * 1000)
        it.time = Date(currentTimeMillis)

        // 设置星期一是星期开始
        it.firstDayOfWeek = Calendar.MONDAY
        it.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)

        // 将时间设置为当天的第一个毫秒
        it.set(Calendar.HOUR_OF_DAY, 0)
        it.set(Calendar.MINUTE, 0)
        it.set(Calendar.SECOND, 0)
        it.set(Calendar.MILLISECOND, 0)
        val startOfWeek = it.timeInMillis

        // 将时间设置为当天的最后一个毫秒
        it.add(Calendar.DAY_OF_YEAR, 6) // currentCalendar加上6天到星期天
        it.set(Calendar.HOUR_OF_DAY, 23)
        it.set(Calendar.MINUTE, 59)
        it.set(Calendar.SECOND, 59)
        it.set(Calendar.MILLISECOND, 999)
        val endOfWeek = it.timeInMillis

        // The timestamp must be in milliseconds to match these bounds. The range runs from Monday
        // 00:00:00.000 up to, but not including, Sunday 23:59:59.999.
        return startOfWeek <= timestamp && timestamp < endOfWeek
    }
}

fun getRemindTimeShowFormat(
    context: Context,
    beginTime: Long,
    endTime: Long,
    formatDateToDayInterval: Int,
    displayTime: Long,
    timeZone: Int = 8
): Map<String, String> {
    val currentTimestamp = getCurrentTimeByZone(timeZone)
    print(parseTimestampToDate(currentTimestamp * 1000))
    val (todayStart, tomorrowStart) = getTodayStartTimestamp(timeZone)
    val instance = Calendar.getInstance(TimeZone.getTimeZone("GMT+$timeZone"))
    instance.timeInMillis = displayTime * 1000
    val displayTimeDate = instance.time
    val displayDateFormat = SimpleDateFormat("MM-dd")
    val displayTimeFormat = SimpleDateFormat("HH:mm")
    // Both formatters take the Calendar's zone, so MM-dd and HH:mm are read in the same offset as
    // the day windows.
    displayDateFormat.timeZone = instance.timeZone
    displayTimeFormat.timeZone = instance.timeZone
    var remindDate = displayDateFormat.format(displayTimeDate)
    val remindTime = displayTimeFormat.format(displayTimeDate)

    // Each window is one day, measured from the zone's midnights.
    if (todayStart - 2 * ONE_DAY_SECOND <= displayTime && displayTime < todayStart - ONE_DAY_SECOND) {
        remindDate = getString(context, "widget_time_remind_the_day_before_yesterday")
    } else if (todayStart - ONE_DAY_SECOND <= displayTime && displayTime < todayStart) {
        remindDate = getString(context, "widget_time_remind_yesterday")
    } else if (todayStart <= displayTime && displayTime < tomorrowStart) {
        remindDate = getString(context, "widget_time_remind_today")
    } else if (tomorrowStart <= displayTime && displayTime < tomorrowStart + ONE_DAY_SECOND) {
        remindDate = getString(context, "widget_time_remind_tomorrow")
    } else if (tomorrowStart + ONE_DAY_SECOND <= displayTime && displayTime < tomorrowStart + 2 * ONE_DAY_SECOND) {
        remindDate = getString(context, "widget_time_remind_the_day_after_tomorrow")
    }

    // This is true only when an interval is set, the clip spans more than that interval, and
    // displayTime falls on a zone midnight. For example, displayTime = todayStart - 172800 gives
    // 172800 % 86400 = 0.
    val onlyShowData = (formatDateToDayInterval > 0 && endTime - beginTime > formatDateToDayInterval) && (abs(displayTime - todayStart) % ONE_DAY_SECOND == 0L)

    // Values are strings, so onlyShowData is "true" or "false".
    return mutableMapOf<String, String>().apply {
        this["time"] = remindTime
        this["date"] = remindDate
        this["onlyShowData"] = onlyShowData.toString()
    }
}

/**
 * Returns today's and tomorrow's midnights as epoch seconds. A fixed GMT offset has no daylight
 * shifts, so the second is always 86400 later.
 */
fun getTodayStartTimestamp(timeZone: Int): Pair<Long, Long> {
    // 获取本地时区显示的今日0点
    val todayStartLocal = Calendar.getInstance(TimeZone.getTimeZone("GMT+$timeZone"))
    todayStartLocal.apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    val tomorrowStartLocal = Calendar.getInstance(TimeZone.getTimeZone("GMT+$timeZone"))
    tomorrowStartLocal.apply {
        // Adding a day before zeroing the clock rolls over month and year ends.
        add(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    // 将本地时间的0点转换为时间戳
    return Pair(todayStartLocal.timeInMillis / 1000, tomorrowStartLocal.timeInMillis / 1000)
}
