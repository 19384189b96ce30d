/*
 * Runs a GET search off the UI thread and reports the result to the caller's Handler. execute
 * takes a base URL and the query text. onPreExecute shows a cancelable progress dialog.
 * doInBackground URL-encodes the query as a parameter and reads the whole response body as text.
 * onPostExecute files the body in a Bundle under one of three keys, sends it to the handler as a
 * Message, and then dismisses the dialog.
 */
package in.eldevio.ocha.business;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import in.eldevio.ocha.R;
import in.eldevio.ocha.confs.constants;
import in.eldevio.ocha.fragments.FeedTrackFragment;
import in.eldevio.ocha.models.Track;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class SearchTask extends AsyncTask<String, String, String> implements DialogInterface.OnCancelListener {

	

	private ProgressDialog dialog;

	private Context context;

	FragmentManager fragmentManager;

	FragmentTransaction fragmentTransaction;

	FeedTrackFragment fragment;

	JSONFeedTask JSONFeedTask;

	ArrayList<Track> tracks;

	/**
	 * Exactly one of these three keys is set per message, so the receiver tells an XML result,
	 * another body or a failure apart by which key is present.
	 */
	public static final String KEY_HANDLER = "XML_REMOTE";
	public static final String NO_OCHA = "NO_OCHA";
	public static final String ERROR_HANDLER = "HAVE_ERROR";

	Handler handler;

	public SearchTask(Handler handler, Context c) {
		this.handler = handler;
		this.context = c;
	}

	@Override
	protected String doInBackground(String... param) {

		String responseString = null;
		
		try {
		    List<NameValuePair> qparams = new ArrayList<NameValuePair>(2);
		    // param[1] is the query text and param[0] is a base URL without a query string,
		    // because "?" is appended. A base of /search with query "a b" gives /search?query=a+b.
		    qparams.add(new BasicNameValuePair("query", param[1]));
		    String paramString = URLEncodedUtils.format(qparams, "utf-8");
		    
		    String url = param[0] + "?" + paramString;

		    URL searchURL = new URL(url);
		    HttpURLConnection urlConnection = (HttpURLConnection) searchURL.openConnection();
		    urlConnection.setRequestMethod("GET");
		    urlConnection .connect();
		    
		    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

			// Lines are joined with "\n", so every line ending becomes "\n" and a trailing newline
			// is added.
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, constants.STREAM_READER_CHARSET), 8);
			
			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}

			inputStream.close();

			responseString = sb.toString();

		} catch (Exception e) {
			// A bad URL, an HTTP error or a read failure leaves responseString null, which
			// onPostExecute reports under ERROR_HANDLER.
			Log.e("Buffer Error", "Error converting result " + e.toString());
		}

		return responseString;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		

		try {
			Bundle bundle = new Bundle();
			if(null==result){
				bundle.putString(ERROR_HANDLER, "Search Currently Not Available");				
			}else if (result.startsWith("<?xml")) {
				bundle.putString(KEY_HANDLER, result);
			}
			else{
				bundle.putString(NO_OCHA, result);
			}
			
			
			Message msg = new Message();

			msg.setData(bundle);

			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after the send attempt, even when building or sending the message threw.
		dialog.dismiss();

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = ProgressDialog
				.show(context, null,
						context.getResources().getString(R.string.please_wait_msg));
		// Cancelling only closes the dialog; the background work keeps running and still posts its
		// result.
		dialog.setCancelable(true);

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();

	}

}
