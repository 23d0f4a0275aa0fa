package com.beltador.evol.widget.base

// 兼容http请求返回得基本模型
data class BaseResult<out T>(
    val data: T
)
