/*
 * Hosts a notification: it reads title, body, type and contentType from the intent extras and
 * opens a NotificationDialog with itself as context, which finishes this activity when dismissed.
 */
package es.zalridex.rmcapsremote;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

	private String notif_msg,notif_title;
	private String notif_type,notif_contentType,notif_src_uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.notif_layout);
		
		// The intent must carry extras, or getExtras() returns null and this line throws.
		this.notif_title = getIntent().getExtras().getString("title");
		this.notif_msg = getIntent().getExtras().getString("body");
		this.notif_type = getIntent().getExtras().getString("type");
		this.notif_contentType = getIntent().getExtras().getString("contentType");
		
		new NotificationDialog(this, notif_title, notif_msg, notif_type, notif_contentType);
		
	}
}
