/*
 * SAX callbacks that build a list of Channel objects. Each channel start tag creates a Channel
 * holding its url attribute. At each closing title, image or filename tag, the trimmed text is
 * copied into the current channel. The channel is added to the list when its own tag closes. The
 * text buffer is reset at every start tag.
 */
package in.eldevio.ocha.business;

import in.eldevio.ocha.models.Channel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLChannelHandler extends DefaultHandler {

	public static final String CHANNEL_TAG = "channel";
	public static final String TITLE_TAG = "title";
	public static final String IMG_TAG = "image";
	public static final String URL_ATTR= "url";
	public static final String FILENAME_TAG= "filename";

	private ArrayList<Channel> channels;

	/**
	 * Null until the first channel opens, so matching elements before it are skipped; afterwards
	 * it keeps pointing at the most recent channel.
	 */
	private Channel channel;

	private StringBuilder tmp;
	
	public XMLChannelHandler() {
		channels= new ArrayList<Channel>();
	}

	public ArrayList<Channel> getChannels() {
		return channels;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tmp = new StringBuilder();
		if (qName.equalsIgnoreCase(CHANNEL_TAG)) {
			channel = new Channel();
			channel.setUrl(attributes.getValue(URL_ATTR));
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
		if (channel != null) {
			if (qName.equalsIgnoreCase(CHANNEL_TAG)) {
				channels.add(channel);
			}else if (qName.equalsIgnoreCase(TITLE_TAG)) {
				// trim drops surrounding whitespace, so "\n  News \n" becomes "News".
				channel.setTitle(tmp.toString().trim());
			} else if (qName.equalsIgnoreCase(IMG_TAG)) {
				// ChannelAdapter uses the image text as a drawable resource name.
				channel.setImagesUrl(tmp.toString().trim());
			} else if (qName.equalsIgnoreCase(FILENAME_TAG)) {
				channel.setFilename(tmp.toString().trim());
			} 
		}
	}

}
