/*
 * Exercises the alarm timeline widgets end to end. Unity's timeline for role 1 is offered, medium
 * and large widgets are placed, and the tests read the drawn views, the pending JobScheduler jobs
 * and the lookups Unity uses to find widgets by alarm. The timeline has lunch running now at
 * priority 2, a reading clip running behind it at priority 1 and a nap starting in 30 minutes. A
 * third widget is tied to role 2, which has no clips, to show the empty state. Redraws come
 * through the job service, the alarm receiver and the time-tick broadcast, each after the timeline
 * is sent again with a new note, so the changed text shows that the redraw happened.
 */
package com.beltador.evol.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltador.androidplugin.SmallWidgetApiWrap;
import com.beltador.evol.widget.helpers.WidgetHelper;
import com.beltador.evol.widget.manager.AlarmJobService;
import com.beltador.evol.widget.manager.AlarmManagerWrapImp;
import com.beltador.evol.widget.manager.AlarmManagerWrapReceiver;
import com.beltador.evol.widget.manager.WidgetTimerRemindManager;
import com.beltador.evol.widget.widgetUI.LargeWidgetProvider;
import com.beltador.evol.widget.widgetUI.MediumWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class AlarmWidgetTest extends WidgetTestCase {
    /**
     * Now in epoch seconds; every clip time is an offset from it.
     */
    private final long now = System.currentTimeMillis() / 1000;
    /** GMT+8, or GMT within an hour of midnight there, so that the clips around now fall on one day. */
    private final int zone = (now / 3600 + 9) % 24 < 2 ? 0 : 8;

    /**
     * begin and end are seconds from now; displayTime and onTime equal the begin time, and each
     * tag becomes an object with the tag under str.
     */
    private JSONObject clip(long id, long begin, long end, int priority, String icon, String sideText, String... tags) throws Exception {
        JSONArray tagList = new JSONArray();
        for (String tag : tags) tagList.put(new JSONObject().put("str", tag));
        return new JSONObject().put("alarmID", id).put("beginTime", now + begin).put("endTime", now + end)
                .put("displayTime", now + begin).put("onTime", now + begin).put("sideText", sideText)
                .put("resourceType", "normal").put("priority", priority).put("nextRepeatInterval", 0)
                .put("typeIcon", icon).put("tags", tagList);
    }

    /** Role 1's timeline: lunch now (hiding a lower reading clip that runs now too), a nap later. */
    private void timeline(String lunchNote) throws Exception {
        // Clips 101 and 102 share their ids with the alarms entries that carry the titles and
        // custom notes; clip 104 has no entry there. timelineTimeRange is one day and
        // clipUnwindTimeInterval seven days, both in seconds.
        unity(WidgetHelper.KEY_TIMER_REMIND, new JSONObject().put("version", 1).put("timeZone", zone)
                .put("alarms", new JSONArray()
                        .put(new JSONObject().put("id", 101).put("type", 1).put("roleID", 1).put("title", "Lunch").put("customNote", lunchNote))
                        .put(new JSONObject().put("id", 102).put("type", 1).put("roleID", 1).put("title", "Nap").put("customNote", "short one")))
                .put("clips", new JSONArray().put(new JSONObject().put("roleID", 1).put("clips", new JSONArray()
                        .put(clip(101, -600, 600, 2, "meal", "Lunch time", "food", "break"))
                        .put(clip(104, -300, 900, 1, "read", "", "book"))
                        .put(clip(102, 1800, 3600, 2, "sleep", "")))))
                .put("timelineTimeRange", 86400).put("formatDateToDayInterval", 0)
                .put("clipUnwindTimeInterval", 604800).put("timelineRefreshTimeInterval", 60));
    }

    @Before
    public void offerAlarmWidgets() throws Exception {
        // A single resource named normal, the resourceType every clip uses.
        JSONObject resource = new JSONObject().put("normal", new JSONObject().put("uri", "none.png").put("location", 1));
        // Type 2 is the medium size and type 3 the large, both with function 7, as placeConfigured
        // and the lookups below use them.
        JSONObject medium = widget("alarm-m", 2, 7, "Alarm", resource);
        JSONObject large = widget("alarm-l", 3, 7, "Alarm", resource);
        JSONObject other = widget("alarm-role2", 2, 7, "Alarm", resource);
        // Moved to role 2, for which the timeline has no clips.
        other.getJSONArray("widgetBases").getJSONObject(0).put("role_id", 2);
        offer(medium, large, other);
        // Sent after the widgets are offered, with lunch's note set to with Ann.
        timeline("with Ann");
    }

    private String text(int id, int viewId) {
        return ((TextView) shown(id).findViewById(viewId)).getText().toString();
    }

    private int visibility(int id, int viewId) {
        return shown(id).findViewById(viewId).getVisibility();
    }

    private int drawable(int id, int viewId) {
        // The resource id the image's drawable was created from, comparable with the value of
        // art().
        return shadowOf(((ImageView) shown(id).findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private int art(String name) {
        // Looks the art up by name; a name with no drawable gives 0.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private Set<Integer> pendingJobs() {
        // Ids of the pending jobs, compared with the hash of a remind id.
        Set<Integer> ids = new HashSet<>();
        for (JobInfo job : context.getSystemService(JobScheduler.class).getAllPendingJobs()) ids.add(job.getId());
        return ids;
    }

    @Test
    public void timelineShowsTheCurrentAndNextClipsAndSchedulesWakeUps() throws Exception {
        int medium = placeConfigured(MediumWidgetProvider.class, "alarm-m", 2);
        // Lunch is current: it outranks the reading clip that runs at the same time, and its icon
        // is the running (_on) meal art.
        assertEquals(art("icon_evolwidget_m_accompany_meal_on"), drawable(medium, R.id.widget_func_alarm_m_cur_icon));
        assertEquals("Today", text(medium, R.id.widget_func_alarm_m_cur_date_text));
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm");   // in the timeline's zone, not the device's
        clock.setTimeZone(TimeZone.getTimeZone("GMT+" + zone));
        // Lunch began 600 s ago, formatted in the timeline zone.
        assertEquals(clock.format(new Date((now - 600) * 1000)), text(medium, R.id.widget_func_alarm_m_cur_time_text));
        assertEquals("with Ann", text(medium, R.id.widget_func_alarm_m_cur_customnote));
        assertEquals("food", text(medium, R.id.widget_func_alarm_m_cur_tag_1_text));
        assertEquals("break", text(medium, R.id.widget_func_alarm_m_cur_tag_2_text));
        // Lunch has two tags, so the third slot is hidden but keeps its space in the layout.
        assertEquals(View.INVISIBLE, visibility(medium, R.id.widget_func_alarm_m_cur_tag_3_text));
        assertEquals("Lunch time", text(medium, R.id.widget_function_alarm_m_bubble_text));
        // the reading clip runs now behind lunch: it is next, marked as interrupting
        assertEquals(art("icon_evolwidget_m_accompany_read_on"), drawable(medium, R.id.widget_func_alarm_m_next_icon));
        assertEquals(View.VISIBLE, visibility(medium, R.id.widget_func_alarm_m_next_interrupt_icon));
        assertEquals(View.VISIBLE, visibility(medium, R.id.widget_func_alarm_m_next_data_interrupt_text));
        assertTrue(text(medium, R.id.widget_func_alarm_m_week_count).startsWith("Tasks for the Next 7 Days:"));

        int large = placeConfigured(LargeWidgetProvider.class, "alarm-l", 3);
        // The large widget lists two next clips: reading, which runs now, and the nap in 30
        // minutes, whose art has no _on suffix and whose note comes from alarm 102.
        assertEquals(art("icon_evolwidget_l_accompany_read_on"), drawable(large, R.id.widget_func_alarm_l_next_1_icon));
        assertEquals(art("icon_evolwidget_l_accompany_sleep"), drawable(large, R.id.widget_func_alarm_l_next_2_icon));
        assertEquals("short one", text(large, R.id.widget_func_alarm_l_next_2_customnote));

        // wake-ups: lunch's end, and the end of the clip behind it
        assertTrue(pendingJobs().contains(Long.valueOf(101).hashCode()));
        // Both placed widgets are recorded against remind 101.
        assertTrue(WidgetTimerRemindManager.INSTANCE.getAppWidgetIdListByTimerRemindID(101, context).containsAll(List.of(medium, large)));
        // a wake-up whose time has passed runs at once
        WidgetTimerRemindManager.INSTANCE.launchOneTimerRemindWork(103, medium, now - 90, context);
        // The job for remind 103 is found by the same hash; a minimum latency of zero means no
        // delay.
        assertEquals(0, context.getSystemService(JobScheduler.class).getPendingJob(Long.valueOf(103).hashCode()).getMinLatencyMillis());

        // Unity finds each widget by the alarms it shows: the medium one shows lunch and reading, the large one the nap too
        assertEquals("[" + medium + "]", SmallWidgetApiWrap.getAllWidgetIdListByAlarmTypeAndFunc(101, 2, 7));
        assertEquals("[" + large + "]", SmallWidgetApiWrap.getAllWidgetIdListByAlarmTypeAndFunc(101, 3, 7));
        assertEquals("[]", SmallWidgetApiWrap.getAllWidgetIdListByAlarmTypeAndFunc(102, 2, 7));
        assertEquals("[" + large + "]", SmallWidgetApiWrap.getAllWidgetIdListByAlarmTypeAndFunc(102, 3, 7));
    }

    @Test
    public void wakeUpsAndTimeTicksRedrawTheWidgetsOfThatRemind() throws Exception {
        int medium = placeConfigured(MediumWidgetProvider.class, "alarm-m", 2);
        // Sent again with a new note, so a changed note can only come from the redraw triggered
        // next.
        timeline("moved to one");
        PersistableBundle extras = new PersistableBundle();
        extras.putLong("timer_remind_id", 101);
        // The service is built by Robolectric and called directly, with extras naming remind 101.
        AlarmJobService service = Robolectric.buildService(AlarmJobService.class).create().get();
        // false means the job has no work left running once it returns, as JobService defines;
        // idle() then runs whatever was posted to the main looper.
        assertFalse(service.onStartJob(new JobParameters(null, null, 101, extras, null, null, 0, false, false, false, null, null, null)));
        idle();
        assertEquals("moved to one", text(medium, R.id.widget_func_alarm_m_cur_customnote));

        timeline("moved to two");
        // The alarm receiver takes the remind id as a long under PARAM_ALARM_ID.
        new AlarmManagerWrapReceiver().onReceive(context, new Intent().putExtra(AlarmManagerWrapImp.PARAM_ALARM_ID, 101L));
        idle();
        assertEquals("moved to two", text(medium, R.id.widget_func_alarm_m_cur_customnote));

        timeline("moved to three");
        // A time tick redraws the widget too, as the new note shows.
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertEquals("moved to three", text(medium, R.id.widget_func_alarm_m_cur_customnote));
    }

    @Test
    public void aRoleWithNoTimelineShowsTheEmptyStateAndRemovalCancelsWakeUps() throws Exception {
        // Role 2 has no clips, so this widget shows the empty state.
        int empty = placeConfigured(MediumWidgetProvider.class, "alarm-role2", 2);
        assertEquals(View.VISIBLE, visibility(empty, R.id.widget_func_alarm_m_cur_empty_text));
        assertEquals("Nothing to do right now", text(empty, R.id.widget_func_alarm_m_cur_empty_text));
        assertEquals(View.INVISIBLE, visibility(empty, R.id.widget_func_alarm_m_next_layout));
        assertEquals(art("icon_evolwidget_m_accompany_customize"), drawable(empty, R.id.widget_func_alarm_m_cur_icon));
        // Zero tasks are counted for a role with no clips.
        assertEquals("Tasks for the Next 7 Days:0", text(empty, R.id.widget_func_alarm_m_week_count));

        int medium = placeConfigured(MediumWidgetProvider.class, "alarm-m", 2);
        // Placing a role-1 widget schedules wake-ups.
        assertFalse(pendingJobs().isEmpty());
        // Deleting the medium widget leaves no pending job at all, even though the role-2 widget
        // is still placed.
        new MediumWidgetProvider().onDeleted(context, new int[]{medium});
        assertTrue(pendingJobs().isEmpty());
    }
}
