/*
 * Shows each track as a row with its title and artist, plus an overflow button that opens a popup
 * menu for that track. Binding a row records the row's position, and the holder stores it in
 * mPosition when the popup opens; the holder's menu listener then reads that track back through
 * getTracks to download or share it. The favorite and comment actions first read the stored
 * "UserId" from shared preferences and choose between a login dialog and the real action. The
 * constructor's activity is cast to AppCompatActivity on every menu click, so it must be one.
 */
package com.ixlalia.mixtapes.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalia.mixtapes.DownloadActivty;
import com.ixlalia.mixtapes.Helpers.UIElementsHelper;
import com.ixlalia.mixtapes.Mixtape;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.TrackBrowser;
import com.ixlalia.mixtapes.fragments.LogInDialog;
import com.ixlalia.mixtapes.types.Tracks;
import com.ixlalia.mixtapes.util.Common;

import java.util.List;

public class TrackAdapter extends BaseRecyclerAdapter<Tracks, TrackAdapter.TrackViewHolder> {
	
    /**
     * Each adapter keeps its own activity, list and mixtape, which its holders read.
     */
    private Activity activity;
    private List<Tracks> tracks;
    private Mixtape mixtape;
	public TrackAdapter(Context ctx, List<Tracks> items, Mixtape mixtape, Activity activity) {
		super(ctx, items);
		this.activity = activity;
      // Set from the base class's data field, so getTracks and onBindViewHolder index the same
      // list unless data is later reassigned.
      tracks=data ;
      this.mixtape = mixtape;
	}

	@Override
	public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = layoutInflater.inflate(R.layout.list_view_sub_browser_item, parent, false);
		return new TrackViewHolder(view);
	}

	@Override
	public void onBindViewHolder(TrackViewHolder holder, final int position) {
		super.onBindViewHolder(holder, position);		
		// The position is passed along so the overflow menu can later find this row's track.
		holder.bindData(data.get(position),position);
	}
	/**
	 * Looks up a track by position in this adapter's list.
	 */
	public Tracks getTracks(int position){
		return tracks.get(position);
	}
	/**
	 * Inner class so the menu listener can reach the adapter's activity, mixtape and getTracks.
	 */
	public class TrackViewHolder extends RecyclerView.ViewHolder {
		 /**
		  * Written only when this holder's popup opens, and read by the menu listener; a recycled
		  * holder overwrites it on the next menu open.
		  */
		 private int mPosition;
		private TextView tvTitle;
		private TextView  trackNumber,subText,rightSubText;
		private View view;

		private ImageButton overflowIcon;
		public TrackViewHolder(View itemView) {
			super(itemView);
			this.tvTitle = (TextView) itemView.findViewById(R.id.listViewTitleText);
			this.overflowIcon = (ImageButton) itemView.findViewById(R.id.listViewOverflow);
			this.trackNumber = (TextView) itemView.findViewById(R.id.listViewTrackNumber);
			this.subText = (TextView) itemView.findViewById(R.id.listViewSubText);
			this.rightSubText = (TextView) itemView.findViewById(R.id.listViewRightSubText);
			this.view=itemView;
		}
		public void bindData(final Tracks track,final int position) {
			tvTitle.setText(track.titleText);
			// The number and right-hand fields are blanked on every bind so a recycled row shows
			// nothing from its previous track.
			trackNumber.setText("" );
			subText.setText(track.artist);
			rightSubText.setText("");
			overflowIcon.setImageResource(UIElementsHelper.getIcon(view.getContext(),"ic_action_overflow"));
			overflowIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PopupMenu popup = new PopupMenu(view.getContext(), v);
					// A cover path containing "Albums" gets the album_track menu; any other path
					// gets the plain track menu.
					if(track.trackCover.contains("Albums")){
						popup.inflate(R.menu.album_track);
					}else{
						popup.inflate(R.menu.track);
					}
					
					popup.setOnMenuItemClickListener(popupMenuItemClickListener);
					 // Set before show so the listener, shared by every popup from this holder,
					 // acts on the row that opened it.
					 mPosition = position;
					 popup.show();
				}
			});
			// Keeping the button out of focus leaves focus with the row itself.
			overflowIcon.setFocusable(false);
			overflowIcon.setFocusableInTouchMode(false);

		}
		/**
		 * One listener per holder, created with the holder and reused for each popup it opens.
		 */
		private PopupMenu.OnMenuItemClickListener popupMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
	        @Override
	        public boolean onMenuItemClick(MenuItem item) {
	        	AppCompatActivity act =(AppCompatActivity) activity;
	           switch (item.getItemId()) {
	                case R.id.fav:
	                	SharedPreferences settings = act.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
	        		  	// An empty string, the default, means no user id is stored.
	        		  	String id =settings.getString("UserId", ""); 
	        			if(id==""){
	        				Intent intent= new Intent(activity, DownloadActivty.class);
	        				intent.putExtra("MixtapeId", mixtape.getId());
	        				
	        				LogInDialog dialog = new LogInDialog();
	        				// The "addmixtapeasfav" key is handed to the login dialog before it is
	        				// shown.
	        				dialog.getActivity("addmixtapeasfav");
	        				
	        				dialog.show(act.getSupportFragmentManager(),"");
	        				
	        				
	        				
	        			}
	        			if(id!=""){
	        				TrackBrowser browser= new TrackBrowser();  
	        				// FavoriteOperation is an inner class, so it needs a TrackBrowser
	        				// instance; it runs with the stored user id.
	        				browser.new FavoriteOperation(activity).execute(id);	
	        				
	        			}
	        			break;
	                case R.id.download:
	                	Tracks track = getTracks(mPosition);
	                	Common.DownloadTracks(track, mixtape, activity);
	                    break;

	                case R.id.shar:
	                    Tracks track1 = getTracks(mPosition);
	                    Intent sendIntent = new Intent();
	                    sendIntent.setAction(Intent.ACTION_SEND);
	                    // Share text is built from the track title, for example "Download Intro
	                    // #CertifiedMixtapez via @CertifiedMtapez".
	                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Download "+track1.titleText+" #CertifiedMixtapez via @CertifiedMtapez");
	                    sendIntent.setType("text/plain");
	                    activity.startActivity(sendIntent);	                    	
	                    break;
	                    case R.id.comment:
	                    	// The activity rebuilds its options menu before the comment flow
	                    	// starts.
	                    	act.invalidateOptionsMenu();
	                    	 SharedPreferences setting = act.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
	    		     		  String idu =setting.getString("UserId", ""); 
	    		     		if(idu==""){
	    		     			LogInDialog dialog =new LogInDialog();
	    		     			dialog.getActivity("comment");
	    		     			dialog.show(act.getSupportFragmentManager(),"");
	    		     			
	    		     		}
	    		     		if(idu!=""){
	                    		LogInDialog dialog =new LogInDialog();
	                    		// The mixtape's id is passed to the dialog before onCommentDialog
	                    		// builds the comment window.
	                    		dialog.getAlbumId(mixtape.getId());
	                    		
	    		     			Dialog commentDialog =dialog.onCommentDialog(act);
	    		     			commentDialog.show();
	    		     			
	    		     		}                   		                    
	                }
	           

	            // Returning false reports the click as not consumed, whichever item was chosen.
	            return false;
	        }
	    };
	    
	}
}
