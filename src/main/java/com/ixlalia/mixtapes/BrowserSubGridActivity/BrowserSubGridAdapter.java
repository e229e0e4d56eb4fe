/*
 * Fills grid cells with a track's title, an empty subtitle and its cover art, and gives
 * quick-scroll an indicator letter per track. The constructor sizes the cover art from the screen
 * width and device mode. getView reuses cells through a holder kept in the view's tag. Each call
 * also replaces the static mHolder with the current cell's holder, and covers load through the
 * application's Picasso instance.
 */
package com.ixlalia.mixtapes.BrowserSubGridActivity;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andraskindler.quickscroll.Scrollable;
import com.ixlalia.mixtapes.Helpers.TypefaceHelper;
import com.ixlalia.mixtapes.Helpers.UIElementsHelper;
import com.ixlalia.mixtapes.Mixtape;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.types.Tracks;
import com.ixlalia.mixtapes.util.Common;

import java.util.List;

public class BrowserSubGridAdapter extends BaseAdapter implements Scrollable {
	private String mName = "";
	/**
	 * Named positions for nine fields, in the same order getView writes its keyed tags.
	 */
	public static final int TITLE_TEXT = 0;
	public static final int SOURCE = 1;
	public static final int FILE_PATH = 2;
	public static final int ARTWORK_PATH = 3;
	public static final int FIELD_1 = 4;
	public static final int FIELD_2 = 5;
	public static final int FIELD_3 = 6;
	public static final int FIELD_4 = 7;
	public static final int FIELD_5 = 8;
	private List<Tracks> mtracks;
	private Context mContext;
	private Mixtape _mixtape;
	private BrowserSubGridActivity mActivity;
	private Common mApp;
	private int mWidth;
	private int mHeight;
	public static GridViewHolder mHolder;

	/**
	 * Constructor
	 *
	 * @param context
	 * @param activity
	 * @param mixtape
	 * @param tracks tracks shown in the grid
	 */
	public BrowserSubGridAdapter(Context context, BrowserSubGridActivity activity,
								 Mixtape mixtape, List<Tracks> tracks) {
		mContext = context;
		mActivity = activity;
		// The application context must be a Common, or this cast throws.
		mApp = (Common) context.getApplicationContext();
		this.mtracks = tracks;
		this._mixtape= mixtape;
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

		// Calculate the ideal art width and height for portrait and landscape modes
		// for tablets and phones
		if (mApp.isTabletInPortrait()) {
			// Tablet portrait makes three columns: a 1080 px width gives mWidth 360 and mHeight
			// 360 + 90 = 450.
			mWidth = metrics.widthPixels / 3;
			mHeight = mWidth + (mWidth / 4);
		} else if (mApp.isPhoneInLandscape() || mApp.isTabletInLandscape()) {
			// Landscape makes four columns: 1920 px gives 480 and 480 + 96 = 576.
			mWidth = metrics.widthPixels / 4;
			mHeight = mWidth + (mWidth / 5);
		} else {
			// Phone portrait makes two columns: 1080 px gives 540 and 540 + 180 = 720.
			mWidth = metrics.widthPixels / 2;
			mHeight = mWidth + (mWidth / 3);
		}
	}

	@Override
	public String getIndicatorForPosition(int childposition, int groupposition) {
		// The items are Tracks: the indicator is read from the track's title
		String title = this.getItem(childposition).titleText;

		// Null, empty or one-character titles give "  N/A  "; "Blue" gives "  B  ".
		if (title == null || title.length() <= 1)
			return "  N/A  ";
		else
			return "  " + title.substring(0, 1) + "  ";
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Tracks getItem(int position) {
		return mtracks.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}
	private View.OnClickListener overflowClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {		
				
				
			}
		
	};

