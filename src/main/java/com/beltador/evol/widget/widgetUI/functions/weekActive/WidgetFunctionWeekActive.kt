/*
 * Renders a home-screen widget that shows the current week's activity progress for one role.
 * updateWidgetUI takes the role from the selected widget base and then runs the refresh helpers in
 * order: month and Monday–Sunday day numbers, role colours and icons, the role's progress bar and
 * slider marker, the grid adapter service, and last the background image. The roleId field must be
 * set before the helpers read it. The grid item layout is derived from whichever widget layout is
 * being filled. When the background is fetched over the network, the caller's callback runs once
 * the image arrives.
 */
package com.beltador.evol.widget.widgetUI.functions.weekActive

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import com.beltador.evol.widget.R
import com.beltador.evol.widget.base.BaseWidget
import com.beltador.evol.widget.model.DateWidgetModel
import com.beltador.evol.widget.utils.getColor
import com.beltador.evol.widget.utils.getDrawableId
import com.beltador.evol.widget.utils.getId
import com.beltador.evol.widget.utils.isPortrait
import com.beltador.evol.widget.utils.isTablet
import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.utils.setImageViewBitmapAndMatrixByFile
import com.beltador.evol.widget.utils.setImageViewBitmapAndMatrixByRetrofit
import com.beltador.evol.widget.utils.isTimestampInCurrentWeek
import com.beltador.evol.widget.widgetData.EvolResourceType
import com.beltador.evol.widget.widgetData.EvolWidgetFunctionEnum
import com.beltador.evol.widget.widgetData.ViewMapType
import com.beltador.evol.widget.widgetData.WidgetBase
import com.beltador.evol.widget.widgetData.WidgetLocal
import com.beltador.evol.widget.widgetData.WidgetLocalDataRepository
import com.beltador.evol.widget.widgetData.WidgetWeekActiveData
import com.beltador.evol.widget.widgetData.WidgetWeekActiveProcessItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class WidgetFunctionWeekActive(widgetLocalData: WidgetLocal?, appWidgetId: Int, context: Context): BaseWidget(widgetLocalData, appWidgetId, context) {

    private val tag: String = "WidgetFunctionWeekActive"
    /**
     * Starts at 1 and is overwritten from the selected widget base on every updateWidgetUI call;
     * helpers build drawable and colour resource names from it.
     */
    private var roleId = 1

    override fun getLayoutIds(widgetType: Int): Map<ViewMapType, Int> {
        var bigViewId  = 0

        var isPort = context.isPortrait()

        // The Larger slot gets the large layout only on a tablet in landscape; otherwise Normal
        // and Larger share the same layout.
        if (context.isTablet() && !isPort){
            // 如果是平板的横屏，才选用大的plus
            logD("====WeekActive Larger choose large layout ")

            bigViewId = R.layout.widget_function_week_active_large

        }else{

            logD("====WeekActive Larger choose normal layout ")
            bigViewId = R.layout.widget_function_week_active
        }

        return mapOf(
            ViewMapType.SMALL to R.layout.widget_function_week_active_small,
            ViewMapType.Normal to R.layout.widget_function_week_active,
            ViewMapType.Larger to bigViewId
        )
    }

    override fun updateWidgetUI(
        views: RemoteViews,
        layoutId: Int,
        callback: () -> Unit
    ) {
        try {

            // Without local widget data nothing is drawn and the callback is never invoked.
            var widgetInfo = widgetLocalData ?: return

            logD("widgetType is " + widgetType, tag)
            // A negative selection is clamped to the first base, e.g. -1 picks index 0; an index
            // past the list's end throws and is caught below.
            val baseSelectId = if (widgetInfo.widgetBaseSelectedId < 0) 0 else widgetInfo.widgetBaseSelectedId

            val roleWidgetInfo = widgetInfo.widget.widgetBases[baseSelectId]

            roleId = roleWidgetInfo.roleId

            // This may be null; the progress helper then returns early and the background falls
            // back to the NORMAL resource type.
            val weekActiveData = WidgetLocalDataRepository.getLocalU3dWeekActiveInfo(context)

            // refresh the weekly info
            refreshMonthAndWeeklyInfo(views, roleId)

            refreshMonthAndWeeklyColor(views, roleId)

            // refresh the process
            refreshWeeklyProcessInfo(views, weekActiveData, roleId)

            refreshGridView(views, layoutId)
            // refresh the role bg img
            refreshRoleBgImg(views, roleWidgetInfo, weekActiveData, callback)
        } catch (e: Exception) {
            // Any exception stops the remaining refresh steps, leaving the views partly filled and
            // the callback uncalled.
            e.printStackTrace()
        }

    }


    private fun refreshMonthAndWeeklyInfo(
        views: RemoteViews?,
        roleId: Int
    ) {

        views?.let {remote ->



            // set the month
            val sdf = SimpleDateFormat("MMMM", Locale.ENGLISH)
            // English full month name in upper case, e.g. "MARCH", taken from the unshifted
            // current time.
            val eMonth = sdf.format(Date()).uppercase()

            var monthEngText = eMonth

            remote.setTextViewText(R.id.widget_function_week_active_month_eng_txt, monthEngText)


            val nCal = Calendar.getInstance()
            // With Monday as the first day, setting DAY_OF_WEEK to SUNDAY below lands at the end
            // of the week rather than the Sunday before Monday.
            nCal.firstDayOfWeek = Calendar.MONDAY

            nCal.get(Calendar.DAY_OF_WEEK)
            var nTime = nCal.timeInMillis
            // 减去5小时
            nTime -= 5 * 3600 * 1000;

            // Shifting back five hours makes the week roll over at 05:00 Monday, e.g. Monday 03:00
            // becomes Sunday 22:00, so the previous Monday–Sunday range is still shown.
            nCal.time = Date(nTime)

            val mon = nCal.clone() as Calendar
            val sun = nCal.clone() as Calendar
            // Setting DAY_OF_WEEK keeps the week of the shifted date and only moves within it.
            mon.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            sun.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)

            // Only day-of-month numbers are shown, so a week crossing months reads like "27" to
            // "2".
            val sdf2 = SimpleDateFormat("d", Locale.getDefault())
            logD("${sdf2.format(mon.time)} (M) ~ ${sdf2.format(sun.time)} (S)", tag)

            // set the month start of this week and end of this week
            val startDate = sdf2.format(mon.time)
            val endDate = sdf2.format(sun.time)

            remote.setTextViewText(R.id.widget_function_week_active_week_start_txt, startDate)
            remote.setTextViewText(R.id.widget_function_week_active_week_end_txt, endDate)

            // set the sign icons
            val startIconName = "lbl_evolwidget_m_${roleId}_week_m_on"
            val toIconName = "sign_evolwidget_m_${roleId}_to"
            val endIconName = "lbl_evolwidget_m_${roleId}_week_s_on"

            // Icon names are built from roleId, so each role needs its own set of these drawables.
            val startIconResId = context.getDrawableId(startIconName)
            val endIconResId = context.getDrawableId(endIconName)
            val toIconResId = context.getDrawableId(toIconName)


            remote.setImageViewResource(R.id.widget_function_week_active_week_start_icon, startIconResId)
            remote.setImageViewResource(R.id.widget_function_week_active_week_to_icon, toIconResId)
            remote.setImageViewResource(R.id.widget_function_week_active_week_end_icon, endIconResId)

        }

    }

    private fun refreshMonthAndWeeklyColor(
        views: RemoteViews?,
        roleId: Int
    ) {

        views?.let {remote ->

            val monthEngTxtColorName = "widget_func_month_color_${roleId}"
            val weeklySignTxtColorName = "widget_func_data_num_color_${roleId}"

            // Colour resources are looked up by role-specific names, mirroring the icon naming
            // above.
            val monthTxtColor = context.getColor(monthEngTxtColorName)
            val weeklySignTxtColor = context.getColor(weeklySignTxtColorName)

            remote.setTextColor(R.id.widget_function_week_active_week_start_txt, weeklySignTxtColor)
            remote.setTextColor(R.id.widget_function_week_active_week_end_txt, weeklySignTxtColor)
            remote.setTextColor(R.id.widget_function_week_active_month_eng_txt, monthTxtColor)

        }

    }

    private fun refreshWeeklyProcessInfo(
        views: RemoteViews?,
        weekActiveData: WidgetWeekActiveData?,
        roleId: Int
    ) {

        views?.let { remote ->

            weekActiveData ?: return

            // set the data
            val curProcessWeekActive = weekActiveData.curCount
            val curProcessWeekActiveTime = weekActiveData.time
            // The stored time is treated as seconds and converted to milliseconds, then checked
            // against the current week in the data's own time zone.
            val isInThisWeek = isTimestampInCurrentWeek((curProcessWeekActiveTime * 1000).toLong(), weekActiveData.timeZone)
            // Fraction scaled to a percentage and truncated, e.g. 0.376 becomes 37.
            val curProgress = (weekActiveData.progress * 100).toInt()

            logD("weekActiveData.progress : ${weekActiveData.progress}, weekActiveData${weekActiveData} ")

            logD(".progress : ${curProgress}")
            logD(".roleId : ${roleId}")

            // if not is in this week set progress to 0  (max value is 50 so we use 100 to calculate)
            val endProcessProgress = if (isInThisWeek) curProgress else 0

            // Data from an earlier week shows a count of 0 and an empty bar instead of stale
            // values.
            val endProcessWeekActive = if (isInThisWeek) curProcessWeekActive else 0

            logD(".after progress: ${endProcessProgress}-isInThisWeek : ${isInThisWeek}")

            // set the txt
            remote.setTextViewText(R.id.widget_func_week_active_process_desc_txt, endProcessWeekActive.toString())

            // set the progressing progress
            val progressingBarIdsMap = mapOf(
                1 to R.id.widget_func_week_active_process_1,
                2 to R.id.widget_func_week_active_process_2,
                3 to R.id.widget_func_week_active_process_3,
                4 to R.id.widget_func_week_active_process_4,
                8 to R.id.widget_func_week_active_process_8
            )

            // Only roles 1, 2, 3, 4 and 8 have a bar; for any other role all five stay invisible.
            for ((curRoleId, progressingId) in progressingBarIdsMap){
                if (roleId == curRoleId){
                    remote.setViewVisibility(progressingId, View.VISIBLE)
                    // The bar's maximum is 100, matching the percentage computed above.
                    remote.setProgressBar(progressingId, 100, endProcessProgress, false)
                }else{
                    // 设为INVISIBLE，仍然占位
                    remote.setViewVisibility(progressingId, View.INVISIBLE)
                }
            }

            // set the slider icon and position
            var sliderIconIdName = "sign_evolwidget_m_${roleId}_now"
            var sliderIconId = context.getDrawableId(sliderIconIdName)
            remote.setImageViewResource(R.id.widget_func_week_process_slider_icon, sliderIconId)

            // At most one of the 50 helper views is visible, the one at endProcessProgress/2 with
            // integer division. For example, 37 shows helper 18 and 100 shows helper 50, while 0
            // or 1 gives index 0, so every helper is hidden.
            for (i in 1..50){
                val progressIsVisibleName = "widget_func_week_process_slider_help_${i}"
                val viewId = context.getId(progressIsVisibleName)

                remote.setViewVisibility(viewId, if (i == endProcessProgress/2) View.VISIBLE else View.GONE)
            }

        }
    }

    private fun refreshGridView(views: RemoteViews?, layoutId: Int){


        views?.let { remote ->

            // set the grid view
            val signGridViewIntent = Intent(context, WidgetFuncWeekActiveService::class.java).apply {
                // The service receives the widget id so its factory can fill this widget's grid.
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }

            val itemLayout = getGridViewRemoteViews(layoutId)

            // The key is added to the URI below so that each item layout yields a distinct intent.
            val itemLayoutKey = when(itemLayout){
                R.layout.widget_function_week_active_item_small -> "Small"
                R.layout.widget_function_week_active_item -> "Normal"
                R.layout.widget_function_week_active_item_large -> "Large"
                else -> "Nothing"
            }


            signGridViewIntent.putExtra("GridItemViewLayout", itemLayout)
            signGridViewIntent.data = Uri.parse("http://weekActive${appWidgetId}${itemLayoutKey}")
            remote.setRemoteAdapter(R.id.widget_func_week_active_sign_grid, signGridViewIntent)

            val appWidgetMgr = AppWidgetManager.getInstance(context)
            // Forces the grid's factory to reload its items after the adapter is (re)attached.
            appWidgetMgr.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_func_week_active_sign_grid)

        }


    }

    /**
     * 获取grid的远程布局
     * @param layoutId グリッドのレイアウトID
     * @return ID R.layout.xxx
     */
    private fun getGridViewRemoteViews(layoutId: Int): Int {
        // Any layout not listed falls back to the sign-day grid item, which the key above maps to
        // "Nothing".
        return when(layoutId){
            R.layout.widget_function_week_active_small -> R.layout.widget_function_week_active_item_small
            R.layout.widget_function_week_active -> R.layout.widget_function_week_active_item
            R.layout.widget_function_week_active_large -> R.layout.widget_function_week_active_item_large
            else -> R.layout.widget_function_sign_day_grid_item
        }
    }


    /**
     * 刷新背景图
     */
    private fun refreshRoleBgImg(
        views: RemoteViews?,
        widgetInfo: WidgetBase,
        weekActiveData: WidgetWeekActiveData?,
        callback: () -> Unit
    ) {
        views?.let {remote ->

            // 根据资源类型获取背景图资源
            val resourceType = weekActiveData?.let {
                // A missing data object or a null resource type both resolve to the NORMAL
                // resource.
                it.resourceType ?: EvolResourceType.NORMAL.value
            } ?: EvolResourceType.NORMAL.value
            // With no resource of that type the background is left untouched and the callback is
            // not called.
            val imageResource = widgetInfo.resources[resourceType]
            imageResource?.let {
                val imageName = it.uri
                logD("week active imageName = ${imageName}", tag)
                val bgResId = R.id.widget_function_week_active_bg_img
                // Location 1 reads the image from a local file; any other value fetches it over
                // the network, showing the default drawable until it loads.
                if (imageResource.location == 1) {
                    remote.setImageViewBitmapAndMatrixByFile(context, bgResId, imageName)
                } else {
                    logD("imageName is ${imageName}", tag)
                    // 通过接口获得背景图，然后自动刷新页面
                    remote.setImageViewBitmapAndMatrixByRetrofit(
                        context,
                        bgResId,
                        R.drawable.default_evolwidget_m,
                        imageName,
                        DateWidgetModel(),
                        appWidgetId,
                        EvolWidgetFunctionEnum.WEEKACTIVE.value
                    ) {
                        // 网络图更新后，就需要通知AppWidgetManager接收并且刷新widget了
                        callback()
                    }
                }
            }
        }
    }


    /**
     * Maps an activity count to a percentage position by linear interpolation between milestones.
     * Each milestone sits at the midpoint of its minp and maxp, and the first milestone has a
     * zero-count start at position 0. The loop stops at the first milestone whose needCount
     * reaches activeValue and returns 0 if none does. processInfoCount must not exceed the list
     * size. Example: milestones (20, midpoint 0.2) and (40, midpoint 0.5) with activeValue 30 give
     * (0.3·10/20 + 0.2)·100 = 35.
     */
    private fun getProcessValue(
        activeValue: Int = 0,
        processInfoCount: Int,
        progressInfoList: ArrayList<WidgetWeekActiveProcessItem>,
    ): Int{
        var result = 0f
        for (idx in 0 until processInfoCount){
            val item = progressInfoList[idx]
            // For index 0 the previous item is unused, since both previous values are forced to
            // zero below.
            val preItem = if (idx==0) progressInfoList[0] else progressInfoList[idx-1]

            val processWeekActive = item.needCount
            val curProcessIndex = (item.maxp + item.minp)/2f
            val preProcessWeekActive = if (idx==0) 0 else preItem.needCount
            val preProcessIndex = if (idx==0) 0f else (preItem.maxp+preItem.minp)/2f

            logD("processWeekActive: $processWeekActive, preProcessWeekActive: $preProcessWeekActive, ", tag)
            logD("curProcessIndex: $curProcessIndex, preProcessIndex: $preProcessIndex, ", tag)

            if (processWeekActive >= activeValue){
                val nowProcess = (curProcessIndex - preProcessIndex)*(activeValue-preProcessWeekActive)/(processWeekActive-preProcessWeekActive)
                logD("nowProcess: $nowProcess, ", tag)

                result += (nowProcess + preProcessIndex)*100
                break
            }
        }

        logD("get process ${result.toInt()}", tag)
        // Truncation toward zero drops any fractional percentage.
        return result.toInt()
    }


}
