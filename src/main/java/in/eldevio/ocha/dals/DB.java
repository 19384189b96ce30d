/*
 * Creates and versions the SQLite database holding one table of track rows, with table and column
 * names taken from TrackDal constants. On upgrade the table is dropped and rebuilt, so every
 * stored row is lost.
 */
package in.eldevio.ocha.dals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB extends SQLiteOpenHelper{

	public final static String DB_NAME = "ocha";
	public static final int DB_VERSION = 1;
	Context context;
	
	public DB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The path column is UNIQUE, so inserting a second row with the same path fails.
		String query = "CREATE  TABLE "+TrackDal.TBL_TRACKS+"("+ TrackDal.COL_ID +" INTEGER PRIMARY KEY,"+TrackDal.COL_AUTHOR+" TEXT,"+
				TrackDal.COL_TITLE+" TEXT, "+TrackDal.COL_PATH+" TEXT UNIQUE, "+TrackDal.COL_BOOKMARK+" INTEGER, "+TrackDal.COL_DURATION+" TEXT, "+
				TrackDal.COL_SIZE+" TEXT,"+TrackDal.COL_CONTENT+" TEXT, "+TrackDal.COL_DOWNLOAD_PATH+" TEXT, "+TrackDal.COL_DOWNLOADED+" INTEGER)";
		
		db.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+TrackDal.TBL_TRACKS);
		onCreate(db);
	}

	
	/**
	 * Drop the database
	 */
	public void dropDatabase(){
		context.deleteDatabase(DB_NAME);
	}
	
}
