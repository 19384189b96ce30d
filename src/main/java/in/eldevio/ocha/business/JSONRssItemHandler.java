/*
 * SAX callbacks that turn RSS item elements into Track objects. startElement resets the text
 * buffer, starts a Track at each item and reads enclosure attributes. characters accumulates
 * element text, and endElement copies that text into the current track by tag name, appending the
 * track to the list when its item closes. getRssItems returns the list filled so far, and that
 * list keeps growing if the same instance parses again.
 */
package in.eldevio.ocha.business;

import in.eldevio.ocha.models.Track;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class JSONRssItemHandler extends DefaultHandler {

	public static final String AUDIO_LINK_TAG = "enclosure";
	public static final String ITEM_TAG = "item";
	public static final String TITLE_TAG = "title";
	public static final String DESCRIPTION_TAG = "description";
	public static final String LINK_TAG = "link";
	public static final String PUB_DATE_TAG = "pubDate";
	public static final String DURATION_TAG = "itunes:duration";
	public static final String AUTHOR_TAG = "author";
	public static final String URL_ATTR = "url";
	public static final String FILE_SIZE_ATTR = "length";

	private ArrayList<Track> tracks;

	/**
	 * Stays null until the first item opens, so feed-level title or description elements before
	 * any item are skipped by endElement's null check.
	 */
	private Track track;

	/**
	 * Holds only the text after the most recent start tag, because every start tag replaces it;
	 * for nested elements it holds only the innermost text.
	 */
	private StringBuilder tmp;

	public JSONRssItemHandler() {
		tracks = new ArrayList<Track>();
	}

	public ArrayList<Track> getRssItems() {
			return tracks;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tmp = new StringBuilder();
		// Tag names are matched against qName ignoring case, so DURATION_TAG matches only when the
		// prefix is literally itunes.
		if (qName.equalsIgnoreCase(ITEM_TAG)) {
			track = new Track();
		} else if (qName.equalsIgnoreCase(AUDIO_LINK_TAG)) {
			// The enclosure url becomes both the play path and the download path; length is kept
			// as the raw attribute string.
			track.setPath(attributes.getValue(URL_ATTR));
			track.setSize(attributes.getValue(FILE_SIZE_ATTR));
			track.setDownloadPath(attributes.getValue(URL_ATTR));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		tmp.append(new String(ch, start, length));
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (track != null) {
			if (qName.equalsIgnoreCase(ITEM_TAG)) {
				tracks.add(track);
			} else if (qName.equalsIgnoreCase(TITLE_TAG)) {
				track.setTitle(tmp.toString());
			} else if (qName.equalsIgnoreCase(DESCRIPTION_TAG)) {
				track.setDescription(tmp.toString());
			} else if (qName.equalsIgnoreCase(DURATION_TAG)) {
				track.setDuration(tmp.toString());
			} else if (qName.equalsIgnoreCase(AUTHOR_TAG)) {
				track.setAuthor(tmp.toString());
			} else if (qName.equalsIgnoreCase(PUB_DATE_TAG)) {
				track.setPubDate(tmp.toString());
			}
		}
	}

}
