/*
 * Hosts a ViewPager with four child fragments, Home, Albums, Popular and New, in that order, and
 * links a TabLayout to it. setupViewPager fills a FragmentAdapter and sets it on the pager before
 * the tabs are linked.
 */
package com.ixlalia.mixtapes.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixlalia.mixtapes.Adapters.FragmentAdapter;
import com.ixlalia.mixtapes.R;

public class TabController extends Fragment {
    ViewPager viewPager;
    TabLayout tabLayout;
    View view;
    FragmentAdapter adapter;
    FrameLayout mBanner;
    public TabController() {
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {

        super.onStop();
    }



    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.tab_layout,null);

        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        // The TabLayout is linked even when the pager is missing from the layout.
        if(viewPager != null)
        {
            setupViewPager(viewPager);
        }
        tabLayout = (TabLayout)view.findViewById(R.id.tabs);
        // The TabLayout builds one tab for each pager page, labelled from the adapter's page
        // titles.
        tabLayout.setupWithViewPager(viewPager);


        return view;
    }

    private void setupViewPager(ViewPager viewPager)
    {
        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        adapter = new FragmentAdapter(getChildFragmentManager());
        // The order of addFragment calls sets the page indexes, from Home at 0 to New at 3.
        adapter.addFragment(new HomeActivity(), "Home");
        adapter.addFragment(new AlbumsActivity(), "Albums");
        adapter.addFragment(new PopularActivity(), "Popular");
        adapter.addFragment(new NewActivity(), "New");
        // With four pages, no page is more than three steps from the current one, so a limit of 4
        // keeps every page alive once created. This means that, for example, PopularActivity does
        // not reload on tab switches.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
    }


}
