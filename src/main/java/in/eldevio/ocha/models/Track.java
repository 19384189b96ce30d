/*
 * One audio clip as passed between screens: its feed data, the address it plays from and the one
 * it downloads from, and two int flags for bookmarked and downloaded. It travels as a Parcelable;
 * writeToParcel and the private Parcel constructor must keep the same field order, and CREATOR is
 * what the Intent and Bundle readers use to rebuild it.
 */
package in.eldevio.ocha.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio clip: its feed data, where it plays from (path) and downloads from (downloadPath),
 * and the bookmark and downloaded flags stored by TrackDal.
 */
public class Track implements Parcelable {

	private int id;
	private String title;
	private String description;
	private String duration;
	/**
	 * Address the clip plays from; DownloadProgressActivity also uses it as the key for its
	 * percent.
	 */
	private String path;
	/**
	 * Address the clip is downloaded from.
	 */
	private String downloadPath;
	private String size;
	private String author;
	private String pubDate;
	/**
	 * In BrowseTest, 1 puts the track in the bookmarks list and 0 keeps it out.
	 */
	private int bookmark;
	/**
	 * In BrowseTest, 1 puts the track in the downloads list and 0 keeps it out.
	 */
	private int downloaded;

	public Track() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a new field must go in at
	 * the same position in both, or every later field is read shifted.
	 */
	private Track(Parcel in) {
		id = in.readInt();
		title = in.readString();
		description = in.readString();
		duration = in.readString();
		path = in.readString();
		downloadPath = in.readString();
		size = in.readString();
		author = in.readString();
		pubDate = in.readString();
		bookmark = in.readInt();
		downloaded = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(title);
		out.writeString(description);
		out.writeString(duration);
		out.writeString(path);
		out.writeString(downloadPath);
		out.writeString(size);
		out.writeString(author);
		out.writeString(pubDate);
		out.writeInt(bookmark);
		out.writeInt(downloaded);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Used by getParcelableExtra and getParcelableArrayList to rebuild tracks from a Parcel.
	 */
	public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
		public Track createFromParcel(Parcel in) {
			return new Track(in);
		}

		public Track[] newArray(int size) {
			return new Track[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public int getBookmark() {
		return bookmark;
	}

	public void setBookmark(int bookmark) {
		this.bookmark = bookmark;
	}

	public int getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}
}
