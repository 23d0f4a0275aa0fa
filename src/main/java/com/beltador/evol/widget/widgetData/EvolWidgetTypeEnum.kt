package com.beltador.evol.widget.widgetData

/**
 * Codes start at 1, so value differs from ordinal by one.
 */
enum class EvolWidgetTypeEnum(val value: Int) {
    SMALL(1), //小 2*2
    MEDIUM(2), //中 4*2
    LARGE(3), //大 4*4
}
