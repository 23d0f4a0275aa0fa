/*
 * Checks the function widgets that draw from role data and the common config: the meet-day
 * counter, the image picked by state, the sign-day month with its five-day grid, and the weekly
 * activity progress with its levels. Each test offers widget JSON, writes the config it needs,
 * places the widget and reads back texts, visibility, image widths and the resource ids that
 * drawables were made from. Grid cells and level rows are read from RemoteViewsService factories
 * that the tests build and drive directly, passing the widget id so the factory picks the saved
 * record for that widget.
 */
package com.beltador.evol.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.beltador.androidplugin.SmallWidgetApiWrap;
import com.beltador.evol.widget.helpers.WidgetHelper;
import com.beltador.evol.widget.manager.WidgetsManager;
import com.beltador.evol.widget.widgetData.WidgetLocal;
import com.beltador.evol.widget.widgetData.WidgetLocalDataRepository;
import com.beltador.evol.widget.widgetUI.MediumWidgetProvider;
import com.beltador.evol.widget.widgetUI.SmallWidgetProvider;
import com.beltador.evol.widget.widgetUI.functions.signDay.WidgetFuncSignDayService;
import com.beltador.evol.widget.widgetUI.functions.weekActive.WidgetFuncWeekActiveService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FunctionWidgetsTest extends WidgetTestCase {

    /** An image file in the app's external files folder, told apart by its width. */
    private JSONObject file(String name, int width) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(context.getExternalFilesDir(null), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Location 1 is the local-file case: the uri is a bare name resolved against the same
        // external files folder the bitmap was just written to.
        return new JSONObject().put("uri", name).put("location", 1);
    }

    private String text(int id, int viewId) {
        return ((TextView) shown(id).findViewById(viewId)).getText().toString();
    }

    private int imageWidth(int id, int viewId) {
        return ((BitmapDrawable) ((ImageView) shown(id).findViewById(viewId)).getDrawable()).getBitmap().getWidth();
    }

    /**
     * Changes the first widgetBases entry in place and returns the same object, so a role can be
     * set inline while building an offer; getJSONObject throws if there is no base.
     */
    private static JSONObject withRole(JSONObject widget, int roleId) throws Exception {
        widget.getJSONArray("widgetBases").getJSONObject(0).put("role_id", roleId);
        return widget;
    }

    @Test
    public void meetDayShowsTheRoleDaysOrTheNoDateText() throws Exception {
        JSONObject image = new JSONObject().put("resource", file("meet.png", 12));
        // Both widgets share one image object; only the role differs, 2 for the met widget and 4
        // for the unmet one.
        offer(withRole(widget("met", 2, 2, "Met", image), 2), withRole(widget("unmet", 2, 2, "Unmet", image), 4));
        // Only role 2 has a meet-day entry, with 120, so the role 4 widget takes the not-met path.
        unity(WidgetHelper.KEY_COMMON_CONFIG, new JSONObject().put("otherData", new JSONObject()
                .put("roleMeetDays", new JSONArray().put(new JSONObject().put("roleId", 2).put("widthMeetDay", 120)))));
        int met = placeConfigured(MediumWidgetProvider.class, "met", 2);
        assertEquals("Days together", text(met, R.id.widget_function_meet_day_txt_desc_medium));
        // The count is shown as text taken straight from widthMeetDay.
        assertEquals("120", text(met, R.id.widget_function_meet_day_txt_meet_days_medium));
        assertEquals("days", text(met, R.id.widget_function_meet_day_text_day_unit_medium));
        assertEquals(12, imageWidth(met, R.id.widget_function_meet_day_img_medium));

        int unmet = placeConfigured(MediumWidgetProvider.class, "unmet", 2);
        assertEquals("Not met yet", text(unmet, R.id.widget_function_meet_day_txt_desc_medium));
        assertEquals(View.GONE, shown(unmet).findViewById(R.id.widget_function_meet_day_txt_meet_days_medium).getVisibility());
        assertEquals(View.GONE, shown(unmet).findViewById(R.id.widget_function_meet_day_text_day_unit_medium).getVisibility());
    }

    /** The common config: a feedback window, the system date, and today signed or not. */
    private void config(String windowStart, String windowEnd, boolean signedToday) throws Exception {
        Date now = new Date();
        // Today's day of the month as an integer, e.g. 7 on the 7th, the form signDays entries
        // use.
        int today = Integer.parseInt(new SimpleDateFormat("d", Locale.getDefault()).format(now));
        // qqbaby_refresh_time and qqbaby_negative_feedback carry the window start and end; the
        // single signDays entry covers only today.
        unity(WidgetHelper.KEY_COMMON_CONFIG, new JSONObject().put("qqbaby_refresh_time", windowStart)
                .put("qqbaby_negative_feedback", windowEnd)
                .put("otherData", new JSONObject()
                        .put("curSystemDate", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(now))
                        .put("signDays", new JSONArray().put(new JSONObject().put("day", today).put("signed", signedToday)))));
    }

    @Test
    public void fatBabyPicksItsImageByState() throws Exception {
        offer(widget("baby", 1, 3, "Baby", new JSONObject().put("normal", file("normal.png", 10))
                .put("good", file("good.png", 20)).put("negative", file("negative.png", 30))));
        // With a window from midnight to the last second of the day and today signed, the normal
        // image, width 10, is shown.
        config("0:00:00", "23:59:59", true);
        int id = placeConfigured(SmallWidgetProvider.class, "baby", 1);
        assertEquals(10, imageWidth(id, R.id.widget_function_card_img_small));

        // A zero-length window with today signed switches to the good image, width 20;
        // updateWidgetById followed by idle redraws after each config change.
        config("0:00:00", "0:00:00", true);
        SmallWidgetApiWrap.updateWidgetById(id);
        idle();
        assertEquals(20, imageWidth(id, R.id.widget_function_card_img_small));

        // The same empty window with today unsigned gives the negative image, width 30.
        config("0:00:00", "0:00:00", false);
        SmallWidgetApiWrap.updateWidgetById(id);
        idle();
        assertEquals(30, imageWidth(id, R.id.widget_function_card_img_small));
    }

    /**
     * Starts the service with the widget id and the item layout as extras, then calls onCreate and
     * onDataSetChanged in that order, as a widget host does, so counts and views read afterwards
     * reflect the loaded data.
     */
    private RemoteViewsService.RemoteViewsFactory factory(Class<? extends RemoteViewsService> service, int appWidgetId, int itemLayout) {
        Intent intent = new Intent(context, service).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra("GridItemViewLayout", itemLayout);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(service, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    private View item(RemoteViewsService.RemoteViewsFactory factory, int position) {
        // Applying the RemoteViews with no parent inflates a plain view whose children can be
        // inspected.
        return factory.getViewAt(position).apply(context, null);
    }

    private static int drawableRes(View view, int imageId) {
        // The shadow records the resource id a drawable was built from, so tests compare ids
        // instead of pixels.
        return shadowOf(((ImageView) view.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    private int drawable(String name) {
        // Looks a drawable up by name so the role number and state can be spliced in, as in
        // sign_evolwidget_m_3_on.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    @Test
    public void signDayShowsTheMonthInTheRoleColourAndTheFiveDayGrid() throws Exception {
        offer(withRole(widget("sign", 2, 4, "Sign", new JSONObject().put("good", file("good.png", 20))
                .put("negative", file("negative.png", 30))), 3));
        // Today signed within an empty window makes the good image, width 20, the background.
        config("0:00:00", "0:00:00", true);
        int id = placeConfigured(MediumWidgetProvider.class, "sign", 2);
        TextView month = shown(id).findViewById(R.id.widget_function_sign_day_month_eng_txt);
        // The month is taken five hours back and upper-cased, so at 03:00 on the 1st it still
        // shows the previous month's name.
        assertEquals(new SimpleDateFormat("MMMM", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 5 * 3600 * 1000L)).toUpperCase(), month.getText().toString());
        // Role 3 selects the colour resource whose name ends in _3.
        assertEquals(context.getColor(context.getResources().getIdentifier("widget_func_month_color_3", "color", context.getPackageName())),
                month.getCurrentTextColor());
        assertEquals(20, imageWidth(id, R.id.widget_function_sign_day_bg_img));

        // the grid: five days of this month up to today, a day counting from 05:00
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(day.getTimeInMillis() - 5 * 3600 * 1000L);
        int today = day.get(Calendar.DATE);
        // Keeps all five days inside the month: today 2 gives 1 to 5, today 20 gives 16 to 20, and
        // today 31 in a 31-day month gives 27 to 31.
        int first = Math.min(Math.max(today - 4, 1), day.getActualMaximum(Calendar.DAY_OF_MONTH) - 4);
        // Only the first grid day is signed, so it must show the on sign, the other days up to
        // today miss, and days after today off.
        unity(WidgetHelper.KEY_COMMON_CONFIG, new JSONObject().put("otherData", new JSONObject()
                .put("signDays", new JSONArray().put(new JSONObject().put("day", first).put("signed", true)))));
        RemoteViewsService.RemoteViewsFactory grid = factory(WidgetFuncSignDayService.class, id, R.layout.widget_function_sign_day_grid_item);
        assertEquals(5, grid.getCount());
        String[] letters = {"s", "m", "t", "w", "t", "f", "s"};
        for (int i = 0; i < 5; i++) {
            View cell = item(grid, i);
            int date = first + i;
            // Moves the shifted calendar to each grid day so the weekday letter is computed for
            // that date.
            day.set(Calendar.DATE, date);
            assertEquals(String.valueOf(date), ((TextView) cell.findViewById(R.id.widget_func_grid_item_date_txt)).getText().toString());
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the minus one into the
            // letter table.
            String letter = letters[day.get(Calendar.DAY_OF_WEEK) - 1];
            String state = date > today ? "off" : date == first ? "on" : "miss";
            assertEquals(drawable("sign_evolwidget_m_3_" + state), drawableRes(cell, R.id.widget_date_item_date_sign));
            // The week label ends in _on for days up to today and _off after it; only today's cell
            // uses the today background.
            assertEquals(drawable("lbl_evolwidget_m_3_week_" + letter + (date > today ? "_off" : "_on")), drawableRes(cell, R.id.widget_func_grid_item_week_img));
            assertEquals(drawable(date == today ? "back_evolwidget_m_3_calendarbg_today" : "back_evolwidget_m_calendarbg"),
                    drawableRes(cell, R.id.widget_func_grid_item_date_bg_img));
        }

        // picked on the config screen with no earlier choice, the selection is -1: the first group
        WidgetsManager.INSTANCE.saveLocalPreferencesInfoByWidgetId(id,
                new WidgetLocal(WidgetLocalDataRepository.INSTANCE.getLocalU3dWidgetInfo("sign", context), -1, id), context);
        // Still five cells, so a -1 selection must not empty the grid.
        assertEquals(5, factory(WidgetFuncSignDayService.class, id, R.layout.widget_function_sign_day_grid_item).getCount());
    }

    @Test
    public void weekActiveShowsTheRoleProgressAndTheLevels() throws Exception {
        offer(withRole(widget("week", 2, 6, "Week", new JSONObject().put("normal", file("week.png", 16))), 4));
        // curCount is 35 and progress 0.4; the levels are listed with 50 before 20, and only the
        // 20 level is marked received.
        unity(WidgetHelper.KEY_WEEK_ACTIVE, new JSONObject().put("version", 1).put("curCount", 35).put("progress", 0.4)
                .put("time", System.currentTimeMillis() / 1000).put("timeZone", 8).put("resourceType", "normal")
                .put("progressInfo", new JSONArray()
                        .put(new JSONObject().put("needCount", 50).put("minp", 0.5).put("maxp", 0.7).put("received", false))
                        .put(new JSONObject().put("needCount", 20).put("minp", 0.1).put("maxp", 0.3).put("received", true))));
        int id = placeConfigured(MediumWidgetProvider.class, "week", 2);
        assertEquals("35", text(id, R.id.widget_func_week_active_process_desc_txt));
        ProgressBar bar = shown(id).findViewById(R.id.widget_func_week_active_process_4);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A progress of 0.4 shows as 40 on the bar.
        assertEquals(40, bar.getProgress());
        // The role 1 bar stays hidden while the role 4 bar is shown.
        assertEquals(View.INVISIBLE, shown(id).findViewById(R.id.widget_func_week_active_process_1).getVisibility());
        // The marker for the 20 level is shown, found by an id name built from its needCount.
        assertEquals(View.VISIBLE, shown(id).findViewById(context.getResources().getIdentifier(
                "widget_func_week_process_slider_help_20", "id", context.getPackageName())).getVisibility());
        assertEquals(drawable("sign_evolwidget_m_4_now"), drawableRes(shown(id), R.id.widget_func_week_process_slider_icon));
        assertEquals(16, imageWidth(id, R.id.widget_function_week_active_bg_img));

        RemoteViewsService.RemoteViewsFactory levels = factory(WidgetFuncWeekActiveService.class, id, R.layout.widget_function_week_active_item);
        // Three rows from two levels: a zero level at position 0, then 20 and 50, so the order in
        // the JSON does not decide the positions.
        assertEquals(3, levels.getCount());
        View zero = item(levels, 0);
        assertEquals(drawable("sign_evolwidget_m_4_integral_0"), drawableRes(zero, R.id.widget_func_week_item_bg));
        assertEquals(View.GONE, zero.findViewById(R.id.widget_func_week_item_text).getVisibility());
        View reached = item(levels, 1);
        assertEquals("20", ((TextView) reached.findViewById(R.id.widget_func_week_item_text)).getText().toString());
        // The 20 level, received and below the count of 35, uses the arrival background and shows
        // the role icon.
        assertEquals(drawable("lbl_evolwidget_m_4_integral_arrival"), drawableRes(reached, R.id.widget_func_week_item_bg));
        assertEquals(drawable("sign_evolwidget_m_4_arrival"), drawableRes(reached, R.id.widget_func_week_item_role_icon));
        View next = item(levels, 2);
        // The 50 level, above 35, is the next target: it has no role icon and a text colour unlike
        // the reached row.
        assertEquals(drawable("lbl_evolwidget_m_4_integral_next"), drawableRes(next, R.id.widget_func_week_item_bg));
        assertEquals(View.INVISIBLE, next.findViewById(R.id.widget_func_week_item_role_icon).getVisibility());
        assertTrue(((TextView) next.findViewById(R.id.widget_func_week_item_text)).getCurrentTextColor()
                != ((TextView) reached.findViewById(R.id.widget_func_week_item_text)).getCurrentTextColor());

        // a widget id with no saved record falls back to the first group
        assertEquals(3, factory(WidgetFuncWeekActiveService.class, id + 1, R.layout.widget_function_week_active_item).getCount());
    }
}
