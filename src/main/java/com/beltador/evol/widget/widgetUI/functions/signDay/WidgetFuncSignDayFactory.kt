/*
 * Supplies the item views for a sign-day collection widget. onDataSetChanged reads the widget id
 * and an optional item layout from the intent, loads the role id, and fills dataList with
 * showDayCount consecutive days of the current month. getCount and getViewAt then read that list,
 * turning each DataItem's names into drawables and a text colour through getDrawableId and
 * getColor. "Today" is the device clock moved back five hours. Each cell's images and colour
 * depend on whether its day is before, equal to or after today. onCreate and onDestroy do nothing,
 * so the list is empty until the first refresh.
 */
package com.beltador.evol.widget.widgetUI.functions.signDay

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.beltador.evol.widget.R
import com.beltador.evol.widget.manager.WidgetsManager
import com.beltador.evol.widget.utils.getColor
import com.beltador.evol.widget.utils.getDrawableId
import com.beltador.evol.widget.widgetData.SignDay
import com.beltador.evol.widget.widgetData.WidgetLocalDataRepository
import java.util.Calendar
import java.util.Date

class WidgetFuncSignDayFactory(
    val context: Context,
    val intent: Intent?
) : RemoteViewsService.RemoteViewsFactory {
    private val TAG = "SignDayFactory"

    /**
     * Indexed by DAY_OF_WEEK minus 1, so index 0 is Sunday and 6 is Saturday; the repeated letters
     * give both Tuesday and Thursday the "t" suffix.
     */
    private val Week_Ing =
        arrayOf("s", "m", "t", "w", "t", "f", "s")
    private var dataList: MutableList<DataItem> = mutableListOf()
    /**
     * Role id written into every role-specific resource name; it stays 1 when no widget base is
     * found.
     */
    private var maleId: Int = 1
    private var signDays: ArrayList<SignDay>? = null
    private var showDayCount: Int = 5
    private var appWidgetId = -1
    private val curDayColor = "#fffced"
    private val otherDayColor = "#ceb391"
    /**
     * Default cell layout, replaced by the intent's "GridItemViewLayout" extra whenever that extra
     * is not -1.
     */
    private var itemLayout = R.layout.widget_function_sign_day_grid_item
    override fun onCreate() {

    }

    override fun onDataSetChanged() {
        Log.d(TAG, "onDataSetChanged: widgetId = $appWidgetId ")
        initData()
    }

    private fun initData() {
        intent?.apply {
            // A missing widget id extra leaves -1, and that id is what the record lookup below
            // receives.
            appWidgetId = getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
            Log.d(TAG, "onCreate: widgetId = $appWidgetId")
            val id = getIntExtra("GridItemViewLayout", -1)
            if (id != -1) itemLayout = id
        }
        dataList = mutableListOf()
        val localWidget = WidgetsManager.getLocalPreferencesInfoByWidgetId(appWidgetId, context)
        // No record or a negative selection picks the first group, as the widget itself does.
        val widgetBaseIndex = (localWidget?.widgetBaseSelectedId ?: 0).let { if (it < 0) 0 else it }
        val widgetBase = localWidget?.widget?.widgetBases?.get(widgetBaseIndex)

        maleId = widgetBase?.roleId ?: 1

        val localData = WidgetLocalDataRepository.getLocalU3dCommonPreferencesInfo(context)
        signDays = localData?.otherData?.signDays

        val calendar =
            Calendar.getInstance().apply {
                // shift the clock back by five hours
                val actualDate =
                    timeInMillis - 1000 * 60 * 60 * 5
                val utc5 = Date(actualDate)
                time = utc5
            }

        val currentDay = calendar.get(Calendar.DATE)

        // Taken from the shifted calendar, so the first five hours of a month still count toward
        // the previous month.
        val daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

        val firstEntryDay: Int
        val lastEntryDay: Int
        // With showDayCount 5 and 31 days: today 3 gives days 1 to 5, today 29 gives 27 to 31,
        // today 15 gives 11 to 15; only the last case ends on today.
        when {
            currentDay <= showDayCount -> {
                firstEntryDay = 1
                lastEntryDay = showDayCount
            }
            currentDay > (daysInMonth - showDayCount) -> {
                firstEntryDay = daysInMonth - showDayCount + 1
                lastEntryDay = daysInMonth
            }
            else -> {
                firstEntryDay = currentDay - showDayCount + 1
                lastEntryDay = currentDay
            }
        }

        for (i in firstEntryDay..lastEntryDay) {
            // The sign status is looked up by day of month alone, with no month or year passed.
            val hadSign: Boolean = WidgetLocalDataRepository.getSignDayStatus(i, context)

            // Moving the shared calendar to day i is safe for the window because currentDay and
            // daysInMonth were read before the loop.
            calendar.set(
                Calendar.DATE,
                i
            )
            val day = calendar.get(Calendar.DATE)
            // Gives 0 to 6, matching the Week_Ing indices.
            val week = calendar.get(Calendar.DAY_OF_WEEK) - 1
            val weekImgName = getWeekImgName(currentDay, day, week)
            val signImgName = getSignImgName(currentDay, day, hadSign)
            val bgImgName = getBgImgName(currentDay, day)
            val dateNumColor = getDateNumColor(currentDay, day, hadSign)

            val dataItem =
                DataItem(day, week, hadSign, weekImgName, signImgName, bgImgName, dateNumColor)
            dataList.add(dataItem)
        }

    }

    private fun getWeekImgName(curDay: Int, day: Int, week: Int): String {
        // Future days get the "off" weekday label; today and earlier days get "on".
        return if (curDay < day) "lbl_evolwidget_m_${maleId}_week_${Week_Ing[week]}_off"
        else "lbl_evolwidget_m_${maleId}_week_${Week_Ing[week]}_on"
    }

    private fun getDateNumColor(curDay: Int, day: Int, hadSign: Boolean): String {
        // Today always uses the normal number colour, even when signed; other days pick a
        // role-specific signed or unsigned colour.
        return if (curDay == day) "widget_func_sign_num_normal"
        else if (hadSign) "widget_func_sign_num_sign_$maleId" else "widget_func_sign_num_no_sign_$maleId"

    }

    private fun getSignImgName(curDay: Int, day: Int, hadSign: Boolean): String {
        // Future days show "off"; today and past days show "on" when signed and "miss" otherwise.
        return if (curDay < day) "sign_evolwidget_m_${maleId}_off" else if (hadSign) "sign_evolwidget_m_${maleId}_on" else "sign_evolwidget_m_${maleId}_miss"
    }

    private fun getBgImgName(curDay: Int, day: Int): String {
        // Only today's background is role-specific; every other day shares one background.
        return if (curDay == day) "back_evolwidget_m_${maleId}_calendarbg_today" else "back_evolwidget_m_calendarbg"
    }

    override fun onDestroy() {

    }

    /**
     * dataList stays empty until onDataSetChanged has run.
     */
    override fun getCount(): Int {
        return dataList.size
    }

    override fun getViewAt(position: Int): RemoteViews {
        // position indexes straight into dataList, and each call builds a fresh RemoteViews from
        // the current itemLayout.
        val data: DataItem = dataList[position]
        val remoteViews = RemoteViews(context.packageName, itemLayout)
        remoteViews.apply {
            //grid_item bgImg
            setImageViewResource(
                R.id.widget_func_grid_item_date_bg_img,
                getDrawableId(context, data.bgImgName)
            )
            //grid_item hadsignImg
            setImageViewResource(
                R.id.widget_date_item_date_sign,
                getDrawableId(context, data.signImgName)
            )
            //grid_item week img
            setImageViewResource(
                R.id.widget_func_grid_item_week_img,
                getDrawableId(context, data.weekImgName)
            )
            //grid_item date num
            setTextViewText(R.id.widget_func_grid_item_date_txt, data.day.toString())
            //grid_item date num color
            val color = getColor(context, data.dateNumColorName)
            setTextColor(R.id.widget_func_grid_item_date_txt, color)

        }
        return remoteViews
    }

    /**
     * Returning null lets the host show its default loading view.
     */
    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount(): Int = 1

    /**
     * Ids equal positions, so position 3 has id 3L.
     */
    override fun getItemId(position: Int): Long = 1L * position

    override fun hasStableIds(): Boolean = true
}
