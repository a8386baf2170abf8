/*
 * Queries Android's ConnectivityManager for connection state and keeps a static NetworkStatus that
 * setCurrentNetwork both stores and pushes to ProtoInterface. getActiveNetwork builds a fresh
 * status from the system on each call. getCurrentNetwork returns whatever was last stored, and
 * that is null until the first set.
 */
package com.quavovo.kushow.http;

import JNI.pack.ProtoInterface;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavovo.kushow.HSingApplication;
import com.quavovo.kushow.util.NetworkStatus;

public class NetworkUtils {

	 /**
	  * Written only by setCurrentNetwork and never refreshed from the system here.
	  */
	 private static NetworkStatus currentNetwork = null;
	 
	/**
	 * True as soon as a network of any type reports CONNECTED. False if the service or its list is
	 * unavailable.
	 */
	public  static boolean isNetworkConnected()
	{
		boolean ret = false;
		ConnectivityManager cm = (ConnectivityManager) HSingApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm != null)
		{
			NetworkInfo[] nis = cm.getAllNetworkInfo();
			if(nis != null)
			{
				for(int i = 0; i < nis.length;i++)
				{
					if(nis[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns the first connected Wi-Fi or mobile network in getAllNetworkInfo order, or null if
	 * there is none. Connected networks of other types are skipped.
	 */
	public static NetworkStatus getActiveNetwork(){
		NetworkStatus status = null;
        ConnectivityManager cm = (ConnectivityManager)HSingApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);  
        if(cm != null)
		{
			NetworkInfo[] nis = cm.getAllNetworkInfo();
			if(nis != null)
			{
				for(int i = 0; i < nis.length;i++)
				{
					NetworkInfo ni = nis[i];
		            if (ni != null) {  
		                int type = ni.getType();  
		                if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_MOBILE) {
		                	if(ni.getState() == NetworkInfo.State.CONNECTED)
		                	{
		                		// 1 for Wi-Fi, 2 for mobile
		                		int net = type == ConnectivityManager.TYPE_WIFI ? 1 : 2;
		                		// The subtype is stored unchanged and later forwarded to
		                		// ProtoInterface alongside the 1 or 2 type.
		                		int subnet = ni.getSubtype();
		                		status  = new NetworkStatus();
		                		status.connected=true;
		                		status.type=net;
		                		status.subtype=subnet;
		                		return status;
		                	}
		                }  
		            }  
				}
			}
		}
		return status;
        
	}
	
	public static NetworkStatus getCurrentNetwork()
	{
		return currentNetwork;
	}
	
	/**
	 * Stores the status and mirrors it to ProtoInterface.setNetEnable. A null status sends (0, 0);
	 * otherwise it sends (type, subtype), for example (1, subtype) for Wi-Fi. If getInstance()
	 * returns null, the push is skipped but the status is still stored.
	 */
	public static void setCurrentNetwork(NetworkStatus status)
	{
		currentNetwork = status;
		
		ProtoInterface protoInterface = ProtoInterface.getInstance();
		if(protoInterface != null)
		{
			if(status == null)
				protoInterface.setNetEnable(0, 0);
			else
				protoInterface.setNetEnable(status.type, status.subtype);
		}
	}

}
