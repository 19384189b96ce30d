/*
 * Robolectric tests that start the app through AppStart, whose feed server answers on localhost,
 * and drive the home and search screens as a user would. Background tasks post their results to
 * the main looper, so each step idles the looper or waits with AppStart.await before checking.
 * Lists are read row by row through their adapters, so the checks see the text each row would
 * show. The Classics channel's clips are "Hello there" then "Good bye".
 */
package in.eldevio.ocha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import in.eldevio.ocha.confs.constants;
import in.eldevio.ocha.dals.TrackDal;
import in.eldevio.ocha.models.Channel;
import in.eldevio.ocha.models.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Open a channel, sort, search, bookmarks and downloads lists. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Test
	public void channelTapListsItsClipsClipTapPlaysAndBackReturns() throws Exception {
		// Taps the first channel and waits until its clip list is showing.
		ExplorationActivity home = openClassics();
		// Feed order, before any sorting.
		assertEquals(Arrays.asList("Hello there", "Good bye"), titles(home, "FEED_TRACK"));

		shadowOf(list(home, "FEED_TRACK")).performItemClick(0);
		// The shadow records the started intent instead of launching the player.
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("Hello there", ((Track) play.getParcelableExtra(constants.TRACKS_KEY)).getTitle());

		// Back pops the clip list's transaction; idling runs the pop before the check.
		home.onBackPressed();
		idle();
		assertNull(home.getSupportFragmentManager().findFragmentByTag("FEED_TRACK"));
		ListView channels = (ListView) home.findViewById(R.id.list);
		// The channel list is on screen again, with Classics in the first row.
		assertEquals("Classics", ((Channel) channels.getItemAtPosition(0)).getTitle());
	}

	@Test
	public void sortDialogResortsShownClipsByTitleOrDescription() throws Exception {
		ExplorationActivity home = openClassics();
		// Title order ignoring case: "Good bye" sorts before "Hello there".
		sort(home, R.id.sort_by_title);
		assertEquals(Arrays.asList("Good bye", "Hello there"), titles(home, "FEED_TRACK"));
		// The expected order shows that sorting by description puts "Hello there" first.
		sort(home, R.id.sort_by_movie);
		assertEquals(Arrays.asList("Hello there", "Good bye"), titles(home, "FEED_TRACK"));
	}

	@Test
	public void searchListsMatchesOfEveryCachedChannelOrSaysNoneAndAgainOnNewIntent() throws Exception {
		final Context context = AppStart.context();
		ExplorationActivity home = AppStart.home();
		// Waits until both channel files hold data before searching.
		AppStart.await(new AppStart.Condition() {
			public boolean holds() {
				return context.getFileStreamPath("classics.json").length() > 0
						&& context.getFileStreamPath("comedy.json").length() > 0;
			}
		});
		// Only checks that the search item is handled; the search screen is built directly below
		// with a query intent.
		shadowOf(home).clickMenuItem(R.id.menu_search);
		idle();

		// The query in capitals matches clips of both channels, so the match ignores case.
		ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, query("CHAT")).setup();
		idle();
		assertEquals(Arrays.asList("Hello there", "Good bye", "Another story"), titles(search.get(), "FEED_TRACK"));

		// newIntent hands a new query to the same activity; with no match the clip list is
		// replaced by the NO_OCHA page.
		search.newIntent(query("nothing like it"));
		idle();
		assertNull(search.get().getSupportFragmentManager().findFragmentByTag("FEED_TRACK"));
		assertEquals(context.getString(R.string.no_such_ocha),
				((TextView) search.get().getSupportFragmentManager().findFragmentByTag("NO_OCHA").getView()).getText());

		// A matching query after an empty result shows the list again, with only that match.
		search.newIntent(query("bye"));
		idle();
		assertEquals(Arrays.asList("Good bye"), titles(search.get(), "FEED_TRACK"));
	}

	@Test
	public void searchWithNoCachedFeedShowsToast() throws Exception {
		Context context = AppStart.context();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes isConnectingToInternet false, so no feed is fetched and no
		// file is cached.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppStart.home();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, query("chat")).setup().get();
		idle();
		assertEquals(context.getString(R.string.open_network), ShadowToast.getTextOfLatestToast());
		assertNull(search.getSupportFragmentManager().findFragmentByTag("FEED_TRACK"));
	}

	@Test
	public void menuListsBookmarkedAndDownloadedClips() throws Exception {
		ExplorationActivity home = AppStart.home();
		TrackDal dal = new TrackDal(home);
		dal.getConnect();
		// One track per case: Kept is bookmarked, Saved is downloaded and Plain is neither, so
		// each list should show exactly one title.
		dal.insertTrack(track("Kept", 1, 0));
		dal.insertTrack(track("Saved", 0, 1));
		dal.insertTrack(track("Plain", 0, 0));
		dal.close();

		shadowOf(home).clickMenuItem(R.id.menu_bookmarks);
		idle();
		assertEquals(Arrays.asList("Kept"), titles(home, "FEED_TRACK"));
		// Pops the bookmarks page first, so the downloads page replaces the channel list and not
		// the bookmarks list.
		home.onBackPressed();
		idle();
		shadowOf(home).clickMenuItem(R.id.menu_downloads);
		idle();
		assertEquals(Arrays.asList("Saved"), titles(home, "FEED_TRACK"));
	}

	private static ExplorationActivity openClassics() throws Exception {
		final ExplorationActivity home = AppStart.home();
		shadowOf((ListView) home.findViewById(R.id.list)).performItemClick(0);
		AppStart.await(new AppStart.Condition() {
			public boolean holds() {
				// JSONFeedTask commits the fragment from the main looper after its background
				// read, so the test polls for it.
				return list(home, "FEED_TRACK") != null;
			}
		});
		return home;
	}

	private static void sort(ExplorationActivity home, int choice) {
		shadowOf(home).clickMenuItem(R.id.menu_sort);
		idle();
		// The dialog is found under the SORT tag that ExplorationActivity shows it with.
		AlertDialog dialog = (AlertDialog) ((DialogFragment) home.getSupportFragmentManager()
				.findFragmentByTag("SORT")).getDialog();
		((RadioButton) dialog.findViewById(choice)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static ListView list(FragmentActivity activity, String tag) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		// The cast relies on the fragment's root view being the list itself.
		return fragment == null ? null : (ListView) fragment.getView();
	}

	/** The text of each row that the list's adapter shows. */
	private static List<String> titles(FragmentActivity activity, String tag) {
		ListView list = list(activity, tag);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so the text is exactly what
			// its getView sets.
			titles.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return titles;
	}

	private static Intent query(String query) {
		// A search intent shaped as the system delivers it, with the text under
		// SearchManager.QUERY.
		return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
	}

	private static Track track(String title, int bookmark, int downloaded) {
		Track track = new Track();
		track.setTitle(title);
		track.setDescription(title);
		// The path points at the local feed server; the description equals the title.
		track.setPath("http://localhost:8765/clips/" + title);
		track.setDownloadPath(track.getPath());
		track.setBookmark(bookmark);
		track.setDownloaded(downloaded);
		return track;
	}

	private static void idle() {
		// Runs everything posted to the main looper, such as fragment commits and dialog results.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
