/*
 * Shows featured albums in a two-column grid that is filled by a background load and can be
 * refreshed by pulling down. onCreateView sets up the grid and a rating prompt, then starts a
 * LoadOperation. LoadOperation shows a progress dialog and builds a ResultsAdapter through
 * loadJSON off the UI thread. It then attaches that adapter on the UI thread. The field mAdapter
 * is shared between that background work, the refresh handler and item clicks. Tapping an album
 * passes its details to TrackBrowser and opens that activity.
 */
package com.ixlalia.mixtapes.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixlalia.mixtapes.Adapters.BaseRecyclerAdapter;
import com.ixlalia.mixtapes.Adapters.ResultsAdapter;
import com.ixlalia.mixtapes.JSONParser;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.TrackBrowser;
import com.ixlalia.mixtapes.gson.Result;
import com.ixlalia.mixtapes.util.Common;
import com.ixlalia.mixtapes.views.LinearRecyclerView;

import fr.nicolaspomepuy.discreetapprate.AppRate;
import fr.nicolaspomepuy.discreetapprate.AppRateTheme;
import fr.nicolaspomepuy.discreetapprate.RetryPolicy;

import java.util.List;

public class HomeActivity extends Fragment implements BaseRecyclerAdapter.OnItemClickListener {
	private LinearRecyclerView mGridView;

	private ResultsAdapter mAdapter;

	GridLayoutManager mLayoutManager;

	private SwipeRefreshLayout mSwipeRefreshLayout;
	public static final String PREFS_NAME = "MyPrefsFile";
	
    /** The load in progress, if any; dropped with its dialog when the fragment goes. */
    private LoadOperation loadOperation;

    /**
     * cancel(true) stops onPostExecute from running, so the dialog has to be dismissed here or it
     * would stay open over a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (loadOperation != null) {
            loadOperation.cancel(true);
            loadOperation.dialog.dismiss();
        }
        super.onDestroy();
        
    }

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SharedPreferences preferences = getActivity().getSharedPreferences("Subscriptions", Context.MODE_PRIVATE);
		boolean expire = preferences.getBoolean("EXPIRE", true);
		view = inflater.inflate(R.layout.activity_ptr_list_fragment_home, null);
		
        getActivity();
		mGridView = (LinearRecyclerView) view.findViewById(R.id.recycler_view);
		mGridView.setHasFixedSize(true);
		mLayoutManager = new GridLayoutManager(getActivity(),2);
		mGridView.setLayoutManager(mLayoutManager);
		// The listener callbacks are empty, so showing, dismissing or clicking the rating prompt
		// does nothing further in this fragment.
		AppRate.with(getActivity())
	                .initialLaunchCount(4)
	                .text("Like? Rate Our App")
	                .retryPolicy(RetryPolicy.INCREMENTAL)
	                .debug(true)
	                .view(0)
	                .theme(AppRateTheme.DARK)
	                .installedSince(Integer.valueOf(0))
	                .delay(Integer.valueOf(20))
	                .listener(new AppRate.OnShowListener() {
						@Override
						public void onRateAppShowing(AppRate appRate, View alert) {

						}

						@Override
						public void onRateAppDismissed() {

						}

						@Override
						public void onRateAppClicked() {

						}
	                });
		// doInBackground ignores its arguments, so the empty string only fills the varargs.
		loadOperation = new LoadOperation();
		loadOperation.execute("");

		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (mAdapter != null)
							mAdapter.clear();
						// Replacing the field means onDestroy can only cancel the most recent
						// load, not one started earlier.
						loadOperation = new LoadOperation();
						loadOperation.execute("");
					}

				});
		return view;
	}

	public class LoadOperation extends AsyncTask<String, Void, ResultsAdapter> {
        /**
         * The dialog is built when the task is constructed, so a LoadOperation must be created
         * while the fragment is attached and getActivity is non-null.
         */
        private final ProgressDialog dialog = new ProgressDialog(getActivity());
        @Override
		protected ResultsAdapter doInBackground(String... args) {
			// The field is written here on the worker thread and read later in onPostExecute.
			mAdapter = loadJSON();
			return mAdapter;
		}

		@Override
		protected void onPostExecute(ResultsAdapter adapter) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (mAdapter != null) {
				mGridView.setAdapter(mAdapter);
            }

			// The adapter is only notified after a pull-to-refresh, when the spinner is active. A
			// first load just attaches the adapter.
			if (mSwipeRefreshLayout.isRefreshing()) {
				notifyAdapter();
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}

		@Override
		protected void onPreExecute(){
			dialog.setMessage("loading data...");
			dialog.show();
            super.onPreExecute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// This only asks the VM for a collection; the VM may ignore the request.
		System.gc();
	}

	 List<Result> data;

	/**
	 * When the parser returns null, no new adapter is made and whatever mAdapter already held is
	 * returned. That can be null, or the adapter cleared by a refresh.
	 */
	public ResultsAdapter loadJSON()  {
		JSONParser jsonParser = new JSONParser();
		
		data = jsonParser.get(Common.getUrl() + "/Services/MixtapeService.svc/GetFeaturedAlbums?accesskey=YOUR_ACCESS_KEY");
		if (data != null) {
			mAdapter = new ResultsAdapter(getActivity(), data);
			mAdapter.setOnItemClickListener(this);
		}
		return mAdapter;
	}

	@Override
	public void onItemClick(int position) {

		Result item = mAdapter.getItem(position);
		String albumId = item.Id;
		// Only spaces are encoded, so "my cover.jpg" becomes "my%20cover.jpg".
		String coverImageUrl = item.CoverImageName.replace(" ","%20");
		String djName = item.DjUser.dj;
		String title = item.Title;
		// djName is passed as both the second and fourth arguments. The album details are handed
		// over before the activity starts.
		TrackBrowser.fetchTracks(albumId, djName, coverImageUrl, djName, title);

		startActivity(new Intent(view.getContext(), TrackBrowser.class));
	}

	private void notifyAdapter() {
		// runOnUiThread runs the action at once when called from the UI thread, as it is from
		// onPostExecute, and posts it otherwise.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}
		});
	}

}
