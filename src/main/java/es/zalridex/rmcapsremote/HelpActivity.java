/*
 * Help screen with privacy-policy and terms links, a back button and a logo chosen by language.
 * Tapping either link text opens a dialog whose WebView loads the matching page, titled with that
 * text. The back button's text grows while it is pressed and returns to its saved size on release.
 * Analytics tracking starts and stops with the activity's start and stop.
 */
package es.zalridex.rmcapsremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class HelpActivity extends Activity {
	private Button back_button;
	private TextView t2, t3;
	private float backButtTextSize;
	private ImageView official_app_logo_iv;
	
	// Dialog
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		
		context = this;
		
		t2 = (TextView) findViewById(R.id.privacypolicy);
		// The dialog title reuses the tapped text, so it follows the layout's localized string.
		t2.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// popup
				showLinkOnPopUp(t2.getText().toString(),"http://www.app-portal.example/docs/PoP.html");
			}
		});
		
		t3 = (TextView) findViewById(R.id.termsandconditions);
		t3.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// popup
				showLinkOnPopUp(t3.getText().toString(),"http://www.app-portal.example/docs/TyC.html");
			}
		});
		
		back_button = (Button) findViewById(R.id.back_button);
		// Saves the original size in pixels so ACTION_UP can restore it exactly after the +3 px
		// zoom.
		backButtTextSize = back_button.getTextSize();
		back_button.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					// Hacemos zoom al texto del boton
					back_button.setTextSize(TypedValue.COMPLEX_UNIT_PX,backButtTextSize+3f);
				break;
				case MotionEvent.ACTION_UP:
					// Dejamos el tamaño como estaba antes
					back_button.setTextSize(TypedValue.COMPLEX_UNIT_PX,backButtTextSize);
				break;
				}
				// Returning false leaves the event unconsumed, so the button's normal click
				// handling still runs.
				return false;
			}
		});
		
		official_app_logo_iv = (ImageView) findViewById(R.id.offical_app_logo);
		
		// A substring match, so any language value containing "es" selects the Spanish logo.
		if(RMSCCSTVCApp.language.contains("es"))
			official_app_logo_iv.setImageResource(R.drawable.official_app_logo_es);
		else
			official_app_logo_iv.setImageResource(R.drawable.official_app_logo);
	}
	
	public void volver(View b) {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Paired with activityStop in onStop so analytics sessions follow the visible lifecycle.
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * The empty positive-button handler is enough, because an AlertDialog closes itself when that
	 * button is pressed.
	 */
	private void showLinkOnPopUp(String title,String link) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle(title);
	    builder.setCancelable(true);
	    
	    WebView mWebView = new WebView(context); 
		mWebView.loadUrl(link); 
	    
	    builder.setView(mWebView);
	    builder.setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        }
	    });
	    
	    AlertDialog popup = builder.create();
	    // The button is restyled only after show(), since the dialog builds its button views then;
	    // button1 is the positive button.
	    popup.show();
	    
	    Button btn = (Button) popup.findViewById(android.R.id.button1);
	    btn.setBackgroundResource(R.drawable.button_selector);
	    btn.setTextColor(getResources().getColor(android.R.color.white));
	}
}
