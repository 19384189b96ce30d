/*
 * The home screen: starts with the channel list, and on a channel tap hands the channel to
 * JSONFeedTask, which later puts its clips on screen under the tag FEED_TRACK. Menu items push
 * further pages onto the back stack through showPage, so back returns to the previous page. The
 * sort choice comes back through onComplete, is kept in sortType for the next dialog, and is
 * applied only to a clip list that is visible at that moment.
 */
package in.eldevio.ocha;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import in.eldevio.ocha.business.JSONFeedTask;
import in.eldevio.ocha.dals.TrackDal;
import in.eldevio.ocha.fragments.AboutusFragment;
import in.eldevio.ocha.fragments.ChannelFragment;
import in.eldevio.ocha.fragments.DisclaimerFragment;
import in.eldevio.ocha.fragments.FeedTrackFragment;
import in.eldevio.ocha.fragments.HowToDialog;
import in.eldevio.ocha.fragments.SettingsFragment;
import in.eldevio.ocha.fragments.SortDialog;
import in.eldevio.ocha.interfaces.TrackComunicator;
import in.eldevio.ocha.models.Channel;

import java.util.ArrayList;

/**
 * The home screen: lists the channels, opens a channel's clips, and from the menu sorts the shown
 * clips, searches, lists the bookmarked and downloaded clips and opens the settings, about and
 * disclaimer pages. Each page after the channel list goes on the back stack.
 */
public class ExplorationActivity extends ActionBarParentActivity implements TrackComunicator,
		SortDialog.OnCompleteListener {

	/**
	 * Last sort choice, handed to SortDialog so it opens on it; held only in this field, so it
	 * starts at 0 again when the activity is recreated.
	 */
	int sortType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		// Only on first creation; on recreation the fragment manager restores the channel list and
		// any dialog, so adding them again would stack duplicates.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, ChannelFragment.newInstance()).commit();
			// The how-to shows unless enable_howtoalert has been stored as false; with nothing
			// stored it defaults to true, so a first start shows it.
			if (getSharedPreferences("Ocha_Pref", Context.MODE_PRIVATE).getBoolean("enable_howtoalert", true)) {
				HowToDialog.newInstance().show(getSupportFragmentManager(), "HOW_TO");
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The home group is made visible on every menu preparation.
		menu.setGroupVisible(R.id.home_items, true);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search:
			onSearchRequested();
			return true;
		case R.id.menu_sort:
			SortDialog.newInstance(sortType).show(getSupportFragmentManager(), "SORT");
			return true;
		case R.id.menu_bookmarks:
		case R.id.menu_downloads: {
			// The tracks are read before close, so the fragment gets a finished list while the
			// connection lasts only for this query.
			TrackDal trackDal = new TrackDal(this);
			trackDal.getConnect();
			// Both items share this branch; the item id picks the query, and the FEED_TRACK tag
			// lets onComplete find the list to sort.
			showPage(FeedTrackFragment.newInstance(item.getItemId() == R.id.menu_bookmarks
					? trackDal.getTracksByBookmarked() : trackDal.getTracksByDownloaded()), "FEED_TRACK");
			trackDal.close();
			return true;
		}
		case R.id.menu_settings:
			showPage(SettingsFragment.newInstance(), null);
			return true;
		case R.id.menu_about:
			showPage(AboutusFragment.newInstance(), null);
			return true;
		case R.id.menu_disclaimer:
			showPage(DisclaimerFragment.newInstance(), null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Replaces whatever page is shown and pushes the change, so back restores the previous page;
	 * pages not meant for sorting pass a null tag.
	 */
	private void showPage(Fragment fragment, String tag) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, tag)
				.addToBackStack(null).commit();
	}

	@Override
	public void LoadRssItem(ArrayList<Channel> channels, int position) {
		new JSONFeedTask(this, channels.get(position)).execute();
	}

	@Override
	public void onComplete(int type) {
		sortType = type;
		// With no clip list showing, only sortType changes and nothing is re-sorted.
		FeedTrackFragment fragment = (FeedTrackFragment) getSupportFragmentManager().findFragmentByTag("FEED_TRACK");
		if (fragment != null && fragment.isVisible()) {
			fragment.sort(type);
		}
	}
}
