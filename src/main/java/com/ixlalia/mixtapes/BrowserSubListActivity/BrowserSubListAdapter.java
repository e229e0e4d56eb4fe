/*
 * Binds a list of Tracks to ListView rows and gives the quick-scroll widget a letter indicator and
 * scroll position through the Scrollable interface. getView inflates a row or reuses a recycled
 * one. It caches the row's child views in a ListViewHolder kept in the view's default tag. It then
 * writes the track's title, source, path and cover into keyed tags on the row, and clears the five
 * spare field tags and the three side texts. Every row's overflow button opens the same popup menu
 * through one shared listener.
 */
package com.ixlalia.mixtapes.BrowserSubListActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.andraskindler.quickscroll.Scrollable;
import com.ixlalia.mixtapes.Helpers.TypefaceHelper;
import com.ixlalia.mixtapes.Helpers.UIElementsHelper;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.types.Tracks;
import com.ixlalia.mixtapes.util.Common;

import java.util.List;

public class BrowserSubListAdapter extends BaseAdapter implements Scrollable {

    // These are the hidden columns in the DB
    public static final int TITLE_TEXT = 0;
    /**
     * Each index is one above the previous, running from TITLE_TEXT at 0 to FIELD_5 at 8; nothing
     * in this adapter reads them, so they only matter to code that looks rows up by these
     * positions.
     */
    public static final int SOURCE = TITLE_TEXT + 1;
    public static final int FILE_PATH = SOURCE + 1;
    public static final int ARTWORK_PATH = FILE_PATH + 1;
    public static final int FIELD_1 = ARTWORK_PATH + 1;
    public static final int FIELD_2 = FIELD_1 + 1;
    public static final int FIELD_3 = FIELD_2 + 1;
    public static final int FIELD_4 = FIELD_3 + 1;
    public static final int FIELD_5 = FIELD_4 + 1;

    /**
     * Static, so one slot is shared by every instance of this adapter; getView reassigns it on
     * each call before using it, so it holds only the holder of the row being bound at that
     * moment.
     */
    public static ListViewHolder mHolder;

    private String mName = "";
    private Context mContext;
    private Common mApp;

    private BrowserSubListActivity mActivity;

    private List<Tracks> mtracks;

    public BrowserSubListAdapter(Context context, BrowserSubListActivity activity, List<Tracks> tracks) {
        mContext = context;
        mActivity = activity;
        // Casting the application context requires the app's Application class to be Common,
        // otherwise the constructor throws ClassCastException.
        mApp = (Common) context.getApplicationContext();
        mtracks = tracks;
    }

    /**
     * One listener instance serves every row; the popup is anchored to whichever overflow button
     * was tapped, so it opens beside that row.
     */
    private View.OnClickListener overflowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PopupMenu popup = new PopupMenu(mContext, view);

            //Inflating the Popup using xml file
            popup.inflate(R.menu.track_menu);

            popup.show();//showing popup menu

        }
    };


    @Override
    public String getIndicatorForPosition(int childposition, int groupposition) {
        // The items are Tracks: the indicator is read from the track's title
        String preview = getItem(childposition).titleText;
        // Needs at least two characters: a title of "Abc" gives "  A  ", while a one-character
        // title such as "X", an empty title or null gives "  N/A  ".
        if (preview != null && preview.length() > 1)
            return "  " + preview.substring(0, 1) + "  ";
        else
            return "  " + "N/A" + "  ";
    }

    @Override
    public int getScrollPosition(int childposition, int groupposition) {
        // The list is flat, so the child position is already the list position to scroll to.
        return childposition;
    }

    @Override
    public int getCount() {
        return mtracks.size();
    }

    @Override
    public Tracks getItem(int position) {
        return mtracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Tracks currentRow = getItem(position);

        // A null convertView means no recycled row is available, so the layout is inflated, styled
        // and given its holder once; a recycled row comes back already styled and only needs its
        // holder read from the tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_sub_browser_item,parent,false);
            mHolder = new ListViewHolder();

            mHolder.trackNumber = (TextView) convertView.findViewById(R.id.listViewTrackNumber);
            mHolder.titleText= (TextView) convertView.findViewById(R.id.listViewTitleText);
            mHolder.subText= (TextView) convertView.findViewById(R.id.listViewSubText);
            mHolder.rightSubText= (TextView) convertView.findViewById(R.id.listViewRightSubText);
            mHolder.overflowIcon = (ImageButton) convertView.findViewById(R.id.listViewOverflow);

            // styling listview text
            mHolder.titleText.setTextColor(UIElementsHelper.getThemeBasedTextColor(mContext));
            mHolder.subText.setTextColor(UIElementsHelper.getSmallTextColor(mContext));
            mHolder.rightSubText.setTextColor(UIElementsHelper.getSmallTextColor(mContext));
            mHolder.trackNumber.setTextColor(UIElementsHelper.getSmallTextColor(mContext));
            mHolder.titleText.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));
            mHolder.subText.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));
            mHolder.rightSubText.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));
            mHolder.trackNumber.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));
            mHolder.overflowIcon.setImageResource(UIElementsHelper.getIcon(mContext, "ic_action_overflow"));

            mHolder.overflowIcon.setOnClickListener(overflowClickListener);

            // Keeping the button unfocusable lets the ListView still deliver item clicks to the
            // row that contains it.
            mHolder.overflowIcon.setFocusable(false);
            mHolder.overflowIcon.setFocusableInTouchMode(false);

            convertView.setTag(mHolder);

        } else {
            mHolder = (ListViewHolder) convertView.getTag();
        }

        String titleText = "";
        String songSource = "";
        String songPath = "";
        String albumArt ="";

        // a missing row leaves every field empty
        try {
            // A track whose fields are null passes those nulls on without any exception, so the
            // catch only applies when currentRow itself is null.
            titleText = currentRow.titleText;
            // Source and file path are both read from the track's url.
            songSource = currentRow.url;
            songPath = currentRow.url;
            albumArt = currentRow.trackCover;
        } catch (NullPointerException ex) { }

        convertView.setTag(R.string.title_text, titleText);
        convertView.setTag(R.string.song_source, songSource);
        convertView.setTag(R.string.song_file_path, songPath);
        convertView.setTag(R.string.album_art, albumArt);

        // The spare field tags are reset to empty on every bind, so a recycled row never keeps
        // values from the track it showed before.
        convertView.setTag(R.string.field_1, "");
        convertView.setTag(R.string.field_2, "");
        convertView.setTag(R.string.field_3, "");
        convertView.setTag(R.string.field_4, "");
        convertView.setTag(R.string.field_5, "");

        mHolder.titleText.setText(titleText);
        mHolder.subText.setText("");
        mHolder.rightSubText.setText("");
        mHolder.trackNumber.setText("");

        return convertView;

    }
    static class ListViewHolder {
        public TextView trackNumber;
        public TextView subText;
        public ImageButton overflowIcon;
        public TextView rightSubText;
        public TextView titleText;
    }
}
