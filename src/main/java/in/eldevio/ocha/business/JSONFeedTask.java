package in.eldevio.ocha.business;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

import in.eldevio.ocha.R;
import in.eldevio.ocha.fragments.FeedTrackFragment;
import in.eldevio.ocha.models.Channel;
import in.eldevio.ocha.models.Track;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Opens a channel: reads its cached JSON feed, fetching it first when it is not cached, and shows
 * its clips in a FeedTrackFragment on the back stack; without a feed it shows a toast.
 */
public class JSONFeedTask extends JSONDownloadTask {

	FragmentManager fragmentManager;
	FeedTrackFragment fragment;
	ArrayList<Track> tracks;

	public JSONFeedTask(FragmentActivity activity, Channel channel) {
		super(activity, channel.getUrl(), channel.getFilename(), true);
		fragmentManager = activity.getSupportFragmentManager();
	}

	@Override
	protected String doInBackground(String... params) {
		File file = context.getFileStreamPath(filename);
		if (!file.exists()) {
			return super.doInBackground(params);
		}
		try {
			return read(new FileInputStream(file));
		} catch (Exception e) {
			Log.e("JSON FEED", "cannot read " + filename + ": " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			Toast.makeText(context, context.getResources().getString(R.string.open_network), Toast.LENGTH_LONG).show();
			return;
		}
		tracks = JSONRssItemParser.parse(result);
		fragment = FeedTrackFragment.newInstance(tracks);
		fragmentManager.beginTransaction().replace(R.id.content, fragment, "FEED_TRACK")
				.addToBackStack(null).commitAllowingStateLoss();
	}
}
