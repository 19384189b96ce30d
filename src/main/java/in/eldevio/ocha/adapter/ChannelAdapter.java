/*
 * Supplies one list row per Channel, reusing a recycled row when given one and otherwise inflating
 * the given layout resource. Each row's image view with id title shows the drawable whose resource
 * name is the channel's getImagesUrl value, looked up in the app package.
 */
package in.eldevio.ocha.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import in.eldevio.ocha.R;
import in.eldevio.ocha.models.Channel;

import java.util.ArrayList;

public class ChannelAdapter extends ArrayAdapter<Channel> {

	private int itemLayoutResource;

	private Context context;

	public ChannelAdapter(Context context, int itemLayoutResource,
			ArrayList<Channel> items) {
		super(context, itemLayoutResource, items);

		this.itemLayoutResource = itemLayoutResource;

		this.context = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// Inflation happens only when the list passes no recycled view; a reused row keeps its
		// layout and only has its image replaced.
		if (view == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(itemLayoutResource, null);

		}

		Channel channel = getItem(position);

		ImageView title = (ImageView) view.findViewById(R.id.title);

		// getIdentifier returns 0 when no drawable has that name.
		title.setImageResource(view.getResources().getIdentifier(channel.getImagesUrl(), "drawable",
				"in.eldevio.ocha"));

		return view;
	}

}
