/*
 * Exposes widget refresh actions and widget-id queries as static calls that forward to
 * WidgetIdsManager, using the PluginApplication instance as the Context. Each method first checks
 * that instance for null. If it is null, the update methods do nothing and the query methods
 * return "[]". Query results pass through listToJsonString, so callers always receive a JSON array
 * string of ids; for example, ids 3 and 7 come back as "[3,7]".
 */
package com.beltador.androidplugin;

import android.content.Context;

import com.beltador.evol.widget.manager.WidgetIdsManager;

import java.util.List;

import org.json.JSONArray;

public class SmallWidgetApiWrap {

    public static void updateAllWidget() {
        // Every method repeats this null guard, because the manager calls are only made when an
        // application Context is available.
        Context context = PluginApplication.getInstance();
        if (context != null) {
            WidgetIdsManager.INSTANCE.updateAllWidget(context);
        }
    }

    public static void updateAllWidgetByWidgetType(int type) {
        Context context = PluginApplication.getInstance();
        if (context != null) {
            WidgetIdsManager.INSTANCE.updateAllWidgetByWidgetType(type, context);
        }
    }

    public static void updateWidgetByTypeAndFunc(int type, int func) {
        Context context = PluginApplication.getInstance();
        if (context != null) {
            WidgetIdsManager.INSTANCE.updateWidgetByTypeAndFunc(type, func, context);
        }
    }

    public static void updateWidgetById(int widgetId) {
        Context context = PluginApplication.getInstance();
        if (context != null) {
            WidgetIdsManager.INSTANCE.updateWidgetById(widgetId, context);
        }
    }

    public static void updateWidgetByIdAndType(int widgetId, int type) {
        Context context = PluginApplication.getInstance();
        if (context != null) {
            WidgetIdsManager.INSTANCE.updateWidgetByIdAndType(widgetId, type, context);
        }
    }

    public static void updateAllAlarmWidget() {
        Context context = PluginApplication.getInstance();
        if (context != null) {
            WidgetIdsManager.INSTANCE.updateAllAlarmWidget(context);
        }
    }

    public static String getAllWidgetIdList() {
        Context context = PluginApplication.getInstance();
        if (context != null) {
            List<Integer> idsList = WidgetIdsManager.INSTANCE.getLocalPreferencesAllIdList(context);
            return listToJsonString(idsList);
        }
        // This is the same text as an empty result, so a caller cannot tell a missing Context from
        // having no widgets.
        return "[]";
    }

    public static String getAllWidgetIdListByType(int type) {
        Context context = PluginApplication.getInstance();
        if (context != null) {
            List<Integer> idsList = WidgetIdsManager.INSTANCE.getLocalPreferencesIdListByType(type, context);
            return listToJsonString(idsList);
        }
        return "[]";
    }

    public static String getAllWidgetIdListByTypeAndFunc(int type,int func) {
        Context context = PluginApplication.getInstance();
        if (context != null) {
            List<Integer> idsList = WidgetIdsManager.INSTANCE.getLocalPreferencesIdListByTypeAndFunc(type,func,context);
            return listToJsonString(idsList);
        }
        return "[]";
    }

    /**
     * Callers pass the alarm id first, while the manager call below expects it third.
     */
    public static String getAllWidgetIdListByAlarmTypeAndFunc(int alarm,int type, int func) {
        Context context = PluginApplication.getInstance();
        if (context != null) {
            // The manager takes type, func, then the alarm id.
            List<Integer> idsList = WidgetIdsManager.INSTANCE.getLocalPreferencesIdListByAlarmAndTypeAndFunc(type,func,alarm,context);
            return listToJsonString(idsList);
        }
        return "[]";
    }

    /**
     * This method is public, so it can also be called on its own. A null list and an empty list
     * both return "[]" without building an array.
     */
    public static String listToJsonString(List<Integer> idsList) {
        if (idsList == null || idsList.isEmpty()) {
            return "[]";
        }
        try {
            JSONArray jsonArray = new JSONArray();
            // Ids are appended in list order. For example, [5, 2] serialises to "[5,2]".
            for (Integer id : idsList) {
                jsonArray.put(id);
            }
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "[]";
    }


   }
