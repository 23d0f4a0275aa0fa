/*
 * Renders a card whose image depends on preferences info read from WidgetLocalDataRepository. It
 * shows the selected base's NORMAL resource when the time-range check passes, otherwise GOOD when
 * the sign-day status for the current system date is true, otherwise NEGATIVE. Layouts, view ids,
 * size mapping and the file-or-download loading match the card widget; the download is tagged with
 * the FATBABY function value. Exceptions are printed and swallowed.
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
import com.beltador.evol.widget.widgetData.ResourceUri
import com.beltador.evol.widget.widgetData.ViewMapType
import com.beltador.evol.widget.widgetData.WidgetLocal
import com.beltador.evol.widget.widgetData.WidgetLocalDataRepository

class WidgetFunctionFatBaby(widgetLocalData: WidgetLocal?, appWidgetId: Int, context: Context) :
    BaseWidget(widgetLocalData, appWidgetId, context) {

    /**
     * Reuses the card widget's layouts, choosing the large card only on a tablet in landscape.
     */
    override fun getLayoutIds(widgetType: Int): Map<ViewMapType, Int> {

        val inPortrait = isPortrait(context)
        val internetCard  = if(isTablet(context) && !inPortrait) {
            "====FatBaby Larger choose large layout ".logD()
            R.layout.widget_function_card_large
        }else{
            "====FatBaby Larger choose normal layout ".logD()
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

            // Returns before touching the views, and without calling the callback, when there is
            // no local data.
            widgetLocalData?:return

            val widgetType = this.widgetType
            "widgetType is $widgetType".logD()
            // Only the container matching widgetType stays visible; an unknown type hides all
            // three.
            views.setViewVisibility(R.id.widget_function_card_layout_small, if (widgetType == EvolWidgetTypeEnum.SMALL.value) View.VISIBLE else View.GONE)
            views.setViewVisibility(R.id.widget_function_card_layout_medium, if (widgetType == EvolWidgetTypeEnum.MEDIUM.value) View.VISIBLE else View.GONE)
            views.setViewVisibility(R.id.widget_function_card_layout_large, if (widgetType == EvolWidgetTypeEnum.LARGE.value) View.VISIBLE else View.GONE)

            // Negative ids fall back to index 0, so -1 selects the first base; an id beyond
            // widgetBases throws into the catch.
            val selectedIndex = if (widgetLocalData.widgetBaseSelectedId < 0) 0 else widgetLocalData.widgetBaseSelectedId
            val widgetBase = widgetLocalData.widget.widgetBases[selectedIndex]
            // If the preferences info is null, all three values below are null. They are passed
            // unchecked to the repository checks.
            val localU3dCommonPreferencesInfo = WidgetLocalDataRepository.getLocalU3dCommonPreferencesInfo(context)
            val curSystemDate = localU3dCommonPreferencesInfo?.otherData?.curSystemDate
            val qqbabyRefreshTime = localU3dCommonPreferencesInfo?.qqbabyRefreshTime
            val qqbabyNegativeFeedback = localU3dCommonPreferencesInfo?.qqbabyNegativeFeedback

            var uri : ResourceUri? = null
            // The checks run in order and the first match wins, so when the time-range check
            // passes the sign-day status is never consulted. Whichever key is chosen may be
            // missing from resources, leaving uri null.
            if (WidgetLocalDataRepository.isWithinTimeRange(qqbabyRefreshTime,qqbabyNegativeFeedback,curSystemDate)) {
                uri = widgetBase.resources[EvolResourceType.NORMAL.value]
            }else if(WidgetLocalDataRepository.getSignDayStatus(curSystemDate, context)){
                uri = widgetBase.resources[EvolResourceType.GOOD.value]
            }else{
                //鞭挞
                uri = widgetBase.resources[EvolResourceType.NEGATIVE.value]
            }

            // A missing resource for the chosen state leaves the containers set but loads no
            // image.
            if (uri != null) {

                var defaultResource = R.drawable.default_evolwidget_s
                var viewId = R.id.widget_function_card_img_small
                var isBaseBoxLarge = false

                val resourceUrl = uri.uri

                // SMALL and LARGE pass isBaseBoxLarge as true, while MEDIUM and unknown types pass
                // false. Unknown types use the small view and placeholder.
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

                // Location 1 reads a local file and never calls the callback. Other locations
                // download with the size's placeholder and pass the callback through.
                if (uri.location == 1) {
                    views.setImageViewBitmapAndMatrixByFile(context, viewId, resourceUrl)
                } else {
                    views.setImageViewBitmapAndMatrixByRetrofit(
                        context,
                        viewId,
                        defaultResource,
                        resourceUrl,
                        DateWidgetModel(),
                        appWidgetId,
                        EvolWidgetFunctionEnum.FATBABY.value,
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
