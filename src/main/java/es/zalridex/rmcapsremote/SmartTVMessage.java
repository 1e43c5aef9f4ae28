/*
 * Turns JSON messages from the TV into actions on the phone controller. parseMessage reads the
 * method, params and widgetInfo fields, and execute posts parse to the Activity's UI thread, where
 * parse picks one branch by method name. The branches update static flags on ControllerActivity
 * and other classes, open dialogs or pickers, start or stop the VoIP engine, and queue replies
 * through MessageQueueManager. The static msgIsProcessing flag makes many branches drop a message
 * while another is busy; the text dialog and the user lookup thread clear it later, from their own
 * callbacks.
 */
package es.zalridex.rmcapsremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.Session;
import com.i800.rmsmartscaps.model.dao.UserDAO;
import com.i800.rmsmartscaps.model.entity.UserEntity;

import es.zalridex.cashitapp.modules.voip.Engine;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One decoded TV message, built by parseMessage and acted on once by execute.
 */
public class SmartTVMessage {

	protected String method;
	protected JSONObject params;
	protected Context context;
	/**
	 * params and widgetInfo are null when the JSON lacks those objects, because optJSONObject
	 * returns null for a missing key.
	 */
	protected JSONObject widgetInfo;
	
	/**
	 * Values compared with the message's method field in parse; the comparison is case-sensitive.
	 */
	static public String METHOD_TEXT_OPEN = "TextInput_Open";
	static public String METHOD_STORE_OPEN = "Store_Open";
	static public String METHOD_STORE_CLOSE = "Store_Close";
	static public String METHOD_CANCEL = "Cancel";
	
	static public String METHOD_EXIT = "Exit";
	static public String METHOD_USER_INFO = "SetUserID";
	
	static public String METHOD_GET_USER_INFO = "GetUserID";
	
	static public String METHOD_LOG_OUT = "Logout";
	static public String METHOD_CHALLENGE = "Challenge";
	static public String METHOD_CHALLENGE_ACCEPTED = "ChallengeAccepted";
	
	static public String METHOD_CHALLENGE_RECEIVED = "ChallengeReceived";
	static public String METHOD_CHALLENGE_SENT = "ChallengeSent";
	
	static public String METHOD_ONLINE_START = "StartOnline";
	static public String METHOD_ONLINE_MATCH_ENDED = "EndOnline";
	static public String METHOD_FACEBOOK_LOGIN = "FacebookLogin";
	static public String METHOD_FACEBOOK_CANCEL = "FacebookClosed";
	static public String METHOD_LOGIN_OK = "LoginSuccess";
	static public String METHOD_DEBUG = "Debug";
	static public String METHOD_USER_PIC = "UserPic";
	static public String METHOD_USER_PIC_DONE = "UserPicDone";
	static public String METHOD_USER_PIC_CANCEL = "UserPicCancel";
	static public String METHOD_CREATEUSER_OK = "CreaterUserOk";
	static public String METHOD_INCOMING_CALL = "IncomingCall";
	
	static public String METHOD_TEXT_FOCUS = "textFocus";
	static public String METHOD_TEXT_FOCUS_OFF = "textFocusOff";
	
	static public String METHOD_OFFLINE_START = "StartOffline";
	static public String METHOD_OFFLINE_END = "EndOffline";
	
	static public String METHOD_ISPLAYING = "IsPlayingAMatch";
	
	/**
	 * Static busy flag shared by all messages. A guarded message that arrives while it is true is
	 * dropped, not queued. For text input and user info it stays true until the dialog or the
	 * background thread clears it.
	 */
	static public boolean msgIsProcessing = false;
	
	protected SmartTVMessage(String method_, JSONObject params_, JSONObject widgetInfo_, Context context_) {
		method = method_;
		params = params_;
		context = context_;
		widgetInfo = widgetInfo_;
	}
	
