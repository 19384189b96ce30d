/*
 * Shows AudioDownloaderService's download queue with a percent per track and sends a stop request
 * when a row is tapped. onCreate builds an adapter over tracks whose rows look up percents by the
 * track's path, registers a receiver for the service's BROADCAST_ACTION, and then asks the service
 * to broadcast its queue. Each broadcast may replace the whole list, record one track's percent,
 * or both, and then redraws the rows. The receiver lives from onCreate to onDestroy.
 */
package in.eldevio.ocha;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import in.eldevio.ocha.confs.constants;
import in.eldevio.ocha.models.Track;
import in.eldevio.ocha.services.AudioDownloaderService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows AudioDownloaderService's download queue with each track's percent, as the service
 * broadcasts them; a tap on a track cancels its download.
 */
public class DownloadProgressActivity extends AppCompatActivity {

	/**
	 * Backing list of the adapter; the receiver clears and refills it in place, so the adapter
	 * keeps reading this same object.
	 */
	ArrayList<Track> tracks = new ArrayList<Track>();
	/**
	 * Percent per track, keyed by the DOWNLOAD_PATH string of each broadcast but looked up by
	 * Track.getPath, so a row shows progress only when those two strings are equal.
	 */
	HashMap<String, Integer> percents = new HashMap<String, Integer>();
	ArrayAdapter<Track> adapter;
	BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_container_layout);
		setTitle(R.string.download_progress_title);
		adapter = new ArrayAdapter<Track>(this, android.R.layout.simple_list_item_1, tracks) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				Track track = getItem(position);
				// No percent broadcast yet for this path gives 0, e.g. a row reads "Clip  0 %".
				Integer percent = percents.get(track.getPath());
				row.setText(track.getTitle() + "  " + (percent == null ? 0 : percent) + " %");
				return row;
			}
		};
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DownloadProgressActivity.this, AudioDownloaderService.class);
				// The stop request carries the row's position in this list together with the
				// tapped track.
				intent.putExtra(AudioDownloaderService.STOP_ID_KEY, position);
				intent.putExtra(constants.TRACKS_KEY, tracks.get(position));
				startService(intent);
			}
		});
		receiver = new BroadcastReceiver() {
			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.hasExtra(constants.TRACKS_KEY)) {
					tracks.clear();
					// The extra must hold an ArrayList of Track; the cast is unchecked.
					tracks.addAll((ArrayList<Track>) intent.getSerializableExtra(constants.TRACKS_KEY));
				}
				// Checked separately from the queue extra, so one broadcast can carry both.
				if (intent.hasExtra(AudioDownloaderService.PERCENT_KEY)) {
					percents.put(intent.getStringExtra(AudioDownloaderService.DOWNLOAD_PATH),
							intent.getIntExtra(AudioDownloaderService.PERCENT_KEY, 0));
				}
				adapter.notifyDataSetChanged();
			}
		};
		// Registered before the request below so that the service's reply finds a receiver.
		registerReceiver(receiver, new IntentFilter(AudioDownloaderService.BROADCAST_ACTION));
		// asks the running service to broadcast its queue
		startService(new Intent(this, AudioDownloaderService.class).putExtra(constants.TRACKS_KEY, true));
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
