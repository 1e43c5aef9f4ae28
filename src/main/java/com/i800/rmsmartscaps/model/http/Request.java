/*
 * Sends HTTP requests to the server with a fresh DefaultHttpClient for each call and turns the
 * reply into a JSONObject, JSONArray, byte array or User, with null on failure. Each public method
 * builds an HttpGet or HttpPost and hands it to one of three private parsers, which reset and then
 * set the static lastErrorCode and lastErrorMsg. Callers must read those fields right after the
 * call, because the next request overwrites them and all threads share them. A JSON object reply
 * with a non-empty "ec" is treated as an error by parseError, which maps the server's error tag to
 * a ModelConstants code.
 */
package com.i800.rmsmartscaps.model.http;

import android.util.Log;

import com.i800.rmsmartscaps.helpers.StreamsHelper;
import com.i800.rmsmartscaps.model.crypt.Base64Coder;
import com.i800.rmsmartscaps.model.entity.User;
import com.i800.rmsmartscaps.model.json.JSONEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request methods to perform to the server.
 * 
 */
public class Request {

	//HTTP errors
	private static final String MISSING_ERROR_STRING = "E_MISSING"; 
	private static final String TYPE_ERROR_STRING = "E_TYPE";
	private static final String DB_ERROR_STRING = "E_DB";
	private static final String NO_MATCH_ERROR_STRING = "E_NO_MATCH";
	private static final String RANGE_ERROR_STRING = "E_RANGE";
	private static final String PERMISSION_ERROR_STRING = "E_PERMISSION";
	private static final String REFUSED_OP_ERROR_STRING = "E_REFUSED";
	private static final String DUP_ERROR_STRING = "E_DUP";
	private static final String DEVICE_ERROR_STRING = "E_DEV";
	
	//error keys in JSON responses
	private static final String ERROR_MSG_KEY = "et"; //error message
	private static final String ERROR_CODE_KEY = "ec"; //error code
	
	/**
	 * Reset to 0 at the start of every parse, then set to a ModelConstants code, or to the HTTP
	 * status 404 by parseResponse.
	 */
	public static int lastErrorCode = 0;
	/**
	 * Null until the first parse. Each parse resets it to empty, and it is filled with the "et"
	 * text only when parseError finds an error.
	 */
	public static String lastErrorMsg;
	
	/**
	 * Perform a POST request to a given url for a given JSONObject and get the JSON response as an Object
	 * 
	 * @param url the url to perform the request to
	 * @param body the JSONObejct with the data to send
	 * @return a generic Object from a JSON response to convert later
	 */
	public static Object postRequest(String url, JSONObject body) {
		
        HttpPost httppost = new HttpPost(url);
        
        try {
        	// The body is encoded as UTF-8 and the header declares the same charset, so the server
        	// decodes the bytes the way they were written.
        	StringEntity bodyEntity = new StringEntity(body.toString(), HTTP.UTF_8);
        	bodyEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json; charset=UTF-8"));
        	httppost.setEntity(bodyEntity);
        } catch(Exception e) {
			e.printStackTrace();
			// No parse method runs on this early null, so lastErrorCode and lastErrorMsg keep
			// whatever the previous call left in them.
			return null;
        }
        
        return parseResponse(httppost);
        
	}
	
/**
 * Same flow as postRequest(String, JSONObject), but it adds an HTTP Basic Authorization header
 * built from the fixed credential string below.
 */
public static Object postRequestWithAuth(String url, JSONObject body) {
		
		String credential = "USERNAME:PASSWORD";
        String base64 = Base64Coder.encodeString(credential);        
        
        HttpPost httppost = new HttpPost(url);
        
        httppost.setHeader("Authorization", "Basic " + base64);
        
        try {
        	StringEntity bodyEntity = new StringEntity(body.toString(), HTTP.UTF_8);
        	bodyEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json; charset=UTF-8"));
        	httppost.setEntity(bodyEntity);
        } catch(Exception e) {
			e.printStackTrace();
			return null;
        }
        
        return parseResponse(httppost);
        
	}
	
