// Stand-in for Google Cloud Messaging's client registrar: registration is local (a made-up id), no network.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";

	/** No-op: every device is taken to support push. */
	public static void checkDevice(Context context) {
	}

	/** No-op: the manifest is not checked. */
	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	public static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(KEY_REG_ID, regId).commit();
	}

	/** Makes a new registration id and hands it to the app's <package>.GCMIntentService as a REGISTRATION intent. */
	public static void register(Context context, String... senderIds) {
		String pkg = context.getPackageName();
		Intent intent = new Intent(ACTION_REGISTRATION).setClassName(pkg, pkg + ".GCMIntentService")
				.putExtra(EXTRA_REGISTRATION_ID, "standin-" + UUID.randomUUID());
		context.startService(intent);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
