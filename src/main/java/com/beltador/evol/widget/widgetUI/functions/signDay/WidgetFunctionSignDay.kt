/*
 * Renders the sign-day widget: it picks a layout for each size class, then fills a RemoteViews
 * with a background image, the English month name in the role's colour, and a day grid bound to
 * WidgetFuncSignDayService. updateWidgetUI drives every step from widgetLocalData. It chooses the
 * selected WidgetBase and reads the shared u3d common data, which both the background step and the
 * grid step use. The layout id passed in decides, through getGridViewRemoteViews, which grid item
 * layout the service receives. The background depends on a time window and on the day's sign
 * status, and network-loaded images report back through the callback.
 */
package com.beltador.evol.widget.widgetUI.functions.signDay

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews

import com.beltador.evol.widget.R
import com.beltador.evol.widget.base.BaseWidget
import com.beltador.evol.widget.model.DateWidgetModel
import com.beltador.evol.widget.utils.isPortrait
import com.beltador.evol.widget.utils.isTablet
import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.utils.setImageViewBitmapAndMatrixByFile
import com.beltador.evol.widget.utils.setImageViewBitmapAndMatrixByRetrofit
import com.beltador.evol.widget.utils.getColor
import com.beltador.evol.widget.widgetData.EvolResourceType
import com.beltador.evol.widget.widgetData.EvolWidgetFunctionEnum
import com.beltador.evol.widget.widgetData.ViewMapType
import com.beltador.evol.widget.widgetData.WidgetBase
import com.beltador.evol.widget.widgetData.WidgetCommonConfig
import com.beltador.evol.widget.widgetData.WidgetLocal
import com.beltador.evol.widget.widgetData.WidgetLocalDataRepository

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WidgetFunctionSignDay(widgetLocalData: WidgetLocal?, appWidgetId: Int, context: Context) :
    BaseWidget(widgetLocalData, appWidgetId, context) {

    /**
     * Only the Larger entry varies: tablets in landscape get the large layout, and every other
     * case reuses the normal one, so on phones Larger and Normal map to the same id.
     */
    override fun getLayoutIds(widgetType: Int): Map<ViewMapType, Int> {
        val isPortrait = context.isPortrait()
        val largerLayout = if (context.isTablet() && !isPortrait) {
            logD("====SignDay Larger choose large layout ")
            R.layout.widget_function_sign_day_large
        } else {
            logD("====SignDay Larger choose normal layout ")
            R.layout.widget_function_sign_day
        }
        val layoutIdMap: Map<ViewMapType, Int> = mapOf(
            ViewMapType.SMALL to R.layout.widget_function_sign_day_small,
            ViewMapType.Normal to R.layout.widget_function_sign_day,
            ViewMapType.Larger to largerLayout
        )
        return layoutIdMap
    }

    override fun updateWidgetUI(
        views: RemoteViews,
        layoutId: Int,
        callback: () -> Unit
    ) {
        // Any exception from the steps below, such as an out-of-range base index, is printed and
        // swallowed, and every step after the throw is left unapplied on views.
        try {
            // A null widgetLocalData skips every update; otherwise the steps run in order:
            // background, month text, month colour, then grid.
            widgetLocalData?.let { adWidgetResponse ->
                logD("sign day widgetType is $widgetType")
                //第幾個tag,預設:0
                val widgetBaseId = adWidgetResponse.widgetBaseSelectedId.let {
                    // Negative selected ids clamp to 0, so -1 selects the first WidgetBase.
                    if (it < 0) 0 else it
                }
                //挑選所選的那一組role資料
                val widgetBase = adWidgetResponse.widget.widgetBases[widgetBaseId]
                //取得u3d common資料 如日簽天數等資料
                val commonData = WidgetLocalDataRepository.getLocalU3dCommonPreferencesInfo(context)

                val roleId = widgetBase.roleId

                //更新背景圖片
                updateBgImg(views, commonData, widgetBase, callback)

                //設置現在時間月份字串 ex:January,February...
                // Before 05:00 the previous day's month shows, as in the grid.
                val date = Date(System.currentTimeMillis() - 1000 * 60 * 60 * 5)
                // Shifting back 18,000,000 ms (five hours) means that at 04:30 on 1 March the
                // formatted date is 23:30 on the last day of February, which gives FEBRUARY after
                // uppercasing; SimpleDateFormat applies the device's default time zone.
                val sdf = SimpleDateFormat("MMMM", Locale.ENGLISH)
                val monthName = sdf.format(date)
                views.setTextViewText(
                    R.id.widget_function_sign_day_month_eng_txt,
                    monthName.uppercase()
                )

                logD(monthName)
                //刷新月份與日期數字樣色
                refreshMonthAndDataColor(views, roleId)
                //刷新簽到gridView
                updateGridView(views, commonData, widgetBase, layoutId, callback)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 刷新月份與天樣色
     */
    private fun refreshMonthAndDataColor(views: RemoteViews?, roleId: Int) {
        // The colour is looked up by resource name, so roleId 3 reads widget_func_month_color_3.
        views?.let { item ->
            val monthColor = getColor(context, "widget_func_month_color_$roleId")
            item.setTextColor(
                R.id.widget_function_sign_day_month_eng_txt,
                monthColor
            )

        }
    }

    /**
     * 更新背景圖片
     */
    private fun updateBgImg(
        views: RemoteViews?,
        commonConfig: WidgetCommonConfig?,
        widgetInfo: WidgetBase,
        callback: () -> Unit
    ) {
        views?.let {
            //系統日期
            val curSystemTime = commonConfig?.otherData?.curSystemDate
            //負向反饋時間
            val negativeTime = commonConfig?.qqbabyNegativeFeedback
            //刷新時間
            val refreshTime = commonConfig?.qqbabyRefreshTime
            logD("sign day refreshTime = $refreshTime， "+"negativeTime = $negativeTime， "+"curSystemTime = $curSystemTime")
            //取得對應圖片資料
            val resource = if (WidgetLocalDataRepository.isWithinTimeRange(
                    refreshTime,
                    negativeTime,
                    curSystemTime
                )
            ) {
                // When isWithinTimeRange holds for these three values, the NORMAL image is used
                // whatever the sign status.
                widgetInfo.resources[EvolResourceType.NORMAL.value]
            } else {
                // Outside that window, getSignDayStatus for curSystemTime picks GOOD when the day
                // is signed and NEGATIVE when it is not.
                val signded = WidgetLocalDataRepository.getSignDayStatus(
                    curSystemTime,
                    context
                )
                logD("sign day signed = $signded")
                if (signded) {
                    widgetInfo.resources[EvolResourceType.GOOD.value]
                } else {
                    widgetInfo.resources[EvolResourceType.NEGATIVE.value]
                }
            }
            // If no resource exists for the chosen type, the background image is left as it was.
            resource?.let { item ->
                val imageName = item.uri
                logD("sign day imageName is $imageName")
                val image = imageName

                //設置背景圖片
                item.apply {
                    val viewId = R.id.widget_function_sign_day_bg_img
                    val defaultResource = R.drawable.default_evolwidget_m
                    //1: 本地檔案
                    if (location == 1) {
                        // The local-file branch does not invoke callback; only the Retrofit loader
                        // below receives it, through its trailing lambda.
                        views?.setImageViewBitmapAndMatrixByFile(
                            context,
                            viewId,
                            image
                        )
                    } else {
                        // Passes defaultResource, the image name, appWidgetId and the SIGNDAY
                        // function value to the network loader; callback runs when the loader
                        // calls its completion lambda.
                        views?.setImageViewBitmapAndMatrixByRetrofit(
                            context,
                            viewId,
                            defaultResource,
                            image,
                            DateWidgetModel(),
                            appWidgetId,
                            EvolWidgetFunctionEnum.SIGNDAY.value
                        ) {
                            callback()
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新grid view
     */
    private fun updateGridView(
        views: RemoteViews?,
        commonConfig: WidgetCommonConfig?,
        widgetInfo: WidgetBase,
        layoutId: Int,
        callback: () -> Unit
    ) {
        views?.let {
            // The intent carries the widget id and the grid item layout as extras for the remote
            // adapter service.
            val serviceIntent = Intent(context, WidgetFuncSignDayService::class.java)
            val widgetId = appWidgetId
            serviceIntent.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                widgetId
            )

            //Grid item layout
            val gridItemLayout = getGridViewRemoteViews(layoutId)
            // layoutStr is used only to build the intent's data URI below.
            val layoutStr: String = when (gridItemLayout) {
                R.layout.widget_function_sign_day_grid_item_small -> "Small"
                R.layout.widget_function_sign_day_grid_item -> "Normal"
                R.layout.widget_function_sign_day_grid_item_large -> "Large"
                else -> {
                    "Nothing"
                }
            }

            serviceIntent.putExtra("GridItemViewLayout", gridItemLayout)

            //使RemoteView 看起來相同事件時，主鍵可接收不同的除存序列
            serviceIntent.data = Uri.parse("http://signDay$widgetId$layoutStr")
            //設置關聯
            it.setRemoteAdapter(
                R.id.widget_function_sign_day_sign_list,
                serviceIntent
            )

            // notifyAppWidgetViewDataChanged makes the host call onDataSetChanged on the list's
            // factory, so the grid reloads even when the adapter intent is unchanged.
            val appWidgetManager = AppWidgetManager.getInstance(context)
            //通知數據改變
            appWidgetManager.notifyAppWidgetViewDataChanged(
                appWidgetId,
                R.id.widget_function_sign_day_sign_list
            )
        }
    }

    /**
     * Maps a widget layout to its grid item layout; any unmatched layout id falls back to the
     * normal grid item.
     */
    private fun getGridViewRemoteViews(layoutId: Int): Int {
        var gridItemLayout = R.layout.widget_function_sign_day_grid_item
        when (layoutId) {
            R.layout.widget_function_sign_day_small -> {
                gridItemLayout = R.layout.widget_function_sign_day_grid_item_small
            }
            R.layout.widget_function_sign_day -> {
                gridItemLayout = R.layout.widget_function_sign_day_grid_item
            }
            R.layout.widget_function_sign_day_large -> {
                gridItemLayout = R.layout.widget_function_sign_day_grid_item_large
            }
        }
        return gridItemLayout
    }

}
