/*
 * Checks buying credits. On Store_Open from the TV, ControllerActivity either asks for a signed-in
 * user or opens a store chosen by RMSCCSTVCApp.dManufacturer. CompraEscudosPlasma_v2 pays through
 * SamsungIapHelper and CompraEscudosGoogle through GooglePlayBilling. A purchase is not paid until
 * setPaid is called for its item, so each store test buys once without it and once with it.
 * Results are read from BackendStandIn credit and purchases and from the EXIT_BC message the TV
 * gets when the store closes.
 */
package es.zalridex.rmcapsremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.GooglePlayBilling;
import com.i800.rmsmartscaps.model.dao.UserDAO;
import com.i800.rmsmartscaps.model.entity.UserEntity;
import com.sec.android.iap.sample.helper.SamsungIapHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;
import standin.TvStandIn;

/**
 * Buying credits: choosing the store, the Samsung store and the Google Play store.
 */
public class StoreTest extends AppTest {

	/** Signs a backend user in, as SetUserID from the TV does. */
	private static void signIn(String name) throws Exception {
		// Fills the static UserEntity, including the uid used below to name the user's picture.
		UserEntity.dejsonize(BackendStandIn.addUser(name, "pw"));
	}

	private static int backendCredit(String name) {
		// optInt gives 0 while the user has no credit field.
		return BackendStandIn.user(name).optInt("credit");
	}

	private static ViewGroup storeItems(Activity store) {
		// The item rows sit in the first child of list_items, not in list_items itself.
		return (ViewGroup) ((ViewGroup) store.findViewById(R.id.list_items)).getChildAt(0);
	}

