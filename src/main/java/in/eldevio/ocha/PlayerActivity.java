/*
 * Plays one track through a bound AudioPlayerService and shows its title, description, seek
 * progress and the action-bar actions for bookmarking, downloading and removing it. onCreate binds
 * the service and, when the launching intent carries a track, replaces it with the stored database
 * row if one exists and records it in CurrentTrack. When the service connects, it either plays
 * that track (newTask) or adopts the track the service already holds, and then updateUI fills the
 * views and menu state. The enableItems and disableItems sets are the shared menu state: handlers
 * edit them and call refreshActionBarMenu, after which onPrepareOptionsMenu re-applies visibility.
 * A broadcast receiver swaps button icons, and a counter in shared preferences decides when an
 * interstitial ad is loaded and then shown on back.
 */
package in.eldevio.ocha;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMInterstitial;

import in.eldevio.ocha.adapter.PagerAdapter;
import in.eldevio.ocha.business.CurrentTrack;
import in.eldevio.ocha.business.Ultils;
import in.eldevio.ocha.confs.constants;
import in.eldevio.ocha.dals.TrackDal;
import in.eldevio.ocha.models.Track;
import in.eldevio.ocha.services.AudioDownloaderService;
import in.eldevio.ocha.services.AudioPlayerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class PlayerActivity extends ActionBarParentActivity implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Broadcast action whose receipt switches the meme button to its share icon.
	 */
	public static final String SHARER_INTENT = "in.eldevio.ocha.SharerIntent";
	/**
	 * Broadcast action whose receipt resets the play/pause button to the play icon.
	 */
	public static final String INTERFACE_INTENT = "in.eldevio.ocha.backToInterface";
	Track track;
	int trackIndex;
	SeekBar prgTrack;
	ImageButton btnPlayAndPause;
	AudioPlayerService audioPlayerService;
	TextView txtTitle;
	Handler handler = new Handler();
	Intent intenService;
	BroadcastReceiver receiver;
	/**
	 * True when the launching intent had extras; the service connection then plays this activity's
	 * track rather than adopting the service's, and onResume skips its refresh.
	 */
	Boolean newTask = false;
	ImageButton memebutton;
	PagerAdapter pagerAdapter;
	IMInterstitial interstitial;
	IMBanner banner;
	//shared preferences and editor for the meme counter
	SharedPreferences sharedpreferences;
	SharedPreferences.Editor editor;
	/**
	 * Count of player openings since the last shown interstitial, persisted under "meme_count".
	 */
	int memecount=0;

	/**
	 * Menu item ids to show and to hide; insertion-ordered sets, so adding an id that is already
	 * present changes nothing.
	 */
	private LinkedHashSet<Integer> enableItems = new LinkedHashSet<Integer>();
	private LinkedHashSet<Integer> disableItems = new LinkedHashSet<Integer>();
	private Iterator<Integer> iter;

	public void setEnableItem(LinkedHashSet<Integer> enableItems) {
		this.enableItems = enableItems;
	}

	public void setDisableItem(LinkedHashSet<Integer> disableItems) {
		this.disableItems = disableItems;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Share and search are re-hidden on every pass; because the enabled ids are applied after
		// the hidden ones, an id in both sets ends up visible.
		disableItems.add(R.id.menu_item_share);
		disableItems.add(R.id.menu_search);
		if (!disableItems.isEmpty()) {
			iter = disableItems.iterator();
			while (iter.hasNext()) {
				menu.findItem(iter.next()).setVisible(false);
			}
		}
		if (!enableItems.isEmpty()) {
			iter = enableItems.iterator();
			while (iter.hasNext()) {
				menu.findItem(iter.next()).setVisible(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Stops playback before opening ExplorationActivity; the call to the superclass still runs
		// after the switch.
		case android.R.id.home: {
			// Respond to the action bar's Up/Home button
			if(audioPlayerService!=null)
				audioPlayerService.stop();
			Intent intent = new Intent(this, ExplorationActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.btn_action_bookmark: {
			// Inserts the track with the bookmark flag set when no row matches its download path,
			// otherwise only updates the flag; then swaps the bookmark action for un-bookmark.
			TrackDal trackDal = new TrackDal(this);
			trackDal.getConnect();
			if (!trackDal.checkExistTrackByDownloadPath(track.getDownloadPath())) {
				track.setBookmark(TrackDal.FLAG_BOOKMARK);
				trackDal.insertTrack(track);
			} else {
				trackDal.updateBookmarkedByDownloadPath(TrackDal.FLAG_BOOKMARK, track.getDownloadPath());
			}
			enableItems.remove(R.id.btn_action_bookmark);
			enableItems.add(R.id.btn_action_un_bookmark);
			setEnableItem(enableItems);
			refreshActionBarMenu();
			trackDal.close();
			break;
		}
		case R.id.btn_action_un_bookmark: {
			// Mirror of the bookmark case, writing FLAG_UNBOOKMARK and swapping un-bookmark back to
			// bookmark.
			TrackDal trackDal = new TrackDal(this);
			trackDal.getConnect();
			if (!trackDal.checkExistTrackByDownloadPath(track.getDownloadPath())) {
				track.setBookmark(TrackDal.FLAG_UNBOOKMARK);
				trackDal.insertTrack(track);
			} else {
				trackDal.updateBookmarkedByDownloadPath(TrackDal.FLAG_UNBOOKMARK, track.getDownloadPath());
			}
			enableItems.remove(R.id.btn_action_un_bookmark);
			enableItems.add(R.id.btn_action_bookmark);
			setEnableItem(enableItems);
			refreshActionBarMenu();
			trackDal.close();
			break;
		}

		case R.id.btn_action_remove: {
			TrackDal trackDal = new TrackDal(this);
			trackDal.getConnect();
			// When a row exists, deletes its local file (failures ignored), marks the row not
			// downloaded, points it back at its download path to stream from, and makes it the
			// CurrentTrack, so the meme button's handler sees FLAG_DOWNLOAD_CANCEL and offers a
			// download again.
			boolean exist = trackDal.checkExistTrackByDownloadPath(track.getDownloadPath());
			if(exist){
				Track track = trackDal.getTrackByDownloadPath(this.track.getDownloadPath());					
				try{
					new File(track.getPath()).delete();
				}catch(Exception e){

				}						
				track.setDownloaded(TrackDal.FLAG_DOWNLOAD_CANCEL);
				track.setPath(track.getDownloadPath());
				trackDal.updateTrackByPath(track, track.getDownloadPath());
				CurrentTrack.setTrack(track);
			}
			enableItems.remove(R.id.btn_action_remove);
			enableItems.add(R.id.btn_action_download);
			setEnableItem(enableItems);
			refreshActionBarMenu();
			trackDal.close();
			memebutton.setImageResource(R.drawable.ic_button_download);
			break;
		}

		case R.id.btn_action_download: {
			// The toast duration is parsed from a string resource, so that resource must hold an
			// integer.
			if (!Ultils.isConnectingToInternet(this)) {
				Toast.makeText(this, getResources().getString(R.string.open_network),
						Integer.parseInt(getResources().getString(R.string.toast_time_out))).show();
			} else {
				TrackDal trackDal = new TrackDal(this);
				trackDal.getConnect();
				// Starts the downloader only when no row for this download path already has the
				// downloaded flag set; the menu swaps to remove whether or not a download starts.
				boolean exist = trackDal.checkExisTrackByDownloadPathAndDownloadFlag(track.getDownloadPath(), TrackDal.FLAG_DOWNLOADED);
				if (!exist) {
					Intent intentSerivices = new Intent(this, AudioDownloaderService.class);
					intentSerivices.putExtra(constants.INDEX_KEY, track);
					startService(intentSerivices);					
				}
				enableItems.remove(R.id.btn_action_download);
				enableItems.add(R.id.btn_action_remove);
				// Dropping share from the enabled ids leaves it hidden by onPrepareOptionsMenu.
				enableItems.remove(R.id.menu_item_share);
				setEnableItem(enableItems);
				refreshActionBarMenu();
				trackDal.close();
			}
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	public void refreshActionBarMenu() {
		// Invalidation makes the framework call onPrepareOptionsMenu again, which re-applies both
		// id sets.
		supportInvalidateOptionsMenu();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_activity_layout);

		Intent i = new Intent(getApplicationContext(), AudioPlayerService.class);

		// BIND_AUTO_CREATE creates the service if needed; UI setup waits for onServiceConnected
		// because updateUI calls into the service.
		getApplicationContext().bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null) {
			newTask = true;
			track = bundle.getParcelable(constants.TRACKS_KEY);
			TrackDal trackdal = new TrackDal(this);
			trackdal.getConnect();

			// The stored row wins over the parcel so bookmark and download flags reflect the
			// database.
			if (trackdal.checkExistTrackByDownloadPath(track.getDownloadPath())) {
				track = trackdal.getTrackByDownloadPath(track.getDownloadPath());
			}

			CurrentTrack.setTrack(track);
			refreshActionBarMenu();
			trackdal.close();

		}
		memebutton=(ImageButton)findViewById(R.id.memebutton);
		// Reads CurrentTrack, which is set here only when extras were present.
		if(CurrentTrack.getTrack().getDownloaded()==TrackDal.FLAG_DOWNLOAD_CANCEL)
			memebutton.setImageResource(R.drawable.ic_button_download);


		memebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A track not yet downloaded starts a download exactly like the menu action; a
				// downloaded one is shared through a chooser.
				if(CurrentTrack.getTrack().getDownloaded()==TrackDal.FLAG_DOWNLOAD_CANCEL)
				{
					if (!Ultils.isConnectingToInternet(getApplicationContext())) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.open_network),
								Integer.parseInt(getResources().getString(R.string.toast_time_out))).show();
					} else {
						TrackDal trackDal = new TrackDal(getApplicationContext());
						trackDal.getConnect();
						boolean exist = trackDal.checkExisTrackByDownloadPathAndDownloadFlag(track.getDownloadPath(), TrackDal.FLAG_DOWNLOADED);
						if (!exist) {
							Intent intentSerivices = new Intent(getApplicationContext(), AudioDownloaderService.class);
							intentSerivices.putExtra(constants.INDEX_KEY, track);
							startService(intentSerivices);
						}
						enableItems.remove(R.id.btn_action_download);
						enableItems.add(R.id.btn_action_remove);
						setEnableItem(enableItems);
						refreshActionBarMenu();
						trackDal.close();
					}

				}
				else{
					Intent share = new Intent(Intent.ACTION_SEND);

					share.setType("audio/*"); 
					System.out.println(CurrentTrack.getTrack().getPath());
					if(CurrentTrack.getTrack().getDownloaded()==TrackDal.FLAG_DOWNLOAD_CANCEL)
						Toast.makeText(getApplicationContext(), "Download the Meme First!", Toast.LENGTH_LONG).show();

					else{

						// The stored file path is shared as a file URI with read permission granted
						// to the receiving app.
						Uri uri = Uri.fromFile(new File(CurrentTrack.getTrack().getPath()));

						share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						share.putExtra(Intent.EXTRA_STREAM, uri);
						startActivity(Intent.createChooser(share, "Share Meme Through.."));}
				}
			}
		});

		IntentFilter filter = new IntentFilter();

		filter.addAction(PlayerActivity.SHARER_INTENT);
		filter.addAction(PlayerActivity.INTERFACE_INTENT);
		this.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(PlayerActivity.SHARER_INTENT)) {
					memebutton.setImageResource(R.drawable.ic_button_meme);
				} else if (intent.getAction().equals(PlayerActivity.INTERFACE_INTENT)) {
					btnPlayAndPause.setImageResource(R.drawable.ic_btn_play);
				}
			}
		};

		// Registered here and unregistered in onBackPressed or onDestroy, where an
		// IllegalArgumentException from a missing registration is ignored.
		registerReceiver(receiver, filter);


		// Warns when a track that is not downloaded would have to stream without a connection.
		if (track != null && track.getDownloaded() != TrackDal.FLAG_DOWNLOADED && !Ultils.isConnectingToInternet(this)) {
			Toast.makeText(this, getResources().getString(R.string.open_network), Toast.LENGTH_SHORT).show();
		}
		banner = (IMBanner)this.findViewById(R.id.banner);
		banner.loadBanner();
		interstitial = new IMInterstitial(this, "YOUR_INMOBI_PROPERTY_ID");    

		
		loadInterstitial();

	}
	/**
	 * getMemeCountforIAd must run first because it assigns sharedpreferences. Below
	 * INTERSTITIAL_AD_FREQ the count is incremented; at or above it an ad loads instead and the
	 * count stays. With a frequency of 3, openings at counts 0, 1 and 2 increment, and the fourth
	 * opening (count 3) loads an ad.
	 */
	private void loadInterstitial() {
		memecount = getMemeCountforIAd();
		editor = sharedpreferences.edit();
		if(memecount>=constants.INTERSTITIAL_AD_FREQ){
			interstitial.loadInterstitial();
		}
		else{
			editor.putInt("meme_count", memecount+1);
		}
		editor.commit();
	}
	/**
	 * Shows the ad only once loading has finished, then resets the counter to 0; it reuses the
	 * editor created in loadInterstitial, so onCreate must have run first.
	 */
	public void displayInterstitial() {
		Log.d("Ocha","try to display");
		if (interstitial.getState() == IMInterstitial.State.READY) {
			Log.d("Ocha","display");
			interstitial.show();
			editor.putInt("meme_count", 0);
			editor.commit();
		}
	}

	private int getMemeCountforIAd() {
		sharedpreferences = getSharedPreferences("Ocha_Pref", Context.MODE_PRIVATE);
		return sharedpreferences.getInt("meme_count",0);

	}
	/**
	 * Needs both track and audioPlayerService set; the bookmark and download menu ids are chosen
	 * from the database flags for the track's download path.
	 */
	private void updateUI() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(track.getTitle());

		TrackDal trackDal = new TrackDal(this);
		trackDal.getConnect();
		if (trackDal.checkExisTrackByDownloadPathAndBookmarkFlag(track.getDownloadPath(), TrackDal.FLAG_BOOKMARK)) {
			enableItems.add(R.id.btn_action_un_bookmark);
		} else {
			enableItems.add(R.id.btn_action_bookmark);
		}
		if (trackDal.checkExisTrackByDownloadPathAndDownloadFlag(track.getDownloadPath(), TrackDal.FLAG_DOWNLOADED)) {
			enableItems.add(R.id.btn_action_remove);
		} else {
			enableItems.add(R.id.btn_action_download);
		}
		setEnableItem(enableItems);
		refreshActionBarMenu();

		btnPlayAndPause = (ImageButton) findViewById(R.id.btnPlayandPause);
		prgTrack = (SeekBar) findViewById(R.id.prgTrack);
		prgTrack.setOnSeekBarChangeListener(this);

		btnPlayAndPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// While buffering, the button toggles playAfterBuffering rather than pausing or
				// resuming, and the icon shows the intended state.
				if (!audioPlayerService.getBuffering()) {
					if (audioPlayerService.isPlay()) {
						audioPlayerService.pause();
						btnPlayAndPause.setImageResource(R.drawable.ic_btn_play);
					} else {
						audioPlayerService.resume();
						btnPlayAndPause.setImageResource(R.drawable.ic_btn_pause);
					}
				} else {

					if (audioPlayerService.getPlayAfterBuffering()) {
						audioPlayerService.setPlayAfterBuffering(false);
						btnPlayAndPause.setImageResource(R.drawable.ic_btn_play);
					} else {
						audioPlayerService.setPlayAfterBuffering(true);
						btnPlayAndPause.setImageResource(R.drawable.ic_btn_pause);
					}

				}
			}
		});
		// Syncs the icon with the service, which may already be playing when the activity
		// reattaches.
		if (audioPlayerService.isPlay()) {
			btnPlayAndPause.setImageResource(R.drawable.ic_btn_pause);
		} else {
			btnPlayAndPause.setImageResource(R.drawable.ic_btn_play);
		}

		// Starts the 100 ms progress polling loop.
		updateProgress();
		TextView txtContent = (TextView) findViewById(R.id.content);
		// Title and description are joined with a line break and rendered as HTML.
		txtContent.setText(Html.fromHtml(track.getTitle() + "<br>" + track.getDescription()));
		TextView txtTitle = (TextView) findViewById(R.id.title);
		txtTitle.setText(track.getTitle());
		trackDal.close();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("Destroy player", "start player");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only without launch extras and once the service is bound, such as when returning to
		// the activity; on first start, onServiceConnected does this work instead.
		if ((newTask == false) && (audioPlayerService != null)) {
			track = audioPlayerService.getTrack();
			updateUI();
		} else if (audioPlayerService != null) {
			// restarts the progress polling that onPause stopped
			updateProgress();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(updateTime);
		overridePendingTransition(0, 0);
		Log.i("Pause", "pause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("Stop", "stop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getApplicationContext().unbindService(serviceConnection);
		try{
			unregisterReceiver(receiver);}catch(IllegalArgumentException e){}
		Log.i("Destroy", "destroy");

	}

	public void updateProgress() {
		handler.postDelayed(updateTime, 100);
	}

	/**
	 * Every 100 ms it sets the buffered amount as secondary progress and the elapsed share of the
	 * total duration as progress, via Ultils.getProgressPercentage, then reposts itself until its
	 * callbacks are removed.
	 */
	private Runnable updateTime = new Runnable() {
		public void run() {

			prgTrack.setSecondaryProgress(audioPlayerService.getBufferingDownload());
			long totalDuration = audioPlayerService.getTotalTime();
			long currentDuration = audioPlayerService.getElapsedTime();
			int progress = Ultils.getProgressPercentage(currentDuration, totalDuration);
			prgTrack.setProgress(progress);
			handler.postDelayed(this, 100);
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	/**
	 * Polling stops while the thumb is dragged so updates don't move it under the user's finger.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(updateTime);
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// Removing callbacks first prevents two polling loops after updateProgress; the bar
		// position is turned into a time with Ultils.progressToTimer against the total duration
		// before seeking.
		handler.removeCallbacks(updateTime);
		int totalDuration = this.audioPlayerService.getTotalTime();
		int currentPosition = Ultils.progressToTimer(seekBar.getProgress(), totalDuration);
		audioPlayerService.seek(currentPosition);
		updateProgress();
	}

	/**
	 * Plays the track held in the field and refreshes the UI; any exception is printed and
	 * swallowed.
	 */
	public void LoadTrackAndPlay(int trackIndex, ArrayList<Track> tracks, Boolean updateUI) {
		try {
			audioPlayerService.play(track);
			btnPlayAndPause.setImageResource(R.drawable.ic_btn_pause);
			updateUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			audioPlayerService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			audioPlayerService = ((AudioPlayerService.PlayerBinder) service).getService();
			// Without launch extras, the activity takes the service's track and stores it in
			// CurrentTrack.
			if (newTask == false) {
				track = audioPlayerService.getTrack();
				CurrentTrack.setTrack(track);
			} else {
				audioPlayerService.play(track);
			}
			updateUI();
		}
	};

	/**
	 * Stops playback, shows a ready interstitial and unregisters the receiver before normal back
	 * handling.
	 */
	@Override
	public void onBackPressed() {
		if(audioPlayerService!=null)
			audioPlayerService.stop();
		displayInterstitial();
		Log.d("Ocha","onBackPressed");
		try{
			unregisterReceiver(receiver);}catch(IllegalArgumentException e){}
		super.onBackPressed();
	}
}
