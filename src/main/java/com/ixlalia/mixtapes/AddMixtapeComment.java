/*
 * Shows an album's comments in a paged list and lets the user post comments and delete their own
 * through the remote comment service. startRequest fetches one page of ten comments for the
 * current pageCount. displayData then appends each comment to three static parallel lists (array,
 * type, cross), which the shared CommentsAdapter reads. A refresh or a successful post resets
 * pageCount to 1, which clears the lists and refetches. The adapter's load-more callback raises
 * pageCount and adds a temporary placeholder row until that page arrives. deleteComment is static
 * and relies on the static pref, context, albumId and lists set in onCreate, so it works only
 * after an instance has been created.
 */
package com.ixlalia.mixtapes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.RetryPolicy;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ixlalia.mixtapes.Adapters.CommentsAdapter;
import com.ixlalia.mixtapes.util.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unused", "deprecation" })
public class AddMixtapeComment extends DrawerClass{

	// Static so the static deleteComment can read it; the stored UserId decides which comments get
	// the delete marker and is sent with every post and delete.
	public static SharedPreferences pref;

	RecyclerView recycler_view_comment;
	EditText commentBox;
	static Context context;
	String url;
	static String albumId;
	// 1-based page index sent as currentPage; the value 1 means a fresh load that clears the
	// lists, and any higher value means append.
	int pageCount=1;
	TextView sendText;
	SwipyRefreshLayout mSwipeRefreshLayout;
	static CommentsAdapter commentsAdapter;
	// The three lists are parallel: array holds a one-element JSONArray wrapping a comment, or
	// null for the loading placeholder; type holds "track" or "load"; cross holds the poster's Id,
	// or null for the placeholder. Index i of all three describes the same row, so every add and
	// remove must touch all three.
	static List < JSONArray > array = new ArrayList< JSONArray>();
	static List<String> type=new ArrayList<String>();
	static List<String> cross=new ArrayList<String>();
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// A page still on its way is not delivered to the closed screen
		((Common) getApplicationContext()).getRequestQueue().cancelAll(this);
		deleteCache(this);
	}

	// Deletes the app's cache directory and everything under it; any exception is swallowed, so
	// callers never see a failure.
	public static void deleteCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {}
	}

	// Depth-first delete: children go before the directory itself, because File.delete fails on a
	// non-empty directory. It stops at the first child that cannot be deleted and returns false,
	// leaving the rest in place; a plain file is simply deleted.
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_mixtape_comment);
		// Requires an albumId extra; it is stored statically so that deleteComment can send it.
		albumId=getIntent().getExtras().getString("albumId");
		context=this;
		sendText=(TextView)findViewById(R.id.sendText);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("Comments");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		commentBox=(EditText)findViewById(R.id.commentBox);
		// Rounded white background for the input box: eight radii (an x and y value for each of
		// four corners) of 15px and a transparent 1px stroke.
		GradientDrawable gd=new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadii(new float[]{15, 15, 15, 15, 15, 15, 15, 15});
		gd.setColor(Color.parseColor("#FFFFFF"));
		gd.setStroke(1, Color.parseColor("#00000000"));
		commentBox.setBackground(gd);
		pref=getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		
		sendText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Empty text is ignored, but whitespace-only text is still posted.
				if(!commentBox.getText().toString().equals("")){
					postComment(commentBox.getText().toString());
				}
			}
		});

		recycler_view_comment = (RecyclerView) findViewById(R.id.recycler_view_comment);
		// The adapter is built over the static lists themselves, so every later add or remove
		// shows up after the matching notify call.
		commentsAdapter = new CommentsAdapter(this,array,getWindowManager().getDefaultDisplay().getWidth(),type,cross);
		recycler_view_comment.setHasFixedSize(true);
		final LinearLayoutManager layoutManager=new LinearLayoutManager(this);
		// Reverse layout with stack-from-end puts index 0 at the bottom of the screen, so rows
		// appended by later pages appear further up.
		layoutManager.setReverseLayout(true);
		layoutManager.setStackFromEnd(true);
		recycler_view_comment.setLayoutManager(layoutManager);
		recycler_view_comment.setAdapter(commentsAdapter);
		commentsAdapter.setLoadMoreListener(new CommentsAdapter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Posting moves the page increment and the placeholder insertion in startRequest
				// out of the adapter callback that triggered them and onto a later pass of the
				// main thread.
				recycler_view_comment.post(new Runnable() {
					@Override
					public void run() {
						pageCount++;
						startRequest();
					}
				});
			}
		});
		mSwipeRefreshLayout=(SwipyRefreshLayout)findViewById(R.id.swipyrefreshlayout);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// Pull-to-refresh from either edge restarts from the first page.
				pageCount=1;
				startRequest();
			}
		});

		startRequest();

	}

	public void startRequest(){
		final ProgressDialog pdialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
		pdialog.setMessage("Loading");
		// First page: show the blocking dialog and wipe all three lists so the refetch replaces
		// rather than duplicates rows. Load-more is re-enabled here in case an earlier empty page
		// turned it off.
		if(pageCount==1){
			// The pages still on their way belong to the list being replaced
			((Common) getApplicationContext()).getRequestQueue().cancelAll(this);
			pdialog.show();
			array.clear();
			type.clear();
			cross.clear();
			commentsAdapter.notifyDataChanged();
			commentsAdapter.setMoreDataAvailable(true);
		}

		if(pageCount!=1){
			//Adding a null loading placeholder at the end of the lists
			type.add("load");
			array.add(null);
			cross.add(null);
			commentsAdapter.notifyItemInserted(array.size() - 1);
		}

		// Example: pageCount 3 requests currentPage=3 with itemsPerPage=10, i.e. the 21st to 30th
		// comments in server order.
		url =Common.getUrl()+"/Services/MixtapeService.svc/GetAlbumCommentsV2"+Common.ACCESS_KEY+"&albumId="+albumId+"&itemsPerPage=10&currentPage="+pageCount;
		JsonObjectRequest json = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				// Volley's default disk cache lives under the cache directory, so this clear also
				// discards it after each page.
				deleteCache(context);
				mSwipeRefreshLayout.setRefreshing(false);
				pdialog.dismiss();
				// The placeholder was the last row added, so removing the last index from each
				// list takes it out, provided nothing else was appended while the request was
				// pending.
				if(pageCount!=1){
					removeLoadingRow();
				}
				displayData(json);
			}
		},
		new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// Loading ends: a pull to refresh asks again
				mSwipeRefreshLayout.setRefreshing(false);
				pdialog.dismiss();
				if(pageCount!=1){
					removeLoadingRow();
				}
			}
		});
		json.setRetryPolicy(new RetryPolicy() {
			@Override
			public int getCurrentTimeout() {
				return 50000;
			}

			@Override
			public int getCurrentRetryCount() {
				return 50000;
			}

			@Override
			public void retry(VolleyError error) throws VolleyError {
				// No retry: the error goes to the error listener
				throw error;
			}
		});
		json.setTag(AddMixtapeComment.this);
		RequestQueue queue = ((Common) getApplicationContext()).getRequestQueue();
		queue.add(json);
	}

	// Takes the later page's "load" placeholder, the last row, out of the three lists and the list.
	private void removeLoadingRow() {
		array.remove(array.size() - 1);
		type.remove(type.size() - 1);
		cross.remove(cross.size() - 1);
		commentsAdapter.notifyItemRemoved(array.size());
	}

	// Expects d.Response, d.Reason and d.ResponseObject, and reads only the first ResponseObject
	// element with its Items and TotalRecords. A missing key or bad value throws into the catch,
	// which only logs; comments already appended from that page stay in the lists.
	public void displayData(JSONObject jsonObject){
		try {
			String userId=pref.getString("UserId", "");
			JSONObject finalObject = jsonObject.getJSONObject("d");
			String crossBtn="";
			int replyBtn=0;
			String replyCount="";
			String response=finalObject.getString("Response");
			String reason=finalObject.getString("Reason");
			// A response other than success is dropped with no message, leaving the lists
			// unchanged.
			if(response.equalsIgnoreCase("success")){
				JSONArray jsonArray=jsonObject.getJSONObject("d").getJSONArray("ResponseObject");
				if(jsonArray.length()>0){
					JSONObject insideObject=(JSONObject)jsonArray.get(0);
					JSONArray insideArray=insideObject.getJSONArray("Items");
					String totalRecords=insideObject.getString("TotalRecords");
					// The title shows the server's total count, not the number of rows loaded so
					// far.
					getSupportActionBar().setTitle(totalRecords+" Comments");
					JSONArray insideObjectArray=new JSONArray();
					if(insideArray.length()>0){
						for(int i=0;i<insideArray.length();i++){
							JSONObject innerObject=(JSONObject)insideArray.get(i);
							JSONObject ownerProfile = innerObject.getJSONObject("AddedByUser");
							String commentPosterId=ownerProfile.getString("Id");
							String nestedCommentCount=innerObject.getString("NestedCommentCount");
							
							// NestedCommentCount arrives as a string: "3" sets the replies icon
							// and replyCount "3", while "0" sets the blank drawable and an empty
							// count. A non-numeric value throws and ends the page.
							if(Integer.parseInt(nestedCommentCount)>0){
								replyBtn=R.drawable.replies_icon;
								replyCount=nestedCommentCount;
							}else{
								replyBtn=R.drawable.blank;
								replyCount="";
							}
							
							cross.add(commentPosterId);
							insideObjectArray=new JSONArray();
														
							// Case-insensitive match of the poster Id against the stored UserId;
							// only matching rows get a non-empty isMyComment marker.
							if(userId.equalsIgnoreCase(commentPosterId)){
								crossBtn="\u2718";
							}
							else{
								crossBtn="";
							}
							
							// The derived values are written into the server's comment object
							// itself, so the adapter reads them next to the original keys.
							innerObject.put("replyIcon", replyBtn);
							innerObject.put("isMyComment", crossBtn);
							innerObject.put("replyCount", replyCount);
							
							// Each row gets its own new one-element JSONArray, replacing the one
							// made for the previous comment.
							insideObjectArray.put(innerObject);

							array.add(insideObjectArray);
							type.add("track");	
						}
					}
					else{
						// An empty Items array marks the end: load-more stays off until a
						// first-page load turns it back on.
						commentsAdapter.setMoreDataAvailable(false);
						Toast toast = Toast.makeText(getApplicationContext(),"No More Data Available",Toast.LENGTH_LONG);
						toast.show();
					}
					commentsAdapter.notifyDataChanged();	
					// After a first-page load, scrolls to index 1, which under the reversed layout
					// is the second row from the bottom.
					if(pageCount==1){
						recycler_view_comment.scrollToPosition(1);
					}

				}				
			}
		}catch(Exception e){
			e.printStackTrace();			
		}
	}

	// Posts the album id, text and stored UserId as a JSON body. On success it reloads from page
	// 1, so the new comment appears through a full refetch rather than a local insert. The input
	// box is cleared on any parsed response, including a failure whose Reason is shown in a toast;
	// after a network error the text is kept.
	public void postComment(final String message){
		String userId=pref.getString("UserId", "");
		final ProgressDialog progressDialog=new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
		progressDialog.setMessage("Please wait..");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		url =Common.getUrl()+"/Services/MixtapeService.svc/AddAlbumComment";
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("accessKey","YOUR_ACCESS_KEY");
			jsonObject.put("albumId", albumId);
			jsonObject.put("comment", message);
			jsonObject.put("userId",userId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JsonObjectRequest json = new JsonObjectRequest(Request.Method.POST, url,jsonObject,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					commentBox.setText("");
					progressDialog.dismiss();
					JSONObject finalObject= jsonObject.getJSONObject("d");
					String response=finalObject.getString("Response");
					String reason=finalObject.getString("Reason");
					if(response.equalsIgnoreCase("success")){
						pageCount=1;
						startRequest();
					}
					else{
						Toast.makeText(getApplicationContext(),reason,Toast.LENGTH_LONG).show();
					}
				}
				catch(Exception e){
					progressDialog.dismiss();
					e.printStackTrace();
				}
			}
		},
		new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				error.printStackTrace();
			}
		});
		RequestQueue queue = ((Common) getApplicationContext()).getRequestQueue();
		queue.add(json);
	}

	// position is the row index in the shared lists, and on success that index is removed from all
	// three lists to keep them aligned. It must still point to the same row when the response
	// arrives; a refresh or page load in between changes what the index means.
	public static void deleteComment(String commentId, final int position){
		String userId=pref.getString("UserId", "");
		// Uses the static context, so the dialog and toasts attach to the most recently created
		// instance of this screen.
		final ProgressDialog progressDialog=new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
		progressDialog.setMessage("Please wait..");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		String url =Common.getUrl()+"/Services/MixtapeService.svc/RemoveAlbumComment";

		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("accessKey","YOUR_ACCESS_KEY");
			jsonObject.put("albumId", albumId);
			jsonObject.put("commentId", commentId);
			jsonObject.put("userId",userId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JsonObjectRequest json = new JsonObjectRequest(Request.Method.POST, url,jsonObject,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					Log.e("responseForLogin",jsonObject.toString());
					progressDialog.dismiss();
					JSONObject finalObject= jsonObject.getJSONObject("d");
					String response=finalObject.getString("Response");
					String reason=finalObject.getString("Reason");
					if(response.equalsIgnoreCase("success")){
						array.remove(position);
						cross.remove(position);
						type.remove(position);
						commentsAdapter.notifyDataChanged();	
					}
					else{
						Toast.makeText(context,reason,Toast.LENGTH_LONG).show();
					}
				}
				catch(Exception e){
					progressDialog.dismiss();
					e.printStackTrace();
				}
			}
		},
		new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				error.printStackTrace();
			}
		});
		RequestQueue queue = ((Common) context.getApplicationContext()).getRequestQueue();
		queue.add(json);
	}

}
