/*
 * Extension helpers for an app widget: logging gated by a constant, toasts, checks for network,
 * tablet size and orientation, resource lookup by name, and bitmap crop, scale and round-corner
 * steps that feed RemoteViews. Each image loader gets a bitmap from a resource, a file, a Picasso
 * URL or a model callback. It then crops it with transform and rounds its corners with the radius
 * from WidgetLocalDataRepository. Most bitmap helpers recycle their receiver and return a new
 * bitmap, so callers must use only the returned instance. The last loader stores the function type
 * per widget in preferences, and that stored value decides whether a later error replaces the
 * image.
 */
package com.beltador.evol.widget.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.net.ConnectivityManager
import android.util.Log
import android.widget.RemoteViews
import android.widget.Toast

import com.beltador.evol.widget.helpers.PreferencesHelper
import com.beltador.evol.widget.model.DateWidgetModel
import com.beltador.evol.widget.widgetData.WidgetLocalDataRepository
import com.beltador.sdk.utils.ResourceUtil
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

/**
 * While this is false every logD call does nothing, though callers still build their message
 * strings.
 */
const val AllowLog = false
const val Tag = "ExtendFun1"

/**
 * Logs the receiver's toString, so any value or string can be logged directly.
 */
fun Any.logD(tag: String = Tag) {
    if (AllowLog) {
        Log.d(tag, this.toString())
    }
}

// context
fun Context.showToast(message: String, isLong: Boolean = false) {
    val length: Int =
        if (isLong) Toast.LENGTH_LONG
        else Toast.LENGTH_SHORT
    Toast.makeText(this, message, length).show()
}

/**
 * Returns false when there is no active network at all, not only when the active one is
 * unavailable.
 */
fun Context.isNetworkReachable(): Boolean {
    val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = connectivityManager.activeNetworkInfo
    return activeNetwork?.isAvailable ?: false
}

fun Context.isTablet():Boolean {
    val tab: Boolean
    // Only the size bits of screenLayout are compared; large or xlarge count as a tablet, small
    // and normal do not.
    val tab1 = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_XLARGE
    val tab2 =  resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE
    tab = tab1 or tab2

    "!!~ this device is ${if(tab) "is tab" else "is not tab"}".logD()
    return tab
}

fun Context.isPortrait():Boolean {
    // 取得螢幕當前寬與高的資訊
    val dm = resources.displayMetrics
    val cf = resources.configuration
    var width = dm.widthPixels
    var height = dm.heightPixels
    "Screen width:height{$width, $height}".logD()

    // 預設為非直屏
    var isPortrait = false

    // 當前手機為直屏
    if (height > width && cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
        isPortrait = true
    }
    "isPortrait(dip){$isPortrait}".logD()
    return isPortrait
}

/**
 * Ignores the receiver and logs the given message under the given tag.
 */
fun Any.logD(message: String, tag: String) = message.logD(tag)

/**
 * The extension and this plain function would share one JVM signature, so the JvmName keeps them
 * apart for Java callers.
 */
@JvmName("isNetworkReachableOf")
fun isNetworkReachable(context: Context) = context.isNetworkReachable()

@JvmName("isTabletOf")
fun isTablet(context: Context) = context.isTablet()

@JvmName("isPortraitOf")
fun isPortrait(context: Context) = context.isPortrait()

// resources looked up by name; 0 (or a transparent colour) when there is none
fun Context.getDrawableId(name: String?): Int = resources.getIdentifier(name, "drawable", packageName)

@JvmName("getDrawableIdOf")
fun getDrawableId(context: Context, name: String?) = context.getDrawableId(name)

fun Context.getId(name: String?): Int = resources.getIdentifier(name, "id", packageName)

/**
 * Returns 0 when no colour of that name exists; as ARGB, 0 is fully transparent.
 */
fun Context.getColor(name: String?): Int {
    val id = resources.getIdentifier(name, "color", packageName)
    // The call with an Int id resolves to Context's own getColor(int), not back to this extension.
    return if (id == 0) 0 else getColor(id)
}

