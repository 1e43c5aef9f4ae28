/*
 * Represents a device user that fromJson parses from a server JSON object and jsonize rebuilds;
 * dejsonize just delegates to fromJson. Parsing reads flat credentials first, then an id array, a
 * topic list and an extra object. It swallows most errors, so a partly filled User is still
 * returned. Serialisation writes credentials, a nested id object and an extra object of device and
 * locale fields. The two directions place the registration id in different objects.
 */
package com.i800.rmsmartscaps.model.entity;

import android.util.Log;

import com.i800.rmsmartscaps.model.json.JSONizable;

import es.zalridex.rmcapsremote.RMSCCSTVCApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseEntity {
	
	
	public static final String USER_PHONE_TYPE_KEY = "phone-type";
	private String _username = null;
	private String _password = null;
	private String _email = null;
	public String _id = null;
	public String _uv;
	public String _device;
	public String _manufacturer;
	public String _version_release;
	public String _model;
	public String _type;
	public String _gcm_reg_id;

	// sip user & password
	private String _sipuser;
	private String _pwdsipuser;


	public String _topic_mask;

	public String _country;
	public String _language;
	public Integer _mcc;
	public Integer _mnc;
	public String _promo;

	public String _lastUpdate;
	
	public String _uid = null;
	public Integer _ranking;
	public String _versionName;
	public List<String> _topic_mask_list;


	
	/**
	 * optString returns an empty string for missing keys, so absent uv, user or passwd become ""
	 * rather than null.
	 */
	public static User fromJson(JSONObject jsonParams) {
		
		User myUser = new User();
		
		String value = null;
		
		value = jsonParams.optString("uv");
		myUser.setUV( value );
		
		value = jsonParams.optString("user");
		myUser.setUsername( value );
		
		value = jsonParams.optString("passwd");
		myUser.setPassword( value );
		
		value = jsonParams.optString("sip_user");
		myUser.setSipUser( value );


		value = jsonParams.optString("sip_user");
		myUser.setPassSipUser( value );

		value = jsonParams.optString("sip_password");
		myUser.setPassSipUser( value );
		
		// id DID
		try {
			// Each entry overwrites dtype and id, so with several entries the last one wins.
			// getString throws on a missing dtype or did, which jumps to the outer catch and skips
			// the topic and extra parsing below. When id is absent the loop never runs and no
			// registration id is read.
			JSONArray id = jsonParams.optJSONArray("id");
			for ( int i = 0; id != null && i < id.length(); i++ ) {
				JSONObject json_data_id = id.getJSONObject(i);
				
				// type phone, pc, ...
				String dtypeValue = json_data_id.getString("dtype"); 
				myUser.setDtype(dtypeValue);
				
				// type uuid
				String idValue = json_data_id.getString("did");
				myUser.setID(idValue);

				// extra data from user?
				JSONObject extra = jsonParams.optJSONObject("extra");
				// A missing "extra" object or gcm-reg-id is caught here.
				try {
					// The value comes from the top-level extra object, not from the id entry, so
					// every pass sets the same value.
					String regId = extra.getString("gcm-reg-id");
					myUser.setRegId( regId );
				} catch( Exception logEx ) {
					logEx.printStackTrace();

				}
			}
			try {
				// getting topic/scr data for specific subscription
				JSONArray scr = jsonParams.optJSONArray("scr");
				// The topic list is set only when scr is an array. Entries are copied in order and
				// each one is logged. Any failure inside is ignored silently, leaving the list
				// null.
				if ( scr != null ) {
					int len = scr.length();
					List<String> lm = new ArrayList<String>(len);
					for (int i = 0; i < len; i++) {
						String value_scr = scr.getString(i);
						lm.add(value_scr);
						Log.d(RMSCCSTVCApp.logTag, value_scr );
					}
					myUser.setTopicList(lm);
				}
			} catch ( Exception logEx) {
			}
			
			// getting extra data (country, language, mcc, mnc, promo, last update)
			JSONObject json_data = jsonParams.optJSONObject("extra");
			
			// Each field is set in its own try so one bad value does not stop the rest. Missing
			// country, lang, promo or lastUpdate become empty strings, not null.
			if ( json_data != null ) {
				try {
					String country = json_data.optString("country");
					myUser._country = country;
				} catch ( Exception logEx) {
					logEx.printStackTrace();
					// in case the country data should not be applied
				}

				try {
					String lang = json_data.optString("lang");
					myUser._language = lang;
				} catch ( Exception logEx) {
					logEx.printStackTrace();
					// in case the language data should not be applied
				}
				try {
					String mcc = json_data.optString("mcc");
					// A missing or non-numeric mcc reaches parseInt as an empty or invalid string
					// and throws, leaving _mcc null; mnc below behaves the same way.
					myUser._mcc = Integer.parseInt(mcc);
				} catch ( Exception logEx) {
					logEx.printStackTrace();
					// in case the mcc data should not be applied
				}
				try {
					String mnc = json_data.optString("mnc");
					myUser._mnc = Integer.parseInt(mnc);
				} catch ( Exception logEx ) {
					logEx.printStackTrace();
					// in case mnc data should not be applied
				}
				try {
					String promo = json_data.optString("promo");
					myUser._promo = promo;
				} catch( Exception logEx ) {
					logEx.printStackTrace();
					// in case promo data should not be applied
				}

				try {
					String lastUpdate = json_data.optString("lastUpdate");
					myUser._lastUpdate = lastUpdate;
				} catch ( Exception logEx ) {
					logEx.printStackTrace();
				}
			}
			
			
		} catch( Exception logEx ) { } // no data to be set
		
        return myUser;

	}
	/**
	 * Returns a new User built from the JSON; this instance is left unchanged.
	 */
	@Override
    public JSONizable dejsonize(JSONObject jsonParams) {
        return fromJson(jsonParams);
    }
	
	@Override
	public JSONObject jsonize() throws JSONException {
		// On Android, org.json put with a null value removes the key, so unset fields are left out
		// of the output.
		JSONObject ret = new JSONObject();
		
		String value = null;
		
		// UV
		value = getUV();
		ret.put("uv", value);
		
		value = getUsername();
		ret.put("user", value);
		
		value = getPassword();
		ret.put("passwd", value);
		
		// The id object holds dtype, did and its own extra with gcm-reg-id, whereas fromJson reads
		// gcm-reg-id from the top-level extra.
		JSONObject jsonID = new JSONObject();
		
		// Type
		value = getDtype();
		jsonID.put("dtype", value);
		
		// did value
		value = getID();
		jsonID.put("did", value);



		// extra object
		value = getRegId();
		JSONObject jsonDid = new JSONObject();
		jsonDid.put("gcm-reg-id", value);
		// extra content
		jsonID.put("extra",jsonDid);
		
		// put extra/
		JSONObject jsonExtra = new JSONObject();
		// put Manufacturer
		value = getManufacturer();
		// The top-level extra carries device, app and locale fields; _mcc and _mnc are written as
		// numbers when set.
		jsonExtra.put("manufacturer", value);

		// put model
		value = getModel();
		jsonExtra.put("model", value);

		// put device
		value = getDevice();
		jsonExtra.put("device", value);

		// put release
		value = getRelease();
		jsonExtra.put("release", value);

		// put versionName App
		jsonExtra.put("versionName", _versionName);

		// put country
		jsonExtra.put("country", _country);

		// put language
		jsonExtra.put("lang", _language);

		// put mcc
		jsonExtra.put("mcc", _mcc);

		// put mnc
		jsonExtra.put("mnc", _mnc);

		// put promo
		jsonExtra.put("promo", _promo);

		// put last Update
		jsonExtra.put("lastUpdate", _lastUpdate);

		// put extra object
		ret.put("extra", jsonExtra);
		
		// topic mask
		if ( getTopic() != null)
			ret.put("topic-mask", getTopic());
		
		// put ID DID
		ret.put("id", jsonID);

		// The output has no key for email, the SIP credentials, uid, ranking or the topic list;
		// topic-mask comes from the single string field and appears only when it is non-null.
		return ret;
	}
	
	public String getID() {
		
		return _id;
	}
	
	public void setID(String id) {
		
		_id = id;

	}
	
	public String getRelease() {
		return _version_release;
	}
	
	public void setRelease(String release) {
		_version_release = release;
	}
	
	public String getDevice() {
		return _device;
	}
	
	public void setDevice(String device) {
		_device = device;
	}
	
	public String getManufacturer() {
		return _manufacturer;
	}
	
	public void setManufacturer(String manufacturer) {
		_manufacturer = manufacturer;
	}
	
	public String getModel() {
		return _model;
	}
	
	public void setModel(String model) {
		_model = model;
	}
	
	public String getUV() {
		return _uv;
	}
	
	public void setUV(String uv) {
		_uv = uv;
	}
	
	/**
	 * Backed by _type, which fromJson fills from each id entry's dtype.
	 */
	public String getDtype() {
		return _type;
	}
	
	public void setDtype(String dtype) {
		_type = dtype;
	}
	
	/**
	 * This single mask string is separate from the list filled by setTopicList, and only this one
	 * is serialised.
	 */
	public String getTopic() {
		return _topic_mask;
	}
	public void setTopic(String topicMask) {
		_topic_mask = topicMask;
	}
	/**
	 * @param _scr the _scr to set
	 */
	public void setTopicList(List<String> _scr) {
		// Keeps the caller's list reference as given.
		this._topic_mask_list = _scr;
	}
	/**
	 * @return the _scr
	 */
	public List<String> getTopicList() {
		return _topic_mask_list;
	}
	
	public String getUsername() {
		return _username;
	}
	
	public void setUsername(String username) {
		_username = username;
	}
	
	public String getPassword() {
		return _password;
	}
	
	public void setPassword(String password) {
		_password = password;
	}
	
	/**
	 * fromJson fills this from the gcm-reg-id key of the top-level extra object.
	 */
	public String getRegId() {
		return _gcm_reg_id;
	}
	
	public void setRegId(String ID) {
		_gcm_reg_id = ID;
	}
	
	public String getEmail() {
		return _email;
	}
	
	public void setEmail(String email) {
		_email = email;
	}
	
	public String getSipUser() {
		return _sipuser;
	}
	
	public void setSipUser(String sipUser) {
		_sipuser = sipUser;
	}
	
	public String getPassSipUser() {
		return _pwdsipuser;
	}
	
	/**
	 * fromJson fills this from sip_password.
	 */
	public void setPassSipUser(String pwdsipuser) {
		_pwdsipuser =pwdsipuser;
	}
}
