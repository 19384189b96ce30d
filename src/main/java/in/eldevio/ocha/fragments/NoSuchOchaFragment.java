/*
 * Shows one line of text saying that the search matched no clip.
 */
package in.eldevio.ocha.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.eldevio.ocha.R;

/**
 * Says that no clip matched the search.
 */
public class NoSuchOchaFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is a bare TextView, so a caller can read the message straight from
		// getView.
		TextView view = new TextView(getActivity());
		view.setText(R.string.no_such_ocha);
		return view;
	}
}
