package com.beltador.evol.widget.widgetData

/**
 * value is the integer code; 99 for user-defined breaks the 1..5 run.
 */
enum class AlarmFuncEnum(val value: Int) {
    ALARM_LAUNCH(1), //预定闹钟任务
    ALARM_SLEEP(2), //休息 比如decor 中的提前提醒到哪点休息
    ALARM_EXAM_REVIEW(3), //考试复习
    ALARM_DEAD_LINE(4),
    ALARM_MENSTRUAL_PERIOD(5), //生理期
    ALARM_USER_DEFINE(99) //自定义
}
