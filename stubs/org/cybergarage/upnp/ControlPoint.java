// Stand-in for the UPnP library's control point: sends an SSDP M-SEARCH on the loopback interface
// only and hands every unicast answer to the registered search-response listeners.
package org.cybergarage.upnp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

public class ControlPoint {
	private final List<SearchResponseListener> listeners = new CopyOnWriteArrayList<>();
	private MulticastSocket socket;
	private Thread receiver;

	public ControlPoint() {
	}

	public void addSearchResponseListener(SearchResponseListener listener) {
		listeners.add(listener);
	}

	/** Sends one M-SEARCH for target and listens for answers until stop(); false if the socket failed. */
	public synchronized boolean start(String target) {
		stop();
		try {
			MulticastSocket s = new MulticastSocket(0);
			s.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1")));
			String msg = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: "
					+ target + "\r\n\r\n";
			byte[] data = msg.getBytes(StandardCharsets.US_ASCII);
			socket = s;
			receiver = new Thread(() -> receive(s), "ssdp-search-" + s.getLocalPort());
			receiver.setDaemon(true);
			receiver.start();
			s.send(new DatagramPacket(data, data.length, InetAddress.getByName("239.255.255.250"), 1900));
			return true;
		} catch (IOException e) {
			stop();
			return false;
		}
	}

	/** Closes the socket, which ends the receiving thread. Safe to call from a listener. */
	public synchronized void stop() {
		if (socket != null)
			socket.close();
		Thread t = receiver;
		socket = null;
		receiver = null;
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void receive(MulticastSocket s) {
		byte[] buf = new byte[4096];
		while (!s.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				s.receive(p);
			} catch (IOException e) {
				return;
			}
			SSDPPacket packet = new SSDPPacket(p);
			for (SearchResponseListener l : listeners) {
				try {
					l.deviceSearchResponseReceived(packet);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
