/*
 * Shared map keys, the charset SearchTask uses to decode responses, sort codes and an ad
 * frequency, all held in mutable static fields.
 */
package in.eldevio.ocha.confs;

public class constants {
	
	public static String TRACKS_KEY ="TRACKS_KEY";
	public static String INDEX_KEY ="INDEX_KEY";
	public static String CONTENT_KEY = "CONTENT_KEY";
	public static String FEED_KEY = "FEED_KEY";
	public static String STREAM_READER_CHARSET = "utf-8";
	public static int SORT_BY_TITLE = 1;
	public static int SORT_BY_MOVIE = 2;
	public static int INTERSTITIAL_AD_FREQ = 9;
}
