/*
 * Rescales the app-wide DisplayMetrics so one dp equals widthPixels / widthDesign pixels, keeps
 * the font scale ratio, and derives densityDpi from the new density.
 */
package com.beltador.evol.widget.base

import android.content.Context
import android.util.DisplayMetrics

/**
 * 让屏幕密度随着宽发生变化，以达到适配得目的
 */
fun setDensity(context: Context, widthDesign: Float) {

    /** 获取当前屏幕的 DisplayMetrics  */
    val displayMetrics: DisplayMetrics = context.applicationContext.resources.displayMetrics
    // Both old values are read before being overwritten, because the font scale ratio is computed
    // from them.
    val density = displayMetrics.density
    val scaledDensity = displayMetrics.scaledDensity

    // 以横线为标准
    val targetDensity = displayMetrics.widthPixels / widthDesign
    // 设置目标密度
    displayMetrics.density = targetDensity
    // 字体缩放密度按原有比例随之变化
    displayMetrics.scaledDensity = scaledDensity / density * targetDensity
    // Example: 1080 px wide with widthDesign 360 gives 3.0, so 160 * 3.0 = 480.
    displayMetrics.densityDpi = (DisplayMetrics.DENSITY_DEFAULT * targetDensity).toInt()
}
