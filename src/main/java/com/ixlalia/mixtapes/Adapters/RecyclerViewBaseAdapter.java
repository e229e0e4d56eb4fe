/*
 * Shows a vertical list in which each row is one JSONArray of albums laid out as a grid, with
 * spinner rows for loading and plain rows for ads. The type list runs parallel to the array list
 * and picks each row's kind. getItemViewType also sets the static isAlbum that MovieHolder hands
 * to GridViewAdapter, so it has to run just before bindData. Binding near the end calls the
 * load-more listener once, then waits until notifyDataChanged or setLoading(false) clears
 * isLoading.
 */
package com.ixlalia.mixtapes.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlalia.mixtapes.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kinds returned by getItemViewType and matched in onCreateViewHolder; any value other
     * than movie or ad gets the load row.
     */
    public final int TYPE_MOVIE = 0;
    public final int TYPE_LOAD = 1;
    public final int TYPE_AD = 2;
    List<JSONArray> array;
    int width;
    List<String> type;
    boolean isMovie = false;
    List<LinearLayout> movies;
    OnLoadMoreListener loadMoreListener;
    boolean isLoading = false, isMoreDataAvailable = true;
    /**
     * Static so the nested static MovieHolder can reach them, which means each constructor call
     * overwrites them for every instance of the adapter.
     */
    static Context context;
    static int isAlbum;
    static boolean isTab,addPlaylist;
    List<Boolean> isAd;



    public RecyclerViewBaseAdapter(Context context, List<JSONArray> array, int width, List<String> type,boolean tab) {
        this.context = context;
        this.array = array;
        this.width = width;
        this.type = type;
        this.isTab=tab;
        // The flag is static: a grid made without it must not keep the add mode of an earlier one.
        this.addPlaylist=false;

    }
    /**
     * Same as the other constructor, but also sets the static addPlaylist flag that bindData
     * passes on to each GridViewAdapter.
     */
    public RecyclerViewBaseAdapter(Context context, List<JSONArray> array, int width, List<String> type,boolean tab,boolean addPlaylist) {
        this.context = context;
        this.array = array;
        this.width = width;
        this.type = type;
        this.isTab=tab;
        this.addPlaylist=addPlaylist;
        this.isAd=isAd;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(context);
            // Ad rows get only an inflated container and are never bound; load rows get the
            // spinner layout.
            if (viewType == TYPE_MOVIE) {
                View view = inflater.inflate(R.layout.row_movie, parent, false);
                viewHolder = new MovieHolder(view, width);
            }
        else if (viewType==TYPE_AD) {
                View view = inflater.inflate(R.layout.native_express_ad_container, parent, false);

                viewHolder = new NativeExpressAdViewHolder(view);
        }

            else {
                View view = inflater.inflate(R.layout.row_load, parent, false);
                viewHolder = new LoadHolder(view);
            }





        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Fires when either of the last two positions is bound: with 10 rows, binding position 8
        // or 9 triggers it. isLoading is set first so later binds in the same window do not call
        // the listener again.
        if (position >= getItemCount() -2 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        // Calling getItemViewType here, right before bindData, refreshes the static isAlbum for
        // this exact position, since types of other positions may have been looked up in between.
        // Load and ad rows need no binding.
        switch (getItemViewType(position)) {
            case TYPE_MOVIE:
                ((MovieHolder) holder).bindData(array.get(position));
                break;



        }

    }

    @Override
    public int getItemViewType(int position) {
        // The load check is case-sensitive while the other two ignore case; any other string
        // yields a normal album row with isAlbum 0. A null entry throws NullPointerException here.
        if (type.get(position).equals("load")) {
            isMovie = false;
            return TYPE_LOAD;
        }else if(type.get(position).equalsIgnoreCase("album_type_2")){
            isMovie = true;
            isAlbum=1;
            return TYPE_MOVIE;
        }
        else if(type.get(position).equalsIgnoreCase("ad")){

            return TYPE_AD;
        }

        isMovie = true;
        isAlbum=0;
        return TYPE_MOVIE;
    }



    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

    }

    @Override
    public int getItemCount() {
        return array.size();
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    /**
     * Rebinds every row and re-arms load-more; call it after appending a fetched page, or the
     * listener is never called again.
     */
    public void notifyDataChanged(){
        notifyDataSetChanged();
        isLoading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {

        NativeExpressAdViewHolder(View view) {
            super(view);

        }
    }
    static class MovieHolder extends RecyclerView.ViewHolder {
        GridView gridView;
        int width;
        float scale = context.getResources().getDisplayMetrics().density;
        LinearLayout base;
        ImageView imageView;
        TextView trackView;
        TextView albumView;
        TextView djNameView;

        public MovieHolder(View itemView, int width) {
            super(itemView);
            this.width = width;
            gridView = (GridView) itemView.findViewById(R.id.gridView);
            // When isTab is set the grid is forced to three columns; otherwise the column count
            // comes from the row_movie layout.
            if (isTab) {
                gridView.setNumColumns(3);
            }
        }

        void bindData(JSONArray jsonArray) {
            List<String> titleList = new ArrayList<>();
            List<String> imageList = new ArrayList<>();
            List<String> totalViewList = new ArrayList<>();
            List<String> likesList = new ArrayList<>();
            List<String> artistList = new ArrayList<>();
            List<String> albumIdList = new ArrayList<>();
            // All six keys are read before anything is added, so an object missing any key is
            // skipped whole and the six lists stay the same length and index-aligned.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    String imageUrl = item.getString("ThumbImg");
                    String title = item.getString("Title");
                    String totalViews = item.getString("TotalViews");
                    String likes = item.getString("FacebookLikes");
                    String artists = item.getString("Artists");
                    String albumId = item.getString("Id");


                    titleList.add(title);
                    imageList.add(imageUrl);
                    totalViewList.add(totalViews);
                    likesList.add(likes);
                    artistList.add(artists);
                    albumIdList.add(albumId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A fresh GridViewAdapter is built on every bind, so a recycled holder never shows the
            // previous row's items.
            GridViewAdapter gridViewAdapter = new GridViewAdapter(context, width, titleList, imageList, totalViewList, likesList,artistList,isAlbum,albumIdList,addPlaylist);
            gridView.setAdapter(gridViewAdapter);
        }
    }

    static class LoadHolder extends RecyclerView.ViewHolder {
        public LoadHolder(View itemView) {
            super(itemView);
        }
    }


}
