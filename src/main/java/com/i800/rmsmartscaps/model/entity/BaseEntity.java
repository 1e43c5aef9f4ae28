/*
 * Common abstract base for entities converted to and from JSON.
 */
package com.i800.rmsmartscaps.model.entity;

import com.i800.rmsmartscaps.model.json.JSONizable;

public abstract class BaseEntity implements JSONizable {
	
}
