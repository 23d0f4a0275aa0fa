/*
 * Checks the Firebase module after the host has started: the notification channel it creates, and
 * how bridge calls map onto analytics events, crash logs and the user id.
 */
package com.beltador.androidplugin.platform.dynamics;

import static org.junit.Assert.assertEquals;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Bundle;

import com.beltador.androidplugin.PluginTestCase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;

public class FirebaseDynamicTest extends PluginTestCase {
    private static final String FIREBASE = FirebaseDynamic.class.getName();

    @Test
    public void initCreatesTheNotificationChannel() {
        // The channel must already exist because start-up set the module up; it is looked up by id
        // and checked by its visible name.
        NotificationChannel channel = activity.getSystemService(NotificationManager.class).getNotificationChannel("default_channel");
        assertEquals("General", channel.getName().toString());
    }

    @Test
    public void eventsCrashesAndUserIdReachTheServices() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // Counting first means events logged during start-up don't shift the index of the one this
        // call adds.
        int before = analytics.events.size();
        // The three arguments become the item id, item name and content type of one SELECT_CONTENT
        // event: 42, sword and weapon.
        invoke(FIREBASE, "firebaseLogEvent", "42", "sword", "weapon");
        assertEquals(before + 1, analytics.events.size());
        assertEquals(FirebaseAnalytics.Event.SELECT_CONTENT, analytics.events.get(before).first);
        Bundle params = analytics.events.get(before).second;
        assertEquals("42", params.getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("sword", params.getString(FirebaseAnalytics.Param.ITEM_NAME));
        assertEquals("weapon", params.getString(FirebaseAnalytics.Param.CONTENT_TYPE));

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // One crash call both appends the text to the log and records an exception carrying the
        // same message; only the last entries are checked, so earlier ones don't matter.
        invoke(FIREBASE, "firebaseCrash", "boss fight broke");
        assertEquals("boss fight broke", crashlytics.logs.get(crashlytics.logs.size() - 1));
        assertEquals("boss fight broke", crashlytics.exceptions.get(crashlytics.exceptions.size() - 1).getMessage());
        // setUserNid passes its argument on unchanged as the crash reporter's user id.
        invoke(FIREBASE, "setUserNid", "user-7");
        assertEquals("user-7", crashlytics.userId);
    }
}
