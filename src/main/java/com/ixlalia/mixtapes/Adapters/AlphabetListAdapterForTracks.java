/*
 * Feeds a sectioned list of downloaded tracks: setRows supplies Row objects, where Section rows
 * render as header rows and Item rows as track rows. getItemViewType separates the two kinds so
 * the list recycles each into its own layout, and getView binds an Item by splitting its text into
 * title, image URL and artist. For each track row, getView stores that row's views in shared
 * fields and then calls createPopUp. createPopUp wires the row's more button to a popup menu whose
 * delete entry passes the track title to MainActivity.deleteDownloadedTracks.
 */
package com.ixlalia.mixtapes.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.MainActivity;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.fragments.OfflineFragment;

import java.util.List;

public class AlphabetListAdapterForTracks extends BaseAdapter {

    public static abstract class Row {}

    public static final class Section extends AlphabetListAdapter.Row {
        public final String text;

        public Section(String text) {
            this.text = text;
        }
    }

    public static final class Item extends AlphabetListAdapter.Row {
        public final String text;

        public Item(String text) {
            this.text = text;
        }
    }

    /**
     * Set only through setRows; getCount and getItem read it directly, so setRows must be called
     * before the adapter is attached to a list.
     */
    private List<AlphabetListAdapter.Row> rows;

    /**
     * These hold the views of the row most recently bound by getView. createPopUp reads moreButton
     * from here, so the fields are overwritten on every item bind and refer to that row only
     * during the call.
     */
    TextView textView;
    ImageView moreButton;
    RelativeLayout baseTracks;

    public void setRows(List<AlphabetListAdapter.Row> rows) {
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public AlphabetListAdapter.Row getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Section rows map to type 1 and everything else to 0, matching the two branches in
        // getView and the count of 2 from getViewTypeCount. Because of this, a recycled
        // convertView handed to getView comes from the same layout as the row being bound.
        return (getItem(position) instanceof AlphabetListAdapter.Section) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == 0) { // Item
            // A recycled track row is reused when given; only a null convertView inflates a fresh
            // row.
            if (convertView == null) {
                convertView = (RelativeLayout) ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.row_item_downloaded_tracks, parent, false);
            }
            // bind the data

            String[] parts;
            // Item text is split on "--": index 0 is the title, index 1 the image URL and index 2
            // the artist; a missing (or empty, since split drops trailing empty parts) artist
            // leaves the artist blank.
            parts = ((AlphabetListAdapter.Item) getItem(position)).text.split("--");


            textView = (TextView) convertView.findViewById(R.id.textView1);
            textView.setText(parts[0]);
            ImageView albumImage = (ImageView) convertView.findViewById(R.id.albumImage);
            // When the text has no "--", there is only one part and no image load is started for
            // this row.
            if (parts.length > 1) {
                Picasso.with(convertView.getContext()).load(parts[1]).placeholder(R.drawable.place_holder).into(albumImage);
            }
            TextView artistView = (TextView) convertView.findViewById(R.id.artistView);
            artistView.setText(parts.length > 2 ? parts[2] : "");
            moreButton = (ImageView) convertView.findViewById(R.id.moreButton);
            baseTracks = (RelativeLayout) convertView.findViewById(R.id.baseTracks);
            // Passes the displayed title, so the delete action acts on parts[0]. This call must
            // come after moreButton is assigned above, since createPopUp attaches its listeners to
            // that field.
            createPopUp(textView.getText().toString());
            Log.d("data", artistView.getText().toString());
        } else { // Section

            if (convertView == null) {
                convertView = (LinearLayout) ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.row_section, parent, false);
            }
            // bind the data
            AlphabetListAdapter.Section section = (AlphabetListAdapter.Section) getItem(position);

            TextView textView = (TextView) convertView.findViewById(R.id.textView1);
            textView.setText(section.text);
        }

        return convertView;

    }

    public void createPopUp(final String title) {
        // The popup is themed with popupMenuStyle on top of the static OfflineFragment.context
        // rather than the row's own context. It is anchored to the moreButton field, so it belongs
        // to the row just bound.
        ContextThemeWrapper context = new ContextThemeWrapper(OfflineFragment.context, R.style.popupMenuStyle);
        final PopupMenu popup = new PopupMenu(context, moreButton);
        popup.inflate(R.menu.offline_activity_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(final MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete_track:
                        MainActivity.deleteDownloadedTracks(title);
                        break;
                }
                // Returning false reports the click as not consumed; the delete call has already
                // run by then.
                return false;
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                popup.show();
            }
        });
        // Lets a press-and-drag on the button open the popup, in addition to the plain click set
        // above.
        moreButton.setOnTouchListener(popup.getDragToOpenListener());
    }
}
