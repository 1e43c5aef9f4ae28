/*
 * Holds the server endpoint URLs and the numeric error codes that Request stores in its static
 * lastErrorCode. Most endpoints are SERVER_URL plus a path, and the lua and mdbfs paths also
 * insert UV, so editing SERVER_URL or UV moves all of those endpoints together.
 * GET_SIP_USER_STATUS is a full literal and does not follow SERVER_URL.
 */
package com.i800.rmsmartscaps.model.http;

public class ModelConstants {

	/**
	 * Ends with a slash, so every suffix appended below starts without one.
	 */
	public static final String SERVER_URL = "http://api.example:8080/";
	
	/**
	 * Inserted after "lua/" and "mdbfs/", so CREATE_USER becomes SERVER_URL +
	 * "lua/RMSmartCaps/user/create.lua".
	 */
	public static final String UV = "RMSmartCaps";
	
	/**
	 * Request.postRequestUsr writes this under User.USER_PHONE_TYPE_KEY in every body it sends,
	 * replacing any value the caller set.
	 */
	public static final String ANDROID_PHONE_TYPE = "adr";
	
	public static final String USR = SERVER_URL + "usr";
	
	public static final String USR_NOTIFY = SERVER_URL + "usr/notify";
	
	public static final String CREATE_USER = SERVER_URL + "lua/" + UV + "/user/create.lua";
	
	public static final String ADD_DEVICE_TO_USER = SERVER_URL + "usr/add-device";
	
	public static final String REMOVE_DEVICE_FROM_USER = SERVER_URL + "usr/remove-device";
	
	public static final String MODIFY_USER_DEVICE = SERVER_URL + "usr/modify";
	
	public static final String ADD_CREDIT = SERVER_URL + "lua/" + UV + "/user/add-credit.lua";
	
	public static final String GET_USER = SERVER_URL + "lua/" + UV + "/user/get.lua";
	
	public static final String ADD_MATCH_RESULT = SERVER_URL + "lua/" + UV + "/user/add-match-result.lua";
	
	public static final String GET_SIP_USER_STATUS = "http://api.example:80/RMCaps/getuserstatus";
	
	public static final String GET_PLAYER = SERVER_URL + "lua/" + UV + "/player/get.lua";
	
	public static final String GET_VG = SERVER_URL + "lua/" + UV + "/vgs/get.lua";
	
	public static final String GET_LIST_USERS = SERVER_URL + "lua/" + UV + "/user/list.lua";
	
	public static final String GET_LIST_VGS = SERVER_URL + "lua/" + UV + "/vgs/list.lua";
	
	public static final String GET_LIST_PLAYERS = SERVER_URL + "lua/" + UV + "/player/list.lua";
	
	public static final String ADD_PLAYER = SERVER_URL + "lua/" + UV + "/user/add-player.lua";
	
	public static final String ADD_VG = SERVER_URL + "lua/" + UV + "/user/add-vg.lua";
	
	public static final String REMOVE_PLAYER = SERVER_URL + "lua/" + UV + "/user/remove-player.lua";
	
	public static final String REMOVE_VG = SERVER_URL + "lua/" + UV + "/user/remove-vg.lua";
	
	public static final String IS_REGISTERED_ON_SIP = SERVER_URL + "lua/" + UV + "/user/is_registered_on_sip.lua";
	
	public static final String UPDATE_REGSIP = SERVER_URL + "lua/" + UV + "/user/update_regsip.lua";
	
	public static final String USER_IMG_URL = SERVER_URL + "mdbfs/" + UV + "/pub/";
	
	//STORE
	
	public static final String STORE_PURCHASE = SERVER_URL + "store";
	
	public static final String ADD_PURCHASE = SERVER_URL + "purchase/add";
	
	//NOTIF
	public static final String NOTIF_UCAST  = SERVER_URL + "lua/" + UV + "/notif/notif_ucast.lua";
	
	public static final String EQUALS_STRING = "=";

	public static final String NEW_LINE_STRING = "\n";
	
	//app error codes
	public static final int NO_ERROR_CODE = 0;
	
	/**
	 * Codes 1 to 8 and 18 are the ones Request.parseError maps server error tags to. 18 sits out
	 * of order between 8 and 9, so a new code must not reuse it. Request also puts the HTTP status
	 * 404 in the same field, which is outside this 0 to 20 range.
	 */
	public static final int HTTP_MISSING_ERROR_CODE = 1;
	
	public static final int HTTP_TYPE_ERROR_CODE  = 2;
	
	public static final int HTTP_DB_ERROR_CODE = 3;
	
	public static final int HTTP_NO_MATCH_ERROR_CODE = 4;
	
	public static final int HTTP_RANGE_ERROR_CODE = 5;
	
	public static final int HTTP_PERMISSION_ERROR_CODE = 6;
	
	public static final int HTTP_REFUSED_OP_ERROR_CODE = 7;
	
	public static final int HTTP_DUP_ERROR_CODE = 8;    //E_DUP
	
	public static final int HTTP_DEVICE_ERROR_CODE = 18; //E_DEV
	
	/**
	 * Request's catch-all for failures that have no more specific code.
	 */
	public static final int UNKNOWN_ERROR_CODE = 9;
	
	public static final int JSON_ERROR_CODE = 10;
	
	/**
	 * Request picks this when the IOException's class lies in an org.apache.http.conn or java.net
	 * package.
	 */
	public static final int NO_INTERNET_CONNECTION_ERROR = 11;
	
	public static final int USER_DAO_INVALID_ZIP_CODE = 12;
	
	public static final int USER_DAO_DUPLICATE_PHONE_ID = 13;
	
	public static final int USER_DAO_DUPLICATE_PHONE = 14;
	
	public static final int USER_DAO_DUPLICATE_MAIL = 15;
	
	public static final int USER_DAO_DUPLICATE_NICK = 16;
	
	public static final int USER_DAO_DIFFERENT_DEVICE = 17;

	public static final int USER_DAO_WRONG_USER = 19;
	
	public static final int USER_DAO_INVALID_USER_PASS = 20;
}
