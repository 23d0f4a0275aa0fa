/*
 * Gives subclasses one suspend helper that passes context, base url and service interface to
 * RetrofitManager.createService and returns what it builds.
 */
package com.beltador.evol.widget.base

import android.content.Context

import com.beltador.evol.widget.http.RetrofitManager

/**
 * Base Repository
 * 所有得网络参考它
 */

open class BaseRepository {

    /**
     * 创建指定 url 的网络服务
     */
    suspend fun <T> apiCall(context:Context , url:String ,  serviceClass:Class<T>): T {
        return RetrofitManager.createService(context ,  url ,serviceClass)
    }
}
