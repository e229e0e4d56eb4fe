package com.ixlalia.mixtapes.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andraskindler.quickscroll.Scrollable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.ixlalia.mixtapes.Helpers.TypefaceHelper;
import com.ixlalia.mixtapes.Helpers.UIElementsHelper;
import com.ixlalia.mixtapes.Mixtape;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.fragments.GridViewFragment;
import com.ixlalia.mixtapes.util.Common;

import java.io.File;
import java.util.List;

/**
 * Card grid over Mixtape objects that also supplies the quick-scroll position and indicator text.
 */
public class GridViewCardsAdapter extends BaseAdapter implements Scrollable {

    private Context mContext;
    private GridViewFragment mGridViewFragment;
    private Common mApp;
    private List<Mixtape> mixtapeList;
    private String mName = "";
    private int mWidth;
    private int mHeight;

    public GridViewCardsAdapter(Context mContext, GridViewFragment mGridViewFragment, List<Mixtape> mixtapeList) {

        this.mContext = mContext;
        this.mGridViewFragment = mGridViewFragment;
        mApp = (Common) mContext.getApplicationContext();
        this.mixtapeList = mixtapeList;

        // Program to display the card depending upon the screen size
        Resources mResources = Resources.getSystem();
        // System metrics describe the whole display, not this window, so card sizes follow the
        // full screen width.
        DisplayMetrics mMetrics = mResources.getDisplayMetrics();

        // Columns per screen shape: three on a portrait tablet, four in any landscape, two
        // otherwise. On a 1080 px phone in portrait, width is 540 and height 540 + 135 = 675.
        if (mApp.isTabletInPortrait()) {

            // Setting the width of the card
            mWidth = mMetrics.widthPixels / 3;

            // Setting the height of the card
            mHeight = mWidth + (mWidth / 4);

        } else if (mApp.isPhoneInLandscape() || mApp.isTabletInLandscape()) {

            // Setting the width of the card
            mWidth = mMetrics.widthPixels / 4;

            // Setting the height of the card
            mHeight = mWidth + (mWidth / 5);

        } else {

            // Setting the width of the card
            mWidth = mMetrics.widthPixels / 2;

            // Setting the height of the card
            mHeight = mWidth + (mWidth / 3);

        }

    }

    /**
     * The holder is static and overwritten on every getView, so it is shared by all adapter
     * instances and only valid during the current call.
     */
    public static GridViewHolder mHolder;

    // Creating variables for the views present within the GridView item layout
    public static class GridViewHolder {

        public RelativeLayout background;

        public RelativeLayout textLayout;

        public ImageView gridViewArt;

        public TextView titleText;

        public TextView subText;

        public ImageButton overflowButton;

    }

