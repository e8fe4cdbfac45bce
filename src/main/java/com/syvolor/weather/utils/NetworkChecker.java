package com.syvolor.weather.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*A class to check whether the network is connected or disconnected before making any api request*/
public class NetworkChecker {
	
	private final Context context;
	
	public NetworkChecker(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns true if any interface is CONNECTED. Returns false when there is no
	 * ConnectivityManager or no interface is connected.
	 */
	public boolean isNetworkConnected () {
			
	  ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
			
	  /*A  NetworkInfo contains information about the status of a network interface.getAllNetworksInfo 
     *returns status of all network interface*/
	  if(connectivityManager != null){
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

      //return true if any one of the network interface is connected
			for (NetworkInfo networkInfo : info)
			{
				if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
				{
					return true;
				}
			}
		}
			
		return false;
	}
}
