/*
 * Fills a date widget's RemoteViews for its size: only the container matching widgetType stays
 * visible, today's English month name, weekday and day of month go into that size's text views,
 * and the selected widget base's image is loaded into its image view. The image comes either from
 * a local file helper or from the Retrofit-based helper. The callback passed to updateWidgetUI is
 * forwarded only on the Retrofit path, as that helper's trailing lambda. It is not invoked here on
 * the other paths: null local data, a missing resource entry, location 1, or a caught exception.
 * getLayoutIds maps each ViewMapType to a layout and gives Larger the dedicated large layout only
 * on tablets in landscape.
 */
package com.beltador.evol.widget.widgetUI.functions

import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.beltador.evol.widget.R
import com.beltador.evol.widget.base.BaseWidget
import com.beltador.evol.widget.model.DateWidgetModel
import com.beltador.evol.widget.utils.isPortrait
import com.beltador.evol.widget.utils.isTablet
import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.utils.setImageViewBitmapAndMatrixByFile
import com.beltador.evol.widget.utils.setImageViewBitmapAndMatrixByRetrofit
import com.beltador.evol.widget.widgetData.EvolResourceType
import com.beltador.evol.widget.widgetData.EvolWidgetFunctionEnum
import com.beltador.evol.widget.widgetData.EvolWidgetTypeEnum
import com.beltador.evol.widget.widgetData.ViewMapType
import com.beltador.evol.widget.widgetData.WidgetLocal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WidgetFunctionWithDate(widgetLocalData: WidgetLocal?, appWidgetId: Int, context: Context) :
    BaseWidget(widgetLocalData, appWidgetId, context) {

    override fun updateWidgetUI(views: RemoteViews, layoutId: Int, callback: () -> Unit) {
        try {
            // Null local data returns before any view is touched, so neither visibility nor text
            // is set and callback is not run.
            val localData = widgetLocalData ?: return
            val widgetType = widgetType
            "widgetType is $widgetType".logD()
            // The three visibility calls leave at most one size container visible; an unknown
            // widgetType hides all three, yet the else branch below still writes into the small
            // views.
            views.setViewVisibility(
                R.id.widget_function_with_date_layout_small,
                if (widgetType == EvolWidgetTypeEnum.SMALL.value) View.VISIBLE else View.GONE
            )
            views.setViewVisibility(
                R.id.widget_function_with_date_layout_medium,
                if (widgetType == EvolWidgetTypeEnum.MEDIUM.value) View.VISIBLE else View.GONE
            )
            views.setViewVisibility(
                R.id.widget_function_with_date_layout_large,
                if (widgetType == EvolWidgetTypeEnum.LARGE.value) View.VISIBLE else View.GONE
            )


            // A negative selection such as -1 falls back to the first widget base, index 0.
            val widgetBaseIndex =
                localData.widgetBaseSelectedId.let { if (it < 0) 0 else it }
            val widgetBase = localData.widget.widgetBases[widgetBaseIndex]

            val errorDefaultImgRes: Int
            val imgViewId: Int
            var monthViewId: Int
            var weekViewId: Int
            var dayViewId: Int
            var isHasShader = false
            // isHasShader is true for SMALL and LARGE and false for MEDIUM and the fallback; it
            // only matters on the Retrofit path, where it is passed as needClip.
            when (widgetType) {
                EvolWidgetTypeEnum.SMALL.value -> {
                    errorDefaultImgRes = R.drawable.default_evolwidget_s
                    imgViewId = R.id.widget_function_with_date_img_small
                    monthViewId = R.id.widget_function_with_date_month_small
                    weekViewId = R.id.widget_function_with_date_week_small
                    dayViewId = R.id.widget_function_with_date_day_small
                    isHasShader = true
                }
                EvolWidgetTypeEnum.MEDIUM.value -> {
                    errorDefaultImgRes = R.drawable.default_evolwidget_m
                    imgViewId = R.id.widget_function_with_date_img_medium
                    monthViewId = R.id.widget_function_with_date_month_medium
                    weekViewId = R.id.widget_function_with_date_week_medium
                    dayViewId = R.id.widget_function_with_date_day_medium
                    isHasShader = false
                }
                EvolWidgetTypeEnum.LARGE.value -> {
                    errorDefaultImgRes = R.drawable.default_evolwidget_l
                    imgViewId = R.id.widget_function_with_date_img_large
                    monthViewId = R.id.widget_function_with_date_month_large
                    weekViewId = R.id.widget_function_with_date_week_large
                    dayViewId = R.id.widget_function_with_date_day_large
                    isHasShader = true
                }
                else -> {
                    errorDefaultImgRes = R.drawable.default_evolwidget_s
                    imgViewId = R.id.widget_function_with_date_img_small
                    monthViewId = R.id.widget_function_with_date_month_small
                    weekViewId = R.id.widget_function_with_date_week_small
                    dayViewId = R.id.widget_function_with_date_day_small
                    isHasShader = false
                }
            }
            val imgResources = widgetBase.resources
            // One Date instance feeds all three formats so month, weekday and day describe the
            // same instant, in the device's default time zone.
            val currentDate = Date()

            // Locale.ENGLISH keeps names in English whatever the device language; "d" is not
            // zero-padded, so the fifth of a month shows "5", not "05".
            val monthFormat = SimpleDateFormat("MMMM", Locale.ENGLISH)
            val weekFormat = SimpleDateFormat("EEEE", Locale.ENGLISH)
            val dayFormat = SimpleDateFormat("d", Locale.ENGLISH)
            val monthName = monthFormat.format(currentDate)
            val weekDay = weekFormat.format(currentDate)
            val dayOfMonth = dayFormat.format(currentDate)


            views.setTextViewText(monthViewId, monthName)
            views.setTextViewText(weekViewId, weekDay)
            views.setTextViewText(dayViewId, dayOfMonth)

            // Only the entry keyed by EvolResourceType.RESOURCE.value is used; if it is absent, no
            // image is loaded and callback is never reached.
            val resources = imgResources[EvolResourceType.RESOURCE.value]
            resources?.apply {
                val imageName = uri
                // location 1 selects the file-based helper, which gets no fallback drawable, clip
                // flag or callback; any other value uses the Retrofit helper with the size's
                // default drawable.
                if (location == 1) {
                    views.setImageViewBitmapAndMatrixByFile(context, imgViewId, uri)
                } else {
                    "imageName is $imageName".logD()
                    views.setImageViewBitmapAndMatrixByRetrofit(
                        context = context,
                        viewId = imgViewId,
                        errorDrawableId = errorDefaultImgRes,
                        imageName = imageName,
                        widgetModel = DateWidgetModel(),
                        appWidgetId = appWidgetId,
                        functionType = EvolWidgetFunctionEnum.WITHDATE.value,
                        needClip = isHasShader
                    ) {
                        callback()
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions are only printed, so views set before the failure stay as they are and
            // callback is not called.
            e.printStackTrace()
        }

    }

    /**
     * The widgetType argument is not used; SMALL and Normal are fixed, and Larger repeats the
     * Normal layout unless the device is a tablet that is not in portrait.
     */
    override fun getLayoutIds(widgetType: Int): Map<ViewMapType, Int> {
        val isPortrait = context.isPortrait()

        val larger = if (context.isTablet() && !isPortrait) {
            "====WithDate Larger choose large layout ".logD()
            R.layout.widget_function_with_date_large
        } else {
            "====WithDate Larger choose normal layout ".logD()

            R.layout.widget_function_with_date
        }
        return mapOf<ViewMapType, Int>(
            ViewMapType.SMALL to R.layout.widget_function_with_date_small,
            ViewMapType.Normal to R.layout.widget_function_with_date,
            ViewMapType.Larger to larger
        )
    }

}
