/*
 * A Robolectric test run as a scriptable host: every input arrives as a system property and every
 * result is printed to standard out. Stored data is written before PluginActivity starts, so the
 * plug-in finds it during startup. Widgets are then placed through the shadow AppWidgetManager and
 * configured where asked, and the main looper is drained while background work finishes. After
 * that the C# calls are made by reflection, followed by the recorded Unity messages and the views
 * of each widget.
 */
package com.beltador.androidplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltador.evol.widget.widgetData.Widget;
import com.beltador.playbackservice.RealTimeAudioTrack;
import com.squareup.picasso.PicassoProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Unity host's part, run by name only: writes what Unity stores for the widgets
 * (-Dunity=key=file.json;...), starts the application and PluginActivity, places the widgets that
 * the launcher would (-Dplace=SmallWidgetProvider,...; SmallWidgetProvider:guid also picks that
 * offered widget on its config screen, as the player does), makes the C# calls given as
 * -Dcall=class|method|arg... (several separated by ';'), runs the main looper and prints each
 * return value, every message that reached UnitySendMessage and what each placed widget shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class)
public class HostRun {
    /**
     * Prefixes are tried in this order when a -Dcall class name is resolved; the leading "" lets a
     * fully qualified name be given as it is.
     */
    private static final String[] PACKAGES = {"", "com.beltador.androidplugin.", "com.beltador.androidplugin.platform.",
            "com.beltador.evol.widget.widgetUI.", "com.beltador.playbackservice."};

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Each entry is key=file.json; splitting with a limit of 2 keeps any later '=' in the
        // path. Empty entries, such as one after a trailing ';', are skipped, and an entry with no
        // '=' throws an index error.
        for (String entry : System.getProperty("unity", "").split(";")) {
            if (entry.trim().isEmpty()) continue;
            String[] keyAndFile = entry.trim().split("=", 2);
            // The file name matches the one WidgetHelper documents as its source, and commit
            // writes synchronously, so the data is stored before the activity starts.
            context.getSharedPreferences("group." + context.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putString(keyAndFile[0], new String(Files.readAllBytes(Paths.get(keyAndFile[1])))).commit();
        }
        // setup takes the activity through create, start and resume, so PlatformManager.init and
        // the forwarded lifecycle calls run here.
        Robolectric.buildActivity(PluginActivity.class).setup();
        // Robolectric does not start content providers by itself, and Picasso.get() relies on this
        // provider having captured a context, so it is registered by hand under the library's
        // authority.
        Robolectric.setupContentProvider(PicassoProvider.class, context.getPackageName() + ".com.squareup.picasso");
        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(context));
        List<Integer> placed = new ArrayList<>();
        for (String provider : System.getProperty("place", "").split(",")) {
            if (provider.trim().isEmpty()) continue;
            // "SmallWidgetProvider:abc" splits into a class name and a guid; without a colon there
            // is only the class name, and no pick is made.
            String[] nameAndGuid = provider.trim().split(":");
            Class<? extends AppWidgetProvider> clazz = Class.forName("com.beltador.evol.widget.widgetUI." + nameAndGuid[0])
                    .asSubclass(AppWidgetProvider.class);
            // The empty function layout is the widget's starting view, and whatever the provider
            // pushes afterwards is what getViewFor later returns.
            int id = launcher.createWidget(clazz, com.beltador.evol.widget.R.layout.widget_function_empty);
            placed.add(id);
            System.out.println("placed " + nameAndGuid[0] + " as widget " + id);
            // The size comes from the class name: SmallWidgetProvider:abc opens
            // EvolSmallWidgetConfigActivity and looks for the offered widget with guid abc.
            if (nameAndGuid.length > 1) pick(id, nameAndGuid[0].replace("WidgetProvider", ""), nameAndGuid[1]);
        }
        // Forty rounds of 25 ms give other threads about one second in total, and each idle runs
        // whatever they have posted back to the main looper in the meantime.
        for (int i = 0; i < 40; i++) {   // downloads end on other threads
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        String calls = System.getProperty("call", "");
        for (String call : calls.split(";")) {
            if (call.trim().isEmpty()) continue;
            // A limit of -1 keeps trailing empty fields, so "C|m|a|" gives class C, method m and
            // the arguments "a" and "". A call with no '|' throws an index error on parts[1].
            String[] parts = call.trim().split("\\|", -1);
            Object result = call(parts[0], parts[1], Arrays.copyOfRange(parts, 2, parts.length));
            // Idling after each call lets work the call posted to the main thread finish before
            // its result is printed and the next call is made.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("call " + call.trim() + " -> " + result);
        }
        // Messages are printed only after all calls have run, so they appear together rather than
        // next to the call that sent them.
        for (String message : UnityPlayer.messages) {
            System.out.println("UnitySendMessage " + message);
        }
        for (int id : placed) {
            System.out.println("widget " + id + " shows:");
            // Only the last view state that reached the widget manager is printed, after all calls
            // and looper runs.
            print(launcher.getViewFor(id), "  ");
        }
    }

