@file:JvmName("AlarmWorkKt")

package com.beltador.evol.widget.manager

/**
 * Package-level TAG; AlarmJobService and AlarmJobServiceWrapImp log with it.
 */
const val TAG = "AlarmWork"
