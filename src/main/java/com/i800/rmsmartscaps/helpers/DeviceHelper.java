/*
 * Reads device identity for callers: the telephony device ID through the system TelephonyManager,
 * and the hardware model string from Build.MODEL.
 */
package com.i800.rmsmartscaps.helpers;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device Helper
 *
 */
public class DeviceHelper {
	
	/**
	 * Needs a Context only to look up the telephony system service.
	 */
	public static final String findDeviceId(Context act) {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager)act.getSystemService(Context.TELEPHONY_SERVICE); 
		return mTelephonyMgr.getDeviceId();
	}
	
	public static final String getDeviceModel() {
		return android.os.Build.MODEL;
	}
	
	
}
