/*
 * Builds Track lists from two formats. parse(String) reads a JSON array of objects with title,
 * desc, time and link keys. parse(InputStream) feeds RSS XML through JSONRssItemHandler with SAX.
 * Both methods catch every exception, print its stack trace and still return a list. The JSON
 * version keeps tracks built before the failure; the XML version returns an empty list, since the
 * handler's list is taken only after parsing finishes.
 */
package in.eldevio.ocha.business;

import in.eldevio.ocha.models.Track;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class JSONRssItemParser {

	public static ArrayList<Track> parse(String jsonlist)		
	{
		ArrayList<Track> tracks = new ArrayList<Track>();
		try {

			JSONArray content_list = new JSONArray(jsonlist);
  
	        for (int i = 0; i < content_list.length(); i++) {
	        	
				// Each element must be a JSONObject. get throws on a missing key, which ends the
				// loop; for example, if the third object lacks time, the first two tracks are
				// returned.
				JSONObject item = (JSONObject)content_list.get(i);
				
				Track track = new Track();
				
				track.setTitle(item.get("title").toString());
				track.setDescription(item.get("desc").toString());
				track.setDuration(item.get("time").toString());
				// The link value serves as both the play path and the download path.
				track.setPath(item.get("link").toString());
				track.setDownloadPath(item.get("link").toString());

			
				tracks.add(track);
				
	        }
	        	        
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	     }
		
		
		return tracks;
	}
	
	
	public static ArrayList<Track> parse(InputStream is) {
		
		ArrayList<Track> tracks = new ArrayList<Track>();
		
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

			JSONRssItemHandler rssHandler = new JSONRssItemHandler();
			xmlR.setContentHandler(rssHandler);

			InputSource inSource = new InputSource(is);

			xmlR.parse(inSource);

			// Reached only when parsing completes without an exception.
			tracks = rssHandler.getRssItems();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return tracks;

	}
	

	

}
