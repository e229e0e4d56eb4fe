package com.ixlalia.mixtapes.BrowserSubListActivity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Host type of BrowserSubListAdapter (list of a mixtape's tracks). Nothing starts it; the live
 * track list is TrackBrowser.
 */
public class BrowserSubListActivity extends AppCompatActivity {
}