    // Program to dynamically create a PopupMenu object for use when
    // clicking on an overflow icon on a ListView item
    private View.OnClickListener overflowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            PopupMenu popup = new PopupMenu(mContext, v);
            popup.inflate(R.menu.downmenu);
            popup.setOnMenuItemClickListener(popupMenuItemClickListener);
            popup.show();

        }

    };

    // Program to dynamically create a onClickListener object for use when the
    // PopupMenu object is used to set the actions when a menu item is clicked
    private PopupMenu.OnMenuItemClickListener popupMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // The result is discarded and false is returned, so no menu item is handled here.
            item.getItemId();

            return false;

        }

    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int pos = position;
        Mixtape mixtape = getItem(pos);

        // Checking if the GridView item is null
        if (convertView == null) {

            // Views are looked up and styled only when a new row is inflated; recycled rows reuse
            // the holder kept in the tag.
            mHolder = new GridViewHolder();

            // Creating a new inflater for the GridView item layout
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            // Creating a new view object for the GridView item layout
            convertView = mInflater.inflate(R.layout.grid_view_item, parent, false);

            // Setting up the views present within the layout
            // Linking RelativeLayout within the view to a relative layout object
            mHolder.background = (RelativeLayout) convertView.findViewById(R.id.gridViewItemLayout);
            // Linking RelativeLayout with text views within the view to a relative layout object
            mHolder.textLayout = (RelativeLayout) convertView.findViewById(R.id.gridViewTextLayout);
            // Linking ImageView within the view to an image view object
            mHolder.gridViewArt = (ImageView) convertView.findViewById(R.id.gridViewImage);
            // Linking TextView within the view to a text view object
            mHolder.titleText = (TextView) convertView.findViewById(R.id.gridViewTitleText);
            // Linking TextView within the view to a text view object
            mHolder.subText = (TextView) convertView.findViewById(R.id.gridViewSubText);
            mHolder.overflowButton = (ImageButton) convertView.findViewById(R.id.gridViewOverflowButton);

            // Storing an icon resource within the ImageButton
            mHolder.overflowButton.setImageResource(UIElementsHelper.getIcon(mContext, "ic_action_overflow"));
            // Setting the click listener for the overflow ImageButton
            mHolder.overflowButton.setOnClickListener(overflowClickListener);

            // Allowing the ImageButton to be differentiated from the GridViewItem
            mHolder.overflowButton.setFocusable(false);
            // A focusable button inside a grid cell would take the click away from the cell
            // itself.
            mHolder.overflowButton.setFocusableInTouchMode(false);

            // Setting up the TextView objects with Roboto font
            mHolder.titleText.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));
            mHolder.subText.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));

            // Setting the ImageView to scale the artwork to fill the view
            mHolder.gridViewArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Setting a generated color patch as the default image resource for the artwork
            mHolder.gridViewArt.setImageResource(UIElementsHelper.getEmptyColorPatch(mContext));

            // Setting the theme dependent colour to the view object
            mHolder.titleText.setTextColor(UIElementsHelper.getThemeBasedTextColor(mContext));
            mHolder.subText.setTextColor(UIElementsHelper.getSmallTextColor(mContext));

            // Getting the layout parameters of the artwork view
            RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mHolder.gridViewArt.getLayoutParams();
            // Setting the width within the layout parameters to that of the determined width
            mParams.width = mWidth;
            // Setting the height to the determined width so the artwork is square
            mParams.height = mWidth;
            // Setting the layout params of the imageview to that defined by the GridViewHolder object
            mHolder.gridViewArt.setLayoutParams(mParams);

            // Storing a GridView item skin resource within the RelativeLayout background
            mHolder.background.setBackgroundResource(UIElementsHelper.getGridViewCardBackground(mContext));

            // The holder tag is stored before the keyed tags below, which use separate resource-id
            // keys and do not replace it.
            convertView.setTag(mHolder);

        }
        // Running the method if the GridView item exists
        else {

            mHolder = (GridViewHolder) convertView.getTag();

        }

        String name = "";
        String albumArt = "";
        // A null mixtape leaves name empty; a null image URL leaves albumArt empty while the title
        // is kept.
        try {

            name = mixtape.getTitle();

            // A missing artwork path keeps the title
            try {
                albumArt = mixtape.getImgUrl();
                File file = new File(albumArt);
                // The result of exists() is ignored; the call only serves to fail early on a null
                // path.
                file.exists();
            } catch (NullPointerException e) {
            }

        } catch (NullPointerException e) {

            name = "";

        }


        // Keyed tags carry the title and artwork path on the view; the other keys are always set
        // to empty strings.
        convertView.setTag(R.string.title_text, name);
        convertView.setTag(R.string.song_source, "");
        convertView.setTag(R.string.song_file_path, "");
        convertView.setTag(R.string.album_art, albumArt);
        convertView.setTag(R.string.field_1, "");
        convertView.setTag(R.string.field_2, "");
        convertView.setTag(R.string.field_3, "");
        convertView.setTag(R.string.field_4, "");
        convertView.setTag(R.string.field_5, "");

        // Storing the name within the TextView
        mHolder.titleText.setText(name);
        // Clearing the subtext TextView
        mHolder.subText.setText("");

        // The placeholder patch shows until the image arrives or if it fails.
        mApp.getPicasso().load(albumArt).
                placeholder(UIElementsHelper.getEmptyColorPatch(mContext)).into(mHolder.gridViewArt);

        // Preload the next 6 album art images
        for (pos=position; pos < position + 6 && pos < mixtapeList.size(); pos++) {

            Mixtape _mixtape = getItem(pos);
            albumArt = _mixtape.getImgUrl();
            // A mixtape without artwork has nothing to preload
            if (albumArt == null) {
                continue;
            }
            // Spaces become '+' only for these preload requests; the visible image above is loaded
            // with the unchanged URL.
            albumArt = albumArt.replace(" ", "+");

            // The target does nothing with the result, so the load only fills the cache.
            mApp.getPicasso().load(albumArt).into(new Target() {

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }

                @Override
                public void onBitmapLoaded(Bitmap image, Picasso.LoadedFrom from) {

                }

            });

        }

        return convertView;

    }

    /**
     * Index constants for the tag fields; SOURCE is 1 and TITLE_TEXT is 0, so the order here
     * differs from the numbering.
     */
    public static final int SOURCE = 1,
            TITLE_TEXT = 0,
            FILE_PATH = 2,
            ARTWORK_PATH = 3,
            FIELD_1 = 4,
            FIELD_2 = 5,
            FIELD_3 = 6,
            FIELD_4 = 7,
            FIELD_5 = 8;

    @Override
    public int getCount() {
        return mixtapeList.size();
    }

    @Override
    public Mixtape getItem(int index) {
        return mixtapeList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getScrollPosition(int position, int totalVisibleItems) {

        // The scroll position is the item position itself, with no sectioning.
        return position;

    }

    @Override
    public String getIndicatorForPosition(int position, int totalVisibleItems) {

        // Setting the name of the scrollers TextView
        return "  " + "t" + "  ";

    }

}
