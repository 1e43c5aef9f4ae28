/*
 * Keeps the static error code shared by all DAOs; error() reports it, or the HTTP layer's code
 * when it is still zero.
 */
package com.i800.rmsmartscaps.model.dao;

import com.i800.rmsmartscaps.model.http.Request;

public class BaseDAO {

	protected static int	lastErrorCode	= 0;
	
	public static final int error() {
		if ( lastErrorCode == 0 )
			return Request.lastErrorCode;
		return lastErrorCode;
	}	
}
