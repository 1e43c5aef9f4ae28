package es.zalridex.rmcapsremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.i800.rmsmartscaps.model.dao.UserDAO;
import com.i800.rmsmartscaps.model.entity.UserEntity;

import es.zalridex.cashitapp.modules.voip.Engine;
import es.zalridex.cashitapp.modules.voip.NativeService;

import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnMessagingEventArgs;
import org.doubango.ngn.events.NgnMessagingEventTypes;
import org.doubango.ngn.sip.NgnAVSession;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;
import standin.TvStandIn;

/**
 * Signing in from the TV or with Facebook, voice chat over SIP and push notifications.
 */
@Config(qualifiers = "w1024dp-h552dp-land")
public class AccountTest extends AppTest {

	private ControllerActivity open() {
		connectToTv();
		return Robolectric.buildActivity(ControllerActivity.class).setup().get();
	}

	private static boolean hasDevice(JSONObject user, String did) throws Exception {
		JSONArray ids = user.getJSONObject("modum").getJSONArray("id");
		for (int i = 0; i < ids.length(); i++)
			if (ids.getJSONObject(i).getString("did").equals(did))
				return true;
		return false;
	}

	@Test
	public void setUserIdFromTheTvSignsInAndRegistersOnSip() throws Exception {
		// A user record without its profile signs nobody in, and the next SetUserID is still taken.
		JSONObject bare = BackendStandIn.addUser("bare", "pw");
		Object profile = bare.remove("modum");
		open();
		TvStandIn.send("{\"method\":\"SetUserID\",\"params\":{\"id\":\"bare\"}}");
		waitForTv(RMSCCSTVCApp.IS_PLAYING_ANY_MATCH);
		assertFalse(ControllerActivity.isLogged);
		bare.put("modum", profile);

		BackendStandIn.addUser("ana", "pw");
		TvStandIn.send("{\"method\":\"SetUserID\",\"params\":{\"id\":\"ana\"}}");
		waitFor("the sign-in", () -> ControllerActivity.isLogged);
		assertEquals(BackendStandIn.user("ana").getString("_id"), UserEntity.uid);
		assertTrue(hasDevice(BackendStandIn.user("ana"), DEVICE));
		assertTrue(BackendStandIn.user("ana").getJSONObject("modum").getJSONArray("tags").length() > 0);
		waitFor("the SIP registration on the backend", () -> Boolean.TRUE.equals(BackendStandIn.regsip("ana")));
		assertTrue(ControllerActivity.isRegistered);
	}

