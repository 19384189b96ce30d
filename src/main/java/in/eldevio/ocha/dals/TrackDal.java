package in.eldevio.ocha.dals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import in.eldevio.ocha.models.Track;

import java.util.ArrayList;

/**
 * Data access for the track table. getConnect must be called before any other method, otherwise
 * dbHandler is null.
 */
public class TrackDal {

	
	public static final int FLAG_BOOKMARK = 1;
	public static final int FLAG_UNBOOKMARK = 0;
	public static final int FLAG_DOWNLOAD_CANCEL = 0;
	public static final int FLAG_DOWNLOADED = 1;
	
	// Column declarations
	public static String COL_ID = "_id";
	public static String COL_TITLE = "_title";
	public static String COL_CONTENT = "_content";
	public static String COL_AUTHOR = "_author";
	public static String COL_PATH = "_path";
	public static String COL_BOOKMARK = "_bookmark";
	public static String TBL_TRACKS = "_track";
	public static String COL_DURATION = "_duration";
	public static String COL_SIZE = "_size";
	public static String COL_DOWNLOAD_PATH = "_download_path";
	public static String COL_DOWNLOADED = "_downloaded";
	
	ContentResolver contentResolver;
	
    // Database open/upgrade helper
    DB  dbOpen;

    // Database object
    SQLiteDatabase dbHandler;
    
    Context context;
    
    public TrackDal() {
    }
    /**
     * The no-argument constructor leaves context null, so getConnect would fail for such an
     * instance.
     */
    public TrackDal(Context context) {
    	this.context = context;
    	contentResolver = context.getContentResolver();
	}
    

      /**
       * Opens the db connection and initializes the database handler object.
       *
       */
    public void getConnect()
    {
        // Open the Class with Database
        dbOpen = new DB(context);

        // Loading the Database connection
        dbHandler = dbOpen.getWritableDatabase();
    }
    
    
    
    /**
     * insert track
     * @param track
     * @return row id of the inserted track
     */
    public Long insertTrack(Track track){
    	ContentValues values = new ContentValues();
		values.put(COL_TITLE, track.getTitle());
		values.put(COL_CONTENT, track.getDescription());
		values.put(COL_AUTHOR, track.getAuthor());
		values.put(COL_BOOKMARK, track.getBookmark());
		values.put(COL_DURATION, track.getDuration());
		values.put(COL_SIZE, track.getSize());
		values.put(COL_DOWNLOAD_PATH, track.getDownloadPath());
		values.put(COL_PATH, track.getPath());
		values.put(COL_DOWNLOADED, track.getDownloaded());
		
	 	// Returns -1 when the insert fails, for example on a duplicate path.
	 	return dbHandler.insert(TBL_TRACKS, null, values);
    }
    
    /**
     * update track 
     * @param track model, trackId
     */
    public void updateTrack(Track track, int trackId){
    	// An id of 0 is treated as "no track" and nothing is written.
    	if(trackId != 0){
    	    ContentValues values = new ContentValues();

    		values.put(COL_AUTHOR, track.getAuthor());
    		values.put(COL_BOOKMARK, track.getBookmark());
    		values.put(COL_CONTENT, track.getDescription());
    		values.put(COL_DURATION, track.getDuration());
    		values.put(COL_DOWNLOAD_PATH, track.getDownloadPath());
    		values.put(COL_PATH, track.getPath());
    		values.put(COL_SIZE, track.getSize());
    		values.put(COL_TITLE, track.getTitle());
    		
    		// Every descriptive column is overwritten, so null fields in the model clear stored
    		// values. The downloaded flag is left untouched.
    		dbHandler.update(TBL_TRACKS, values, COL_ID+"="+trackId, null);
    	}
    }
    
    
    /**
     * Update downloaded flag
     * @param downloaded
     * @param trackId
     */
    public void updateDownloaded(int downloaded ,int trackId){
    	if(trackId != 0){
    	    ContentValues values = new ContentValues();

    		values.put(COL_DOWNLOADED, downloaded);
    		
    		dbHandler.update(TBL_TRACKS, values, COL_ID+"="+trackId, null);
    		Log.i("Update","update downloaded");
    	}
    }
    
    /**
     * Update downloaded track based on download path
     * @param track
     */
    public void updateDownloadedByDownloadPath(Track track){
    	// Matches on the download path, so every row sharing that path is updated.
    	if(track.getDownloadPath() != null){
    		ContentValues values = new ContentValues();

    		values.put(COL_DOWNLOADED, track.getDownloaded());
    		values.put(COL_PATH, track.getPath());
    		
    		dbHandler.update(TBL_TRACKS, values, COL_DOWNLOAD_PATH+"=?", new String[]{track.getDownloadPath()});
    	}
    }
    
