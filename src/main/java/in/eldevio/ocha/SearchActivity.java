/*
 * Searches locally cached tracks: the channel list comes from a raw XML resource, and each
 * channel's JSON file in internal storage, when present, is scanned for entries whose title and
 * description contain the query, ignoring case. Matching entries are parsed into tracks and shown
 * in a FeedTrackFragment; if files exist but nothing matches, NoSuchOchaFragment is shown instead.
 * Queries arrive as ACTION_SEARCH intents in onCreate or onNewIntent.
 */
package in.eldevio.ocha;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import in.eldevio.ocha.business.JSONFeedTask;
import in.eldevio.ocha.business.JSONRssItemParser;
import in.eldevio.ocha.business.SearchTask;
import in.eldevio.ocha.business.XMLChannelParser;
import in.eldevio.ocha.confs.constants;
import in.eldevio.ocha.fragments.FeedTrackFragment;
import in.eldevio.ocha.fragments.NoSuchOchaFragment;
import in.eldevio.ocha.models.Channel;
import in.eldevio.ocha.models.Track;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SearchActivity extends ActionBarParentActivity {
	JSONArray searchResults, fileTracks;
	ArrayList<Track> tracks;
	FeedTrackFragment fragment;
	NoSuchOchaFragment fragment2;
	ArrayList<Channel> channels;
	Bundle bundle;
	SearchTask searchTask;
	JSONFeedTask JSONFeedTask;
	JSONObject trackobject;
	FragmentTransaction fragmentTransaction;
	FragmentManager fragmentManager;
	/**
	 * Set true once at least one channel file exists; it picks between the result or no-match
	 * fragments and the toast branch.
	 */
	Boolean kuzhappamilla;
	String jsonString = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		System.out.println("Calling Search");
		getSupportActionBar().setTitle(getResources().getString(R.string.search_title));

		Intent intent = getIntent();
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			doMySearch(query);
		}
	}

	private void doMySearch(String query) {
		InputStream is = getResources().openRawResource(R.raw.channel);
		channels = XMLChannelParser.parse(is);
		searchResults = new JSONArray();
		kuzhappamilla = false;
		for (Channel c : channels) {
			// Channels without a cached file are skipped.
			File file = new File(getFilesDir(), c.getFilename());
			if (file.exists()) {
				kuzhappamilla = true;
				jsonString = "";
				try {
					BufferedReader br = new BufferedReader(new FileReader(file));
					String line;

					// Lines are concatenated without separators and the whole text is parsed as
					// one JSON array.
					while ((line = br.readLine()) != null) {
						jsonString += line;
					}
					br.close();
					fileTracks = new JSONArray(jsonString);
					for (int i = 0; i < fileTracks.length(); i++) {
						trackobject = fileTracks.getJSONObject(i);

						// Title and description are joined with no separator, so a query can match
						// across the join: "ab" plus "cd" matches "bc".
						String temp = trackobject.get("title").toString()
								+ trackobject.get("desc").toString();
						if (temp.toLowerCase().contains(query.toLowerCase())) {
							searchResults.put(trackobject);
						}
					}
				} catch (Exception e) {

				}

			}

		}
		if (searchResults.length() > 0 && kuzhappamilla) {
			tracks = JSONRssItemParser.parse(searchResults.toString());
			fragment = new FeedTrackFragment();
			bundle = new Bundle();
			bundle.putParcelableArrayList(constants.FEED_KEY, tracks);
			fragment.setArguments(bundle);
			fragmentManager = getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			// commitAllowingStateLoss does not throw when state was already saved, but the change
			// can be lost on restore.
			fragmentTransaction.replace(R.id.content, fragment, "FEED_TRACK").commitAllowingStateLoss();
			getSupportActionBar().setTitle(getResources().getString(R.string.search_title));
		}

		else if (kuzhappamilla == false) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.open_network), Toast.LENGTH_LONG).show();
		} else {
			fragment2 = new NoSuchOchaFragment();
			fragmentManager = getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.content, fragment2, "NO_OCHA").commitAllowingStateLoss();
			getSupportActionBar().setTitle(getResources().getString(R.string.search_title));

		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens the system search UI, which returns the query as an ACTION_SEARCH intent handled
		// by onNewIntent.
		case R.id.menu_search: {
			onSearchRequested();
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this search rather than
		// the original one.
		setIntent(intent);
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			doMySearch(query);
		}
	}
}