@JvmName("getColorOf")
fun getColor(context: Context, name: String?) = context.getColor(name)

fun getString(context: Context, name: String): String = ResourceUtil.getString(context, name)

// bitmap

/**
 * start以左上角為原點計算絕對座標，从startCoordinate的位置开始算，沒有在此範圍內則原圖繪製
 * wh為在start的基礎上加上的寬高值
 * matrix若無對圖片進行旋放處理則無需創建
 * return 根據參數進行剪裁后產生的圖
 */
fun Bitmap.transform(startCoordinate: Pair<Int, Int> = 0 to 0, widthAndHeight: Pair<Int, Int> = 0 to 0, matrix: Matrix? = null): Bitmap {
    "Bitmap transform:  OriginWidth = ${this.width}, OriginHeight = ${this.height}:  w = ${widthAndHeight.first}, h = ${widthAndHeight.second}".logD("Bitmap")
    // With no offset and no size the bitmap is either rotated or scaled whole by the matrix, or
    // returned as the same instance without being recycled, as it is when the area left from the
    // start point is empty; every other path recycles the receiver.
    if(startCoordinate == 0 to 0 && widthAndHeight == 0 to 0) {
        if(matrix != null) {
            val tmp = Bitmap.createBitmap(this, 0, 0, width, height, matrix, false)
            this.recycle()
            return tmp
        } else {
            return this
        }
    }

    // Offsets and sizes pass through dipToPx before they are used as pixel positions.
    val x: Int = startCoordinate.first.dipToPx()
    val y: Int = startCoordinate.second.dipToPx()
    // Pixels left to the right of and below the start point, used to clamp the requested size.
    val xLeft: Int = this.width - x
    val yLeft: Int = this.height - y

    // Example: width 100, x 30 and requested width 90 after conversion gives w = min(90, 70) = 70.
    val w = Math.min(widthAndHeight.first.dipToPx(), xLeft)
    val h = Math.min(widthAndHeight.second.dipToPx(), yLeft)
    // A zero size or a start beyond the edge leaves w or h at most 0; the receiver then comes back
    // unchanged and not recycled.
    if (w <= 0 || h <= 0) return this

    // When a matrix is given it is applied to the cropped region only.
    val tmp: Bitmap = if (matrix == null) Bitmap.createBitmap(this, x, y, w, h) else Bitmap.createBitmap(this, x, y, w, h, matrix, false)
    this.recycle()
    return tmp
}

/**
 * 把圖片裁剪保留圓角
 * radius: 為實際像素點
 */
