/*
 * Tests TrackDal against its database, opening a connection before each test and closing it after.
 * Inserts are kept unique by path, updates and removal go by row id, and a second group of calls
 * finds and updates rows by download path with the download and bookmark flags.
 */
package in.eldevio.ocha;

import static org.junit.Assert.*;

import in.eldevio.ocha.dals.TrackDal;
import in.eldevio.ocha.models.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The track store. */
@RunWith(RobolectricTestRunner.class)
public class TrackDalTest {

	/**
	 * Connected in open before each test and closed in close after it.
	 */
	TrackDal dal;

	@Before
	public void open() {
		dal = new TrackDal(AppStart.context());
		dal.getConnect();
	}

	@After
	public void close() {
		dal.close();
	}

	/**
	 * Path and download path hold the same URL, as for a track not downloaded; PlayerTest builds
	 * its requests with this too.
	 */
	static Track track(String title, String url) {
		Track track = new Track();
		track.setTitle(title);
		track.setPath(url);
		track.setDownloadPath(url);
		return track;
	}

	@Test
	public void insertsOncePerPathAndUpdatesFindsAndRemovesById() {
		int id = dal.insertTrack(track("Hello", "u1")).intValue();
		// A second insert with the same path returns -1 and adds no row.
		assertEquals(-1L, dal.insertTrack(track("Again", "u1")).longValue());
		assertEquals(1, dal.getTracks().size());

		dal.updateTrack(track("Hi", "u1"), id);
		dal.updateDownloaded(TrackDal.FLAG_DOWNLOADED, id);
		dal.updateBookmarked(TrackDal.FLAG_BOOKMARK, id);
		assertEquals("Hi", dal.getTracksByID(id).getTitle());
		assertEquals(id, dal.getTracksByDownloaded().get(0).getId());
		assertEquals(id, dal.getTracksByBookmarked().get(0).getId());
		assertTrue(dal.checkExistTrackByDownloadFlag(id, TrackDal.FLAG_DOWNLOADED));

		assertTrue(dal.removeTracksByID(id));
		assertFalse(dal.checkExistTrackById(id));
		assertNull(dal.getTracksByID(id));
		// Removing an id that is gone returns false.
		assertFalse(dal.removeTracksByID(id));
	}

	@Test
	public void updatesAndFindsByDownloadPath() {
		dal.insertTrack(track("Hello", "u1"));
		Track track = track("Hello", "file1");
		// Matched by download path u1, the update turns the stored row's path into file1.
		track.setDownloadPath("u1");
		track.setDownloaded(TrackDal.FLAG_DOWNLOADED);
		dal.updateDownloadedByDownloadPath(track);
		dal.updateBookmarkedByDownloadPath(TrackDal.FLAG_BOOKMARK, "u1");
		assertTrue(dal.checkExisTrackByDownloadPathAndDownloadFlag("u1", TrackDal.FLAG_DOWNLOADED));
		assertTrue(dal.checkExisTrackByDownloadPathAndBookmarkFlag("u1", TrackDal.FLAG_BOOKMARK));
		assertEquals("file1", dal.getTrackByDownloadPath("u1").getPath());

		// Afterward the row is found under download path u2 with the new title, and not under u1.
		dal.updateTrackByPath(track("Moved", "u2"), "u1");
		assertFalse(dal.checkExistTrackByDownloadPath("u1"));
		assertEquals("Moved", dal.getTrackByDownloadPath("u2").getTitle());
	}
}
