/*
 * Holds the shared widget configuration as LiveData and lets callers replace its sign-day and
 * role-meet-day lists inside the current value.
 */
package com.beltador.evol.widget.model

import androidx.lifecycle.MutableLiveData

import com.beltador.evol.widget.base.BaseViewModel
import com.beltador.evol.widget.widgetData.OtherData
import com.beltador.evol.widget.widgetData.RoleMeetDay
import com.beltador.evol.widget.widgetData.SignDay
import com.beltador.evol.widget.widgetData.WidgetCommonConfig

import java.util.ArrayList

open class EvolWidgetModel : BaseViewModel() {
   val widgetConfig = MutableLiveData<WidgetCommonConfig>()

    fun updateWidgetConfigSignDays(signDays: ArrayList<SignDay>) {
        // This mutates the current config object without setting a new value, so widgetConfig
        // observers are not notified. It does nothing while no config or otherData is set.
        widgetConfig.value?.otherData?.signDays = signDays
    }

    fun updateWidgetConfigRoleMeetDays(roleMeetDay: ArrayList<RoleMeetDay>) {
        widgetConfig.value?.otherData?.roleMeetDays = roleMeetDay
    }
}
