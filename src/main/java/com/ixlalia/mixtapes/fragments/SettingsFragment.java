/*
 * Shows login or logout controls based on whether a non-empty "UserId" is stored in the
 * "MyPrefsFile" preferences. When logged out, only a Login/Register button is shown. When logged
 * in, buttons for editing the profile and resetting the password are also visible. Logout asks for
 * confirmation, then calls the DBHandler delete methods, removes the stored account keys, sets the
 * four flagToServerRequest keys to "0" and switches the buttons to the logged-out state. Other
 * code can set the static flagToRefresh so the next onResume shows the logged-in buttons. onResume
 * reads the pref field set in onCreateView, so the view must be created first.
 */
package com.ixlalia.mixtapes.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.ixlalia.mixtapes.DBHandler.DBHandler;
import com.ixlalia.mixtapes.EditProfileActivity;
import com.ixlalia.mixtapes.ForgotPasswordActivity;
import com.ixlalia.mixtapes.LoginActivity;
import com.ixlalia.mixtapes.R;

public class SettingsFragment extends Fragment {
	View view;
	Button loginLogoutButton;
	Button editProfileButton;
	Button resetPasswordButton;
	SharedPreferences pref;
	
	/**
	 * Public and static so another screen can set it. onResume consumes it once and then clears
	 * it.
	 */
	public static boolean flagToRefresh = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.settings_layout, null);
		
		loginLogoutButton = (Button) view.findViewById(R.id.loginLogoutButton);
		editProfileButton = (Button) view.findViewById(R.id.editProfileButton);
		resetPasswordButton = (Button) view.findViewById(R.id.resetPasswordButton);
		

		// Kept in a field because onResume reads the username from it later.
		pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		String userId = pref.getString("UserId", "");
		String username = pref.getString("username", "");
		
		// A missing "UserId" key returns the "" default, so an absent key and an empty value both
		// count as logged out.
		if (!userId.equals("")) {
			// The "Logout" prefix is what the click handler tests to decide the state. For
			// example, "Logout 'sam'" opens the dialog, while "Login/Register" opens
			// LoginActivity.
			loginLogoutButton.setText("Logout '" + username + "'");
		} else {
			loginLogoutButton.setText("Login/Register");
			editProfileButton.setVisibility(View.GONE);
			resetPasswordButton.setVisibility(View.GONE);
		}
		
		resetPasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ForgotPasswordActivity.class);
				// Sends the same "intentCheck" value as the login path, so both started screens
				// receive "setting".
				i.putExtra("intentCheck", "setting");
				startActivity(i);
			}
		});
		
		editProfileButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), EditProfileActivity.class);
				startActivity(i);
			}
		});
		
		loginLogoutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The state is read from the button label, not from the preferences, so any change
				// to the label text must keep "Logout" in the logged-in form.
				if (loginLogoutButton.getText().toString().contains("Logout")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
					builder.setTitle("Logout!");
					builder.setMessage("Are you sure?");
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							DBHandler db = new DBHandler(getActivity(), null, null, 1);
					    	db.deleteAllProducts();
					    	db.deleteAllFavTracks();
					    	db.deleteAllPlayList();
					    	db.deleteAllPlayListSongs();
					    	
					    	SharedPreferences pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
					    	// Each key removal commits on its own. The four flags that follow are
					    	// written through one editor and one commit.
					    	pref.edit().remove("Email").commit();
							pref.edit().remove("username").commit();
							pref.edit().remove("UserId").commit();
							pref.edit().remove("password").commit();
							SharedPreferences.Editor editor = pref.edit();
							editor.putString("flagToServerRequest", "0");
							editor.putString("flagToServerRequestFavTracks", "0");
							editor.putString("flagToServerRequestPlayList", "0");
							editor.putString("flagToServerRequestFavVideos", "0");
							editor.commit();
							
							// onCreateView does not run again after logout, so the buttons are
							// updated here directly.
							loginLogoutButton.setText("Login/Register");
							editProfileButton.setVisibility(View.GONE);
							resetPasswordButton.setVisibility(View.GONE);
						}
					});
					// Cancel only closes the dialog and leaves the account data untouched.
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					builder.show();
				} else {
					Intent i = new Intent(getActivity(), LoginActivity.class);
					i.putExtra("intentCheck", "setting");
					startActivity(i);
				}
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume() {
		// The flag is cleared before use so the update happens once. The logged-in buttons are
		// shown without checking "UserId" again.
		if (flagToRefresh) {
			flagToRefresh = false;
			String username = pref.getString("username", "");
			loginLogoutButton.setText("Logout '" + username + "'");
			editProfileButton.setVisibility(View.VISIBLE);
			resetPasswordButton.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}
}
