// Stand-in for the UPnP library's SSDP packet: a received SSDP datagram with its sender and headers.
package org.cybergarage.upnp.ssdp;

import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SSDPPacket {
	private final String remoteAddress;
	private final Map<String, String> headers = new HashMap<>();

	public SSDPPacket(DatagramPacket packet) {
		remoteAddress = packet.getAddress().getHostAddress();
		String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
		for (String line : text.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon > 0)
				headers.putIfAbsent(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
		}
	}

	/** IP address text of the sender, e.g. "127.0.0.1". */
	public String getRemoteAddress() {
		return remoteAddress;
	}

	/** The LOCATION header (name matched case-insensitively), "" when absent. */
	public String getLocation() {
		return headers.getOrDefault("location", "");
	}
}
