/*
 * Retrofit service that fetches a named resource under the base URL as a raw body.
 */
package com.beltador.evol.widget.http

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path

interface EvolWidgetApiService {
    @GET("{imageName}")
    suspend fun getBitMapString(@Path("imageName") imageName: String): ResponseBody
}
