package es.zalridex.rmcapsremote;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.i800.rmsmartscaps.model.dao.UserDAO;

import es.zalridex.cashitapp.modules.voip.Engine;

import org.json.JSONObject;

/**
 * This class is used to control the game joystick and get the touch
 * coordinates.
 */
public class GameControls implements View.OnTouchListener
{

	// --
	// Member variables
	// --

	// Controller state
	public Boolean dragging = false;
	public Boolean btn_ok_pul = false;
	public Boolean btn_cancel_pul = false;
	public Boolean btn_keypad_pul = false;
	public Boolean dpad_ok_pul = false;
	public Boolean btn_bc_pul = false;
	/**
	 * Resting point of the knob. touchingPoint returns here whenever no drag is active.
	 */
	public float initx = 125, inity = 175;
	public Point touchingPoint = new Point((int) initx, (int) inity);
	// Touch identifiers
	private int dpadId = -1;
	private int dpadOkId = -1;
	private int btnOkId = -1;
	private int btnCancelId = -1;
	private int btnKeypadId = -1;
	private int btn_bc_Id = -1;
	// Some variables
	private Context context;
	private int dpad_width, dpad_height;
	private int b_width, b_height;
	private int bc_width, bc_height;
	private int bcall_width, bcall_height;
	private int bkeypad_width, bkeypad_height;
	private int dpad_left, dpad_top;
	private int b1_left, b1_top;
	private int b2_left, b2_top;
	private int bc_left, bc_top;
	private int bcall_left, bcall_top;
	private int bkeypad_left, bkeypad_top;
	private int dpad_mx, dpad_my;
	private int dpad_ok_width, dpad_ok_height;
	private float x_coord, y_coord;

	// --
	// Constructors
	// --

	public GameControls(GameJoystick joystick, Context context)
	{
		// Get a context
		this.context = context;
		// Remember some parameters the joystick
		this.dpad_width = joystick.get_dpad().getWidth();
		this.dpad_height = joystick.get_dpad().getHeight();
		this.b_width = joystick.get_boton1().getWidth();
		this.b_height = joystick.get_boton1().getHeight();
		this.bc_width = joystick.get_btn_comprar().getWidth();
		this.bc_height = joystick.get_btn_comprar().getHeight();
		this.bcall_width = joystick.get_btn_call().getWidth();
		this.bcall_height = joystick.get_btn_call().getHeight();
		this.bkeypad_width = joystick.get_btn_keypad().getWidth();
		this.bkeypad_height = joystick.get_btn_keypad().getHeight();
		this.dpad_left = joystick.dpad_left;
		this.dpad_top = joystick.dpad_top;
		this.b1_left = joystick.b1_left;
		this.b1_top = joystick.b1_top;
		this.b2_left = joystick.b2_left;
		this.b2_top = joystick.b2_top;
		this.bc_left = joystick.bc_left;
		this.bc_top = joystick.bc_top;
		this.bcall_left = joystick.bcall_left;
		this.bcall_top = joystick.bcall_top;
		this.bkeypad_left = joystick.bkeypad_left;
		this.bkeypad_top = joystick.bkeypad_top;
		// Centre of the dpad: left 40 and width 200 give 140. The dpad OK hit box is centred here,
		// using integer halving.
		this.dpad_mx = this.dpad_left + (this.dpad_width / 2);
		this.dpad_my = this.dpad_top + (this.dpad_height / 2);
		this.dpad_ok_width = joystick.get_dpad_ok().getWidth();
		this.dpad_ok_height = joystick.get_dpad_ok().getHeight();
	}

	// --
	// Public methods
	// --

