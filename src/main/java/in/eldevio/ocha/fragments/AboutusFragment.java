/*
 * Shows a bundled HTML page in a WebView with JavaScript enabled and the default cache mode, and
 * sets the app cache path to the application's cache directory. A separate helper asks the
 * connectivity service whether an active network exists that is connected or connecting.
 */
package in.eldevio.ocha.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import in.eldevio.ocha.R;

public class AboutusFragment extends Fragment {
	WebView webview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_aboutus, container,
				false);
		webview = (WebView) rootview.findViewById(R.id.webView1);

		webview.getSettings().setJavaScriptEnabled(true);

		webview.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );
		String cachePath = getActivity().getApplicationContext()
		                               .getCacheDir()
		                               .getAbsolutePath();
		webview.getSettings().setAppCachePath(cachePath);
		
		
		// The page is read from the app's assets folder, so it loads without a network.
		webview.loadUrl("file:///android_asset/aboutus.html");

		
		return rootview;

	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null result means there is no active network, so the method returns false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public static final AboutusFragment newInstance() {
		return new AboutusFragment();
	}

}
