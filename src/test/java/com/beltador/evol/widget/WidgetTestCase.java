package com.beltador.evol.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.beltador.evol.widget.helpers.WidgetHelper;
import com.beltador.evol.widget.manager.WidgetIdsManager;
import com.beltador.evol.widget.manager.WidgetsManager;
import com.beltador.evol.widget.widgetData.WidgetLocal;
import com.beltador.evol.widget.widgetData.WidgetLocalDataRepository;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.function.BooleanSupplier;

/**
 * Runs the widgets as the launcher and Unity do: Unity writes its JSON into group.<package>,
 * the launcher places widgets through their providers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WidgetTestCase {
    protected Application context;
    protected AppWidgetManager appWidgetManager;
    protected ShadowAppWidgetManager widgets;

    @Before
    public void startLauncher() {
        context = RuntimeEnvironment.getApplication();
        appWidgetManager = AppWidgetManager.getInstance(context);
        widgets = shadowOf(appWidgetManager);
        // Android creates the manifest's providers when the app starts; Robolectric leaves it to the host.
        Robolectric.setupContentProvider(PicassoProvider.class, context.getPackageName() + ".com.squareup.picasso");
    }

    /** What Unity writes under a key of group.<package>. */
    protected void unity(String key, Object json) {
        context.getSharedPreferences("group." + context.getPackageName(), Context.MODE_PRIVATE)
                .edit().putString(key, json.toString()).commit();
    }

    /** One offered widget of a size and function, with one base per resource given. */
    protected static JSONObject widget(String guid, int type, int function, String name, JSONObject... resources) throws Exception {
        JSONArray bases = new JSONArray();
        int roleId = 1;
        for (JSONObject resource : resources) {
            bases.put(new JSONObject().put("resources", resource).put("role_id", roleId++).put("widget_id", 0));
        }
        return new JSONObject().put("index", 0).put("guid", guid).put("widgetBases", bases)
                .put("widgetInfo", new JSONObject().put("displayName", name).put("index", 0).put("order", 0)
                        .put("widget_function", function).put("widget_type", type));
    }

    protected static JSONObject image(String uri, int location) throws Exception {
        return new JSONObject().put("resource", new JSONObject().put("uri", uri).put("location", location));
    }

    /** The widget list that Unity offers, grouped by size and function. */
    protected void offer(JSONObject... offered) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject widget : offered) {
            JSONObject info = widget.getJSONObject("widgetInfo");
            JSONObject size = null;
            for (int i = 0; i < data.length(); i++) {
                if (data.getJSONObject(i).getInt("widgetType") == info.getInt("widget_type")) size = data.getJSONObject(i);
            }
            if (size == null) data.put(size = new JSONObject().put("widgetType", info.getInt("widget_type")).put("functions", new JSONArray()));
            JSONObject function = null;
            JSONArray functions = size.getJSONArray("functions");
            for (int i = 0; i < functions.length(); i++) {
                if (functions.getJSONObject(i).getInt("widgetFunction") == info.getInt("widget_function")) function = functions.getJSONObject(i);
            }
            if (function == null) functions.put(function = new JSONObject().put("widgetFunction", info.getInt("widget_function")).put("widgets", new JSONArray()));
            function.getJSONArray("widgets").put(widget);
        }
        unity(WidgetHelper.KEY_WIDGET_LIST, new JSONObject().put("version", 1).put("data", data));
    }

    /** The launcher places a widget of this provider; the provider draws it on onUpdate. */
    protected int place(Class<? extends AppWidgetProvider> provider) {
        int id = widgets.createWidget(provider, R.layout.widget_function_empty);
        idle();
        return id;
    }

    /** Places a widget and gives it the offered widget with this guid, as its config screen does. */
    protected int placeConfigured(Class<? extends AppWidgetProvider> provider, String guid, int type) {
        int id = place(provider);
        WidgetsManager.INSTANCE.saveLocalPreferencesInfoByWidgetId(id,
                new WidgetLocal(WidgetLocalDataRepository.INSTANCE.getLocalU3dWidgetInfo(guid, context), 0, id), context);
        WidgetIdsManager.INSTANCE.updateWidgetByIdAndType(id, type, context);
        idle();
        return id;
    }

    protected View shown(int appWidgetId) {
        return widgets.getViewFor(appWidgetId);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that ends on another thread. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }
}
