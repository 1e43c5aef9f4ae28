package es.zalridex.cashitapp.modules.voip;

import org.doubango.ngn.NgnNativeService;
import org.doubango.ngn.sip.NgnAVSession;

/**
 * The engine's native service (Engine.getNativeServiceClass). It holds the current voice call
 * session, which Engine and SipBroadcastReceiver share.
 */
public class NativeService extends NgnNativeService {

	public static NgnAVSession avSession;
}
