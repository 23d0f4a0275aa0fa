/*
 * Gson record pairing a uri string with an integer location.
 */
package com.beltador.evol.widget.widgetData

import com.google.gson.annotations.SerializedName

data class ResourceUri(
    @SerializedName("uri") var uri: String = "",
    @SerializedName("location") var location: Int = 0
)