    /**
     * update bookmark
     * @param bookmark
     * @param trackId
     */
    public void updateBookmarked(int bookmark ,int trackId){
    	if(trackId != 0){
    	    ContentValues values = new ContentValues();

    		values.put(COL_BOOKMARK, bookmark);
    		
    		dbHandler.update(TBL_TRACKS, values, COL_ID+"="+trackId, null);
    	}
    }
    
    /**
     * Update bookmarked based on download path
     * @param bookmarked flag value
     * @param downloadPath
     */
    public void updateBookmarkedByDownloadPath(int bookmarked ,String downloadPath){
    	if(downloadPath != null){
    	    ContentValues values = new ContentValues();

    		values.put(COL_BOOKMARK, bookmarked);
    		
    		dbHandler.update(TBL_TRACKS, values, COL_DOWNLOAD_PATH+"=?", new String[]{downloadPath});
    	}
    }
    
    
    /**
     * Update track based on downloadpath
     * @param track modal, download path
     */
    public void updateTrackByPath(Track track, String downloadPath){
    	// Rows are matched by the old downloadPath argument while the new download path comes from
    	// the model, so this can also move a row to a new path.
    	if(downloadPath != null && !downloadPath.isEmpty()){
    	    ContentValues values = new ContentValues();

    		values.put(COL_AUTHOR, track.getAuthor());
    		values.put(COL_BOOKMARK, track.getBookmark());
    		values.put(COL_CONTENT, track.getDescription());
    		values.put(COL_DURATION, track.getDuration());
    		values.put(COL_DOWNLOAD_PATH, track.getDownloadPath());
    		values.put(COL_PATH, track.getPath());
    		values.put(COL_SIZE, track.getSize());
    		values.put(COL_TITLE, track.getTitle());
    		values.put(COL_DOWNLOADED, track.getDownloaded());
    		
    		dbHandler.update(TBL_TRACKS, values, COL_DOWNLOAD_PATH+"=?", new String[]{downloadPath});
    	}
    }
    
    /**
     * Retrieves all tracks.
     * @return array of all tracks in db
     */
    public ArrayList<Track> getTracks(){
    	// Newest first, by descending id.
    	String query = "SELECT * FROM "+TBL_TRACKS+" ORDER BY "+COL_ID+" DESC";
    	Cursor cursor = dbHandler.rawQuery(query, null);
    	return convertOwnDBCursorToArrayList(cursor);
    }
    
    
    /**
     * return track from its id
     * @param id
     * @return track, or null if not found
     */
    public Track getTracksByID(int id){
    	String query = "SELECT * FROM "+TBL_TRACKS+" WHERE "+COL_ID+"="+id+" ORDER BY "+COL_ID+" DESC";
    	Cursor cursor = dbHandler.rawQuery(query, null);
    	// Returns null when no row matches. The list conversion closes the cursor.
    	if (cursor.moveToFirst() && cursor != null) {
    		return convertOwnDBCursorToArrayList(cursor).get(0);
    	}else{
    		cursor.close();
    		return null;
    	}
    }
    
    /**
     * Removes track from db
     * @param id
     * @return True if the track is deleted
     */
    public boolean removeTracksByID(int id){
    	// Deleting a missing id returns false rather than throwing.
    	int resultCount = dbHandler.delete(TBL_TRACKS, COL_ID+"="+id, null);
    	
    	return (resultCount > 0);
    }
    
    /**
     * Retrieves all bookmarked tracks
     * @return array of bookmarked tracks
     */
    public ArrayList<Track> getTracksByBookmarked(){
    	// Only rows whose flag equals FLAG_BOOKMARK, which is 1, are returned.
    	String query = "SELECT * FROM "+TBL_TRACKS+" WHERE "+COL_BOOKMARK+"=1 ORDER BY "+COL_ID+" DESC";
    	Cursor cursor = dbHandler.rawQuery(query, null);   
    	return convertOwnDBCursorToArrayList(cursor);
    }
    
    /**
     * Retrieves all Downloaded tracks
     * @return array of Downloaded tracks
     */
    public ArrayList<Track> getTracksByDownloaded(){
    	String query = "SELECT * FROM "+TBL_TRACKS+" WHERE "+COL_DOWNLOADED+"=1 ORDER BY "+COL_ID+" DESC";
    	Cursor cursor = dbHandler.rawQuery(query, null);   
    	return convertOwnDBCursorToArrayList(cursor);
    }
    
    /**
     * checks Track existence based on download path
     * @param download path
     * @return True if the track exists
     */
    public boolean checkExistTrackByDownloadPath(String downloadPath){
    	String query = "SELECT * FROM "+TBL_TRACKS+" WHERE "+COL_DOWNLOAD_PATH+"=?";
    	// String.valueOf turns a null path into the text "null", so a null argument matches only
    	// rows storing that literal text.
    	Cursor cursor = dbHandler.rawQuery(query, new String[]{String.valueOf(downloadPath)});
    	return existAndClose(cursor);
    }
    
