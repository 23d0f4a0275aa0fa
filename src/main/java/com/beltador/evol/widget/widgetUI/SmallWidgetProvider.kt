package com.beltador.evol.widget.widgetUI

import com.beltador.evol.widget.base.BaseWidgetProvider
import com.beltador.evol.widget.widgetData.EvolWidgetTypeEnum

/** The provider of the small widgets. */
class SmallWidgetProvider : BaseWidgetProvider() {
    override val widgetType = EvolWidgetTypeEnum.SMALL
}
