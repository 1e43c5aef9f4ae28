/*
 * Drives ControllerActivity in a 1024x552 landscape configuration against TvStandIn and
 * BackendStandIn. Touches on the controller reach the TV as messages, and MessageQueueManager
 * accepts a new message while a send is still running. TV commands open the text dialog, the
 * gallery and a challenge notification, and disconnects send the activity back to SplashActivity.
 * open() connects before building the activity, so each screen starts already connected. Sends
 * happen off the test thread, so results are awaited with waitFor or waitForTv rather than
 * asserted at once.
 */
package es.zalridex.rmcapsremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;

import com.i800.rmsmartscaps.model.entity.UserEntity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;
import standin.TvStandIn;

/**
 * The controller screen on a 1024x552 landscape phone connected to the TV stand-in.
 */
@Config(qualifiers = "w1024dp-h552dp-land")
public class ControllerTest extends AppTest {

	private ActivityController<ControllerActivity> controller;

	private ControllerActivity open() {
		// Connects first so the activity is created, started and resumed by setup with the TV
		// connection already in place.
		connectToTv();
		controller = Robolectric.buildActivity(ControllerActivity.class).setup();
		return controller.get();
	}

	@Test
	public void okButtonPressAndReleaseReachTheTv() throws Exception {
		ControllerActivity activity = open();
		// The OK button lies at 622..742 x 276..396 on this screen.
		touch(activity, MotionEvent.ACTION_DOWN, 680, 330);
		// The press shows up as action 4 in the message for 10; the release is polled until that
		// action reads 5, since it arrives asynchronously.
		assertEquals(4, waitForTv(10).getInt("action"));
		touch(activity, MotionEvent.ACTION_UP, 680, 330);
		waitFor("release", () -> tvMessage(10).optInt("action") == 5);
	}

