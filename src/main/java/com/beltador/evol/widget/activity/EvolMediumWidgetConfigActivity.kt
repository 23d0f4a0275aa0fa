/*
 * Gives BaseWidgetConfigActivity the shared config layout and the MEDIUM widget type; the small
 * and large screens differ from it only in that type.
 */
package com.beltador.evol.widget.activity

import com.beltador.evol.widget.R
import com.beltador.evol.widget.base.BaseWidgetConfigActivity
import com.beltador.evol.widget.widgetData.EvolWidgetTypeEnum

/** The configuration screen of the medium widgets. */
class EvolMediumWidgetConfigActivity : BaseWidgetConfigActivity() {
    override fun getLayoutId() = R.layout.evol_widget_config_layout

    override fun getWidgetType() = EvolWidgetTypeEnum.MEDIUM
}
