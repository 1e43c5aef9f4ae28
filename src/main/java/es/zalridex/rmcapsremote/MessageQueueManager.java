/*
 * Singleton background thread that sends device messages in order through Communication.
 * SendMessage merges a message into the newest queued one with the same input id when that message
 * accepts it, otherwise appends it, and raises the running flag. The worker loops forever and,
 * while the flag is up, takes one message at a time and sends it without holding the lock. If the
 * send fails twice with a 4xx status, an exit message carrying the connection-lost text goes to
 * SmartTVMessage.parseMessage. The constructor starts the thread itself, so SharedInstance is the
 * only call needed before sending.
 */
package es.zalridex.rmcapsremote;

import android.content.Context;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class MessageQueueManager extends Thread{
		
		private Context context;
		
	    protected static MessageQueueManager instance = null;
	    protected Queue<DeviceMessage> globalQueue = new ConcurrentLinkedQueue<DeviceMessage>();
	    /**
	     * Volatile so the worker loop sees the flag that SendMessage sets on the caller's thread.
	     */
	    protected volatile boolean threadRunning = false;

	    public static MessageQueueManager SharedInstance(Context context) {
	        if (instance == null) {  
	            instance = new MessageQueueManager(context);
	        }
	        return instance;
	    }

	    protected MessageQueueManager(Context context) {
	    	this.context = context;
	        start();
	    }

	    public void SendMessage(DeviceMessage message) {
	        synchronized (globalQueue) {
	            DeviceMessage lastMessage = null;
	            Iterator<DeviceMessage> it = globalQueue.iterator();
	            // Scans the whole queue and keeps the last match, so merging always targets the
	            // newest message for that input.
	            while (it.hasNext()){
	                DeviceMessage d = it.next();
	                if (d.hasSameInputId(message))
	                    lastMessage = d;
	            }

	            // Appends when no queued message shares the input id or the newest one refuses the
	            // merge.
	            if (lastMessage == null || !lastMessage.tryToJoinMessage(message)) {
	                globalQueue.offer(message);
	            }
	            if (!threadRunning) {
	            	threadRunning = true;
	            }
	        }
	    }

	    @Override
	    public void run() {
	        super.run();
	        
	        while(true) { // Forever executes
	        	 if (threadRunning) {
	             	DeviceMessage message;
	             	synchronized (globalQueue) {
	             		// The queue is not empty here: the flag is raised only after a message is
	             		// queued and cleared only when the queue is empty, both under this lock.
	             		message = globalQueue.remove();
	             	}
	                     // Sent outside the queue lock, so that SendMessage never waits for the
	                     // network. A failed send is retried once, and dropped after two failures.
	                     if (!Communication.sendMessage(message, context)) {
	                         if (!Communication.sendMessage(message, context)) {
	                             // Only client-error statuses from the last request trigger the
	                             // exit; other failures just drop the message.
	                             if (Communication.lastSC >= 400 && Communication.lastSC < 500) {        	                            	                            
		                            	//Mostrar popup error 4xx y salir al menu principal
		                             	
		            						try {
		            							JSONObject json = new JSONObject();
		            							// Builds the same JSON shape SmartTVMessage parses:
		            							// a method plus a params object holding msg.
		            							json.put("method", SmartTVMessage.METHOD_EXIT);
		            							
		            							JSONObject jParams = new JSONObject();
		            							jParams.put("msg", context.getResources().getString(R.string.connection_lost));
		            							
		            							json.put("params",jParams);
		            							
		            							SmartTVMessage.parseMessage(json.toString(), context);
		            						} catch (Exception e) {
		            							e.printStackTrace();
		            						}
	                             
	                             }
	                             
	                         }
	                     }
	             	// Checks and clears the flag under the same lock SendMessage uses, so a
	             	// message added right after the check raises the flag again and is not left
	             	// unsent.
	             	synchronized (globalQueue) {
	                     if (globalQueue.isEmpty()) {
	                     	threadRunning = false;
	                     }
	             	}
	             }	        	
	        }
	        
	    }
	
}
