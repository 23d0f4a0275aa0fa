/*
 * Reads text from the app's assets and raw bytes from its external files directory. Failures are
 * logged and turned into an empty string or null instead of being thrown.
 */
package com.beltador.evol.widget.utils

import android.content.Context

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

object FileUtils {

    fun loadAssetsFile(context: Context, assetsFile: String): String {
        var `is`: InputStream? = null
        try {
            `is` = context.assets.open(assetsFile)
            val len = `is`.available()
            val buffer = ByteArray(len)
            `is`.read(buffer)
            // The asset is decoded as UTF-8 text.
            return String(buffer, Charset.forName("UTF-8"))
        } catch (e: Exception) {
            e.printStackTrace()
            e.message?.let {
                it.logD("FileUtils")
            }
        } finally {
            // Errors from close are logged and swallowed, so the string already returned from the
            // try block still reaches the caller.
            if (`is` != null) {
                try {
                    `is`.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    e.message?.let {
                        it.logD("FileUtils")
                    }
                }
            }
        }
        // Reached only after opening or reading failed; an empty asset also gives an empty string,
        // so callers cannot tell the two apart.
        return ""
    }

    fun loadFileBytes(context: Context, fileName: String): ByteArray? {
        val pape = context.getExternalFilesDir(null)
        val file = File(pape.toString() + File.separator + fileName)
        pape?.absoluteFile?.let { it.logD() }
        if (file.exists()) {
            try {
                val fis = FileInputStream(file)
                val out = fis.readBytes()

                fis.close()
                return out
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                e.message?.let { it.logD("FileUtils") }
            }
        } else {
            "$fileName is not exist".logD()
        }
        // Null covers both a missing file and a read that threw.
        return null
    }
}
