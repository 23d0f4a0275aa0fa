/*
 * Gson record stating whether a given numbered day is signed.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

data class SignDay(
    @SerializedName("day") var day: Int,
    @SerializedName("signed") var signed: Boolean
)
