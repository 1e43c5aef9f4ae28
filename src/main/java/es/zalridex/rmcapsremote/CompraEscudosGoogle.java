package es.zalridex.rmcapsremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.GooglePlayBilling;
import com.i800.rmsmartscaps.model.dao.CreditDAO;
import com.i800.rmsmartscaps.model.dao.PurchaseDAO;
import com.i800.rmsmartscaps.model.entity.UserEntity;

import org.json.JSONObject;

/**
 * The credit store through Google Play, twin of CompraEscudosPlasma_v2.
 */
public class CompraEscudosGoogle extends Activity implements GooglePlayBilling.OnPurchaseFinishedListener {

	private final Context context = this;

	// Google Play product id, credits, name and coins picture of each item.
	private static final String[] SKUS = { "esc300", "esc2000", "esc10000" };
	private static final int[] CREDITS = { 300, 2000, 10000 };
	private static final int[] NAMES = { R.string.esc300, R.string.esc2000, R.string.esc10000 };
	private static final int[] COINS = { R.drawable.coins2, R.drawable.coins5, R.drawable.coins6 };

	private GooglePlayBilling billing;
	private TextView escudos_tv;

	private int escudos_comprados = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compra_escudos_layout);

		escudos_tv = (TextView) findViewById(R.id.num_esc_user_tv);
		escudos_tv.setText("");
		((TextView) findViewById(R.id.user_name_tv)).setText(UserEntity.username.replace("@fb", ""));
		((TextView) findViewById(R.id.ranking_user_tv)).setText(" " + UserEntity.ranking.toString());
		new CompraEscudosPlasma_v2.GetCreditTask(this).execute();

		billing = new GooglePlayBilling(context);
		if (!billing.isBillingAvailable()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(getResources().getString(R.string.no_gp_title));
			builder.setMessage(getResources().getString(R.string.no_gp_msg));
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.create().show();
			return;
		}
		((HorizontalListView) findViewById(R.id.list_items)).setAdapter(new GAdapter());
	}

	private class GAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return SKUS.length;
		}

		@Override
		public Object getItem(int position) {
			return SKUS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, null);
			((ImageView) retval.findViewById(R.id.coins)).setImageResource(COINS[position]);
			((TextView) retval.findViewById(R.id.item_escudos)).setText(NAMES[position]);
			Button comprar = (Button) retval.findViewById(R.id.comprar_btn);
			comprar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					billing.launchPurchaseFlow(CompraEscudosGoogle.this, SKUS[position], CompraEscudosGoogle.this);
				}
			});
			return retval;
		}
	}

	@Override
	public void onPurchaseFinished(int result, GooglePlayBilling.Purchase purchase) {
		if (result == GooglePlayBilling.RESULT_OK) {
			int credits = 0;
			for (int i = 0; i < SKUS.length; i++) {
				if (SKUS[i].equals(purchase.getSku()))
					credits = CREDITS[i];
			}
			escudos_comprados += credits;
			UserEntity.credit = UserEntity.credit + credits;
			escudos_tv.setText(" " + UserEntity.credit + " " + getResources().getString(R.string.escudos));

			JSONObject receipt = PurchaseDAO.getGPlayReceipt(purchase.getPackageName(), purchase.getOrderId(),
					purchase.getSku(), purchase.getPurchaseTime(), purchase.getPurchaseState(), purchase.getSignature());
			new AddCreditsTask(receipt).execute(credits + "");
		} else if (result == GooglePlayBilling.RESULT_USER_CANCELED) {
			Toast.makeText(context, getResources().getString(R.string.purchase_cancel), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, getResources().getString(R.string.purchase_fail), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Tells the TV how many credits were bought
		DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.EXIT_BC, RMSCCSTVCApp.EXIT_BC);
		message.text = escudos_comprados + "";
		MessageQueueManager.SharedInstance(context).SendMessage(message);
		super.onDestroy();
	}

	public void volver(View view) {
		finish();
	}

	/**
	 * Adds the credits and then the purchase receipt on the server.
	 */
	private class AddCreditsTask extends AsyncTask<String, Void, String> {

		private JSONObject receipt;

		AddCreditsTask(JSONObject receipt) {
			this.receipt = receipt;
		}

		@Override
		protected String doInBackground(String... params) {
			CreditDAO.addCredit(UserEntity.uid, params[0], true);
			PurchaseDAO.addPurchase("google", receipt);
			return params[0];
		}

		@Override
		protected void onPostExecute(String credits) {
			Toast.makeText(context, getResources().getString(R.string.gplay_pur_success1) + " " + credits + " "
					+ getResources().getString(R.string.gplay_pur_success2), Toast.LENGTH_LONG).show();
		}
	}
}