	/**
	 * context must be an Activity or the cast throws. parse runs on the UI thread because it shows
	 * toasts and dialogs and starts activities.
	 */
	protected void execute() {
		Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				parse();
			}
		});
	}
	
	/**
	 * For example, {"method":"Logout"} gives method "Logout" with null params and widgetInfo. A
	 * missing method becomes "", so only the terminated-widget check can act. Text that is not
	 * valid JSON is printed and dropped.
	 */
	static public void parseMessage(String message, Context context) {
		try {
			JSONObject jsonObject = new JSONObject(message);
			SmartTVMessage smartTVMessage = new SmartTVMessage(
					jsonObject.optString("method"),
					jsonObject.optJSONObject("params"),
					jsonObject.optJSONObject("widgetInfo"),
					context);
			smartTVMessage.execute();
		} catch (JSONException exc) {
			exc.printStackTrace();
		}
	}
	
	/**
	 * Branches are tested in order and only the first match runs. A JSONException from a getString
	 * call ends parsing without changing the remaining state.
	 */
	protected void parse() {
		try {
			// Only acts while connected, and clears connected first, so a repeated Exit or
			// TERMINATED status is ignored until a new connection sets it again.
			if ((method.equals(METHOD_EXIT) || (widgetInfo != null && widgetInfo.optString("Status").equals("TERMINATED"))) && RMSCCSTVCApp.connected) {
				RMSCCSTVCApp.connected = false;
				String toastMsg = "";
				if (params != null)
					toastMsg = params.optString("msg");
				// Falls back to the built-in exit and disconnect text when params is absent or its
				// msg is empty.
				if (toastMsg.equals(""))
					toastMsg = context.getResources().getString(R.string.game_exit_toast) + ". " + context.getResources().getString(R.string.disconn_toast);
				Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
				// Resets the port and the match, login and call state so the next connection
				// starts from scratch.
				Communication.port = ":80";
				ControllerActivity.playingAnyMatch = false;
				ControllerActivity.onlineMatchOnProgress = false;
				ControllerActivity.onlineOpponentName = "";
				if (ControllerActivity.facebook_login) {
					Session session = Session.getActiveSession();
					if (session != null && !session.isClosed()) {
						session.closeAndClearTokenInformation();
					}
				}
				ControllerActivity.isLogged = false;
				if (ControllerActivity.callOnProgress) {
					Engine.hangup();
					ControllerActivity.callOnProgress = false;
				}
				if (Engine.getInstance().isStarted()) {
					// engineStarted is cleared only when stop() reports success.
					if (Engine.getInstance().stop())
						ControllerActivity.engineStarted = false;
				}
				Intent splash = new Intent(context, SplashActivity.class);
				// Returns to the splash screen with the switchoff extra, and CLEAR_TOP removes any
				// activities above it if it is already in the stack.
				splash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				splash.putExtra("switchoff", true);
				context.startActivity(splash);
			} else if (method.equals(METHOD_CANCEL)) {
				// Nothing to do on cancel
			} else if (method.equals(METHOD_TEXT_OPEN) && !msgIsProcessing) {
				if (context != null) {
					// If purpose, text or type is missing, getString throws before the flag is
					// set, so the message is dropped and later input requests still work.
					String purpose = params.getString("purpose");
					final String initialText = params.getString("text");
					String textType = params.getString("type");
					// Busy only once the message is whole and its dialog opens.
					msgIsProcessing = true;
					showTextInput(purpose, initialText, textType);
				}
			} else if (method.equals(METHOD_STORE_OPEN) && !ControllerActivity.isBuyingCredits) {
				// The flag stays set after the purchase screen opens, so further Store_Open
				// messages are ignored until it is reset.
				ControllerActivity.isBuyingCredits = true;
				CompraEscudos bc = new CompraEscudos(context);
				bc.compra_escudos();
			} else if (method.equals(METHOD_USER_INFO) && !msgIsProcessing) {
				msgIsProcessing = true;
				UserEntity.username = params.optString("id");
				// An empty id or the literal text "null" means no user. The stored user is deleted
				// and the flag is cleared at once. Otherwise obtainUserInfo clears the flag when
				// its thread finishes.
				if (UserEntity.username.length() > 0 && !UserEntity.username.equals("null")) {
					obtainUserInfo();
				} else {
					UserEntity.deleteUser();
					msgIsProcessing = false;
				}
			} else if (method.equals(METHOD_LOGIN_OK) && !ControllerActivity.facebook_login && !msgIsProcessing) {
				msgIsProcessing = true;
				// Asks the TV for the user info. Only a non-Facebook login does this here.
				DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.GET_USER_INFO_ID, RMSCCSTVCApp.GET_USER_INFO_ID);
				MessageQueueManager.SharedInstance(context).SendMessage(message);
				msgIsProcessing = false;
			} else if (method.equals(METHOD_LOG_OUT) && !msgIsProcessing) {
				msgIsProcessing = true;
				ControllerActivity.isLogged = false;
				ControllerActivity.onlineMatchOnProgress = false;
				ControllerActivity.onlineOpponentName = "";
				if (ControllerActivity.facebook_login) {
					Session session = Session.getActiveSession();
					if (session != null && !session.isClosed()) {
						session.closeAndClearTokenInformation();
					}
				}
				if (Engine.getInstance().isStarted()) {
					if (Engine.getInstance().stop())
						ControllerActivity.engineStarted = false;
				}
				msgIsProcessing = false;
				
			} else if (method.equals(METHOD_ONLINE_START) && !msgIsProcessing) {
				msgIsProcessing = true;
				// optString yields "" when user is absent, so the match is marked online with an
				// empty opponent name.
				ControllerActivity.onlineOpponentName = params.optString("user");
				ControllerActivity.onlineMatchOnProgress = true;
				ControllerActivity.playingAnyMatch = true;
				// Checks in the background whether the opponent is reachable over SIP and records
				// the result in onlineOpponentRegistered.
				SipUserOnlineTask getOpponentStatusTask = new SipUserOnlineTask();
				getOpponentStatusTask.execute(ControllerActivity.onlineOpponentName);
				msgIsProcessing = false;
			} else if (method.equals(METHOD_ONLINE_MATCH_ENDED) && !msgIsProcessing) {
				msgIsProcessing = true;
				ControllerActivity.onlineMatchOnProgress = false;
				ControllerActivity.onlineOpponentName = "";
				ControllerActivity.onlineOpponentRegistered = false;
				ControllerActivity.playingAnyMatch = false;
				if (ControllerActivity.callOnProgress) Engine.hangup();
				msgIsProcessing = false;
			} else if (method.equals(METHOD_OFFLINE_START) && !msgIsProcessing) {
				msgIsProcessing = true;
				ControllerActivity.playingAnyMatch = true;
				msgIsProcessing = false;
			} else if (method.equals(METHOD_OFFLINE_END) && !msgIsProcessing) {
				msgIsProcessing = true;
				ControllerActivity.playingAnyMatch = false;
				msgIsProcessing = false;
			} else if (method.equals(METHOD_ISPLAYING) && !msgIsProcessing) {
				msgIsProcessing = true;
				// Only an isPlaying of true changes anything. The type "online" restores the
				// opponent and the SIP check, and "offline" just marks a match in play.
				if (params.optBoolean("isPlaying") && params.optString("type").equals("online")) {
					ControllerActivity.onlineOpponentName = params.optString("user");
					ControllerActivity.onlineMatchOnProgress = true;
					ControllerActivity.playingAnyMatch = true;
					SipUserOnlineTask getOpponentStatusTask = new SipUserOnlineTask();
					getOpponentStatusTask.execute(ControllerActivity.onlineOpponentName);
				} else if (params.optBoolean("isPlaying") && params.optString("type").equals("offline")) {
					ControllerActivity.playingAnyMatch = true;
				}
				msgIsProcessing = false;
			} else if (method.equals(METHOD_FACEBOOK_LOGIN) && !ControllerActivity.isLaunchingFB) {
				// The flag stays set after this branch, so another FacebookLogin falls to the next
				// branch and is ignored until the flag is cleared.
				ControllerActivity.isLaunchingFB = true;
				Session session = Session.getActiveSession();
				// When the app is not already in a Facebook login, any open session's token is
				// cleared before a new session replaces it.
				if (!ControllerActivity.facebook_login) {
					Log.d(RMSCCSTVCApp.logTag, "ControllerActivity.facebook_login = false");
					if (session != null && !session.isClosed()) {
						Log.d(RMSCCSTVCApp.logTag, "session != null && !session.isClosed()");
						session.closeAndClearTokenInformation();
					}
				}
				Session session1 = new Session(context);
				Session.setActiveSession(session1);
				Session.OpenRequest sessionOpenRequest = new Session.OpenRequest((Activity) context);
				sessionOpenRequest.setCallback(new SessionStatusCallback(context));
				// The first Facebook login opens the session for publishing; later ones open it
				// for read with email permission.
				if (!ControllerActivity.hasLoggedFB) {
					Log.d(RMSCCSTVCApp.logTag, "ControllerActivity.hasLoggedFB = false");
					sessionOpenRequest.setPermissions(Arrays.asList("email"));
					sessionOpenRequest.setPermissions(Arrays.asList("publish_actions"));
					session1.openForPublish(sessionOpenRequest);
				} else {
					Log.d(RMSCCSTVCApp.logTag, "ControllerActivity.hasLoggedFB = true");
					sessionOpenRequest.setPermissions(Arrays.asList("email"));
					session1.openForRead(sessionOpenRequest);
				}
			} else if ((method.equals(METHOD_FACEBOOK_LOGIN) && ControllerActivity.isLaunchingFB)) {
				// Facebook login already in progress
			} else if (method.equals(METHOD_DEBUG)) {
				params.optString("text");
			} else if (method.equals(METHOD_USER_PIC) && !ControllerActivity.isChangingUserPic) {
				// Blocks further picture requests while the gallery picker is open. The chosen
				// image returns to the Activity with request code PICK_PHOTO.
				ControllerActivity.isChangingUserPic = true;
				Intent photo_intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((Activity) context).startActivityForResult(photo_intent, RMSCCSTVCApp.PICK_PHOTO);
			} else if (method.equals(METHOD_CHALLENGE)) {
				sendChallenge(params.optString("user"));
			} else if (method.equals(METHOD_TEXT_FOCUS)) {
				// showKeypad only records whether the TV has a text field focused; nothing here
				// shows or hides a keyboard.
				if (!ControllerActivity.showKeypad) ControllerActivity.showKeypad = true;
			} else if (method.equals(METHOD_TEXT_FOCUS_OFF)) {
				if (ControllerActivity.showKeypad) ControllerActivity.showKeypad = false;
			}
		} catch (JSONException exc) {
			exc.printStackTrace();
		}
	}
	
	/*
	 * Shows an AlertDialog with an EditText for text input; the input type and title depend on textType.
	 */
	protected void showTextInput(String purpose, final String text, String textType) {
		AlertDialog.Builder dialog_builder = new AlertDialog.Builder(context);
		final EditText textInput = new EditText(context);
		textInput.setText(text);
		// "mail" and "pass" set the keyboard type and title. Any other value, for example "login",
		// keeps plain text input with the login title.
		if (textType.equals("mail")) {
			textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			dialog_builder.setTitle(context.getResources().getString(R.string.enter_mail));
		} else if (textType.equals("pass")) {
			textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			dialog_builder.setTitle(context.getResources().getString(R.string.enter_pass));
		} else {
			dialog_builder.setTitle(context.getResources().getString(R.string.enter_login));
		}
		dialog_builder.setCancelable(true);
		dialog_builder.setView(textInput);
		
		// OK sends the typed text to the TV as a TEXT_INPUT message and frees the flag for the
		// next message.
		dialog_builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DeviceMessage message = new DeviceMessage(0, RMSCCSTVCApp.TEXT_INPUT);
				message.text = textInput.getText().toString();
				MessageQueueManager.SharedInstance(context).SendMessage(message);
				msgIsProcessing = false;
			}
		});
		
		// Cancelling with back or a tap outside frees the flag without sending anything. Without
		// this, later guarded messages would be dropped.
		dialog_builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				msgIsProcessing = false;
			}
		});
		
		AlertDialog alert = dialog_builder.create();
		alert.show();
		
		// The button is looked up only after show(), because the dialog's views exist only once it
		// is shown.
		Button positiveButton = (Button) alert.findViewById(android.R.id.button1);
    	positiveButton.setBackgroundResource(R.drawable.new_black_btn_selector);
    	positiveButton.setTextColor(context.getResources().getColor(android.R.color.white));
	}
	
	/**
	 * Runs the UserDAO calls on a new thread rather than the UI thread. The flag set in parse is
	 * cleared at the end on every path.
	 */
	private void obtainUserInfo() {
		Thread th = new Thread(new Runnable() {
			@Override public void run() {
				JSONObject user_info = UserDAO.getUserByName(UserEntity.username);
				// If the lookup fails or has no "modum" object, the profile, tag and device steps
				// are skipped, but the flag is still cleared and the TV is still asked about
				// matches.
				if (user_info != null && user_info.optJSONObject("modum") != null) {
					UserEntity.dejsonize(user_info);
					JSONObject modum_user = user_info.optJSONObject("modum");
					JSONObject new_tags = UserEntity.currentUserTags();
					JSONArray old_tags = modum_user.optJSONArray("tags");
					// Keep stored tags that the current user data doesn't override
					if (old_tags != null) {
						// Merges stored tags into the current ones without overwriting. For
						// example, stored [{"k":"a","v":1},{"k":"b","v":2}] with current {"a":5}
						// gives {"a":5,"b":2}. A bad entry is printed and skipped.
						for (int i = 0; i < old_tags.length(); i++) {
							try {
								String key = old_tags.getJSONObject(i).getString("k");
								if (new_tags.opt(key) == null) {
									new_tags.put(key, old_tags.getJSONObject(i).get("v"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					UserDAO.setUserTagsByUID(UserEntity.uid, new_tags);
					// An unknown device is added. If the add returns the duplicate code, the
					// device is removed and added again, and the second add's result is not
					// checked. A known device only has its GCM id updated.
					if (!UserEntity.checkDID(modum_user, RMSCCSTVCApp.deviceID)) {
						if (UserDAO.addUserDevice(
								modum_user.optString("user"),
								modum_user.optString("passwd"),
								RMSCCSTVCApp.deviceID, RMSCCSTVCApp.gcmRegID) == RMSCCSTVCApp.ADD_DEVICE_DUPLICATE_CODE) {
							if (UserDAO.removeUserDevice(RMSCCSTVCApp.deviceID)) {
								UserDAO.addUserDevice(
										modum_user.optString("user"),
										modum_user.optString("passwd"),
										RMSCCSTVCApp.deviceID, RMSCCSTVCApp.gcmRegID);
							}
						}
					} else {
						UserDAO.updateGcmRegId(
								modum_user.optString("user"),
								modum_user.optString("passwd"),
								RMSCCSTVCApp.deviceID, RMSCCSTVCApp.gcmRegID);
					}
					ControllerActivity.isLogged = true;
					// engineStarted follows the result of start(), and is left unchanged when the
					// engine was already running.
					if (!Engine.getInstance().isStarted()) {
						if (Engine.getInstance().start()) {
							ControllerActivity.engineStarted = true;
						} else {
							ControllerActivity.engineStarted = false;
						}
					}
					// SIP registration is attempted only when the engine runs and the device is
					// not yet registered.
					if (ControllerActivity.engineStarted && !ControllerActivity.isRegistered) {
						Engine.register(context, UserEntity.sip_user, UserEntity.sip_pass, "voip.example");
					}
				}
				msgIsProcessing = false;
				// Asks the TV whether a match is in play; the reply arrives as an IsPlayingAMatch
				// message.
				DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.IS_PLAYING_ANY_MATCH, RMSCCSTVCApp.IS_PLAYING_ANY_MATCH);
				MessageQueueManager.SharedInstance(context).SendMessage(message);
			}
		});
		th.start();
	}

	/**
	 * Sends the challenge notification off the UI thread. Only on success does it show a toast,
	 * posted back to the UI thread, and tell the TV with CHALLENGE_SENT_ID.
	 */
	protected void sendChallenge(final String user_dest) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String caption = context.getResources().getString(R.string.ch_caption);
				// Builds the notification text as ch_text1, then the sender's username, then
				// ch_text2, joined with spaces.
				String text = context.getResources().getString(R.string.ch_text1) + " " + UserEntity.username + " " + context.getResources().getString(R.string.ch_text2);
				if (UserDAO.sendChallengeNotif2(user_dest, UserEntity.uid, caption, text)) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override public void run() {
							Toast.makeText(context, context.getResources().getString(R.string.challenge_s), Toast.LENGTH_SHORT).show();
						}
					});
					DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.CHALLENGE_SENT_ID, RMSCCSTVCApp.CHALLENGE_SENT_ID);
					MessageQueueManager.SharedInstance(context).SendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Sends the challenge to the destination user directly as a SIP message.
	 * @param user_dest
	 */
	protected void sendChallenge2(final String user_dest) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject user_info = UserDAO.getUserByName(user_dest);
				if (user_info != null) {
					JSONObject modum_user = user_info.optJSONObject("modum");
					if (modum_user != null) {
						String sip_user = modum_user.optString("sip_user");
						// Keeps only the part before "@", so "user1@host" becomes "user1". A name
						// without "@" is used as it is.
						int a_idx = sip_user.indexOf("@");
						if (a_idx >= 0) sip_user = sip_user.substring(0, a_idx);
						Engine.sendMsg("challenge;" + UserEntity.uid, sip_user);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Checks over SIP whether the current online opponent is registered, and stores the answer for
	 * the call features.
	 */
	private class SipUserOnlineTask extends AsyncTask<String, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = false;
			// The check reads onlineOpponentName rather than the task argument. When this device
			// is not SIP-registered, it reports false without asking.
			if (ControllerActivity.isRegistered) {
				result = UserDAO.isRegisteredOnSip(ControllerActivity.onlineOpponentName);
			}
			return result;
		}
		
		@Override
	      protected void onPostExecute(Boolean result) {
			// A false result also warns the user with a toast that the opponent cannot be reached
			// over SIP.
			if (result == true) {
				ControllerActivity.onlineOpponentRegistered = true;
			} else {
				ControllerActivity.onlineOpponentRegistered = false;
				Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.no_sip_toast), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
