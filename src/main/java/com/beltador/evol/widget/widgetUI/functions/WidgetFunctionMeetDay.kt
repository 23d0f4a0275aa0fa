/*
 * Renders the meet-day widget by choosing layouts and then filling a RemoteViews with the selected
 * role's meet-day count and image. getLayoutIds maps each ViewMapType to a layout resource, chosen
 * from device form and orientation. updateWidgetUI shows only the sub-layout for the current
 * widgetType and picks the matching view ids. It then reads the shared common config from
 * WidgetLocalDataRepository to find the role's count and sets the texts. Finally it loads the
 * image from a file or over the network. Only the network path forwards the callback.
 */
package com.beltador.evol.widget.widgetUI.functions

import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.beltador.evol.widget.R
import com.beltador.evol.widget.base.BaseWidget
import com.beltador.evol.widget.model.DateWidgetModel
import com.beltador.evol.widget.utils.getString
import com.beltador.evol.widget.utils.isPortrait
import com.beltador.evol.widget.utils.isTablet
import com.beltador.evol.widget.utils.logD
import com.beltador.evol.widget.utils.setImageViewBitmapAndMatrixByFile
import com.beltador.evol.widget.utils.setImageViewBitmapAndMatrixByRetrofit
import com.beltador.evol.widget.widgetData.EvolResourceType
import com.beltador.evol.widget.widgetData.EvolWidgetFunctionEnum
import com.beltador.evol.widget.widgetData.EvolWidgetTypeEnum
import com.beltador.evol.widget.widgetData.ViewMapType
import com.beltador.evol.widget.widgetData.WidgetCommonConfig
import com.beltador.evol.widget.widgetData.WidgetLocal
import com.beltador.evol.widget.widgetData.WidgetLocalDataRepository

