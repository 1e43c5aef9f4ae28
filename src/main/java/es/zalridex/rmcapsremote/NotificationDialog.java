/*
 * Full-screen dialog that shows a notification as plain text or as a web page, chosen by the
 * content type. A progress overlay is visible at first and is hidden once the text is set or the
 * page finishes loading. Any link followed in the page opens in an external browser and dismisses
 * the dialog. Dismissing starts the splash screen when it is not running and then finishes the
 * host, so the context must be an Activity.
 */
package es.zalridex.rmcapsremote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NotificationDialog extends Dialog {
	private Context mContext;

	private TextView mTitle;
	private TextView mBody;
	private Button mButton;
	private NotificationDialog mNotificationDialog;


	private RelativeLayout mRelativeLayoutText;
	private RelativeLayout mRelativeLayoutWebView;
	private WebView mWebView;

	private RelativeLayout mRelativeLayoutProgress;

	public NotificationDialog(Context context, String title, String body, String type, String contentType) {
		super(context, R.style.NotificationDialogStyle);
		mContext = context;
		setContentView(R.layout.notification_dialog);
		mNotificationDialog = this;

		mRelativeLayoutProgress = (RelativeLayout) findViewById(R.id.notification_dialog_rl_progress);
		// Shown until content is ready; a content type matching neither branch below leaves it
		// showing, with no panel visible.
		mRelativeLayoutProgress.setVisibility(View.VISIBLE);

		mRelativeLayoutText = (RelativeLayout) findViewById(R.id.notification_dialog_rl_text);
		mRelativeLayoutWebView = (RelativeLayout) findViewById(R.id.notification_dialog_rl_url);
		mWebView = (WebView) findViewById(R.id.notification_dialog_webview);
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mRelativeLayoutProgress.setVisibility(View.INVISIBLE);
			};

			// Sends every navigation to an external browser intent and then dismisses, so the
			// embedded page never follows links itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				mContext.startActivity(browserIntent);
				mNotificationDialog.dismiss();
				return super.shouldOverrideUrlLoading(view, url);
			};
		});

		mTitle = (TextView) findViewById(R.id.notification_dialog_text_title);
		mBody = (TextView) findViewById(R.id.notification_dialog_text_body);
		mButton = (Button) findViewById(R.id.notification_dialog_text_btn);
		mButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mNotificationDialog.dismiss();
			}
		});

		// contentType must be non-null; for text the overlay is hidden at once because nothing
		// loads.
		if(contentType.contains("text/plain"))
		{
			mTitle.setText(title);
			mBody.setText(body);
			mRelativeLayoutProgress.setVisibility(View.INVISIBLE);
			mRelativeLayoutText.setVisibility(View.VISIBLE);
		}
		else if(contentType.contains("url/ext"))
		{
			// For "url/ext" the body is the address to load, and onPageFinished hides the overlay.
			mWebView.loadUrl(body);
			mRelativeLayoutWebView.setVisibility(View.VISIBLE);
		}

		// The constructor shows the dialog itself, so callers only need to create it.
		show();

	}

	@Override
	public void dismiss() {
		// A value of 0 means the splash screen is not running, so it is started before the host
		// closes.
		if (SplashActivity.splashIsRunning==0){
			Intent intent = new Intent(mContext,
                    SplashActivity.class);
            mContext.startActivity(intent);
		} 
        
		((Activity) mContext).finish();
       
		
		super.dismiss();
	}

}
