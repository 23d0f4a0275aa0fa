/*
 * Drives the home-screen widgets as a launcher and Unity would, using WidgetTestCase's helpers:
 * offer writes the widget list, place creates a widget id through its provider, and select stores
 * which offered widget that id shows. The tests check that a size change redraws with a stored
 * base picked at random and that a tap opens the app. They also check that the Unity-facing
 * SmallWidgetApiWrap calls redraw only widgets stored under the given type and return ids as JSON
 * array strings, and that deleting a widget clears its record and ids. select must come after
 * offer, because it looks the offered widget up by guid.
 */
package com.beltador.evol.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.beltador.androidplugin.PluginActivity;
import com.beltador.androidplugin.SmallWidgetApiWrap;
import com.beltador.evol.widget.activity.WidgetTransparentActivity;
import com.beltador.evol.widget.manager.WidgetIdsManager;
import com.beltador.evol.widget.manager.WidgetsManager;
import com.beltador.evol.widget.widgetData.WidgetLocal;
import com.beltador.evol.widget.widgetData.WidgetLocalDataRepository;
import com.beltador.evol.widget.widgetUI.LargeWidgetProvider;
import com.beltador.evol.widget.widgetUI.MediumWidgetProvider;
import com.beltador.evol.widget.widgetUI.SmallWidgetProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WidgetLifecycleTest extends WidgetTestCase {

    /**
     * Stores a WidgetLocal for the id, built from the offered widget with this guid; unlike
     * placeConfigured it passes -1 as the middle argument and does not call
     * updateWidgetByIdAndType.
     */
    private void select(int id, String guid) {
        WidgetsManager.INSTANCE.saveLocalPreferencesInfoByWidgetId(id,
                new WidgetLocal(WidgetLocalDataRepository.INSTANCE.getLocalU3dWidgetInfo(guid, context), -1, id), context);
    }

    /**
     * Reads back the stored base index; after the record is removed the lookup returns null and
     * this call would throw a NullPointerException.
     */
    private int selectedBase(int id) {
        return WidgetsManager.INSTANCE.getLocalPreferencesInfoByWidgetId(id, context).getWidgetBaseSelectedId();
    }

    @Test
    public void aSizeChangeRedrawsWithARandomBaseAndATapOpensTheApp() throws Exception {
        // Three resources give the widget three bases, so the random pick can land on index 0, 1
        // or 2.
        offer(widget("card", 2, 1, "Card", image("a.png", 1), image("b.png", 1), image("c.png", 1)));
        int id = place(MediumWidgetProvider.class);
        select(id, "card");
        Set<Integer> bases = new HashSet<>();
        // If the pick is uniform, the chance that a given base is never chosen in 30 rounds is
        // (2/3)^30, about 5 in a million.
        for (int i = 0; i < 30; i++) {
            Bundle options = new Bundle();
            // The min width changes each round (250, 251, …) so that each broadcast carries new
            // options.
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250 + i);
            appWidgetManager.updateAppWidgetOptions(id, options);
            // The broadcast goes straight to a new provider instance, the way the system hands it
            // to the manifest's receiver.
            new MediumWidgetProvider().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
            bases.add(selectedBase(id));
        }
        assertEquals(Set.of(0, 1, 2), bases);
        // The medium widget is listed only under type 2, function 1, the same values the card was
        // offered with.
        assertEquals(List.of(id), WidgetIdsManager.INSTANCE.getLocalPreferencesIdListByTypeAndFunc(2, 1, context));

        // The tap first starts WidgetTransparentActivity, which must start PluginActivity and
        // finish itself.
        shown(id).findViewById(R.id.widget_function_btn_jump_app).performClick();
        Intent tap = shadowOf(context).getNextStartedActivity();
        assertEquals(WidgetTransparentActivity.class.getName(), tap.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so the start of
        // PluginActivity has already happened when it is read.
        WidgetTransparentActivity transparent = Robolectric.buildActivity(WidgetTransparentActivity.class, tap).setup().get();
        assertEquals(PluginActivity.class.getName(), shadowOf(transparent).getNextStartedActivity().getComponent().getClassName());
        assertTrue(transparent.isFinishing());
    }

    @Test
    public void unityUpdatesOnlyStoredWidgetsAndListsTheirIds() throws Exception {
        // Both PNGs are 30 pixels high and differ only in width, so the width of the shown bitmap
        // tells which file was drawn.
        File red = file("red.png", 30);
        File wide = file("wide.png", 50);
        // The card is offered as type 1 for the small widget, and the plain widget as type 3 for
        // the large one.
        offer(widget("card", 1, 1, "Card", image(red.getName(), 1)), widget("plain", 3, 1, "Plain", image(red.getName(), 1)));
        int small = place(SmallWidgetProvider.class);
        int large = place(LargeWidgetProvider.class);
        select(small, "card");
        SmallWidgetApiWrap.updateWidgetById(small);
        idle();
        assertEquals(30, shownWidth(small));

        // Re-offering the card with the wide image only changes the stored list; the widget keeps
        // the old image until something redraws it.
        offer(widget("card", 1, 1, "Card", image(wide.getName(), 1)), widget("plain", 3, 1, "Plain", image(red.getName(), 1)));
        SmallWidgetApiWrap.updateWidgetByIdAndType(small, 3);   // not stored under LARGE: nothing is drawn
        idle();
        assertEquals(30, shownWidth(small));
        // Redrawing every type-1 widget reads the new offer, so the width changes from 30 to 50.
        SmallWidgetApiWrap.updateAllWidgetByWidgetType(1);
        idle();
        assertEquals(50, shownWidth(small));

        // The id list comes back in no checked order, so it is compared as a set.
        assertEquals(Set.of(small, large), ids(SmallWidgetApiWrap.getAllWidgetIdList()));
        // The large widget is listed under type 3 even though no offered widget was selected for
        // it.
        assertEquals("[" + large + "]", SmallWidgetApiWrap.getAllWidgetIdListByType(3));
        assertEquals("[" + small + "]", SmallWidgetApiWrap.getAllWidgetIdListByTypeAndFunc(1, 1));
        assertEquals("[]", SmallWidgetApiWrap.getAllWidgetIdListByTypeAndFunc(2, 1));
    }

    @Test
    public void removingAWidgetClearsItsIdsAndRecord() throws Exception {
        offer(widget("card", 1, 1, "Card", image("a.png", 1)));
        int id = place(SmallWidgetProvider.class);
        select(id, "card");
        SmallWidgetApiWrap.updateWidgetById(id);
        idle();
        // onDeleted is called directly, as the system does when the launcher removes the widget.
        new SmallWidgetProvider().onDeleted(context, new int[]{id});
        assertEquals("[]", SmallWidgetApiWrap.getAllWidgetIdList());
        assertNull(WidgetsManager.INSTANCE.getLocalPreferencesInfoByWidgetId(id, context));
    }

    private File file(String name, int width) throws Exception {
        // The file is written under the app's external files dir, and the offer refers to it only
        // by its file name.
        File file = new File(context.getExternalFilesDir(null), name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Digs the bitmap out of the small card image view; this throws if the view holds something
     * other than a BitmapDrawable.
     */
    private int shownWidth(int id) {
        return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) shown(id)
                .findViewById(R.id.widget_function_card_img_small)).getDrawable()).getBitmap().getWidth();
    }

    /**
     * Duplicates collapse in the set, so this can't tell whether an id is listed twice.
     */
    private static Set<Integer> ids(String json) throws Exception {
        org.json.JSONArray array = new org.json.JSONArray(json);
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < array.length(); i++) ids.add(array.getInt(i));
        return ids;
    }
}
