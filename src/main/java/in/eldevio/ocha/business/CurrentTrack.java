/*
 * Keeps one Track in a static field shared by the whole process; getTrack returns the last value
 * set, or null.
 */
package in.eldevio.ocha.business;

import in.eldevio.ocha.models.Track;

public class CurrentTrack {
	
	private static Track track;

	public static Track getTrack() {
		return track;
	}

	public static void setTrack(Track track) {
		CurrentTrack.track = track;
	}

}
