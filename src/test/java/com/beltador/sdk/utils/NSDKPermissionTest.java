/*
 * Tests the NSDKPermission singleton, set up before each test with the activity and a callback
 * that counts calls. It shows an explanation dialog before asking and requests permissions from
 * the system with code 111. It then handles the answers that reach the activity's
 * onRequestPermissionsResult: a refused permission that can still be asked is requested again, and
 * others lead to a dialog that opens the app's settings page and ends the process. A stored
 * first-time flag, set true before each test, decides whether the explanation lists every
 * permission or only refused ones that can still be asked. The same flag gates the exact-alarm
 * dialog.
 */
package com.beltador.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import com.beltador.androidplugin.PluginTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class NSDKPermissionTest extends PluginTestCase {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * Counts calls to both the init callback and each declaration's callback, since both lambdas
     * increment it.
     */
    private int callbacks;
    private NSDKPermission permission;

    @Before
    public void initPermission() {
        callbacks = 0;
        // Clears the latest dialog left by an earlier test, so latestDialog sees only this test's
        // dialogs.
        ShadowDialog.reset();
        NSDkConfig.getIntance().putBoolean(NSDKPermission.FirstTimeOperatePermission, true).commit();
        // init returns the singleton itself, so this field holds the configured instance.
        permission = NSDKPermission.getIntance().init(activity, () -> callbacks++);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The system's answer, delivered to the activity as the system does. */
    private void answer(String[] permissions, int[] results) {
        // 111 is the request code the class uses, as requestAsksTheSystemForWhatIsNotGranted
        // checks.
        activity.onRequestPermissionsResult(111, permissions, results);
        idle();
    }

    @Test
    public void declarationListsAllPermissionsTheFirstTimeThenOnlyAskableRefusedOnes() {
        // On the first time both permissions are listed, and the dialog can't be cancelled, so
        // only its button goes on.
        permission.declareForPermission(new String[]{PHONE, AUDIO}, () -> callbacks++);
        AlertDialog dialog = latestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message.contains("Phone state: to tell this device apart."));
        assertTrue(message.contains("Microphone: to record your voice in the game."));
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(0, callbacks);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, callbacks);

        answer(new String[]{PHONE}, new int[]{GRANTED});  // the first result clears the first-time flag
        // Nothing refused can be asked again, so no new dialog appears and the count has risen by
        // two since the button press.
        permission.declareForPermission(new String[]{PHONE, AUDIO}, () -> callbacks++);
        assertSame(dialog, latestDialog());
        assertEquals(3, callbacks);

        // Marking AUDIO as one the system would explain makes it askable again, so it alone is
        // listed.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        permission.declareForPermission(new String[]{PHONE, AUDIO}, () -> callbacks++);
        String again = shadowOf(latestDialog()).getMessage().toString();
        assertTrue(again.contains("Microphone"));
        assertFalse(again.contains("Phone state"));
    }

    @Test
    public void requestAsksTheSystemForWhatIsNotGranted() {
        permission.requestPermissions(new String[]{PHONE});
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        // POST_NOTIFICATIONS is added to the request even though only PHONE was passed in.
        assertArrayEquals(new String[]{PHONE, Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        assertEquals(0, callbacks);

        // Once both are granted, a request calls the init callback at once instead of asking the
        // system; a granted answer counts once more.
        shadowOf(activity).grantPermissions(PHONE, Manifest.permission.POST_NOTIFICATIONS);
        permission.requestPermissions(new String[]{PHONE});
        assertEquals(1, callbacks);
        answer(new String[]{PHONE}, new int[]{GRANTED});
        assertEquals(2, callbacks);
    }

    @Test
    public void refusedPermissionsAreAskedAgainOrSentToTheSettings() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        // Because AUDIO can be asked again, the refusal requests it again together with
        // POST_NOTIFICATIONS, and no dialog is shown.
        answer(new String[]{AUDIO}, new int[]{DENIED});
        assertArrayEquals(new String[]{AUDIO, Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(latestDialog());

        // Refusals that can't be asked again lead to the settings dialog. Its text names Phone
        // state, leaves out POST_NOTIFICATIONS, and the callback is not called.
        answer(new String[]{PHONE, Manifest.permission.POST_NOTIFICATIONS}, new int[]{DENIED, DENIED});
        AlertDialog settings = latestDialog();
        String message = shadowOf(settings).getMessage().toString();
        assertTrue(message.startsWith("Please allow these in the settings and try again:"));
        assertTrue(message.contains("Phone state"));
        assertFalse(message.contains("POST_NOTIFICATIONS"));
        assertEquals(0, callbacks);

        // Pressing the button opens this package's details page, finishes the activity and kills
        // the process.
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();  // the newest
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exactAlarmDialogOpensItsSettingsPage() throws Exception {
        // Checks first that the manifest requests SCHEDULE_EXACT_ALARM, since the dialog sends the
        // user to that permission's settings page.
        String[] asked = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.SCHEDULE_EXACT_ALARM));
        permission.requestSCHEDULEEXACTALARMPermission();
        AlertDialog dialog = latestDialog();
        assertEquals("Alarms and reminders: to wake the widgets on time.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();  // the newest
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());

        AlertDialog shown = latestDialog();
        // With the first-time flag cleared, a second request shows no new dialog, so the latest is
        // still the first one.
        NSDkConfig.getIntance().putBoolean(NSDKPermission.FirstTimeOperatePermission, false).commit();
        permission.requestSCHEDULEEXACTALARMPermission();
        assertSame(shown, latestDialog());
    }
}
