/*
 * Starts AppActivity under Robolectric and checks that it publishes itself as the static context.
 * It then checks that a message handed to the native receiver comes back as the first log under
 * the cocos2dcpp tag.
 */
package com.dalritra.sevenguardians.gl.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void launchKeepsTheActivityAndLoadsTheNativeGame() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		assertSame(activity, AppActivity.context);

		GcmIntentService.nativeReceiveMessageOnActivate("hello");
		assertEquals("hello", ShadowLog.getLogsForTag("cocos2dcpp").get(0).msg);
	}
}
