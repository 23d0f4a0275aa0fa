/*
 * Gives string-only access to two private SharedPreferences files named from the package name. One
 * is a "group."-prefixed store that is only read, as single values or as one JSON object. The
 * other is a widget local-info store that is read and written by key. Missing keys give "{}", ""
 * or "[]" depending on the accessor.
 */
package com.beltador.evol.widget.helpers

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONObject

object PreferencesHelper {
    fun getU3dPreferencesByKey(key: String, context: Context): String {
        val value = getU3dSharedPreferences(context).getString(key, "{}")
        return value ?: "{}"
    }

    /**
     * Each value is turned into a string with toString, so an Int 5 appears as "5" in the JSON;
     * any failure returns "{}".
     */
    fun getU3dPreferencesAll(context: Context): String {
        try {
            val all = getU3dSharedPreferences(context).all

            val entityMap = HashMap<String, String>()

            for ((key, value) in all) {
                entityMap[key] = value.toString()
            }
            return JSONObject(entityMap as Map<*, *>).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "{}"
    }

    fun getLocalPreferences(key: String, context: Context): String? {
        return getSharePreferences(context).getString(key, "")
    }

    /**
     * An empty key is ignored, and a null or empty value removes the key instead of storing it.
     * apply queues the write without blocking.
     */
    fun setLocalPreferences(key: String, value: String?, context: Context) {
        if (key.isEmpty()) {
            return
        }

        val edit = getSharePreferences(context).edit()
        if (value == null || value.isEmpty()) {
            edit.remove(key)
            edit.apply()
            return
        }
        edit.putString(key, value)
        edit.apply()
    }

    fun getLocalArrayPreferencesByKey(key: String, context: Context): String {
        val value = getSharePreferences(context).getString(key, "[]")
        return value ?: "[]"
    }

    private fun getU3dSharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            "group." + context.packageName, Context.MODE_PRIVATE
        )
    }

    private fun getSharePreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            context.packageName + ".widget.localInfos", Context.MODE_PRIVATE
        )
    }
}
