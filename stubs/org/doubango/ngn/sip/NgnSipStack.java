// Stand-in for the doubango NGN SIP stack handle; only carries the registration state.
package org.doubango.ngn.sip;

public class NgnSipStack {
	volatile boolean mRegistered;

	NgnSipStack() {
	}
}
