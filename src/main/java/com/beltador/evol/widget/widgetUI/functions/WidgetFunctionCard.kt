/*
 * Shows a card widget whose single image comes from the selected widget base's RESOURCE entry.
 * updateWidgetUI reads widgetLocalData and widgetType from BaseWidget. It shows only the
 * sub-layout for the current size and picks that size's image view and placeholder drawable. The
 * image then loads from a local file or through the Retrofit-based helper, which is the only path
 * that receives the callback. Any exception is printed and swallowed, so the views stay as far as
 * they had been set.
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

open class WidgetFunctionCard(widgetLocalData: WidgetLocal?, appWidgetId: Int, context: Context) :
    BaseWidget(widgetLocalData, appWidgetId, context) {

    /**
     * Both Normal and Larger default to widget_function_card, and Larger switches to the large
     * card only on a tablet held in landscape, so phones and portrait tablets get the same layout
     * for both.
     */
    override fun getLayoutIds(widgetType: Int): Map<ViewMapType, Int> {
        val inPortrait = isPortrait(context)
        val internetCard  = if(isTablet(context) && !inPortrait) {
            "====card Larger choose large layout ".logD()
            R.layout.widget_function_card_large
        }else{
            "====card Larger choose normal layout ".logD()
            R.layout.widget_function_card
        }
        return mapOf(
            ViewMapType.SMALL to R.layout.widget_function_card_small,
            ViewMapType.Normal to R.layout.widget_function_card,
            ViewMapType.Larger to internetCard
        )
    }
    override fun updateWidgetUI(
        views: RemoteViews,
        layoutId: Int,
        callback: () -> Unit
    ) {
        try {
            // With no local data the method returns before touching the views, and the callback is
            // not invoked.
            widgetLocalData?:return

            val widgetType = this.widgetType
            "widgetType is $widgetType".logD()
            // Exactly one container stays visible when widgetType is SMALL, MEDIUM or LARGE; any
            // other value hides all three.
            views.setViewVisibility(R.id.widget_function_card_layout_small, if (widgetType == EvolWidgetTypeEnum.SMALL.value) View.VISIBLE else View.GONE)
            views.setViewVisibility(R.id.widget_function_card_layout_medium, if (widgetType == EvolWidgetTypeEnum.MEDIUM.value) View.VISIBLE else View.GONE)
            views.setViewVisibility(R.id.widget_function_card_layout_large, if (widgetType == EvolWidgetTypeEnum.LARGE.value) View.VISIBLE else View.GONE)

            // A negative selection id falls back to the first base: -1 gives index 0, while 2
            // gives index 2. An id past the end of widgetBases throws and lands in the catch
            // below.
            val selectedType = if (widgetLocalData.widgetBaseSelectedId < 0) 0 else widgetLocalData.widgetBaseSelectedId
            val widgetBase = widgetLocalData.widget.widgetBases[selectedType]
            val resourceUri = widgetBase.resources[EvolResourceType.RESOURCE.value]

            // Without a RESOURCE entry the containers are already set but no image is loaded.
            if (resourceUri != null) {
                var defaultResource = R.drawable.default_evolwidget_s
                var viewId = R.id.widget_function_card_img_small
                var isBaseBoxLarge = false
                // Picks the target image view and placeholder for the size. SMALL and LARGE pass
                // isBaseBoxLarge as true, while MEDIUM and unknown types pass false. Unknown types
                // fall back to the small view and drawable.
                when (widgetType) {
                    EvolWidgetTypeEnum.SMALL.value->{
                        defaultResource = R.drawable.default_evolwidget_s
                        viewId = R.id.widget_function_card_img_small
                        isBaseBoxLarge = true
                    }
                    EvolWidgetTypeEnum.MEDIUM.value->{
                        defaultResource = R.drawable.default_evolwidget_m
                        viewId = R.id.widget_function_card_img_medium
                        isBaseBoxLarge = false
                    }
                    EvolWidgetTypeEnum.LARGE.value->{
                        defaultResource = R.drawable.default_evolwidget_l
                        viewId = R.id.widget_function_card_img_large
                        isBaseBoxLarge = true
                    }
                    else->{
                        defaultResource = R.drawable.default_evolwidget_s
                        viewId = R.id.widget_function_card_img_small
                        isBaseBoxLarge = false
                    }
                }

                val resourceUrl = resourceUri.uri
                "imageName is $resourceUrl".logD()

                // Location 1 loads from a file path. Every other location goes through the
                // download helper with the size's placeholder, tagged with the CARDSHOW function
                // value.
                if (resourceUri.location == 1) {
                    views.setImageViewBitmapAndMatrixByFile(context, viewId, resourceUrl)
                } else {
                    views.setImageViewBitmapAndMatrixByRetrofit(
                        context,
                        viewId,
                        defaultResource,
                        resourceUrl,
                        DateWidgetModel(),
                        appWidgetId,
                        EvolWidgetFunctionEnum.CARDSHOW.value,
                        isBaseBoxLarge,
                        callback = {
                            callback()
                        }
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
