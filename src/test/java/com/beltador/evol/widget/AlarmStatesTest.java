/*
 * Checks how the clock items of a medium alarm widget get their state and remaining seconds from
 * Unity's common config, and how they are ordered and grouped. initialised() offers one widget,
 * stores widget id 30 and its local copy, runs initAllAlarmList and reads the result back from the
 * preferences, so every check sees what was persisted. Times are built around now in seconds, and
 * the remaining-time checks allow five seconds of drift.
 */
package com.beltador.evol.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltador.evol.widget.helpers.PreferencesHelper;
import com.beltador.evol.widget.helpers.WidgetAlarmHelper;
import com.beltador.evol.widget.helpers.WidgetHelper;
import com.beltador.evol.widget.manager.WidgetIdsManager;
import com.beltador.evol.widget.manager.WidgetsManager;
import com.beltador.evol.widget.widgetData.AlarmStateEnum;
import com.beltador.evol.widget.widgetData.WidgetAlarm;
import com.beltador.evol.widget.widgetData.WidgetAlarmItem;
import com.beltador.evol.widget.widgetData.WidgetLocal;
import com.beltador.evol.widget.widgetData.WidgetLocalDataRepository;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class AlarmStatesTest extends WidgetTestCase {
    /**
     * Seconds since the epoch, the unit of the timestamps put into each item.
     */
    private final long now = System.currentTimeMillis() / 1000;

    /**
     * Builds one clock item: the id also serves as updateTime, clockType 1 and the switch are
     * fixed, and the times are epoch seconds.
     */
    private static JSONObject item(long id, int repeatDay, int designatedDate, long nextRefresh, long calendarTime, int hour, JSONArray days) throws Exception {
        return new JSONObject().put("clockItemID", id).put("clockType", 1).put("maleID", 1).put("switch", true)
                .put("hour", hour).put("min", 0).put("updateTime", id).put("nextRefreshTimeStamp", nextRefresh)
                .put("designatedDate", designatedDate).put("tarDateTypeTimeStamp", calendarTime).put("repeatDay", repeatDay)
                .put("repeatDayTable", days).put("customNote", "");
    }

    /** A medium widget with these clock items and Unity's common config, as initAllAlarmList leaves it. */
    private WidgetAlarm initialised(JSONObject config, JSONObject... items) throws Exception {
        // Medium size 2 with function 1, the same pair used for widget id 30 below.
        JSONObject widget = widget("clock", 2, 1, "Clock", new JSONObject());
        widget.put("widgetAlarm", new JSONObject().put("title", "Clock").put("maleID", 1).put("list", new JSONArray(items)));
        offer(widget);
        unity(WidgetHelper.KEY_COMMON_CONFIG, config);
        // Widget id 30 ties the steps together: it is filed under type 2 and function 1 here,
        // given its local copy next, and read back by stored() under widgetLocal_30.
        WidgetIdsManager.INSTANCE.saveLocalPreferencesInfoByTypeAndFunc(2, 1, 30, context, null);
        WidgetsManager.INSTANCE.saveLocalPreferencesInfoByWidgetId(30,
                new WidgetLocal(WidgetLocalDataRepository.INSTANCE.getLocalU3dWidgetInfo("clock", context), 0, 30), context);
        WidgetAlarmHelper.INSTANCE.initAllAlarmList(context);
        return stored().getWidget().getWidgetAlarm();
    }

    private WidgetLocal stored() {
        // Parses the stored JSON with Gson, so the checks see the persisted state rather than an
        // object in memory.
        return new Gson().fromJson(PreferencesHelper.INSTANCE.getLocalPreferences("widgetLocal_30", context), WidgetLocal.class);
    }

    @Test
    public void clockItemsGetTheirStateAndTimeLeftAndAreRankedAndGrouped() throws Exception {
        Calendar beijing = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // Sunday (1) gives (1 + 5) % 7 = 6, and Monday (2) gives 0.
        int todayIndex = (beijing.get(Calendar.DAY_OF_WEEK) + 5) % 7;   // Monday 0 .. Sunday 6
        JSONArray onlyToday = new JSONArray();
        // Only today's slot is true, so a weekly item rings once a week.
        for (int i = 0; i < 7; i++) onlyToday.put(i == todayIndex);
        // Notices start 600 s before the alarm. Items 1 and 2 fall in 3600 s and 300 s, item 3
        // passed 1000 s ago, item 4 is a calendar item in 7200 s, and item 5 is weekly (repeatDay
        // 1) at 00:00 today.
        WidgetAlarm alarm = initialised(new JSONObject().put("alarm_widget_notice_start_time", 600).put("alarm_widget_notice_end_time", 300),
                item(1, 0, 0, now + 3600, 0, 0, onlyToday),
                item(2, 0, 0, now + 300, 0, 0, onlyToday),
                item(3, 0, 0, now - 1000, 0, 0, onlyToday),
                item(4, 0, 20261217, 0, now + 7200, 0, onlyToday),
                item(5, 1, 0, 0, 0, 0, onlyToday));
        // Seconds since midnight in GMT+8, used for the weekly item's wait.
        int passed = beijing.get(Calendar.HOUR_OF_DAY) * 3600 + beijing.get(Calendar.MINUTE) * 60 + beijing.get(Calendar.SECOND);
        List<WidgetAlarmItem> active = WidgetAlarmHelper.INSTANCE.getAlarmList(alarm);
        List<Long> order = new ArrayList<>();
        for (WidgetAlarmItem item : active) order.add(item.getClockItemID());
        // Item 3, whose time has passed, is left out of the active list; the other items come in
        // this order.
        assertEquals(List.of(1L, 4L, 5L, 2L), order);
        assertEquals(AlarmStateEnum.NOT_START, active.get(0).getAlarmState());
        // 3600 s to the alarm minus the 600 s notice start leaves about 3000 s; item 4 likewise
        // gives 7200 - 600 = 6600.
        assertTrue(Math.abs(active.get(0).getLocalRefreshRemainSecs() - 3000) <= 5);
        assertTrue(Math.abs(active.get(1).getLocalRefreshRemainSecs() - 6600) <= 5);
        // weekly, only today, at 00:00: already passed, so next week's
        assertTrue(Math.abs(active.get(2).getLocalRefreshRemainSecs() - (7 * 86400 - passed - 600)) <= 5);
        // Item 2, 300 s away, is inside the notice window; its 600 s match the 300 s to the alarm
        // plus the 300 s end setting.
        assertEquals(AlarmStateEnum.NOW_NOTICE, active.get(3).getAlarmState());
        assertTrue(Math.abs(active.get(3).getLocalRefreshRemainSecs() - 600) <= 5);

        // Grouped by kind: items 1 and 2 (no repeat, no designated date) under 1, the
        // designated-date item 4 under 2 and the weekly item 5 under 3; item 3 is in none of them.
        Map<Integer, Map<Long, WidgetAlarmItem>> byType = WidgetAlarmHelper.INSTANCE.getAlarmMap(alarm);
        assertEquals(java.util.Set.of(1L, 2L), byType.get(1).keySet());
        assertEquals(java.util.Set.of(4L), byType.get(2).keySet());
        assertEquals(java.util.Set.of(5L), byType.get(3).keySet());

        // initialised again with its states: the finished one-time alarm 3 stays finished
        WidgetLocal local = stored();
        // Running initialisation again on the stored copy keeps each item's saved state, so item
        // 3, at list index 2, stays OVER_NOTICE.
        WidgetAlarmHelper.INSTANCE.initWidgetAlarmItem(local, 30, context);
        assertEquals(AlarmStateEnum.OVER_NOTICE, local.getWidget().getWidgetAlarm().getWidgetItemList().get(2).getAlarmState());
    }

    @Test
    public void specialClocksPassThroughThePreNoticeWindow() throws Exception {
        // Every day is set, so no item's day rule moves it to another day.
        JSONArray everyDay = new JSONArray(List.of(true, true, true, true, true, true, true));
        // pre-notice from 30 to 15 minutes before the alarm, then the special notice from 10 minutes before
        WidgetAlarm alarm = initialised(new JSONObject().put("alarm_widget_special", new JSONArray().put(1))
                        .put("alarm_widget_special_pre_notice_start_time", 1800).put("alarm_widget_special_pre_notice_end_time", 900)
                        .put("alarm_widget_special_notice_start_time", 600).put("alarm_widget_special_notice_end_time", 300),
                item(1, 0, 0, now + 2400, 0, 0, everyDay),
                item(2, 0, 0, now + 1200, 0, 0, everyDay),
                item(3, 0, 0, now + 700, 0, 0, everyDay));
        // Item 1 (2400 s) has 600 s until the pre-notice at 1800 s. Item 2 (1200 s) is in the
        // pre-notice, 300 s before it ends at 900 s. Item 3 (700 s) is past it, with 100 s until
        // the special notice at 600 s. The pre-notice flag is set once the window has been
        // reached.
        Object[][] expected = {
                {AlarmStateEnum.NOT_START, false, 600}, {AlarmStateEnum.PRE_NOTICE, true, 300}, {AlarmStateEnum.NOT_START, true, 100}};
        for (int i = 0; i < 3; i++) {
            WidgetAlarmItem item = alarm.getWidgetItemList().get(i);
            assertEquals(expected[i][0], item.getAlarmState());
            assertEquals(expected[i][1], item.getAlarmPreNoticePlay());
            assertTrue(Math.abs(item.getLocalRefreshRemainSecs() - (int) expected[i][2]) <= 5);
        }
    }
}
