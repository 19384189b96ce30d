/*
 * Declares one callback that takes a channel list and a position within it.
 */
package in.eldevio.ocha.interfaces;

import in.eldevio.ocha.models.Channel;

import java.util.ArrayList;

public interface TrackComunicator {
    public void LoadRssItem(ArrayList<Channel> channels, int position);
}
