/*
 * Lists the channels parsed from a raw XML resource and passes the whole list and the tapped
 * position to the host activity. Parsing happens in onAttach, before onCreateView builds the
 * adapter, so channels is set by the time the list is shown. For each channel whose local file is
 * missing, a JSONDownloadTask is started to fetch it from the channel URL; files that already
 * exist are not fetched again.
 */
package in.eldevio.ocha.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import in.eldevio.ocha.R;
import in.eldevio.ocha.adapter.ChannelAdapter;
import in.eldevio.ocha.business.JSONDownloadTask;
import in.eldevio.ocha.business.Ultils;
import in.eldevio.ocha.business.XMLChannelParser;
import in.eldevio.ocha.interfaces.TrackComunicator;
import in.eldevio.ocha.models.Channel;

import java.io.InputStream;
import java.util.ArrayList;

public class ChannelFragment extends Fragment {

	private ArrayList<Channel> channels;
	private TrackComunicator listener;
	private Context context;
	private JSONDownloadTask jdt;

	public static final ChannelFragment newInstance() {
		return new ChannelFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			InputStream is = activity.getResources().openRawResource(R.raw.channel);
			channels = XMLChannelParser.parse(is);
			// The host activity must implement TrackComunicator; otherwise the cast throws, and
			// the catch below ends onAttach before context is set or any download starts.
			listener = (TrackComunicator) activity;
			this.context = activity;
			// Being offline only produces a toast; the downloads below are still started.
			if(!Ultils.isConnectingToInternet(context))Toast.makeText(context, "Ochakk Net Venam!", Toast.LENGTH_SHORT).show();
			
			for (final Channel channel : channels) {

				if (!context.getFileStreamPath(channel.getFilename()).exists()) {
					Log.d("Ocha", "File Does not Exist");					
					jdt = new JSONDownloadTask(context, channel.getUrl(), channel.getFilename(), false);
					// From Honeycomb on, execute() runs tasks one after another, so the thread
					// pool executor lets downloads for several channels run in parallel.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					    jdt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
					    jdt.execute();
					}
					
				}
			}
			
			
		} catch (Exception e) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview_container_layout,
				container, false);
		ListView list = (ListView) view.findViewById(R.id.list);
		ChannelAdapter adapter = new ChannelAdapter(getActivity(),
				R.layout.channel_item_layout, channels);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				listener.LoadRssItem(channels, position);
			}
		});
		return view;
	}
}
