package com.beltador.evol.widget.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.lifecycle.MutableLiveData

import com.beltador.evol.widget.widgetData.EvolWidgetRepository

import okhttp3.ResponseBody

class DateWidgetModel : EvolWidgetModel() {
    val imageBitMap by lazy { MutableLiveData<Bitmap>() }

    fun updateImageBitmap(
        context: Context,
        url: String,
        name: String,
        error: ((String) -> Unit) = {},
        callback: (Bitmap) -> Unit
    ) {
        // Decodes the whole body, stores it in imageBitMap, then calls callback with the same
        // bitmap. A body that is no image goes to error instead.
        updateImage(context, url, name, error) {
            val bitmap = BitmapFactory.decodeStream(it.byteStream()) ?: return@updateImage error("$name is no image")
            imageBitMap.value = bitmap
            callback(bitmap)
        }
    }

    fun updateImage(
        context: Context,
        url: String,
        name: String,
        error: ((String) -> Unit) = {},
        response: (ResponseBody) -> Unit
    ) {
        // The default error is a no-op, so failures are dropped unless the caller passes a
        // handler.
        launchFlow(
            request = {
                EvolWidgetRepository.getImageBitmapStr(context, url, name)
            },
            response = response,
            error = error,
        )
    }
}
