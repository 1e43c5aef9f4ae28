/*
 * Drives SplashActivity and HelpActivity: the Wi-Fi prompt, connecting through the enter-IP dialog
 * or the discovered list, the favourites list, and the help pages. Connection outcomes are read
 * from the toast shown, which enterIp resets and then waits for. They are also read from the next
 * started activity, which openedScreen returns by class name. Some TV replies come from local
 * HttpServer instances that answer one fixed status to every request. The favourites test builds
 * two activity instances in turn to show the list outlives the first one.
 */
package es.zalridex.rmcapsremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TvStandIn;

/**
 * The start screen: Wi-Fi check, connecting by IP or from the discovered list, favourites, help.
 */
public class SplashTest extends AppTest {

	private static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Gives null when nothing was started, so a test can assert that no screen opened.
	 */
	private static String openedScreen(SplashActivity splash) {
		Intent next = shadowOf(splash).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Types the address in the enter-IP dialog and connects; returns the toast shown. */
	private static String enterIp(SplashActivity splash, String ip) {
		// Reset so the wait below sees only the toast from this attempt and not one left by an
		// earlier call.
		ShadowToast.reset();
		splash.enterIp(null);
		AlertDialog dialog = latestDialog();
		((EditText) shadowOf(dialog).getView()).setText(ip);
		// The connect action sits on the dialog's negative button.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		waitFor("the connection result", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void withoutWifiTheStartAsksForTheSettings() {
		setWifi(false);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = latestDialog();
		assertEquals(splash.getString(R.string.nowifi_title), shadowOf(dialog).getTitle());
		// Without Wi-Fi the start shows the nowifi_title dialog, and its negative button finishes
		// the splash.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void connectByIpOpensTheControllerAndKeepsTheTvAsFavourite() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Left by an earlier connection to a TV at another address.
		Communication.tvAppURL = "http://127.0.0.3:8001/ws/apps/";
		// A successful connect shows conn_ok_toast, opens ControllerActivity, registers deviceID
		// with the TV and adds the address to the favourites.
		assertEquals(splash.getString(R.string.conn_ok_toast), enterIp(splash, "127.0.0.1"));
		assertEquals(ControllerActivity.class.getName(), openedScreen(splash));
		assertTrue(TvStandIn.isConnected(RMSCCSTVCApp.deviceID));
		assertTrue(SplashActivity.favouriteDevicesAdapter.isInList("127.0.0.1"));
	}

	@Test
	public void badAddressesGiveTheirToasts() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// An address with a part above 255 and one with only three parts are both answered with
		// enter_ip_toast.
		assertEquals(splash.getString(R.string.enter_ip_toast), enterIp(splash, "127.0.0.256"));
		assertEquals(splash.getString(R.string.enter_ip_toast), enterIp(splash, "127.0.1"));
		// Nothing listens on this address: the connection is refused.
		assertEquals(splash.getString(R.string.fallo_toast), enterIp(splash, "127.0.0.3:8001"));
		// Communication.port reads :80 after the attempt that named its own port.
		assertEquals(":80", Communication.port);
		// A TV that has not let this phone in answers 401 to every request: asked again a few
		// times, it is then given up.
		HttpServer locked = HttpServer.create(new InetSocketAddress("127.0.0.4", 7676), 0);
		locked.createContext("/", exchange -> {
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
		});
		locked.start();
		try {
			assertEquals(splash.getString(R.string.fallo_toast), enterIp(splash, "127.0.0.4"));
			// A 401 answer also makes getTvFriendlyName give null.
			assertNull(Communication.getTvFriendlyName("http://127.0.0.4:7676/smp_2_"));
		} finally {
			locked.stop(0);
		}
		// The game does not run on the TV: it answers 404.
		TvStandIn.setAppRunning(false);
		// A 404 gives not_found_toast and no screen is started.
		assertEquals(splash.getString(R.string.not_found_toast), enterIp(splash, "127.0.0.1"));
		assertNull(openedScreen(splash));
	}

	@Test
	public void discoveryListsTheTvAndConnectsFromTheList() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.descubreDisp(null);
		// The search lasts 20 seconds.
		waitFor("the list of TVs", () -> latestDialog() != null
				&& splash.getString(R.string.list_disp_title).equals(shadowOf(latestDialog()).getTitle()));
		// The first discovered entry carries the TV's NAME, and Communication.tvYear reads 2013
		// after discovery.
		assertEquals(TvStandIn.NAME, SplashActivity.discoveredDevicesAdapter.getItemAtPos(0).get("device_name"));
		assertEquals(2013, Communication.tvYear);

		ListView list = (ListView) shadowOf(latestDialog()).getView();
		// Builds row 0 through the list's adapter so its connect button can be clicked.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.connect_bt).performClick();
		waitFor("the controller", () -> RMSCCSTVCApp.connected);
		assertEquals(ControllerActivity.class.getName(), openedScreen(splash));
	}

	@Test
	public void favouritesAreSavedReadBackAndDeleted() {
		ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
		enterIp(first.get(), "127.0.0.1");
		// Connecting adds the address as a favourite before this first instance is torn down.
		first.pause().stop().destroy();

		ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = second.get();
		// A fresh instance still lists the address, so the favourites outlive the first one.
		assertTrue(SplashActivity.favouriteDevicesAdapter.isInList("127.0.0.1"));
		splash.listFavoritos(null);
		ListView list = (ListView) shadowOf(latestDialog()).getView();
		View row = list.getAdapter().getView(0, null, list);
		Button button = row.findViewById(R.id.connect_bt);
		row.performLongClick();
		// A long press turns the row's connect button into the borrar button; clicking it and
		// confirming with the negative button empties the list.
		assertEquals(splash.getString(R.string.borrar), button.getText());
		button.performClick();
		click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(SplashActivity.favouriteDevicesAdapter.isEmpty());

		second.pause().stop().destroy();
		// Once the list is empty and the activity is destroyed, no file named favFileName is left
		// among the app's files.
		assertFalse(java.util.Arrays.asList(splash.fileList()).contains(RMSCCSTVCApp.favFileName));
	}

	@Test
	public void helpShowsThePagesAndTheLogoOfTheLanguage() {
		RMSCCSTVCApp.language = "es_ES";
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ImageView logo = help.findViewById(R.id.offical_app_logo);
		// With language es_ES the logo is official_app_logo_es.
		assertEquals(R.drawable.official_app_logo_es, shadowOf(logo.getDrawable()).getCreatedFromResId());

		help.findViewById(R.id.termsandconditions).performClick();
		WebView page = (WebView) shadowOf(latestDialog()).getView();
		// The terms button opens a dialog whose WebView loads the terms page, and the back button
		// finishes the help screen.
		assertEquals("http://www.app-portal.example/docs/TyC.html", shadowOf(page).getLastLoadedUrl());
		help.findViewById(R.id.back_button).performClick();
		assertTrue(help.isFinishing());
	}
}
