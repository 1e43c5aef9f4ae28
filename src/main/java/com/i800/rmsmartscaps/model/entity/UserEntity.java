/*
 * Keeps the signed-in user's profile as process-wide static state, filled from a server JSON
 * object by dejsonize and reset by deleteUser. It also checks a device id against a user's id
 * array. It builds a compact tag object from device, locale and app values held statically in
 * RMSCCSTVCApp, stamped with the current time.
 */
package com.i800.rmsmartscaps.model.entity;

import es.zalridex.rmcapsremote.RMSCCSTVCApp;

import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserEntity {

	public static String username = "";
	public static String email = "";
	public static String gender = "";
	public static String password = "";
	public static Integer credit = 0;
	public static Integer ranking = 0;
	public static String uid = "";
	
	public static String sip_user = "";
	public static String sip_pass = "";
	
	private static Integer pe;
	private static Integer pg;
	private static Integer pp;
	
	public static void dejsonize(JSONObject jsonParams) {
		username     = jsonParams.optString("user");
		email 	     = jsonParams.optString("email");
		uid 	     = jsonParams.optString("_id");
		credit 	     = jsonParams.optInt("credit");
		try {
		   // If rank or any of its ints is missing, the catch leaves ranking at its earlier value.
		   // Otherwise ranking is pg*3+pe, so pg 2 and pe 1 give 7; pp is stored but not used.
		   JSONObject rank_object = jsonParams.getJSONObject("rank");
		   pg             = rank_object.getInt("pg");
		   pe	 	      = rank_object.getInt("pe");
		   pp			  = rank_object.getInt("pp");
		   ranking	 	  = pg * 3 + pe;
		} catch (Exception logEx) {
			logEx.printStackTrace();
		}
		// A missing modum object gives null, and the next line throws out of the method after
		// user, email, uid and credit have already been replaced.
		JSONObject modum_user  = jsonParams.optJSONObject("modum");
		sip_user  = modum_user.optString("sip_user");
		// Keeps only the part of the SIP user before the first '@'.
		int pos = sip_user.indexOf("@");
		if ( pos != -1 ) {
			sip_user = sip_user.substring(0, pos);
		}
		sip_pass  = modum_user.optString("sip_password");
		password   = modum_user.optString("passwd");
	}
	
	public static boolean checkDID(JSONObject modum_user, String DID) {
		try {
			JSONArray id = modum_user.optJSONArray("id");
			// Returns true at the first entry whose did equals DID. A missing id array or a
			// non-object entry throws, is caught and yields false, even if a later entry would
			// match.
			for (int i = 0; i < id.length(); i++) {
				JSONObject json_data_id = id.optJSONObject(i);
				
				// type uuid
				String idValue = json_data_id.optString("did");
				if ( idValue.equals(DID) ) return true;
				
			}
		} catch (Exception logEx) {
			logEx.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Clears the profile but leaves sip_user, sip_pass and the rank parts unchanged.
	 */
	public static void deleteUser() {
		username = "";
		password = "";
		email 	 = "";
		gender   = "";
		uid		 = "";
		credit   = 0;
		ranking	 = 0;
	}
	
	public static JSONObject currentUserTags() {
		JSONObject object = new JSONObject();
		try {
			object.put("d", RMSCCSTVCApp.device);
			object.put("mf", RMSCCSTVCApp.dManufacturer);
			// -1 marks an unknown mcc or mnc, so that key is omitted.
			if ( RMSCCSTVCApp.mcc != -1 )
				object.put("mcc", RMSCCSTVCApp.mcc);
			if ( RMSCCSTVCApp.mnc != -1 )
				object.put("mnc", RMSCCSTVCApp.mnc);
			object.put("m", RMSCCSTVCApp.deviceModel);
			object.put("r", RMSCCSTVCApp.release);
			object.put("l", RMSCCSTVCApp.language);
			object.put("c", RMSCCSTVCApp.country);
			if ( RMSCCSTVCApp.versionName.length() > 0 ) 
				object.put("v", RMSCCSTVCApp.versionName);
			
			GregorianCalendar calendar = new GregorianCalendar();
			// Seconds since the epoch, for example 1234567 ms gives 1234.
			long tsLong = calendar.getTime().getTime() / 1000;
			object.put("ll", tsLong);
			object.put("ld", "stv");
		} catch (Exception logEx) {
			// Any failure, such as a null versionName, makes the method return null instead of a
			// partial object.
			logEx.printStackTrace();
			object = null;
		}
		
		return object;
	}
	
}
