// Stand-in for the UPnP library's search-response callback: receives each SSDP answer to an M-SEARCH.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface SearchResponseListener {
	void deviceSearchResponseReceived(SSDPPacket ssdpPacket);
}
