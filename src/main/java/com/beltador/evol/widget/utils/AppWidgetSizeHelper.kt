/*
 * Reads a home-screen widget's size in dp from its AppWidgetManager options bundle, picking the
 * min or max bound for each axis by screen orientation. getWidgetsSize logs both dp and pixel
 * values and returns the dp pair as (width, height).
 */
package com.beltador.evol.widget.utils

import android.appwidget.AppWidgetManager
import android.content.Context

fun getWidgetsSize(
    context: Context,
    appWidgetManager: AppWidgetManager,
    widgetId: Int
): Pair<Int, Int> {
    val isPortrait = context.isPortrait()
    "isPortrait(dip){$isPortrait}".logD()
    val width = getWidgetWidth(appWidgetManager, isPortrait, widgetId)
    val height = getWidgetHeight(appWidgetManager, isPortrait, widgetId)
    val wdp = width.dipToPx()
    val hdp = height.dipToPx()
    "width:height(dip){$width, $height}".logD()
    "width:height(px){$wdp, $hdp}".logD()
    // The pixel values wdp and hdp only feed the log lines; the caller gets dp.
    return Pair(width, height)
}

/**
 * Portrait uses the max height and min width; landscape uses the reverse, min height and max
 * width.
 */
private fun getWidgetHeight(
    appWidgetManager: AppWidgetManager,
    isPortrait: Boolean,
    appWidgetId: Int
) = if (isPortrait) {
    getWidgetSizeInDp(appWidgetManager, appWidgetId, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
} else {
    getWidgetSizeInDp(appWidgetManager, appWidgetId, AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
}

private fun getWidgetWidth(
    appWidgetManager: AppWidgetManager,
    isPortrait: Boolean,
    appWidgetId: Int
) = if (isPortrait) {
    getWidgetSizeInDp(appWidgetManager, appWidgetId, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
} else {
    getWidgetSizeInDp(appWidgetManager, appWidgetId, AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
}

private fun getWidgetSizeInDp(
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int,
    key: String
): Int {
    val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
    // Bundle.getInt yields 0 when the key is absent, so a widget with no size options reports 0.
    return (options.getInt(key))
}
