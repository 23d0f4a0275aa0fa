package com.beltador.evol.widget.widgetData

/**
 * value codes run 0 to 7; NOTHING (0) is the blank widget.
 */
enum class EvolWidgetFunctionEnum(val value: Int) {
    NOTHING(0),     //灰Widget 空白Widget
    CARDSHOW(1),    //荧光Widget 动态Widget
    WITHMEETDAY(2), //心形Widget 和心动的信号
    FATBABY(3),     //胖萝卜Widget 喵喵面板
    SIGNDAY(4),     //鱼骨Widget 即每日总结 (和心动的信号)
    WITHDATE(5),    //汇总Widget 堆肥（和心动的信号）
    WEEKACTIVE(6),  //Kanban
    ALARM(7),  //时间轴
}
