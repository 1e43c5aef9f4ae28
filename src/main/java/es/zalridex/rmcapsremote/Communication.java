/*
 * Talks to a TV's web service over HTTP. A ControlPoint finds TVs by SSDP, their XML device
 * descriptions give the friendly name, Application-URL and model year, and then connect,
 * disconnect and queued messages are posted. The static fields tvIp, port, tvYear and tvAppURL are
 * shared state: discovery and the description readers fill them, and the send methods build their
 * URLs from them. A non-null tvAppURL takes priority; otherwise the URL is tvIp plus port plus the
 * tvURI path chosen by tvYear. lastSC and lastReasonPhrase record the status of the latest
 * request.
 */
package es.zalridex.rmcapsremote;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.parser.JaxpParser;
import org.json.JSONObject;

public class Communication {

	private static ControlPoint cp;

	/**
	 * Appended to every connect, disconnect and queue URL.
	 */
	public final static String tvAppID = "121399000101";
	/**
	 * Used by obtainTvYear and by every URL build when tvAppURL is null, so it has to be set
	 * first.
	 */
	public static String tvIp = null;
	public static String port = ":80";
	/**
	 * Defaults to 2012. It changes only when a description's ProductCap contains "2012" or "2013".
	 */
	public static int tvYear = 2012;
	public static String tvAppURL = null;
	/**
	 * -1 is set before each POST and stays -1 when no response arrives, for example when the
	 * connection is refused.
	 */
	public static int lastSC = -1;
	private static String lastReasonPhrase = "";
	/**
	 * A 401 from the TV is asked again after AUTH_RETRY_DELAY ms, at most AUTH_RETRIES times.
	 */
	private static final int AUTH_RETRIES = 5;
	private static final long AUTH_RETRY_DELAY = 1000;

	/**
	 * A new client is created for every request, with 10 s connect and 10 s read timeouts.
	 */
	protected static HttpClient configureClient() {
	    HttpParams params = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(params, 10000);
	    HttpConnectionParams.setSoTimeout(params, 10000);
	    HttpClient client = new DefaultHttpClient(params);
	    return client;
	}

