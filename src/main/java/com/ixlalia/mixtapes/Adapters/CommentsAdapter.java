/*
 * Drives a RecyclerView of comments with a trailing loading row and on-demand paging. The lists
 * array, type and cross are read by adapter position: type decides whether a position is a loading
 * row ("load") or a comment row, and array supplies the comment JSON that MovieHolder.bindData
 * writes into the row. When the last position is bound and more data is flagged as available,
 * onBindViewHolder asks the OnLoadMoreListener for more. Further requests are held back until
 * notifyDataChanged clears the loading flag. Comment rows open a reply screen on tap, and call
 * AddMixtapeComment.deleteComment with their adapter position when their isMyComment text is
 * non-blank.
 */
package com.ixlalia.mixtapes.Adapters;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int TYPE_MOVIE = 0;
    public final int TYPE_LOAD = 1;

    public boolean TYPE_LAYOUT = false;
    boolean isMovie = false;

    OnLoadMoreListener loadMoreListener;
    /**
     * isLoading keeps the listener from being asked twice for the same page; isMoreDataAvailable
     * is switched through setMoreDataAvailable.
     */
    boolean isLoading = false,
            isMoreDataAvailable = true;

    /**
     * Holds one JSONArray per position. getItemCount comes from this list alone, so type and cross
     * must be at least as long.
     */
    List<JSONArray> array;
    List<LinearLayout> movies;
    /**
     * Static so the nested static MovieHolder can read it. Each new adapter overwrites it, and
     * MovieHolder's scale initializer needs it set before any holder is created.
     */
    static Context context;
    public List<String> cross;
    List<String> type;
    int width;

    public CommentsAdapter(Context context, List<JSONArray> array, int width, List<String> type, List<String> cross) {
        this.context = context;
        this.array = array;
        this.width = width;
        this.type = type;
        this.cross = cross;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder mvh;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Both layout branches inflate the same comment layout; only the loading type uses
        // row_load.
        if (viewType == TYPE_MOVIE) {
            if (TYPE_LAYOUT) {
                mvh = new MovieHolder(inflater.inflate(R.layout.comments_adapter, parent, false), width);
            } else {
                mvh = new MovieHolder(inflater.inflate(R.layout.comments_adapter, parent, false), width);
            }
        } else {
            mvh = new LoadHolder(inflater.inflate(R.layout.row_load, parent, false));
        }
        return mvh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        listPosition = position;
        // Binding the last position starts a load. For example, with 20 positions, binding
        // position 19 calls onLoadMore once. isLoading stays true until notifyDataChanged, so
        // binding 19 again in the meantime triggers nothing.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        // Loading rows need no binding; comment rows receive their JSON array and the matching
        // cross entry.
        if (getItemViewType(position) == TYPE_MOVIE)
            ((MovieHolder) holder).bindData(array.get(position), cross.get(position));
    }
    static int listPosition;

    @Override
    public int getItemViewType(int position) {
        listPosition = position;
        // Only the exact string "load" marks a loading row; any other value, including a
        // differently cased one, is a comment row.
        if (type.get(position).equals("load")) {
            isMovie = false;
            return TYPE_LOAD;
        } else {
            isMovie = true;
            TYPE_LAYOUT = true;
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

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataChanged - call this method whenever notifyDataSetChanged() is called */
    public void notifyDataChanged() {
        // Resetting isLoading after the refresh lets the next bind of the last position request
        // another page.
        notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * Formats time relative to now as a phrase counted in minutes or larger units, with
     * MINUTE_MILLIS as the smallest unit. The time zone given to Calendar does not change the
     * millisecond value used as now.
     */
    public static String getTimeAgo(long time) {
        return DateUtils.getRelativeTimeSpanString(time,
                Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis(), MINUTE_MILLIS).toString();
    }

    /**
     * Millisecond units: 1,000 per second, 60,000 per minute, 3,600,000 per hour and 86,400,000
     * per day. MINUTE_MILLIS sets the resolution in getTimeAgo.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    private static final int MONTHS_MILLIS = 7 * DAY_MILLIS;

    static class MovieHolder extends RecyclerView.ViewHolder {
        int position;
        int width;
        /**
         * Screen density is read when each holder is created, from the static adapter context.
         */
        float scale = context.getResources().getDisplayMetrics().density;

        CircleImageView userImage;
        ImageView replyCountImage;
        TextView deleteImage;
        TextView replyCount;
        TextView userName;
        TextView userComment;
        TextView timeView;
        RelativeLayout base;

        public MovieHolder(View itemView, int width) {
            super(itemView);
            this.width = width;

            userImage = (CircleImageView) itemView.findViewById(R.id.userImage);
            replyCountImage = (ImageView) itemView.findViewById(R.id.replyCountImage);

            deleteImage = (TextView) itemView.findViewById(R.id.deleteImage);

            replyCount = (TextView) itemView.findViewById(R.id.replyCount);
            userName = (TextView) itemView.findViewById(R.id.userName);
            userComment = (TextView) itemView.findViewById(R.id.userComment);
            timeView = (TextView) itemView.findViewById(R.id.timeView);
            base = (RelativeLayout) itemView.findViewById(R.id.base);
        }

        /**
         * Walks every object in the array and writes each into the same views. When the array
         * holds several objects, the row ends up showing the last one, and an empty array leaves a
         * recycled row's views unchanged.
         */
        void bindData(JSONArray array, String cross) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    final JSONObject single = (JSONObject) array.get(i);
                    // Each of these getters throws JSONException when its key is missing or has
                    // the wrong type. The catch below then skips the rest of that object and moves
                    // to the next one.
                    String username = single.getJSONObject("AddedByUser").getString("Username");
                    final String Id = single.getString("Id");
                    final String AlbumId = single.getString("AlbumId");
                    final String createdOn = single.getString("CreatedOn");
                    String userId = AddMixtapeComment.pref.getString("UserId", "");
                    String isMyComment = single.getString("isMyComment");
                    // The replyIcon value is used directly as a drawable resource id.
                    int replyIconRes = single.getInt("replyIcon");
                    String replyCountText = single.getString("replyCount");
                    replyCountImage.setImageResource(replyIconRes);
                    replyCount.setText(replyCountText);
                    // The listener captures this object's Id, AlbumId and full JSON text and sends
                    // them to CommentReplyActivity as extras.
                    base.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, CommentReplyActivity.class);
                            intent.putExtra("parentCommentId", Id);
                            intent.putExtra("albumId", AlbumId);
                            intent.putExtra("parentComment", single.toString());
                            context.startActivity(intent);
                        }
                    });

                    deleteImage.setText(isMyComment);

                    // A blank isMyComment, after trimming, removes any delete listener left from a
                    // recycled row. Otherwise the handler reads getAdapterPosition() at tap time,
                    // so it reports the row's current position.
                    if (isMyComment.trim().equalsIgnoreCase("")) {
                        deleteImage.setOnClickListener(null);
                    } else {
                        deleteImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AddMixtapeComment.deleteComment(Id, getAdapterPosition());
                            }
                        });
                    }

                    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                    // epoch millis embedded in the "CreatedOn" value
                    String createdMillis = createdOn.substring(6, 19);

                    // The 13 characters at indexes 6 to 18 must all be digits. A shorter value
                    // throws StringIndexOutOfBoundsException and non-digits throw
                    // NumberFormatException; neither is handled by the JSONException catch.
                    long date = Long.parseLong(createdMillis);
                    cal.setTimeInMillis(date);
                    // The instant is formatted and then parsed back with the same pattern, both in
                    // the default time zone. Outside a daylight-saving overlap, this leaves millis
                    // as the original value cut to whole seconds: for example, 1500000000123
                    // becomes 1500000000000.
                    String dateString = DateFormat.format("yyyy-MM-dd HH:mm:ss", cal).toString();

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date parsedDate = null;
                    try {
                        parsedDate = dateFormat.parse(dateString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // If parsing failed, parsedDate is null and this line throws.
                    long millis = parsedDate.getTime();

                    // PrettyTime turns the instant into a relative phrase in the device locale,
                    // measured against the current time.
                    PrettyTime prettyTime = new PrettyTime(Locale.getDefault());
                    String time = prettyTime.format(new Date(millis));

                    timeView.setText(time);
                    String comment = single.getString("Comment");
                    userComment.setText(comment);
                    userName.setText(username + " said:");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static class LoadHolder extends RecyclerView.ViewHolder {

        public LoadHolder(View v) {
            super(v);
        }
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
