/*
 * Robolectric tests of the clip player screen and the download service it drives. The open helper
 * walks from the home list through a channel to a clip, registers media info for that clip's path
 * so ShadowMediaPlayer plays it for a set length, builds the player service and hands its binder
 * to the shadow application so bindService reaches it, then sets up PlayerActivity from the intent
 * home started. Robolectric does not run started services, so download and started take the
 * downloader's intents from the shadow application and feed them to a ServiceController by hand.
 * open sets the player, info and controller fields that each test then uses.
 */
package in.eldevio.ocha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.inmobi.monetization.IMInterstitial;

import in.eldevio.ocha.confs.constants;
import in.eldevio.ocha.dals.TrackDal;
import in.eldevio.ocha.models.Track;
import in.eldevio.ocha.services.AudioDownloaderService;
import in.eldevio.ocha.services.AudioPlayerService;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Play, bookmark, download with progress and cancel, remove and share. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Its shadow is where started services, broadcasts and service bindings are read.
	 */
	Application app = (Application) AppStart.context();
	AudioPlayerService player;
	ShadowMediaPlayer.MediaInfo info;
	ActivityController<PlayerActivity> controller;

	/** Opens a channel's clip from the home screen; the test does the host's part of binding. */
	PlayerActivity open(int channel, int clip, int millis) throws Exception {
		final ExplorationActivity home = AppStart.home();
		// The channel click loads its clip list asynchronously; the wait until FEED_TRACK exists
		// makes the next click land on a clip, not a channel.
		shadowOf((ListView) home.findViewById(R.id.list)).performItemClick(channel);
		AppStart.await(new AppStart.Condition() {
			public boolean holds() {
				return home.getSupportFragmentManager().findFragmentByTag("FEED_TRACK") != null;
			}
		});
		shadowOf((ListView) home.findViewById(R.id.list)).performItemClick(clip);
		// peek leaves the intent queued, so getNextStartedActivity below can still take it to
		// build the activity.
		Intent intent = shadowOf(home).peekNextStartedActivity();
		Track track = intent.getParcelableExtra(constants.TRACKS_KEY);
		// The clip lasts millis and has no preparation delay.
		info = new ShadowMediaPlayer.MediaInfo(millis, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), info);
		player = Robolectric.buildService(AudioPlayerService.class).create().get();
		// Robolectric binds nothing itself; this makes a bindService for the player component
		// receive this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class), player.onBind(null));
		controller = Robolectric.buildActivity(PlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		// Runs posted work such as delivery of the service connection.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Runs the download that the activity asked for, as Android would start the service. */
	ServiceController<AudioDownloaderService> download() {
		// Start id 1; later commands on the same controller pass 2, 3 and so on.
		return Robolectric.buildService(AudioDownloaderService.class, started()).create().startCommand(0, 1);
	}

	/** The next intent that asked for the downloader, which Robolectric leaves to the test. */
	Intent started() {
		Intent intent;
		// Skips started-service intents for other components, such as the player service, and
		// returns null once the queue is empty.
		do {
			intent = shadowOf(app).getNextStartedService();
		} while (intent != null && !intent.getComponent().getClassName().equals(AudioDownloaderService.class.getName()));
		return intent;
	}

	static int icon(PlayerActivity activity, int id) {
		// Compares drawables by the resource id they were created from.
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static boolean shown(PlayerActivity activity, int id) {
		return shadowOf(activity).getOptionsMenu().findItem(id).isVisible();
	}

	/** True once the downloader has reported the code for a request that it dropped, then its emptied queue. */
	boolean dropped(int code) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		int n = sent.size();
		// Checks the last two broadcasts: the second-last must carry the state code and the last
		// an empty list under TRACKS_KEY; with fewer than two broadcasts it is false.
		return n > 1 && sent.get(n - 2).getIntExtra(AudioDownloaderService.DOWNLOAD_STATE, -1) == code
				&& ((List<?>) sent.get(n - 1).getSerializableExtra(constants.TRACKS_KEY)).isEmpty();
	}

	static File[] downloads() {
		File[] files = new File(Environment.getExternalStorageDirectory(), "Ocha").listFiles();
		// listFiles returns null when the folder is missing; an empty array keeps callers' length
		// checks uniform.
		return files == null ? new File[0] : files;
	}

	@Test
	public void playsPausesSeeksAndStopsOnBack() throws Exception {
		PlayerActivity activity = open(0, 0, 1000);
		assertEquals("Hello there", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.content)).getText().toString().contains("A cheerful greeting"));
		ImageButton button = (ImageButton) activity.findViewById(R.id.btnPlayandPause);
		button.performClick();
		assertTrue(player.isPlay());
		assertEquals(R.drawable.ic_btn_pause, icon(activity, R.id.btnPlayandPause));
		// After 500 ms of a 1000 ms clip the 0 to 100 bar sits near 50; the range allows for
		// update timing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		SeekBar bar = (SeekBar) activity.findViewById(R.id.prgTrack);
		assertTrue(bar.getProgress() >= 40 && bar.getProgress() <= 60);
		// Progress 80 of 100 seeks to 800 ms of 1000, checked to within 50 ms.
		bar.setProgress(80);
		activity.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(800, player.getElapsedTime(), 50);
		// 400 ms more runs past the end at 1000 ms, so playback completes and the button turns
		// back to play.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertFalse(player.isPlay());
		assertEquals(R.drawable.ic_btn_play, icon(activity, R.id.btnPlayandPause));
		// Two clicks play and then pause.
		button.performClick();
		button.performClick();
		assertFalse(player.isPlay());
		button.performClick();
		// While the activity is paused the bar stops updating though the clip plays; resume
		// restarts the updates.
		controller.pause();
		int progress = bar.getProgress();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(progress, bar.getProgress());
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(bar.getProgress() > progress);
		// Back stops playback, and destroying the activity must leave no bound service connection.
		activity.onBackPressed();
		assertFalse(player.isPlay());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void aStreamThatFailsWhilePlayingResetsTheButton() throws Exception {
		PlayerActivity activity = open(0, 0, 1000);
		// The error is scheduled 200 ms in, inside the 500 ms idled below.
		info.scheduleErrorAtOffset(200, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		activity.findViewById(R.id.btnPlayandPause).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(R.drawable.ic_btn_play, icon(activity, R.id.btnPlayandPause));
	}

	@Test
	public void reopenedWithoutExtrasItTakesTheServicesTrack() throws Exception {
		open(0, 1, 1000);
		// With no extras, the activity must show the track the service already holds, here clip 1
		// from the earlier open.
		PlayerActivity again = Robolectric.buildActivity(PlayerActivity.class, new Intent(app, PlayerActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Good bye", ((TextView) again.findViewById(R.id.title)).getText().toString());
		again.findViewById(R.id.memebutton).performClick();
		// The download request for that same track travels under INDEX_KEY.
		assertEquals("Good bye", ((Track) started().getParcelableExtra(constants.INDEX_KEY)).getTitle());
	}

	@Test
	public void backBeforeTheServiceConnectsLeaves() throws Exception {
		// Binding never succeeds, so back is pressed before any connection arrives.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioPlayerService.class));
		PlayerActivity activity = open(0, 0, 1000);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// Leaving must also unregister the share receiver.
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(PlayerActivity.SHARER_INTENT)));
	}

	@Test
	public void everyOpeningCountsAndAtTheFrequencyTheInterstitialShowsOnBack() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("Ocha_Pref", Context.MODE_PRIVATE);
		open(0, 0, 1000);
		// Each opening adds one to meme_count.
		assertEquals(1, prefs.getInt("meme_count", 0));
		// From the frequency value, the next opening loads the interstitial, and back shows it and
		// resets the count to 0.
		prefs.edit().putInt("meme_count", constants.INTERSTITIAL_AD_FREQ).commit();
		PlayerActivity activity = open(0, 1, 1000);
		assertEquals(IMInterstitial.State.READY, activity.interstitial.getState());
		activity.onBackPressed();
		assertEquals(IMInterstitial.State.ACTIVE, activity.interstitial.getState());
		assertEquals(0, prefs.getInt("meme_count", -1));
	}

	@Test
	public void bookmarkIsStoredAndTheMenuSwaps() throws Exception {
		PlayerActivity activity = open(0, 1, 1000);
		assertTrue(shown(activity, R.id.btn_action_bookmark));
		// A clip not yet saved offers bookmark but not share.
		assertFalse(shown(activity, R.id.menu_item_share));
		shadowOf(activity).clickMenuItem(R.id.btn_action_bookmark);
		shadowOf(Looper.getMainLooper()).idle();
		// A second TrackDal connection reads what the activity wrote.
		TrackDal dal = new TrackDal(app);
		dal.getConnect();
		assertEquals("Good bye", dal.getTracksByBookmarked().get(0).getTitle());
		assertTrue(shown(activity, R.id.btn_action_un_bookmark));
		assertFalse(shown(activity, R.id.btn_action_bookmark));
		shadowOf(activity).clickMenuItem(R.id.btn_action_un_bookmark);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dal.getTracksByBookmarked().isEmpty());
		assertTrue(shown(activity, R.id.btn_action_bookmark));
		dal.close();
	}

	@Test
	public void downloadSavesTheClipThenShareSendsItAndRemoveDeletesIt() throws Exception {
		final PlayerActivity activity = open(1, 0, 1000);
		shadowOf(activity).clickMenuItem(R.id.btn_action_download);
		ServiceController<AudioDownloaderService> service = download();
		// The meme icon replaces the download icon once the download has finished.
		AppStart.await(new AppStart.Condition() {
			public boolean holds() {
				return icon(activity, R.id.memebutton) == R.drawable.ic_button_meme;
			}
		});
		File file = downloads()[0];
		// The length matches the served clip, so the whole body was written.
		assertEquals(8044, file.length());
		TrackDal dal = new TrackDal(app);
		dal.getConnect();
		Track stored = dal.getTracksByDownloaded().get(0);
		// The stored path now names the local file, while the download path keeps the URL.
		assertEquals(file.getPath(), stored.getPath());
		assertTrue(shown(activity, R.id.btn_action_remove));

		// a later request that fails leaves the earlier download's file alone
		Track gone = TrackDalTest.track("Gone", "http://localhost:8765/clips/gone.wav");
		// Sent as start 2 to the same service; the URL is not served, so the request ends with
		// FILE_NOT_FOUND_CODE.
		service.withIntent(new Intent(app, AudioDownloaderService.class).putExtra(constants.INDEX_KEY, gone)).startCommand(0, 2);
		AppStart.await(() -> dropped(AudioDownloaderService.FILE_NOT_FOUND_CODE));
		assertTrue(file.exists());

		activity.findViewById(R.id.memebutton).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Share sends the local file as a stream.
		assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

		shadowOf(activity).clickMenuItem(R.id.btn_action_remove);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		assertTrue(dal.getTracksByDownloaded().isEmpty());
		// The row stays, with its path set back to the download URL.
		assertEquals(stored.getDownloadPath(), dal.getTrackByDownloadPath(stored.getDownloadPath()).getPath());
		assertTrue(shown(activity, R.id.btn_action_download));
		assertEquals(R.drawable.ic_button_download, icon(activity, R.id.memebutton));
		dal.close();
	}

	@Test
	public void offlineDownloadToastsAndARequestThatFindsNoNetworkLeavesTheQueue() throws Exception {
		PlayerActivity activity = open(0, 0, 1000);
		// The first click, still online, queues a download; the second click after the network is
		// gone only shows the toast.
		activity.findViewById(R.id.memebutton).performClick();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.memebutton).performClick();
		assertEquals(app.getString(R.string.open_network), ShadowToast.getTextOfLatestToast());
		// Runs the queued request, which finds no network and is dropped; started() being null
		// shows the offline click queued nothing.
		download();
		assertNull(started());
		AppStart.await(() -> dropped(AudioDownloaderService.NO_NETWORK_CODE));
	}

	@Test
	public void aDownloadFolderThatCannotBeMadeEndsTheDownload() throws Exception {
		PlayerActivity activity = open(0, 0, 1000);
		// A plain file where the folder should be keeps the folder from being made.
		new File(Environment.getExternalStorageDirectory(), "Ocha").createNewFile();
		activity.findViewById(R.id.memebutton).performClick();
		download();
		AppStart.await(() -> dropped(AudioDownloaderService.FILE_NOT_FOUND_CODE));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// No progress notification may be left behind.
		assertNull(shadowOf(manager).getNotification(AudioDownloaderService.NOTIFICATION_ID));
	}

	@Test
	public void progressNotificationOpensTheQueueWhereCancelDropsThePartialFile() throws Exception {
		final PlayerActivity activity = open(1, 1, 600000);
		activity.findViewById(R.id.memebutton).performClick();
		final ServiceController<AudioDownloaderService> service = download();
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppStart.await(new AppStart.Condition() {
			public boolean holds() {
				// Waits for the download to be under way: a progress notification posted and a
				// partial file on disk.
				return shadowOf(manager).getNotification(AudioDownloaderService.NOTIFICATION_ID) != null && downloads().length > 0;
			}
		});
		// The notification's tap intent opens the progress activity.
		Intent opened = shadowOf(shadowOf(manager).getNotification(AudioDownloaderService.NOTIFICATION_ID).contentIntent).getSavedIntent();
		DownloadProgressActivity progress = Robolectric.buildActivity(DownloadProgressActivity.class, opened).setup().get();
		// Delivers the next downloader intent, sent as the progress activity starts, as start 2;
		// the answer fills the list.
		service.withIntent(started()).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) progress.findViewById(R.id.list);
		assertEquals(1, list.getCount());
		// A row reads the title, two spaces, then the percentage.
		assertTrue(((TextView) list.getAdapter().getView(0, null, list)).getText().toString().matches("Another story  \\d+ %"));

		// Clicking the row cancels the download; its request goes to the service as start 3, and
		// the partial file and the row must both go.
		shadowOf(list).performItemClick(0);
		service.withIntent(started()).startCommand(0, 3);
		AppStart.await(new AppStart.Condition() {
			public boolean holds() {
				return downloads().length == 0 && list.getCount() == 0;
			}
		});
		assertNull(shadowOf(manager).getNotification(AudioDownloaderService.NOTIFICATION_ID));

		// asked for again after the cancel, it downloads again
		activity.findViewById(R.id.memebutton).performClick();
		Intent again = started();
		service.withIntent(again).startCommand(0, 4);
		AppStart.await(() -> downloads().length > 0);
		Track track = again.getParcelableExtra(constants.INDEX_KEY);
		// A request with STOP_ID_KEY 0 and the track under TRACKS_KEY also cancels the running
		// download and removes its file.
		service.withIntent(new Intent(app, AudioDownloaderService.class).putExtra(AudioDownloaderService.STOP_ID_KEY, 0)
				.putExtra(constants.TRACKS_KEY, track)).startCommand(0, 5);
		AppStart.await(() -> downloads().length == 0);
	}
}
