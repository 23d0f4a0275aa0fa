/*
 * Checks the bridge that routes C# calls to Java modules. It covers which modules exist once the
 * host has started, that activity callbacks and results reach those modules, that an invoke runs a
 * module method whose reply lands on that module's Unity object, and that malformed calls send
 * nothing. RecordingDynamic is a minimal module registered by hand: its echo sends its text back,
 * and its onPause is logged in heard. Each test starts from the activity that PluginTestCase sets
 * up and reads replies from UnityPlayer.messages after the main looper has run.
 */
package com.beltador.androidplugin.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.beltador.androidplugin.PluginTestCase;
import com.beltador.androidplugin.platform.dynamics.BaseDynamic;
import com.beltador.androidplugin.platform.dynamics.EmptyDynamic;
import com.beltador.androidplugin.platform.dynamics.FacebookDynamic;
import com.beltador.androidplugin.platform.dynamics.FirebaseDynamic;
import com.beltador.androidplugin.platform.dynamics.GamePlayerDynamic;
import com.beltador.androidplugin.platform.dynamics.InstagramDynamic;
import com.beltador.androidplugin.platform.dynamics.googlepay.GoogleBillingClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PlatformManagerTest extends PluginTestCase {

    /** A module that records what reaches it. */
    public static class RecordingDynamic extends BaseDynamic {
        /**
         * Each lifecycle callback the module receives is appended here in order; only onPause is
         * overridden, so only it is recorded.
         */
        final List<String> heard = new ArrayList<>();

        @Override
        public void init(Activity activity) {
        }

        @Override
        public String getU3dCallbackObj() {
            // The message that echo produces below is expected to start with this name.
            return "RecordingAdapter";
        }

        /**
         * The test reaches this through invoke with the method name echo; the last argument is the
         * key the reply is filed under.
         */
        @CalledByU3D
        public void echo(String text, String callbackKey) {
            UnitySendMessage(callbackKey, text);
        }

        @Override
        public void onPause() {
            heard.add("onPause");
        }
    }

    @Test
    public void startRegistersTheFiveModulesUnderTheirClassNames() {
        // Starting the activity must publish it both to Unity's player and to the bridge's own
        // current-activity reference.
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, PlatformManager.currentActivity.get());
        // Each module must be found under its fully qualified class name, and assertSame on the
        // class rules out a subclass or a different module under that key.
        for (Class<?> module : new Class<?>[]{FirebaseDynamic.class, FacebookDynamic.class, GamePlayerDynamic.class,
                GoogleBillingClient.class, InstagramDynamic.class}) {
            BaseDynamic instance = PlatformManager.getDynamicInstance(module.getName());
            assertNotNull(module.getName(), instance);
            assertSame(module, instance.getClass());
        }
    }

    @Test
    public void lifecycleCallbacksReachEveryModule() throws Exception {
        RecordingDynamic recording = new RecordingDynamic();
        // It is registered only after the activity started, yet pause still reaches it, so
        // dispatch covers modules added later.
        PlatformManager.addDynamicInstance(RecordingDynamic.class.getName(), recording);
        controller.pause();
        assertEquals(List.of("onPause"), recording.heard);

        // the activity's result reaches InstagramDynamic, which reports its share request
        invoke(InstagramDynamic.class.getName(), "instagramShare", "/none.png", "", "igKey");
        // Delivers a result under request code 9003 straight to the activity; the check below
        // shows it is passed on to InstagramDynamic, which then answers igKey exactly once.
        shadowOf(activity).callOnActivityResult(9003, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, replies("InstagramAdapter", "igKey").size());
    }

    @Test
    public void invokeRunsTheModuleMethodAndTheReplyReachesItsUnityObject() throws Exception {
        PlatformManager.addDynamicInstance(RecordingDynamic.class.getName(), new RecordingDynamic());
        invoke(RecordingDynamic.class.getName(), "echo", "hello", "echoKey");
        // The raw message is the Unity object, the method OnCallback and a JSON body joined by
        // '|', the three parts that replies() splits apart.
        assertEquals(List.of("RecordingAdapter|OnCallback|{\"callbackKey\":\"echoKey\",\"callbackData\":\"hello\"}"),
                UnityPlayer.messages);

        // PlatformManager's own sends go to PlatformAdapter; idle() runs anything posted to the
        // main looper before the check.
        PlatformManager.UnitySendMessage("platformKey", "data");
        idle();
        assertEquals(List.of("data"), replies("PlatformAdapter", "platformKey"));
    }

    @Test
    public void invokeDropsBadCalls() {
        // The calls in turn are a class name with no method, an unknown class name, a module this
        // test never registers, a null argument array and a send with an empty key; none may
        // produce a message.
        invoke(RecordingDynamic.class.getName());
        invoke("com.beltador.NoSuchClass", "echo", "x", "k");
        invoke(RecordingDynamic.class.getName(), "echo", "not registered", "k");
        invoke((String[]) null);
        PlatformManager.UnitySendMessage("", "no key");
        idle();
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void registryKeepsTheFirstRegistrationOfAKey() {
        // The second registration under key is ignored, a null instance leaves no entry, and an
        // empty key finds nothing.
        EmptyDynamic first = new EmptyDynamic();
        PlatformManager.addDynamicInstance("key", first);
        PlatformManager.addDynamicInstance("key", new EmptyDynamic());
        PlatformManager.addDynamicInstance("nothing", null);
        assertSame(first, PlatformManager.getDynamicInstance("key"));
        assertNull(PlatformManager.getDynamicInstance("nothing"));
        assertNull(PlatformManager.getDynamicInstance(""));
    }
}
