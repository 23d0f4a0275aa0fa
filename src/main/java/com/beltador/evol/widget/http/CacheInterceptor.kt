/*
 * Sets the cache policy on each outgoing request before passing it down the chain, based on
 * whether the network can be reached.
 */
package com.beltador.evol.widget.http

import android.content.Context
import com.beltador.evol.widget.utils.isNetworkReachable
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

class CacheInterceptor(val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // When the network is reachable, cached responses up to CACHE_MAX_AGE seconds old (144000
        // s, which is 40 hours) are accepted. Otherwise FORCE_CACHE answers only from the cache,
        // and OkHttp returns 504 if nothing is cached.
        return chain.proceed(
            if (context != null && isNetworkReachable(context)) {
                //网络可用的情况下，设置缓存最大有效期为 CACHE_MAX_AGE 秒
                chain.request().newBuilder().cacheControl(
                    CacheControl.Builder().maxAge(HttpsConstant.CACHE_MAX_AGE, TimeUnit.SECONDS)
                        .build()
                ).build()
            } else {
                //网络不可用的情况下，强制使用缓存
                chain.request().newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
            }
        )

    }
}
