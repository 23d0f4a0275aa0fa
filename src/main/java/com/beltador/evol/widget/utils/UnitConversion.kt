/*
 * Converts dp and sp to pixels and back using the system display metrics. Each function multiplies
 * or divides by density or scaledDensity and rounds to the nearest Int. The Int and Double
 * receivers work the same way.
 */
package com.beltador.evol.widget.utils

import android.content.res.Resources

import kotlin.math.roundToInt

fun Int.dipToPx(): Int {
    val scale = Resources.getSystem().displayMetrics.density
    logD("density is $scale, and this is ${this}")
    // At density 2.75, 10.dipToPx() gives 27.5, which roundToInt rounds up to 28. Only this
    // overload logs.
    return (this * scale).roundToInt()
}

fun Int.pxToDip(): Int {
    val scale = Resources.getSystem().displayMetrics.density
    return (this / scale).roundToInt()
}

fun Int.spToPx(): Int {
    val scaleDensity = Resources.getSystem().displayMetrics.scaledDensity
    return (this * scaleDensity).roundToInt()
}

fun Int.pxToSp(): Int {
    val scaleDensity = Resources.getSystem().displayMetrics.scaledDensity
    return (this / scaleDensity).roundToInt()
}

fun Double.dipToPx(): Int {
    val scale = Resources.getSystem().displayMetrics.density
    return (this * scale).roundToInt()
}

fun Double.pxToDip(): Int {
    val scale = Resources.getSystem().displayMetrics.density
    return (this / scale).roundToInt()
}

fun Double.spToPx(): Int {
    val scaleDensity = Resources.getSystem().displayMetrics.scaledDensity
    return (this * scaleDensity).roundToInt()
}

fun Double.pxToSp(): Int {
    val scaleDensity = Resources.getSystem().displayMetrics.scaledDensity
    return (this / scaleDensity).roundToInt()
}