//WidgetFunctionMeetDay for function of meet day
class WidgetFunctionMeetDay(widgetLocalData: WidgetLocal?, appWidgetId: Int, context: Context) :
    BaseWidget(widgetLocalData, appWidgetId, context) {

    /**
     * The widgetType argument is not read, so the map depends only on the device. Larger gets the
     * large layout only on a tablet in landscape; otherwise it reuses the normal layout, as Normal
     * does.
     */
    override fun getLayoutIds(widgetType: Int): Map<ViewMapType, Int> {
        val isTablet = isTablet(context)
        // True means portrait, so !portraitOrLandscape below means landscape.
        val portraitOrLandscape = isPortrait(context)
        val logTag = "====MeetDay "
        val mLargerRes = if (isTablet && !portraitOrLandscape) {
            "${logTag}Larger choose large layout ".logD()
            R.layout.widget_function_meet_day_large
        } else {
            "${logTag}Larger choose normal layout ".logD()
            R.layout.widget_function_meet_day
        }
        return mapOf(
            ViewMapType.SMALL to R.layout.widget_function_meet_day_small,
            ViewMapType.Normal to R.layout.widget_function_meet_day,
            ViewMapType.Larger to mLargerRes
        )
    }

    /**
     * Any exception is caught and printed, for example from the widgetBases lookup. In that case
     * the views keep whatever was set before the failure.
     */
    override fun updateWidgetUI(views: RemoteViews, layoutId: Int, callback: () -> Unit) {
        try {

            // With no local data, nothing on the views is changed and callback is not invoked.
            if (widgetLocalData == null) {
                return
            }

            // This value decides which of the three size sub-layouts is VISIBLE and which view ids
            // get filled. An unmatched type leaves all three GONE.
            val widgetType = widgetType
            "widgetType is $widgetType".logD()
            //all the layout
            views.setViewVisibility(
                R.id.widget_function_meet_day_layout_small,
                if (widgetType == EvolWidgetTypeEnum.SMALL.value) View.VISIBLE else View.GONE
            )
            views.setViewVisibility(
                R.id.widget_function_meet_day_layout_medium,
                if (widgetType == EvolWidgetTypeEnum.MEDIUM.value) View.VISIBLE else View.GONE
            )
            views.setViewVisibility(
                R.id.widget_function_meet_day_layout_large,
                if (widgetType == EvolWidgetTypeEnum.LARGE.value) View.VISIBLE else View.GONE
            )

            // May be null; then no meet day is found and the no-date description is shown.
            val widgetCommonConfig: WidgetCommonConfig? =
                WidgetLocalDataRepository.getLocalU3dCommonPreferencesInfo(context)

            // A negative stored selection is clamped to 0, so -1 selects the first widget base;
            // indices past the end are not clamped.
            val selectedId = widgetLocalData.widgetBaseSelectedId.let {
                if (it < 0) 0 else it
            }
            val widgetBase = widgetLocalData.widget.widgetBases[selectedId]

            //variable and common text relative
            var mImgResName: Int = R.drawable.default_evolwidget_s
            var mImageRelativeId: Int = R.id.widget_function_meet_day_img_small
            var mTxtDescRelativeId: Int = R.id.widget_function_meet_day_txt_desc_small
            var mTextDayUnitRelativeId: Int = R.id.widget_function_meet_day_text_day_unit_small
            var mTxtMeetDayNumberRelativeId: Int = R.id.widget_function_meet_day_txt_meet_days_small
            // True for SMALL and LARGE, false for MEDIUM. It is passed only to the network image
            // loader.
            var correctSquare = false
            when (widgetType) {
                EvolWidgetTypeEnum.SMALL.value -> {
                    mImgResName = R.drawable.default_evolwidget_s
                    mImageRelativeId = R.id.widget_function_meet_day_img_small
                    mTxtDescRelativeId = R.id.widget_function_meet_day_txt_desc_small
                    mTextDayUnitRelativeId = R.id.widget_function_meet_day_text_day_unit_small
                    mTxtMeetDayNumberRelativeId =
                        R.id.widget_function_meet_day_txt_meet_days_small
                    correctSquare = true
                }

                EvolWidgetTypeEnum.MEDIUM.value-> {
                    mImgResName = R.drawable.default_evolwidget_m
                    mImageRelativeId = R.id.widget_function_meet_day_img_medium
                    mTxtDescRelativeId = R.id.widget_function_meet_day_txt_desc_medium
                    mTextDayUnitRelativeId = R.id.widget_function_meet_day_text_day_unit_medium
                    mTxtMeetDayNumberRelativeId =
                        R.id.widget_function_meet_day_txt_meet_days_medium
                }
                EvolWidgetTypeEnum.LARGE.value-> {
                    mImgResName = R.drawable.default_evolwidget_l
                    mImageRelativeId = R.id.widget_function_meet_day_img_large
                    mTxtDescRelativeId = R.id.widget_function_meet_day_txt_desc_large
                    mTextDayUnitRelativeId = R.id.widget_function_meet_day_text_day_unit_large
                    mTxtMeetDayNumberRelativeId =
                        R.id.widget_function_meet_day_txt_meet_days_large
                    correctSquare = true
                }
            }

            val roleId = widgetBase.roleId
            val otherData = widgetCommonConfig?.otherData
            val roleMeetDays = otherData?.roleMeetDays
            // Takes the first entry whose roleId equals the selected base's roleId. It yields null
            // if the config, otherData or the list is missing, or if nothing matches.
            val roleMeetDay =
                if (widgetCommonConfig != null && otherData != null && roleMeetDays != null) {
                    roleMeetDays.run {
                        find { eachRole ->
                            eachRole.roleId == roleId
                        }
                    }
                } else null
            // One null check drives both visibility and text. A role with count 12 shows the unit
            // and "12"; a missing entry hides both number views and shows the no-date description.
            val widthMeetDay = roleMeetDay?.widthMeetDay
            //when date exist set the visible
            views.setViewVisibility(
                mTextDayUnitRelativeId,
                if (widthMeetDay == null) View.GONE else View.VISIBLE
            )
            views.setViewVisibility(
                mTxtMeetDayNumberRelativeId,
                if (widthMeetDay == null) View.GONE else View.VISIBLE
            )
            // not have meet day
            val descName = if (widthMeetDay == null) {
                "widget_function_meet_day_no_date_desc"
            } else {
                "widget_function_meet_day_desc"
            }
            getString(context, descName).logD()
            // The description is resolved at runtime from the chosen resource name through
            // getString.
            views.setTextViewText(mTxtDescRelativeId, getString(context, descName))
            //date is valid
            if (widthMeetDay != null) {
                val meetDayUnit =
                    getString(context, "widget_function_meet_day_text_day_unit")
                // The number is shown exactly as toString gives it, with no formatting.
                val meetDayNumber = widthMeetDay.toString()
                views.setTextViewText(mTextDayUnitRelativeId, meetDayUnit)
                views.setTextViewText(mTxtMeetDayNumberRelativeId, meetDayNumber)
            }

            // Only the RESOURCE entry of the base's resources is used; when it is absent, the
            // image view is left untouched.
            val permanentUri =
                widgetBase.resources[EvolResourceType.RESOURCE.value]
            if (permanentUri != null) {
                // Location 1 means a local file. Any other value goes to the network loader, which
                // also gets the default drawable mImgResName, a new DateWidgetModel, the widget id
                // and the WITHMEETDAY code.
                if (permanentUri.location == 1) {                                                                                                       //from file
                    views.setImageViewBitmapAndMatrixByFile(
                        context,
                        mImageRelativeId,
                        permanentUri.uri
                    )
                } else {                                                                                                                                //from net
                    "imageName is ${permanentUri.uri}".logD()
                    views.setImageViewBitmapAndMatrixByRetrofit(
                        context,
                        mImageRelativeId,
                        mImgResName,
                        permanentUri.uri,
                        DateWidgetModel(),
                        appWidgetId,
                        EvolWidgetFunctionEnum.WITHMEETDAY.value,
                        correctSquare
                    ) {
                        // Runs the caller's callback when the network loader invokes its
                        // completion lambda.
                        callback()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
