package in.eldevio.ocha.business;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.net.URL;

/**
 * Helpers for the network state, the player's seek bar and the download folder.
 */
public class Ultils {

	/**
	 * True while the active network is connected.
	 */
	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * The elapsed share of the total, 0 to 100; 0 while the total is not known yet.
	 */
	public static int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0) {
			return 0;
		}
		return (int) (currentDuration * 100 / totalDuration);
	}

	/**
	 * The time in milliseconds that a seek bar position of 0 to 100 stands for.
	 */
	public static int progressToTimer(int progress, int totalDuration) {
		return (int) ((long) progress * totalDuration / 100);
	}

	/**
	 * Makes the folder under external storage unless it exists; true when it is there.
	 */
	public static boolean createDirOnSDCard(String dirName) {
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * The last segment of the url's path, such as clip.mp3.
	 */
	public static String getFileName(URL url) {
		String path = url.getPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
