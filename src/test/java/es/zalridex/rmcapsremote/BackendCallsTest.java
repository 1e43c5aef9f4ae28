/*
 * Exercises the calls behind the screens against BackendStandIn. It covers whether
 * DeviceMessage.tryToJoinMessage folds a newer message into a queued one, CreditDAO adding credit
 * under both flag values, and the UserDAO device, tag, notification and SIP calls. It also covers
 * the Request helpers and AppFiles.saveLogToFile. The backend tests create their users with
 * BackendStandIn.addUser and then read state back through BackendStandIn, so they check what
 * reached the backend and not only what was returned.
 */
package es.zalridex.rmcapsremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.i800.rmsmartscaps.model.dao.CreditDAO;
import com.i800.rmsmartscaps.model.dao.UserDAO;
import com.i800.rmsmartscaps.model.entity.Credit;
import com.i800.rmsmartscaps.model.entity.User;
import com.i800.rmsmartscaps.model.entity.UserEntity;
import com.i800.rmsmartscaps.model.http.Request;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import standin.BackendStandIn;

/**
 * The rules the jobs rest on: merging of queued messages, the encrypted credit, and the backend
 * calls that no screen makes.
 */
public class BackendCallsTest extends AppTest {

	@Test
	public void onlyJoystickPositionUpdatesMerge() {
		DeviceMessage queued = new DeviceMessage(RMSCCSTVCApp.JOYSTICK_ID, RMSCCSTVCApp.JOYSTIC_PRESSED);
		DeviceMessage newer = new DeviceMessage(RMSCCSTVCApp.JOYSTICK_ID, RMSCCSTVCApp.JOYSTIC_PRESSED);
		newer.x = 0.5f;
		newer.y = -1f;
		// Two pressed joystick messages merge: the queued one takes the newer x and y (0.5 and -1)
		// and the call returns true.
		assertTrue(queued.tryToJoinMessage(newer));
		assertEquals(0.5f, queued.x, 0f);
		assertEquals(-1f, queued.y, 0f);

		// A release does not merge into a queued press, and neither do two identical button
		// presses or two text inputs; tryToJoinMessage returns false for each.
		assertFalse(queued.tryToJoinMessage(new DeviceMessage(RMSCCSTVCApp.JOYSTICK_ID, RMSCCSTVCApp.JOYSTIC_RELEASED)));
		assertFalse(new DeviceMessage(RMSCCSTVCApp.BOTON1_ID, RMSCCSTVCApp.BUTTON_PRESSED).tryToJoinMessage(new DeviceMessage(RMSCCSTVCApp.BOTON1_ID, RMSCCSTVCApp.BUTTON_PRESSED)));
		assertFalse(new DeviceMessage(0, RMSCCSTVCApp.TEXT_INPUT).tryToJoinMessage(new DeviceMessage(0, RMSCCSTVCApp.TEXT_INPUT)));
	}

	@Test
	public void creditIsAddedPlainAndEncrypted() throws Exception {
		String uid = BackendStandIn.addUser("saver", "pw").getString("_id");
		// The amount comes back with two decimals; the second call, with the flag cleared, adds 10
		// to the 25 already held, giving 35.00, and the backend stores 35.
		assertEquals("25.00", CreditDAO.addCredit(uid, "25", true)._credit);
		assertEquals("35.00", CreditDAO.addCredit(uid, "10", false)._credit);
		assertEquals(35, BackendStandIn.user("saver").getInt("credit"));
		// An unknown uid gives null rather than a Credit.
		assertNull(CreditDAO.addCredit("no-such-uid", "10", true));
		// A Credit built with fromJson keeps its account field when turned back into JSON with
		// jsonize.
		assertEquals("acc-1", Credit.fromJson(new JSONObject().put("account", "acc-1").put("balance", "5")).jsonize().getString("account"));
	}

