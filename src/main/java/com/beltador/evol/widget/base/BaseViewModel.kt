/*
 * Runs a suspend request in viewModelScope, so clearing the ViewModel cancels it. Through flowOn,
 * the request runs on Dispatchers.IO, while response, error and complete run in the collecting
 * coroutine.
 */
package com.beltador.evol.widget.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.beltador.evol.widget.utils.logD

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * BaseViewModel
 * 封装通用得
 */
open class BaseViewModel : ViewModel() , LifecycleObserver {

    fun <T : Any> launchFlow(
        request: suspend CoroutineScope.() -> T,
        response: (T) -> Unit,
        error: (String) -> Unit = {},
        complete : () ->Unit = {
            logD("request complete")
        }
    ) {
        viewModelScope.launch {
            try {
                flow {
                    logD("request start")
                    emit(request())
                }
                    .flowOn(Dispatchers.IO)
                    .catch { e ->
                        logD("request exception 1 ${e}")
                        // catch sees only failures from the request upstream; a null message
                        // becomes an empty string, then complete runs.
                        error(e.message ?: "")
                        complete()
                    }
                    .collect {
                        logD("request finished ")
                        response(it)
                        complete()
                    }
            } catch (e: Exception) {
                logD("request exception 2 ${e}")
                // Exceptions thrown by response or complete inside collect skip the catch operator
                // and arrive here, so only complete runs and error is not called.
                complete()
            }
        }
    }
}
