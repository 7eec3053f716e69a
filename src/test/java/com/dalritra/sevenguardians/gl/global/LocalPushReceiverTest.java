/*
 * Tests local pushes that are kept as alarms: setting, cancelling and firing them, and rearming
 * them after boot, read back through the shadowed AlarmManager and NotificationManager. Each test
 * first starts AppActivity so that the static context is set. pushIds lists the scheduled alarms
 * as their sorted push ids, and fire delivers the first alarm's broadcast as Android does when the
 * alarm is due.
 */
package com.dalritra.sevenguardians.gl.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalritra.lib.NotificationHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalPushReceiverTest {

	private Application app;
	private NotificationManager notifications;

	@Before
	public void startTheGame() {
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.buildActivity(AppActivity.class).setup();
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private List<Integer> pushIds() {
		List<Integer> ids = new ArrayList<>();
		for (ScheduledAlarm alarm : alarms()) {
			// The push id is read from the alarm's PendingIntent as the LOCALPUSH_ID extra; -1
			// marks an alarm without one.
			ids.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra(LocalPushReceiver.LOCALPUSH_ID, -1));
		}
		// Sorting makes the assertions independent of the order in which the shadow lists the
		// alarms.
		ids.sort(null);
		return ids;
	}

	/** As Android does when the alarm is due: it is taken off and its broadcast sent. */
	private void fire() {
		// fireAlarm removes the alarm, so if the push id is listed again afterwards, the receiver
		// armed it anew.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms().get(0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dailyPushIsArmedOnceAtItsNextTimeAfterNow() {
		// The arguments follow the saved JSON fields: push id 3, notification id 30, interval type
		// 1, month 1, day 1, 00:00, then title and message.
		LocalPushReceiver.setLocalPush(3, 30, 1, 1, 1, 0, 0, "title", "message");
		// Setting the same push twice still leaves a single alarm for id 3.
		LocalPushReceiver.setLocalPush(3, 30, 1, 1, 1, 0, 0, "title", "message");

		GregorianCalendar midnight = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		// The expected time is today's 00:00 GMT moved one day on, which is the next midnight GMT
		// after now.
		midnight.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(Arrays.asList(3), pushIds());
		long late = alarms().get(0).triggerAtTime - midnight.getTimeInMillis();
		// The trigger may not come before that midnight and must fall within the following second.
		assertTrue("next midnight GMT, in the second of now: " + late, late >= 0 && late < 1000);
	}

	@Test
	public void anUnknownIntervalArmsNothing() {
		// Interval type 7 arms no alarm.
		LocalPushReceiver.setLocalPush(3, 30, 7, 1, 1, 0, 0, "title", "message");
		assertEquals(0, alarms().size());
	}

	@Test
	public void cancelRemovesAlarmsAndNotifications() {
		for (int id = 0; id < 4; id++) {
			// Four pushes with interval type 101 are armed, ids 0 to 3, each using its own id as
			// the notification id.
			LocalPushReceiver.setLocalPush(id, id, 101, 1, 1, 0, 0, "title", "message");
		}
		// Only push 1's alarm goes; pushes 0, 2 and 3 remain.
		LocalPushReceiver.cancelPush(1);
		assertEquals(Arrays.asList(0, 2, 3), pushIds());

		NotificationHelper.sendLocalNotification(app, 7, "a", "b", new Intent());
		NotificationHelper.sendLocalNotification(app, 8, "a", "b", new Intent());
		// Only notification 7 is removed, so notification 8 remains.
		NotificationHelper.cancelNotification(app, 7);
		assertEquals(1, shadowOf(notifications).size());

		// After cancelAllPush(2), only push 3 is still armed and no notification is left.
		LocalPushReceiver.cancelAllPush(2);
		assertEquals(Arrays.asList(3), pushIds());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void aFiredPushIsShownAndArmedAgain() {
		// The expected sound below uses the app's own R id, so the fired push must not rely on
		// this zeroed library value.
		com.dalritra.lib.R.raw.sound_push = 0; // as in a process that the alarm starts
		GameOnScreen.hasItsTask(true);
		GameOnScreen.onTop(false);
		// An older notification exists before the alarm fires, yet only one is counted afterwards,
		// so showing the push replaces it.
		NotificationHelper.sendLocalNotification(app, 1, "old", "old", new Intent());
		// Interval type 2 at 09:30, shown under notification id 50.
		LocalPushReceiver.setLocalPush(5, 50, 2, 1, 1, 9, 30, "Guardians", "Come back");

		fire();

		assertEquals(1, shadowOf(notifications).size());
		Notification shown = shadowOf(notifications).getNotification(50);
		assertEquals("Guardians", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// This R is the app package's own R.
		assertEquals(R.drawable.noti_icon, shown.getSmallIcon().getResId());
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.sound_push, shown.sound.toString());
		// fireAlarm removed the alarm, so push 5 being listed again means it was armed anew.
		assertEquals(Arrays.asList(5), pushIds());
	}

	@Test
	public void onTopNothingIsShownAndWithoutTheGameItsReceiverShowsAndRearms() {
		GameOnScreen.hasItsTask(true);
		GameOnScreen.onTop(true);
		// Interval type 100, with the game on top and its task listed.
		LocalPushReceiver.setLocalPush(5, 50, 100, 1, 1, 9, 30, "Guardians", "Come back");
		fire();
		// With the game on top, the fired push shows nothing but is still armed again.
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(Arrays.asList(5), pushIds());

		GameOnScreen.hasItsTask(false);
		GameOnScreen.onTop(false);
		// With no task, the process not on top and no activity context, it is as if the game were
		// closed: the receiver itself posts the push and rearms it.
		AppActivity.context = null;
		fire();
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(Arrays.asList(5), pushIds());
	}

	@Test
	public void bootRearmsEachSavedPush() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// With no saved file, boot arms nothing.
		assertEquals(0, alarms().size());

		String entry = "{\"pushID\":%d,\"notiID\":1,\"intervalType\":1,\"pushMonth\":1,\"pushDay\":1,"
				+ "\"pushHour\":8,\"pushMin\":0,\"strTitle\":\"t\",\"strMessage\":\"m\"}";
		String json = "{\"localPush\":[" + String.format(entry, 1) + "," + String.format(entry, 2) + "]}";
		// Two entries with push ids 1 and 2 are written to localpushdata.json in the app's files
		// dir, under a localPush array whose fields match setLocalPush's arguments.
		Files.write(new File(app.getFilesDir(), "localpushdata.json").toPath(), json.getBytes("UTF-8"));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// The second boot arms both saved pushes.
		assertEquals(Arrays.asList(1, 2), pushIds());
	}
}