	@Override
	public int getScrollPosition(int childposition, int groupposition) {
		
		// Grid positions and list indexes are the same, so the child position is returned as is.
		return childposition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String titleText = "";
		String albumArtPath = "";
		String sub_text = "";
		// Read before the recycling check, so a bad position fails here whether or not a view is
		// reused.
		Tracks track=getItem(position);
		
		// Check if view needs to be initialized
		if (convertView == null) {
			// A holder is built only for a new cell; recycled cells get theirs back from the tag.
			mHolder = new GridViewHolder();

			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.grid_view_item, parent, false);

			mHolder.background = (RelativeLayout) convertView.findViewById(R.id.gridViewItemLayout);
			mHolder.textLayout = (RelativeLayout) convertView.findViewById(R.id.gridViewTextLayout);
			mHolder.gridViewArt = (ImageView) convertView.findViewById(R.id.gridViewImage);
			mHolder.titleText = (TextView) convertView.findViewById(R.id.gridViewTitleText);
			mHolder.subText = (TextView) convertView.findViewById(R.id.gridViewSubText);
			mHolder.overflowButton = (ImageButton) convertView.findViewById(R.id.gridViewOverflowButton);
			mHolder.overflowButton.setImageResource(UIElementsHelper.getIcon(mContext,
					"ic_action_overflow"));
			mHolder.overflowButton.setOnClickListener(overflowClickListener);
			mHolder.overflowButton.setFocusable(false);
			mHolder.overflowButton.setFocusableInTouchMode(false);

			// Apply settings such as text colors and padding
			mHolder.titleText.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));
			mHolder.subText.setTypeface(TypefaceHelper.getTypeface(mContext, "Roboto-Regular"));
			mHolder.gridViewArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mHolder.gridViewArt.setImageResource(UIElementsHelper.getEmptyColorPatch(mContext));
			mHolder.titleText.setTextColor(UIElementsHelper.getThemeBasedTextColor(mContext));
			mHolder.subText.setTextColor(UIElementsHelper.getSmallTextColor(mContext));

			// Make artwork square
			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mHolder.gridViewArt
					.getLayoutParams();
			// Width and height are both mWidth, so the art is square, for example 540 x 540 on a
			// 1080 px phone in portrait.
			params.width = mWidth;
			params.height = mWidth;
			mHolder.gridViewArt.setLayoutParams(params);

			// Apply selector for list view item clicks.
			mHolder.background.setBackgroundResource(UIElementsHelper
					.getGridViewCardBackground(mContext));

			// The holder goes in the unkeyed tag; the later tags use resource-id keys, so they
			// don't replace it.
			convertView.setTag(mHolder);
		} else {
			mHolder = (GridViewHolder) convertView.getTag();
		}

		// A missing track leaves the title and cover empty
		try {
			// If the track is null, the NullPointerException leaves the title and cover path as
			// empty strings.
			titleText = track.titleText;
			albumArtPath = track.trackCover;
		} catch (NullPointerException e) {
			albumArtPath = "";
		}

		// Apply any text strings as tags in the holder.
		convertView.setTag(R.string.title_text, titleText);
		// Source, file path and the five fields are always written as empty strings, so a recycled
		// cell keeps none of its old values.
		convertView.setTag(R.string.song_source, "");
		convertView.setTag(R.string.song_file_path, "");
		convertView.setTag(R.string.album_art, albumArtPath);
		convertView.setTag(R.string.field_1, "");
		convertView.setTag(R.string.field_2, "");
		convertView.setTag(R.string.field_3, "");
		convertView.setTag(R.string.field_4, "");
		convertView.setTag(R.string.field_5, "");


		// Set the text strings from above
		mHolder.titleText.setText(titleText);
		mHolder.subText.setText(sub_text);

		// Load the track cover into the ImageView with Picasso
		mApp.getPicasso()
				.load(albumArtPath)
				.placeholder(UIElementsHelper.getEmptyColorPatch(mContext))
				.into(mHolder.gridViewArt);

		// The cover is still loading at this point; Picasso fills the image view when it arrives.
		return convertView;
	}

	/**
	 * View holder for grid adapters
	 */
	public static class GridViewHolder {
		/**
		 * Caches the view lookups so a recycled cell skips findViewById.
		 */
		public ImageView gridViewArt;
		public TextView titleText;
		public TextView subText;
		public RelativeLayout background;
		public RelativeLayout textLayout;
		public ImageButton overflowButton;
	}
}