	/**
	 * Sends raw bytes under a custom content type and parses the reply with parseResponseCrypt, so
	 * a non-JSON reply comes back as a byte array instead of an error.
	 */
	public static Object postRequest(String url, byte[] body) {
				
        HttpPost httppost = new HttpPost(url);
        
        try {
        	httppost.setHeader("Content-Type", "application/ubk-raus");       	
        	ByteArrayEntity bae = new ByteArrayEntity(body);
        	httppost.setEntity(bae);
        	
        } catch(Exception e) {
			e.printStackTrace();
			// Unlike the JSON variants, this failure path sets UNKNOWN_ERROR_CODE before returning
			// null.
			lastErrorCode = ModelConstants.UNKNOWN_ERROR_CODE;
			return null;
        }
        
        return parseResponseCrypt(httppost);
        
	}
	
	/**
	 * Perform a POST request to a given url for a give JSONObject and get a User entity as the response.
	 * 
	 * @param url the url to perform the request to
	 * @param body the JSONObejct with the data to send
	 * @return a new User entity, or null on a 404 response or an error.
	 */
	public static Object postRequestUsr(String url, JSONObject body) {
		
        HttpPost httppost = new HttpPost(url);
        Object ret = null;
        
        // The phone type is put into the caller's own JSONObject, so the caller still sees that
        // key afterwards. put also replaces any value already stored under it.
        try {
        	//hardcode device type
        	body.put(User.USER_PHONE_TYPE_KEY, ModelConstants.ANDROID_PHONE_TYPE);
        	httppost.setEntity(new JSONEntity(body));
        } catch(UnsupportedEncodingException e){
			e.printStackTrace();
			lastErrorCode = ModelConstants.UNKNOWN_ERROR_CODE;
			return ret;
        } catch(JSONException e) {
        	e.printStackTrace();
			lastErrorCode = ModelConstants.UNKNOWN_ERROR_CODE;
			return ret;
        }
        
        // parseResponseUsr never reads the body, so any reply other than 404 yields an empty new
        // User.
        ret = parseResponseUsr(httppost);
        return ret;
        
	}

	/**
	 * Perform a GET request for a given url
	 * 
	 * @param url the url to perform the request to
	 * @return a JSONObject or JSONArray from the response, or null
	 */
	public static Object getRequest(String url) {
		
		HttpGet httpGet = new HttpGet(url);
        
        return parseResponse(httpGet);
		
	}
	
