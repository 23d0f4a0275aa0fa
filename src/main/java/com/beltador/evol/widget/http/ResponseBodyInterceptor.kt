/*
 * Passes each request on unchanged and logs the URL of the response it gets back;
 * OkHttpClientFactory uses it as the default extra interceptor.
 */
package com.beltador.evol.widget.http

import com.beltador.evol.widget.utils.logD
import okhttp3.Interceptor
import okhttp3.Response

class ResponseBodyInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request()).apply {
            logD("http response from ${this.request().url()} ")
        }
    }
}
