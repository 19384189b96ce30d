package in.eldevio.ocha.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import in.eldevio.ocha.DownloadProgressActivity;
import in.eldevio.ocha.R;
import in.eldevio.ocha.business.CurrentTrack;
import in.eldevio.ocha.business.Ultils;
import in.eldevio.ocha.confs.constants;
import in.eldevio.ocha.dals.TrackDal;
import in.eldevio.ocha.models.Track;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Queues audio downloads, saves them under the download folder on external storage and broadcasts
 * queue, progress and result updates.
 */
public class AudioDownloaderService extends IntentService {

	public final static String CURRENT_ID="COMPLETE_ID";
	public final static String PERCENT_KEY="PERCENT_KEY";
	public final static String BROADCAST_ACTION = "in.eldevio.ocha.audiodownloaderService";
	public final static String SHARER_INTENT="in.eldevio.ocha.SharerIntent";
	public final static String DOWNLOAD_STATE="ERROR_DOWNLOAD";
	public final static String DOWNLOAD_PATH="DOWNLOAD_PATH";
	public final static String STOP_ID_KEY="STOP_ID_KEY";

	public final static int NOTIFICATION_ID = 150;

	public final static int FILE_NOT_FOUND_CODE = 2;
	public final static int NO_NETWORK_CODE = 1;
	public final static int OK_CODE = 0;
	public final static int CANCEL_DOWNLOAD_CODE = 3;
	NotificationManager notifyManager;
	NotificationCompat.Builder builder;
	Intent intent;
	Intent sharerintent;
	Track track;
	ArrayList<Track> tracks;
	private ArrayList<Track> stopList=new ArrayList<Track>();
	private ArrayList<Track> inQueueDownload=new ArrayList<Track>();

	String filePath;
	InputStream input;
	OutputStream output;
	int downloadedPercent=0;

	/** 
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public AudioDownloaderService() {
		super("");
	}

	public AudioDownloaderService(String name) {
		super(name);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		// getExtras() is called before any hasExtra check, so an intent with no extras throws
		// here.
		String downloadPath=intent.getExtras().getString(STOP_ID_KEY);
		// A cancel request carries both the track to stop and its queue index; the track goes on
		// stopList, which the download loop checks on every chunk.
		if(intent.hasExtra(STOP_ID_KEY) && intent.hasExtra(constants.TRACKS_KEY)){
			Log.i("CANCEL",""+downloadPath);
			Track removeTrack=intent.getParcelableExtra(constants.TRACKS_KEY);
			stopList.add(removeTrack);
			int index = intent.getExtras().getInt(STOP_ID_KEY);
			// Removes by int index, so STOP_ID_KEY must hold a valid position in inQueueDownload
			// or this throws.
			inQueueDownload.remove(index);
			sendUpdateUI();
		}

		if(intent.hasExtra(constants.INDEX_KEY)){
			track = intent.getParcelableExtra(constants.INDEX_KEY);
			// A new request for a track outweighs an earlier cancel of it.
			int stopped=findItemByDownloadPath(stopList,track.getDownloadPath());
			if(stopped>=0){
				stopList.remove(stopped);
			}
			// Download paths are compared case-insensitively, so a track whose path differs only
			// by case is treated as already queued.
			int exist=findItemByDownloadPath(inQueueDownload,track.getDownloadPath());
			if(exist<0){
				inQueueDownload.add(track);
			}
		}

		// Uses the track field from the latest INDEX_KEY request; if none has arrived yet, track
		// is null here.
		if(intent.hasExtra(constants.TRACKS_KEY)){
			intent=new Intent(BROADCAST_ACTION);
			intent.putExtra(DOWNLOAD_PATH, track.getPath());
			intent.putExtra(PERCENT_KEY, downloadedPercent);
			sendBroadcast(intent);
			sendUpdateUI();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Broadcasts the whole pending queue so listeners can redraw it.
	 */
	private synchronized void sendUpdateUI(){

		Intent intent=new Intent(BROADCAST_ACTION);
		intent.putExtra(constants.TRACKS_KEY, new ArrayList<Track>(inQueueDownload));
		sendBroadcast(intent);
		Log.i("GET","GETUPDATE");
	}

