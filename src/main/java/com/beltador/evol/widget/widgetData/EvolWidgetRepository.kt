package com.beltador.evol.widget.widgetData

import android.content.Context

import com.beltador.evol.widget.base.BaseRepository
import com.beltador.evol.widget.http.EvolWidgetApiService
import com.beltador.evol.widget.http.RetrofitManager

import okhttp3.ResponseBody

/**
 * Fetches an image body by name from a given base URL, building a Retrofit service for that URL on
 * each call.
 */
object EvolWidgetRepository : BaseRepository() {
    /**
     * Suspends, so call it from a coroutine. The caller must read and close the returned
     * ResponseBody.
     */
    suspend fun getImageBitmapStr(context: Context, url: String, imageName: String): ResponseBody {
        val apiService = RetrofitManager.createService(context, url, EvolWidgetApiService::class.java)
        return apiService.getBitMapString(imageName)
    }
}
