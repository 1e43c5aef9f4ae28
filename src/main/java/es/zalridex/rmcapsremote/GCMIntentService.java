package es.zalridex.rmcapsremote;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	// --
	// Constructor(s)
	// --

	public GCMIntentService() {

		super(RMSCCSTVCApp.SENDER_ID); // Sender Project Id

	}

	// --
	// Public methods
	// --

	/**
	 * Method called if the device registration fails.
	 */
	@Override
	protected void onError(Context context, String errorID) {
	}

	/**
	 * This method is called when somebody sends a message from GCM.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {

		// Check if there is a payload in JSON format
		String payload = intent.getExtras().getString("payload");
		// Both extras are checked on their own, so an intent with both shows two notifications,
		// and the second replaces the first because both use id 0.
		if (payload != null) {
			showNotification(context, payload);
		}

		// Check if there is a message in plain text
		String message = intent.getExtras().getString("message");
		if (message != null) {
			// showNotification reads a JSON object: the text goes in as its body.
			showNotification(context, "{\"p\":" + JSONObject.quote(message) + "}");
		}

	}

	/**
	 * Stores the device's GCM registration ID.
	 */
	@Override
	protected void onRegistered(Context context, String regID) {
		RMSCCSTVCApp.gcmRegID = regID;
	}

	/**
	 * Method called on device un-registred.
	 */
	@Override
	protected void onUnregistered(Context context, String regID) {
	}

	/**
	 * In charge of displaying a notification to the user.
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(Context context, String msg) {
		Notification n = new Notification();
		n.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;
		n.icon = R.drawable.rmcr_icon;
		n.when = System.currentTimeMillis();
		// Any failure below ends in the final catch and shows nothing. This includes a msg that is
		// not a JSON object.
		try {
			// Transform message body to JSON object
			JSONObject obj = new JSONObject(msg);
			String body = obj.optString("p");
			// optString gives "" for a missing key. The marker may sit anywhere in the body, and
			// the second ';'-separated field becomes the source uid: "challenge;abc" gives "abc".
			// A body with no second field throws, and the catch drops it.
			if (!body.equals("") && body.contains("challenge;")) {
				// It's a VOIP challenge
				String src_uid = null;
				String[] splits = body.split(";");
				src_uid = splits[1];
				// Forward the challenge to the message queue
				DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.CHALLENGE_RECEIVED_ID, RMSCCSTVCApp.CHALLENGE_RECEIVED_ID);
				message.text = src_uid;
				MessageQueueManager.SharedInstance(context).SendMessage(message);
			} else {
				// It is a message notification
				String title = obj.optString("c");
				String text = "";
				String type = null;
				String contentType = null;
				String src_uid = null;
				String u = obj.optString("u");
				String p = obj.optString("p");
				if (p.length() != 0) {
					// Message in plain or extended format
					type = "unicast";
					text = p;
					if (text.startsWith("http://")) {
						contentType = "url/ext";
					} else {
						contentType = "text/plain";
					}
				} else if (u.length() != 0) {
					// Broadcast message
					type = "bcast";
					try {
						URL url = new URL(u);
						URLConnection conn = url.openConnection();
						// Connect and read each wait at most 3000 ms.
						conn.setConnectTimeout(3000);
						conn.setReadTimeout(3000);
						BufferedReader inreader = new BufferedReader(
								new InputStreamReader(conn.getInputStream()));
						String str;
						// Last line read from the broadcast content
						String link = null;
						Boolean end = false;
						// Only the last line of the response is kept as the body, typed with the
						// connection's content type. An empty response leaves text as "" and
						// contentType as null.
						while (!end) {
							str = inreader.readLine();
							if (str == null) {
								end = true;
								inreader.close();
								// Get content type
								String linkContentType = conn.getContentType();
								if (link != null) {
									contentType = linkContentType;
									text = link;
								}
							} else {
								link = str;
							}
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Prepare intent which is triggered if the notification is
				// selected
				Intent notificationIntent = new Intent(context,
						es.zalridex.rmcapsremote.NotificationActivity.class);
				notificationIntent.putExtra("type", type);
				notificationIntent.putExtra("contentType", contentType);
				notificationIntent.putExtra("src_uid", src_uid);
				notificationIntent.putExtra("title", title);
				notificationIntent.putExtra("body", text);
				// Create notification
				notificationIntent.setData(Uri.parse("RM Caps Remote://"
						+ SystemClock.elapsedRealtime()));
				// The data URI is unique per message, so the intents stay distinct. With request
				// code 0 and no flags, the PendingIntent then carries this message's extras
				// instead of matching an earlier one.
				PendingIntent pi = PendingIntent.getActivity(context, 0,
						notificationIntent, 0);
				n.extras.putCharSequence(Notification.EXTRA_TITLE, "RM Caps Remote");
				n.extras.putCharSequence(Notification.EXTRA_TEXT, title);
				n.contentIntent = pi;
				// Broadcast notification
				NotificationManager mNotifMan = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// The id is fixed at 0, so each new notification replaces the one still shown.
				mNotifMan.notify(0, n);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
