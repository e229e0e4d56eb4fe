package com.ixlalia.mixtapes.Adapters;

import androidx.fragment.app.FragmentManager;

import com.ixlalia.mixtapes.MainActivity;

/**
 * Pager adapter for the tab fragments; pages and their tab titles are added with addFragment.
 * It is MainActivity's pager adapter under the name TabController uses.
 */
public class FragmentAdapter extends MainActivity.Adapter {

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }
}
