/*
 * Builds a Retrofit service for the given base URL on the shared OkHttpClient, with a scalars
 * converter and an RxJava3 call adapter.
 */
package com.beltador.evol.widget.http

import android.content.Context
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitManager {

    fun <T> createService(
        context: Context,
        url: String,
        serviceClass: Class<T>
    ): T {
        // Each call builds a new Retrofit, but OkHttpClientFactory returns the client made on the
        // first call, so a context passed later is not used.
        return Retrofit.Builder()
            .client(OkHttpClientFactory.getOkHttpClient(context))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .baseUrl(url)
            .build()
            .create(serviceClass)
    }
}
