/*
 * Sends a credit top-up for a user to the add-credit endpoint and turns the reply into a Credit.
 * The body is either plain JSON or encrypted by MCrypt with a key and IV cut from RandK.k(40)
 * bytes. On the encrypted path the reply is tried as a JSONObject first; if that cast fails, it is
 * treated as encrypted bytes and decrypted. Caught failures set lastErrorCode to 9 and return
 * null, and only the encrypted path stores its result in currentCredit.
 */
package com.i800.rmsmartscaps.model.dao;

import com.i800.rmsmartscaps.model.crypt.MCrypt;
import com.i800.rmsmartscaps.model.crypt.RandK;
import com.i800.rmsmartscaps.model.entity.Credit;
import com.i800.rmsmartscaps.model.http.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DAO for Credit entity.
 * 
 */
public class CreditDAO extends BaseDAO {

	/**
	 * Last credit returned by an encrypted addCredit call; the plain path never assigns it.
	 */
	public static Credit currentCredit = null;
    private static String TAG = "CreditDAO";

    /**
	 * Añade saldo al usuario
	 * 
	 * @param user Usuario
	 * @param value - Número con decimales
	 * @param encriptado si la petición se envía cifrada
	 * @return saldo resultante o null si hay error
	 */
	public static Credit addCredit( String user, String value, boolean encriptado ) {
		// Inicializacion
		lastErrorCode = 0;
		Credit credit = null;
		
		// Criptografia
		Object received = null;
		if ( encriptado ) {
			String hash = "";
			
			// Generación de claves a partir de la semilla fija
			byte[] r = RandK.k(40);
			
			for ( int i = 0; i < 40; ++i )
				hash += String.format( "%02x", r[i] );

			String clave = "";
			// Bytes 3 to 18 inclusive, that is 16 bytes, become a 32-digit hex key; the IV below
			// takes bytes 21 to 36, also 16 bytes and 32 hex digits.
			for ( int i = 3; i <= 18; ++i )
				clave += String.format( "%02x", r[i] );

			String IV = "";
			for ( int i = 21; i <= 36; ++i )
				IV += String.format( "%02x", r[i] );

			// Key and IV go to MCrypt as hex strings, not raw bytes.
			MCrypt crypt = new MCrypt( clave, IV );
			
			try {
				JSONObject json = new JSONObject();
				json.put ("uid", user);
				// A non-numeric value such as "1,5" makes parseDouble throw; on this path the
				// generic catch turns it into error 9.
				json.put( "v", Double.parseDouble( value ) );
				
				byte[] encryptedText = crypt.encrypt(json.toString());
				received = Request.postRequest( "http://backend.example:8080/lua/RMSmartCaps/user/add-credit.lua", encryptedText );
				
				if ( received != null ) {
					// If the reply is a byte array, this cast throws ClassCastException, and the
					// catch below takes that as the signal to decrypt.
					JSONObject obj = (JSONObject) received;
					if (obj != null)
						credit = Credit.fromJson(obj);
					currentCredit = credit;
                    return credit;
				}
			} catch ( ClassCastException e ) {
				try {
					// The reply bytes are read as UTF-8 text and decrypted, and the decrypted
					// UTF-8 text is parsed as the Credit JSON.
					byte[] rec = (byte[])received;
					String texto = new String(rec,"UTF-8");
					byte[] decrypted = crypt.decrypt(texto);	
					String texto1 = new String(decrypted,"UTF-8");
					credit = Credit.fromJson(new JSONObject(texto1));
					
					currentCredit = credit;
					
					return credit;
				} catch ( Exception e1 ) {					
					e1.printStackTrace();
					// Code 9 covers any decrypt, decode or parse failure; callers read it through
					// error().
					lastErrorCode = 9;
					return null;
				}				
			}
			catch ( Exception e ) {
				e.printStackTrace();
				lastErrorCode = 9;
				return null;
			}
		} else {
			try {
				JSONObject json = new JSONObject();
				json.put ("uid", user);
				// Only JSONException is caught here, so a NumberFormatException from the value
				// goes up to the caller.
				json.put( "v", Double.parseDouble( value ) );
	
					received = Request.postRequest( "http://backend.example:8080/lua/RMSmartCaps/user/add-credit.lua", json );
				if ( received != null ) {
					JSONObject obj = (JSONObject) received;
					
					if (obj != null)
						credit = Credit.fromJson(obj);
				}
			} catch ( JSONException e ) {
				e.printStackTrace();
				lastErrorCode = 9;
                credit = null;
			}
		}
		
		// A null here with lastErrorCode still 0 means the request returned nothing, so error()
		// falls back to Request.lastErrorCode.
		return credit;
	}

}
