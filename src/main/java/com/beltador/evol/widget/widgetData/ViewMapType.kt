/*
 * Three size categories; the constant names mix letter case, so lookups by name must match it
 * exactly.
 */
package com.beltador.evol.widget.widgetData

enum class ViewMapType {
    SMALL,
    Normal,
    Larger
}
