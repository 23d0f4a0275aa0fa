/*
 * Repeats a call until it gets a successful 2xx response.
 */
package com.beltador.evol.widget.http

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class RetryInterceptor : Interceptor {
    private var retryNum = 0
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var e: IOException? = null
        // The range 0..MAX_RETRY_COUNT is inclusive, so a value of 3 gives four tries. An
        // unsuccessful response is closed before the next try. After the last try, the latest
        // IOException is thrown, or failedRetryMax if no try threw.
        for (i in 0..HttpsConstant.MAX_RETRY_COUNT) {
            try {
                val response = chain.proceed(request)
                if (response.isSuccessful) {
                    return response
                }
                response.close()
            } catch (exception: IOException) {
                e = exception
            }
        }
        throw e ?: IOException("failedRetryMax")
    }
}
