/*
 * Lists comment rows, each backed by one JSONArray of comment objects, with a spinner row wherever
 * the parallel type list says "load". onBindViewHolder calls the load-more listener when the final
 * position is bound and stays quiet until notifyDataChanged clears isLoading. MovieHolder.bindData
 * walks the row's array and writes every object into the same views, so the row ends up showing
 * the last object that parsed. Delete taps go to CommentReplyActivity.deleteComment with the
 * comment Id and the holder's current adapter position.
 */
package com.ixlalia.mixtapes.Adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlalia.mixtapes.AddMixtapeComment;
import com.ixlalia.mixtapes.CommentReplyActivity;
import com.ixlalia.mixtapes.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class ReplyCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int TYPE_MOVIE = 0;
    public final int TYPE_LOAD = 1;
    List<JSONArray> array;
    int width;
    List<String> type;
    public boolean TYPE_LAYOUT = false;
    boolean isMovie = false;
    List<LinearLayout> movies;
    OnLoadMoreListener loadMoreListener;
    boolean isLoading = false, isMoreDataAvailable = true;
    public List<String> cross;
    static Context context;
    /**
     * Static and overwritten on every bind and type lookup, so it holds the last touched position.
     */
    static int listPosition;

    public ReplyCommentAdapter(Context context, List<JSONArray> array, int width, List<String> type, List<String> cross) {
        this.context = context;
        this.array = array;
        this.width = width;
        this.type = type;
        this.cross = cross;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both branches inflate comments_adapter, so TYPE_LAYOUT does not change which holder is
        // built.
        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_MOVIE) {
            View v1;
            if (TYPE_LAYOUT) {
                v1 = inflater.inflate(R.layout.comments_adapter, parent, false);
                vh = new MovieHolder(v1, width);
            } else {
                v1 = inflater.inflate(R.layout.comments_adapter, parent, false);
                vh = new MovieHolder(v1, width);
            }
        } else {
            View v2 = inflater.inflate(R.layout.row_load, parent, false);
            vh = new LoadHolder(v2);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int listPosition) {
        this.listPosition = listPosition;
        // Triggers only on the very last position: with 5 rows, binding position 4 calls the
        // listener once, and isLoading blocks repeats until notifyDataChanged.
        if (listPosition >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();

        }

        switch (getItemViewType(listPosition)) {
            case TYPE_MOVIE:
                ((MovieHolder) holder).bindData(array.get(listPosition), cross.get(listPosition));
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        this.listPosition = position;
        // Only an exact "load" gives a spinner row; every other type string is a comment row.
        if (type.get(position).equals("load")) {
            isMovie = false;
            return TYPE_LOAD;
        }
        isMovie = true;
        TYPE_LAYOUT = true;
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

    public void notifyDataChanged() {
        notifyDataSetChanged();
        isLoading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    static class MovieHolder extends RecyclerView.ViewHolder {
        RelativeLayout base;
        CircleImageView userImage;
        TextView deleteImage;
        TextView userName, userComment, timeView;
        float scale = context.getResources().getDisplayMetrics().density;
        int width;
        int position;


        public MovieHolder(View itemView, int width) {
            super(itemView);
            this.width = width;
            userImage = (CircleImageView) itemView.findViewById(R.id.userImage);
            deleteImage = (TextView) itemView.findViewById(R.id.deleteImage);
            userName = (TextView) itemView.findViewById(R.id.userName);
            userComment = (TextView) itemView.findViewById(R.id.userComment);
            timeView = (TextView) itemView.findViewById(R.id.timeView);

            base = (RelativeLayout) itemView.findViewById(R.id.base);
        }

        void bindData(JSONArray jsonArray, final String cross) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject item = (JSONObject) jsonArray.get(i);

                    JSONObject addedByUser = item.getJSONObject("AddedByUser");
                    final String username = addedByUser.getString("Username");
                    final String Id = item.getString("Id");
                    final String albumId = item.getString("AlbumId");
                    final String createdDate = item.getString("CreatedOn");
                    final String userId = AddMixtapeComment.pref.getString("UserId", "");

                    String isMyComment = item.getString("isMyComment");
                    // The isMyComment value doubles as the delete label: a blank or
                    // whitespace-only value leaves the label empty and drops the listener, which
                    // matters because a recycled holder may still carry one from an earlier row.
                    deleteImage.setText(isMyComment);
                    if(isMyComment.trim().equalsIgnoreCase("")){
                        deleteImage.setOnClickListener(null);
                    }else {
                        deleteImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // getAdapterPosition is read when tapped, not when bound, so the
                                // index stays right after rows above it are inserted or removed.
                                CommentReplyActivity.deleteComment(Id, getAdapterPosition());

                            }
                        });
                    }
                    // CreatedOn holds the epoch milliseconds at characters 6..19
                    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                    // The string needs at least 19 characters and the slice must be all digits, or
                    // a StringIndexOutOfBoundsException or NumberFormatException escapes, since
                    // only JSONException is caught.
                    cal.setTimeInMillis(Long.parseLong(createdDate.substring(6, 19)));
                    // Formats the instant to a seconds-precision string and parses it back, both
                    // in the default time zone, so epoch equals the original minus its
                    // milliseconds: 1500000000123 becomes 1500000000000.
                    String date = DateFormat.format("yyyy-MM-dd HH:mm:ss", cal).toString();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date parsedDate = null;
                    try {
                        parsedDate = dateFormat.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // If parsing failed above, parsedDate is null and this line throws.
                    long epoch = parsedDate.getTime();

                    // PrettyTime renders the gap from now in the device language, so a comment two
                    // hours old reads like "2 hours ago" under an English locale.
                    PrettyTime prettyTime = new PrettyTime(Locale.getDefault());
                    String timeAgo = prettyTime.format(new Date(epoch));
                    timeView.setText(timeAgo);

                    String comment=item.getString("Comment");
                    userComment.setText(comment);
                    userName.setText(username + " said:");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }


    }

    /**
     * Millisecond spans held as int; DAY_MILLIS is 86,400,000, which still fits.
     */
    private static final int HOUR_MILLIS = 3600 * 1000;
    private static final int MINUTE_MILLIS = 60 * 1000;
    private static final int SECOND_MILLIS = 1000;
    private static final int DAY_MILLIS = HOUR_MILLIS * 24;
    private static final int MONTHS_MILLIS = DAY_MILLIS * 7;

    /**
     * Produces a relative phrase for a past epoch-millisecond time against now; the GMT calendar
     * does not shift the result because getTimeInMillis is zone-free, and the one-minute
     * resolution keeps spans under a minute from being shown in seconds.
     */
    public static String getTimeAgo(long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        return DateUtils.getRelativeTimeSpanString(time, calendar.getTimeInMillis(), MINUTE_MILLIS).toString();
    }

    static class LoadHolder extends RecyclerView.ViewHolder {
        public LoadHolder(View itemView) {
            super(itemView);
        }
    }


}
