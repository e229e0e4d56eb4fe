/*
 * Performs one blocking JSON GET with Volley. request builds a JsonObjectRequest, adds it to a
 * fresh queue and waits on a latch that either listener releases, then returns the text the
 * listener stored. The calling thread therefore waits until Volley delivers a reply or an error.
 */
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

import java.util.concurrent.CountDownLatch;

public class RequestTypeGet {
	
	String url;
	Context context;
	ProgressDialog pDialog;
	/**
	 * A one-slot array lets the anonymous listeners write the result, since captured locals must
	 * be final.
	 */
	String[] responseString = new String[1];

	public RequestTypeGet(String url, Context context, ProgressDialog pDialog) {
		this.url = url;
		this.context = context;
		this.pDialog = pDialog;
	}

	/**
	 * Waits until the reply or the error has been delivered and returns the body, or null after an
	 * error. Volley delivers on the main thread, so call this from a background thread.
	 */
	public String request() {
			final CountDownLatch delivered = new CountDownLatch(1);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								
								responseString[0] = response.toString();

							} catch (Exception e) {

							}
							// Counted down even if toString fails, so the waiting caller is never
							// left blocked by a bad reply.
							delivered.countDown();
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
							error.printStackTrace();
							// Error and reply both release the latch; only an error leaves the
							// result null.
							responseString[0] = null;
							delivered.countDown();
						}
					});
			// A new queue is created on every call.
			RequestQueue queue = Volley.newRequestQueue(context, null);
			queue.add(jsonObjectRequest);
			try {
				delivered.await();
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the method returns at once, possibly before
				// any reply has arrived.
				Thread.currentThread().interrupt();
			}
			return responseString[0];
		}

}
