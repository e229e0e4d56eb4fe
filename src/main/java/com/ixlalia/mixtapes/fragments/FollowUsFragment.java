/*
 * Shows five buttons, each opening a fixed web page inside WebViewActivity by passing its address
 * in the "url" extra. Nothing is loaded until a button is tapped, and the fragment keeps no state
 * beyond its views.
 */
package com.ixlalia.mixtapes.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.WebViewActivity;

public class FollowUsFragment extends Fragment {
    /**
     * Assigned in onCreateView; each holds a click listener that starts WebViewActivity with its
     * own address.
     */
    Button fbButton,twitterButton, instagramButton, googleButton, tumblrButton;
    String url;
    View view;


    public FollowUsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host activity's options menu callbacks.
        this.setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters on the layout's root are not resolved
        // against a container.
        view = inflater.inflate(R.layout.follow_us_fragment, null);

        fbButton = (Button) view.findViewById(R.id.fbButton);
        fbButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v ){
                // Every button builds the same kind of intent; only the address in the "url" extra
                // differs, and WebViewActivity receives it under that key.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "https://www.facebook.com/examplepage");
                startActivity(intent);
            }
        });
        twitterButton = (Button) view.findViewById(R.id.twitterButton);
        twitterButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v ){
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "https://twitter.com/examplepage");
                startActivity(intent);
            }
        });
        instagramButton = (Button) view.findViewById(R.id.instagramButton);
        instagramButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v ){
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "http://instagram.com/examplepage");
                startActivity(intent);
            }
        });
        googleButton = (Button) view.findViewById(R.id.googleButton);
        googleButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v ){
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "https://plus.google.com/000000000000000000000");
                startActivity(intent);
            }
        });
        tumblrButton = (Button) view.findViewById(R.id.tumblrButton);
        tumblrButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v ){
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "http://examplepage.example/");
                startActivity(intent);
            }
        });

        return view;
    }
}