	/** Runs the store stand-in screen that the store asked for and hands its answer back. */
	private static void answer(Activity store) {
		ShadowActivity.IntentForResult asked = shadowOf(store).getNextStartedActivityForResult();
		Activity standIn = Robolectric.buildActivity(classOf(asked.intent), asked.intent).setup().get();
		// Runs the requested activity through setup so it sets its result, then hands that code
		// and intent to the store's onActivityResult.
		shadowOf(store).receiveResult(asked.intent, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// Resolves the requested activity's class by name from the intent's component.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void storeOpenFromTheTvChoosesTheStore() throws Exception {
		connectToTv();
		ControllerActivity activity = Robolectric.buildActivity(ControllerActivity.class).setup().get();
		TvStandIn.send("{\"method\":\"Store_Open\",\"params\":{}}");
		waitFor("the no-user notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// With no user signed in, Store_Open shows the no_user_title dialog instead of a store.
		assertEquals(activity.getString(R.string.no_user_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

		signIn("buyer");
		TvStandIn.send("{\"method\":\"Store_Open\",\"params\":{}}");
		waitFor("the Google Play store", () -> shadowOf(activity).peekNextStartedActivity() != null);
		// After sign-in, with the manufacturer not yet set, CompraEscudosGoogle is started.
		assertEquals(CompraEscudosGoogle.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		RMSCCSTVCApp.dManufacturer = "samsung";
		new CompraEscudos(activity).compra_escudos();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(CompraEscudosPlasma_v2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// With dManufacturer set to samsung, the chooser's positive button opens
		// CompraEscudosPlasma_v2, and the TV gets action 12 for 14.
		assertEquals(12, waitForTv(14).getInt("action"));
	}

	@Test
	public void samsungStoreAddsAPaidPurchaseToTheBackend() throws Exception {
		connectToTv();
		signIn("samsung-buyer");
		File picture = File.createTempFile("picture", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Uploads a 64x64 picture as the uid plus .jpg so the store has a user picture to load.
		assertTrue(UserDAO.upload_photo(picture.getPath(), UserEntity.uid + ".jpg", true));
		ActivityController<CompraEscudosPlasma_v2> controller = Robolectric.buildActivity(CompraEscudosPlasma_v2.class).setup();
		CompraEscudosPlasma_v2 store = controller.get();
		TextView credits = store.findViewById(R.id.num_esc_user_tv);
		ImageView userPicture = store.findViewById(R.id.user_logo_comprar);
		waitFor("the credits, picture and items", () -> credits.getText().length() > 0 && userPicture.getDrawable() != null
				&& storeItems(store).getChildCount() == 6);
		// The new user has 0 credits, shown between spaces and followed by the escudos label.
		assertEquals(" 0 " + store.getString(R.string.escudos), credits.getText().toString());

		// Unpaid: the stand-in cancels the payment.
		storeItems(store).getChildAt(0).findViewById(R.id.comprar_btn).performClick();
		answer(store);
		waitFor("the payment", () -> shadowOf(store).peekNextStartedActivityForResult() != null);
		// The first answer makes the store ask for the payment itself, a second request that comes
		// later and is awaited before it is answered.
		answer(store);
		assertEquals(store.getString(R.string.dlg_title_payment_cancelled), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// After setPaid for escudos_100 the same two round trips succeed: the backend credit
		// reaches 100, a toast is shown and a purchase with method samsung is recorded.
		SamsungIapHelper.setPaid("escudos_100");
		storeItems(store).getChildAt(0).findViewById(R.id.comprar_btn).performClick();
		answer(store);
		waitFor("the payment", () -> shadowOf(store).peekNextStartedActivityForResult() != null);
		answer(store);
		waitFor("the credits on the backend", () -> backendCredit("samsung-buyer") == 100 && ShadowToast.getTextOfLatestToast() != null);
		waitFor("the purchase on the backend", () -> lastPurchase() != null && "samsung".equals(lastPurchase().optString("method")));

		controller.pause().stop().destroy();
		// Destroying the store sends EXIT_BC to the TV with the new credit, 100, as its text.
		assertEquals("100", waitForTv(RMSCCSTVCApp.EXIT_BC).getString("text"));
	}

	private static JSONObject lastPurchase() {
		// Gives null when nothing has been bought yet.
		return BackendStandIn.purchases().isEmpty() ? null : BackendStandIn.purchases().get(BackendStandIn.purchases().size() - 1);
	}

	@Test
	public void googleStoreIsUnpaidUntilThePurchaseIsPaid() throws Exception {
		connectToTv();
		signIn("google-buyer");
		ActivityController<CompraEscudosGoogle> controller = Robolectric.buildActivity(CompraEscudosGoogle.class).setup();
		CompraEscudosGoogle store = controller.get();
		storeItems(store).getChildAt(0).findViewById(R.id.comprar_btn).performClick();
		// Before setPaid the first item's purchase ends with the purchase_cancel toast.
		waitFor("the cancelled purchase", () -> store.getString(R.string.purchase_cancel).equals(ShadowToast.getTextOfLatestToast()));

		GooglePlayBilling.setPaid("esc300");
		storeItems(store).getChildAt(0).findViewById(R.id.comprar_btn).performClick();
		// After setPaid for esc300 the first item adds 300 on the backend and records a purchase
		// with method google; closing the store then sends 300 with EXIT_BC.
		waitFor("the credits on the backend", () -> backendCredit("google-buyer") == 300);
		waitFor("the purchase on the backend", () -> lastPurchase() != null && "google".equals(lastPurchase().optString("method")));
		controller.pause().stop().destroy();
		assertEquals("300", waitForTv(RMSCCSTVCApp.EXIT_BC).getString("text"));
	}

	@Test
	public void googleStoreWithoutBillingSaysSoAndCloses() {
		GooglePlayBilling.setAvailable(false);
		CompraEscudosGoogle store = Robolectric.buildActivity(CompraEscudosGoogle.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(store.getString(R.string.no_gp_title), shadowOf(dialog).getTitle());
		// With billing unavailable the store shows the no_gp_title dialog and lists no items, and
		// the positive button finishes it.
		assertEquals(0, storeItems(store).getChildCount());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(store.isFinishing());
	}
}
