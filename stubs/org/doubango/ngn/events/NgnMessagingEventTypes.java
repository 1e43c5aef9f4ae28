// Stand-in for the doubango NGN SIP stack's messaging event types.
package org.doubango.ngn.events;

public enum NgnMessagingEventTypes {
	INCOMING
}
