/*
 * Builds the download screen from the shared track list in Common, one row per track. Each row
 * holds a check box, or a plain label when the saved_tracks table already has that track's Id. The
 * rows and check boxes are stored in Common's static lists. While Common.IS_DOWNLOADING is true,
 * those same views are reattached rather than rebuilt, and every check change is undone, so the
 * selection stays frozen. The initial checks follow Common.checkIntent, and a select-all box
 * checks every track not yet saved or clears all of them.
 */
package com.ixlalia.mixtapes;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFragment extends Fragment{

	View view;
	LinearLayout tracksLayout;
	CheckBox selectAllCheckBox;

	float scale;
	int screenWidth;
	DBHandler dbHandler;
	RelativeLayout.LayoutParams cbParams;
	Menu menu;
	SQLiteDatabase db;
	List<JSONObject> downloadList = new ArrayList<JSONObject>();
	List<ProgressBar> pbList = new ArrayList<ProgressBar>();
	List<Intent> downloadProcess = new ArrayList<Intent>();
	int pbIndex[] = new int[500];
	int testInt = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with no parent, so no container decides the root's layout params.
		view = inflater.inflate(R.layout.activity_download_tracks, null);

		dbHandler = new DBHandler(getActivity(), null, null, 1);
		db = dbHandler.getWritableDatabase();
		
		selectAllCheckBox = (CheckBox) view.findViewById(R.id.selectAllCheckBox);
		
		// Density turns dp values into pixels: at density 2.0, a row is 50 * 2 = 100 px tall.
		scale = getResources().getDisplayMetrics().density;
		
		screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		tracksLayout = (LinearLayout) view.findViewById(R.id.tracksLayout);
		
		// Fresh rows are built only when no download is running; otherwise the branch below reuses
		// the stored ones.
		if(!Common.IS_DOWNLOADING){
		
			for (int i = 0; i < Common.allTracks.size(); i++) {
				try {
	//				---------------Disable tracks in download list in case it is already saved/downloaded--------------
					boolean alreadyDownloaded = false;	
					// The database is reopened on every pass because it is closed at the end of
					// the previous one.
					db = dbHandler.getWritableDatabase();
					String query = "SELECT * FROM saved_tracks WHERE downloaded_track_id = ?;";
					Cursor dbC = db.rawQuery(query, new String[] { Common.allTracks.get(i).getString("Id") });
					dbC.moveToFirst();
					// Any row whose downloaded_track_id equals the track's Id marks the track as
					// saved.
					while (!dbC.isAfterLast()) {
						if(dbC.getString(dbC.getColumnIndex("downloaded_track_id"))!=null && 
								dbC.getString(dbC.getColumnIndex("downloaded_track_id")).equals(Common.allTracks.get(i).getString("Id")))
							alreadyDownloaded = true;
						dbC.moveToNext();
					}
					db.close();
	//				--------------------------------------------------------------------------------------------------------
					LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * scale));
					RelativeLayout trackLayout = new RelativeLayout(getActivity());
					trackLayout.setLayoutParams(layoutParms);
					trackLayout.setPadding((int)(10*scale), 0, 0, 0);
					
					cbParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					cbParams.addRule(RelativeLayout.CENTER_VERTICAL);
	//				-----Check/Uncheck initialization----
					final CheckBox cb = new CheckBox(getActivity());
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
							// During a download the listener flips the box straight back, so a tap
							// cannot change the selection.
							if(Common.IS_DOWNLOADING){	
								if(isChecked){
									cb.setChecked(false);
								}else if(!isChecked){
									cb.setChecked(true);
								}
							}	
						}
					});
					
					cb.setLayoutParams(cbParams);
					cb.setPadding((int)(10*scale), 0, 0, 0);
					
					cb.setButtonDrawable(R.drawable.check_box_theme);
	//				------------------------------------------------------------------------
					
	//				-----Disabled check box initialization--------------------------------
					TextView alreadyDownloadedView = new TextView(getActivity());
					alreadyDownloadedView.setText(Common.allTracks.get(i).getString("TrackTitle"));
					alreadyDownloadedView.setGravity(Gravity.CENTER_VERTICAL);
					alreadyDownloadedView.setTextColor(Color.parseColor("#868686"));
					alreadyDownloadedView.setLayoutParams(cbParams);
	//				---------------------------------------------------------------------
					
					
	//				------Other business-------------------------------------------------------------------
					trackLayout.setBackgroundResource(R.drawable.track_cell_bg);
					
					cb.setTextColor(Color.parseColor("#000000")); 
					cb.setText(Common.allTracks.get(i).getString("TrackTitle"));
					
					//checks the checkbox according to whether the user clicked "Download All"(all tracks to be selected) or has clicked on a single Download icon
					if(Common.checkIntent.equalsIgnoreCase("all") && !alreadyDownloaded){
						cb.setChecked(true);
						selectAllCheckBox.setChecked(true);
					}else if(Common.checkIntent.equalsIgnoreCase("single") && i==Common.index && !alreadyDownloaded){	
						cb.setChecked(true);
					}
					
					// The check box is added in both branches, so index i in checkBoxList stays
					// aligned with index i in Common.allTracks; the select-all listener depends on
					// this alignment.
					if(!alreadyDownloaded){
						Common.checkBoxList.add(cb);
						trackLayout.addView(cb);
					}else{
						Common.checkBoxList.add(cb);
						trackLayout.addView(alreadyDownloadedView);
					}
					
					
					tracksLayout.addView(trackLayout);
					
					// Kept so the row can be reattached when the view is recreated during a
					// download.
					Common.layoutsList.add(trackLayout);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			// A view that still has a parent cannot be added again, so it is detached from its old
			// container first.
			for (int i = 0; i < Common.layoutsList.size(); i++) {
				if(Common.layoutsList.get(i).getParent()!=null)
					((ViewGroup)Common.layoutsList.get(i).getParent()).removeView(Common.layoutsList.get(i));
					// Runs for every row regardless of the if above, despite the indentation.
					tracksLayout.addView(Common.layoutsList.get(i));
			}
		}
		
//		clicking the select-all sets/clears the checkboxes for ALL the tracks
		selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Checking re-queries each track and checks only unsaved ones; unchecking clears
				// every stored check box, including those of saved rows that are not shown.
				if(isChecked){
				for (int i = 0; i < Common.checkBoxList.size(); i++) {
					try {
//						----- checking if track is downloaded or not-----
						boolean alreadyDownloaded	= false;
						db = dbHandler.getWritableDatabase();
						String query = "SELECT * FROM saved_tracks WHERE downloaded_track_id = ?;";
						// Uses the same index i into Common.allTracks as into checkBoxList,
						// relying on the two lists staying parallel.
						Cursor dbC = db.rawQuery(query, new String[] { Common.allTracks.get(i).getString("Id") });
						dbC.moveToFirst();
						while (!dbC.isAfterLast()) {
							if(dbC.getString(dbC.getColumnIndex("downloaded_track_id"))!=null && 
									dbC.getString(dbC.getColumnIndex("downloaded_track_id")).equals(Common.allTracks.get(i).getString("Id")))
								alreadyDownloaded = true;
								dbC.moveToNext();
						}
						
						if(!alreadyDownloaded){
							Common.checkBoxList.get(i).setChecked(true);
						}
						// The database is closed per track and reopened on the next pass.
						db.close();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				}else{
					for (int i = 0; i < Common.checkBoxList.size(); i++) {
						Common.checkBoxList.get(i).setChecked(false);
					}
				}
			}
		});
		
		return view;
	}
	
}
