/*
 * Sets what the shadowed ActivityManager reports about this app, so a test can put the game on
 * top, behind, or without any task. onTop replaces the running-process list and hasItsTask
 * replaces the task list; each call overwrites its own earlier setting and leaves the other one as
 * it was.
 */
package com.dalritra.sevenguardians.gl.global;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** What Android reports of the game's place on screen. */
final class GameOnScreen {

	private static ActivityManager activityManager() {
		return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
	}

	static void onTop(boolean onTop) {
		Application app = RuntimeEnvironment.getApplication();
		// One process entry for this package and the current pid; IMPORTANCE_FOREGROUND stands for
		// on top and IMPORTANCE_CACHED for a process in the background.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		process.importance = onTop ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(activityManager()).setProcesses(Arrays.asList(process));
	}

	/** Android 5 and later list only the app's own tasks, on top or behind: none once the player removes it. */
	static void hasItsTask(boolean hasTask) {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		if (hasTask) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			// The listed task's top activity is the game's AppActivity.
			task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), AppActivity.class);
			tasks.add(task);
		}
		shadowOf(activityManager()).setTasks(tasks);
	}
}