	@Test
	public void dragEndingOnTheHeldDpadOkReleasesTheDpadOnly() throws Exception {
		ControllerActivity activity = open();
		GameJoystick pad = new GameJoystick(activity.getResources());
		// The point at the dpad's left and top offsets plus half its bitmap size is the centre of
		// the dpad, where its OK sits.
		float x = pad.dpad_left + pad.get_dpad().getWidth() / 2, y = pad.dpad_top + pad.get_dpad().getHeight() / 2;
		// Packs pointer index 1 into the action bits, so the POINTER_DOWN and POINTER_UP events
		// below refer to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Finger 0 holds the dpad's OK; finger 1 drags from the dpad's edge and lifts on that OK.
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		// The second finger lands 5 pixels inside the dpad's left edge while the first still holds
		// the centre.
		touch(activity, MotionEvent.ACTION_POINTER_DOWN | second, x, y, pad.dpad_left + 5, y);
		touch(activity, MotionEvent.ACTION_POINTER_UP | second, x, y, x, y);
		waitFor("the dpad release", () -> tvMessage(RMSCCSTVCApp.JOYSTICK_ID) != null
				&& tvMessage(RMSCCSTVCApp.JOYSTICK_ID).optInt("action") == RMSCCSTVCApp.JOYSTIC_RELEASED);
		// The dpad under JOYSTICK_ID is released, yet the message for 10 still shows action 4:
		// lifting the dragging finger leaves the OK held by the first finger pressed.
		assertEquals(4, tvMessage(10).getInt("action"));
		touch(activity, MotionEvent.ACTION_MOVE, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
		// Only when the first finger moves and lifts does the action for 10 change to 5.
		waitFor("the OK release", () -> tvMessage(10).optInt("action") == 5);
	}

	@Test
	public void messagesAreQueuedWhileASlowTvTakesOne() throws Exception {
		// A TV that takes a second and a half to take each message.
		AtomicInteger taken = new AtomicInteger();
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.4", 8008), 0);
		slow.createContext("/", exchange -> {
			// Counts each request and holds it for 1.5 seconds before answering 200 with no body.
			taken.incrementAndGet();
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		slow.start();
		try {
			// Points the static TV URL in Communication at the slow server, so the shared queue
			// sends there.
			Communication.tvAppURL = "http://127.0.0.4:8008/ws/apps/";
			MessageQueueManager queue = MessageQueueManager.SharedInstance(null);
			queue.SendMessage(new DeviceMessage(RMSCCSTVCApp.BOTON1_ID, RMSCCSTVCApp.BUTTON_PRESSED));
			waitFor("the send to start", () -> taken.get() == 1);
			long start = System.currentTimeMillis();
			queue.SendMessage(new DeviceMessage(RMSCCSTVCApp.BOTON1_ID, RMSCCSTVCApp.BUTTON_RELEASED));
			// While the first send is held by the server, queuing a second message returns within
			// 500 ms, so SendMessage does not wait for the running send.
			assertTrue(System.currentTimeMillis() - start < 500);
			// The second message still reaches the server, and threadRunning is false once both
			// sends have ended.
			waitFor("both sends", () -> taken.get() == 2 && !queue.threadRunning);
		} finally {
			// Stops the server without waiting for open exchanges.
			slow.stop(0);
		}
	}

	@Test
	public void textInputFromTheTvIsAnsweredAndExitEndsTheGame() throws Exception {
		ControllerActivity activity = open();
		// A message without its type opens nothing and leaves the next one free to open.
		TvStandIn.send("{\"method\":\"TextInput_Open\",\"params\":{\"purpose\":\"login\",\"text\":\"\"}}");
		TvStandIn.send("{\"method\":\"TextInput_Open\",\"params\":{\"purpose\":\"login\",\"text\":\"\",\"type\":\"mail\"}}");
		waitFor("the text dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("ana@example.org");
		// The positive button sends the typed text back to the TV.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		JSONObject answer = waitForTv(0);
		// The answer reaches the TV as action 11 for 0 and carries the text unchanged.
		assertEquals(11, answer.getInt("action"));
		assertEquals("ana@example.org", answer.getString("text"));

		TvStandIn.send("{\"method\":\"Exit\",\"params\":{\"msg\":\"Bye\"}}");
		// Exit clears connected, shows the msg parameter as a toast and starts SplashActivity with
		// switchoff set to true.
		waitFor("the exit", () -> !RMSCCSTVCApp.connected);
		assertEquals("Bye", ShadowToast.getTextOfLatestToast());
		Intent splash = shadowOf(activity).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue(splash.getBooleanExtra("switchoff", false));
	}

	@Test
	public void fiveNotFoundPollsEndTheGame() {
		ControllerActivity activity = open();
		// The TV forgets the device, so every poll answers 404.
		Communication.disconnectSmartTV(activity);
		// The expected toast joins game_exit_toast and disconn_toast with a full stop and a space;
		// the test waits for this exact text because the game ends only after the polls keep
		// failing.
		String ended = activity.getString(R.string.game_exit_toast) + ". " + activity.getString(R.string.disconn_toast);
		waitFor("the game to end", () -> ended.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(RMSCCSTVCApp.connected);
	}

	@Test
	public void menuDisconnectTellsTheTvAndReturnsToTheSplash() {
		ControllerActivity activity = open();
		// The desconectar menu item makes the TV drop DEVICE, clears connected, starts
		// SplashActivity and finishes the controller.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.desconectar));
		waitFor("the TV to drop the device", () -> !TvStandIn.isConnected(DEVICE));
		assertFalse(RMSCCSTVCApp.connected);
		assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Sends UserPic from the TV and waits until isChangingUserPic is set, then returns the gallery
	 * pick request so the caller can answer it.
	 */
	private static ShadowActivity.IntentForResult askForPhoto(ControllerActivity activity) {
		TvStandIn.send("{\"method\":\"UserPic\",\"params\":{}}");
		waitFor("the gallery", () -> ControllerActivity.isChangingUserPic);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		return pick;
	}

	@Test
	public void userPicCancelTellsTheTvAndAPickedPhotoIsUploaded() throws Exception {
		// The uid names the uploaded picture, the uid followed by .jpg.
		UserEntity.uid = BackendStandIn.addUser("photo-user", "pw").getString("_id");
		ControllerActivity activity = open();
		// A cancelled pick is reported to the TV with PICK_PHOTO_CANCEL and shown as the
		// up_photo_cancel toast.
		shadowOf(activity).receiveResult(askForPhoto(activity).intent, Activity.RESULT_CANCELED, null);
		waitForTv(RMSCCSTVCApp.PICK_PHOTO_CANCEL);
		assertEquals(activity.getString(R.string.up_photo_cancel), ShadowToast.getTextOfLatestToast());

		// The TV can ask again once the first pick has ended.
		ShadowActivity.IntentForResult pick = askForPhoto(activity);
		Uri photo = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Registers a 400x300 PNG under a media URI so the content resolver can open it when the
		// result names that URI.
		shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

		waitForTv(RMSCCSTVCApp.PICK_PHOTO_DONE);
		// After PICK_PHOTO_DONE the backend holds the upload under the uid plus .jpg, and
		// isChangingUserPic is cleared.
		assertNotNull(BackendStandIn.photo(UserEntity.uid + ".jpg"));
		assertFalse(ControllerActivity.isChangingUserPic);
	}

	@Test
	public void challengeFromTheTvNotifiesTheOpponent() throws Exception {
		JSONObject me = BackendStandIn.addUser("challenger", "pw");
		BackendStandIn.addUser("rival", "pw2");
		// Signs the challenger in through dejsonize; the notification's from field shows that name
		// below.
		UserEntity.dejsonize(me);
		open();
		TvStandIn.send("{\"method\":\"Challenge\",\"params\":{\"user\":\"rival\"}}");
		// The TV gets CHALLENGE_SENT_ID, and the last notification goes to the user named in the
		// command.
		waitForTv(RMSCCSTVCApp.CHALLENGE_SENT_ID);
		JSONObject notification = BackendStandIn.notifications().get(BackendStandIn.notifications().size() - 1);
		assertEquals("rival", notification.getString("dest"));
		assertEquals("challenger", notification.getString("from"));
	}
}
