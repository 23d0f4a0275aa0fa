package com.beltador.evol.widget.widgetUI

import com.beltador.evol.widget.base.BaseWidgetProvider
import com.beltador.evol.widget.widgetData.EvolWidgetTypeEnum

/** The provider of the medium widgets. */
class MediumWidgetProvider : BaseWidgetProvider() {
    override val widgetType = EvolWidgetTypeEnum.MEDIUM
}
