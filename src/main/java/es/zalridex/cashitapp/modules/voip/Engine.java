/*
 * Provides the single VoIP engine and static helpers that drive SIP registration, audio calls and
 * text messages through it. Every helper reaches the engine through getInstance(), which creates
 * it on first use. The engine must already be started before register() does anything. The current
 * call lives in the shared static NativeService.avSession, which makeVoiceCall() fills and
 * hangup(), accept() and displayName() read. Call and message addresses are built from the realm
 * stored in the configuration service, which register() writes.
 */
package es.zalridex.cashitapp.modules.voip;

import android.content.Context;
import android.util.Log;

import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.NgnNativeService;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnMessagingSession;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.ngn.utils.NgnStringUtils;
import org.doubango.ngn.utils.NgnUriUtils;
import org.doubango.tinyWRAP.SipStack;
import org.doubango.tinyWRAP.tdav_codec_id_t;

/**
 * Singleton NgnEngine used to manage the VoIP subsystems.
 * It uses the NativeService class as its native service.
 * 
 */
public class Engine extends NgnEngine{
	private static final String TAG = Engine.class.getCanonicalName();
	// Mask of the enabled audio codecs
	private static int mCodecs;
	/**
	 * Get a singleton an instance of the NgnEngine class. You must call
	 * the start() method to start all subsystems.
	 * 
	 * @return The instance of the singleton
	 */
	public static NgnEngine getInstance() {
		// The instance is created on the first call, and later calls return that same object from
		// the base class's static field.
		if (NgnEngine.sInstance == null) {
			NgnEngine.sInstance = new Engine();
		}
		return NgnEngine.sInstance;
	}
	
	/**
	 * Seeds the static codec mask from stored configuration, falling back to the library default;
	 * register() later overwrites it.
	 */
	public Engine(){ 
		 // Codecs.
	        mCodecs = mConfigurationService.getInt(NgnConfigurationEntry.MEDIA_CODECS,
                    NgnConfigurationEntry.DEFAULT_MEDIA_CODECS);
			
	}
	
	@Override
	public boolean start() {
		return super.start();
	}
	
	@Override
	public boolean stop() {
		return super.stop();
	}
	
	@Override
	public Class<? extends NgnNativeService> getNativeServiceClass() {
		// Tells the base engine which native service class to run.
		return NativeService.class;
	}
	
	/*
	 * VOIP FUNCTIONS
	 * 
	 */
	// User connection
	public static boolean register(Context context, String user, String pass, String realm){
		// Returns true only when registration was requested; it stays false when the engine is not
		// started or when a registration already existed.
		boolean res = false;
		if (Engine.getInstance().isStarted()){
			// Calling this while registered unregisters instead, so repeated calls switch between
			// the two states.
			if (!Engine.getInstance().getSipService().isRegistered()){
				// Insert user values in configuration service
				Engine.getInstance().getConfigurationService().putString(
                        NgnConfigurationEntry.IDENTITY_IMPI, user);
				// The public identity is built from user and realm, e.g. user "alice" with realm
				// "r" gives "sip:alice@r".
				Engine.getInstance().getConfigurationService().putString(
                        NgnConfigurationEntry.IDENTITY_IMPU, "sip:" + user + "@" + realm);
				Engine.getInstance().getConfigurationService().putString(
                        NgnConfigurationEntry.IDENTITY_PASSWORD, pass);
				// Proxy host, port and network realm are fixed values that do not depend on the
				// realm argument; parsing "15060" falls back to 15060.
				Engine.getInstance().getConfigurationService().putString(
                        NgnConfigurationEntry.NETWORK_PCSCF_HOST, "pcscf.example");
				Engine.getInstance().getConfigurationService().putInt(
                        NgnConfigurationEntry.NETWORK_PCSCF_PORT, NgnStringUtils.parseInt("15060", 15060));
				Engine.getInstance().getConfigurationService().putString(
                        NgnConfigurationEntry.NETWORK_REALM, "sip-realm.example");
				// Committed before register(context) so the SIP service reads the new identity and
				// network settings.
				Engine.getInstance().getConfigurationService().commit();
				// Register user
				Engine.getInstance().getSipService().register(context);
				
				// Audio codecs and commit data to configuration service
				mCodecs = (tdav_codec_id_t.tdav_codec_id_speex_nb.swigValue()
                        | tdav_codec_id_t.tdav_codec_id_pcma.swigValue()
                        | tdav_codec_id_t.tdav_codec_id_pcmu.swigValue() 
                        | tdav_codec_id_t.tdav_codec_id_red.swigValue()
                        | tdav_codec_id_t.tdav_codec_id_t140.swigValue());
				
				// The chosen codec mask is both saved and applied directly to the SIP stack; a
				// failed commit is only logged, and the method still returns true.
				Engine.getInstance().getConfigurationService().putInt(NgnConfigurationEntry.MEDIA_CODECS, mCodecs);
				SipStack.setCodecs_2(mCodecs);
				if(!Engine.getInstance().getConfigurationService().commit()){
					Log.e(TAG,"Failed to commit() configuration");
				}
				res = true;
			}
			else{
				Log.e(TAG,"Unregister");
				Engine.getInstance().getSipService().unRegister();
			}	
		}
		else{
			Log.e(TAG,"Engine not started yet");
		}
		return res;
	}
	