fun Bitmap.roundBitmap(radius: Float, bitmapConfig: Bitmap.Config? = Bitmap.Config.ARGB_8888): Bitmap {
    "Bitmap roundBitmap :  radius = $radius".logD("Bitmap")
    val width: Int = this.width
    val height: Int = this.height

    // A null config throws here because of the non-null assertion.
    val output = Bitmap.createBitmap(width, height, bitmapConfig!!)
    val canvas = Canvas(output)
    val paint = Paint().apply {
        isAntiAlias = true
        // The shader samples the receiver, and CLAMP repeats edge pixels if drawing reaches past
        // it.
        shader = BitmapShader(this@roundBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    }

    val rect = RectF(0.0f, 0.0f, this.width.toFloat(), this.height.toFloat())
    // The rounded rectangle covers the whole output, so only the corners outside the radius stay
    // empty in the new bitmap.
    canvas.drawRoundRect(rect, radius, radius, paint)
    // The receiver can be recycled here because its pixels have already been drawn into output.
    this.recycle()
    return output
}

fun Bitmap.scaleBitmap(scale: Double = 1.0): Bitmap {
    if (scale == 1.0) {
        return this
    }
    // Example: 200x100 at scale 0.8 gives 160x80; toInt truncates fractions.
    val opWidth = (this.width * scale).toInt()
    val opHeight = (scale * this.height).toInt()
    "~~~start to option {$opWidth, $opHeight},".logD()
    val tmp = Bitmap.createScaledBitmap(this, opWidth, opHeight, true)
    // 如果要是找到处理bitmap前有问题，请把这个图片recycle放在创建output bitmap前，然后需要把width和height先获取好来写
    this.recycle()
    return tmp
}

fun RemoteViews.setImageViewBitmapAndMatrixById(context: Context, viewId: Int, srcId: Int, needScale: Boolean = false) {
    val bitMapOptions = BitmapFactory.Options().apply {
        inJustDecodeBounds = false
    }
    // The decode can return null; the non-null assertions below then throw inside the try and are
    // caught.
    val bitmap = BitmapFactory.decodeResource(context.resources, srcId, bitMapOptions)

    try {
        // The stored radius is converted with dipToPx, and converted back with pxToDip when the
        // bitmap is scaled to 0.8.
        var radius = WidgetLocalDataRepository.getWidgetClipOutR(context).dipToPx()
        val transformbitmap = if (needScale) {
            radius = radius.pxToDip()
            bitmap!!.scaleBitmap(0.8)
        } else {
             bitmap
        }
        // In the unscaled branch transformbitmap is the decoded bitmap itself, which roundBitmap
        // recycles.
        setImageViewBitmap(viewId, transformbitmap!!.roundBitmap(radius.toFloat()))
    } catch (e: Exception) {
        bitmap?.recycle()
        e.printStackTrace()
    } finally {
        // The finally block recycles the decoded bitmap on every path, including when scaleBitmap
        // or roundBitmap has already recycled it.
        bitmap?.recycle()
    }
}


/**
 * start以左上角為原點計算絕對座標，从startCoordinate的位置开始算，沒有在此範圍內則原圖繪製
 * wh為在start的基礎上加上的寬高值
 * matrix若無對圖片進行旋放處理則無需創建
 */
fun RemoteViews.setImageViewBitmapAndMatrixByFile(context: Context, viewId: Int, fileName: String?, startCoordinate: Pair<Int, Int> = 0 to 0, widthAndHeight: Pair<Int, Int> = 0 to 0, matrix: Matrix? = null) {
    if (fileName.isNullOrEmpty()) { return }
    val options = BitmapFactory.Options().apply {
        inJustDecodeBounds = false
    }
    // Returns quietly when the file cannot be loaded.
    val fileBytes: ByteArray? = FileUtils.loadFileBytes(context, fileName) ?: return
    try {
        val sampleBitmap = BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes!!.size, options)
        // Unlike the resource loader, this radius is used as stored, without the dipToPx
        // conversion.
        val radius = WidgetLocalDataRepository.getWidgetClipOutR(context)
        // The crop runs before the corners are rounded; both steps recycle their input.
        setImageViewBitmap(viewId, sampleBitmap!!.transform(startCoordinate, widthAndHeight, matrix).roundBitmap(radius.toFloat()))
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 使用Picasso加载图片
 */
fun RemoteViews.setImageViewBitmapAndMatrixByPicasso
            (context: Context, viewId: Int, errorDrawableId: Int, appwidgetIds: Array<Int>, imageName: String?, startCoordinate: Pair<Int, Int> = 0 to 0, widthAndHeight: Pair<Int, Int> = 0 to 0, matrix: Matrix? = null) {
    if (imageName.isNullOrEmpty()) {return}
    try {
        val url = WidgetLocalDataRepository.getImgCdnUrl(context) + imageName
        "====Picasso load url:$url".logD()
        val transformSingle = object : Transformation{
            override fun key(): String {
                // Picasso uses this key to cache results, so it includes every crop parameter; two
                // requests share a cached result only when start, size and the matrix's string
                // form all match.
                return "custom_transformation$startCoordinate$widthAndHeight$matrix"
            }
            override fun transform(source: Bitmap?): Bitmap? {
                // transform recycles the source whenever it returns a new bitmap, and returns the
                // source unrecycled when nothing changes.
                return source?.transform(startCoordinate, widthAndHeight, matrix) ?: source
            }
        }
        val radius = WidgetLocalDataRepository.getWidgetClipOutR(context)
        // Picasso applies the two transformations in order, crop then round corners, updates the
        // given widget ids, and shows the error drawable if loading fails.
        Picasso.get().load(url).error(errorDrawableId).transform(transformSingle).transform(PicassoRoundCornersTransformation(radius)).into(this, viewId, appwidgetIds.toIntArray())
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

// 搞個retrofit包裝版
fun RemoteViews.setImageViewBitmapAndMatrixByRetrofit
            (context: Context, viewId: Int, errorDrawableId: Int, imageName: String?, widgetModel: DateWidgetModel, appWidgetId: Int, functionType: Int, needClip: Boolean = false, startCoordinate: Pair<Int, Int> = 0 to 0, widthAndHeight: Pair<Int, Int> = 0 to 0, matrix: Matrix? = null, callback: () -> Unit = {}) {
    if (imageName.isNullOrEmpty()) {return}
    try {
        "!====Retrofit imageName $imageName".logD()
        // Combined with the widget id, this prefix forms a per-widget preference key that holds
        // the last function type loaded successfully.
        val keyType = "evol_widget_retrofit_statue_"
        // The first lambda handles a failed load and receives the error; the second receives the
        // loaded bitmap.
        widgetModel.updateImageBitmap(context, WidgetLocalDataRepository.getImgCdnUrl(context), imageName, {
            "!====setImageViewBitmapAndMatrixByRetrofit error $it".logD()
            val key = "$keyType$appWidgetId"
            val value = PreferencesHelper.getLocalPreferences(key, context)
            "!====Retrofit get key $key, value $value".logD()
            // The error drawable is shown and the callback runs only when no type is stored, or
            // the stored type differs; after a success with the same type, the earlier image
            // stays.
            if (value.isNullOrEmpty() || value != functionType.toString()) {
                setImageViewResource(viewId, errorDrawableId)
                callback()
            }
        }, {bitMap: Bitmap? ->
            if (bitMap != null) {
                "!====setImageViewBitmapAndMatrixByRetrofit success".logD()
                // With needClip set, a non-square bitmap is cropped to a square of its shorter
                // side; square bitmaps or no clip use the caller's parameters below.
                val bitmapTmp: Bitmap? = if (needClip && bitMap.width != bitMap.height) {
                    // Wide images start half the width difference in, so the square is centred;
                    // tall images start at 0,0 and keep the top square.
                    val w = if(bitMap.width > bitMap.height) {((bitMap.width - bitMap.height)/2).pxToDip() to 0 }else if (bitMap.width < bitMap.height) {0 to 0 } else {0 to 0}
                    // Example: 300x200 gives side 200 and start x 50, a 200x200 crop. Both values
                    // go through pxToDip because transform converts them back with dipToPx.
                    val side = if (bitMap.width > bitMap.height) {
                        bitMap.height
                    } else if (bitMap.width < bitMap.height) {
                        bitMap.width
                    } else {
                        0
                    }
                    bitMap?.transform(w, side.pxToDip() to side.pxToDip(), null)
                } else {
                    null
                }
                val radius = WidgetLocalDataRepository.getWidgetClipOutR(context)
                if (bitmapTmp != null) {
                    setImageViewBitmap(viewId, bitmapTmp.roundBitmap(radius.toFloat()))
                    val key = "$keyType$appWidgetId"
                    // Storing the function type marks this widget's image as loaded, which the
                    // error path above checks.
                    PreferencesHelper.setLocalPreferences(key, functionType.toString(), context)
                    "!====Retrofit save key $key, value $functionType".logD()
                    callback()
                } else {
                    setImageViewBitmap(viewId, bitMap.transform(startCoordinate, widthAndHeight, matrix).roundBitmap(radius.toFloat()))
                    val key = "$keyType$appWidgetId"
                    PreferencesHelper.setLocalPreferences(key, functionType.toString(), context)
                    "!====Retrofit save key $key, value $functionType".logD()
                    callback()
                }
            }
            if (bitMap == null) {
                {"image bitMap is Null".logD()}
            }
        })
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
