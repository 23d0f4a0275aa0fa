/*
 * Gson record linking a roleId to an integer widthMeetDay value.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

data class RoleMeetDay(
    @SerializedName("roleId") var roleId: Int,
    @SerializedName("widthMeetDay") var widthMeetDay: Int
)
