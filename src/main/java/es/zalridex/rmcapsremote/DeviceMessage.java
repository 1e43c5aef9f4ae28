package es.zalridex.rmcapsremote;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One input sent to the TV's queue: which control (inputId, see the ids in RMSCCSTVCApp), what
 * happened to it (action), the joystick position, an optional text and the time in seconds.
 */
public class DeviceMessage {

	public int inputId;
	public int action;
	public float x = 0f, y = 0f;
	public String text = "";
	public float time;

	// Times count from the first message, so a float keeps millisecond steps.
	private static final long START = System.currentTimeMillis();

	public DeviceMessage(int inputId, int action) {
		this.inputId = inputId;
		this.action = action;
		this.time = (System.currentTimeMillis() - START) / 1000f;
	}

	public boolean hasSameInputId(DeviceMessage other) {
		return other != null && other.inputId == inputId;
	}

	/**
	 * Only joystick position updates merge: the newer position and time replace the queued ones.
	 * Any other message is refused, so it is queued on its own.
	 */
	public boolean tryToJoinMessage(DeviceMessage other) {
		if (inputId != RMSCCSTVCApp.JOYSTICK_ID || action != RMSCCSTVCApp.JOYSTIC_PRESSED
				|| !hasSameInputId(other) || other.action != action)
			return false;
		x = other.x;
		y = other.y;
		time = other.time;
		return true;
	}

	public JSONObject JSONData() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("inputId", inputId);
		data.put("action", action);
		data.put("x", x);
		data.put("y", y);
		data.put("time", time);
		data.put("text", text);
		return data;
	}
}
