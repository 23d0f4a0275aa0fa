/*
 * Holds one timer reminder entry that Gson reads from or writes to JSON.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

data class WidgetTimerRemindEntry(
    @SerializedName("id") var timeRemindId: Long,
    @SerializedName("type") var type: Int,
    @SerializedName("roleID") var roleId: Int,
    @SerializedName("title") var title: String,
    @SerializedName("customNote") var customNote: String
){

}
