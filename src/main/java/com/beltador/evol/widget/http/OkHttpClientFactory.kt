package com.beltador.evol.widget.http

import android.content.Context
import com.beltador.evol.widget.utils.logD
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit

object OkHttpClientFactory {
    var okHttpClient: OkHttpClient? = null

    /**
     * One process-wide client: context only matters on the first call that builds it.
     */
    fun getOkHttpClient(context: Context, interceptor: Interceptor = ResponseBodyInterceptor()): OkHttpClient {
        // Double-checked locking so concurrent first calls still build a single client.
        if (okHttpClient == null) {
            synchronized(OkHttpClientFactory::class.java) {
                if (okHttpClient == null) {
                    val cacheDir = File(context.externalCacheDir, "retrofitSmallWidgetCache")
                    logD("cacheDir is ${cacheDir.absolutePath}")
                    // Disk cache capped at 30 MiB (30 * 1024 * 1024 = 31457280 bytes).
                    val cache = Cache(cacheDir, 30L * 1024 * 1024)

                    // Application interceptors run in the order added, so CacheInterceptor sets
                    // the cache policy before RetryInterceptor repeats the call, and the given
                    // interceptor sees each try; the network
                    // interceptor only sees real network traffic.
                    okHttpClient = OkHttpClient.Builder()
                        .connectTimeout(HttpsConstant.TIME_OUT_SECONDS, TimeUnit.SECONDS) //设置连接超时时间
                        .writeTimeout(HttpsConstant.TIME_OUT_SECONDS, TimeUnit.SECONDS) //设置写入超时时间
                        .readTimeout(HttpsConstant.TIME_OUT_SECONDS, TimeUnit.SECONDS) //设置读取超时时间
                        .addNetworkInterceptor(CacheNetworkInterceptor())
                        .addInterceptor(CacheInterceptor(context))
                        .addInterceptor(RetryInterceptor())
                        .addInterceptor(interceptor)
                        .cache(cache)
                        .build()
                }
            }
        }
        return okHttpClient!!
    }
}