	// Outgoing call
	public static boolean makeVoiceCall(String number){
		boolean ret = false;
		String validUri;
		// A call is placed only when no session exists; with any stored session, active or not,
		// the method returns false without calling.
		if (NativeService.avSession != null){
			if (NativeService.avSession.isActive()){
			}
		} else {
			// With realm "sip-realm.example" and number "100" the candidate is
			// "sip:100@sip-realm.example"; a null result leaves ret false and creates no session.
			validUri = NgnUriUtils.makeValidSipUri
					(String.format("sip:%s@%s",number, Engine.getInstance().getConfigurationService().
							getString(NgnConfigurationEntry.NETWORK_REALM, "")));
			if (validUri != null){
				// The new session is stored in the shared field so hangup(), accept() and
				// displayName() act on it; speakerphone is turned on before dialing.
				NativeService.avSession = NgnAVSession.createOutgoingSession(Engine.getInstance().getSipService().getSipStack(), NgnMediaType.Audio);
				NativeService.avSession.setSpeakerphoneOn(true);
				ret = NativeService.avSession.makeCall(validUri);
			}
		}
		return ret;
	}
	
	public static void hangup(){
		// Only an active session is hung up, and the shared field is not cleared here.
		if (NativeService.avSession != null && NativeService.avSession.isActive()){
			NativeService.avSession.hangUpCall();
		}
	}
	
	public static void accept(){
		// Accepts whatever session is stored, without checking whether it is active.
		if (NativeService.avSession != null){
			NativeService.avSession.acceptCall();
		}
	}
	
	public static String displayName(){
		// An empty string is returned when no session exists.
		String displayName = "";
		if (NativeService.avSession != null){
			Log.d(TAG,"avSession is not null");
			displayName = NativeService.avSession.getRemotePartyDisplayName();
		}
		else{
			Log.d(TAG,"avSession is null");
		}
		return displayName;		
	}
	
	// send msg
	public static boolean sendMsg(String textMsg,String user){
		boolean ret = false;
		
		// The recipient address is built the same way as in makeVoiceCall, from user and the
		// stored realm.
		String remoteUri = NgnUriUtils.makeValidSipUri(String.format("sip:%s@%s",user, Engine.getInstance().getConfigurationService().
				getString(NgnConfigurationEntry.NETWORK_REALM, "")));
        if (remoteUri != null){
        	// A new messaging session is opened for each message and released after sending,
        	// whether or not the send succeeded.
        	NgnMessagingSession imSession = NgnMessagingSession.createOutgoingSession
        	(Engine.getInstance().getSipService().getSipStack(), remoteUri);
            
        	if(!imSession.sendTextMessage(textMsg)) {
        		Log.e(TAG,"Failed to send");
        		ret = false;
        	} else {
        		Log.d(TAG,"Message sent");
        		ret = true;
        	}
            
            NgnMessagingSession.releaseSession(imSession);
        }
        
        return ret;
		
	}

}
