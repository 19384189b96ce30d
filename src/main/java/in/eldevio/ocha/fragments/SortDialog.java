/*
 * Shows a sort dialog with two radio buttons, title and movie, and preselects one from the static
 * value that newInstance stores. Pressing OK reads the checked button and passes the matching sort
 * constant to the hosting activity. onAttach requires that activity to implement
 * OnCompleteListener, so mListener is set before any button can be pressed.
 */
package in.eldevio.ocha.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import in.eldevio.ocha.R;
import in.eldevio.ocha.confs.constants;

public class SortDialog extends DialogFragment {

	/**
	 * Implemented by the host activity; onComplete receives SORT_BY_TITLE or SORT_BY_MOVIE.
	 */
	public interface OnCompleteListener {
		public abstract void onComplete(int type);
	}

	public OnCompleteListener mListener;

	int sort_type;
	/**
	 * Held in a static field, so the preselected option is shared by every instance and outlives a
	 * recreated fragment; SORT_BY_TITLE checks the title button, SORT_BY_MOVIE the movie button,
	 * any other value leaves both as the layout sets them.
	 */
	static int sortedform=0;

	/**
	 * Stores the preselection in the static field before creating the fragment, so the dialog
	 * built next reads it; no arguments Bundle is used.
	 */
	public static final SortDialog newInstance(int sortForm) {
		sortedform=sortForm;
		return new SortDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.sort_label);

		LayoutInflater li = LayoutInflater.from(getActivity()
				.getApplicationContext());
		// Inflated without a parent; the builder attaches the view to the dialog through setView.
		View promptsView = li.inflate(R.layout.sort_layout, null);

		final RadioButton sort_by_title = (RadioButton) promptsView
				.findViewById(R.id.sort_by_title);
		final RadioButton sort_by_movie = (RadioButton) promptsView
				.findViewById(R.id.sort_by_movie);
		
		if(sortedform==constants.SORT_BY_TITLE){
			sort_by_title.setChecked(true);
			sort_by_movie.setChecked(false);
		}	
		else
			if(sortedform==constants.SORT_BY_MOVIE){
				sort_by_title.setChecked(false);
				sort_by_movie.setChecked(true);
			}
		builder.setView(promptsView);

		builder.setPositiveButton(R.string.ok_label,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// If neither button is checked, sort_type keeps its last value, which is 0
						// for a new instance, and that value is still reported.
						if (sort_by_title.isChecked()) {
							sort_type = constants.SORT_BY_TITLE;
						} else if (sort_by_movie.isChecked()) {
							sort_type = constants.SORT_BY_MOVIE;
						}

						mListener.onComplete(sort_type);				
					}
				});

		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// Fails fast when the host cannot receive the result, with a message naming the
			// activity, before super.onAttach runs.
			mListener = (OnCompleteListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnCompleteListener");
		}
		super.onAttach(activity);
	}

	private void editUserPreference() {
		SharedPreferences settings = getActivity().getSharedPreferences(
				"Ocha_Pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("enable_howtoalert", false);
		editor.commit();
	}

}
