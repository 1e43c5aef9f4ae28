/*
 * Adds one discovered TV, by name and IP, to the splash screen's shared device list. Duplicates
 * are detected by IP alone, so a TV already listed under any name is skipped.
 */
package es.zalridex.rmcapsremote;

import java.util.HashMap;

public class TVDiscoverRunnable implements Runnable {
	
	private String tv_name;
	private String tv_ip;
	
	public TVDiscoverRunnable(String tv_name, String tv_ip) {
		super();
		this.tv_name = tv_name;
		this.tv_ip = tv_ip;
	}

	@Override
	public void run() {
		if (!SplashActivity.discoveredDevicesAdapter.isInList(tv_ip)) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("device_name", tv_name);
			item.put("device_ip", tv_ip);
			SplashActivity.discoveredDevicesAdapter.addItem(item);
		}
	}
}
