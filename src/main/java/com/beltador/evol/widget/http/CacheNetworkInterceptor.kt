package com.beltador.evol.widget.http

import com.beltador.evol.widget.utils.logD
import okhttp3.Interceptor
import okhttp3.Response

class CacheNetworkInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        logD("CacheNetworkInterceptor  intercept")
        // addHeader appends, so any Cache-Control header sent by the server stays next to this
        // one.
        return chain.proceed(chain.request()).newBuilder()
            .removeHeader("Pragma").addHeader("Cache-Control", "max-age=${HttpsConstant.CACHE_MAX_AGE}").build().apply {
                logD("http response from ${this.request().url()} ")
            }
    }
}