    /** The player picks the offered widget with this guid on the widget's config screen. */
    private static void pick(int appWidgetId, String size, String guid) throws Exception {
        // Medium gives EvolMediumWidgetConfigActivity; the widget id goes in the same extra the
        // launcher uses when it opens a config screen.
        Class<? extends Activity> screen = Class.forName("com.beltador.evol.widget.activity.Evol" + size + "WidgetConfigActivity")
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)).setup().get();
        ListView list = activity.findViewById(com.beltador.evol.widget.R.id.widget_config_widget_list);
        // A list that has no adapter yet counts as offering nothing, so the line saying the guid
        // is not offered gets printed.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (guid.equals(((Widget) list.getAdapter().getItem(i)).getGuid())) {
                // A row view is built with getView and passed to performItemClick, so the list's
                // click listener runs as it would for a tap; the position also serves as the id,
                // as getItemId returns it.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                System.out.println("picked " + guid + " for widget " + appWidgetId);
                return;
            }
        }
        System.out.println("no offered widget " + guid + " for widget " + appWidgetId);
    }

    /** The shown views with an id: visible texts, and the images with what they show. */
    private static void print(View view, String indent) {
        // A view that is not visible skips its whole subtree, because its children are not shown
        // either.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views with no id (NO_ID is -1) get no name and are not printed, but their children are
        // still visited.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof TextView && name != null) {
            System.out.println(indent + name + ": \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView && name != null && ((ImageView) view).getDrawable() != null) {
            Drawable drawable = ((ImageView) view).getDrawable();
            // getCreatedFromResId returns the resource id for art loaded from a drawable resource
            // and a value of 0 or less for a bitmap, such as a downloaded image, which is then
            // described by its size.
            int res = shadowOf(drawable).getCreatedFromResId();
            System.out.println(indent + name + ": " + (res > 0 ? "@drawable/" + view.getResources().getResourceEntryName(res)
                    : "image " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    private static Object call(String className, String methodName, String[] args) throws Exception {
        Class<?> clazz = null;
        // The first prefix under which the class loads is used, so a class with the same simple
        // name in a later package is never reached.
        for (String prefix : PACKAGES) {
            try {
                clazz = Class.forName(prefix + className);
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
        if (clazz == null) throw new ClassNotFoundException(className);
        for (Method method : clazz.getMethods()) {
            // getMethods lists only public methods, and only static ones are kept; among those
            // with the right name and count the first listed wins, and the order of getMethods is
            // unspecified.
            if (!method.getName().equals(methodName) || !Modifier.isStatic(method.getModifiers())) continue;
            Class<?>[] types = method.getParameterTypes();
            // A varargs method is accepted with any argument count; its last parameter receives
            // the remaining strings as a String[], so f(String, String...) with a, b and c gets
            // "a" and ["b", "c"].
            if (!method.isVarArgs() && types.length != args.length) continue;
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (method.isVarArgs() && i == types.length - 1) {
                    values[i] = Arrays.copyOfRange(args, i, args.length);
                } else {
                    // convert handles only the listed primitives; every other parameter type is
                    // given the raw string.
                    values[i] = convert(types[i], args[i]);
                }
            }
            // A null receiver works because only static methods get this far; an exception thrown
            // by the method comes back wrapped in InvocationTargetException.
            return method.invoke(null, values);
        }
        // Reached when no public static method has both this name and an accepted argument count.
        throw new NoSuchMethodException(className + "." + methodName + " with " + args.length + " arguments");
    }

    private static Object convert(Class<?> type, String value) {
        // A bad number, such as "x" for an int, throws NumberFormatException and ends the run;
        // parseBoolean gives false for anything other than "true" in any letter case.
        if (type == int.class) return Integer.parseInt(value);
        if (type == long.class) return Long.parseLong(value);
        if (type == float.class) return Float.parseFloat(value);
        if (type == double.class) return Double.parseDouble(value);
        if (type == boolean.class) return Boolean.parseBoolean(value);
        return value;
    }
}
