// Stand-in for the doubango NGN SIP stack's registration event types.
package org.doubango.ngn.events;

public enum NgnRegistrationEventTypes {
	REGISTRATION_OK, UNREGISTRATION_OK
}
