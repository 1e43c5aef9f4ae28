/*
 * Reacts to Facebook session changes. When a session opens, it fetches the user's profile and
 * hands it to a background task. That task finds or creates the matching account through UserDAO,
 * merges its stored tags and links this device. It then stores and uploads the profile picture,
 * and starts and registers the voice engine. The first time, it also posts a message with a link
 * to the user's feed. When a session closes without success, it sends a FACEBOOK_CANCEL_ID message
 * carrying the last failure cause and shows a toast. State is shared through static flags on
 * ControllerActivity, static UserEntity fields and the static cancel cause, which the task's
 * failure paths set and the closed branch sends.
 */
package es.zalridex.rmcapsremote;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.i800.rmsmartscaps.model.dao.UserDAO;
import com.i800.rmsmartscaps.model.entity.UserEntity;

import es.zalridex.cashitapp.modules.voip.Engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionStatusCallback implements Session.StatusCallback {
	
	/**
	 * Used for resources, toasts, the files directory, the message queue and both dialogs. Android
	 * only shows dialogs built from an Activity context.
	 */
	private Context context;
	
	/**
	 * Static so a background task can record why login failed and a later closed-session callback
	 * can send it. Nothing here resets it, so a cancel reports the most recent recorded cause or
	 * the default.
	 */
	private static String fbLoginCancelCause = "FB_LOGIN_CANCEL_DEFAULT"; //estado que notificará a Cocktail si el login a sido en vano.
	
	public SessionStatusCallback(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Invoked by the Facebook SDK on session state changes. The opened check comes first, so an
	 * open session never reaches the closed branch.
	 */
	@Override
    public void call(Session session, SessionState state, Exception exception) {
		if (session.isOpened()) {
        	// Set before the profile request, so it stays true unless the registration task clears
        	// it on a server-side failure.
        	ControllerActivity.facebook_login = true;        	      
        	        	
        	// make request to the /me API
            Request.newMeRequest(session, new Request.GraphUserCallback() {
            	@Override
    			public void onCompleted(GraphUser user, Response response) {
        			//obtenemos la información de la cuenta
    				ControllerActivity.isLaunchingFB = false;
    				// A fresh task is created per callback, since an AsyncTask instance can run
    				// only once. If the request failed, user can be null, and doInBackground then
    				// returns false.
    				RegisterFacebookUserInMoDUMTask regFBUserTask = new RegisterFacebookUserInMoDUMTask();
    				regFBUserTask.execute(user);
    				            				
    			}
            }).executeAsync();
            
            // The wall post fires alongside the profile request and does not wait for
            // registration. hasLoggedFB is set only later, by a successful task.
            if(!ControllerActivity.hasLoggedFB){
	            String fbWallString = context.getResources().getString(R.string.fbmsginwall);
	            String fbRMClink =  context.getResources().getString((R.string.fblink));
	            
	            Bundle postParams = new Bundle();
				postParams.putString("message", fbWallString);
				postParams.putString("link", fbRMClink);
								
				// POSTs the message and link parameters to the Graph API feed of the session's
				// user.
				Request postWallRequest = new Request(session,"me/feed",postParams,HttpMethod.POST, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						response.getError();
                }});
	            
				RequestAsyncTask postRegTask = new RequestAsyncTask(postWallRequest);
				postRegTask.execute();
            }
        } else if (session.isClosed()) {            
        	
        		state.toString().equals("CLOSED_LOGIN_FAILED");
        		// False when the session never opened for this login or the task cleared it after
        		// a failure, so the cancel message is sent only for an unsuccessful login.
        		if(!ControllerActivity.facebook_login)
				{        					
					//enviar cancel al servidor
					DeviceMessage d= new DeviceMessage(RMSCCSTVCApp.FACEBOOK_CANCEL_ID,RMSCCSTVCApp.FACEBOOK_CANCEL_ID);
					// Still FB_LOGIN_CANCEL_DEFAULT unless a registration task recorded a failure
					// cause.
					d.text = SessionStatusCallback.fbLoginCancelCause;
					MessageQueueManager.SharedInstance(context).SendMessage(d);
					
					Toast.makeText(context,context.getResources().getString(R.string.fbnotlogged), Toast.LENGTH_SHORT).show();		       		  					
				}
				// Reset so the next login starts from a not-logged state.
				ControllerActivity.facebook_login=false;
				// The login has ended, so the TV may start another one.
				ControllerActivity.isLaunchingFB = false;
        	        	
        }
    }
	
		/**
		 * Runs the server registration off the UI thread. onPreExecute and onPostExecute run on
		 * the UI thread, so the progress dialog covers the whole of doInBackground. fbUserAlias
		 * and mIcon are written in the background and read in onPostExecute.
		 */
		private class RegisterFacebookUserInMoDUMTask extends AsyncTask<GraphUser, Void, Boolean>{
			
			/**
			 * Built when the task is constructed inside the profile callback. It is
			 * non-cancelable, so only onPostExecute removes it.
			 */
			ProgressDialog loginFB = new ProgressDialog(context);
			String fbUserAlias =""; // DB.player_stats.alias
			Bitmap mIcon = null;
			
			@Override
	        protected void onPreExecute() {
				super.onPreExecute();
				loginFB.setCancelable(false);
				loginFB.setMessage(context.getResources().getString(R.string.fbloginpd));
				loginFB.show();
	        			
			}
			
			@Override
			protected Boolean doInBackground(GraphUser... params) {
		
				// Each failure path below sets this to false and clears facebook_login alongside,
				// so a later session close sends the recorded cause.
				boolean loggedServer = true;
				GraphUser user = params[0];
							
				if (user != null) {
					
					String fbUserName = user.getUsername() + "@fb"; //User.username
					fbUserAlias = user.getUsername(); //player_stats.alias
					String fbUserId = user.getId(); //User.password	
					UserEntity.email = user.getUsername() + "@facebook.com"; //User.email
									
					UserEntity.gender = user.getInnerJSONObject().optString("gender");
																										
					// A null result means no account exists under that name, so one is created.
					JSONObject user_info = UserDAO.getUserByName(fbUserName); //buscamos si existe el usuario en modum
					
					if(user_info == null){ 	
						
						// If the device id is reported unavailable, it is detached from its
						// current holder before the new account is created with it.
						if(!UserDAO.isDidAvailable(RMSCCSTVCApp.deviceID))
							UserDAO.removeUserDevice(RMSCCSTVCApp.deviceID);
						
						String user_id = UserDAO.createUser(fbUserName,fbUserId,RMSCCSTVCApp.deviceID,RMSCCSTVCApp.gcmRegID); //creamos usuario con fbUsername y fbuserID en MODUM
						
						if(user_id != null){
							user_info = UserDAO.getUserByUid(user_id); //obtenemos objeto JSON con id,online,modum y tags
							
							if(user_info != null){
								UserEntity.dejsonize(user_info);								
								JSONObject modum_user = user_info.optJSONObject("modum");
																																	
								// Starts from UserEntity.currentUserTags() and adds each stored
								// tag (objects with k and v) whose key is missing, so current
								// values win. For example, current {lang:es} with stored
								// [{k:lang,v:en},{k:lvl,v:3}] gives {lang:es,lvl:3}. A malformed
								// entry is logged and skipped.
								JSONObject newTags = UserEntity.currentUserTags();
								JSONArray oldTags = modum_user.optJSONArray("tags");
								if (oldTags != null){
									
									for (int i = 0; i < oldTags.length(); i++) {
										try 
										{
											String key = oldTags.getJSONObject(i).getString("k");
										
									        if (newTags.opt(key) == null) 
									        	newTags.put(key, oldTags.getJSONObject(i).get("v"));
									        
										} 
										catch (Exception e) 
							        	{
											e.printStackTrace();
										}
							        }
								}
								
								UserDAO.setUserTagsByUID(UserEntity.uid,newTags);
								
							}
							else{								
									// Account creation returned an id, but it could not be read
									// back.
									loggedServer = false;									
									ControllerActivity.facebook_login = false;
									SessionStatusCallback.fbLoginCancelCause = "OBTAIN_CREATED_USER_FAIL";
									
							} 										
						} else{
							loggedServer = false;							
							ControllerActivity.facebook_login = false;
							SessionStatusCallback.fbLoginCancelCause = "CREATE_FB_USER_MODUM_FAIL";							
						}
					
					}
					else{ 
					
						// An account marked online is refused with SESSION_ALREADY_OPEN, and
						// nothing is changed on the server.
						if(user_info.optBoolean("online")){
							
							loggedServer = false;						
							ControllerActivity.facebook_login = false;
							SessionStatusCallback.fbLoginCancelCause = "SESSION_ALREADY_OPEN";
																
						} 
						else{
							
							UserEntity.dejsonize(user_info); //cargamos los datos del usuario de modum en la clase UserEntity									
																										
							JSONObject modum_user = user_info.optJSONObject("modum");
							
							// Same tag merge as in the new-account branch.
							JSONObject newTags = UserEntity.currentUserTags();
							JSONArray oldTags = modum_user.optJSONArray("tags");
							if (oldTags != null){
								
								for (int i = 0; i < oldTags.length(); i++) {
									try 
									{
										String key = oldTags.getJSONObject(i).getString("k");
									
								        if (newTags.opt(key) == null) 
								        	newTags.put(key, oldTags.getJSONObject(i).get("v"));
									} 
									catch (Exception e) 
						        	{
										e.printStackTrace();
									}
						        }
							}
							
							UserDAO.setUserTagsByUID(UserEntity.uid,newTags);  //Actualizamos las tags de Cocktail manteniendo los tags que tenia anteriormente

							 // An unlinked device is added to the account. On the duplicate code
							 // it is re-added only if removing it succeeds. An already linked
							 // device just gets its push id refreshed.
							 if (!UserEntity.checkDID(modum_user,RMSCCSTVCApp.deviceID)) {									
							 	
							 	int addDevCode = UserDAO.addUserDevice(modum_user.optString("user"), modum_user.optString("passwd"), RMSCCSTVCApp.deviceID,RMSCCSTVCApp.gcmRegID);
								
								if(addDevCode == RMSCCSTVCApp.ADD_DEVICE_DUPLICATE_CODE){
									
									//Borramos el dispositivo para añadirlo despues
									if(UserDAO.removeUserDevice(RMSCCSTVCApp.deviceID))
										UserDAO.addUserDevice(modum_user.optString("user"), modum_user.optString("passwd"), RMSCCSTVCApp.deviceID,RMSCCSTVCApp.gcmRegID);
									
								}								
							}
							else {									
									UserDAO.updateGcmRegId(modum_user.optString("user"), modum_user.optString("passwd"), RMSCCSTVCApp.deviceID,RMSCCSTVCApp.gcmRegID);
							}							 									
						}
						
					}			
					
					// Still true only if no branch above failed. Setting hasLoggedFB here makes
					// later session openings skip the wall post.
					if(ControllerActivity.facebook_login) {	
						if(!ControllerActivity.hasLoggedFB)
							ControllerActivity.hasLoggedFB = true;
						
						 URL img_value = null;
					        // Streams the user's Graph picture into filesDir/user_img/<uid>.jpg in
					        // 1024-byte chunks, replacing any old file, then decodes it for the
					        // dialog and uploads it. Any exception is only logged and leaves
					        // loggedServer unchanged, so login succeeds without a picture.
					        try {
					        	img_value = new URL("https://graph.facebook.com/"+user.getId()+"/picture");

		                		//se carga la imagen a subir al servidor
		                		File dirStorageFile = new File(context.getFilesDir(),"/user_img/");
		                		
		                		String userImgStorageDir = dirStorageFile.getAbsolutePath();
		                		File myDir = new File(userImgStorageDir);
		                		
		                		if (!myDir.exists()) 
		                		{
		                			if(myDir.mkdir()){}
		                		}
		                		
		                		String fname = UserEntity.uid + ".jpg";
		                		File file = new File (userImgStorageDir, fname);
		                		
		                		if (file.exists ()) 
		                			file.delete (); 
		                		
		                		InputStream is = img_value.openStream();
		                		OutputStream out = new FileOutputStream(file);
		                		try {
		                			byte[] buffer = new byte[1024];
		                		    int bytesRead;
		                		    // read returns -1 at end of stream, which ends the loop.
		                		    while ((bytesRead = is.read(buffer, 0, buffer.length) ) >= 0) { out.write(buffer, 0, bytesRead); }
		                		} finally { out.close(); is.close(); }
		                			                		
		                		mIcon = BitmapFactory.decodeFile(file.getAbsolutePath());
		                		UserDAO.upload_photo(file.getAbsolutePath(),fname,true);
					        	
					        } catch (Exception e) {
					            e.printStackTrace();
					        }
					        
					    // The start is attempted only when the engine is not running, and
					    // engineStarted records the outcome. If the engine was already running,
					    // the flag keeps its earlier value.
					    if (!Engine.getInstance().isStarted()) {

			    			
			    			boolean engineStart = Engine.getInstance().start();
			    			
			    			if(engineStart){
			    				ControllerActivity.engineStarted = true;				
			    				
			    			} else{
			    				ControllerActivity.engineStarted = false;
			    				
			    			}
			    			
			    		}

			    		// Registers with sip_user and sip_pass from UserEntity. It is skipped when
			    		// the engine did not start or isRegistered is already set.
			    		if (ControllerActivity.engineStarted && !ControllerActivity.isRegistered) {
			    			
			    			Engine.register(context,UserEntity.sip_user,UserEntity.sip_pass, "rmscc.videoportal.com.es");
							
			    		}																
					}
					else
						loggedServer = false;
				}
				else
					loggedServer = false;
				// True only when the account was found or created, was not online, and
				// facebook_login stayed set. A null user gives false.
				return loggedServer;
			}
			
			 @Override
			    protected void onPostExecute(Boolean result) {
			
				 // Dismissed on every outcome, since the dialog is non-cancelable.
				 if((loginFB != null) && loginFB.isShowing()) loginFB.dismiss();
				 
				 // On success, a non-cancelable dialog shows the picture, if it decoded, and the
				 // alias. The FACEBOOK_LOGIN_ID message with the uid is sent, and isLogged set,
				 // only when the user taps the button.
				 if (result) {
					//alert que indica al usuario el logado correcto en el sistema
				    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				        View fblayout = inflater.inflate(R.layout.facebook_login, null);
				        ImageView fbimgv = (ImageView) fblayout.findViewById(R.id.fb_img);
				        if(mIcon != null)
				        fbimgv.setImageBitmap(mIcon);
				        
				        TextView fbtv = (TextView) fblayout.findViewById(R.id.fb_tv);
				        fbtv.append(" "+fbUserAlias);
				        
				        AlertDialog.Builder builder = new AlertDialog.Builder(context);
					     builder.setTitle(context.getString(R.string.fblogged1));
					     builder.setView(fblayout);
					     builder.setCancelable(false);
					     
					     builder.setPositiveButton(context.getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
					                @Override
					                public void onClick(DialogInterface dialog, int which) {
					                	
												//Enviamos mensaje de que se ha realizado el login con facebook
												DeviceMessage d= new DeviceMessage(RMSCCSTVCApp.FACEBOOK_LOGIN_ID,RMSCCSTVCApp.FACEBOOK_LOGIN_ID);
												d.text = UserEntity.uid;
												MessageQueueManager.SharedInstance(context).SendMessage(d);
												
												ControllerActivity.isLogged = true;
					                }
					            });    
					    		    		
					    		
					    		AlertDialog alert = builder.create();
					    		alert.show();
					    		
					    		// button1 is the positive button. It can only be found after
					    		// show(), so it is styled here.
					    		Button ok = ((Button)alert.findViewById(android.R.id.button1));
									 ok.setBackgroundResource(R.drawable.new_black_btn_selector);
									 ok.setTextColor(context.getResources().getColor(android.R.color.white));
					
					}	
				 else 
					 Toast.makeText(context,context.getResources().getString(R.string.fbnotlogged), Toast.LENGTH_SHORT).show();	
			 }
		}
}
