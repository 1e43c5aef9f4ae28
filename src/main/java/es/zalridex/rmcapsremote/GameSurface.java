package es.zalridex.rmcapsremote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Renders the remote controller. GameControls is the touch listener and supplies each button's
 * pressed state.
 */
public class GameSurface extends SurfaceView implements SurfaceHolder.Callback{
	private boolean retry;
	
	private Context context;
	// Recurso del juego
	private GameThread thread;
	private GameJoystick joystick;
	// Renderizado del mando
	private Rect screen;
	// Controles
	private GameControls controls;
	
	// Renderizado del texto del boton de comprar creditos
	private Paint textPaint;
	private float x_text,y_text;
	
	public GameSurface(Context c) {
		super(c);
		context = c;
		init();
	}

	private void init() {
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		
		 // surfaceCreated replaces this thread with a new one before starting it. A Java Thread
		 // cannot be started twice, so each surface needs a fresh one.
		 thread = new GameThread(holder, context, 
		         new Handler(), this);

		setFocusable(true);
		
		joystick = new GameJoystick(context.getResources());
		// This rectangle covers the whole display, so the background bitmap is stretched to fill
		// it.
		screen = new Rect(0, 0, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		
		// Controles del mando que se han de renderizar y en que estado estan
		controls = new GameControls(joystick,context);
		
		setOnTouchListener(controls);
		
		// Renderizado del texto del boton de comprar creditos
		textPaint = new Paint();
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(Typeface.SANS_SERIF);
		textPaint.setTextSkewX(-0.25f);
		// The text is 31/71 of the button height. For a 71-px button, 71 - 40*71/71 = 31 px.
		float textSize = joystick.get_btn_comprar().getHeight()-40f*joystick.get_btn_comprar().getHeight()/71f;
		textPaint.setTextSize(textSize);
		// The paint is centre-aligned, so x is the button's horizontal centre. drawText positions
		// by the baseline, so y adds a scaled 10 px below the vertical centre.
		x_text = joystick.bc_left + joystick.get_btn_comprar().getWidth()/2;
		y_text = joystick.bc_top+ joystick.get_btn_comprar().getHeight()/2 + 10f*getResources().getDisplayMetrics().heightPixels/552f;
	}
	
	public void doDraw(Canvas canvas) {
		controls.update(null);
		// A null source rect draws the whole bitmap, scaled into the screen rectangle.
		canvas.drawBitmap(joystick.get_bg(), null, screen, null);
		canvas.drawBitmap(joystick.get_dpad(), joystick.dpad_left, joystick.dpad_top, null);
		// Si no se ha pulsado el boton 1, lo pintamos normal; sino, lo pintamos pulsado
		if(!controls.btn_ok_pul)
			canvas.drawBitmap(joystick.get_boton1(), joystick.b1_left, joystick.b1_top, null);
		else
			canvas.drawBitmap(joystick.get_boton1p(), joystick.b1_left, joystick.b1_top, null);
		// Mismo principio con el boton 2
		if(!controls.btn_cancel_pul)
			canvas.drawBitmap(joystick.get_boton2(), joystick.b2_left, joystick.b2_top, null);
		else
			canvas.drawBitmap(joystick.get_boton2p(), joystick.b2_left, joystick.b2_top, null);
		// Si hay sesion iniciada y no hay una partida en progreso
		if(ControllerActivity.isLogged && !ControllerActivity.playingAnyMatch)
		{
			// The pressed bitmap replaces the normal one while the button is held.
			if(!controls.btn_bc_pul)
				canvas.drawBitmap(joystick.get_btn_comprar(), joystick.bc_left, joystick.bc_top, null);
			else
				canvas.drawBitmap(joystick.get_btn_comprar_p(), joystick.bc_left, joystick.bc_top, null);
			canvas.drawText(context.getResources().getString(R.string.comprar), x_text, y_text, textPaint);
		}
		// Dibujaremos el boton de llamada solo cuando este registrado, haya una partida online en progreso (onlineMatchOnProgress)
		//  y cuando se haya registrado tambien el oponente
		if(ControllerActivity.isRegistered && ControllerActivity.onlineMatchOnProgress && ControllerActivity.onlineOpponentRegistered)
		{
			if(!ControllerActivity.callOnProgress)
				canvas.drawBitmap(joystick.get_btn_call(), joystick.bcall_left, joystick.bcall_top, null);
			else
				canvas.drawBitmap(joystick.get_btn_hangup(), joystick.bcall_left, joystick.bcall_top, null);
		}
		// Pintamos el boton teclado solo cuando se deba mostrar el teclado
		if(ControllerActivity.showKeypad && !controls.btn_keypad_pul)
			canvas.drawBitmap(joystick.get_btn_keypad(), joystick.bkeypad_left, joystick.bkeypad_top, null);
		else if(ControllerActivity.showKeypad && controls.btn_keypad_pul)
			canvas.drawBitmap(joystick.get_btn_keypad_p(), joystick.bkeypad_left, joystick.bkeypad_top, null);
		
		// touchingPoint is only read while a drag is in progress.
		if(controls.dragging)
			// Efecto de pulsacion desplazado 30 px respecto al punto de toque
			canvas.drawBitmap(joystick.get_efectoPulsa(), controls.touchingPoint.x-30, controls.touchingPoint.y-30, null);
	}

	/**
	 * The thread is told to change state and then joined. The join is retried after an interrupt
	 * so this method returns only once the thread has ended.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
        
        retry = true;
        thread.setState(3);
        while(retry)
        {
        	try {
        		thread.join();
        		retry = false;
        	}
        	catch(InterruptedException e) {
        		e.printStackTrace();
        	}	
        }
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Creamos el thread y le decimos que comience el juego
		thread = new GameThread(getHolder(), context, 
		            new Handler(), this);
			
		// The state is set before start() so the thread's first pass already sees it.
		thread.setState(1);
		thread.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

    /**
     * Libera la superficie.
     */
    public void release() {
        getHolder().getSurface().release();
    }
}
