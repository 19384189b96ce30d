package in.eldevio.ocha;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import feedserver.FeedServer;

/**
 * Starts the app as Android does, with the feed stand-in serving: the manifest's launcher
 * activity, then the activity that it opens.
 */
final class AppStart {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static ExplorationActivity home() throws Exception {
		FeedServer.start();
		Activity splash = build(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
		return (ExplorationActivity) next(splash);
	}

	/** Builds and shows the activity that the given one started last. */
	static Activity next(Activity from) throws Exception {
		return build(shadowOf(from).getNextStartedActivity());
	}

	/** Builds and shows the activity that the intent names. */
	private static Activity build(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, as background tasks post back to it. */
	static void await(Condition condition) throws Exception {
		for (int i = 0; i < 500 && !condition.holds(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.holds());
	}

	interface Condition {
		boolean holds() throws Exception;
	}
}
