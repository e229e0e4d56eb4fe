/*
 * Backs a paged RecyclerView where each position holds a JSONArray of track objects, with a
 * parallel list of type strings choosing track, "load" or "ad" rows. Binding any track row
 * rebuilds the static allTracks list from every row, and that list becomes the play queue. A click
 * either posts the track to the playlist service and stores it in the local database (addPlaylist
 * mode), or resets MusicService's static state and opens MusicPlayerActivity at the clicked
 * track's index. Binding the last position asks OnLoadMoreListener for more data once, and further
 * requests wait until notifyDataChanged clears isLoading.
 */
package com.ixlalia.mixtapes.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.Models.DBModel;
import com.ixlalia.mixtapes.MusicPlayerActivity;
import com.ixlalia.mixtapes.PlayListSongsActivity;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.Services.MusicService;
import com.ixlalia.mixtapes.util.Common;
import com.ixlalia.mixtapes.fragments.PlayListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterTracks extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Called when the last position is bound, so the owner can append the next page.
     */
    public interface OnLoadMoreListener{
        void onLoadMore();
    }
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public final int TYPE_MOVIE=0;
    public final int TYPE_LOAD=1;
    public final int TYPE_AD=2;
    /**
     * Set to true by getItemViewType for every track row; both branches in onCreateViewHolder
     * inflate the same layout.
     */
    public boolean TYPE_LAYOUT=false;
    boolean isMovie=false;
    int width;
    /**
     * Static, so every instance shares it and the static MovieHolder can read it; each new adapter
     * overwrites it with its own context.
     */
    static Context context;
    List<LinearLayout> movies;
    /**
     * Indexed by adapter position, in step with type; getItemCount uses this list's size, so type
     * needs at least as many entries.
     */
    List<JSONArray> array;
    boolean isLoading=false;
    boolean isMoreDataAvailable=true;
    List<String> type;
    OnLoadMoreListener loadMoreListener;
    public boolean addPlaylist = false;
    /**
     * Static and shared by every instance: the tracks of the list as it stands, refilled on every
     * bind, as the play queue.
     */
    static List allTracks = new ArrayList<>();
    public RecyclerViewAdapterTracks(Context context, List<JSONArray> array, int width, List<String> type,boolean addPlaylist){
        this.context=context;
        this.array=array;
        this.width=width;
        this.type=type;
        this.addPlaylist=addPlaylist;
        // Clearing the shared queue drops any tracks gathered by an earlier adapter until the next
        // track row is bound.
        allTracks.clear();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater=LayoutInflater.from(context);

        if(viewType==TYPE_MOVIE){
            if (TYPE_LAYOUT){
                holder=new MovieHolder(inflater.inflate(R.layout.row_search_track, parent, false),width,addPlaylist);
            }else{
                holder=new MovieHolder(inflater.inflate(R.layout.row_search_track, parent, false),width,addPlaylist);
        }
        }else if(viewType==TYPE_AD){
            holder=new NativeExpressAdViewHolder(inflater.inflate(R.layout.native_express_ad_container, parent, false));
        }else{
            holder=new LoadHolder(inflater.inflate(R.layout.row_load, parent, false));
        }

        return holder;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // For example, with 10 items, binding position 9 sets isLoading and calls onLoadMore once;
        // later binds skip this until notifyDataChanged resets the flag, and
        // setMoreDataAvailable(false) stops it altogether.
        if(position>=getItemCount()-1 && isMoreDataAvailable && !isLoading && loadMoreListener!=null){
            isLoading=true;
            loadMoreListener.onLoadMore();
        }
        if(getItemViewType(position) == TYPE_MOVIE){
            // Rebuilt on every track bind so the queue follows the current rows in row-then-index
            // order, which is the order checkClickPosition counts in; null rows are skipped.
            allTracks.clear();
            for (JSONArray row : array) {
                for (int i = 0; row != null && i < row.length(); i++) {
                    allTracks.add(row.opt(i));
                }
            }
            ((MovieHolder)holder).bindData(array.get(position));
        }
        // Ad rows, built as NativeExpressAdViewHolder by onCreateViewHolder, are only emptied here.
        if (getItemViewType(position) ==TYPE_AD) {
            // Emptying the container keeps a recycled ad row from showing views left over from its
            // last use.
            ViewGroup adCardView = (ViewGroup) ((NativeExpressAdViewHolder) holder).itemView;
            if (adCardView.getChildCount() > 0) {
                adCardView.removeAllViews();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // "load" must match exactly, while "ad" ignores case; any other string is a track row.
        if(type.get(position).equals("load")){
            isMovie=false;
            return TYPE_LOAD;
        }else if (type.get(position).equalsIgnoreCase("ad")) {
            return TYPE_AD;
        } else{
            isMovie=true;
            TYPE_LAYOUT =true;
            return TYPE_MOVIE;
        }
    }
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }
    @Override
    public int getItemCount() {
        return array.size();
    }
    /**
     * Searches the current queue linearly for an Id that matches ignoring case; an entry without
     * Id is logged and skipped, and no match or an empty queue gives 0, so playback then starts at
     * the first track.
     */
    private static int checkClickPosition(String id) {
        for (int i = 0; i <allTracks.size(); i++) {
            JSONObject mainObject = (JSONObject) allTracks.get(i);
            try {
                if (id.equalsIgnoreCase(mainObject.getString("Id"))) {
                    return i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
    /**
     * Static nested class, so it reaches the adapter only through the static context and
     * allTracks.
     */
    static class MovieHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView djNameView,trackView;
        RelativeLayout singleTrackLayout;

        int width;
        /**
         * Read while the holder is constructed, so the static context must already be set by an
         * adapter constructor.
         */
        float scale=context.getResources().getDisplayMetrics().density;
        boolean addPlaylist = false;

        public MovieHolder(View itemView,int width,boolean addPlaylist) {
            super(itemView);
            this.width=width;
            this.addPlaylist = addPlaylist;
            imageView = itemView.findViewById(R.id.imageView);
            djNameView = itemView.findViewById(R.id.djNameView);
            trackView = itemView.findViewById(R.id.trackView);
            singleTrackLayout = itemView.findViewById(R.id.singleTrackLayout);

        }

        /**
         * Each track in the array writes to the same views and replaces the same click listener,
         * so the row shows and acts on the last track whose fields parse.
         */
        void bindData(JSONArray tracks){
            for (int i = 0; i <tracks.length(); i++) {
                try {
                    JSONObject single = (JSONObject) tracks.get(i);
                    JSONObject album = single.getJSONObject("Album");
                    String coverUrl = album.getString("ThumbImg");
                    String artistName = album.getString("Artists");
                    String Title = single.getString("TrackTitle");
                    String Id = single.getString("Id");
                    // Chosen by the adapter's constructor flag: add to the open playlist, or play
                    // from the queue.
                    if (addPlaylist){
                        singleTrackLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog cannot be dismissed by touching outside it; only the
                                // response or error callbacks close it.
                                final ProgressDialog progressDialog = new ProgressDialog(context,ProgressDialog.THEME_HOLO_DARK);

                                progressDialog.setMessage("Please wait..");
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.show();
                                PlayListSongsActivity.pref.getString("UserId","");
                                Log.d("responseForAdding", PlayListSongsActivity.Id);
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("accessKey","YOUR_ACCESS_KEY");
                                    // Both ids must parse as long values; a non-numeric string
                                    // raises NumberFormatException, which this JSONException catch
                                    // does not handle.
                                    jsonObject.put("trackId", Long.parseLong(Id));
                                    jsonObject.put("userPlaylistId", Long.parseLong(PlayListSongsActivity.Id));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d("responseForAdding",jsonObject.toString());
                                // POSTs the body built above to AddPlaylistTrack under the base
                                // URL from Common.getUrl().
                                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Common.getUrl() + "/Services/MixtapeService.svc/AddPlaylistTrack", jsonObject, new com.mopub.volley.Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            progressDialog.dismiss();
                                            // The reply is read as
                                            // {"d":{"Response":...,"Reason":...}}; only a Response
                                            // of "success", in any case, changes local data, and
                                            // other replies just close the dialog.
                                            JSONObject jsonObject = response.getJSONObject("d");
                                            String Response = jsonObject.getString("Response");
                                            String Reason = jsonObject.getString("Reason");
                                            if (Response.equalsIgnoreCase("success")){
                                                Log.e("responseForAdding",response.toString());
                                                DBHandler dbHandler = new DBHandler(context,null,null,1);
                                                // Deleting before adding keeps a single local entry
                                                // per track Id, which stores the full track JSON.
                                                dbHandler.deletePlaylistSong(Id);
                                                dbHandler.addPlaylistSongs(new DBModel(single.toString(),Id));
                                                // These flags tell the playlist screens to reload
                                                // their contents.
                                                PlayListFragment.isToReload=true;
                                                PlayListSongsActivity.hasToReload=true;
                                            }

                                        } catch (Exception e) {
                                            progressDialog.dismiss();
                                            e.printStackTrace();
                                        }
                                    }
                                }, new com.mopub.volley.Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        progressDialog.dismiss();
                                        error.printStackTrace();

                                    }
                                });
                                // Each click builds a new request queue for its one request.
                                final RequestQueue requestQueue = Volley.newRequestQueue(context, null);
                                requestQueue.add(jsonObjectRequest);
                            }
                        });
                    }else{
                        singleTrackLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The running service is stopped and its static playback fields
                                // reset before the new queue is installed; any error from purging
                                // or cancelling the timer is ignored.
                                context.stopService(new Intent(context, MusicService.class));
                                MusicService.IS_PLAYING = false;
                                MusicService.totalSongLength = 0;
                                MusicService.queueIndex = 0;
                                MusicService.backgroundSeekBar = null;
                                try {
                                    MusicService.timer.purge();
                                    MusicService.timer.cancel();
                                } catch (Exception e) {
                                }
                                Intent intent = new Intent(context, MusicPlayerActivity.class);
                                // A copy is taken, so later binds that clear and refill allTracks
                                // leave the running queue unchanged.
                                MusicService.songsQueue = new ArrayList<>(allTracks);
                                MusicService.isRecent = false;
                                // For example, with a queue of tracks A, B and C and a click on C,
                                // queueIndex becomes 2.
                                MusicService.queueIndex = checkClickPosition(Id);
                                Log.d("positionArray", Integer.toString(MusicService.queueIndex) +"--" + Integer.toString(MusicService.songsQueue.size()));
                                context.startActivity(intent);
                            }
                        });
                    }
                    String djName = "";
                    try{
                        // DjUser is optional; when it or DJName is missing, djName stays "" and
                        // the artists are shown.
                        djName = album.getJSONObject("DjUser").getString("DJName");
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if (!djName.trim().equals("") && !djName.equals("null")){
                        djNameView.setText(djName);
                    }else {
                        djNameView.setText(artistName);
                    }
                    Picasso.with(context).load(coverUrl).placeholder(R.drawable.place_holder).into(imageView);
                    trackView.setText(Title);

                } catch (JSONException e) {
                   e.printStackTrace();
                }

            }

        }
    }
    /**
     * Has no views of its own; onBindViewHolder only empties its container.
     */
    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {
        NativeExpressAdViewHolder(View view) {
            super(view);
        }
    }
    static class LoadHolder extends RecyclerView.ViewHolder{
        public LoadHolder(View itemView) {
            super(itemView);
        }
    }
    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }
    /**
     * Call after appending a page: the list refreshes, and isLoading is reset so the next bind of
     * the last position can ask for more.
     */
    public void notifyDataChanged(){
        notifyDataSetChanged();
        isLoading=false;
    }
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

}