	/**
	 * Returns true only for HTTP 200. The body is never read; its stream is opened only so the
	 * finally block can close it. A refused connection is swallowed silently and returns false.
	 */
	protected static boolean sendConnection(HttpPost postRequest) {
		boolean ret = false;
		
		InputStream istream = null;

		lastSC = -1;
		lastReasonPhrase = "";

		try {
			HttpClient client = configureClient();    
			HttpResponse response = client.execute(postRequest);    

			if (response != null) {
				istream = response.getEntity().getContent();
				lastSC = response.getStatusLine().getStatusCode();
				lastReasonPhrase = response.getStatusLine().getReasonPhrase();
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					ret = true;
				else
					ret = false;

			} else { 
				//ERROR
				ret = false;
			}
		} catch (HttpHostConnectException hhce) {

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (istream != null) {
				try {
					istream.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		return ret;
	}

	/**
	 * Same as the other overload, except that a refused connection is turned into a local exit
	 * message, so the app reacts as though the TV had ended the session.
	 */
	protected static boolean sendConnection(HttpPost postRequest, Context context) {
		boolean ret = false;
		
		InputStream istream = null;

		lastSC = -1;
		lastReasonPhrase = "";

		try {
			HttpClient client = configureClient();    
			HttpResponse response = client.execute(postRequest);    

			if (response != null) {
				istream = response.getEntity().getContent();
				lastSC = response.getStatusLine().getStatusCode();
				lastReasonPhrase = response.getStatusLine().getReasonPhrase();
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					ret = true;
				else
					ret = false;

			} else { 
				//ERROR
				ret = false;
			}
		} catch (HttpHostConnectException hhce) {
			// Only failures whose message contains "refused" trigger the exit; other connect
			// failures just return false.
			if(hhce.getLocalizedMessage().contains("refused")) {
				try {
					// Builds {"method": METHOD_EXIT, "params": {"msg": <connection_lost text>}}
					// and passes it to SmartTVMessage.parseMessage.
					JSONObject json = new JSONObject();
			    	json.put("method", SmartTVMessage.METHOD_EXIT);
			    	
			    	JSONObject params = new JSONObject();
			    	params.put("msg", context.getResources().getString(R.string.connection_lost));
			    	
			    	json.put("params", params);
			    	SmartTVMessage.parseMessage(json.toString(), context);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
		    	
			}
		} catch (Exception e) {
			//ERROR
			e.printStackTrace();
		} finally {
			if (istream != null) {
				try {
					istream.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		return ret;
	}

	/**
	 * Each SSDP response triggers a GET of the device description. Results reach the UI through
	 * runOnUiThread, so context has to be an Activity for the cast to succeed.
	 */
	public static void unpnStart(final Context context) {
		cp = new ControlPoint();
		String SERVICE_TYPE_FILTER = "urn:samsung.com:service:MultiScreenService:1";

		SearchResponseListener searchResponseListener = new SearchResponseListener() {
			public void deviceSearchResponseReceived(SSDPPacket ssdpPacket) {
				
				final String ip = ssdpPacket.getRemoteAddress();
				String tvLocation = ssdpPacket.getLocation();
				HttpGet getRequest = new HttpGet(tvLocation);
				try {
					HttpClient client = configureClient();    
					HttpResponse response = client.execute(getRequest);
					
					lastSC = response.getStatusLine().getStatusCode();
					lastReasonPhrase = response.getStatusLine().getReasonPhrase();
					
					if(response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// Every responding TV overwrites tvAppURL, so the last one to answer wins.
						Header headers[] = response.getHeaders("Application-URL");
						if (headers != null) {
							if(headers.length > 0)
								tvAppURL = headers[0].getValue();
						}
						JaxpParser parser = new JaxpParser();
						InputStream is   = response.getEntity().getContent();
						Node rootNode  = parser.parse(is);
						client.getConnectionManager().shutdown();
						Node dn = rootNode.getNode("device");
						if(dn != null) {
							// The name and address go to the UI thread, because this callback runs
							// on the discovery thread.
							final String friendly = dn.getNodeValue("friendlyName");
							((Activity)context).runOnUiThread (new TVDiscoverRunnable(friendly, ip));
							
							// "2012" is checked first, so a value containing both years picks
							// 2012. A value containing neither leaves tvYear unchanged.
							String str = dn.getNodeValue("sec:ProductCap");
							if(str.contains("2012"))
								tvYear = 2012;
							else if(str.contains("2013"))
								tvYear = 2013;
						}

					} else if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
						// On a 401, discovery is restarted with the same filter and no retry
						// limit, unlike the AUTH_RETRIES paths.
						if(cp != null) {
							cp.stop();
						}
						cp.start(SERVICE_TYPE_FILTER);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}   
		};
		cp.addSearchResponseListener(searchResponseListener);  

		if (cp != null)  {
			cp.start(SERVICE_TYPE_FILTER);
		}
	}

	/**
	 * Stops discovery and clears cp. The next unpnStart builds a fresh ControlPoint.
	 */
	public static void unpnStop() {
		if(cp != null) {
			cp.stop();
			cp = null;
		}
	}

	/**
	 * Reads the description on port 7676 and updates tvYear only for a 2012 or 2013 match. A 401
	 * repeats the request, at most AUTH_RETRIES times.
	 */
	public static void obtainTvYear() {
		obtainTvYear(AUTH_RETRIES);
	}

	/**
	 * retries is the number of repeats left. The public call passes 5, so up to 6 requests are
	 * made, with 1 s of sleep before each repeat.
	 */
	private static void obtainTvYear(int retries) {
		// The description is read from fixed port 7676, not from port.
		String tvLocation =  "http://"+tvIp+":7676/smp_2_";
		HttpGet getRequest = new HttpGet(tvLocation);
		try {
			HttpClient client = configureClient();    
			HttpResponse response = client.execute(getRequest);
			
			lastSC = response.getStatusLine().getStatusCode();
			lastReasonPhrase = response.getStatusLine().getReasonPhrase();
			
			if(response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JaxpParser parser = new JaxpParser();
				InputStream is   = response.getEntity().getContent();
				Node rootNode  = parser.parse(is);
				client.getConnectionManager().shutdown();
				Node dn = rootNode.getNode("device");
				if(dn != null) {
					String str = dn.getNodeValue("sec:ProductCap");
					if(str.contains("2012"))
						tvYear = 2012;
					else if(str.contains("2013"))
						tvYear = 2013;
				}

			} else if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED && retries > 0) {
				// Sleeps on the calling thread, which is blocked for up to about 5 s across all
				// retries.
				Thread.sleep(AUTH_RETRY_DELAY);
				obtainTvYear(retries - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first Application-URL header, or null when absent or on error. A 401 repeats the
	 * request, at most AUTH_RETRIES times.
	 */
	public static String getTvAppURL(String tvLocation) {
		return getTvAppURL(tvLocation, AUTH_RETRIES);
	}

	/**
	 * A 200 with no Application-URL header falls through and returns null.
	 */
	private static String getTvAppURL(String tvLocation, int retries) {
		String aux = null;
		
		HttpGet getRequest = new HttpGet(tvLocation);
		try {
			HttpClient client = configureClient();    
			HttpResponse response = client.execute(getRequest);
			
			lastSC = response.getStatusLine().getStatusCode();
			lastReasonPhrase = response.getStatusLine().getReasonPhrase();
			
			if(response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Header headers[] = response.getHeaders("Application-URL");
				if (headers != null) {
					if(headers.length > 0) {
						aux = headers[0].getValue();
						return aux;
					}
					
				}
			} else if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED && retries > 0) {
				Thread.sleep(AUTH_RETRY_DELAY);
				// The result of the retry chain is returned as is, so a final 401 gives null.
				aux = getTvAppURL(tvLocation, retries - 1);
				return aux;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return aux;
	}
	
	/**
	 * Returns the device friendlyName, or null when there is no device node or on error. A 401
	 * repeats the request, at most AUTH_RETRIES times.
	 */
	public static String getTvFriendlyName(String tvLocation) {
		return getTvFriendlyName(tvLocation, AUTH_RETRIES);
	}

	/**
	 * A 200 whose description has no device node returns null, as does any parse or network
	 * exception.
	 */
	private static String getTvFriendlyName(String tvLocation, int retries) {
		String aux = null;
		
		HttpGet getRequest = new HttpGet(tvLocation);
		try {
			HttpClient client = configureClient();    
			HttpResponse response = client.execute(getRequest);
			
			lastSC = response.getStatusLine().getStatusCode();
			lastReasonPhrase = response.getStatusLine().getReasonPhrase();
			
			if(response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JaxpParser parser = new JaxpParser();
				InputStream is   = response.getEntity().getContent();
				Node rootNode  = parser.parse(is);
				client.getConnectionManager().shutdown();
				Node dn = rootNode.getNode("device");
				if(dn != null) {
					aux = dn.getNodeValue("friendlyName");
					return aux;
				}

			} else if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED && retries > 0) {
				Thread.sleep(AUTH_RETRY_DELAY);
				aux = getTvFriendlyName(tvLocation, retries - 1);
				return aux;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return aux;
	}

	/**
	 * Returns RMSCCSTVCApp.CONECTAR_ID on HTTP 200, otherwise -1.
	 */
	public static int connectToSmartTV() {
		int ret = -1;

		String url;
		if(tvAppURL != null) {
			url = tvAppURL+tvAppID+"/connect";
		} else {
			String[] uri = tvURI();
			url = "http://"+tvIp+port+uri[0]+"connect";
		}
		HttpPost postRequest = new HttpPost(url);
		postRequest.addHeader("SLDeviceID", RMSCCSTVCApp.deviceID);
		postRequest.addHeader("VendorID", "VenderMe");
		postRequest.addHeader("DeviceName", RMSCCSTVCApp.deviceModel);
		postRequest.addHeader("ProductID", "SMARTDev");
		postRequest.addHeader("Content-Type", "application/json");

		// Uses the overload without a context, so a refused connect returns -1 and does not fire
		// the exit message.
		if(sendConnection(postRequest)) 
			ret = RMSCCSTVCApp.CONECTAR_ID;
		
		return ret;
	}

	/**
	 * Posts to the disconnect endpoint. Because the context overload is used, a refused connection
	 * also triggers the exit message.
	 */
	public static boolean disconnectSmartTV(Context context) {
		String url;
		if(tvAppURL != null) {
			url = tvAppURL+tvAppID+"/disconnect";
		} else {
			String[] uri = tvURI();
			url = "http://"+tvIp+port+uri[0]+"disconnect";
		}
		HttpPost postRequest = new HttpPost(url);
		postRequest.addHeader("sldeviceid", RMSCCSTVCApp.deviceID);
		
		return sendConnection(postRequest, context);
	}

	/**
	 * Posts message.JSONData() as the JSON body to the queue endpoint. Any exception while
	 * building the body returns false without sending.
	 */
	public static boolean sendMessage(DeviceMessage message, Context context) {
		boolean ret = false;

		String url;
		if(tvAppURL != null) {
			url = tvAppURL+tvAppID+"/queue";
		} else {
			String[] uri = tvURI();
			url = "http://"+tvIp+port+uri[0]+"queue";
		}
		

		HttpPost postRequest = new HttpPost(url);
		postRequest.addHeader("sldeviceid", RMSCCSTVCApp.deviceID);
		
		postRequest.addHeader("content-type", "json");
		
		
		JSONObject data;
		try {
			data = message.JSONData();
			StringEntity bodyEntity = new StringEntity(data.toString());
			// Sets the application/json content type on the entity, next to the lowercase "json"
			// header added earlier.
			bodyEntity.setContentType(new BasicHeader("Content-Type", "application/json") ); 
			postRequest.setEntity(bodyEntity);
			ret = sendConnection(postRequest, context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;

	}

	/**
	 * Returns the base path, the device-queue suffix and the group-queue suffix. Only index 0 is
	 * used here. Any year other than 2013 gets the 2012 layout.
	 */
	public static String[] tvURI() {
		String[] tvUris = new String[3];

		switch (Communication.tvYear) {
		case 2012:
			tvUris[0] = "/ws/app/"+tvAppID+"/";
			tvUris[1] = "queue/device/";
			tvUris[2] = "queue/group/";
			break;
		case 2013:
			tvUris[0] = "/ws/apps/"+tvAppID+"/";
			tvUris[1] = "queue/devices/";
			tvUris[2] = "queue/groups/";
			break;

		default:
			tvUris[0] = "/ws/app/"+tvAppID+"/";
			tvUris[1] = "queue/device/";
			tvUris[2] = "queue/group/";
			break;
		}

		return tvUris;
	}



}