	/**
	 * This method is called when a View has been touched.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Process the touch event
		update(event);
		// Handled
		return true;
	}

	/**
	 * This method updates joystick touch information.
	 */
	public void update(MotionEvent event)
	{
		// Check if event is not null
		if (event != null) {

			// Process event depending on its type
			int action = event.getActionMasked();
			// All hit boxes include both edges.
			switch (action)
			{
			// On release the first matching box wins and the rest are skipped. The dpad OK box
			// lies inside the dpad, so it must be tested before the dpad itself. The keypad
			// release is gated by showKeypad rather than by its pressed flag.
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP: {

				// Get event position
				final int pointerIndex = event.getActionIndex();
				int x = (int) event.getX(pointerIndex);
				int y = (int) event.getY(pointerIndex);

				// Check if a keypad has been pressed
				if (x >= this.bkeypad_left && x <= (this.bkeypad_left + this.bkeypad_width)
						&& y >= this.bkeypad_top && y <= (this.bkeypad_top + this.bkeypad_height)
						&& ControllerActivity.showKeypad) {
					// Update pressed state
					this.btn_keypad_pul = false;
					this.btnKeypadId = -1;
					// Send command
					if (RMSCCSTVCApp.connected) {
						// Construct button released message
						DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.BOTON1_ID, RMSCCSTVCApp.BUTTON_RELEASED);
						// Send message
						MessageQueueManager.SharedInstance(context).SendMessage(
								message);
					}
					break;
				}

				// Check if a buy credit button has been released
				if (x >= this.bc_left && x <= (this.bc_left + this.bc_width) && y >= this.bc_top
						&& y <= (this.bc_top + this.bc_height)
						&& this.btn_bc_pul) {
					// Update pressed state
					this.btn_bc_pul = false;
					this.btn_bc_Id = -1;
					// Show buy credits
					final Activity activity = (Activity)this.context;
					// The buy screen opens on release, and only if the press also started on this
					// button. The cast requires context to be an Activity.
					activity.runOnUiThread(new Runnable() {
						@Override
				        public void run() {
							CompraEscudos bc = new CompraEscudos(context);
							bc.compra_escudos();
				        } 
					});
					break;
				}
				
				// Check if the OK button of the joystick has been released
				if (x >= (this.dpad_mx - (this.dpad_ok_width / 2))
						&& x <= (this.dpad_mx + (this.dpad_ok_width / 2))
						&& y <= (this.dpad_my + (this.dpad_ok_height / 2))
						&& y >= (this.dpad_my - (this.dpad_ok_height / 2))
						&& this.dpad_ok_pul && event.getPointerId(pointerIndex) == this.dpadOkId) {
					// Update pressed state
					this.dpad_ok_pul = false;
					this.dpadOkId = -1;
					// Send command
					if (RMSCCSTVCApp.connected) {
						// Construct button released message
						DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.BOTON1_ID, RMSCCSTVCApp.BUTTON_RELEASED);
						// Send message
						MessageQueueManager.SharedInstance(context).SendMessage(
								message);
					}
					break;
				}

				// Check if the joystick has been released
				if (x >= this.dpad_left && x <= (this.dpad_left + this.dpad_width) && y >= this.dpad_top
						&& y <= (this.dpad_top + this.dpad_height)) {
					// Update pressed state
					this.dragging = false;
					// Clearing dragging here stops the move block below from sending a position
					// after this release message.
					this.dpadId = -1;
					// Send command
					if (RMSCCSTVCApp.connected) {
						// Construct joystick released message
						DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.JOYSTICK_ID, RMSCCSTVCApp.JOYSTIC_RELEASED);
						// Send message
						MessageQueueManager.SharedInstance(context).SendMessage(
								message);
					}
					break;
				}

				// Check if the OK button has been released
				if (x >= this.b1_left && x <= (this.b1_left + this.b_width) && y >= this.b1_top
						&& y <= (this.b1_top + this.b_height)) {
					// Update pressed state
					this.btn_ok_pul = false;
					this.btnOkId = -1;
					// Send command
					if (RMSCCSTVCApp.connected) {
						// Construct button released message
						DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.BOTON1_ID, RMSCCSTVCApp.BUTTON_RELEASED);
						// Send message
						MessageQueueManager.SharedInstance(context).SendMessage(
								message);
					}
					break;
				}

