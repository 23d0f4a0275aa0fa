/*
 * Drives card and date widgets end to end under Robolectric. A mock web server serves images, and
 * the common config points the image download URL at it. Each test places a configured widget and
 * reads the drawn views back. Images come either from a PNG written into the app's external files
 * folder or from the server, where only paths ending in /blue.png get a body and every other path
 * gets a 404. The server starts before each test and shuts down after it, so request counts start
 * from zero in every test.
 */
package com.beltador.evol.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltador.evol.widget.helpers.WidgetHelper;
import com.beltador.evol.widget.widgetUI.LargeWidgetProvider;
import com.beltador.evol.widget.widgetUI.SmallWidgetProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class CardAndDateWidgetTest extends WidgetTestCase {
    /**
     * One server per test instance; its port is chosen in startImageServer, so URLs taken from it
     * are only valid after that method runs.
     */
    private final MockWebServer imageServer = new MockWebServer();

    @Before
    public void startImageServer() throws Exception {
        imageServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matching on the path suffix lets any prefix through, so requests under the /img/
                // base URL from the config still reach this branch.
                if (request.getPath().endsWith("/blue.png")) {
                    return new MockResponse().setBody(new Buffer().write(png(Color.BLUE, 40, 20)));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 lets the server take any free port, and the URL built on the next line carries
        // that port.
        imageServer.start(0);
        // Every downloaded image is fetched relative to this /img/ URL, which is why the recorded
        // request is expected to end in /img/blue.png.
        unity(WidgetHelper.KEY_COMMON_CONFIG, new JSONObject().put("image_download_url", imageServer.url("/img/").toString()));
    }

    @After
    public void stopImageServer() throws Exception {
        imageServer.shutdown();
    }

    /**
     * Tests tell images apart only by size: the red file is 30 by 30, the served blue one 40 by
     * 20.
     */
    private static byte[] png(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Offers the JSON first, then places it through the inherited overload using the guid and the
     * widget_type under widgetInfo; getString and getJSONObject throw if either is absent.
     */
    private int placeConfigured(Class<? extends android.appwidget.AppWidgetProvider> provider, JSONObject offered) throws Exception {
        offer(offered);
        return placeConfigured(provider, offered.getString("guid"), offered.getJSONObject("widgetInfo").getInt("widget_type"));
    }

    private static Drawable drawableOf(android.view.View view, int imageId) {
        return ((ImageView) view.findViewById(imageId)).getDrawable();
    }

    @Test
    public void cardShowsTheImageFromTheAppFiles() throws Exception {
        // The file must exist before placing, because the test reads the drawn card right after
        // placing without idling.
        File file = new File(context.getExternalFilesDir(null), "red.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(Color.RED, 30, 30));
        }
        int id = placeConfigured(SmallWidgetProvider.class, widget("card", 1, 1, "Card", image("red.png", 1)));
        Bitmap shown = ((BitmapDrawable) drawableOf(shown(id), R.id.widget_function_card_img_small)).getBitmap();
        // A 30 by 30 bitmap shows the file's own image is drawn rather than the default art.
        assertEquals(30, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }

    @Test
    public void cardDownloadsItsImageAndKeepsItWhenALaterDownloadFails() throws Exception {
        int id = placeConfigured(SmallWidgetProvider.class, widget("card", 1, 1, "Card", image("blue.png", 2)));
        // The download runs in the background, so the test idles until a drawable appears instead
        // of reading it straight away.
        idleUntil(() -> drawableOf(shown(id), R.id.widget_function_card_img_small) != null);
        Bitmap shown = ((BitmapDrawable) drawableOf(shown(id), R.id.widget_function_card_img_small)).getBitmap();
        assertEquals(List.of(20, 20), List.of(shown.getWidth(), shown.getHeight()));   // the 40x20 image cropped square
        assertTrue(imageServer.takeRequest().getPath().endsWith("/img/blue.png"));

        // Re-offering the same guid with a name the server answers with 404 makes the next update
        // try a new download.
        offer(widget("card", 1, 1, "Card", image("missing.png", 2)));
        int before = imageServer.getRequestCount();
        com.beltador.evol.widget.manager.WidgetIdsManager.INSTANCE.updateWidgetById(id, context);
        idleUntil(() -> imageServer.getRequestCount() > before);
        // A raised request count only shows the request went out; the pause and the idle give the
        // failed response time to reach the widget before it is checked.
        Thread.sleep(200);
        idle();
        Drawable kept = drawableOf(shown(id), R.id.widget_function_card_img_small);
        // Not the default small art, and still 20 wide, so the earlier blue image is kept after
        // the failed download.
        assertNotEquals(R.drawable.default_evolwidget_s, shadowOf(kept).getCreatedFromResId());
        assertEquals(20, ((BitmapDrawable) kept).getBitmap().getWidth());
    }

    @Test
    public void aFailedDownloadShowsTheDefaultArt() throws Exception {
        int id = placeConfigured(LargeWidgetProvider.class, widget("card", 3, 1, "Card", image("missing.png", 2)));
        // Waiting on both conditions makes sure the failed request has been made and something is
        // drawn before the art is compared.
        idleUntil(() -> imageServer.getRequestCount() > 0 && drawableOf(shown(id), R.id.widget_function_card_img_large) != null);
        assertEquals(R.drawable.default_evolwidget_l, shadowOf(drawableOf(shown(id), R.id.widget_function_card_img_large)).getCreatedFromResId());
    }

    @Test
    public void dateWidgetShowsTodayInEnglishAndANewDayOnTheLaunchersUpdate() throws Exception {
        File file = new File(context.getExternalFilesDir(null), "red.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(Color.RED, 30, 30));
        }
        // The default time zone is changed below, so it is saved here and restored in finally to
        // leave other tests unaffected.
        TimeZone home = TimeZone.getDefault();
        try {
            // Going from GMT-12 to GMT+12 moves the local clock exactly 24 hours on: at 10:00 UTC
            // on the 5th it reads 22:00 on the 4th, then 22:00 on the 5th, so the day of the month
            // always changes.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
            int id = placeConfigured(SmallWidgetProvider.class, widget("date", 1, 5, "Date", image("red.png", 1)));
            android.view.View view = shown(id);
            Date now = new Date();
            // Month and weekday names are compared in English whatever the device locale.
            assertEquals(new SimpleDateFormat("MMMM", Locale.ENGLISH).format(now),
                    ((TextView) view.findViewById(R.id.widget_function_with_date_month_small)).getText().toString());
            assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(now),
                    ((TextView) view.findViewById(R.id.widget_function_with_date_week_small)).getText().toString());
            String today = new SimpleDateFormat("d", Locale.ENGLISH).format(now);
            assertEquals(today, ((TextView) view.findViewById(R.id.widget_function_with_date_day_small)).getText().toString());
            assertNotEquals(null, ((BitmapDrawable) drawableOf(view, R.id.widget_function_with_date_img_small)).getBitmap());

            // the clock moves a day on; the launcher updates the widget every updatePeriodMillis of its info
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+12:00"));
            XmlResourceParser info = context.getResources().getXml(R.xml.small_widget_info);
            // Advances to the first start tag so the attribute read next comes from the root
            // element of the widget info.
            while (info.next() != XmlPullParser.START_TAG) { }
            int period = info.getAttributeIntValue("http://schemas.android.com/apk/res/android", "updatePeriodMillis", 0);
            // The broadcast below stands for the launcher's periodic update, so the period must be
            // set and no longer than an hour.
            assertTrue(period > 0 && period <= 3600000);
            // The update broadcast is addressed to this provider and carries only this widget id.
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setComponent(new ComponentName(context, SmallWidgetProvider.class))
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
            idle();
            String shownDay = ((TextView) shown(id).findViewById(R.id.widget_function_with_date_day_small)).getText().toString();
            assertEquals(new SimpleDateFormat("d", Locale.ENGLISH).format(new Date()), shownDay);
            // The shown day must differ from the first reading, proving the update redrew the date
            // rather than keeping the old text.
            assertNotEquals(today, shownDay);
        } finally {
            TimeZone.setDefault(home);
        }
    }
}
