/*
 * Checks how MainActivity reacts to licence answers under Robolectric. In these runs the check
 * started on launch ends refused, so each launch shows a dialog that only its buy or exit button
 * closes. The tests also feed answers to the private callback directly: a refusal with the reason
 * passed here, or any answer after finish, leaves the screen unchanged, while an allowed answer
 * schedules one delayed broadcast, marks the purchase in preferences and makes later launches skip
 * the check. The last test fires that broadcast and reads the events it logs.
 */
package com.altator.glitterwallpaper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.android.vending.licensing.LicenseCheckerCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /**
     * Reads the activity's private licenseCallback field, so the tests can hand it answers as the
     * checker would.
     */
    private static LicenseCheckerCallback licenceCallback(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "licenseCallback");
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void theRefusedCheckShowsADialogThatOnlyBuyOrExitCloses() {
        MainActivity exiting = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title is found through appcompat's alertTitle id, since the dialog is the support
        // AlertDialog.
        assertEquals("LICENSE CHECK FAILED", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // Not cancelable, so back or a touch outside leaves it open.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles so that anything the click posts has run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exiting.isFinishing());

        MainActivity buying = Robolectric.setupActivity(MainActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The buy button leaves a started market intent behind as well as finishing the activity.
        Intent market = shadowOf(buying).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("http://market.android.com/details?id=com.altator.glitterwallpaper", market.getDataString());
        assertTrue(buying.isFinishing());
    }

    @Test
    public void aRetryAnswerOrAnAnswerToAFinishingActivityShowsNothing() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Compares the count of shown dialogs before and after, so any new dialog, not only the
        // latest one, would fail the test.
        int shown = ShadowDialog.getShownDialogs().size();
        licenceCallback(activity).dontAllow(291);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // After finish, neither answer may show a dialog or schedule the alarm, not even an allow.
        activity.finish();
        licenceCallback(activity).dontAllow(0x0231);
        licenceCallback(activity).allow(0x0100);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void allowSchedulesTheConversionAlarmOnceAndLaterLaunchesSkipTheCheck() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Two allow answers in a row still leave exactly one alarm.
        licenceCallback(activity).allow(0x0100);
        licenceCallback(activity).allow(0x0100);

        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // Robolectric's clock does not move by itself, so elapsedRealtime still matches the moment
        // of scheduling and the trigger is exactly 2 hours, 7200000 ms, later.
        assertEquals(SystemClock.elapsedRealtime() + 2 * 60 * 60 * 1000, alarm.triggerAtTime);
        assertEquals(FbConversionBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The flag written on allow is what the next launch reads to skip the check.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("fbConversionPurchase", false));

        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity next = Robolectric.setupActivity(MainActivity.class);
        // No checker is created and no dialog is added.
        assertNull(ReflectionHelpers.getField(next, "licenseChecker"));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theFiredAlarmReportsThePurchaseAndIsCancelled() throws Exception {
        licenceCallback(Robolectric.setupActivity(MainActivity.class)).allow(0x0100);
        PendingIntent operation = alarms().peekNextScheduledAlarm().operation;
        // Sending the PendingIntent delivers the broadcast; idling lets the receiver run on the
        // main looper.
        operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder events = new StringBuilder();
        // Joins every AppEvents log message, one per line, so the asserts below can look for whole
        // event lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEvents")) {
            events.append(item.msg).append('\n');
        }
        assertTrue(events.toString(), events.toString().contains("fb_mobile_purchase 1 USD\n"));
        assertTrue(events.toString(), events.toString().contains("fb_mobile_initiated_checkout 1.0 "));
        assertTrue(events.toString(), events.toString().contains("fb_currency=USD"));
        // Once fired, the alarm is no longer scheduled.
        assertNull(alarms().peekNextScheduledAlarm());
    }
}
