package in.eldevio.ocha.business;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import in.eldevio.ocha.R;
import in.eldevio.ocha.confs.constants;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Fetches a channel's JSON feed from its url into the app's file of the given name, which is
 * written only once the whole feed has arrived. With showDialog a progress dialog shows meanwhile.
 * The result is the feed's text, or null when there is no network or the fetch fails.
 */
public class JSONDownloadTask extends AsyncTask<String, String, String> {

	protected Context context;
	protected String filename;
	private String url;
	private boolean showDialog;
	private ProgressDialog dialog;

	public JSONDownloadTask(Context c, String url, String filename, boolean showDialog) {
		this.context = c;
		this.url = url;
		this.filename = filename;
		this.showDialog = showDialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showDialog) {
			dialog = ProgressDialog.show(context, null,
					context.getResources().getString(R.string.please_wait_msg));
		}
	}

	@Override
	protected String doInBackground(String... params) {
		if (!Ultils.isConnectingToInternet(context)) {
			return null;
		}
		try {
			String json = read(new URL(url).openStream());
			FileOutputStream output = context.openFileOutput(filename, Context.MODE_PRIVATE);
			output.write(json.getBytes(constants.STREAM_READER_CHARSET));
			output.close();
			return json;
		} catch (Exception e) {
			Log.e("JSON DOWNLOAD", "cannot fetch " + url + ": " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Reads the whole stream as text and closes it.
	 */
	protected static String read(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, constants.STREAM_READER_CHARSET));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append('\n');
		}
		reader.close();
		return sb.toString();
	}
}