	/**
	 * Returns the index of the first track whose download path matches ignoring case, or -1 if
	 * none does.
	 */
	private synchronized int findItemByDownloadPath(ArrayList<Track> removeTracks,String downloadPath){
		for(int i=0;i<removeTracks.size();i++){
			if(removeTracks.get(i).getDownloadPath().equalsIgnoreCase(downloadPath)){
				return i;
			}
		}
		return -1;
	}

	/**
	 * download file from url and save to sdcard
	 * @param track
	 */
	private void downloadFile(Track track){

		// With no connection it only reports NO_NETWORK_CODE and drops the track from the queue.
		if(Ultils.isConnectingToInternet(this)){
			notifyManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			builder = new NotificationCompat.Builder(this);

//			view notification
			intent = new Intent(this, DownloadProgressActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,intent,0);
			builder.setContentTitle(track.getTitle())
			.setContentText(getResources().getString(R.string.download_in_progress))
			.setSmallIcon(R.drawable.ic_download_light).setContentIntent(contentIntent);
			// Starts with an indeterminate progress bar, since the length is not known until the
			// connection is made.
			builder.setProgress(0, 0, true);
			notifyManager.notify(NOTIFICATION_ID, builder.build());

			// this download has no file yet, so a failure before it has one deletes no earlier file
			filePath=null;
			try{
				//input
				URL url = new URL(track.getDownloadPath());
				URLConnection connection = url.openConnection();
				connection.connect();
				// this will be useful so that you can show a tipical 0-100%          progress bar
				int lengthOfFile = connection.getContentLength();

				boolean status=Ultils.createDirOnSDCard(getResources().getString(R.string.download_folder));
				if(status){
					this.input = new BufferedInputStream(url.openStream(), 8192);
					//out put
					filePath=Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.download_folder)+"/"+UUID.randomUUID().toString()+Ultils.getFileName(url);
					this.output = new FileOutputStream(filePath);

					byte data[] = new byte[1024];
					long total = 0;
					int count;
					while((count = this.input.read(data)) != -1){

						// Checked once per 1024-byte chunk, so a cancel takes effect at most one
						// chunk after it is requested.
						int index=findItemByDownloadPath(stopList,track.getDownloadPath());
						if(index >= 0){
							builder.setContentText(getResources().getString(R.string.download_cancel));
							notifyManager.cancel(NOTIFICATION_ID);
							this.output.flush();
							this.output.close();
							this.input.close();
							DownloadCancel(track);
							// drop the partially written file
							try{
								new File(filePath).delete();
							}
							catch(Exception ex){

							}
							return;
						}
						else{
							total += count;
							// Example: 512000 of 1024000 bytes gives 50. If the server reports no
							// length, getContentLength() returns -1 and the percent stays 0.
							downloadedPercent=lengthOfFile>0?(int)(total*100/lengthOfFile):0;

							this.output.write(data, 0, count);	
							builder.setContentText(downloadedPercent+" %");
							builder.setProgress(100, downloadedPercent, false);
							notifyManager.notify(NOTIFICATION_ID, builder.build());

							intent=new Intent(BROADCAST_ACTION);
							intent.putExtra(DOWNLOAD_PATH, track.getPath());
							intent.putExtra(PERCENT_KEY, downloadedPercent);
							sendBroadcast(intent);
						}

					}

					builder.setContentText(getResources().getString(R.string.download_ok));
					notifyManager.cancel(NOTIFICATION_ID);

					this.output.flush();
					this.output.close();
					this.input.close();

					DownloadFinish(track);
				}
				else{
					// reported by the catch below, like any other failed download
					throw new IOException("cannot make the download folder");
				}
			}
			catch(Exception e){
				Log.e("DOWNLOAD ERROR","download error");
				notifyManager.cancel(NOTIFICATION_ID);

				intent=new Intent(BROADCAST_ACTION);
				intent.putExtra(DOWNLOAD_PATH, track.getPath());
				intent.putExtra(DOWNLOAD_STATE, FILE_NOT_FOUND_CODE);
				// Failures are reported as FILE_NOT_FOUND_CODE whatever the cause, including
				// network and storage errors.
				synchronized(this){
					inQueueDownload.remove(track);
				}
				sendBroadcast(intent);
				sendUpdateUI();
				try{
					// Closing a stream that an earlier download already closed does nothing;
					// filePath is null until this download names its file. A null stream or path
					// throws inside this try and is ignored.
					this.input.close();
					this.output.close();
					new File(filePath).delete();
				}
				catch(Exception ex){

				}
			}
		}
		else{
			intent=new Intent(BROADCAST_ACTION);
			intent.putExtra(DOWNLOAD_PATH, track.getPath());
			intent.putExtra(DOWNLOAD_STATE, NO_NETWORK_CODE);
			synchronized(this){
				inQueueDownload.remove(track);
			}
			sendBroadcast(intent);
			sendUpdateUI();
		}
	}

	private void shareTrack(Track track){
		CurrentTrack.setTrack(track);
		System.out.println("Sending intent");
		sharerintent=new Intent(SHARER_INTENT);
		sharerintent.putExtra("TRACK_PATH", track.getPath());
		sendBroadcast(sharerintent);
		System.out.println("Intent Sent");
	}
	
	/**
	 * Order matters: the path and downloaded flag must be set on the track before
	 * updateDownloadState stores it and before shareTrack publishes it.
	 */
	private synchronized void DownloadFinish(Track track){
		inQueueDownload.remove(track);
		intent=new Intent(BROADCAST_ACTION);
		intent.putExtra(DOWNLOAD_STATE, OK_CODE);
		intent.putExtra(CURRENT_ID, track.getId());
		track.setPath(filePath);
		track.setDownloaded(TrackDal.FLAG_DOWNLOADED);
		updateDownloadState(track);
		sendBroadcast(intent);
		sendUpdateUI();
		shareTrack(track);
	}
	
	private synchronized void DownloadCancel(Track track){
		inQueueDownload.remove(track);
		sendUpdateUI();
		intent=new Intent(BROADCAST_ACTION);
		intent.putExtra(DOWNLOAD_STATE, CANCEL_DOWNLOAD_CODE);
		intent.putExtra(DOWNLOAD_PATH, track.getPath());
		intent.putExtra(PERCENT_KEY, 0);
		sendBroadcast(intent);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the IntentService worker thread, one intent at a time, while onStartCommand
		// keeps adding to the lists from the main thread; both touch the lists only under the
		// service's lock, and the worker keeps its track to itself.
		if(intent.hasExtra(constants.INDEX_KEY)){
			Track track = intent.getParcelableExtra(constants.INDEX_KEY);
			int index=findItemByDownloadPath(stopList,track.getDownloadPath());
			if(index<0){
				TrackDal trackd=new TrackDal(this);
				trackd.getConnect();

				// Downloads when the stored row exists with FLAG_DOWNLOAD_CANCEL or does not exist at
				// all; a row with FLAG_DOWNLOADED means already downloaded, so the track is skipped
				// and marked as stopped.
				boolean exist=trackd.checkExisTrackByDownloadPathAndDownloadFlag(track.getDownloadPath(),TrackDal.FLAG_DOWNLOAD_CANCEL);
				if(exist){
					downloadFile(track);
				}
				else{
					exist=trackd.checkExisTrackByDownloadPathAndDownloadFlag(track.getDownloadPath(),TrackDal.FLAG_DOWNLOADED);
					if(!exist){
						downloadFile(track);
					}
					else{
						synchronized(this){
							stopList.add(track);
							inQueueDownload.remove(track);
						}
					}
				}
				trackd.close();
			}

		}

	}

	/**
	 * Inserts the track if no row has its download path yet, otherwise updates the downloaded
	 * fields of the existing row.
	 */
	private void updateDownloadState(Track track) {

		TrackDal trackDal= new TrackDal(AudioDownloaderService.this);
		trackDal.getConnect();

		boolean isExist=trackDal.checkExistTrackByDownloadPath(track.getDownloadPath());
		if(!isExist){
			trackDal.insertTrack(track);
		}else{
			trackDal.updateDownloadedByDownloadPath(track);
		}

		trackDal.close();
	}

}
