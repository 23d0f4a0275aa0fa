package com.beltador.evol.widget.widgetData

/**
 * value holds the lowercase string form; match against it, not the constant name.
 */
enum class EvolResourceType(val value: String) {
    RESOURCE("resource"), //资源收益等
    NORMAL("normal"), //普通样式
    GOOD("good"), //好事
    NEGATIVE("negative"), //坏事
    REMIND("remind"), //提醒
}
