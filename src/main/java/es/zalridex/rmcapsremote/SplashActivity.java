/*
 * Startup screen of a TV remote. It stores phone and network details in static fields of
 * RMSCCSTVCApp and registers for cloud messaging on a worker thread. It then offers three ways to
 * reach a TV: UPnP discovery, a saved favourites list, or a typed IP address. Each connect action
 * leaves the address in Communication.tvIp and Communication.port and calls conectar(), which runs
 * a ConnectionTask in the background. On success the TV is added to favourites and
 * ControllerActivity opens. Favourites are read from a private JSON file in onCreate and written
 * back, or the file deleted, in onDestroy.
 */
package es.zalridex.rmcapsremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	/**
	 * Rows are maps keyed device_name and device_ip. A new adapter is created in each onCreate,
	 * and it is cleared in onDestroy and when the discovery dialog is cancelled.
	 */
	public static SimpleListAdapter discoveredDevicesAdapter;
	/**
	 * Loaded from the JSON file by getFavorites and persisted by saveFavorites in onDestroy. Its
	 * "favourites" key makes getView enable the long-press delete mode for these rows.
	 */
	public static SimpleListAdapter favouriteDevicesAdapter;
	/**
	 * Set in the constructor to this activity and used as the Context for dialogs, adapters,
	 * toasts and the progress dialog.
	 */
	private Context splashContext;
	/**
	 * Holds whichever list dialog, discovered or favourites, was shown last, so a successful
	 * connection or the deletion of the last favourite can dismiss it.
	 */
	private AlertDialog listAD;
	/**
	 * Contents returned by AppFiles.readFile for the favourites file; only the first element is
	 * parsed as JSON.
	 */
	private String[] favoritos;
	/**
	 * True from descubreDisp until a discovery result reaches onPostExecute; ConnectionTask reads
	 * it to pick the progress message.
	 */
	private boolean buscando;
	
	/**
	 * Counts live instances: incremented in onCreate and decremented in onDestroy.
	 */
	public static int splashIsRunning = 0;
	
	public SplashActivity()
	{
		super();
		splashContext = this;
		buscando = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Crashlytics.start(this);
		
		setContentView(R.layout.activity_splash);
		
		splashIsRunning += 1;
		
		// Zero makes the next CONECTAR_ID task fetch the TV year again.
		Communication.tvYear = 0;
		
		// If Wi-Fi is off this shows a blocking dialog, but onCreate still carries on with the
		// setup below.
		checkWifiConnection();
		
		// The adapter keeps this same list object, so later addItem and removeItem calls change
		// what it displays.
		ArrayList<HashMap<String, String>> ddListAdapter = new ArrayList<HashMap<String, String>>();
		// Both adapters share the row layout and map name, IP and the connect button; only the
		// third key differs, and getView checks it to enable delete mode.
		discoveredDevicesAdapter = new SimpleListAdapter(splashContext, ddListAdapter,
                R.layout.devices_list_item,
                new String[] { "device_name", "device_ip", "discovered" }, new int[] {
                        R.id.device_name, R.id.device_ip, R.id.connect_bt });
		
		ArrayList<HashMap<String, String>> favListAdapter = new ArrayList<HashMap<String, String>>();
		favouriteDevicesAdapter = new SimpleListAdapter(splashContext, favListAdapter,
                R.layout.devices_list_item,
                new String[] { "device_name", "device_ip", "favourites" }, new int[] {
                        R.id.device_name, R.id.device_ip, R.id.connect_bt });
		
		/*
		 * Obtención de datos del dispositivo móvil.
		 */
		
		DisplayMetrics outMetrics = new DisplayMetrics ();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(outMetrics);
	
		PackageManager pm = getPackageManager();
		try {
			// Falls back to an empty string if the package lookup fails, so versionName is not
			// left null.
			RMSCCSTVCApp.versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			RMSCCSTVCApp.versionName = "";
			e.printStackTrace();
		}
		
		String mDeviceID = null;
		if(mDeviceID == null)
		{
			// Prefers the telephony device ID and falls back to Settings.Secure.ANDROID_ID when
			// that returns null.
			final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			mDeviceID = 	telephonyManager.getDeviceId();
		    if(mDeviceID == null)
		    {
		    	mDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		    }
		}
		
		RMSCCSTVCApp.deviceID = mDeviceID;
		RMSCCSTVCApp.deviceModel = Build.MODEL;
		RMSCCSTVCApp.dManufacturer = Build.MANUFACTURER;
		RMSCCSTVCApp.device = Build.DEVICE;
		RMSCCSTVCApp.release = Build.VERSION.RELEASE;
		RMSCCSTVCApp.language = Locale.getDefault().toString();
		RMSCCSTVCApp.country = Locale.getDefault().getCountry();
		
		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getNetworkOperator();

        if(networkOperator != null && networkOperator.length() > 0) {
             // getNetworkOperator gives the MCC digits followed by the MNC digits: for "21407" the
             // first three give mcc 214 and the rest give mnc 7.
             RMSCCSTVCApp.mcc = Integer.parseInt(networkOperator.substring(0, 3));
             RMSCCSTVCApp.mnc = Integer.parseInt(networkOperator.substring(3));
        }
        else {
             // -1 marks that no operator string was available.
             RMSCCSTVCApp.mcc = -1;
             RMSCCSTVCApp.mnc = -1;
        }
        
        /*Google Cloud Messaging*/
        
        Thread tGCM = new Thread(new Runnable() {
            // Registration runs off the main thread; any exception is only logged, and gcmRegID
            // may stay unset.
            public void run() {
        		try
        		{
                    GCMRegistrar.checkDevice(splashContext);
                    GCMRegistrar.checkManifest(splashContext);
                    RMSCCSTVCApp.gcmRegID = GCMRegistrar.getRegistrationId(splashContext);
                    // An empty stored ID means no registration yet, so a request is sent for
                    // SENDER_ID; gcmRegID itself is not updated here.
                    if (RMSCCSTVCApp.gcmRegID.equals("")) {
                      GCMRegistrar.register(splashContext, RMSCCSTVCApp.SENDER_ID);
                    }
        		}
                catch(Exception ex)
                {
                	ex.printStackTrace();
                }
            }
          });  
          
          tGCM.start();  
		
		// Fills favouriteDevicesAdapter from storage, which needs the adapter created above.
		getFavorites();
		
	}

	/**
	 * Checks only the Wi-Fi network, not connectivity in general. When it is not connected, a
	 * non-cancelable dialog lets the user open system settings or close this activity. Called from
	 * onCreate and again from onNewIntent.
	 */
	private void checkWifiConnection()
	{
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if(!wifi.isConnected())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(splashContext);
			
			builder.setTitle(getResources().getString(R.string.nowifi_title));
			builder.setMessage(getResources().getString(R.string.nowifi_msg1) + " " +getResources().getString(R.string.nowifi_msg2) + "\n" +getResources().getString(R.string.nowifi_msg3));
			
			builder.setCancelable(false);
			
			builder.setPositiveButton(getResources().getString(R.string.nowifi_bsettings), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Opens the general settings screen; the dialog closes but the activity stays,
					// and the check runs again only on a new intent.
					startActivity(new Intent(Settings.ACTION_SETTINGS));						
				}
			});
			
			builder.setNegativeButton(getResources().getString(R.string.nowifi_bcancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Closing the activity is the only other way out of the non-cancelable dialog.
					finish();							
				}
			});
			
			// Buttons are styled after show(), once the dialog has built its button views; button1
			// is the positive button and button2 the negative one.
			final AlertDialog alert = builder.create();
			alert.show();
			
			((Button)alert.findViewById(android.R.id.button1)).setBackgroundResource(R.drawable.new_purple_btn_selector);
			((Button)alert.findViewById(android.R.id.button1)).setTextColor(getResources().getColor(android.R.color.white));
			((Button)alert.findViewById(android.R.id.button2)).setBackgroundResource(R.drawable.new_black_btn_selector);
			((Button)alert.findViewById(android.R.id.button2)).setTextColor(getResources().getColor(android.R.color.white));
			
		}
		
	}
	
	/**
	 * Bound to a view click and also called with null from the list dialogs. It sets buscando
	 * before execute so the progress dialog shows the search message.
	 */
	public void descubreDisp(final View view)
	{
		buscando = true;
		ConnectionTask task = new ConnectionTask();		
		task.execute(RMSCCSTVCApp.FIND_ID);
	}
	/**
	 * Called from onPostExecute after discovery. It shows the discovered rows in a ListView or,
	 * when none were found, a message instead.
	 */
	public void showDiscoveredDevicesList()
	{
		AlertDialog.Builder ddList = new AlertDialog.Builder(splashContext);
		ddList.setTitle(getResources().getString(R.string.list_disp_title));
		 
		ddList.setCancelable(false);
		 if(!discoveredDevicesAdapter.isEmpty())
		 {
			 ListView deviceList = new ListView(splashContext);
		  	 deviceList.setAdapter(discoveredDevicesAdapter);
		  	 ddList.setView(deviceList);
		 }
		 else
		 {
			 ddList.setMessage(getResources().getString(R.string.list_disp_no_msg));
		 }

		 // The negative button starts a new discovery; the positive one clears the discovered list
		 // so a later search starts empty.
		 ddList.setNegativeButton(getResources().getString(R.string.list_disp_pos_but), new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int id) {
				 
				 descubreDisp(null);
				 
			 }
		 });

		 ddList.setPositiveButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int id) {
				 
				 if(!discoveredDevicesAdapter.isEmpty())
					 discoveredDevicesAdapter.emptyList();
				 
			 }
		 });
	 
		 // Stored in listAD so a successful connection can dismiss it.
		 listAD = ddList.create();
		 listAD.show();
		 
		 ((Button)listAD.findViewById(android.R.id.button1)).setBackgroundResource(R.drawable.new_purple_btn_selector);
		 ((Button)listAD.findViewById(android.R.id.button1)).setTextColor(getResources().getColor(android.R.color.white));
		 ((Button)listAD.findViewById(android.R.id.button2)).setBackgroundResource(R.drawable.new_black_btn_selector);
		 ((Button)listAD.findViewById(android.R.id.button2)).setTextColor(getResources().getColor(android.R.color.white));
	}
	
	/**
	 * Shows saved favourites, or a hint when there are none. Tapping a row's button connects, and
	 * a long press on the row turns that button into a delete button.
	 */
	public void listFavoritos(final View view)
	{
		AlertDialog.Builder listaFav = new AlertDialog.Builder(splashContext);
		listaFav.setTitle(getResources().getString(R.string.list_fav_title));
		listaFav.setCancelable(false);

		 if(!favouriteDevicesAdapter.isEmpty())
		 {
			 ListView favlv = new ListView(splashContext);
		  	 favlv.setAdapter(favouriteDevicesAdapter);
		  	 listaFav.setView(favlv);
		 }
		 else
		 {
			 listaFav.setMessage(getResources().getString(R.string.list_fav_no_msg_1) + " "
					 +getResources().getString(R.string.list_fav_no_msg_2));
			
		 }
		 
		 // Only closes the dialog.
		 listaFav.setPositiveButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int id) {
				 
				 
				 
			 }

		 });
		 
		 // Starts a discovery from the favourites dialog.
		 listaFav.setNegativeButton(getResources().getString(R.string.descubrir), new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int id) {
				 
				 descubreDisp(null);
				 
			 }

		 });

		 listAD = listaFav.create();
		 listAD.show();

		 Button button1 = (Button)listAD.findViewById(android.R.id.button1);
	     Button button2 = (Button)listAD.findViewById(android.R.id.button2);
	     button1.setBackgroundResource(R.drawable.new_purple_btn_selector);
	     button1.setTextColor(getResources().getColor(android.R.color.white));
	     button2.setBackgroundResource(R.drawable.new_black_btn_selector);
	     button2.setTextColor(getResources().getColor(android.R.color.white));
		
	}
	
	/**
	 * Lets the user type an address as a.b.c.d or a.b.c.d:port. A valid entry is split into
	 * Communication.tvIp and Communication.port before connecting.
	 */
	public void enterIp(final View view)
	{
		  AlertDialog.Builder setip = new AlertDialog.Builder(splashContext);
          final EditText text = new EditText(splashContext);
          setip.setCancelable(true);
          setip.setView(text);
          setip.setTitle(getResources().getString(R.string.enter_ip_title));
          
          setip.setPositiveButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                  
                  
              }
          });
          
          setip.setNegativeButton(getResources().getString(R.string.enter_ip_pos_but), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                  String ipval = text.getText().toString();

                  // An invalid entry only shows a toast; the dialog has already closed, so the
                  // user must reopen it.
                  if(!ipIsValid(ipval))
                  {
                	  Toast.makeText(splashContext, getResources().getString(R.string.enter_ip_toast), Toast.LENGTH_SHORT).show();
                  }
                  else
                  {
                	  if(ipval.contains(":"))
                	  {
                		  int portInd = ipval.indexOf(":");
                		  Communication.tvIp = ipval.substring(0, portInd);
                		  Communication.port = ipval.substring(portInd, ipval.length());
                	  }
                	  else
                	  {
                		  Communication.tvIp = ipval;
                		  // Without a port the default ":80" is used, in the same colon-prefixed
                		  // form.
                		  Communication.port = ":80";
                	  }
                	  conectar();
                  }
              }
          });

          final AlertDialog alert = setip.create();
          alert.show();

          ((Button)alert.findViewById(android.R.id.button1)).setBackgroundResource(R.drawable.new_purple_btn_selector);
          ((Button)alert.findViewById(android.R.id.button1)).setTextColor(getResources().getColor(android.R.color.white));
          ((Button)alert.findViewById(android.R.id.button2)).setBackgroundResource(R.drawable.new_black_btn_selector);
          ((Button)alert.findViewById(android.R.id.button2)).setTextColor(getResources().getColor(android.R.color.white));
	}
	
	private boolean ipIsValid(final String ip)
	{
		boolean valid=false;
		
		// A string without a dot is rejected at once.
		if(ip.contains("."))
		{
		   try
		   {
			   // The last character must be a digit
			   Integer.parseInt(ip.substring(ip.length()-1));
			   // split takes a regex, so the dot is escaped; "1..2.3" yields an empty part, which
			   // parseInt rejects.
			   String[] ipNum = ip.split("\\.");
			   if(ipNum.length != 4) return valid;
			   else
			   {
				   for(int i = 0; i < ipNum.length; i++)
				   {
					   String digit_str = "";
					   
					   // Only the number before the colon is range-checked; the port only has to
					   // parse as an integer.
					   if(ipNum[i].contains(":"))
					   {
						   String[] ipDigits = ipNum[i].split(":");
						   digit_str = ipDigits[0];
						   Integer.parseInt(ipDigits[1]);
					   }
					   else
						   digit_str = ipNum[i];
					   int digit = Integer.parseInt(digit_str);
					   if(digit < 0 || digit > 255)
					   {
						   return valid;						   
					   }
				   }
				   return true;
			   }
		   }
		   catch(NumberFormatException nfe)
		   {
			   nfe.printStackTrace();
		   }
		}
		return valid;
	}
	
	/**
	 * Expects the caller to have set Communication.tvIp and Communication.port; the outcome is
	 * handled in ConnectionTask.onPostExecute.
	 */
	private void conectar()
	{
		// The TV may not be the last one: its year and app URL are looked up again.
		Communication.tvYear = 0;
		Communication.tvAppURL = null;
		ConnectionTask task = new ConnectionTask();
		task.execute(RMSCCSTVCApp.CONECTAR_ID);
	}
	
	/**
	 * Runs one operation per execute(). A non-cancelable progress dialog covers the screen from
	 * onPreExecute until onPostExecute, and the integer result selects the follow-up.
	 */
	private class ConnectionTask extends AsyncTask<Integer, Void, Integer> {
		
		private ProgressDialog pd;
		
		public ConnectionTask() 
		{ 
			// Built in the constructor, which runs where the task is created, here on the UI
			// thread.
			pd = new ProgressDialog(splashContext); 
        }
		
		@Override
		protected void onPreExecute() {
			
			String msg;
			
			// Shows the search message while buscando is set, otherwise the connect message.
			if(!buscando)msg = getResources().getString(R.string.conn_pd_msg) + "...";
			else msg = getResources().getString(R.string.bus_pd_msg) + "...";
			
			pd.setCancelable(false);
			pd.setMessage(msg);
			pd.show();
			
		}
		@Override
		protected Integer doInBackground(Integer... op) {
			
			int result = -1;
			
			// Operation codes shared with execute() and onPostExecute(): FIND_ID runs device
			// discovery and CONECTAR_ID connects to the address in Communication.tvIp. A successful
			// run returns the same code, and any other value is treated as a failure.
			if(op[0] == RMSCCSTVCApp.FIND_ID)//Descubrir dispositivos mediante UPnP
			{
				discoveredDevicesAdapter.getCount();
				
				// The UPnP search runs for 20 seconds: the loop below checks the clock until 20000
				// ms have passed since this moment, then stops the search.
				long enTime = System.currentTimeMillis();
				
				try
				{
					Communication.unpnStart(splashContext);
					
					boolean buscar = true;
					
					while(buscar)
					{
						if(System.currentTimeMillis() >= enTime + 20000)
						{
							buscar = false;
						}
					}
					
					Communication.unpnStop();
				}
				catch(Exception e)
				{
					//do nothing
				}
				// Set even after an exception, so the list dialog still appears, possibly empty.
				result = RMSCCSTVCApp.FIND_ID;
	
			}
			else if(op[0] == RMSCCSTVCApp.CONECTAR_ID)//Conectar a SmartTV
			{	
				// conectar resets tvYear and the app URL, so both are fetched for each connection.
				if(Communication.tvYear == 0)Communication.obtainTvYear();
				// The app URL is requested over HTTP from port 7676 of the TV's address, not from
				// Communication.port.
				if(Communication.tvAppURL == null)Communication.tvAppURL = 	Communication.getTvAppURL("http://" + Communication.tvIp + ":7676/smp_2_");
				// connectToSmartTV's return value is passed on unchanged; only CONECTAR_ID counts
				// as success in onPostExecute.
				result = Communication.connectToSmartTV();	
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(final Integer result) {
			
			// The progress dialog is dismissed first, on every outcome.
			if (pd!=null && pd.isShowing()){
		        pd.dismiss();
		    }
			if(result == RMSCCSTVCApp.CONECTAR_ID)
			{
				// On success the TV is saved under a fixed name unless its IP is already a
				// favourite, and any open list dialog is closed before the controller opens.
				RMSCCSTVCApp.connected = true;
				addToFavList("Samsung SmartTV", Communication.tvIp);
				if (listAD != null && listAD.isShowing()) { 
					listAD.dismiss(); 
				}
				
				Toast.makeText(splashContext, getResources().getString(R.string.conn_ok_toast), Toast.LENGTH_SHORT).show();
				Intent mando = new Intent(splashContext, ControllerActivity.class);
							
				startActivity(mando);
				
			}
			else if(result == RMSCCSTVCApp.FIND_ID)
			{
				buscando = false;
				showDiscoveredDevicesList();
			}
			else
			{
				// A last status code of 404 gets its own longer toast; any other failure gets the
				// generic one.
				if(Communication.lastSC == 404)
				{
					Toast.makeText(splashContext, getResources().getString(R.string.not_found_toast), Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(splashContext, getResources().getString(R.string.fallo_toast), Toast.LENGTH_SHORT).show();					
				}
				// The port is reset so a custom port that failed does not carry over to the next
				// connection.
				Communication.port = ":80";
				
			} 
		}
	}
	
	/**
	 * Writes all favourites as {"favorites":[{"name":...,"ip":...}]}, the shape getFavorites
	 * parses; any error is only logged. Called from onDestroy when the list is not empty.
	 */
	private void saveFavorites()
	{
		try
		{
		    JSONObject jsonFav = new JSONObject();
		    JSONArray favorites = new JSONArray();
		    
		    for(int i = 0; i < favouriteDevicesAdapter.getCount(); i++)
		    {
		    	JSONObject oneDevice = new JSONObject();
		    	oneDevice.put("name", favouriteDevicesAdapter.getItemAtPos(i).get("device_name"));
		    	oneDevice.put("ip", favouriteDevicesAdapter.getItemAtPos(i).get("device_ip"));
		    	favorites.put(i, oneDevice);
		    }
		    jsonFav.put("favorites", favorites);
		    
		    AppFiles.openAndWriteFile(RMSCCSTVCApp.favFileName, jsonFav.toString(), splashContext);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	    
	}
	
	/**
	 * Reads the favourites file only if it is among this app's private files, then parses the
	 * first element returned by AppFiles.readFile as JSON and appends each entry. On a parse
	 * error, entries added before it stay and the error is only logged.
	 */
	private void getFavorites()
	{
		String[] privateFileList = splashContext.fileList();
		boolean getFavList = false;
		
		for(int i = 0; i < privateFileList.length; i++)
		{
			if(privateFileList[i].equals(RMSCCSTVCApp.favFileName))
			{
				favoritos = AppFiles.readFile(RMSCCSTVCApp.favFileName, splashContext);
				getFavList = true;
				break;
			}
		}
		
		if(getFavList)
		{
			try
			{
				 JSONObject jsonFav = new JSONObject(favoritos[0]);
	             JSONArray favList = jsonFav.getJSONArray("favorites");

	             for(int j = 0; j < favList.length(); j++)
	             {
	            	 HashMap<String, String> oneItem = new HashMap<String, String>();
	            	 oneItem.put("device_name", favList.getJSONObject(j).getString("name"));
	            	 oneItem.put("device_ip", favList.getJSONObject(j).getString("ip"));
	            	 favouriteDevicesAdapter.addItem(oneItem);
	             }
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds a favourite unless one with the same IP exists; an existing entry's name is not
	 * updated. On an empty list, isEmpty short-circuits the scan.
	 */
	private void addToFavList(String fav, String ip)
	{   
		
		 if(favouriteDevicesAdapter.isEmpty() || !favouriteDevicesAdapter.isInList(ip))
		 {
			HashMap<String, String> newFav = new HashMap<String, String>();
			newFav.put("device_name", fav);
			newFav.put("device_ip", ip);
			favouriteDevicesAdapter.addItem(newFav);
		 }		
	}
	
	/**
	 * Keeps its own reference to the row list and overrides getView, so rows are bound from
	 * array_list using the first three keys and view ids. As an inner class, its listeners can
	 * call the activity's methods and fields.
	 */
	public class SimpleListAdapter extends SimpleAdapter
	{
		private ArrayList<HashMap<String,String>> array_list;
		private Context context;
		private String[] tags;
		private int[] resIds;
		
		public SimpleListAdapter(Context context, List<? extends Map<String,?>> data, int resource, String[] from, int[] to) {
		    super(context, data, resource, from, to);
		    
		    this.context = context;
		    // The same list object given to SimpleAdapter, so changes made through addItem and
		    // removeItem are seen by both. The data passed in must be an ArrayList, because of
		    // this cast.
		    this.array_list = (ArrayList<HashMap<String,String>>) data;
		    tags = from;
		    resIds = to;
		    
		}
		
		/**
		 * Throws IndexOutOfBoundsException for a position outside the list.
		 */
		public HashMap<String, String> getItemAtPos(int pos)
		{
			return array_list.get(pos);
		}
		
		/**
		 * Does not call notifyDataSetChanged.
		 */
		public void addItem(HashMap<String, String> item)
		{
			array_list.add(item);
		}
		
		public void removeItem(int pos)
		{
			array_list.remove(pos);
		}
		
		/**
		 * Linear scan comparing device_ip with equals, stopping at the first match.
		 */
		public boolean isInList(String ip)
		{
			boolean found = false;
			
			for(int i = 0; i < array_list.size(); i++)
			{
				if(array_list.get(i).get("device_ip").equals(ip))
				{
					found = true;
					break;
				}
			}
			
			return found;
		}
		
		/**
		 * Removes from the last index down, so indexes still to be removed never shift.
		 */
		public void emptyList()
		{
			for(int i = array_list.size() - 1; i >= 0; i--)
			{
				removeItem(i);
			}
		}
		
		/**
		 * Chooses the action by the button's current label: the connect label connects to that
		 * row, and the delete label asks whether to remove the favourite. The row position comes
		 * from the tag set in getView.
		 */
		private android.view.View.OnClickListener connectClickListener = new android.view.View.OnClickListener() {
		  
			@Override
		    public void onClick(View v) {
		      
		    	Button bt = (Button) v;
		    	
		    	int pos_item = (Integer) bt.getTag();
		    	
		    	String bt_text = (String) bt.getText();
		    	
		    	if(bt_text.equals(getResources().getString(R.string.enter_ip_pos_but)))
		    	{		    		
		    		// Connecting from either list also adds the device to favourites under its
		    		// listed name, before the connection result is known.
		    		String devName = array_list.get(pos_item).get("device_name");
		    		Communication.tvIp = array_list.get(pos_item).get("device_ip");
		    		Communication.port = ":80";
		    		
					addToFavList(devName,Communication.tvIp);
					
					conectar();
		    	}
		    	else if(bt_text.equals(getResources().getString(R.string.borrar)))
		    	{
		    		// Uses favouriteDevicesAdapter directly; the delete label only appears through
		    		// the long-press listener, which getView attaches to favourites rows only.
		    		String entrySelected = favouriteDevicesAdapter.getItemAtPos(pos_item).get("device_name") + " - " + favouriteDevicesAdapter.getItemAtPos(pos_item).get("device_ip");
		    		AlertDialog.Builder builder = new AlertDialog.Builder(splashContext);
					builder.setMessage(getResources().getString(R.string.delete_fav1) + 
							" \"" + entrySelected + "\" " + 
							getResources().getString(R.string.delete_fav2));
					
					builder.setNegativeButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// notifyDataSetChanged refreshes the open list after the removal; when
							// the last favourite goes, the list dialog is closed.
							favouriteDevicesAdapter.removeItem(pos_item);
							favouriteDevicesAdapter.notifyDataSetChanged();
							if(favouriteDevicesAdapter.isEmpty())
							{
								if (listAD != null && listAD.isShowing()) { 
									listAD.dismiss(); 
								}
							}
							
						}
					});
					
					builder.setPositiveButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
								
												
						}
					});
					
					final AlertDialog alert = builder.create();
					alert.show();
					
					((Button)alert.findViewById(android.R.id.button1)).setBackgroundResource(R.drawable.new_purple_btn_selector);
					((Button)alert.findViewById(android.R.id.button1)).setTextColor(getResources().getColor(android.R.color.white));
					((Button)alert.findViewById(android.R.id.button2)).setBackgroundResource(R.drawable.new_black_btn_selector);
					((Button)alert.findViewById(android.R.id.button2)).setTextColor(getResources().getColor(android.R.color.white));
		    	}
		    }
		  
		};
		
		/**
		 * A long press on a row relabels its button as delete and returns true, so the event is
		 * consumed.
		 */
		private android.view.View.OnLongClickListener longClickListener = new android.view.View.OnLongClickListener() {
		    
			@Override
		    public boolean onLongClick(View v) {
		      
		    	Button bt = (Button) v.findViewById(R.id.connect_bt);
		    	bt.setText(getResources().getString(R.string.borrar));	    	
		      
		    return true;
		    }
		  
		};
		
		/**
		 * A normal tap on a row undoes the long press by restoring the connect label; any other
		 * label is left alone.
		 */
		private android.view.View.OnClickListener simpleClickListener = new android.view.View.OnClickListener() {
		    
			@Override
		    public void onClick(View v) {
		      
		    	Button bt = (Button) v.findViewById(R.id.connect_bt);
		    	String text = (String) bt.getText();	    	
		      
		    	if(text.equals(getResources().getString(R.string.borrar)))bt.setText(getResources().getString(R.string.enter_ip_pos_but));
		    
		    }
		  
		};
		
		/**
		 * Binds a row by hand from array_list: the name and IP text, plus the button's listener
		 * and position tag. devices_list_item is inflated only when no view is given for reuse.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
		    
		    
		    View vi = convertView;
		    
		    if (vi == null) 
		      vi = LayoutInflater.from(context).inflate(R.layout.devices_list_item, null);

		    
		    TextView device_name = (TextView) vi.findViewById(resIds[0]);
		    device_name.setText(array_list.get(position).get(tags[0]));
		    
		    TextView device_ip = (TextView) vi.findViewById(resIds[1]);
		    device_ip.setText(array_list.get(position).get(tags[1]));
		    
		    Button bt = (Button) vi.findViewById(resIds[2]);
		    bt.setOnClickListener(connectClickListener);
		    // One listener serves every button, so the tag is how connectClickListener finds the
		    // row.
		    bt.setTag(position);
		    
		    // Only adapters created with "favourites" as the third key get the tap and long-press
		    // handlers.
		    if(tags[2].equals("favourites"))
		    {
				vi.setOnClickListener(simpleClickListener);
		    	vi.setOnLongClickListener(longClickListener);
		    }
		    
		    return vi;
		    
		}
		
	}
	
	/**
	 * Opens HelpActivity; bound to a view click.
	 */
	public void showHelpScreen(final View view)
	{
		Intent helpIntent = new Intent(splashContext, HelpActivity.class);
		startActivity(helpIntent);
	}
	@Override
	protected void onStart() {
		
		super.onStart();
		
		// Analytics tracking starts here and stops in onStop.
		EasyTracker.getInstance(this).activityStart(this);
		
	}
	
	@Override
	protected void onStop() {

		super.onStop();
		
		EasyTracker.getInstance(this).activityStop(this);
		
	}

	/**
	 * A new intent whose boolean extra "switchoff" is true closes this screen; otherwise the
	 * intent replaces the stored one and Wi-Fi is checked again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();

		if(extras != null && extras.getBoolean("switchoff"))
		{
			finish();
		}
		else
		{
			setIntent(intent);
			checkWifiConnection();
		}
	}
	
	/**
	 * Stops any UPnP search, clears the connected flag, decrements the instance count and empties
	 * the discovered devices. Favourites are saved when present, and an empty list deletes the
	 * file, so a removed last favourite does not come back on the next start.
	 */
	@Override
	protected void onDestroy() {
	
		Communication.unpnStop();
		
		RMSCCSTVCApp.connected = false;
		
		splashIsRunning -= 1;
		
		if(!discoveredDevicesAdapter.isEmpty())discoveredDevicesAdapter.emptyList();
		
		if(!favouriteDevicesAdapter.isEmpty())saveFavorites();
		else AppFiles.delFile(RMSCCSTVCApp.favFileName, splashContext);
		
		super.onDestroy();
		
	}
	
	
}
