package com.syvolor.weather.utils;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/*A singleton class for Volley Library
 *Handles apllication requests for the application*/
public class RequestQueueManager {
	/**
	 * Process-wide singleton. The application context of the first caller is kept in a static field.
	 */
	private static RequestQueueManager instance;
	private RequestQueue requestQueue;
	private static Context appContext;
	
	public RequestQueueManager(Context context){
		appContext  = context.getApplicationContext();
		requestQueue = getRequestQueue();
	}
	
	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized RequestQueueManager getInstance(Context context){
		if(instance ==null)
			instance = new RequestQueueManager(context);
		return instance;
	}
	
	/*Creates a new stringRequest to fetch autocomplete search from Accuweather*/
	public static void searchLocation(Context context,String text,Response.Listener<String> responseListener,Response.ErrorListener errorListener){
	    String url = HttpClient.apiBase() + "/locations/v1/cities/autocomplete?q="+Uri.encode(text)+"&apikey=YOUR_ACCUWEATHER_API_KEY&language=en-us&get_param=value";
	    
	    StringRequest volleyStringRequest = new StringRequest(Request.Method.GET, url, responseListener,errorListener);
	    
	    /*addding request to the requestManager*/	    
	    RequestQueueManager.getInstance(context).addToRequestQueue(volleyStringRequest);
	}
	
	public <T> void addToRequestQueue(Request<T> req){
		getRequestQueue().add(req);
	}
	
	public RequestQueue getRequestQueue(){
		if(requestQueue == null){
			// Built lazily from the application context, so the queue does not hold an Activity.
			requestQueue  = Volley.newRequestQueue(appContext);
		}
		
		return requestQueue;
	}
}
