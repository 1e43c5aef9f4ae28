/*
 * Holds the bitmaps and screen positions for an on-screen game controller: a d-pad, OK and back
 * buttons, a buy-credits button, a call/hang-up button and a keypad button, plus a background and
 * a press effect. The constructor decodes every bitmap first and then places each control, because
 * the positions depend on the decoded sizes. Positions are scaled from the real screen size
 * against a 1024x552 reference layout. A surface reads the getters and public coordinates to draw;
 * the setters swap bitmaps but never recompute positions.
 */
package es.zalridex.rmcapsremote;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GameJoystick {
	// Bitmaps de los controles
	private Bitmap bg;
	private Bitmap dpad,dpad_ok; 
	private Bitmap boton1,boton1p;
	private Bitmap boton2,boton2p;
	private Bitmap efectoPulsa;
	private Bitmap btn_comprar,btn_comprarp;
	private Bitmap btn_call,btn_hangup;
	private Bitmap btn_keypad,btn_keypadp;
	
	// Coordenadas de los controles
	public int dpad_left,dpad_top;
	public int b1_left,b1_top;
	public int b2_left,b2_top;
	public int bc_left,bc_top;
	public int bcall_left,bcall_top;
	public int bkeypad_left,bkeypad_top;
	
	public GameJoystick(Resources res) {
		// Screen size in pixels, as floats, so the scaling below divides without integer
		// truncation.
		float wpx = res.getDisplayMetrics().widthPixels;
		float hpx = res.getDisplayMetrics().heightPixels;
		
		bg = BitmapFactory.decodeResource(res, R.drawable.grey_bg);
		
		dpad = BitmapFactory.decodeResource(res, R.drawable.control2); 
		dpad_ok = BitmapFactory.decodeResource(res, R.drawable.dpad_ok);
		
		boton1 = BitmapFactory.decodeResource(res, R.drawable.btn_ok);
		boton1p = BitmapFactory.decodeResource(res, R.drawable.btn_ok_pul);
		boton2 = BitmapFactory.decodeResource(res, R.drawable.btn_back);
		boton2p = BitmapFactory.decodeResource(res, R.drawable.btn_back_pul);
		
		efectoPulsa = BitmapFactory.decodeResource(res, R.drawable.efecto3);
		
		btn_comprar = BitmapFactory.decodeResource(res, R.drawable.btn_buy_credits); 
		btn_comprarp = BitmapFactory.decodeResource(res, R.drawable.btn_buy_credits_p);
		btn_call = BitmapFactory.decodeResource(res, R.drawable.b_call);
		btn_hangup = BitmapFactory.decodeResource(res, R.drawable.b_hangup);
		btn_keypad = BitmapFactory.decodeResource(res, R.drawable.btn_keypad);
		btn_keypadp = BitmapFactory.decodeResource(res, R.drawable.btn_keypad_p);
		
		// Cruceta
		dpad_left = (int) (50f*wpx/1024f);
		// Centres the d-pad vertically; the bitmap height is halved as an int before the
		// subtraction.
		dpad_top = (int) (hpx/2f - dpad.getHeight()/2);
		// Botones 1 (ok) y 2 (back)
		b1_left = (int) (2f*wpx/3f - boton1.getWidth()/2); // 2*width_px/3 - width_btn/2
		// The OK button's top edge sits at mid-height, unlike the back button below, which is
		// centred on it.
		b1_top = (int) (hpx/2f);
		// Scales the 15 px gap by the same 1024 reference, so the back button follows the OK
		// button's right edge.
		b2_left = (int) (b1_left + boton1.getWidth() + 15f*wpx/1024f); // left_boton1 + width_boton1 + 15 pixeles de separacion
		b2_top = (int) (hpx/2f - boton2.getHeight()/2);
		
		// Boton para comprar creditos
		bc_left = (int) (wpx - btn_comprar.getWidth());
		// A 5 px top margin on the 552-high reference.
		bc_top = (int) (5f*hpx/552f);
		
		// Boton para llamada
		bcall_left = (int) (5f*wpx/1024f);
		bcall_top = (int) (5f*hpx/552f);
		
		// Boton para pad numerico
		bkeypad_left = (int) (b1_left - btn_keypad.getWidth()/2 - (b1_left - (dpad_left + dpad.getWidth()))/2);
		// Keeps the keypad button 50 reference pixels above the bottom edge.
		bkeypad_top = (int) (hpx - btn_keypad.getHeight() - 50f*hpx/552f);
	}
	
	public Bitmap get_efectoPulsa() { return efectoPulsa; }
	/**
	 * Replaces only the bitmap; anything that uses its size keeps its earlier position.
	 */
	public void set_efectoPulsa(Bitmap efecto) { efectoPulsa = efecto; }
	
	public Bitmap get_dpad() { return dpad; }
	public Bitmap get_dpad_ok() { return dpad_ok; }
	public void set_dpad(Bitmap gamepad) { dpad = gamepad; }
	
	public Bitmap get_boton1() { return boton1; }
	public Bitmap get_boton1p() { return boton1p; }
	public void set_boton1(Bitmap boton) { boton1 = boton; }
	
	public Bitmap get_boton2() { return boton2; }
	public Bitmap get_boton2p() { return boton2p; }
	public void set_boton2(Bitmap boton) { boton2 = boton; }
	
	public Bitmap get_bg() { return bg; }
	
	public Bitmap get_btn_comprar() { return btn_comprar; }
	public Bitmap get_btn_comprar_p() { return btn_comprarp; }
	
	public Bitmap get_btn_call() { return btn_call; }
	public Bitmap get_btn_hangup() { return btn_hangup; }
	
	public Bitmap get_btn_keypad() { return btn_keypad; }
	public Bitmap get_btn_keypad_p() { return btn_keypadp; }
}
