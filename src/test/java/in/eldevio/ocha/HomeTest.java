/*
 * Robolectric tests of starting the app: the launcher opening home with its two channels, the
 * how-to dialog staying away once dismissed for good, the feeds being cached on start, and home
 * still opening offline. Each test starts through AppStart, which also starts the local feed
 * server.
 */
package in.eldevio.ocha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start and home, and caching the feeds. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void launcherOpensHomeWithChannelsAndHowToUntilDismissedForGood() throws Exception {
		ExplorationActivity home = AppStart.home();
		ListView list = (ListView) home.findViewById(R.id.list);
		// Two channels are listed.
		assertEquals(2, list.getAdapter().getCount());

		AlertDialog dialog = (AlertDialog) ((DialogFragment) home.getSupportFragmentManager()
				.findFragmentByTag("HOW_TO")).getDialog();
		((CheckBox) dialog.findViewById(R.id.dontshowcheck)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Built directly with no saved state, so the first-creation check of the how-to preference
		// runs again.
		ExplorationActivity again = Robolectric.setupActivity(ExplorationActivity.class);
		assertNull(again.getSupportFragmentManager().findFragmentByTag("HOW_TO"));
	}

	@Test
	public void missingFeedsAreFetchedIntoInternalStorage() throws Exception {
		final Context context = AppStart.context();
		AppStart.home();
		// Polls up to 500 rounds of 10 ms each, about five seconds, for both cache files.
		AppStart.await(new AppStart.Condition() {
			public boolean holds() {
				return context.getFileStreamPath("classics.json").exists()
						&& context.getFileStreamPath("comedy.json").exists();
			}
		});
	}

	@Test
	public void offlineNothingIsFetchedAndHomeStillOpens() throws Exception {
		Context context = AppStart.context();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ExplorationActivity home = AppStart.home();
		// Gives background tasks time to run; offline JSONDownloadTask returns before writing, so
		// the file must stay absent.
		Thread.sleep(300);
		// The latest toast must carry exactly this literal text.
		assertEquals("Ochakk Net Venam!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ((ListView) home.findViewById(R.id.list)).getAdapter().getCount());
		assertFalse(context.getFileStreamPath("classics.json").exists());
	}
}
