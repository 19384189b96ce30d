/*
 * Parses channel-list XML from a stream through XMLChannelHandler and returns the handler's
 * channels. On any exception it returns null, unlike JSONRssItemParser, which returns an empty
 * list; callers must check for null. The stream is not closed here.
 */
package in.eldevio.ocha.business;

import in.eldevio.ocha.models.Channel;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class XMLChannelParser {

	public static ArrayList<Channel> parse(InputStream is) {
		// Stays null if the factory, the parser or parsing throws, because it is assigned only
		// after parsing finishes.
		ArrayList<Channel> channels = null;
		try {

			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			SAXParser saxP = saxPF.newSAXParser();
			XMLReader xmlR = saxP.getXMLReader();

			// external entities resolve to empty content
			xmlR.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			XMLChannelHandler xmlChannelHandler = new XMLChannelHandler();
			xmlR.setContentHandler(xmlChannelHandler);

			InputSource inSource = new InputSource(is);

			xmlR.parse(inSource);

			channels = xmlChannelHandler.getChannels();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return channels;

	}

}
