/*
 * Enum pairing each widget action with the fixed string held in its value field.
 */
package com.beltador.evol.widget.widgetData

enum class ProviderAction(val value :String){
    CLICK_ACTION("com.evol.widget.action.CLICK"),
    UPDATE_ACTION("com.evol.widget.action.UPDATE"),
    JUMP_INTO_APP_ACTION("com.evol.widget.action.JUMPINTOAPP")
}
