/*
 * Shows the replies under one album comment, loads them from the mixtape web service ten at a
 * time, and lets the user post or delete a reply. onCreate reads the parent comment, album id and
 * parent comment id from the intent extras. It wires the send button, pull-to-refresh and the
 * adapter's load-more callback, then calls startRequest for page 1. startRequest either clears the
 * three parallel static lists (page 1) or appends a loading placeholder, and its response goes
 * through displayData, which appends reply rows and then adds the parent comment as the last row.
 * postComment reloads from page 1 after a successful post, and the static deleteComment drops one
 * row from all three lists using the static fields onCreate set.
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
import com.mopub.volley.Response;
import com.mopub.volley.RetryPolicy;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ixlalia.mixtapes.Adapters.ReplyCommentAdapter;
import com.ixlalia.mixtapes.util.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyActivity extends DrawerClass {
    /**
     * Three parallel lists, one entry per row, kept index-aligned, so every add or remove touches
     * all three; array holds a one-element JSONArray wrapping the comment object, or null for the
     * loading placeholder.
     */
    static List<JSONArray> array = new ArrayList<>();
    /**
     * Row kind: "track" for a comment row, "load" for the placeholder added while a later page
     * loads.
     */
    static List<String> type = new ArrayList<>();
    /**
     * Poster user Id of each row; "" for the parent comment row and null for the placeholder.
     */
    static List<String> cross = new ArrayList<>();
    static ReplyCommentAdapter commentsAdapter;
    /**
     * Static so the static deleteComment can build its dialog and toast and reach the request
     * queue; set in onCreate.
     */
    static Context context;
    public static SharedPreferences pref;
    EditText commentBox;
    RecyclerView recycler_view_comment;
    TextView sendText;
    String url;
    /**
     * Page to fetch next; 1 means the lists are rebuilt, higher values append to them.
     */
    int pageCount = 1;

    SwipyRefreshLayout mSwipeRefreshLayout;
    /**
     * Read from the intent extras in onCreate and sent with every load, post and delete;
     * parentComment is a JSON object string.
     */
    static String parentCommentId, albumId, parentComment;



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A page still on its way is not delivered to the closed screen
        ((Common) getApplicationContext()).getRequestQueue().cancelAll(this);
        deleteCache(this);
    }

    /**
     * Removes the app's cache directory and everything under it; any exception is swallowed so
     * onDestroy and the response handler carry on.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }



    /**
     * Depth-first, because File.delete removes only an empty directory; the first child that fails
     * stops the walk and returns false, leaving the rest in place, and a plain file skips the loop
     * and is deleted directly.
     */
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
        setContentView(com.ixlalia.mixtapes.R.layout.activity_comment_reply);
        context=this;
        // The extras are expected to carry all three keys; parentComment must parse as JSON for
        // the parent row to have content.
        Bundle bundle = getIntent().getExtras();
        parentCommentId = bundle.getString("parentCommentId");
        albumId = bundle.getString("albumId");
        parentComment = bundle.getString("parentComment");

        sendText = findViewById(R.id.sendText);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Comments");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        commentBox = findViewById(R.id.commentBox);
        // White rounded box: the eight radii are x/y pairs for the four corners, each 15 px, with
        // a 1 px transparent stroke.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[]{15, 15, 15, 15, 15, 15, 15, 15});
        gd.setColor(Color.parseColor("#FFFFFF"));
        gd.setStroke(1, Color.parseColor("#00000000"));
        commentBox.setBackground(gd);


        // Holds the signed-in UserId read by displayData, postComment and deleteComment.
        pref = this.getSharedPreferences("MyPrefsFile",
                Context.MODE_PRIVATE);

        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty box is skipped; whitespace-only text is still posted.
                if (!commentBox.getText().toString().equals("")) {
                    postComment(commentBox.getText().toString());
                }
            }
        });

        recycler_view_comment = (RecyclerView) findViewById(R.id.recycler_view_comment);
        // The adapter is given the same static lists, so changes made in startRequest, displayData
        // and deleteComment show after a notify call; it also receives the screen width in pixels.
        commentsAdapter = new ReplyCommentAdapter(CommentReplyActivity.this, array, getWindowManager().getDefaultDisplay().getWidth(),type,cross);
        recycler_view_comment.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Reverse layout draws position 0 at the bottom, so the parent comment, appended last by
        // displayData, sits at the top with the replies below it.
        llm.setReverseLayout(true);
        llm.setStackFromEnd(true);
        recycler_view_comment.setLayoutManager(llm);
        recycler_view_comment.setAdapter(commentsAdapter);
        commentsAdapter.setLoadMoreListener(new ReplyCommentAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Posting defers the page bump and request until the current view pass ends, so
                // the placeholder insert in startRequest does not change the adapter while the
                // RecyclerView may be mid-pass.
                recycler_view_comment.post(new Runnable() {
                    @Override
                    public void run() {
                        // Bumped before startRequest so the URL asks for the next page; the error
                        // listener steps it back on failure.
                        pageCount++;
                        startRequest();
                    }
                });
            }
        });


        mSwipeRefreshLayout = findViewById(R.id.swipyrefreshlayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull resets to page 1, which clears the lists and reloads from the start.
                pageCount=1;
                startRequest();
            }
        });
        // First load: pageCount is 1 here, so the lists are cleared before fetching.
        startRequest();

    }

    public void startRequest(){
        // A new dialog per call; it is shown only for page 1, while later pages rely on the
        // placeholder row, but both listeners dismiss it either way.
        final ProgressDialog pdialog = new ProgressDialog(CommentReplyActivity.this, ProgressDialog.THEME_HOLO_DARK);
        pdialog.setMessage("Loading");
        if (pageCount == 1) {
            // The pages still on their way belong to the list being replaced
            ((Common) getApplicationContext()).getRequestQueue().cancelAll(this);
            pdialog.show();
            array.clear();
            type.clear();
            cross.clear();
            commentsAdapter.notifyDataChanged();
            // Turns load-more back on in case an earlier empty page switched it off.
            commentsAdapter.setMoreDataAvailable(true);
        }
        if (pageCount != 1) {
            // Placeholder row so the list shows loading; removeLoadingRow takes it off again when
            // the page returns or fails.
            type.add("load");
            array.add(null);
            cross.add(null);
            commentsAdapter.notifyItemInserted(array.size() - 1);
        }
        // Ten items per page; for example pageCount 3 asks for currentPage=3, the third group of
        // ten replies to parentCommentId in albumId.
        url = Common.getUrl() + "/Services/MixtapeService.svc/GetAlbumCommentsV2"+Common.ACCESS_KEY+"&parentCommentId="+parentCommentId+"&albumId="+albumId+"&itemsPerPage=10&currentPage="+pageCount;
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The cache directory is cleared after every page that arrives.
                deleteCache(context);
                mSwipeRefreshLayout.setRefreshing(false);
                pdialog.dismiss();

                // Must run before displayData, which on a later page removes another last row and
                // expects the placeholder already gone.
                if (pageCount != 1) {
                    removeLoadingRow();
                }
                displayData(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Loading ends and this page is asked again next time
                mSwipeRefreshLayout.setRefreshing(false);
                pdialog.dismiss();
                if (pageCount != 1) {
                    removeLoadingRow();
                    pageCount--;
                }
            }
        });
        jsonReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Each attempt may wait 50 000 ms, that is 50 seconds, before the error listener
                // is called.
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

        // The tag is what cancelAll(this) matches in onDestroy and on a page-1 reload; the post
        // and delete requests carry no tag, so those calls leave them running.
        jsonReq.setTag(this);
        ((Common) getApplicationContext()).getRequestQueue().add(jsonReq);
    }

    /** Takes the later page's "load" placeholder, the last row, out of the three lists and the list. */
    private void removeLoadingRow() {
        // Assumes the placeholder is still the last row; notifyItemRemoved gets the old last
        // index, which equals the new size, e.g. with 12 rows the placeholder at 11 goes and the
        // size becomes 11.
        array.remove(array.size() - 1);
        type.remove(type.size() - 1);
        cross.remove(cross.size() - 1);
        commentsAdapter.notifyItemRemoved(array.size());
    }

    public void displayData(JSONObject response) {
        try {


            // Empty when no user is stored, in which case the own-comment mark below goes only to
            // rows whose poster Id is also empty.
            String userId = pref.getString("UserId", "");
            JSONObject rsObject = response.getJSONObject("d");
            String res = rsObject.getString("Response");
            String msg = rsObject.getString("Reason");
            // Any other Response value leaves the lists unchanged.
            if (res.equalsIgnoreCase("success")) {
                JSONArray responseObject = rsObject.getJSONArray("ResponseObject");
                if(responseObject.length()>0){
                    // Only the first element is read; it carries Items and TotalRecords.
                    JSONObject object = (JSONObject) responseObject.get(0);
                    JSONArray items = object.getJSONArray("Items");
                    String totalcount = object.getString("TotalRecords");
                    JSONArray jsonArray = new JSONArray();
                    // Page 1 is rendered even with no items so the parent comment still shows; an
                    // empty later page ends paging instead.
                    if (items.length() > 0 || pageCount == 1) {
                        // On a later page the last row is the parent comment added by the previous
                        // page; it is taken off array and cross here and added again after the new
                        // replies so it stays last.
                        if (pageCount != 1) {
                            cross.remove(cross.size() - 1);
                            array.remove(array.size() - 1);

                            type.remove(cross.size() - 1);
                        }
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = (JSONObject) items.get(i);
                            JSONObject userObj = item.getJSONObject("AddedByUser");
                            String commentPosterId=userObj.getString("Id");
                            cross.add(commentPosterId);

                            JSONArray replyRow = new JSONArray();
                            // A poster Id equal to the stored UserId, ignoring case, puts a cross
                            // mark in isMyComment; every other row gets an empty string there.
                            if(userId.equalsIgnoreCase(commentPosterId)){
                                item.put("isMyComment", "\u2718" );
                            }else{
                                item.put("isMyComment", "");
                            }
                            // Each row is a one-element JSONArray wrapping the item, the shape the
                            // adapter is given in array.
                            replyRow.put(item);
                            array.add(replyRow);
                            type.add("track");
                        }
                        JSONArray parentRow = new JSONArray();
                        try {
                            // A parentComment that fails to parse leaves this row's array empty,
                            // but the row is still added so the three lists stay the same length.
                            parentRow.put(new JSONObject(parentComment));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        array.add(parentRow);
                        type.add("track");
                        cross.add("");

                        commentsAdapter.notifyDataChanged();
                    } else {
                        // Stops further load-more calls until a page-1 reload turns it back on.
                        commentsAdapter.setMoreDataAvailable(false);
                        Toast.makeText(getApplicationContext(), "No More Data Available", Toast.LENGTH_LONG).show();
                    }
                    commentsAdapter.notifyDataChanged();
                    if(pageCount==1) {
                        // Under the reverse layout, position 1 is the second row from the bottom.
                        recycler_view_comment.scrollToPosition(1);
                    }
                }

            }

        } catch (Exception e) {

            // A missing key or wrong type stops the loop, leaving any rows added before it in the
            // lists.
            e.printStackTrace();

        }
    }

    public void postComment(String comment){
        String userId = pref.getString("UserId", "");
        final ProgressDialog progressDialog = new ProgressDialog(CommentReplyActivity.this, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Please wait..");
        // Touches outside don't dismiss it, so it stays up until the response or error handler
        // closes it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        url = Common.getUrl() + "/Services/MixtapeService.svc/AddAlbumComment";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("accessKey", "YOUR_ACCESS_KEY");
            jsonBody.put("parentCommentId", parentCommentId);
            jsonBody.put("comment", comment);
            jsonBody.put("albumId", albumId);
            jsonBody.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The box is cleared on any server response, before the result is checked.
                    commentBox.setText("");
                    progressDialog.dismiss();
                    JSONObject jsonObject = response.getJSONObject("d");
                    String result=jsonObject.getString("Response");
                    String reason=jsonObject.getString("Reason");
                    if (result.equalsIgnoreCase("success")) {
                        // A successful post reloads from page 1 so the new reply appears among the
                        // rest.
                        pageCount = 1;
                        startRequest();
                    } else {
                        Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // hide the progress dialog
                error.printStackTrace();
            }
        });
        ((Common) getApplicationContext()).getRequestQueue()
                .add(jsonReq);

    }
    /**
     * Static, so it reads context, pref, albumId and parentCommentId from the fields onCreate
     * sets; onCreate must have run before it is called.
     */
    public static void deleteComment(String commentId, int adapterPosition){
        String userId = pref.getString("UserId", "");
        final ProgressDialog progressDialog = new ProgressDialog(CommentReplyActivity.context, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Please wait..");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        String mUrl = Common.getUrl() + "/Services/MixtapeService.svc/RemoveAlbumComment";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("accessKey", "YOUR_ACCESS_KEY");
            jsonBody.put("albumId", albumId);
            jsonBody.put("commentId", commentId);
            jsonBody.put("parentCommentId", parentCommentId);
            jsonBody.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, mUrl, jsonBody, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("responseForLogin", response.toString());
                    progressDialog.dismiss();
                    JSONObject jsonObject = response.getJSONObject("d");
                    String result=jsonObject.getString("Response");
                    String reason=jsonObject.getString("Reason");
                    if (result.equalsIgnoreCase("success")) {
                        // The same index comes out of all three lists to keep them aligned; e.g.
                        // position 4 drops the fifth row's comment, poster Id and kind.
                        array.remove(adapterPosition);
                        cross.remove(adapterPosition);
                        type.remove(adapterPosition);
                        commentsAdapter.notifyDataChanged();
                    } else {
                        Toast.makeText(CommentReplyActivity.context, reason, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // hide the progress dialog
                error.printStackTrace();
            }
        });
        ((Common) CommentReplyActivity.context.getApplicationContext()).getRequestQueue()
                .add(jsonReq);

    }

}
