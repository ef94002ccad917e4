package com.cyverel.freecell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program in its host: Robolectric launches the manifest's launcher activity through
 * create, start and resume, with the app's log on the console. Run it with
 * `mvn -q test -Dtest=StartMain`; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {
	@Test
	public void start() throws Exception {
		// Sends Robolectric's log to the console so the app's log lines show.
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// resolveActivity gives null when the manifest has no launcher activity in this package,
		// and this line then throws.
		ActivityInfo launcher = context.getPackageManager().resolveActivity(launch, 0).activityInfo;
		Class<? extends Activity> activity = Class.forName(launcher.name).asSubclass(Activity.class);
		Robolectric.buildActivity(activity, launch.setClassName(context, launcher.name)).create().start().resume().visible();
		// Runs what startup posted to the main looper before the test ends.
		ShadowLooper.idleMainLooper();
	}
}