				// Check if the Cancel button has been released
				if (x >= this.b2_left && x <= (this.b2_left + this.b_width) && y >= this.b2_top
						&& y <= (this.b2_top + this.b_height)) {
					// Update pressed state
					this.btn_cancel_pul = false;
					this.btnCancelId = -1;
					// Send command
					if (RMSCCSTVCApp.connected) {
						// Construct cancel released message
						DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.BOTON2_ID, RMSCCSTVCApp.BUTTON_RELEASED);
						// Send message
						MessageQueueManager.SharedInstance(context).SendMessage(
								message);
					}
					break;
				}

				// A release outside every box changes nothing here. Buttons still held are
				// released by the slide-off checks after the switch.
				break;
			}

			case MotionEvent.ACTION_DOWN: {

				// Get event position
				final int pointerIndex = event.getActionIndex();
				// getX() without an index reads pointer index 0, the only pointer present on
				// ACTION_DOWN.
				int x = (int) event.getX();
				int y = (int) event.getY();
				
				// Check for a touch on a buy credits button
				if (x >= this.bc_left
						&& x <= (this.bc_left + this.bc_width)
						&& y >= this.bc_top
						&& y <= (this.bc_top + this.bc_height)
						&& ControllerActivity.isLogged && !ControllerActivity.playingAnyMatch) {
					// Update pressed state
					this.btn_bc_pul = true;
					// getPointerId turns the index into the id used for later lookups.
					this.btn_bc_Id = event.getPointerId(pointerIndex);
				}
				
				// Check for a touch on a call button
				else if (x >= this.bcall_left
						&& x <= (this.bcall_left + this.bcall_width)
						&& y >= this.bcall_top
						&& y <= (this.bcall_top + this.bcall_height)
						&& ControllerActivity.isRegistered && ControllerActivity.onlineOpponentRegistered) {
					// The call button toggles: it starts a call when none is in progress and hangs
					// up otherwise. No pressed state is kept, so its release does nothing.
					if(ControllerActivity.onlineMatchOnProgress)
					{
						if(!ControllerActivity.callOnProgress) {
							new MakeVoiceCall(ControllerActivity.onlineOpponentName).start();
						} else {
							Engine.hangup();
						}
					}
				}
				
				// Check for a touch on a keypad
				else if (x >= this.bkeypad_left
						&& x <= (this.bkeypad_left + this.bkeypad_width)
						&& y >= this.bkeypad_top
						&& y <= (this.bkeypad_top + this.bkeypad_height)
						&& ControllerActivity.showKeypad) {
					// Update pressed state
					this.btn_keypad_pul = true;
					this.btnKeypadId = event.getPointerId(pointerIndex);
					// Send command
					if (RMSCCSTVCApp.connected) {
						// Construct button pressed message
						DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.BOTON1_ID, RMSCCSTVCApp.BUTTON_PRESSED);
						// Send message
						MessageQueueManager.SharedInstance(context).SendMessage(
								message);
					}
				}
				
				// The first touch also goes through the pointer down checks
			}

			// Each touch takes at most one of these controls. The dpad OK box is tested first
			// because it lies inside the dpad area.
			case MotionEvent.ACTION_POINTER_DOWN: {

				// Get event position
				final int pointerIndex = event.getActionIndex();
				int x = (int) event.getX(pointerIndex);
				int y = (int) event.getY(pointerIndex);

				// Check for a touch on the center of the joystick
				if (x >= (this.dpad_mx - (this.dpad_ok_width / 2))
						&& x <= (this.dpad_mx + (this.dpad_ok_width / 2))
						&& y <= (this.dpad_my + (this.dpad_ok_height / 2))
						&& y >= (this.dpad_my - (this.dpad_ok_height / 2))) {
					// Update pressed state
					this.dpad_ok_pul = true;
					this.dpadOkId = event.getPointerId(pointerIndex);
					// Send command
					if (RMSCCSTVCApp.connected) {
						// Construct button pressed message
						DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.BOTON1_ID, RMSCCSTVCApp.BUTTON_PRESSED);
						// Press messages sent from here have their time raised by 0.016 over the
						// constructed value. Release messages keep it unchanged.
						message.time += 0.0160f;
						// Send message
						MessageQueueManager.SharedInstance(context).SendMessage(
								message);
					}
				}

				// Check for a touch on the joystick
				else if (x >= this.dpad_left && x <= (this.dpad_left + this.dpad_width)
						&& y >= this.dpad_top && y <= (this.dpad_top + this.dpad_height)) {
					// Update pressed state
					this.dragging = true;
					this.dpadId = event.getPointerId(pointerIndex);
					// Send command
					if (RMSCCSTVCApp.connected) {
						// Update coordinates
						this.x_coord = (float) (x - (this.dpad_left + this.dpad_width / 2))
								/ (float) (this.dpad_width / 2);
						// Negated so that touches above the centre give a positive y.
						this.y_coord = -(float) (y - (this.dpad_top + this.dpad_height / 2))
								/ (float) (this.dpad_height / 2);
						// Construct joystick updated message
						DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.DPAD_ID, RMSCCSTVCApp.JOYSTIC_PRESSED);
						// Offsets are scaled by half the dpad size and clamped to [-1, 1]. With
						// left 40 and width 200, the centre is 140 and the half is 100, so x = 190
						// gives 0.5.
						message.x = Math.max(Math.min(x_coord, 1.0f), -1.0f);
						message.y = Math.max(Math.min(y_coord, 1.0f), -1.0f);
						// Send message
						MessageQueueManager.SharedInstance(context).SendMessage(
								message);
					}
				}

				// Check for a touch on the OK button
				else if (x >= this.b1_left && x <= (this.b1_left + this.b_width) && y >= this.b1_top
						&& y <= (this.b1_top + this.b_height)) {
					// Update pressed state
					this.btn_ok_pul = true;
					this.btnOkId = event.getPointerId(pointerIndex);
					// Send command
					if (RMSCCSTVCApp.connected) {
						// Construct button pressed message
						DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.BOTON1_ID, RMSCCSTVCApp.BUTTON_PRESSED);
						message.time += 0.0160f;
						// Send message
						MessageQueueManager.SharedInstance(context).SendMessage(
								message);
					}
				}

				// Check for a touch on the Cancel button
				else if (x >= this.b2_left && x <= (this.b2_left + this.b_width) && y >= this.b2_top
						&& y <= (this.b2_top + this.b_height)) {
					// Update pressed state
					this.btn_cancel_pul = true;
					this.btnCancelId = event.getPointerId(pointerIndex);
					// Send command
					if (RMSCCSTVCApp.connected) {
						// Construct button pressed message
						DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.BOTON2_ID, RMSCCSTVCApp.BUTTON_PRESSED);
						message.time += 0.0160f;
						// Send message
						MessageQueueManager.SharedInstance(context).SendMessage(
								message);
					}
				}

				break;
			}
			}

			// Update joystick information
			if (dragging) {
				// Reads the pointer that started the drag, not necessarily the one that caused
				// this event.
				touchingPoint.x = (int) event.getX(event.findPointerIndex(dpadId));
				touchingPoint.y = (int) event.getY(event.findPointerIndex(dpadId));

				// Leaving the dpad clamps the point to its edge and ends the drag. One last
				// position is still sent below, using the clamped values.
				if ((int) event.getX(event.findPointerIndex(dpadId)) < this.dpad_left) {
					touchingPoint.x = this.dpad_left;
					dragging = false;
				}
				if ((int) event.getX(event.findPointerIndex(dpadId)) > this.dpad_left
						+ this.dpad_width) {
					touchingPoint.x = this.dpad_left + this.dpad_width;
					dragging = false;
				}
				if ((int) event.getY(event.findPointerIndex(dpadId)) < this.dpad_top) {
					touchingPoint.y = this.dpad_top;
					dragging = false;
				}
				if ((int) event.getY(event.findPointerIndex(dpadId)) > this.dpad_top
						+ this.dpad_height) {
					touchingPoint.y = this.dpad_top + this.dpad_height;
					dragging = false;
				}

				// Same scaling as on pointer down. The min/max clamp below catches the one-pixel
				// overshoot that integer halving allows on odd sizes.
				this.x_coord = (float) (touchingPoint.x - (this.dpad_left + this.dpad_width / 2))
						/ (float) (this.dpad_width / 2);
				this.y_coord = -(float) (touchingPoint.y - (this.dpad_top + this.dpad_height / 2))
						/ (float) (this.dpad_height / 2);

				// Send controller state
				if (RMSCCSTVCApp.connected) {
					// Construct joystick updated message
					DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.JOYSTICK_ID, RMSCCSTVCApp.JOYSTIC_PRESSED);
					message.x = Math.max(Math.min(x_coord, 1.0f), -1.0f);
					message.y = Math.max(Math.min(y_coord, 1.0f), -1.0f);
					// Send message
					MessageQueueManager.SharedInstance(context).SendMessage(message);
				}

			} else if (!dragging) {
				// With no drag, the knob snaps back to the resting point.
				touchingPoint.x = (int) this.initx;
				touchingPoint.y = (int) this.inity;
			}

			// Check if the OK button has been released
			if (btn_ok_pul && (((int) event.getX(event.findPointerIndex(this.btnOkId))) < this.b1_left
					|| ((int) event.getX(event.findPointerIndex(this.btnOkId))) > this.b1_left
							+ this.b_width
					|| ((int) event.getY(event.findPointerIndex(this.btnOkId))) < this.b1_top || ((int) event
					.getY(event.findPointerIndex(this.btnOkId))) > this.b1_top + this.b_height)) {
				// Update pressed state
				btn_ok_pul = false;
				// Send command
				if (RMSCCSTVCApp.connected) {
					// Construct button released message
					DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.BOTON1_ID, RMSCCSTVCApp.BUTTON_RELEASED);
					// Send message
					MessageQueueManager.SharedInstance(context).SendMessage(message);
				}
			}

			// Check if the Cancel button has been released
			if (btn_cancel_pul && (((int) event.getX(event.findPointerIndex(this.btnCancelId))) < this.b2_left
					|| ((int) event.getX(event.findPointerIndex(this.btnCancelId))) > this.b2_left
							+ this.b_width
					|| ((int) event.getY(event.findPointerIndex(this.btnCancelId))) < this.b2_top || ((int) event
					.getY(event.findPointerIndex(this.btnCancelId))) > this.b2_top + this.b_height)) {
				// Update pressed state
				btn_cancel_pul = false;
				// Send command
				if (RMSCCSTVCApp.connected) {
					// Construct button released  message
					DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.BOTON2_ID, RMSCCSTVCApp.BUTTON_RELEASED);
					// Send message
					MessageQueueManager.SharedInstance(context).SendMessage(message);
				}
			}

			// Check if the OK button of the joystick has been released
			if (dpad_ok_pul && (((int) event.getX(event.findPointerIndex(this.dpadOkId))) < this.dpad_mx
					- (this.dpad_ok_width / 2)
					|| ((int) event.getX(event.findPointerIndex(this.dpadOkId))) > this.dpad_mx
							+ (this.dpad_ok_width / 2)
					|| ((int) event.getY(event.findPointerIndex(this.dpadOkId))) < this.dpad_my
							- (this.dpad_ok_height / 2) || ((int) event.getY(event.findPointerIndex(this.dpadOkId))) > this.dpad_my
					+ (this.dpad_ok_height / 2))) {
				// Update pressed state
				dpad_ok_pul = false;
				// Send command
				if (RMSCCSTVCApp.connected) {
					// Construct button released message
					DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.BOTON1_ID, RMSCCSTVCApp.BUTTON_RELEASED);
					// Send message
					MessageQueueManager.SharedInstance(context).SendMessage(message);
				}
			}
			
			// Check if the keypad button has been released
			if (btn_keypad_pul && (((int) event.getX(event.findPointerIndex(this.btnKeypadId))) < this.bkeypad_left
					|| ((int) event.getX(event.findPointerIndex(this.btnKeypadId))) > (this.bkeypad_left
							+ this.bkeypad_width)
							|| ((int) event.getY(event.findPointerIndex(this.btnKeypadId))) < this.bkeypad_top 
							|| ((int) event.getY(event.findPointerIndex(this.btnKeypadId))) > (this.bkeypad_top 
									+ this.bkeypad_height))) {
				// Update pressed state
				btn_keypad_pul = false;
				// Send command
				if (RMSCCSTVCApp.connected) {
					// Construct button released message
					DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.BOTON1_ID, RMSCCSTVCApp.BUTTON_RELEASED);
					// Send message
					MessageQueueManager.SharedInstance(context).SendMessage(message);
				}
			}
			
			// Check if the buy credits button has been released
			if (btn_bc_pul && (((int) event.getX(event.findPointerIndex(this.btn_bc_Id))) < this.bc_left
					|| ((int) event.getX(event.findPointerIndex(this.btn_bc_Id))) > (this.bc_left
							+ this.bc_width)
							|| ((int) event.getY(event.findPointerIndex(this.btn_bc_Id))) < this.bc_top 
							|| ((int) event.getY(event.findPointerIndex(this.btn_bc_Id))) > (this.bc_top 
									+ this.bc_height))) {
				// Update pressed state
				btn_bc_pul = false;
			}

		}
	}
	
	/**
	 * This class is used to make a voice call in background
	 */
	private class MakeVoiceCall extends Thread
	{
		String user;
		
		public MakeVoiceCall(String user)
		{
			this.user = user;
		}

		@Override
		public void run() {
			// This runs on the thread started from the call button, off the touch handler. The
			// toast below is posted back to the UI thread, which requires context to be an
			// Activity.
			JSONObject user_info = UserDAO.getUserByName(this.user);
			if(user_info!=null) {
				JSONObject modum = user_info.optJSONObject("modum");
				String sip_user = modum.optString("sip_user");
				// Only the part before the first '@' is dialled: "abc@host" gives "abc". A value
				// without '@' is used whole.
				int index = sip_user.indexOf("@");
				if(index!=-1) {
					sip_user = sip_user.substring(0, index);
				}
				Engine.makeVoiceCall(sip_user);
			} else {
				final Activity activity = (Activity)context;
				activity.runOnUiThread(new Runnable() {
				@Override
		        public void run() {
					Toast.makeText(context.getApplicationContext(),
							context.getResources().getString(R.string.sip_user_nok), Toast.LENGTH_SHORT)
						.show();
		        }
				});
			}
		}	
	}
}
