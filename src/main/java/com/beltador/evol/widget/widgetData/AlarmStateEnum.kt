package com.beltador.evol.widget.widgetData

/**
 * sort is a rank separate from value. The notice states carry the largest ranks (98, 99).
 */
enum class AlarmStateEnum(val value: Int, val sort: Int) {
    NOT_START(1, 2), //未开启
    PRE_NOTICE(2, 98), //预定提醒
    NOW_NOTICE(3, 99), //立即提醒
    STOP_NOTICE(4, 3), //停止提醒
    OVER_NOTICE(5, 1) //已经结束
}
