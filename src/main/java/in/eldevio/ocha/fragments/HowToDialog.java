/*
 * Builds an alert dialog with a how-to title, an inflated layout and an OK button. When OK is
 * pressed with the checkbox ticked, it writes false to the enable_howtoalert key in the Ocha_Pref
 * shared preferences. Closing the dialog any other way, or pressing OK with the box unticked,
 * leaves the preference unchanged.
 */
package in.eldevio.ocha.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import in.eldevio.ocha.R;

public class HowToDialog extends DialogFragment {

	CheckBox do_not_show_this_again;
	TextView howto;

	public static final HowToDialog newInstance() {
		return new HowToDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle(R.string.How_To_Title);
		// Get the layout inflater
		LayoutInflater inflater = LayoutInflater.from(getActivity()
				.getApplicationContext());
		View promptsView = inflater.inflate(R.layout.how_to_layout, null);
		builder.setView(promptsView);
		// The checkbox is kept in a field so the OK listener can read its state at the moment of
		// the click.
		do_not_show_this_again = (CheckBox) promptsView
				.findViewById(R.id.dontshowcheck);
		builder.setPositiveButton(R.string.ok_label,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (do_not_show_this_again.isChecked()) {
							editUserPreference();
						}
					}
				});

		return builder.create();
	}

	private void editUserPreference() {
		SharedPreferences sharedpreferences = getActivity()
				.getSharedPreferences("Ocha_Pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putBoolean("enable_howtoalert", false);
		// commit writes synchronously, so the click handler waits until the preference is saved.
		editor.commit();
	}
}
