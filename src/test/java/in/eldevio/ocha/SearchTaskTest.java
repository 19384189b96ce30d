/*
 * Robolectric test of SearchTask, which fetches a URL and reports to a Handler with a one-entry
 * Bundle whose key tells the kind of answer, and of JSONRssItemParser, which turns an RSS answer
 * into Track objects.
 */
package in.eldevio.ocha;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import in.eldevio.ocha.business.JSONRssItemParser;
import in.eldevio.ocha.business.SearchTask;
import in.eldevio.ocha.models.Track;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The remote search task and the RSS answer's parsing. */
@RunWith(RobolectricTestRunner.class)
public class SearchTaskTest {

	/**
	 * Catches the Bundle the handler receives, in an array so the anonymous class can write it,
	 * waits for it and requires exactly one key.
	 */
	static Bundle search(Activity activity, String url) throws Exception {
		final Bundle[] got = new Bundle[1];
		new SearchTask(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg.getData();
			}
		}, activity).execute(url, "hello");
		AppStart.await(() -> got[0] != null);
		assertEquals(1, got[0].size());
		return got[0];
	}

	@Test
	public void answersSortedByKindAndRssParsedIntoTracks() throws Exception {
		Activity home = AppStart.home();
		// A JSON answer is reported under NO_OCHA, and an unreachable port under ERROR_HANDLER.
		assertTrue(search(home, "http://localhost:8765/classics.json").containsKey(SearchTask.NO_OCHA));
		assertTrue(search(home, "http://localhost:1/x").containsKey(SearchTask.ERROR_HANDLER));

		String xml = search(home, "http://localhost:8765/search.xml").getString(SearchTask.KEY_HANDLER);
		// KEY_HANDLER carries the answer as a string, encoded back to UTF-8 bytes for the parser.
		List<Track> tracks = JSONRssItemParser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals(2, tracks.size());
		Track first = tracks.get(0);
		assertEquals("Hello there", first.getTitle());
		assertEquals("A cheerful greeting for every chat", first.getDescription());
		assertEquals("http://localhost:8765/clips/hello.wav", first.getPath());
		// The parsed download path equals the path.
		assertEquals(first.getPath(), first.getDownloadPath());
		assertEquals("8044", first.getSize());
		assertEquals("0:01", first.getDuration());
		assertEquals("Ocha", first.getAuthor());
	}
}
