/*
 * Displays HTML content as text in a single TextView, taken either from the fragment arguments
 * when the view is created or later through setContent.
 */
package in.eldevio.ocha.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.eldevio.ocha.R;
import in.eldevio.ocha.confs.constants;

public class ContentFragment extends Fragment {

	public final static String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	private String content;
	int trackIndex = 0;
	
	public static final ContentFragment newInstance(){
		return new ContentFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.content_fragment_layout, container, false);
		if(getArguments() != null){
			content = getArguments().getString(constants.CONTENT_KEY);
			TextView contentView = (TextView)view.findViewById(R.id.content);
			// Html.fromHtml parses the markup and toString drops the styling spans, so only plain
			// text is shown.
			contentView.setText(Html.fromHtml(content).toString());
		}
		return view;
	}

	public void setContent(String content) {
		this.content = content;
		// Before the view exists the content is only stored in the field; null or empty content
		// leaves the text already shown unchanged.
		if(getView()!=null){
			TextView contentView = (TextView)getView().findViewById(R.id.content);
			if(content != null && !content.isEmpty())contentView.setText(Html.fromHtml(content).toString());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	
	}

}
