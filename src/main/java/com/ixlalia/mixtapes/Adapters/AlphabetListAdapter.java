package com.ixlalia.mixtapes.Adapters;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixlalia.mixtapes.MainActivity;
import com.ixlalia.mixtapes.R;

import java.util.List;

/**
 * List adapter that mixes letter section rows and item rows; here the items are the downloaded
 * artists, one name per row, each with a menu to delete that artist's downloads. The other
 * alphabet lists build their rows from the Row, Section and Item types of this class. Rows must
 * be set through setRows before the list asks for a count.
 */
public class AlphabetListAdapter extends BaseAdapter {

    public static abstract class Row {}

    public static final class Section extends Row {
        public final String text;

        public Section(String text) {
            this.text = text;
        }
    }

    public static final class Item extends Row {
        public final String text;

        public Item(String text) {
            this.text = text;
        }
    }

    private List<Row> rows;

    public void setRows(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Row getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return (getItem(position) instanceof Section) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Builds section rows for every alphabet list; item rows show the artist name in textView1,
     * which the artist tab reads back on a tap.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) { // Item
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, parent, false);
            }
            String artist = ((Item) getItem(position)).text;
            TextView textView = (TextView) convertView.findViewById(R.id.textView1);
            textView.setText(artist);
            createPopUp((ImageView) convertView.findViewById(R.id.moreButton), artist);
        } else { // Section
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_section, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.textView1);
            textView.setText(((Section) getItem(position)).text);
        }
        return convertView;
    }

    /**
     * Opens the delete menu from the row's more button; the choice deletes by the given title.
     */
    protected void createPopUp(ImageView moreButton, final String title) {
        ContextThemeWrapper context = new ContextThemeWrapper(moreButton.getContext(), R.style.popupMenuStyle);
        final PopupMenu popup = new PopupMenu(context, moreButton);
        popup.inflate(R.menu.offline_activity_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete_track:
                        delete(title);
                        return true;
                }
                return false;
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popup.show();
            }
        });
        moreButton.setOnTouchListener(popup.getDragToOpenListener());
        // The search lists hide this button; here it is the row's menu. Unfocusable, so the row
        // itself stays tappable in the list.
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setFocusable(false);
    }

    /**
     * Deletes every downloaded track of the artist.
     */
    protected void delete(String title) {
        MainActivity.deleteDownloadedArtists(title);
    }
}
