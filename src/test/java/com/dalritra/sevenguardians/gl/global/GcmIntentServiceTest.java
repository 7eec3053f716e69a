/*
 * Sends GCM pushes through the ordered broadcast, the receiver and the service in turn, as Android
 * would. It then checks the posted notification's title and text, the preference that turns
 * posting off, an image push fetched from a local HTTP server, and the hand-off to the native game
 * when it is on top. Each test starts with no activity context and with the process reported as
 * not on top.
 */
package com.dalritra.sevenguardians.gl.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.PowerManager;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

	private Application app;
	private NotificationManager notifications;

	@Before
	public void gameNotRunning() {
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppActivity.context = null;
		// With the process cached, the tests expect pushes to end up as notifications unless a
		// test changes this.
		GameOnScreen.onTop(false);
	}

	private SharedPreferences pushState() {
		// The service keeps the is_push_registered flag in this preference file; an unset key
		// counts as on.
		return app.getSharedPreferences("eternalclash_push_state", Context.MODE_PRIVATE);
	}

	private Intent gcm(String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		// Extras come in key, value pairs: gcm("message", "plain") puts one string extra.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	private void push(String... extras) {
		push(gcm(extras));
	}

	/** GCM's ordered broadcast, then the service that the receiver started, as Android runs it. */
	private void push(Intent intent) {
		app.sendOrderedBroadcast(intent, null);
		// Idling the main looper delivers the broadcast to GcmBroadcastReceiver, which starts the
		// service under a wake lock.
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		// The service's onHandleIntent runs directly on this thread with the intent that the
		// receiver started. The wake lock must be held before this call and released after it, and
		// the notification already exists once push returns.
		Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
		assertFalse(wakeLock.isHeld());
	}

	private Notification shown() {
		// The tests expect every GCM push to be posted under id 123456, so each push replaces the
		// last and shown() reads the newest.
		return shadowOf(notifications).getNotification(123456);
	}

	@Test
	public void aPushIsPostedWithItsTitleAndText() {
		push("alert", "Raid tonight", "fttbar", "Guild", "message", "plain");

		assertEquals("Guild", shown().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Raid tonight", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Without fttbar the title is SevenGuardians, and without alert the text is the message
		// extra.
		push("message", "plain");
		assertEquals("SevenGuardians", shown().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("plain", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void thePushPreferenceTurnsPostingOffAndUnsetCountsAsOn() {
		// A stored 0 suppresses posting. After clear, the push is posted and the key reads back as
		// 1; the default of 2 tells a stored value from an unset one.
		pushState().edit().putInt("is_push_registered", 0).commit();
		push("message", "off");
		assertEquals(0, shadowOf(notifications).size());

		pushState().edit().clear().commit();
		push("message", "on");
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(1, pushState().getInt("is_push_registered", 2));
	}

	@Test
	public void anImagePushIsShownAsABigPictureWithItsActions() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 6 by 4 PNG is served on a free loopback port, so a picture width of 6 shows that the
		// image was downloaded.
		ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/banner.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png";
			// fttcmd is put as an int, which gcm cannot do because it puts only strings; with
			// fttcmd set to 2, the test expects two actions.
			push(gcm("message", "look", "fttimagesrc", url).putExtra("fttcmd", 2));
		} finally {
			// Stopping the server here is enough, because the image was fetched while push handled
			// the intent.
			server.stop(0);
		}

		Bitmap picture = shown().extras.getParcelable(Notification.EXTRA_PICTURE);
		assertEquals(6, picture.getWidth());
		assertEquals(2, shown().actions.length);
		for (Notification.Action action : shown().actions) {
			// Each action's PendingIntent must still be live and not cancelled.
			assertFalse(shadowOf(action.actionIntent).isCanceled());
		}
	}

	@Test
	public void onlyOnTopTheMessageGoesToTheNativeGameInstead() {
		Robolectric.buildActivity(AppActivity.class).setup();
		// Even with the activity created and its task listed, the process is still cached, so this
		// push still becomes a notification.
		GameOnScreen.hasItsTask(true);
		push("message", "behind");
		assertEquals(1, shadowOf(notifications).size());

		notifications.cancelAll();
		GameOnScreen.onTop(true);
		// Once the game is on top, a send_error push posts nothing and the native side logs a line
		// beginning "Send error: ".
		push("message_type", "send_error", "message", "failed");

		assertEquals(0, shadowOf(notifications).size());
		assertTrue(ShadowLog.getLogsForTag("cocos2dcpp").get(0).msg.startsWith("Send error: "));
	}
}
