/*
 * Shared network settings: the base URL, the timeout, the retry limit and the cache lifetime in
 * seconds.
 */
package com.beltador.evol.widget.http

object HttpsConstant {
    const val BASE_URL = "https://widget-cdn.example/sdk/poster/smallwidget/"
    const val TIME_OUT_SECONDS = 10L
    const val MAX_RETRY_COUNT = 3
    const val CACHE_MAX_AGE = 144000
}
