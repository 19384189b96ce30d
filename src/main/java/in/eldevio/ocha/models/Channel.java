package in.eldevio.ocha.models;

/**
 * A channel of raw/channel.xml: its feed url, title, the drawable name of its image and the name
 * of the file that caches its feed in internal storage.
 */
public class Channel {

	private String url;
	private String title;
	private String imagesUrl;
	private String filename;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImagesUrl() {
		return imagesUrl;
	}

	public void setImagesUrl(String imagesUrl) {
		this.imagesUrl = imagesUrl;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