	/**
	 * Unlike parseResponse there is no 404 check. A body starting with "{" becomes a JSONObject
	 * that is passed to parseError, and any other body is returned as bytes.
	 */
	private static Object parseResponseCrypt(HttpRequestBase request) {
		
		lastErrorCode = ModelConstants.NO_ERROR_CODE;
		Object ret = null;
		lastErrorMsg = "";
				
		HttpClient httpClient = new DefaultHttpClient();
		InputStream is = null;
		
		try {
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
						
			if(entity != null) {
				
				is = entity.getContent();
				String txtResponse = StreamsHelper.streamToString(is);
				
				if(txtResponse.startsWith("{")) {
					ret = new JSONObject(txtResponse);
					if(parseError((JSONObject)ret)) {
						// parseError has already stored the message in lastErrorMsg, so here it is
						// only logged.
						Log.e("HttpRequest", ((JSONObject)ret).optString(ERROR_MSG_KEY));
						ret = null;
					}
				} else {
					// The reply has already been turned into a String, so these bytes are that
					// text re-encoded in the platform default charset, not necessarily the bytes
					// that were received.
					ret = txtResponse.getBytes();
				}
				
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			lastErrorCode = ModelConstants.UNKNOWN_ERROR_CODE;
		} catch (IOException e) {
			e.printStackTrace();
			// Network failures are told apart by the package of the exception class. A
			// java.net.UnknownHostException, for example, gives NO_INTERNET_CONNECTION_ERROR,
			// while a plain java.io.IOException gives UNKNOWN_ERROR_CODE.
			if( e.getClass().getPackage().getName().contains("org.apache.http.conn") ||
				e.getClass().getPackage().getName().contains("java.net") ) {
				lastErrorCode = ModelConstants.NO_INTERNET_CONNECTION_ERROR;
			} else {
				lastErrorCode = ModelConstants.UNKNOWN_ERROR_CODE;
			}
		} catch(JSONException e) {
			e.printStackTrace();
			lastErrorCode = ModelConstants.UNKNOWN_ERROR_CODE;
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
			// Each call owns its client, so its connection manager is shut down here on every
			// path.
			httpClient.getConnectionManager().shutdown();
		}
		
		return ret;
		
	}
	
	private static Object parseResponse(HttpRequestBase request) {
		
		lastErrorCode = ModelConstants.NO_ERROR_CODE;
		Object ret = null;
		lastErrorMsg = "";
				
		HttpClient httpClient = new DefaultHttpClient();
		InputStream is = null;
		
		try {
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			
			final int responseCode = response.getStatusLine().getStatusCode();
			// A 404 returns null with lastErrorCode set to 404 before the body is read, and the
			// finally block still shuts the client down.
			if(responseCode == 404) {
				lastErrorCode = 404;
				return null;
			}
			
			// With no entity the result is null while lastErrorCode stays 0.
			if(entity != null) {
				
				is = entity.getContent();
				String txtResponse = StreamsHelper.streamToString(is);
				
				// Only the first character is tested, so a body with leading whitespace before the
				// brace or bracket falls through to the unknown-error branch.
				if(txtResponse.startsWith("{")) {
					ret = new JSONObject(txtResponse);
					if(parseError((JSONObject)ret)) {
						lastErrorMsg = ((JSONObject)ret).optString(ERROR_MSG_KEY);
						ret = null;
					}
				} else if(txtResponse.startsWith("[")) {
					ret = new JSONArray(txtResponse);
				} else {
					// Any other body, including an empty one, gives null with UNKNOWN_ERROR_CODE.
					lastErrorCode = ModelConstants.UNKNOWN_ERROR_CODE;
				}
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			lastErrorCode = ModelConstants.UNKNOWN_ERROR_CODE;
		} catch (IOException e) {
			e.printStackTrace();
			if( e.getClass().getPackage().getName().contains("org.apache.http.conn") ||
				e.getClass().getPackage().getName().contains("java.net") ) {
				lastErrorCode = ModelConstants.NO_INTERNET_CONNECTION_ERROR;
			} else {
				lastErrorCode = ModelConstants.UNKNOWN_ERROR_CODE;
			}
		} catch(JSONException e) {
			e.printStackTrace();
			lastErrorCode = ModelConstants.UNKNOWN_ERROR_CODE;
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
			httpClient.getConnectionManager().shutdown();
		}
		
		return ret;
		
	}

	/**
	 * Only the status line is used. A 404 gives null with lastErrorCode left at 0, and any other
	 * status gives a new empty User. The body is never read, so is stays null and nothing is
	 * closed in finally.
	 */
	private static Object parseResponseUsr(HttpRequestBase request) {
		
		lastErrorCode = ModelConstants.NO_ERROR_CODE;
		Object ret = null;
		lastErrorMsg = "";
				
		HttpClient httpClient = new DefaultHttpClient();
		InputStream is = null;
		
		try {
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			
			final int responseCode = response.getStatusLine().getStatusCode();
			if(responseCode == 404) {
				return null;
			}
			ret = new User();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			lastErrorCode = ModelConstants.UNKNOWN_ERROR_CODE;
		} catch (IOException e) {
			e.printStackTrace();
			if( e.getClass().getPackage().getName().contains("org.apache.http.conn") ||
				e.getClass().getPackage().getName().contains("java.net") ) {
				lastErrorCode = ModelConstants.NO_INTERNET_CONNECTION_ERROR;
			} else {
				lastErrorCode = ModelConstants.UNKNOWN_ERROR_CODE;
			}
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
			httpClient.getConnectionManager().shutdown();
		}
		
		return ret;
		
	}
	
	/**
	 * Returns true when "ec" is non-empty, and optString gives "" for a missing key, so a reply
	 * without "ec" counts as success. The "et" text is searched for each known tag first, and the
	 * "ec" value is compared exactly only if no tag is found. For example, et "E_DUP nick" gives
	 * HTTP_DUP_ERROR_CODE whatever ec holds, while et "" with ec "E_DB" gives HTTP_DB_ERROR_CODE.
	 */
	private static final boolean parseError(JSONObject response) {
		
		String et = response.optString(ERROR_CODE_KEY);
		if(!et.equals("")) {
			//There is some error in response
			String msg = response.optString(ERROR_MSG_KEY);
			// Because contains is used and the first match wins, a message holding two tags such
			// as "E_TYPE" and "E_DB" maps to the one tested earlier, here HTTP_TYPE_ERROR_CODE.
			if(msg.contains(MISSING_ERROR_STRING)) {
				lastErrorCode = ModelConstants.HTTP_MISSING_ERROR_CODE;
			} else if(msg.contains(TYPE_ERROR_STRING)) {
				lastErrorCode = ModelConstants.HTTP_TYPE_ERROR_CODE;
			} else if(msg.contains(DB_ERROR_STRING)) {
				lastErrorCode = ModelConstants.HTTP_DB_ERROR_CODE;
			} else if(msg.contains(NO_MATCH_ERROR_STRING)) {
				lastErrorCode = ModelConstants.HTTP_NO_MATCH_ERROR_CODE;
			} else if(msg.contains(RANGE_ERROR_STRING)) {
				lastErrorCode = ModelConstants.HTTP_RANGE_ERROR_CODE;
			} else if(msg.contains(PERMISSION_ERROR_STRING)) {
				lastErrorCode = ModelConstants.HTTP_PERMISSION_ERROR_CODE;
			} else if(msg.contains(REFUSED_OP_ERROR_STRING)) {
				lastErrorCode = ModelConstants.HTTP_REFUSED_OP_ERROR_CODE;
			} else if(msg.contains(DUP_ERROR_STRING)) {
				lastErrorCode = ModelConstants.HTTP_DUP_ERROR_CODE;
			} else if(msg.contains(DEVICE_ERROR_STRING)) {
				lastErrorCode = ModelConstants.HTTP_DEVICE_ERROR_CODE;
			} else if(et.equals(MISSING_ERROR_STRING)) {
				lastErrorCode = ModelConstants.HTTP_MISSING_ERROR_CODE;
			} else if(et.equals(TYPE_ERROR_STRING)) {
				lastErrorCode = ModelConstants.HTTP_TYPE_ERROR_CODE;
			} else if(et.equals(DB_ERROR_STRING)) {
				lastErrorCode = ModelConstants.HTTP_DB_ERROR_CODE;
			} else if(et.equals(NO_MATCH_ERROR_STRING)) {
				lastErrorCode = ModelConstants.HTTP_NO_MATCH_ERROR_CODE;
			} else if(et.equals(RANGE_ERROR_STRING)) {
				lastErrorCode = ModelConstants.HTTP_RANGE_ERROR_CODE;
			} else if(et.equals(PERMISSION_ERROR_STRING)) {
				lastErrorCode = ModelConstants.HTTP_PERMISSION_ERROR_CODE;
			} else if(et.equals(REFUSED_OP_ERROR_STRING)) {
				lastErrorCode = ModelConstants.HTTP_REFUSED_OP_ERROR_CODE;
			} else if(et.equals(DUP_ERROR_STRING)) {
				lastErrorCode = ModelConstants.HTTP_DUP_ERROR_CODE;
			} else if(et.equals(DEVICE_ERROR_STRING)) {
				lastErrorCode = ModelConstants.HTTP_DEVICE_ERROR_CODE;
			} else {
				lastErrorCode = ModelConstants.UNKNOWN_ERROR_CODE;
			}
			
			// Set on every error, so callers can show the server's text even when the code is
			// UNKNOWN_ERROR_CODE.
			lastErrorMsg = msg;
			
			return true;
		}
		
		return false;
	}
}
