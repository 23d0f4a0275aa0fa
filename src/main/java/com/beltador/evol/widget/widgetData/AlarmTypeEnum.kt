package com.beltador.evol.widget.widgetData

/**
 * Codes start at 1, so value differs from ordinal by one.
 */
enum class AlarmTypeEnum(val value: Int) {
    ONCE_ALARM(1), //1次闹钟
    ONCE_CALENDAR(2), //日历
    REPEAT_WEEK(3), //周重复
    REPEAT(4), //重复
}
