package com.ixlalia.mixtapes.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixlalia.mixtapes.R;

public class DmcaActivity extends Fragment {

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * onPause method to request garbage collection when the fragment goes inactive
     */
    @Override
    public void onPause() {
        super.onPause();
        System.gc();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Only when the action bar has navigation items does it switch back to standard navigation
        // and remove every tab; it assumes the host is an AppCompatActivity with a support action
        // bar.
        if (((AppCompatActivity) getActivity()).getSupportActionBar().getNavigationItemCount() > 0) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            ((AppCompatActivity) getActivity()).getSupportActionBar().removeAllTabs();
        }
        View view=  inflater.inflate(R.layout.activity_dmc, null);

        TextView txv = (TextView)view.findViewById(R.id.elink);
        // Html.fromHtml turns the anchor into a link span, and LinkMovementMethod below makes that
        // span respond to taps by handing the mailto link to the system.
        txv.setText(Html.fromHtml("<a href=\"mailto:contact@studio.example\">contact@studio.example</a>"));
        txv.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


}
