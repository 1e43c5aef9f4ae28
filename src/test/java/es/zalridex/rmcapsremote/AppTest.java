package es.zalridex.rmcapsremote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.android.vending.billing.GooglePlayBilling;
import com.facebook.Session;
import com.i800.rmsmartscaps.model.entity.UserEntity;

import es.zalridex.cashitapp.modules.voip.Engine;
import es.zalridex.cashitapp.modules.voip.NativeService;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.BackendStandIn;
import standin.TvStandIn;

/**
 * Starts the TV and backend stand-ins once, puts the app's shared state back to a fresh start
 * before each test, and waits for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final String DEVICE = "device-1";
	private int tvMark;

	@Before
	public void freshApp() {
		TvStandIn.start(2013);
		BackendStandIn.start();
		TvStandIn.setAppRunning(true);
		tvMark = TvStandIn.queued().size();

		RMSCCSTVCApp.connected = false;
		// Every phone has an ANDROID_ID, which the splash screen reads as the device id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
		Communication.tvIp = null;
		Communication.tvAppURL = null;
		Communication.tvYear = 0;
		Communication.port = ":80";
		ControllerActivity.playingAnyMatch = ControllerActivity.onlineMatchOnProgress = false;
		ControllerActivity.onlineOpponentName = "";
		ControllerActivity.onlineOpponentRegistered = ControllerActivity.isRegistered = false;
		ControllerActivity.facebook_login = ControllerActivity.hasLoggedFB = ControllerActivity.isLaunchingFB = false;
		ControllerActivity.isLogged = ControllerActivity.engineStarted = ControllerActivity.callOnProgress = false;
		ControllerActivity.isBuyingCredits = ControllerActivity.isChangingUserPic = ControllerActivity.showKeypad = false;
		SmartTVMessage.msgIsProcessing = false;
		UserEntity.deleteUser();
		Session.setTestAccount(null);
		GooglePlayBilling.setAvailable(true);
		Engine.getInstance().stop();
		NativeService.avSession = null;
		// The queue keeps the context of its first caller for good: make that a live Activity.
		if (MessageQueueManager.instance == null)
			MessageQueueManager.SharedInstance(Robolectric.buildActivity(Activity.class).setup().get());
		setWifi(true);
		// The app starts at the splash screen, which gathers the device data.
		Robolectric.buildActivity(SplashActivity.class).setup();
	}

	/** Ends the app's polling of the TV, so that no thread of this test reads the next one's messages. */
	@After
	public void stopPolling() throws InterruptedException {
		RMSCCSTVCApp.connected = false;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof PollingThread)
				thread.join(10000);
		}
	}

	static void setWifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Connects to the TV stand-in as SplashActivity's connection task does. */
	static void connectToTv() {
		Communication.tvIp = "127.0.0.1";
		Communication.obtainTvYear();
		Communication.tvAppURL = Communication.getTvAppURL("http://127.0.0.1:7676/smp_2_");
		if (Communication.connectToSmartTV() != RMSCCSTVCApp.CONECTAR_ID)
			fail("the TV stand-in refused the connection");
		RMSCCSTVCApp.connected = true;
	}

	/** A touch event of fingers 0, 1, ... at the points x0, y0, x1, y1, ... */
	static void touch(Activity activity, int action, float... xy) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		GameSurface surface = (GameSurface) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Clicks a dialog button; the dialog runs its listener on the main looper. */
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, while the app's threads work. */
	static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last DeviceMessage with this input id that reached the TV in this test, or null. */
	JSONObject tvMessage(int inputId) {
		List<String> queued = TvStandIn.queued();
		for (int i = queued.size() - 1; i >= tvMark; i--) {
			try {
				JSONObject message = new JSONObject(queued.get(i));
				if (message.getInt("inputId") == inputId)
					return message;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		return null;
	}

	JSONObject waitForTv(final int inputId) {
		waitFor("DeviceMessage " + inputId + " on the TV", () -> tvMessage(inputId) != null);
		return tvMessage(inputId);
	}
}
