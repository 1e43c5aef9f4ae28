/*
 * Wraps the account backend calls: creating and looking up users, adding, updating and removing
 * devices, setting tags, sending challenge notifications, uploading photos, and reading or setting
 * SIP registration. Most methods build a JSON body, post it with Request.postRequest, cast a
 * non-null reply to JSONObject and check its res field. The success value differs by endpoint:
 * "ok" for most calls, but uppercase "OK" for notif_ucast and the two regsip calls. Several bodies
 * read static state from RMSCCSTVCApp and UserEntity, so that state must be filled in before the
 * call. Exceptions are caught and printed, leaving the method's initial result; upload_photo and
 * getSipUserStatus use Apache HttpClient directly instead of Request.
 */
package com.i800.rmsmartscaps.model.dao;

import android.net.ParseException;
import android.util.Log;

import com.i800.rmsmartscaps.model.crypt.Base64Coder;
import com.i800.rmsmartscaps.model.entity.UserEntity;
import com.i800.rmsmartscaps.model.http.ModelConstants;
import com.i800.rmsmartscaps.model.http.Request;

import es.zalridex.rmcapsremote.RMSCCSTVCApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DAO for User entity.
 * 
 */
public class UserDAO extends BaseDAO {

	/**
	 * Crea un nuevo usuario a partir de los datos pasados.
	 * @param  username
	 * @param  passwd
	 * @param  did (DeviceId)
	 * @param  gcm_reg_id
	 * @return uid del usuario creado o null si hay error
	 */
	public static String createUser(String username, String passwd, String did, String gcm_reg_id){
		String create_user_url = "http://backend.example:8080/lua/RMSmartCaps/user/create.lua";
		// Stays null unless the reply's res is exactly "ok".
		String uid = null;
		try {
			// Email and gender come from the static UserEntity fields, not from parameters.
			JSONObject data = new JSONObject(); 
			// Usuario
			data.put ("user", username);                                                                                                                                                                                                                                        
			// Password
			data.put( "passwd", passwd );
			// Email
			data.put( "email", UserEntity.email );
			// Genero
			data.put( "gender", UserEntity.gender );
			// Objeto Identificador
			JSONObject id = new JSONObject ();
			// ID Gestor: Android
			id.put( "dtype", ModelConstants.ANDROID_PHONE_TYPE );
			// DID (DeviceId)
			id.put( "did", did );                                                                                                                                                                                                                                        
			// Objeto Extra
			JSONObject extra_id = new JSONObject ();
			// GCM Registrer ID
			extra_id.put("gmc-reg-id", gcm_reg_id);
			// The GCM registration id travels nested as id.extra, beside dtype and did.
			id.put("extra", extra_id);
			data.put("id", id);                                                                                                                                                                                                                                       
			// Tags
			JSONObject tags = new JSONObject ();
			// Info
			tags.put("d", RMSCCSTVCApp.device);
			tags.put("mf", RMSCCSTVCApp.dManufacturer);
			// mcc and mnc are left out when they hold -1, so the server gets no value instead of
			// -1.
			if (RMSCCSTVCApp.mcc != -1)
				tags.put("mcc", RMSCCSTVCApp.mcc);
			if (RMSCCSTVCApp.mnc != -1)
				tags.put("mnc", RMSCCSTVCApp.mnc);
			tags.put("m", RMSCCSTVCApp.deviceModel);
			tags.put("r", RMSCCSTVCApp.release);
			tags.put("l", RMSCCSTVCApp.language);
			// The version tag that follows is skipped when versionName is empty; a null
			// versionName throws, and the catch leaves uid null.
			tags.put("c", RMSCCSTVCApp.country);
			// Version
			if (RMSCCSTVCApp.versionName.length() > 0)
				tags.put("v",RMSCCSTVCApp.versionName);
			// Lista de Tags
			data.put("tags", tags);                                                                                                                                                                                                                                       
			// Envio al Servidor
			Object resp = Request.postRequest(create_user_url, data);
			if (resp != null) {
				JSONObject user_info = (JSONObject) resp;
				
				if (user_info != null) {
					// A reply with no res gives an empty string from optString, so it counts as
					// failure.
					if (user_info.optString("res").equals("ok")) {
						// If res is "ok" but uid is absent, the result is an empty string rather
						// than null.
						uid = user_info.optString("uid");							
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return uid;
	}

	/**
	 * Fetches a user by uid from get.lua with a_mu set to 1; returns the reply object unless it
	 * carries res "ko", and null when there is no reply or an exception occurs.
	 */
	public static JSONObject getUserByUid(String uid){
		String get_user_url = "http://backend.example:8080/lua/RMSmartCaps/user/get.lua";
		JSONObject get_user_resp = null;
		try {
			JSONObject data = new JSONObject ();
			// Uid
			data.put("uid", uid);
			// Flag a_mu
			data.put("a_mu", 1);
			// Enviando petición...                                                                                                                                                                                                                                        
			Object resp = Request.postRequest(get_user_url, data);
			if (resp != null) {
				JSONObject user_info = (JSONObject) resp;
				// A reply with no res key is still returned whole, so only an explicit "ko" counts
				// as not found.
				if (user_info != null) {						
					
					// Comprobar error de respuesta...

					if (user_info.has("res") && user_info.optString("res").equals("ko"))
						get_user_resp = null;
					else
						get_user_resp = user_info;
						
					
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return get_user_resp;
	}

	/**
	 * Same lookup as getUserByUid, but the user is identified by name under the user key; the
	 * reply is handled the same way.
	 */
	public static JSONObject getUserByName(String name){
		String get_user_url = "http://backend.example:8080/lua/RMSmartCaps/user/get.lua";
		JSONObject get_user_resp = null;
		try {
			JSONObject data = new JSONObject ();
			// Usuario
			data.put("user", name);
			// Flag a_mu
			data.put("a_mu", 1);
			// Enviando petición...                                                                                                                                                                                                                                        
			Object resp = Request.postRequest(get_user_url, data);
			if (resp != null) {
				JSONObject user_info = (JSONObject) resp;
				if (user_info != null) {						
					
					// Comprobar error de respuesta...

					if (user_info.has("res") && user_info.optString("res").equals("ko"))
						get_user_resp = null;
					else
						get_user_resp = user_info;
						
					
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return get_user_resp;
	}
	
	
	
	
	
	/**
	 * Comprueba si el did no está registrado (el servidor responde 404)
	 * 
	 * @param did
	 * @return true si el did está libre
	 */
	public static boolean isDidAvailable( String did ) {
		// Sends only uv and the did; no credentials or dtype.
		String USER_URL = "http://backend.example:8080/usr";
		boolean ret = false;
		
		try {
			JSONObject data = new JSONObject();
			data.put("uv", ModelConstants.UV);			
			JSONObject id = new JSONObject();
			id.put("did", did);
			data.put("id", id);

			Object resp = Request.postRequest(USER_URL, data);
			
			// Availability is inferred only from a null reply together with HTTP 404. A found
			// user, any other error status, or an exception all give false, so a network failure
			// reads as "taken".
			if ((resp == null) && (Request.lastErrorCode == 404))
				ret = true;
		
		} catch (Exception e) { 
			e.printStackTrace(); ;
		}
		
		return ret;
	}

	/**
	 * @param user
	 * @param password
	 * @param did
	 * @return int - error code:<br/>
	 * 			19 - Error<br/>
	 * 			17 - Añadido
	 */
	public static int addStvDevice(String user, String password, String did) {
		String USER_URL = "http://backend.example:8080/usr/add-device";
		// Starts as the error code and changes only when res equals "ok".
		int ret_code = RMSCCSTVCApp.ADD_DEVICE_UERROR_CODE;
        
        try {
        	JSONObject data = new JSONObject();
        	data.put("uv", ModelConstants.UV);			
        	data.put("user", user);
        	data.put("passwd", password);
        	JSONObject id = new JSONObject();
        	id.put("dtype", "stv");
        	// dtype "stv" and the "@fake" suffix make this did differ from the same device's phone
        	// registration in addUserDevice.
        	id.put("did", did+"@fake");
        	data.put("id", id);
        	Object resp = Request.postRequest(USER_URL, data);
        	if (resp != null) {
        		JSONObject ret_obj = (JSONObject) resp;
       		
        		// has() guards get(), which would throw on a missing key; a non-string res never
        		// equals "ok".
        		if (ret_obj.has("res") && ret_obj.get("res").equals("ok")) {
        			ret_code = RMSCCSTVCApp.ADD_DEVICE_OK_CODE;
        		} else {
        			// On failure, the server's ec and et are logged when et exists, with ec
        			// falling back to an empty string; the result stays the error code.
        			if (ret_obj.has("et"))
        				Log.d(RMSCCSTVCApp.logTag, "Error code: " + ret_obj.optString("ec") + ": " + ret_obj.getString("et"));
        			// if ! ok entonces hay error							
        		}
        	}
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        
		return ret_code;
			
    }

	/**
	 * @param user
	 * @param password
	 * @param did
	 * @param gmc_reg_id
	 * @return int - error code:<br/>
	 * 			19 - Error<br/>
	 * 			17 - Añadido<br/>
	 * 			18 - Dispositivo ya existe
	 */
	public static int addUserDevice(String user, String password, String did, String gmc_reg_id){
		String ADD_DEVICE_URL = "http://backend.example:8080/usr/add-device";
		int ret_code = RMSCCSTVCApp.ADD_DEVICE_UERROR_CODE;// Error

		try {
			JSONObject data = new JSONObject();			
			data.put("uv", ModelConstants.UV);			 								
			data.put("user", user);
			data.put("passwd", password);
			JSONObject id = new JSONObject();
			id.put("dtype", ModelConstants.ANDROID_PHONE_TYPE);
			id.put("did", did);
			JSONObject extra = new JSONObject();
			// The registration id goes under gcm-reg-id inside id.extra.
			extra.put("gcm-reg-id", gmc_reg_id);
			id.put("extra", extra);
			data.put("id", id);				
			
			Object resp = Request.postRequest(ADD_DEVICE_URL, data);
			
			// A null reply is checked against Request.lastErrorMsg for the server's duplicate-key
			// text on the did index. Only that exact substring yields the duplicate code; other
			// failures keep the error code, and a null lastErrorMsg throws, is caught and also
			// keeps it.
			if (resp != null) {
				JSONObject ret_obj = (JSONObject) resp;
				if (ret_obj.has("res") && ret_obj.get("res").equals("ok"))
					ret_code = RMSCCSTVCApp.ADD_DEVICE_OK_CODE;
				else
					if (ret_obj.has("et"))
						;
			} else
				if ( Request.lastErrorMsg.contains( "E11000 duplicate key error index: ubackend.users.$idx.did" ) )
					ret_code = RMSCCSTVCApp.ADD_DEVICE_DUPLICATE_CODE; // Dispositivo ya existe
					
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret_code;
	}
	

	/*
	 * @param user
	 * @param password
	 * @param did
	 * @param gcm_reg_id
	 */	
	public static void updateGcmRegId(String user, String password, String did, String gcm_reg_id) {
        // The reply is read, but neither outcome changes anything and nothing is returned, so
        // callers cannot tell whether the update took effect.
        String URL = "http://backend.example:8080/usr/modify";
    	
        try {
	    	JSONObject data = new JSONObject();
	    	data.put("uv", ModelConstants.UV);			
	    	data.put("user",user);
            data.put("passwd",password);
	    	JSONObject id = new JSONObject();
	    	// Unlike addUserDevice, the id object carries no dtype, only the did and the extra
	    	// block.
	    	id.put("did", did );
	    	JSONObject extra = new JSONObject();
	    	extra.put("gcm-reg-id", gcm_reg_id);
            id.put("extra", extra);
            data.put("id", id);

            Object resp = Request.postRequest(URL, data);
            if (resp != null) {
			    JSONObject ret_obj = (JSONObject) resp;
			    if (ret_obj.has("res") && ret_obj.get("res").equals("ok"))
                    ;
				else {
				    if (ret_obj.has("et"))
						;
            	    // if ! ok entonces hay error
                }
            }

        } catch (Exception e ) {
	        e.printStackTrace();
        }

    }



	/**
	 * Sends the did both inside id and at the top level with no credentials; true only when res is
	 * "ok".
	 */
	public static boolean removeUserDevice(String did) {
		String REM_DEVICE_URL = "http://backend.example:8080/usr/remove-device";
		boolean ret = false;

		try {
			JSONObject data = new JSONObject();			
			data.put("uv", ModelConstants.UV);	
			JSONObject id = new JSONObject();
			id.put("did", did);
			data.put("id",id);				
			data.put("did", did);
			Object resp = Request.postRequest(REM_DEVICE_URL, data);
			if (resp != null) {
				JSONObject ret_obj = (JSONObject) resp;
				if (ret_obj.has("res") && ret_obj.get("res").equals("ok"))
					ret = true;
				else {
					if (ret_obj.has("et")) {
					}
					// if ! ok entonces hay error							
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}



	/**
	 * Authenticates with user and password and sends the given tags object unchanged; true only
	 * when res is "ok", and a missing res gives false through optString.
	 */
	public static boolean setUserTags(String user, String passwd, JSONObject tags) {
		String SET_TAGS_URL = "http://backend.example:8080/usr/set-tags";
		boolean ret = false;
		
		try {
			JSONObject data = new JSONObject();
			data.put("uv", ModelConstants.UV);
			data.put("user", user);
			data.put("passwd", passwd);

			data.put("tags", tags);

			Object resp = Request.postRequest(SET_TAGS_URL, data);

			if (resp != null) {				
				JSONObject add_tags_resp = (JSONObject) resp;
				if (add_tags_resp != null) {					
					
					if (add_tags_resp.optString("res").equals("ok")) {
						ret = true;
					}
				}
			}
					
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		return ret;
	}

	/**
	 * Same set-tags endpoint, but the user is identified by uid alone, without a password.
	 */
	public static boolean setUserTagsByUID(String uid, JSONObject tags) {
		String SET_TAGS_URL = "http://backend.example:8080/usr/set-tags";
		boolean ret = false;
		
		try {
			JSONObject data = new JSONObject();
			data.put("uv", ModelConstants.UV);
			data.put("uid", uid);

			data.put("tags", tags);

			Object resp = Request.postRequest(SET_TAGS_URL, data);

			if (resp != null) {				
				JSONObject add_tags_resp = (JSONObject) resp;
				if (add_tags_resp != null) {					
					
					if (add_tags_resp.optString("res").equals("ok")) {
						ret = true;
					}
				}
			}
					
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		return ret;
	}


	
	/**
	 * @param user_dst
	 * @param did_src
	 * @param caption
	 * @param text
	 * Invocación notif_ucast para el envío de notificaciones
	 * @return true si el servidor responde OK
	 */
	public static boolean sendChallengeNotif(String user_dst, String did_src, String caption, String text) {
		String URL = "http://backend.example:8080/lua/RMSmartCaps/notif/notif_ucast.lua";
		boolean ret = false;

		try {
			JSONObject data = new JSONObject();
            data.put("user_dst", user_dst);
            // The did_src field gets the app's own RMSCCSTVCApp.deviceID, while the did_src
            // parameter goes into the text instead.
            data.put("did_src", RMSCCSTVCApp.deviceID);
			data.put("caption", UserEntity.username);
			// The text is "challenge;" + did_src + ";" + caption; for example, did_src "abc" and
			// caption "Hi" give "challenge;abc;Hi". The caption field carries the current
			// username.
			data.put("text", "challenge;" + did_src + ";" + caption);

			Object resp = Request.postRequest(URL, data);
			if (resp != null) {
			 	JSONObject ret_obj = (JSONObject) resp;
				// Success is matched on uppercase "OK"; a "KO" reply leaves false, the same as any
				// other value.
				if (ret_obj.has("res") && ret_obj.get("res").equals("OK"))
					ret = true;
                else if (ret_obj.has("res") && ret_obj.get("res").equals("KO"))
                    ret = false;
				}
			} catch (Exception e) { 
                e.printStackTrace();
			}
		return ret;
		}



	/**
	 * @param user_dst
	 * @param did_src
	 * @param caption
	 * @param text
	 * Invocación usr/notify para el envío de notificaciones (mensajes)
     * @return true si el servidor responde ok
	 */
	public static boolean sendChallengeNotif2(String user_dst, String did_src, String caption, String text) {
		String URL = "http://backend.example:8080/usr/notify";
		boolean ret = false;

		try {
			JSONObject data = new JSONObject();
            // Builds the same challenge text as sendChallengeNotif, but posts it to usr/notify
            // with the stored UserEntity username and password, and success here is lowercase
            // "ok".
            data.put("uv", ModelConstants.UV);
            data.put("dest-user", user_dst);
			data.put("caption", UserEntity.username);
			data.put("text", "challenge;" + did_src + ";" + caption);
			data.put("user",UserEntity.username);
            data.put("passwd",UserEntity.password);

			Object resp = Request.postRequest(URL, data);
			if (resp != null) {
			 	JSONObject ret_obj = (JSONObject) resp;
				if (ret_obj.has("res") && ret_obj.get("res").equals("ok"))
					ret = true;
                else if (ret_obj.has("res") && ret_obj.get("res").equals("KO"))
                    ret = false;
				}
			} catch (Exception e) { 
                e.printStackTrace();
			}
		return ret;
		}

	public static boolean upload_photo(String path, String filename, boolean deletePic) {
		// The filename is appended to the publish path unencoded; a character not allowed in a
		// URI, such as a space, makes HttpPost throw, and the catch turns that into false.
		String URL = "http://backend.example:8080/mdbfs/RMSmartCaps/pub/" + filename;
		boolean ret = false;
		File f = new File(path);
		
		
		try{
			HttpParams httpParams = new BasicHttpParams();
			// Connect and read timeouts are both 10 seconds.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			HttpClient client = new DefaultHttpClient(httpParams);
			HttpPost postRequest = new HttpPost(URL);
			
			String usrPass = "USER:PASSWORD";
			String encoding = Base64Coder.encodeString(usrPass);
			// The Authorization header is Basic followed by the Base64Coder encoding of the
			// user:password string.
			postRequest.setHeader("Authorization", "Basic "+encoding);
			// The file contents are sent as image/jpeg whatever their real format.
			FileEntity entity = new FileEntity(f, "image/jpeg");			
			postRequest.setEntity(entity);
			
			HttpResponse response = client.execute(postRequest);

			if (response != null) {
				InputStream is = response.getEntity().getContent(); 
				int sc = response.getStatusLine().getStatusCode();
				// Only status 200 counts as success, so any other code, such as 201, returns
				// false; the file is deleted only on 200 and only when deletePic is set.
				if (sc == 200){
					ret = true;
					if (deletePic && f.exists())
						f.delete();
				}
				is.close();
			}	
			client.getConnectionManager().shutdown();
	  	} catch (Exception e) {
	  		e.printStackTrace();
	  	}
	  	
	  	return ret;
	}
    
    /**
    * <P>
    * Wrapper to get user status on sip.
    * </P>
    * @param sipuser - SIP user to check.
    * @return int - status of the user
    * */
    public static int getSipUserStatus(String sipuser) {
        String URL = "http://backend.example:80/RMCaps/getuserstatus";
        // 0 is what the method returns when the request or the parsing fails.
        lastErrorCode = 0;
        int status = 0;
        InputStream is = null;
        String result = null;
        
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // A form-encoded POST with a fixed SIP domain and the given username.
            nameValuePairs.add(new BasicNameValuePair("domain", "sip.example"));
            nameValuePairs.add(new BasicNameValuePair("username", sipuser));
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(URL);            
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        }
        
        catch (Exception e) {
            try {
                e.printStackTrace();    
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
            // A failed request sets NO_INTERNET_CONNECTION_ERROR and returns 0 before reading
            // anything, so is is non-null in the steps below.
            lastErrorCode = ModelConstants.NO_INTERNET_CONNECTION_ERROR;
            return status;
        }
        
        try {
            // The body is read as ISO-8859-1 with an 8192-character buffer.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8192);
            StringBuilder sb = new StringBuilder();
            String line = null;
            // The first line is appended even when readLine returns null, so an empty body becomes
            // "null\n"; the JSONArray parse then throws and 0 is returned.
            sb.append(reader.readLine() + "\n");

            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            result = sb.toString();
        }                            

        catch (Exception e) {
            try {
                e.printStackTrace();    
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        finally {
            try {
                is.close();
            } catch (IOException e) {}
        }
                       
        try {
            // Expects an array of objects with username, name and status. Each entry overwrites
            // status, so statuses "1" then "3" give 3. A missing field throws and keeps the status
            // set by earlier entries.
            JSONArray jArray = new JSONArray(result);             
            for (int i=0; i < jArray.length(); i++) {
            	JSONObject json_data = jArray.getJSONObject(i);
            	String username =  json_data.getString("username");
            	String name  = json_data.getString("name");
                status = Integer.parseInt(json_data.getString("status"));
            }
        }
   
        catch(JSONException e) {
            e.printStackTrace();
        }

        catch(ParseException e1) {
            e1.printStackTrace();
        }

        catch(Exception e2) {
            e2.printStackTrace();
        }
        return status;                        
    }
    
    /**
     * Posts the user and the regsip flag; true only when res is uppercase "OK".
     */
    public static boolean updateRegsip(String user, boolean regsip) {
		String URL = "http://backend.example:8080/lua/RMSmartCaps/user/update_regsip.lua";
        boolean ret = false;
		
		try {
			JSONObject data = new JSONObject();
			data.put("user", user);
			data.put("regsip", regsip);
			Object resp = Request.postRequest(URL, data);

			if (resp != null) {				
				JSONObject is_regsip_resp = (JSONObject) resp;
				if (is_regsip_resp != null) {					
					
					if (is_regsip_resp.optString("res").equals("OK")) {
						ret = true;
					}
				}
			}
					
		} catch (Exception e) {
			e.printStackTrace();
        }		
		
		return ret;
	}
    
    public static boolean isRegisteredOnSip(String user) {
		String URL = "http://backend.example:8080/lua/RMSmartCaps/user/is_registered_on_sip.lua";
        boolean ret = false;
		
		try {
			JSONObject data = new JSONObject();
			data.put("user", user);
			Object resp = Request.postRequest(URL, data);

			if (resp != null) {				
				JSONObject is_regsip_resp = (JSONObject) resp;
				if (is_regsip_resp != null) {					
					
					// Needs both res "OK" and a true regsip; optBoolean gives false when regsip is
					// absent.
					if (is_regsip_resp.optString("res").equals("OK") && is_regsip_resp.optBoolean("regsip")) {
						ret = true;
					}
				}
			}
					
		} catch (Exception e) {
			e.printStackTrace();
        }		
		
		return ret;
	}
	
	
    
}
