/*
 * Holds the state and UI that both favourites screens share. Subclasses fill favourites, bind
 * listView, searchList and sideIndex in onCreateView, and call showSideIndex after sorting. The
 * search action in the options menu shows the search list while its field has focus and forwards
 * every text change to the subclass's filter.
 */
package com.ixlalia.mixtapes.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.ixlalia.mixtapes.Models.OfflineSearchModel;
import com.ixlalia.mixtapes.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The part FavMixtapesAndAlbumsFragment and FavTracksFragment share: the A-Z list of favourites,
 * its side index and the action-bar search, which filters through the screen's search adapter.
 */
public abstract class FavouritesListFragment extends Fragment {

    View view;
    SharedPreferences pref;
    ListView listView, searchList;
    LinearLayout sideIndex;
    /**
     * Filled and sorted by title by each subclass; showSideIndex takes its row positions from it.
     */
    List<OfflineSearchModel> favourites = new ArrayList<OfflineSearchModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the search action can be wired up.
        setHasOptionsMenu(true);
    }

    /** Filters the search list by the typed text. */
    abstract void filter(String text);

    /**
     * One letter per first character present ("#" for digits); a tap scrolls to its first row.
     */
    void showSideIndex() {
        sideIndex.removeAllViews();
        String previous = null;
        for (int i = 0; i < favourites.size(); i++) {
            String title = favourites.get(i).getTitle();
            // An empty title gives "#". Rows are expected in title order, because a letter is only
            // skipped when it equals the previous row's; e.g. "1 Love", "4 Ever", "Aria" give "#"
            // at position 0 and "A" at 2.
            String letter = title.length() > 0 ? title.substring(0, 1).toUpperCase(Locale.UK) : "#";
            if (Character.isDigit(letter.charAt(0))) {
                letter = "#";
            }
            if (letter.equals(previous)) {
                continue;
            }
            previous = letter;
            final int position = i;
            TextView letterView = new TextView(getActivity());
            letterView.setText(letter);
            letterView.setTextColor(Color.parseColor("#222222"));
            letterView.setGravity(Gravity.CENTER);
            letterView.setTextSize(13);
            letterView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            letterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls the main list, not the search list, to the first row for this
                    // letter.
                    listView.setSelection(position);
                }
            });
            sideIndex.addView(letterView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.findItem(R.id.action_search);
        // A menu without the search item leaves search unwired.
        if (item != null) {
            item.setVisible(true);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The search list is visible only while the search field has focus.
                    searchList.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    filter(newText);
                    return false;
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes taps on the search action and leaves other items unhandled.
        return item.getItemId() == R.id.action_search;
    }
}
