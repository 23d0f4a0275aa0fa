/*
 * Builds the RemoteViews for one home-screen widget instance and pushes them to AppWidgetManager.
 * generateWidgetRemoteView records the widget's type, function and measured size, gets the layout
 * map from getLayoutIds, then inflates views in one of three ways. A single-entry map is inflated
 * directly. Several entries become a size-to-view mapping on Android 12 and later, and on older
 * versions one layout is picked by the widget's smaller dimension. Every inflated view gets a
 * click on the jump button, leading to the type's config activity when the function is NOTHING and
 * into the app otherwise. The result is kept in views.
 */
package com.beltador.evol.widget.base

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.SizeF
import android.widget.RemoteViews

import com.beltador.evol.widget.R
import com.beltador.evol.widget.activity.EvolLargeWidgetConfigActivity
import com.beltador.evol.widget.activity.EvolMediumWidgetConfigActivity
import com.beltador.evol.widget.activity.EvolSmallWidgetConfigActivity
import com.beltador.evol.widget.activity.WidgetTransparentActivity
import com.beltador.evol.widget.interfaces.WidgetInterface
import com.beltador.evol.widget.utils.getWidgetsSize
import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.utils.getCurrentTime
import com.beltador.evol.widget.widgetData.Content
import com.beltador.evol.widget.widgetData.EvolWidgetFunctionEnum
import com.beltador.evol.widget.widgetData.EvolWidgetTypeEnum
import com.beltador.evol.widget.widgetData.ViewMapType
import com.beltador.evol.widget.widgetData.WidgetLocal

import java.util.LinkedHashMap
import kotlin.math.min