	@Test
	public void devicesTagsAndNotifications() throws Exception {
		BackendStandIn.addUser("owner", "pw");
		BackendStandIn.addUser("other", "pw");
		assertEquals(RMSCCSTVCApp.ADD_DEVICE_OK_CODE, UserDAO.addUserDevice("owner", "pw", "phone-1", "reg"));
		// A device id already added for one user is refused for another with
		// ADD_DEVICE_DUPLICATE_CODE.
		assertEquals(RMSCCSTVCApp.ADD_DEVICE_DUPLICATE_CODE, UserDAO.addUserDevice("other", "pw", "phone-1", "reg"));
		assertEquals(RMSCCSTVCApp.ADD_DEVICE_OK_CODE, UserDAO.addStvDevice("owner", "pw", "tv-1"));
		// A wrong password gives ADD_DEVICE_UERROR_CODE and not the OK code.
		assertEquals(RMSCCSTVCApp.ADD_DEVICE_UERROR_CODE, UserDAO.addStvDevice("owner", "wrong", "tv-2"));

		assertTrue(UserDAO.setUserTags("owner", "pw", new JSONObject().put("level", 3)));
		assertFalse(UserDAO.setUserTags("owner", "wrong", new JSONObject().put("level", 4)));
		// Tags are stored under modum.tags as an array of objects whose k field holds the key; the
		// call with the wrong password returned false.
		assertEquals("level", BackendStandIn.user("owner").getJSONObject("modum").getJSONArray("tags").getJSONObject(0).getString("k"));

		// Sets the signed-in name in the static UserEntity before any notification is sent.
		UserEntity.username = "owner";
		assertTrue(UserDAO.sendChallengeNotif("other", "u1", "Challenge €", "text"));
		// An unknown destination user gives false.
		assertFalse(UserDAO.sendChallengeNotif("nobody", "u1", "Challenge", "text"));
		JSONObject sent = BackendStandIn.notifications().get(BackendStandIn.notifications().size() - 1);
		assertEquals("other", sent.getString("dest"));
		// The text joins challenge, the uid and the title with semicolons, and the euro sign in
		// the title arrives unchanged.
		assertEquals("challenge;u1;Challenge €", sent.getString("text"));
	}

	@Test
	public void sipStatusAndGenericRequests() throws Exception {
		JSONObject user = BackendStandIn.addUser("sipper", "pw");
		String sipUser = user.getJSONObject("modum").getString("sip_user");
		assertEquals(0, UserDAO.getSipUserStatus(sipUser));
		UserDAO.updateRegsip("sipper", true);
		// The status looked up by the modum.sip_user name is 0 until updateRegsip(name, true), and
		// 1 after it.
		assertEquals(1, UserDAO.getSipUserStatus(sipUser));

		// getRequest parses the response body into a JSONObject; an unknown path gives null and
		// leaves the HTTP status, here 404, in the static Request.lastErrorCode.
		JSONObject got = (JSONObject) Request.getRequest("http://backend.example:8080/lua/RMSmartCaps/user/get.lua?user=sipper");
		assertEquals(user.getString("_id"), got.getString("_id"));
		assertNull(Request.getRequest("http://backend.example:8080/no/such/page"));
		assertEquals(404, Request.lastErrorCode);

		JSONObject byName = new JSONObject().put("user", "sipper");
		assertEquals("sipper", ((JSONObject) Request.postRequestWithAuth("http://api.example:8080/lua/RMSmartCaps/user/get.lua", byName)).getString("user"));

		UserDAO.addUserDevice("sipper", "pw", "phone-9", "reg");
		JSONObject byDevice = new JSONObject().put("uv", "RMSmartCaps").put("id", new JSONObject().put("did", "phone-9"));
		// postRequestUsr resolves a registered device id to a User; isDidAvailable is then false
		// for that id and true for one never added.
		assertTrue(Request.postRequestUsr("http://backend.example:8080/usr", byDevice) instanceof User);
		assertFalse(UserDAO.isDidAvailable("phone-9"));
		assertTrue(UserDAO.isDidAvailable("phone-free"));
	}

	@Test
	public void logIsSavedOnlyToMountedStorage() {
		// While storage is unmounted, saveLogToFile returns false. After mounting, the logs folder
		// holds exactly one file, so the failed attempt wrote nothing there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(AppFiles.saveLogToFile("log line"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(AppFiles.saveLogToFile("log line"));
		File logs = new File(Environment.getExternalStorageDirectory(), ".rmsmartcaps/logs");
		assertNotNull(logs.list());
		assertEquals(1, logs.list().length);
	}
}