    /**
     * check existing track based on its download path and download flag
     * @param downloadpath
     * @param download flag
     * @return True if exist
     */
    public boolean checkExisTrackByDownloadPathAndDownloadFlag(String downloadPath, int flag){
    	// The flag is concatenated into the SQL, while the path is bound as a parameter.
    	String query = "SELECT * FROM "+TBL_TRACKS+" WHERE "+COL_DOWNLOADED+"="+flag+" AND "+COL_DOWNLOAD_PATH+"=?";
    	Cursor cursor = dbHandler.rawQuery(query, new String[]{String.valueOf(downloadPath)});
    	return existAndClose(cursor);
    }
    
    
    /**
     * check existing track based on download path and its bookmark flag
     * @param download path
     * @param bookmark flag
     * @return True if exist
     */
    public boolean checkExisTrackByDownloadPathAndBookmarkFlag(String downloadPath, int flag){
    	String query = "SELECT * FROM "+TBL_TRACKS+" WHERE "+COL_BOOKMARK+"="+flag+" AND "+COL_DOWNLOAD_PATH+"=?";
    	Cursor cursor = dbHandler.rawQuery(query, new String[]{String.valueOf(downloadPath)});
    	return existAndClose(cursor);
    }
    
    
    /**
     * check existing track based on its track id and download flag
     * @param trackId
     * @param download flag
     * @return True if exist
     */
    public boolean checkExistTrackByDownloadFlag(int trackId, int flag){
    	String query = "SELECT * FROM "+TBL_TRACKS+" WHERE "+COL_DOWNLOADED+"="+flag+" AND "+COL_ID+"="+trackId;
    	Cursor cursor = dbHandler.rawQuery(query, null);
    	return existAndClose(cursor);
    }
    
    
    /**
     * get particular track based on its download path
     * @param download path
     * @return track instance
     */
    public Track getTrackByDownloadPath(String downloadPath){
    	String query = "SELECT * FROM "+TBL_TRACKS+" WHERE "+COL_DOWNLOAD_PATH+"=?";
    	Cursor cursor = dbHandler.rawQuery(query, new String[]{String.valueOf(downloadPath)});
    	ArrayList<Track> trackList = convertOwnDBCursorToArrayList(cursor);
    	// Throws IndexOutOfBoundsException when no row has this download path. Callers should
    	// check existence first.
    	return trackList.get(0);
    }
    
    
    /**
     * check Existing track
     * @param id
     * @return True if exist
     */
    public boolean checkExistTrackById(int id){
    	// The id is compared as a quoted literal; SQLite's integer affinity on _id still lets it
    	// match the stored integer.
    	String query = "SELECT * FROM "+TBL_TRACKS+" WHERE "+COL_ID+"='"+id+"'";
    	Cursor cursor = dbHandler.rawQuery(query, null);
    	return existAndClose(cursor);
    }
    
    
   
    /**
     * True when the cursor has a row; the cursor is closed either way.
     */
    private boolean existAndClose(Cursor cursor){
    	boolean exist = cursor.moveToFirst();
    	cursor.close();
    	return exist;
    }
    
    /**
     * Read cursor data and convert into Arraylist
     * @param cursor
     * @return list of tracks read from the cursor
     */
    private ArrayList<Track> convertOwnDBCursorToArrayList(Cursor cursor){
    	ArrayList<Track> trackList= new ArrayList<Track>();
    	// An empty cursor yields an empty list; either way the cursor is closed.
    	if (cursor.moveToFirst() && cursor != null) {
    		do {
    			Track track = new Track();		
    			// Columns are looked up by name, so their order in the table does not matter.
    			track.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
    			track.setAuthor(cursor.getString(cursor.getColumnIndex(COL_AUTHOR)));
    			track.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
    			track.setPath(cursor.getString(cursor.getColumnIndex(COL_PATH)));
    			track.setDescription(cursor.getString(cursor.getColumnIndex(COL_CONTENT)));
    			track.setDuration(cursor.getString(cursor.getColumnIndex(COL_DURATION)));
    			track.setSize(cursor.getString(cursor.getColumnIndex(COL_SIZE)));
    			track.setDownloadPath(cursor.getString(cursor.getColumnIndex(COL_DOWNLOAD_PATH)));
    			track.setDownloaded(cursor.getInt(cursor.getColumnIndex(COL_DOWNLOADED)));
    			track.setBookmark(cursor.getInt(cursor.getColumnIndex(COL_BOOKMARK)));
    			trackList.add(track);
    		} while (cursor.moveToNext());
    	}
    	cursor.close();
    	return trackList;
    }
    
   
    /**
     * Closes database connection.
     */
    public void close(){
    	// Only the database handle is closed; the helper itself is kept.
    	if (dbHandler != null) {
    		dbHandler.close();
    	}
    }

}
