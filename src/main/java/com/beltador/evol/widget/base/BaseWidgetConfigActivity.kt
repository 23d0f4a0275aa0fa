/*
 * Base screen for choosing which widget content a home-screen widget instance shows. onCreate
 * reads the widget id from the launching intent and closes at once if it is missing. It then loads
 * stored preferences, gathers the widgets of every function under the first entry matching the
 * subclass's type, and lists them. Tapping an item stops the reminders of an old ALARM widget and
 * saves a new WidgetLocal. It then refreshes the widget through WidgetIdsManager and returns
 * RESULT_OK with the id. Subclasses supply the layout and the widget type.
 */
package com.beltador.evol.widget.base

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView

import com.beltador.evol.widget.R
import com.beltador.evol.widget.adapter.EvolWidgetListViewAdapter
import com.beltador.evol.widget.manager.WidgetIdsManager
import com.beltador.evol.widget.manager.WidgetTimerRemindManager
import com.beltador.evol.widget.manager.WidgetsManager
import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.widgetData.EvolWidgetFunctionEnum
import com.beltador.evol.widget.widgetData.EvolWidgetTypeEnum
import com.beltador.evol.widget.widgetData.Widget
import com.beltador.evol.widget.widgetData.WidgetFunctions
import com.beltador.evol.widget.widgetData.WidgetLocal
import com.beltador.evol.widget.widgetData.WidgetLocalDataRepository

abstract class BaseWidgetConfigActivity : Activity() {
    /**
     * Id of the widget being configured; it comes from EXTRA_APPWIDGET_ID in onCreate.
     */
    protected var appWidgetId: Int = 0
    protected var u3dPreference: List<WidgetFunctions>? = null

    protected var widgetList: MutableList<Widget> = mutableListOf()

    abstract fun getLayoutId(): Int
    abstract fun getWidgetType(): EvolWidgetTypeEnum

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Preset so any exit before a selection reports cancel; when the host launched this for a
        // new widget, a cancel makes it drop that widget.
        setResult(RESULT_CANCELED)
        // Missing intent or extras fall back to INVALID_APPWIDGET_ID, which closes the screen
        // below.
        appWidgetId = intent?.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID

        // 如果這個Config不是從widget中進入的，這個的id就會是無效的
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            logD("appWidgetId is invalid")
            finish()
            return
        }

        logD("appWidgetId is $appWidgetId")
        // The layout must be set before init, because updateUI looks up its views by id.
        setContentView(getLayoutId())
        init()
    }

    private fun init() {
        u3dPreference = WidgetLocalDataRepository.getLocalU3dPreferencesInfo(this)
        val type = getWidgetType().value

        // Cleared so a repeated init does not list widgets twice.
        widgetList.clear()
        // Only the first entry of this type counts; with no stored preferences the list stays
        // empty and the empty text is shown.
        u3dPreference?.firstOrNull { it.widgetType == type }?.functions?.forEach { f ->
            widgetList.addAll(f.widgets)
        }
        updateUI()
    }


    /**
     * Leaving the screen closes it, and the result is whatever was last set, which is cancel
     * unless an item was picked.
     */
    override fun onStop() {
        super.onStop()
        finish()

    }

    override fun onDestroy() {
        super.onDestroy()
        logD("====onDestroy BaseWidgetConfigActivity task Id = ${this.taskId}")
    }

    protected fun updateUI() {
        // Back returns cancel, with the widget id attached.
        findViewById<ImageButton>(R.id.widget_config_back_btn).setOnClickListener {
            val resultValue = Intent()
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            setResult(RESULT_CANCELED, resultValue)
            logD("====Widget Config Activity finish")
            finish()
        }

        val emptyTextView = findViewById<TextView>(R.id.widget_config_empty_text)
        val widgetListView = findViewById<ListView>(R.id.widget_config_widget_list)

        // An empty list shows the empty message and hides the list instead.
        if (widgetList.size > 0) {
            emptyTextView.visibility = View.INVISIBLE
            widgetListView.visibility = View.VISIBLE
            widgetListView.adapter =
                EvolWidgetListViewAdapter(appWidgetId, getWidgetType().value, widgetList, this)


            widgetListView?.onItemClickListener =
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    val oldInfo =
                        WidgetsManager.getLocalPreferencesInfoByWidgetId(appWidgetId, this)
                    val widget = widgetList[position] ?: return@OnItemClickListener
                    // -1 stands for no previous selection when nothing is stored for this id.
                    val oldId = oldInfo?.widgetBaseSelectedId ?: -1

                    val widgetInfo = oldInfo?.widget?.widgetInfo
                    oldInfo?.also { info ->
                        logD("====Old appWidgetId {$appWidgetId}, Func = ${widgetInfo?.widgetFunction}, widgetInfo =${info.widget.widgetInfo}")
                        // Only an old ALARM function has timer reminders to stop; other functions
                        // need no cleanup before being replaced.
                        if (widgetInfo?.widgetFunction == EvolWidgetFunctionEnum.ALARM.value) {
                            // 取消舊Widget的所有定時提醒
                            WidgetTimerRemindManager.stopAllThisWidgetIdTimerRemindWork(
                                appWidgetId,
                                this
                            )
                            logD("====Old appWidgetId {$appWidgetId}, stopAllThisWidgetIdTimerRemindWork")
                        }

                    }
                    // Keeps the previously selected id while swapping in the newly picked widget.
                    val newInfo = WidgetLocal(widget, oldId, appWidgetId)
                    WidgetsManager.saveLocalPreferencesInfoByWidgetId(
                        appWidgetId,
                        newInfo,
                        this
                    )
                    // Runs after the save, so the refresh is triggered once the new selection is
                    // stored.
                    WidgetIdsManager.updateWidgetByIdAndType(
                        appWidgetId,
                        getWidgetType().value,
                        this
                    )

                    // 將widget id作為設定結果回傳
                    val resultValue = Intent()
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    // RESULT_OK with the id tells the host the configuration is complete.
                    setResult(RESULT_OK, resultValue)
                    finish()
                }

        } else {
            emptyTextView.visibility = View.VISIBLE
            widgetListView.visibility = View.INVISIBLE
        }

    }
}
