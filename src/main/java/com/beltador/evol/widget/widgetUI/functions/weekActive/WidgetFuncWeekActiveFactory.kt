/*
 * Supplies the rows of the weekly-activity list. onDataSetChanged rebuilds dataList from the
 * intent extras, the widget's stored settings and the u3d week-active data, and getViewAt renders
 * each row from that list. initData also sets the shared fields maleId, isInThisWeek and
 * curWeekActive that getViewAt reads, so rows reflect current data only after a refresh. Each
 * row's image, text, role icon and colour follow from whether its needCount is zero and whether
 * curWeekActive reaches it within the current week.
 */
package com.beltador.evol.widget.widgetUI.functions.weekActive

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.beltador.evol.widget.R
import com.beltador.evol.widget.manager.WidgetsManager
import com.beltador.evol.widget.utils.getColor
import com.beltador.evol.widget.utils.getDrawableId
import com.beltador.evol.widget.utils.getCurrentTimeByZone
import com.beltador.evol.widget.utils.isTimestampInCurrentWeek
import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.widgetData.WidgetLocalDataRepository
import com.beltador.evol.widget.widgetData.WidgetWeekActiveProcessItem

class WidgetFuncWeekActiveFactory(val context: Context, var intent: Intent?) :
    RemoteViewsService.RemoteViewsFactory {
    private val TAG = "WeekActiveFactory"
    /**
     * Stays -1 until an intent carries EXTRA_APPWIDGET_ID; initData looks up the widget's settings
     * with it.
     */
    private var appWidgetId = -1
    /**
     * Role id used in drawable and colour names; it falls back to 1 when no WidgetBase is found.
     */
    private var maleId = 1
    /**
     * Replaced by the GridItemViewLayout extra when present; every row uses this one layout, which
     * matches getViewTypeCount of 1.
     */
    private var itemLayout = R.layout.widget_function_week_active_item
    private var dataList: MutableList<WidgetWeekActiveProcessItem> = mutableListOf()
    private var isInThisWeek = false
    private var curWeekActive = 0
    override fun onCreate() {

    }

    override fun onDataSetChanged() {
        initData()
    }

    override fun onDestroy() {

    }

    /**
     * dataList is first filled in initData, so the count is 0 until
     * onDataSetChanged has run.
     */
    override fun getCount(): Int = dataList.size

    override fun getViewAt(position: Int): RemoteViews {
        val data = dataList[position]
        val views = RemoteViews(context.packageName, itemLayout)
        val inThisWeek = data.isInThisWeek
        val isZeroLevel = data.needCount == 0
        // A row counts as reached only when its needCount is positive and it is in the current
        // week; for example, curWeekActive 60 reaches needCount 50 but not 100.
        val isReach = (!isZeroLevel && data.isInThisWeek && curWeekActive >= data.needCount)
        logD("result data =$data")
        val imgId = getSignImgName(isZeroLevel, inThisWeek, isReach, maleId)
        views.setImageViewResource(
            R.id.widget_func_week_item_bg,
            context.getDrawableId(imgId)
        )
        views.setTextViewText(
            R.id.widget_func_week_item_text,
            data.needCount.toString()
        )
        // The zero-level row hides its count with GONE, while the role icon below uses INVISIBLE,
        // so unreached rows keep its space.
        views.setViewVisibility(
            R.id.widget_func_week_item_text,
            if (isZeroLevel) View.GONE else View.VISIBLE
        )
        //設置role頭像
        views.setViewVisibility(
            R.id.widget_func_week_item_role_icon,
            if (isReach) View.VISIBLE else View.INVISIBLE
        )
        if (isReach) {
            val iconId = "sign_evolwidget_m_${maleId}_arrival"
            views.setImageViewResource(
                R.id.widget_func_week_item_role_icon,
                context.getDrawableId(iconId)
            )
        }
        //字體顏色
        val colorStr = if (isReach) {
            "widget_func_week_active_item_text_color_$maleId"
        } else {
            "widget_func_week_active_text_color_normal"
        }
        // Zero-level rows keep the text colour from the layout.
        if(!isZeroLevel){
            views.setTextColor(
                R.id.widget_func_week_item_text,
                getColor(context, colorStr)
            )
        }

        return views
    }

    /**
     * Returning null lets the host show its default loading view.
     */
    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun getViewTypeCount(): Int = 1

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Ids are positions declared stable, so a row's identity is its index in dataList.
     */
    override fun hasStableIds(): Boolean = true

    /**
     *  更新數據源和布局文件
     */
    private fun initData() {
        intent?.let { baseIntent ->
            appWidgetId = baseIntent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                -1
            )
            // -1 means the extra is absent, so the previous itemLayout is kept.
            baseIntent.getIntExtra("GridItemViewLayout", -1).let {
                if (it != -1) {
                    itemLayout = it
                }
            }

        }

        // A fresh list is built on each refresh, so rows from earlier refreshes do not accumulate.
        dataList = mutableListOf()
        // With no stored settings, the selected id is 0 and maleId is 1. With no week data, the
        // time zone is 8, the time is the current time and activity is 0. The stored time is
        // treated as seconds, hence times(1000) before the week check.
        WidgetsManager.getLocalPreferencesInfoByWidgetId(appWidgetId, context).also {
            //第幾個tag,預設:0
            val widgetBaseId = (it?.widgetBaseSelectedId ?: 0).let { id -> if (id < 0) 0 else id }
            //挑選所選的那一組role資料
            val widgetBase = it?.widget?.widgetBases?.get(widgetBaseId)
            //此role id,預設:1
            maleId = widgetBase?.roleId ?: 1
            //取得u3d周活躍資料資料
            val localData = WidgetLocalDataRepository.getLocalU3dWeekActiveInfo(context)
            //伺服器時區 預設:8
            val timeZone = localData?.timeZone ?: 8
            //u3d儲存回饋的伺服器時間 預設 當前時間
            val time = localData?.time?.toLong() ?: getCurrentTimeByZone(timeZone)
            //回饋是不是原創周數
            isInThisWeek = isTimestampInCurrentWeek(time.times(1000), timeZone)
            //目前活躍度
            curWeekActive = localData?.curCount ?: 0
            //補0等級
            dataList.add(
                WidgetWeekActiveProcessItem(
                    needCount = 0,
                    minp = 0f,
                    maxp = 0.01f,
                    received = true,
                    isInThisWeek = isInThisWeek
                )
            )

            //資料
            localData?.let {
                // Every server item is stamped with the same week flag, so data from another week
                // renders all rows as not reached.
                it.progressInfoList?.forEach { item ->
                    //判斷是否原創周要做背景圖資判斷
                    item.isInThisWeek = isInThisWeek
                    dataList.add(item)
                }
            }
        }

        logD(StringBuilder("'result").append(dataList).toString())
    }

    /*
             等級圖示:
             1. 0級: integral_0
             2. 本周且達到所需活躍度: integral_arrival
             3. 其他: integral_next
             */
    private fun getSignImgName(
        isZeroLevel: Boolean,
        inThisWeek: Boolean,
        isReach: Boolean,
        maleId: Int
    ): String {
        // Zero level uses the sign_ prefix and other levels use lbl_; for example, maleId 2 at
        // zero gives sign_evolwidget_m_2_integral_0.
        val drawableName = if (isZeroLevel) {
            "sign_evolwidget_m_${maleId}_integral_0"
        } else {
            if (inThisWeek && isReach) {
                "lbl_evolwidget_m_${maleId}_integral_arrival"
            } else {
                "lbl_evolwidget_m_${maleId}_integral_next"
            }
        }
        logD("result $drawableName")
        return drawableName
    }

}
