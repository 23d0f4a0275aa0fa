/*
 * Renders the placeholder widget: it picks layouts the way the other function widgets do and, in
 * updateWidgetUI, shows only the image view for the current size and fills it with a default
 * drawable looked up by name. It reads no widget data, so it still draws when widgetLocalData is
 * null, and it never invokes the callback.
 */
package com.beltador.evol.widget.widgetUI.functions

import android.content.Context
import android.view.View
import android.widget.RemoteViews

import com.beltador.evol.widget.R
import com.beltador.evol.widget.base.BaseWidget
import com.beltador.evol.widget.utils.getDrawableId
import com.beltador.evol.widget.utils.isPortrait
import com.beltador.evol.widget.utils.isTablet
import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.utils.setImageViewBitmapAndMatrixById
import com.beltador.evol.widget.widgetData.EvolWidgetTypeEnum
import com.beltador.evol.widget.widgetData.ViewMapType
import com.beltador.evol.widget.widgetData.WidgetLocal

class WidgetFunctionEmpty(widgetLocalData: WidgetLocal?, appWidgetId: Int, context: Context) :
    BaseWidget(widgetLocalData, appWidgetId, context) {

    /**
     * Larger uses widget_function_empty_larger only on a tablet in landscape; otherwise it shares
     * widget_function_empty with Normal.
     */
    override fun getLayoutIds(widgetType: Int):  Map<ViewMapType, Int>  {
        val inPortrait = isPortrait(context)
        val internetCard  = if (isTablet(context) && !inPortrait) {
            "====Empty Larger choose large layout ".logD()
            R.layout.widget_function_empty_larger
        }else{
            "====Empty Larger choose normal layout ".logD()
            R.layout.widget_function_empty
         }
        return mapOf(
            ViewMapType.SMALL to R.layout.widget_function_empty_small,
            ViewMapType.Normal to R.layout.widget_function_empty,
            ViewMapType.Larger to internetCard
        )
    }

    override fun updateWidgetUI(
        views: RemoteViews,
        layoutId: Int,
        callback: () -> Unit
    ) {
        try {
            val widgetType = this.widgetType
            // For a widgetType outside SMALL, MEDIUM and LARGE, all three images are GONE and no
            // branch below sets a drawable.
            views.setViewVisibility(R.id.widget_function_empty_img_small, if (widgetType == EvolWidgetTypeEnum.SMALL.value) View.VISIBLE else View.GONE)
            views.setViewVisibility(R.id.widget_function_empty_img_medium, if (widgetType == EvolWidgetTypeEnum.MEDIUM.value) View.VISIBLE else View.GONE)
            views.setViewVisibility(R.id.widget_function_empty_img_big, if (widgetType == EvolWidgetTypeEnum.LARGE.value) View.VISIBLE else View.GONE)

            if (widgetType == EvolWidgetTypeEnum.SMALL.value) {
                // The small image goes through the bitmap-and-matrix helper first and is then set
                // again as a plain resource. RemoteViews applies actions in the order they are
                // added, so setImageViewResource runs after whatever the helper records for that
                // view.
                val defaultResource = getDrawableId(context, "default_evolwidget_s")
                views.setImageViewBitmapAndMatrixById(context, R.id.widget_function_empty_img_small, defaultResource)
                views.setImageViewResource(R.id.widget_function_empty_img_small, defaultResource)
            } else if (widgetType == EvolWidgetTypeEnum.MEDIUM.value) {
                // Medium and large only set the resource; the helper is not called for them.
                val defaultResource = getDrawableId(context, "default_evolwidget_m")
                views.setImageViewResource(R.id.widget_function_empty_img_medium, defaultResource)
            } else if (widgetType == EvolWidgetTypeEnum.LARGE.value) {
                val defaultResource = getDrawableId(context, "default_evolwidget_l")
                views.setImageViewResource(R.id.widget_function_empty_img_big, defaultResource)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
