/*
 * Holds app-wide constants and static device state, and adds no startup work beyond the parent NGN
 * application. The static device fields such as deviceID and gcmRegID are read by the Facebook
 * login task and passed to UserDAO. The integer codes serve as message kinds sent through
 * DeviceMessage and as result codes compared against device registration.
 */
package es.zalridex.rmcapsremote;

import org.doubango.ngn.NgnApplication;

public class RMSCCSTVCApp extends NgnApplication {
	
	
	
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; // gcm code for app
	
	public static final String PREFS_NAME = "MyPreferences";
	public static final String logTag = "RMCapsRemote";
	public static final boolean DEBUG_MODE = false;
	
	/**
	 * Static, mutable fields shared across the app. The Facebook login task reads deviceID and
	 * gcmRegID when it creates an account, links the device or refreshes its push id.
	 */
	public static String deviceID;
	public static String dManufacturer, deviceModel, versionName;
	public static String device, release;
	public static String country, language;
	public static int mcc, mnc;
	public static String gcmRegID;  // gcm code for device
	
	public static boolean connected = false;	
	
	//opciones del menú
	public static final int OPTIONS_MENU_CALL_ID = 20;
	public static final int OPTIONS_MENU_TEXT_MSG_ID = 24;
	
	//botones acciones app
	public static final int CONECTAR_ID = 6;
	public static final int DESCON_ID  = 7;
	public static final int TIENDA_ID  = 8;
	public static final int FIND_ID  = 9;
	public static final int BOTON1_ID  = 10;
	public static final int TEXT_INPUT  = 11;
	public static final int BUTTON_BC_PRESSED = 12;
	public static final int BOTON2_ID  = 13;
	public static final int BUTTON_BC_ID = 14;
	public static final int EXIT_BC=15;
	public static final int GET_USER_INFO_ID=16;
	/**
	 * These codes are compared against the result of UserDAO.addUserDevice. On the duplicate code
	 * the login task removes the device and then adds it again.
	 */
	public static final int ADD_DEVICE_OK_CODE=17;
	public static final int ADD_DEVICE_DUPLICATE_CODE=18;
	public static final int ADD_DEVICE_UERROR_CODE=19;
	
	public static final int BACK_ID=25;
	
	public static final int CHALLENGE_ACCEPTED_ID=21;
	public static final int CHALLENGE_RECEIVED_ID=22;
	public static final int CHALLENGE_SENT_ID=32;
	
	public static final int INCOMING_CALL_ID=33;
	public static final int PICK_PHOTO_CANCEL=34;
	public static final int IS_PLAYING_ANY_MATCH=35;
	
	
	//joystick y dpad
	public static final int JOYSTICK_ID  = 0;
	public static final int DPAD_ID  = 1;
	public static final int JOYSTIC_PRESSED  = 2;
	public static final int JOYSTIC_RELEASED  = 3;
	public static final int BUTTON_PRESSED  = 4;
	public static final int BUTTON_RELEASED  = 5;
	public static final float b1_left = 270f, b1_top = 130f;
	public static final float b2_left = 380f, b2_top = 100f;
	public static final float dpad_left = 50f, dpad_top = 70f;
	public static final float bc_top = 30f;
	
	//facebook 
	public static final int FACEBOOK_LOGIN_ID=23;
	public static final int PICK_PHOTO=27;
	public static final int PHOTO_ID=26;
	/**
	 * Used as both arguments of the DeviceMessage sent when a Facebook session closes without a
	 * successful login.
	 */
	public static final int FACEBOOK_CANCEL_ID = 28;
	public static final int PICK_PHOTO_DONE=29;
	public static final int HELP_ID = 31;
	
	
	//informacion manejo de ficheros
	public static final String favFileName = "favList.json";
	
	/**
	 * Only delegates to the parent. Any static state above that needs setting is filled elsewhere.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		      
	}

	
}
