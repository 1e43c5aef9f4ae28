/*
 * Handles broadcasts from the doubango NGN SIP stack for registration, call (invite) and messaging
 * events. Registration results set the shared ControllerActivity.isRegistered flag and write the
 * new state to the user record on a background task. An incoming audio/video call stores its
 * session in NativeService.avSession, queues an incoming-call DeviceMessage and shows a dialog
 * whose buttons call Engine.accept or Engine.hangup. Later call states show toasts and keep
 * ControllerActivity.callOnProgress and the stored session in step. Text messages containing
 * "challenge;" are forwarded as challenge messages, and any other text is shown as a toast.
 */
package es.zalridex.rmcapsremote;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

import com.i800.rmsmartscaps.model.dao.UserDAO;
import com.i800.rmsmartscaps.model.entity.UserEntity;

import es.zalridex.cashitapp.modules.voip.Engine;
import es.zalridex.cashitapp.modules.voip.NativeService;

import java.io.UnsupportedEncodingException;

import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.events.NgnMessagingEventArgs;
import org.doubango.ngn.events.NgnMessagingEventTypes;
import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventTypes;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.sip.NgnAVSession;

public class SipBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Kept so the dialog's accept listener, which runs after onReceive has returned, still has a
	 * context for its toast; each broadcast overwrites it.
	 */
	private Context mContext;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		mContext = context;

		// Registration Event
		if (NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT.equals(action)) {
			final NgnRegistrationEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);

			// A broadcast without the embedded event args is ignored.
			if (args == null) {
				return;
			}

			switch (args.getEventType()) {
			case REGISTRATION_OK:
				// Every REGISTRATION_OK writes true to the user record, even if the flag was
				// already set.
				ControllerActivity.isRegistered = true;
				UpdateRegSipTask registerTask = new UpdateRegSipTask();
				registerTask.execute(true);
				break;
			case UNREGISTRATION_OK:
				// The flag is read before it is cleared, so only the first UNREGISTRATION_OK after
				// a registration writes false; repeats change nothing.
				if (ControllerActivity.isRegistered) {
					UpdateRegSipTask unregisterTask = new UpdateRegSipTask();
					unregisterTask.execute(false);
				}
				ControllerActivity.isRegistered = false;
				break;
			default:
				break;
			}// ENd SWitch
		}// End Registration Event
		// Invite Event
		else if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(action)) {
			final NgnInviteEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
			if (args == null) {
				return;
			}

			final NgnMediaType mediaType;
			mediaType = args.getMediaType();
			switch (args.getEventType()) {
			case INCOMING:
				if (NgnMediaType.isAudioVideoType(mediaType)) {

					// The session is shared through a static field: the dialog buttons test it for
					// null, and TERMINATED/TERMWAIT clear it, so a caller who hangs up before the
					// user answers makes the accept button show the cancelled toast instead.
					NativeService.avSession = NgnAVSession.getSession(args.getSessionId());
					NativeService.avSession.setSpeakerphoneOn(true);

					DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.INCOMING_CALL_ID, RMSCCSTVCApp.INCOMING_CALL_ID);
					MessageQueueManager.SharedInstance(context).SendMessage(message);


					//Dialog con botones
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
					// Every "@fb" is removed from the displayed name, so "user1@fb" is shown as
					// "user1".
					String destinationUser=ControllerActivity.onlineOpponentName;
					if (destinationUser.contains("@fb")) {
						destinationUser=destinationUser.replace("@fb", "");
					}
					alertDialog.setTitle(context.getResources().getString(R.string.incoming_chat)+" "+destinationUser);

					// Setting Dialog Message
					alertDialog.setMessage(context.getResources().getString(R.string.accept_chat));

					// Accept SipCall
					alertDialog.setNegativeButton(context.getResources().getString(R.string.aceptar),  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(NativeService.avSession!=null){
								Engine.accept();
							}else{
								Toast.makeText(mContext,mContext.getResources().getString(R.string.callcancelled), Toast.LENGTH_SHORT).show();
							}
							dialog.cancel();
						}
					});
					// Cancel SipCall
					alertDialog.setPositiveButton(context.getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(NativeService.avSession!=null){
								Engine.hangup();
							}
							dialog.cancel();
						}
					});
					// Showing Alert Message
					AlertDialog dialog =alertDialog.create();



					// The dialog's buttons exist only once show() has built its views, so the
					// findViewById calls must come after this line; android.R.id.button1 is the
					// positive (cancel) button and button2 the negative (accept) button.
					dialog.show();
					((Button) dialog.findViewById(android.R.id.button1)).setBackgroundResource(R.drawable.new_purple_btn_selector);
					((Button) dialog.findViewById(android.R.id.button1)).setTextColor(context.getResources().getColor(android.R.color.white));
					((Button) dialog.findViewById(android.R.id.button2)).setBackgroundResource(R.drawable.new_black_btn_selector);
					((Button) dialog.findViewById(android.R.id.button2)).setTextColor(context.getResources().getColor(android.R.color.white));


				}
				break;

			case INPROGRESS:
				if (NgnMediaType.isAudioVideoType(mediaType)) {
					Toast.makeText(context, context.getResources().getString(R.string.inprogress), Toast.LENGTH_SHORT).show();
				}
				break;
			case RINGING:
				if (NgnMediaType.isAudioVideoType(mediaType)) {
					Toast.makeText(context, context.getResources().getString(R.string.ringing), Toast.LENGTH_SHORT).show();
				}
				break;
			case EARLY_MEDIA:
				if (NgnMediaType.isAudioVideoType(mediaType)) {

				}
				break;
			case CONNECTED:
				if (NgnMediaType.isAudioVideoType(mediaType)) {
					Toast.makeText(context, context.getResources().getString(R.string.connected), Toast.LENGTH_SHORT).show();
					// The flag is set only for audio/video media, while the end states below clear
					// it for any media type.
					ControllerActivity.callOnProgress = true;

				}
				break;
			// Both end states reset the call flag whatever the media type, and drop the ended
			// session so that Engine.makeVoiceCall can place the next call.
			case TERMINATED:
			case TERMWAIT:
				Toast.makeText(context, context.getResources().getString(R.string.terminated), Toast.LENGTH_SHORT).show();
				ControllerActivity.callOnProgress = false;
				NativeService.avSession = null;
				break;
			case LOCAL_HOLD_OK:
			case LOCAL_HOLD_NOK:
			case LOCAL_RESUME_OK:
			case LOCAL_RESUME_NOK:
			case REMOTE_HOLD:
			case REMOTE_RESUME:
			case MEDIA_UPDATING:
			case MEDIA_UPDATED:
			default:
				break;
			}
		}// End Invite Event
		// Messaging Event
		else if (NgnMessagingEventArgs.ACTION_MESSAGING_EVENT.equals(action)) {
			NgnMessagingEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
			if (args == null) {
				return;
			}

			switch (args.getEventType()) {
			case INCOMING: {
				final byte[] contentBytes = args.getPayload();
				if (contentBytes != null && contentBytes.length > 0) {
					try {
						// The payload is decoded as UTF-8, and the unchecked exception path only
						// logs.
						String content = new String(contentBytes, "UTF-8");

						// NOTIFY
						if(content.contains("challenge;")){
							// Splitting on ";" makes index 1 the field after the first semicolon:
							// "challenge;42" gives ["challenge", "42"], so "42" becomes the
							// message text.
							String[] extraData = content.split(";");
							// "challenge;" with nothing after it splits to the single element
							// ["challenge"], because trailing empty strings are dropped, so no
							// challenge message is sent.
							if (extraData.length > 1) {
								String src_uid=extraData[1];
								DeviceMessage	message = new DeviceMessage(RMSCCSTVCApp.CHALLENGE_RECEIVED_ID, RMSCCSTVCApp.CHALLENGE_RECEIVED_ID);
								message.text=src_uid;
								MessageQueueManager.SharedInstance(context).SendMessage(message);
							}

						}
						//MESSAGEIX
						else{
							Toast.makeText(context, content, Toast.LENGTH_LONG).show();
						}


					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			}
			default:
				break;
			}

		} // End Messaging Event
	}// End onReceive

	//TASK POST UPDATE REGSIP
	private class UpdateRegSipTask extends  AsyncTask<Boolean,Void,Boolean>{

		@Override
		protected Boolean doInBackground(Boolean... registedSip) {
			// Runs off the main thread and uses only the first argument; the returned Boolean is
			// not read by any onPostExecute.
			return UserDAO.updateRegsip(UserEntity.username,registedSip[0]);
		}
		
	}
}
