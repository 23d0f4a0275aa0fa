/*
 * A Picasso transformation that rounds a bitmap's corners by radius, falling back to the source
 * bitmap on error.
 */
package com.beltador.evol.widget.utils

import android.graphics.Bitmap

import com.squareup.picasso.Transformation

class PicassoRoundCornersTransformation(val radius: Int) : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        return try {
            val output = source.roundBitmap(radius.toFloat())
            // The source is recycled only when a new bitmap was returned.
            if (source != output) {
                source.recycle()
            }
            output

        } catch (e: Exception) {
            e.toString().logD()
            source
        }

    }

    override fun key(): String {
        return "rounded_corners_$radius"
    }
}
