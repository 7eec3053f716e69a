/*
 * Checks that CrashlyticsHelper's calls made from another thread reach Crashlytics in call order
 * only once the main looper runs, and that the test crash throws there; results are read back from
 * the log under the Crashlytics tag.
 */
package com.dalritra.sevenguardians.gl.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsHelperTest {

	private static List<String> reported() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
			// The throwable's simple class name is appended, so a reported exception reads as
			// "logException Exception".
			lines.add(item.msg + (item.throwable == null ? "" : " " + item.throwable.getClass().getSimpleName()));
		}
		return lines;
	}

	@Test
	public void callsFromTheGameThreadReachCrashlyticsOnTheMainLooper() throws Exception {
		Thread game = new Thread(() -> {
			CrashlyticsHelper.setCrashlyticsCustomKey("tutorial", true);
			CrashlyticsHelper.setCrashlyticsCustomKey("gold", 2.5d);
			CrashlyticsHelper.setCrashlyticsCustomKey("speed", 1.5f);
			CrashlyticsHelper.setCrashlyticsCustomKey("stage", 7);
			CrashlyticsHelper.setCrashlyticsCustomLog("boss fight");
			CrashlyticsHelper.playCrashlyticsException();
		});
		game.start();
		game.join();
		// The game thread has finished, yet nothing is logged: every call must still be queued on
		// the main looper.
		assertEquals(0, reported().size());

		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("setBool tutorial=true", "setDouble gold=2.5", "setFloat speed=1.5",
				"setInt stage=7", "log boss fight", "logException Exception"), reported());
	}

	@Test
	public void theTestCrashThrowsOnTheMainLooper() {
		CrashlyticsHelper.playCrashlyticsCrash();
		// The crash throws only when idle runs the queued work, so the exception surfaces here and
		// not at the call.
		assertThrows(RuntimeException.class, () -> shadowOf(Looper.getMainLooper()).idle());
	}
}
