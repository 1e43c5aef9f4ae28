/*
 * Starts a credit purchase. Without a username it shows a notice. When RMSCCSTVCApp.dManufacturer
 * equals the checked name, a dialog offers two store activities; for other manufacturers
 * CompraEscudosGoogle opens directly. Every store path first queues a BUTTON_BC pressed message
 * for the TV, then sets ControllerActivity.isBuyingCredits to true. Cancelling the dialog or
 * confirming the notice sets the flag back to false.
 */
package es.zalridex.rmcapsremote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.i800.rmsmartscaps.model.entity.UserEntity;

public class CompraEscudos {

	/**
	 * AlertDialog.Builder and startActivity both use this context, so it needs to be able to show
	 * windows, such as an Activity.
	 */
	private Context context;
	
	public CompraEscudos(Context context) {
		this.context = context;
	}

	public void compra_escudos() {		
		// An empty username leads to the notice branch, and no store is opened.
		if(UserEntity.username.length() > 0) {
			if(RMSCCSTVCApp.dManufacturer.equals("samsung")) {
				AlertDialog.Builder paymode = new AlertDialog.Builder(context);
				paymode.setTitle(context.getResources().getString(R.string.compra_esc_title));
				paymode.setMessage(context.getResources().getString(R.string.compra_esc_msg_1) + " " +context.getResources().getString(R.string.compra_esc_msg_2));
				paymode.setCancelable(true);

				// Back or an outside tap clears the flag, so a later request can start the
				// purchase again.
				paymode.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if(ControllerActivity.isBuyingCredits )
							ControllerActivity.isBuyingCredits  = false;

					}
				});
				paymode.setPositiveButton("Samsung Apps", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The message goes to the shared queue before the flag is set and the
						// store activity starts.
						DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.BUTTON_BC_ID, RMSCCSTVCApp.BUTTON_BC_PRESSED);
						MessageQueueManager.SharedInstance(context).SendMessage(message);

						ControllerActivity.isBuyingCredits = true;
						Intent tienda = new Intent(context, CompraEscudosPlasma_v2.class);
						context.startActivity(tienda);

					}
				});
				paymode.setNegativeButton("Google Play", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.BUTTON_BC_ID, RMSCCSTVCApp.BUTTON_BC_PRESSED);
						MessageQueueManager.SharedInstance(context).SendMessage(message);

						ControllerActivity.isBuyingCredits = true;
						Intent tienda = new Intent(context, CompraEscudosGoogle.class);
						context.startActivity(tienda);

					}
				});

				AlertDialog alert = paymode.create();
				// Dialog buttons only exist after show(), which is why the styling calls come
				// after it.
				alert.show();
				((Button)alert.findViewById(android.R.id.button1)).setBackgroundResource(R.drawable.new_purple_btn_selector);
				((Button)alert.findViewById(android.R.id.button1)).setTextColor(context.getResources().getColor(android.R.color.white));
				((Button)alert.findViewById(android.R.id.button2)).setBackgroundResource(R.drawable.new_black_btn_selector);
				((Button)alert.findViewById(android.R.id.button2)).setTextColor(context.getResources().getColor(android.R.color.white));
			} else {
				// Other manufacturers skip the choice and go straight to CompraEscudosGoogle,
				// using the same message and flag order.
				DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.BUTTON_BC_ID, RMSCCSTVCApp.BUTTON_BC_PRESSED);
				MessageQueueManager.SharedInstance(context).SendMessage(message);

				ControllerActivity.isBuyingCredits = true;
				Intent tienda = new Intent(context, CompraEscudosGoogle.class);
				context.startActivity(tienda);
			}
		} else {
			// Shown when there is no username. Its single OK button only resets the purchase flag.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getResources().getString(R.string.no_user_title));
			builder.setMessage(context.getResources().getString(R.string.no_user_msg));

			// Set up the buttons
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// No store opened, so the TV may ask for it again.
					ControllerActivity.isBuyingCredits = false;
				}
			});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			((Button)alertDialog.findViewById(android.R.id.button1)).setBackgroundResource(R.drawable.new_black_btn_selector);
			((Button)alertDialog.findViewById(android.R.id.button1)).setTextColor(context.getResources().getColor(android.R.color.white));
		}
	}





}