abstract class BaseWidget(val widgetLocalData: WidgetLocal?, val appWidgetId: Int, val context: Context) :
    WidgetInterface {
    /**
     * Last RemoteViews built; the multi-layout branches of generateWidgetRemoteView return it, so
     * a failed build returns the previous value.
     */
    var views: RemoteViews? = null
    var widgetType = 0
    var function = 0
    /**
     * Width and height from getWidgetsSize; the pre-Android 12 path uses the smaller of the two.
     */
    var appWidgetSizePair: Pair<Int, Int> = 0 to 0
    /**
     * These three size thresholds start at the 2x2 values and are replaced by resetDiffSize on
     * each build.
     */
    var smallSize: Int = Content.VIEW_MAPPING_LAYOUT_2X2_S
    var normalSize: Int = Content.VIEW_MAPPING_LAYOUT_2X2_N
    var largeSize: Int = Content.VIEW_MAPPING_LAYOUT_2X2_L

    /**
     * An unrecognised type matches no branch and leaves the thresholds from the previous call, or
     * the defaults.
     */
    private fun resetDiffSize(widgetType: Int) {
        when {
            widgetType == EvolWidgetTypeEnum.SMALL.value -> {
                smallSize = Content.VIEW_MAPPING_LAYOUT_2X2_S
                normalSize = Content.VIEW_MAPPING_LAYOUT_2X2_N
                largeSize = Content.VIEW_MAPPING_LAYOUT_2X2_L
            }

            widgetType == EvolWidgetTypeEnum.MEDIUM.value -> {
                smallSize = Content.VIEW_MAPPING_LAYOUT_4X2_S
                normalSize = Content.VIEW_MAPPING_LAYOUT_4X2_N
                largeSize = Content.VIEW_MAPPING_LAYOUT_4X2_L
            }

            widgetType == EvolWidgetTypeEnum.LARGE.value -> {
                smallSize = Content.VIEW_MAPPING_LAYOUT_4X4_S
                normalSize = Content.VIEW_MAPPING_LAYOUT_4X4_N
                largeSize = Content.VIEW_MAPPING_LAYOUT_4X4_L
            }
        }
    }

    /**
     * Both targets bind the same button id, so an unconfigured widget opens its config page
     * instead of the app.
     */
    private fun setWidgetImageBtnClick(views: RemoteViews?, empty: Boolean) {
        if (empty) {
            setJumpToConfigPage(views)
        } else {
            setJumpIntoApp(views)
        }
    }

    private fun setJumpIntoApp(views: RemoteViews?) {
        if (views == null) return
        context.let {
            logD("set jump_app onclick")
            val launcherIntent = Intent(it, WidgetTransparentActivity::class.java)
            launcherIntent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
            // Android 12+ requires an explicit mutability flag; earlier versions use
            // FLAG_UPDATE_CURRENT, which replaces the extras of a matching existing PendingIntent.
            val intentFlag =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT

            logD("PendingIntent requestCode 1001 getActivity")
            // The intent has no widget-specific data, so every widget instance shares this
            // PendingIntent under request code 1001.
            val jump_app_pendingIntent =
                PendingIntent.getActivity(it, 1001, launcherIntent, intentFlag)
            views.setOnClickPendingIntent(R.id.widget_function_btn_jump_app, jump_app_pendingIntent)
        }
    }

    private fun setJumpToConfigPage(views: RemoteViews?) {
        if (views == null) return
        context.let {
            // 點擊跳轉到 config界面
            logD("set jump_config page onclick")
            // With an unknown widgetType the return below exits the whole method, so the button
            // gets no config click.
            val configClass = when {
                widgetType == EvolWidgetTypeEnum.SMALL.value -> {
                    EvolSmallWidgetConfigActivity::class.java
                }

                widgetType == EvolWidgetTypeEnum.MEDIUM.value -> {
                    EvolMediumWidgetConfigActivity::class.java
                }

                widgetType == EvolWidgetTypeEnum.LARGE.value -> {
                    EvolLargeWidgetConfigActivity::class.java
                }

                else -> null
            }
            if (configClass == null) return
            val configIntent = Intent(it, configClass)
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            configIntent.action = AppWidgetManager.ACTION_APPWIDGET_CONFIGURE

            val intentFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_MUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // unique data so every widget gets its own PendingIntent
            configIntent.data = Uri.parse("http://jumpToPage$appWidgetId" + getCurrentTime())
            logD("PendingIntent requestCode 1001 appWidgetId = $appWidgetId  getActivity")
            val config_pendingIntent = PendingIntent.getActivity(it, 1001, configIntent, intentFlag)
            views.setOnClickPendingIntent(R.id.widget_function_btn_jump_app, config_pendingIntent)
        }
    }

    override fun generateWidgetRemoteView(
        appWidgetManager: AppWidgetManager,
        widgetType: Int,
        function: Int,
    ): RemoteViews? {
        // A widget whose function is NOTHING has not been configured yet and is treated as empty.
        val empty = EvolWidgetFunctionEnum.NOTHING.value == function
        // Stored before initView runs, because setJumpToConfigPage reads this.widgetType to pick
        // the config activity.
        this.widgetType = widgetType
        this.function = function
        this.appWidgetSizePair = getWidgetsSize(context, appWidgetManager, appWidgetId)
        logD("!!this widget type = ${this.widgetType} widget function = ${this.function} isEmpty = $empty")
        // Without a layout map nothing is built and views keeps its old value.
        val viewsMap = getLayoutIds(widgetType) ?: return null
        resetDiffSize(widgetType)
        // Only the Normal key is read here; a one-entry map under another key returns the previous
        // views.
        if (viewsMap.size == 1) {
            viewsMap[ViewMapType.Normal]?.also { layoutId ->
                val views = @SuppressLint("RemoteViewLayout")
                RemoteViews(context.packageName, layoutId)
                initView(views, empty)
                updateWidgetUI(views, layoutId) {
                    if (views != null) {
                        appWidgetManager.updateAppWidget(appWidgetId, views)
                    }
                }
                this.views = views
                return views
            }
            return this.views
        } else {
            // Both helpers store their result in views, which is then returned.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                generateRemoteViewMapping(appWidgetManager, viewsMap, empty)
                views
            } else {
                generateOldRemoteViews(appWidgetManager, viewsMap, empty)
                views
            }
        }
    }

    private fun generateOldRemoteViews(
        appWidgetManager: AppWidgetManager,
        viewsMap: Map<ViewMapType, Int>,
        empty: Boolean,
    ) {
        // The smaller side picks the bucket: below normalSize is SMALL, from normalSize up to but
        // not including largeSize is Normal, and anything else is Larger. With normalSize 100 and
        // largeSize 200, a 150 by 220 widget gives 150, so Normal. A negative size fails both
        // ranges and also lands in Larger.
        val appWidgetSize = min(appWidgetSizePair.first, appWidgetSizePair.second)
        val layoutId = when {
            appWidgetSize in 0 until normalSize -> {
                logD("getLayoutId $appWidgetSize, choose small")
                viewsMap[ViewMapType.SMALL]
            }

            appWidgetSize < largeSize && normalSize <= appWidgetSize -> {
                logD("getLayoutId $appWidgetSize, choose normal")
                viewsMap[ViewMapType.Normal]
            }

            else -> {
                logD("getLayoutId $appWidgetSize, choose lager")
                viewsMap[ViewMapType.Larger]
            }
        }
        // The map may lack the chosen bucket's key; then nothing is pushed and views keeps its old
        // value.
        if (layoutId == null) {
            logD("!!generateRemoteViewMapping can not find layout pls check!! type:{$widgetType, func:{$function}")
            return
        }
        logD("!!generateRemoteViewMapping appWidgetSizePair: $appWidgetSizePair")
        val remoteView = @SuppressLint("RemoteViewLayout")
        RemoteViews(context.packageName, layoutId)
        initView(remoteView, empty)
        updateWidgetUI(remoteView, layoutId) {
            if (remoteView != null) {
                appWidgetManager.updateAppWidget(appWidgetId, remoteView)
            }
        }
        views = remoteView
        // Pushes the new views at once; the updateWidgetUI callback may push them again later.
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    /**
     * RemoteViews(Map<SizeF, RemoteViews>) exists only from API 31, which the caller checks before
     * calling this.
     */
    @SuppressLint("NewApi")
    private fun generateRemoteViewMapping(
        appWidgetManager: AppWidgetManager,
        viewsMap: Map<ViewMapType, Int>,
        empty: Boolean,
    ) {
        // LinkedHashMap keeps the layout map's iteration order in the size mapping.
        val viewMapping: MutableMap<SizeF, RemoteViews> = LinkedHashMap()
        // Stays null until the combined views are built at the end, so an updateWidgetUI callback
        // that fires earlier pushes nothing.
        var remoteViews: RemoteViews? = null
        for ((key, layoutId) in viewsMap) {
            val remoteView = @SuppressLint("RemoteViewLayout")
            RemoteViews(context.packageName, layoutId)

            initView(remoteView, empty)
            // refreshes the combined size-mapped views once they exist
            updateWidgetUI(remoteView, layoutId) {
                remoteViews?.let {
                    appWidgetManager.updateAppWidget(appWidgetId, it)
                }
            }

            // Each threshold becomes a square size in dp. The system shows the largest mapped
            // layout that fits the widget, and keys other than the three are skipped.
            val size: SizeF? = when (key) {
                ViewMapType.SMALL -> {
                    SizeF(smallSize.toFloat(), smallSize.toFloat())
                }

                ViewMapType.Normal -> {
                    SizeF(normalSize.toFloat(), normalSize.toFloat())
                }

                ViewMapType.Larger -> {
                    SizeF(largeSize.toFloat(), largeSize.toFloat())
                }

                else -> null
            }
            size?.also {
                viewMapping[it] = remoteView
            }
        }
        remoteViews = RemoteViews(viewMapping)
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
        this.views = remoteViews
    }

    /**
     * Wires the jump button's click for each freshly inflated layout.
     */
    private fun initView(views: RemoteViews, empty: Boolean) {
        setWidgetImageBtnClick(views, empty)
    }
}
