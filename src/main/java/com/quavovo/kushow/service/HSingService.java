/*
 * Runs as a bound foreground service that watches connectivity, headset and call-state broadcasts
 * and passes them on to registered listeners. onCreate stores the active network in NetworkUtils,
 * registers both receivers and starts the foreground notification; onDestroy undoes each step. A
 * switch to a different network updates NetworkUtils and schedules a ProtoInterface relogin, and
 * every connectivity broadcast goes to the status listeners. Headset events go to the client
 * listeners and call events go to the call-state listeners.
 */
package com.quavovo.kushow.service;

import JNI.pack.ProtoInterface;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.quavovo.kushow.R;
import com.quavovo.kushow.event.MessageListener;
import com.quavovo.kushow.event.NetworkStateListener;
import com.quavovo.kushow.util.Logger;
import com.quavovo.kushow.util.NetworkStatus;
import com.quavovo.kushow.http.NetworkUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HSingService extends Service {
	private final String logTag = "HSingService";
	
	/**
	 * Receive headset plug changes; a ConcurrentLinkedQueue lets listeners be added or removed
	 * while a receiver iterates it, without ConcurrentModificationException.
	 */
	private ConcurrentLinkedQueue<NetworkStateListener> clientListeners = new ConcurrentLinkedQueue<NetworkStateListener>();
		
	private ConcurrentLinkedQueue<MessageListener> statusListeners = new ConcurrentLinkedQueue<MessageListener>();
	
	private IBinder binder = new LocalBinder();
	/**
	 * A single receiver serves the headset, phone-state and outgoing-call actions; it is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	private PhoneStateReceiver phoneStateReceiver = new PhoneStateReceiver();
	/**
	 * Null until registerNetworkReceiver runs and again after unregistering, which tells the
	 * unregister code whether a registration is live.
	 */
	private NetworkChangeReceiver networkReceiver = null;
	
	/**
	 * Works only for callers in the same process, which get the service object itself and call its
	 * public methods directly.
	 */
	public class LocalBinder extends Binder {
		public HSingService getService() {
			// Return this instance of HSingService so clients can call public
			// methods
			return HSingService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.info(logTag, "RcService onBind");
		return binder;
	}

	public void addStatusListener(MessageListener listener) {
		// Removing before adding keeps at most one entry per listener and moves a re-added
		// listener to the end: [A, B] plus A gives [B, A]. A null listener is ignored, and
		// addClientListener follows the same rule.
		if (listener != null) {
			statusListeners.remove(listener);
			statusListeners.add(listener);
		}
	}

	public void removeStatusListener(MessageListener listener) {
		statusListeners.remove(listener);
	}

	public void addClientListener(NetworkStateListener listener) {
		if (listener != null) {
			clientListeners.remove(listener);
			clientListeners.add(listener);
		}
	}
	
	public void removeClientListener(NetworkStateListener listener) {
		clientListeners.remove(listener);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.info(logTag, "==========RcService=======onCreate===========");
		
		registerNetworkReceiver();
        registerPhoneStateReceiver();
        
        //startForeground
        Notification.Builder builder = new Notification.Builder(getApplicationContext())
		.setContentText("")
		.setSmallIcon(R.drawable.ic_logo_72)
		.setWhen(System.currentTimeMillis());
        // Starting in the foreground lets the service keep running while the app is in the
        // background; onDestroy removes the notification with stopForeground(true).
        startForeground(1106, builder.build()); 
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info(logTag, "==========RcService=======onStartCommand===========flags="+flags+",startId="+startId);
		// If the process is killed, the system does not recreate the service by itself.
		return START_NOT_STICKY; //不重啟
	}

	private void unregisterNetworkReceiver() {
		Logger.info(logTag, "Unregister network receiver");
		// The null check and the reset make repeat calls harmless, and an exception from
		// unregisterReceiver is logged rather than thrown.
		try {
			if (networkReceiver != null) {
				unregisterReceiver(networkReceiver);
				networkReceiver = null;
			}
		} catch (Exception e) {
			Logger.error(logTag, "Exception - unregister network receiver");
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onUnbind(Intent intent) {

		Logger.info(logTag, "==========RcService=======OnUbind===========");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {

		Logger.info(logTag, "==========RcService=======onRebind===========");
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		Logger.info(logTag, "==========RcService=======onDestroy===========");

		// networkReceiver is unregistered and cleared here, so the later unregisterNetworkReceiver
		// call finds null and only logs.
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
		// The list is left null here, and addCallStateListener recreates it if a listener is added
		// later.
		if (callStateListeners != null) {
			callStateListeners.clear();
			callStateListeners = null;
		}
		unregisterPhoneStateReceiver();
		unregisterNetworkReceiver();
		stopForeground(true);
	}

	/**
	 * Register broadcast receiver for connectivity change
	 */
	public void registerNetworkReceiver() {
		// The active network is stored before the receiver is registered, so a first broadcast for
		// that same network counts as a repeat and does not trigger a relogin.
		NetworkStatus network = NetworkUtils.getActiveNetwork();
		NetworkUtils.setCurrentNetwork(network);
		
		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		Logger.info(logTag, "Start monitor network in service");
	    
		IntentFilter connectivityFilter = new IntentFilter();
		connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		networkReceiver = new NetworkChangeReceiver();
		registerReceiver(networkReceiver, connectivityFilter);
	}
	
	  private void registerPhoneStateReceiver() {
			IntentFilter headsetFilter = new IntentFilter();
			headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			
			headsetFilter.addAction( "android.intent.action.PHONE_STATE" );
			headsetFilter.addAction( "android.intent.action.NEW_OUTGOING_CALL" );
			
			registerReceiver(phoneStateReceiver, headsetFilter);
		}
		
	  private void unregisterPhoneStateReceiver() {
			unregisterReceiver(phoneStateReceiver);
		}
		
	  /**
	   * isInCall is true for ringing, off-hook and outgoing calls, and false once the phone is
	   * idle.
	   */
	  public interface CallStateListener {
		    void onCallStateChanged(boolean isInCall);
		  }
		  
		  public ArrayList<CallStateListener> callStateListeners = new ArrayList<CallStateListener>();
		  
		  public void addCallStateListener(CallStateListener listener) {
				// Recreates the list if onDestroy nulled it. The contains check skips duplicates,
				// so, unlike the queue listeners, a re-added listener keeps its place.
				if(callStateListeners ==null) {
					callStateListeners = new ArrayList<CallStateListener>();
				}
				if(!callStateListeners.contains(listener)) {
					callStateListeners.add(listener); 
				}
		  }
		  
		  public void removeCallStateListener(CallStateListener listener) {
				callStateListeners.remove(listener);
		  }		
		
	/**
	 * 當網路改變時
	 */
	private class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
				
				Logger.info(logTag, "network changed.");

				NetworkStatus activeNetwork = NetworkUtils.getActiveNetwork();
				NetworkStatus current = NetworkUtils.getCurrentNetwork();
				// A null active network means no connection. Storing null makes the next available
				// network always count as a change, so that network triggers a relogin.
				if (activeNetwork == null) {
					Logger.info(logTag, "network broken.");
					NetworkUtils.setCurrentNetwork(activeNetwork);
				} else {
					//如果是同一個網路就不重新登入
					if (current == null || !current.equals(activeNetwork)) {
						NetworkUtils.setCurrentNetwork(activeNetwork);
						
						ProtoInterface pi = ProtoInterface.getInstance();
						// Without a ProtoInterface instance, the new network is still stored, but
						// no relogin is scheduled for this change.
						if (pi != null) {
							Logger.info(logTag, "network available --changed.");
							
							pi.scheduleRelogin();
						}
					} else {
						
						Logger.info(logTag, "network repeat.");
					}
				}

				// Status listeners hear every connectivity broadcast, repeats included, and
				// receive null when the network is gone.
				for (MessageListener listener : statusListeners) {
					listener.onMessage(activeNetwork);
				}
				
			}
		}
	}
	
	/**
	 * 當手機插入或拔出耳機時
	 * 當手機來電時
	 */
	private class PhoneStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action =intent.getAction();
			if(action!=null){
				if(action.equals(Intent.ACTION_HEADSET_PLUG)){
					
			        // state is 0 when the headset is unplugged and 1 when it is plugged in; the -1
			        // default for a missing extra matches neither branch, so no listener is
			        // called.
			        int state = intent.getIntExtra("state", -1);
			        if (state == 0) {
			        	
						// "無耳機" 
			        	for (NetworkStateListener listener : clientListeners) {
							listener.onConnectionChanged(false, false);
			        	}
			        }else if (state == 1) { 
			        	
						// microphone is 1 when the headset has a mic, so listeners get (true,
						// true) for a headset with a mic and (true, false) for one without.
						int mic = intent.getIntExtra("microphone", 0);
						for (NetworkStateListener listener : clientListeners) {
							if (mic == 1) {
								listener.onConnectionChanged(true, true);
							} else {
								listener.onConnectionChanged(true, false);
							}
			        	}
			        }
				}else if(action.equals("android.intent.action.NEW_OUTGOING_CALL")){
					
					for (CallStateListener listener : callStateListeners) {
						listener.onCallStateChanged(true);
				  }
				}else if(action.equals("android.intent.action.PHONE_STATE")){
				
					// The call state is read from TelephonyManager, not from the broadcast's
					// extras.
					TelephonyManager tm = (TelephonyManager) HSingService.this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
					
					switch (tm.getCallState()) {
				          // Ringing and off-hook both report in-call, idle reports not in call,
				          // and any other state notifies no one.
				          case TelephonyManager.CALL_STATE_RINGING: //來電
				        	  
								for (CallStateListener listener : callStateListeners) {
									listener.onCallStateChanged(true);
							  }
				 		    break;
				        case TelephonyManager.CALL_STATE_OFFHOOK: //接聽
				        	
				        	 for (CallStateListener listener : callStateListeners) {
									listener.onCallStateChanged(true);
									System.out.println("電話 offhook");
							  }
				  		    	
				 		    break;
				        case TelephonyManager.CALL_STATE_IDLE: 	//靜止
				        	
				        	  for (CallStateListener listener : callStateListeners) {
									listener.onCallStateChanged(false);
									System.out.println("電話 idle");
							  }
				    		   
				    	    break;
				        default:
						
						break;
						}
				}
			}
		}
	}	 
	
}
