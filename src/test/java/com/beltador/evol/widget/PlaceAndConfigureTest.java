/*
 * Covers the path from placing an empty widget to choosing what it shows. Tapping the empty widget
 * starts the config screen with the widget id, and the screen lists only offered widgets of the
 * placed type. Picking one saves it, returns the id and redraws the widget. It also checks that
 * back and an intent without a widget id end the screen with RESULT_CANCELED.
 */
package com.beltador.evol.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltador.evol.widget.activity.EvolSmallWidgetConfigActivity;
import com.beltador.evol.widget.manager.WidgetIdsManager;
import com.beltador.evol.widget.manager.WidgetsManager;
import com.beltador.evol.widget.widgetUI.MediumWidgetProvider;
import com.beltador.evol.widget.widgetUI.SmallWidgetProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class PlaceAndConfigureTest extends WidgetTestCase {

    /**
     * Clicks the jump button on the drawn widget, idles so the click's work finishes, and returns
     * the intent of the started activity, or null if none was started.
     */
    private Intent tap(int appWidgetId) {
        shown(appWidgetId).findViewById(R.id.widget_function_btn_jump_app).performClick();
        idle();
        return shadowOf(context).getNextStartedActivity();
    }

    private ActivityController<EvolSmallWidgetConfigActivity> configure(Intent intent) {
        // setup() takes the activity through create, start and resume, so the list or the empty
        // text is filled before the test reads it.
        return Robolectric.buildActivity(EvolSmallWidgetConfigActivity.class, intent).setup();
    }

    @Test
    public void aNewWidgetIsDrawnEmptyAndItsTapOpensTheConfigScreen() {
        int id = place(SmallWidgetProvider.class);
        ImageView image = shown(id).findViewById(R.id.widget_function_empty_img_small);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(R.drawable.default_evolwidget_s, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The new id is listed under type 1 at once, but no list exists yet for type 1 with
        // function 1; the result is null, not an empty list.
        assertEquals(List.of(id), WidgetIdsManager.INSTANCE.getLocalPreferencesIdListByType(1, context));
        assertNull(WidgetIdsManager.INSTANCE.getLocalPreferencesIdListByTypeAndFunc(1, 1, context));

        Intent config = tap(id);
        assertEquals(EvolSmallWidgetConfigActivity.class.getName(), config.getComponent().getClassName());
        // A default of -1 makes a missing extra fail the check rather than match a real id.
        assertEquals(id, config.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void pickingAnOfferedWidgetSavesAndDrawsIt() throws Exception {
        // One offer of type 1 and one of type 2; the screen opened from a small widget must list
        // only the first.
        offer(widget("card-s", 1, 1, "Small card", image("none.png", 1)),
                widget("card-m", 2, 1, "Medium card", image("none.png", 1)));
        int id = place(SmallWidgetProvider.class);
        ActivityController<EvolSmallWidgetConfigActivity> controller = configure(tap(id));
        EvolSmallWidgetConfigActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.widget_config_widget_list);
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("Small card", ((TextView) item.findViewById(R.id.widget_config_item_desc)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.widget_config_item_small_img).getVisibility());
        // The preview for the matching size is shown and the other preview is removed from the
        // layout.
        assertEquals(View.GONE, item.findViewById(R.id.widget_config_item_medium_img).getVisibility());

        // Picking the item must save the choice, set RESULT_OK with the widget id and finish,
        // which is what a widget configuration activity returns to the host.
        list.performItemClick(item, 0, 0);
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(screen.isFinishing());
        assertEquals("card-s", WidgetsManager.INSTANCE.getLocalPreferencesInfoByWidgetId(id, context).getWidget().getGuid());
        // After saving, the id is listed under type 1 with function 1, where the earlier lookup
        // gave null.
        assertEquals(List.of(id), WidgetIdsManager.INSTANCE.getLocalPreferencesIdListByTypeAndFunc(1, 1, context));
        assertEquals(View.VISIBLE, shown(id).findViewById(R.id.widget_function_card_layout_small).getVisibility());
    }

    @Test
    public void backOrNothingOfferedCancelsAndNoIdFinishesAtOnce() throws Exception {
        int id = place(MediumWidgetProvider.class);
        // Nothing is offered for the medium type, so the screen shows its empty text instead of
        // entries.
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        EvolSmallWidgetConfigActivity empty = configure(intent).get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.widget_config_empty_text).getVisibility());
        assertEquals("No widgets of this size yet. Open the game to get some.",
                ((TextView) empty.findViewById(R.id.widget_config_empty_text)).getText().toString());
        empty.findViewById(R.id.widget_config_back_btn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        assertTrue(empty.isFinishing());

        // With no widget id in the intent the screen finishes at once, cancelled, and its list
        // view is never set up.
        EvolSmallWidgetConfigActivity noId = configure(new Intent()).get();
        assertTrue(noId.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());
        assertNull(noId.findViewById(R.id.widget_config_widget_list));
    }
}
