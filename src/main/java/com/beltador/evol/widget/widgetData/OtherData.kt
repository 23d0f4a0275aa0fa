/*
 * Gson model for extra data: two date strings kept as raw text, plus lists of SignDay and
 * RoleMeetDay records.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

data class OtherData(
    @SerializedName("qqbabySignDate") var qqbabySignDate: String,
    @SerializedName("curSystemDate") var curSystemDate: String,
    @SerializedName("signDays") var signDays : ArrayList<SignDay>,
    @SerializedName("roleMeetDays") var roleMeetDays :ArrayList<RoleMeetDay>
)
