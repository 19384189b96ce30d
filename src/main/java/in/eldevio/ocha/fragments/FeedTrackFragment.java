/*
 * Lists the titles of the tracks passed in through newInstance, and a tap starts PlayerActivity
 * with that Track as an extra. The tracks reach the fragment only through its arguments bundle and
 * are read back in onCreateView, which also builds the adapter that sort later refreshes.
 */
package in.eldevio.ocha.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import in.eldevio.ocha.PlayerActivity;
import in.eldevio.ocha.R;
import in.eldevio.ocha.confs.constants;
import in.eldevio.ocha.models.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the titles of the tracks in its FEED_KEY argument; a tap plays the track in
 * PlayerActivity.
 */
public class FeedTrackFragment extends Fragment {

	/**
	 * The list the adapter shows; sort reorders it in place.
	 */
	private ArrayList<Track> tracks;
	private ArrayAdapter<Track> adapter;

	public static final FeedTrackFragment newInstance(ArrayList<Track> tracks) {
		FeedTrackFragment fragment = new FeedTrackFragment();
		Bundle bundle = new Bundle();
		// Carrying the tracks in the arguments lets the system rebuild the fragment with the same
		// list.
		bundle.putParcelableArrayList(constants.FEED_KEY, tracks);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview_container_layout,
				container, false);
		// Read here rather than in newInstance, since the view is built from the arguments each
		// time it is created.
		tracks = getArguments().getParcelableArrayList(constants.FEED_KEY);
		adapter = new ArrayAdapter<Track>(getActivity(), android.R.layout.simple_list_item_1, tracks) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setText(getItem(position).getTitle());
				return row;
			}
		};
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(), PlayerActivity.class);
				// The tapped Track goes as a Parcelable extra under TRACKS_KEY.
				intent.putExtra(constants.TRACKS_KEY, tracks.get(position));
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Re-sorts the shown tracks by description for SORT_BY_MOVIE, else by title, ignoring case.
	 */
	public void sort(final int type) {
		// Sorts the adapter's own list and then notifies it, so rows redraw in the new order; e.g.
		// by title "Good bye" comes before "Hello there".
		Collections.sort(tracks, new Comparator<Track>() {
			@Override
			public int compare(Track a, Track b) {
				// Any type other than SORT_BY_MOVIE sorts by title.
				if (type == constants.SORT_BY_MOVIE) {
					return a.getDescription().compareToIgnoreCase(b.getDescription());
				}
				return a.getTitle().compareToIgnoreCase(b.getTitle());
			}
		});
		adapter.notifyDataSetChanged();
	}
}
