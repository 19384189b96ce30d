package in.eldevio.ocha;

import android.widget.ListView;

import in.eldevio.ocha.models.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's start command. Starts the app from its launcher under Robolectric,
 * with the feed stand-in serving, and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ExplorationActivity home = AppStart.home();
		ListView list = (ListView) home.findViewById(R.id.list);
		System.out.println(home.getSupportActionBar().getTitle() + ": " + list.getCount() + " channels");
		for (int i = 0; i < list.getCount(); i++) {
			Channel channel = (Channel) list.getItemAtPosition(i);
			System.out.println("  row " + (i + 1) + ": " + channel.getTitle() + " (image " + channel.getImagesUrl() + ", feed " + channel.getUrl() + ")");
		}
	}
}