	@Test
	public void facebookLoginCreatesTheUserAndTellsTheTv() throws Exception {
		Session.setTestAccount(new JSONObject().put("id", "1001").put("username", "bea").put("gender", "female"));
		ControllerActivity activity = open();
		TvStandIn.send("{\"method\":\"FacebookLogin\",\"params\":{}}");
		waitFor("the welcome dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& activity.getString(R.string.fblogged1).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertNotNull(BackendStandIn.user("bea@fb"));
		assertEquals("female", BackendStandIn.user("bea@fb").getString("gender"));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(UserEntity.uid, waitForTv(RMSCCSTVCApp.FACEBOOK_LOGIN_ID).getString("text"));
		assertTrue(ControllerActivity.isLogged);
	}

	@Test
	public void refusedFacebookLoginTellsTheTvAndMayBeTriedAgain() throws Exception {
		ControllerActivity activity = open();
		TvStandIn.send("{\"method\":\"FacebookLogin\",\"params\":{}}");
		assertEquals("FB_LOGIN_CANCEL_DEFAULT", waitForTv(RMSCCSTVCApp.FACEBOOK_CANCEL_ID).getString("text"));
		assertEquals(activity.getString(R.string.fbnotlogged), ShadowToast.getTextOfLatestToast());

		Session.setTestAccount(new JSONObject().put("id", "1002").put("username", "cid"));
		TvStandIn.send("{\"method\":\"FacebookLogin\",\"params\":{}}");
		waitFor("the second login", () -> BackendStandIn.user("cid@fb") != null);
	}

	@Test
	public void voiceChatWithTheOnlineOpponent() throws Exception {
		BackendStandIn.addUser("caller", "pw");
		BackendStandIn.addUser("opponent", "pw");
		UserEntity.username = "caller";
		ControllerActivity activity = open();
		Engine.getInstance().start();
		Engine.register(activity, "caller", "pw", "voip.example");
		waitFor("the SIP registration", () -> Boolean.TRUE.equals(BackendStandIn.regsip("caller")));

		// The opponent has no voice chat yet.
		TvStandIn.send("{\"method\":\"StartOnline\",\"params\":{\"user\":\"opponent\"}}");
		waitFor("the opponent check", () -> activity.getString(R.string.no_sip_toast).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ControllerActivity.onlineOpponentRegistered);
		UserDAO.updateRegsip("opponent", true);
		TvStandIn.send("{\"method\":\"StartOnline\",\"params\":{\"user\":\"opponent\"}}");
		waitFor("the opponent check", () -> ControllerActivity.onlineOpponentRegistered);

		// The call button lies at 5..105 x 5..76 on this screen: a touch calls, the next hangs up.
		touch(activity, MotionEvent.ACTION_DOWN, 50, 40);
		waitFor("the call", () -> ControllerActivity.callOnProgress);
		touch(activity, MotionEvent.ACTION_DOWN, 50, 40);
		waitFor("the hang-up", () -> !ControllerActivity.callOnProgress);
		assertEquals(activity.getString(R.string.terminated), ShadowToast.getTextOfLatestToast());
		// The ended call does not keep the next one from being placed.
		touch(activity, MotionEvent.ACTION_DOWN, 50, 40);
		waitFor("the second call", () -> ControllerActivity.callOnProgress);
	}

	@Test
	public void incomingCallIsAcceptedAndSipChallengeReachesTheTv() throws Exception {
		Context activity = open();
		NgnAVSession call = NgnAVSession.takeIncomingCall("sip:rival@voip.example");
		waitForTv(RMSCCSTVCApp.INCOMING_CALL_ID);
		assertSame(call, NativeService.avSession);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		waitFor("the answered call", () -> ControllerActivity.callOnProgress);

		NgnMessagingEventArgs args = new NgnMessagingEventArgs(NgnMessagingEventTypes.INCOMING, "challenge;u42".getBytes("UTF-8"));
		activity.sendBroadcast(new Intent(NgnMessagingEventArgs.ACTION_MESSAGING_EVENT).putExtra(NgnEventArgs.EXTRA_EMBEDDED, args));
		assertEquals("u42", waitForTv(RMSCCSTVCApp.CHALLENGE_RECEIVED_ID).getString("text"));
	}

	@Test
	public void pushRegistrationChallengeAndNotifications() throws Exception {
		open();
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-7");
		GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent().get();
		assertEquals("reg-7", RMSCCSTVCApp.gcmRegID);
		assertEquals("reg-7", GCMRegistrar.getRegistrationId(service));

		Intent challenge = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", "{\"p\":\"challenge;u9;Challenge\"}");
		Robolectric.buildIntentService(GCMIntentService.class, challenge).create().handleIntent();
		assertEquals("u9", waitForTv(RMSCCSTVCApp.CHALLENGE_RECEIVED_ID).getString("text"));

		Intent text = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", "{\"c\":\"News\",\"p\":\"Season two is out\"}");
		Robolectric.buildIntentService(GCMIntentService.class, text).create().handleIntent();
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("News", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("text/plain", opened.getStringExtra("contentType"));

		Activity shown = Robolectric.buildActivity(NotificationActivity.class, opened).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Season two is out", ((TextView) dialog.findViewById(R.id.notification_dialog_text_body)).getText().toString());
		dialog.findViewById(R.id.notification_dialog_text_btn).performClick();
		assertTrue(shown.isFinishing());

		Intent plain = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Servers back at 18:00");
		Robolectric.buildIntentService(GCMIntentService.class, plain).create().handleIntent();
		assertEquals("Servers back at 18:00", shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent().getStringExtra("body"));

		opened.putExtra("contentType", "url/ext").putExtra("body", "http://www.app-portal.example/news.html");
		Robolectric.buildActivity(NotificationActivity.class, opened).setup();
		WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.notification_dialog_webview);
		assertEquals("http://www.app-portal.example/news.html", shadowOf(page).getLastLoadedUrl());
	}
}
