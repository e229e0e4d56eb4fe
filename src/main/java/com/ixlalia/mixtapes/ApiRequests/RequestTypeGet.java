package com.ixlalia.mixtapes.ApiRequests;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * Sends a JSON GET through Volley and hands back the response body as a string.
 */
public class RequestTypeGet {
	
	String url;
	Context context;
	ProgressDialog pDialog;
	/**
	 * A one-element array, so the anonymous listener can write a result the enclosing method
	 * reads.
	 */
	String[] responseString = new String[1];

	public RequestTypeGet(String url, Context context, ProgressDialog pDialog) {
		this.url = url;
		this.context = context;
		this.pDialog = pDialog;
	}

	/**
	 * The request runs asynchronously, so the return value is whatever responseString held when
	 * this is called, usually null on the first call.
	 */
	public String request() {
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								
								responseString[0] = response.toString();

							} catch (Exception e) {

							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
							error.printStackTrace();
						}
					});
			// Builds a new request queue on every call.
			RequestQueue queue = Volley.newRequestQueue(context, null);
			queue.add(jsonObjectRequest);
			return responseString[0];
		}

}
