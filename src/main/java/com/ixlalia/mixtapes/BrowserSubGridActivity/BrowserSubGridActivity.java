package com.ixlalia.mixtapes.BrowserSubGridActivity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Host type of BrowserSubGridAdapter (grid of a mixtape's tracks). Nothing starts it; the live
 * track list is TrackBrowser.
 */
public class BrowserSubGridActivity extends AppCompatActivity {
}
