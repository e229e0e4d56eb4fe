/*
 * Backs a paged RecyclerView of videos where each position holds a JSONArray of video objects,
 * with a parallel list of type strings marking "load" and "ad" rows. Binding a video row fills the
 * cover, the title and an artist line with a relative time parsed from ModifiedOn. A click
 * flattens every video in the adapter into a response-shaped JSON string and starts
 * VideoPlayerActivity with it, the clicked file path and the clicked video. Binding the last
 * position asks OnLoadMoreListener for more once, until notifyDataChanged clears isLoading.
 */
package com.ixlalia.mixtapes.Adapters;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.VideoPlayerActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class RecyclerViewAdapterVideos extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public interface OnLoadMoreListener{
        void onLoadMore();
    }
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public final int TYPE_MOVIE=0;
    public final int TYPE_LOAD=1;
    public final int TYPE_AD=2;
    boolean isMovie=false;
    int width;
    Context context;
    List<LinearLayout> movies;
    /**
     * Each adapter reads its own list, so the videos screen and the search's video tab keep theirs.
     */
    List<JSONArray> array = new ArrayList<>();
    boolean isLoading=false;
    boolean isMoreDataAvailable=true;
    /**
     * Indexed by adapter position, in step with array; getItemCount uses array's size.
     */
    List<String> type;
    OnLoadMoreListener loadMoreListener;
    public RecyclerViewAdapterVideos(Context context, List<JSONArray> array, int width, List<String> type){
        this.context=context;
        // Replaces the default list with the caller's own list, so rows the caller appends show up
        // after notifyDataChanged.
        this.array=array;
        this.width=width;
        this.type=type;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater=LayoutInflater.from(context);

        // Every other view type, TYPE_AD included, gets a LoadHolder with the row_load layout.
        if(viewType==TYPE_MOVIE){
            holder=new MovieHolder(inflater.inflate(R.layout.row_search_video, parent, false),width);
        }else{
            holder=new LoadHolder(inflater.inflate(R.layout.row_load, parent, false));
        }

        return holder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // For example, with 10 items, binding position 9 calls onLoadMore once; later binds skip
        // it until notifyDataChanged, and setMoreDataAvailable(false) stops it.
        if(position>=getItemCount()-1 && isMoreDataAvailable && !isLoading && loadMoreListener!=null){
            isLoading=true;
            loadMoreListener.onLoadMore();
        }
        if(getItemViewType(position) == TYPE_MOVIE){
            ((MovieHolder)holder).bindData(array.get(position));
        }
        // Ad rows receive no binding.
        if (getItemViewType(position) ==TYPE_AD) {
        }
    }
    @Override
    public int getItemViewType(int position) {
        // "load" must match exactly, while "ad" ignores case; any other string is a video row.
        if(type.get(position).equals("load")){
            isMovie=false;
            return TYPE_LOAD;
        }else if (type.get(position).equalsIgnoreCase("ad")) {
            return TYPE_AD;
        }else{
            isMovie=true;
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
     * An inner class, so it reads the enclosing adapter's context and array.
     */
    class MovieHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView title,artist;
        RelativeLayout videoBase;
        int width;
        float scale=context.getResources().getDisplayMetrics().density;
        public MovieHolder(View itemView,int width) {
            super(itemView);
            this.width=width;
            imageView = itemView.findViewById(R.id.imageView);
            // FIT_XY stretches the cover to the view's bounds without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            title = itemView.findViewById(R.id.title);
            artist = itemView.findViewById(R.id.artist);
            videoBase = itemView.findViewById(R.id.videoBase);
        }
        void bindData(JSONArray videos){
            // Each video writes to the same views and replaces the same click listener, so the row
            // shows and opens the last video whose fields parse.
            for (int i = 0; i <videos.length(); i++) {

                try {
                    JSONObject single = (JSONObject) videos.get(i);
                    String videoCover = single.getString("VideoCover");
                    String videoTitle = single.getString("Title");
                    String artistName = single.getString("Artist");
                    String FilePath = single.getString("FilePath");

                    String modifiedOn = single.getString("ModifiedOn");
                    // The calendar starts at the current time, so when the timestamp cannot be
                    // read the row shows the relative time for now.
                    Calendar mCalendar = Calendar.getInstance(Locale.ENGLISH);
                    try{
                        // the epoch milliseconds sit inside a "/Date(...)/" wrapper
                        long timestamp = Long.parseLong(modifiedOn.substring(6, 19));
                        mCalendar.setTimeInMillis(timestamp);
                    }catch (Exception e){

                    }
                    // The date is formatted to text and parsed back with SimpleDateFormat in the
                    // default time zone, which drops the milliseconds; a parse failure leaves
                    // parsedDate null.
                    String date = DateFormat.format("yyyy-MM-dd HH:mm:ss", mCalendar).toString();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date parsedDate = null;
                    try {
                        parsedDate = formatter.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long millis = parsedDate.getTime();

                    // PrettyTime turns the instant into a phrase relative to now, in the device
                    // locale.
                    PrettyTime prettyTime = new PrettyTime(Locale.getDefault());
                    String postedDate = prettyTime.format(new Date(millis));

                    Picasso.with(context).load(videoCover.replace("tn_","")).placeholder(R.drawable.place_holder).into(imageView);
                    title.setText(videoTitle);
                    // For example, artist "Ann" posted three days ago gives "By Ann - 3 days ago"
                    // in an English locale.
                    artist.setText("By " + artistName + " - " + postedDate);
                    // Builds a response-shaped object,
                    // {"d":{"Response":"success","ResponseObject":[{"Items":[...]}]}}, that holds
                    // every video of the list as it stands.
                    videoBase.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                JSONObject jsonObject  = new JSONObject();
                                JSONObject d  = new JSONObject();
                                d.put("Reason","null");
                                d.put("Response","success");
                                JSONArray jsonArray = new JSONArray();
                                JSONObject itemsObject = new JSONObject();
                                JSONArray items = new JSONArray();

                                // Flattens every row in adapter order into one Items array; null
                                // rows are skipped.
                                for (int i= 0;i < array.size();i++){

                                    JSONArray rowVideos = array.get(i);
                                    Log.d("checkVlaue",array.toString());

                                    for (int j= 0;rowVideos != null && j < rowVideos.length();j++){
                                        items.put((JSONObject)rowVideos.get(j));
                                        Log.d("COuntForArray",Integer.toString(j));
                                    }
                                }
                                itemsObject.put("Items",items);
                                jsonArray.put(itemsObject);
                                d.put("ResponseObject",jsonArray);
                                jsonObject.put("d",d);
                                Intent intent = new Intent(context, VideoPlayerActivity.class);
                                // The player receives the clicked video's FilePath, the flattened
                                // payload and the clicked video object as extras.
                                intent.putExtra("videoUrl",FilePath);
                                intent.putExtra("response",jsonObject.toString());
                                intent.putExtra("videoResponse",single.toString());
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }
    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {
        NativeExpressAdViewHolder(View view) {
            super(view);
        }
    }
    /**
     * Used for "load" rows and, here, for ad rows as well.
     */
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
