/*
 * Builds one list row per given widget for a widget configuration screen. Each row sets the
 * widget's display name and shows only the image view that matches widgetType, hiding the other
 * two. That image comes from the first base's RESOURCE entry, loaded through Picasso either from a
 * file under the app's external files folder or from the CDN base URL kept by
 * WidgetLocalDataRepository. The size's default art is shown while loading, after a failed load,
 * and when there is no usable resource.
 */
package com.beltador.evol.widget.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.beltador.evol.widget.R
import com.beltador.evol.widget.widgetData.EvolResourceType
import com.beltador.evol.widget.widgetData.EvolWidgetTypeEnum
import com.beltador.evol.widget.widgetData.Widget
import com.beltador.evol.widget.widgetData.WidgetLocalDataRepository
import com.squareup.picasso.Picasso

import java.io.File

/**
 * The widgets offered on the configuration screen of one widget id: each one's name, and a
 * preview of its first base's image in the size of the widget.
 */
class EvolWidgetListViewAdapter(
    private val appWidgetId: Int,
    private val widgetType: Int,
    private val widgets: List<Widget>,
    private val context: Context
) : BaseAdapter() {

    override fun getCount() = widgets.size

    override fun getItem(position: Int) = widgets[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused as it is, so every part that varies per widget has to be set
        // again below on each call.
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.evol_widget_list_item, parent, false)
        val widget = widgets[position]
        view.findViewById<TextView>(R.id.widget_config_item_desc).text = widget.widgetInfo.displayName

        // Any widgetType other than the SMALL and MEDIUM values falls through to the large image
        // view and the large default art.
        val (imageId, defaultArt) = when (widgetType) {
            EvolWidgetTypeEnum.SMALL.value -> R.id.widget_config_item_small_img to R.drawable.default_evolwidget_s
            EvolWidgetTypeEnum.MEDIUM.value -> R.id.widget_config_item_medium_img to R.drawable.default_evolwidget_m
            else -> R.id.widget_config_item_large_img to R.drawable.default_evolwidget_l
        }
        // All three image views are set on every call, because a recycled row may still be showing
        // a different size.
        for (id in listOf(R.id.widget_config_item_small_img, R.id.widget_config_item_medium_img, R.id.widget_config_item_large_img)) {
            view.findViewById<ImageView>(id).visibility = if (id == imageId) View.VISIBLE else View.GONE
        }
        val image = view.findViewById<ImageView>(imageId)
        // A missing base list, an empty one, or a base without a RESOURCE entry all give null
        // here; together with an empty uri, each of these leads to the default art.
        val resource = widget.widgetBases?.firstOrNull()?.resources?.get(EvolResourceType.RESOURCE.value)
        if (resource == null || resource.uri.isEmpty()) {
            image.setImageResource(defaultArt)
        } else {
            // A resource whose location is 1 is read as a path under getExternalFilesDir(null);
            // any other location appends the uri to the CDN base, so uri "a.png" is loaded from
            // that base followed by "a.png".
            val request = if (resource.location == 1) {
                Picasso.get().load(File(context.getExternalFilesDir(null), resource.uri))
            } else {
                Picasso.get().load(WidgetLocalDataRepository.getImgCdnUrl(context) + resource.uri)
            }
            // The default art serves as both placeholder and error image, so a download that fails
            // still leaves the size's art in place.
            request.placeholder(defaultArt).error(defaultArt).into(image)
        }
        return view
    }
}
