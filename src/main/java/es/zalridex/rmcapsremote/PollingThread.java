/*
 * Polls the TV over HTTP in a loop while the app's connected flag is set, and passes the first
 * line of each 200 response to SmartTVMessage for parsing. Five 404 responses, or a socket error,
 * are treated as the game ending. In that case gameExited clears shared static state in
 * RMSCCSTVCApp and ControllerActivity, closes any Facebook session and VoIP call, and returns to
 * SplashActivity on the UI thread. Clearing the connected flag is what ends the loop. The context
 * must be an Activity, because gameExited casts it to reach the UI thread.
 */
package es.zalridex.rmcapsremote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.Session;

import es.zalridex.cashitapp.modules.voip.Engine;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
  * This thread is active while connected and repeatedly
  * makes a GET request to the TV for a JSON message
  * that sets the game status.
*/
public class PollingThread extends Thread{

	private static HttpClient client;
	private static HttpParams httpParams;
	// Context
	private Context context;
	
	public PollingThread(Context context)
	{
		httpParams = new BasicHttpParams();
		
		// Both the connect wait and the socket read wait are capped at 10000 ms, which is 10
		// seconds.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		
		client = new DefaultHttpClient(httpParams);
		this.context = context;
	}
	
	@Override
	public void run() 
	{				
		String uri[] = Communication.tvURI();
		
        // The port value carries its own colon, for example ":80", so it is appended directly
        // after the IP.
        String requestLocation = 
        		"http://" + Communication.tvIp + Communication.port + uri[0] + uri[1] + RMSCCSTVCApp.deviceID;
		
		// One request object is built before the loop and sent again on every poll.
		HttpGet getRequest = new HttpGet(requestLocation);
		getRequest.addHeader("sldeviceid", RMSCCSTVCApp.deviceID);
		
		InputStream inputStream = null;
		
		int numNotFound = 0;
		while (RMSCCSTVCApp.connected)
		{
			try {
				HttpResponse response = Communication.configureClient().execute(getRequest);							
				
				if (response != null){
					switch (response.getStatusLine().getStatusCode()){
					
						// The body is opened only so that the finally block closes it, and then
						// polling continues.
						case 408: // Time out  							
							inputStream = response.getEntity().getContent();
							break;
						case 404: // Not Found / Session Finished
							
							// The count is kept across polls and other status codes do not reset
							// it, so the fifth 404 overall triggers the exit and the count
							// restarts at zero.
							if (++numNotFound >= 5)
							{
								gameExited();
								numNotFound = 0;
							}
							break;	
					
						case 200: // OK					
							inputStream = response.getEntity().getContent();
					
							BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));											
							
							String json;							
							
							// Only the first line of the body is read as the message.
							json = reader.readLine();
							
							SmartTVMessage.parseMessage(json, context);
					}
				}
				
			} catch (SocketTimeoutException e){
				
			} 
			 catch (SocketException e){	
				 // A socket error ends the session at once, while read timeouts are ignored and
				 // the poll is retried.
				 gameExited();
			} 
			 catch (Exception e) {		
				e.printStackTrace();			
			} finally
			{
				// The stream is set back to null after closing, so a later poll that opens no
				// stream does not close it again.
				if (inputStream != null){
					try {
						inputStream.close();
						inputStream = null;
					} catch (Exception e) {						
						e.printStackTrace();
					}
				}
			}
		}							
		
	}
	
	private void gameExited(){
					
		RMSCCSTVCApp.connected = false;
		ControllerActivity.isLogged = false;
		Communication.port = ":80";
		
		ControllerActivity.playingAnyMatch = false;
		ControllerActivity.onlineMatchOnProgress = false;
		ControllerActivity.onlineOpponentName = "";
	    
		if(ControllerActivity.facebook_login){
	        Session session = Session.getActiveSession();
	        if (session != null && !session.isClosed()) {
	        	session.closeAndClearTokenInformation();
	        }
		}
				
		// Close Call if needed
		if (ControllerActivity.callOnProgress){									
			Engine.hangup();
			ControllerActivity.callOnProgress = false;
		}	 

		// The engine flag is cleared only when the engine was running and stop() reports success.
		if ((Engine.getInstance().isStarted()) && (Engine.getInstance().stop())){
			
			ControllerActivity.engineStarted = false;
		}
				
		((Activity)context).runOnUiThread(new Runnable(){
			  public void run() {							
					Toast.makeText(context, 
							context.getResources().getString(R.string.game_exit_toast) + ". " +
							context.getResources().getString(R.string.disconn_toast), 
							Toast.LENGTH_SHORT).show();
				
			  		Intent intent = new Intent(context, SplashActivity.class);
			  		// The "switchoff" extra is sent with CLEAR_TOP, so SplashActivity is brought
			  		// to the top of the back stack.
			  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			  		intent.putExtra("switchoff", true);
			  		context.startActivity(intent);
			  	} 
		});
	}
	
	
}
