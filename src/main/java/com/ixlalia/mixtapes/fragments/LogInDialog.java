/*
 * Shows login, registration and comment dialogs for the mixtape service, and runs each request in
 * a background AsyncTask. Button handlers copy the typed text into instance fields, then start
 * LoadOperation, SignUpOperation or CommentOperation, whose doInBackground calls logIn, signup or
 * comment to POST a JSON body to a path under Common.getUrl(). A "success" reply stores the user's
 * name, email and id in the "MyPrefsFile" preferences. A refusal leaves an AlertDialog.Builder in
 * a field, which the task's onPostExecute shows on the main thread. The static fields act,
 * activity and albumId are shared by every instance, so callers set activity (and albumId for
 * comments) through the static getActivity(String) and getAlbumId(String) before opening a dialog.
 */
package com.ixlalia.mixtapes.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.ixlalia.mixtapes.JSONParser;
import com.ixlalia.mixtapes.R;
import com.ixlalia.mixtapes.TrackBrowser;
import com.ixlalia.mixtapes.nowplaying.NowPlayingActivity;
import com.ixlalia.mixtapes.util.Common;

import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class LogInDialog extends DialogFragment {
	/**
	 * Name of the shared preference file that logIn and signup write to. signup and comment spell
	 * the same name out as a literal, so a change here must be repeated there.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	private static final String PREF_USERNAME = "username";
	private static final String PREF_CHECKED = "checked";
	private static HttpContext localContext2;
	public String username;
	String userId;
	AlertDialog alertDialog;
	AlertDialog.Builder builder;
	AlertDialog.Builder alertDialogBuilder;
	public EditText usernameField;
	private EditText passwordField;
	public EditText emailField, commentField;
	boolean ifLogin = true;
	private String password;
	/**
	 * Static, so a value set before a new instance is created is still seen by that instance;
	 * comment sends it as "albumId".
	 */
	static String albumId;
	/**
	 * Static key that LoadOperation.onPostExecute compares to choose what follows a login.
	 */
	static String activity;
	String email;
	String commentString;
	/**
	 * Activity used by every dialog builder and ProgressDialog. Each dialog method overwrites it,
	 * and the task classes read it when they are constructed, so a dialog method must have run
	 * before a task is created.
	 */
	static Activity act;


	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		act = getActivity(); // record the fragment's activity.

		View view = getActivity().getLayoutInflater().inflate(
				R.layout.login_view, null);
		usernameField = (EditText) view.findViewById(R.id.edit_login);
		passwordField = (EditText) view.findViewById(R.id.edit_password);
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT < 11)
			builder = new AlertDialog.Builder(getActivity());
		else
			builder = new AlertDialog.Builder(getActivity());

		builder.setPositiveButton(R.string.signin,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Only the ends of the username are trimmed, and the password is kept
						// exactly as typed; logIn sends the username value as the "email" field.
						username = usernameField.getText().toString().trim();
						password = passwordField.getText().toString();

						// LoadOperation reads username and password from this instance when it
						// runs, so they must be set before execute.
						new LoadOperation().execute("");

					}

				})

				.setCancelable(false)
				// put the negative button
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								LogInDialog.this.getDialog().cancel();

							}
						});

		builder.setView(view);
		builder.setTitle("Login");
		return builder.create();

	}

	/**
	 * Builds the same login layout as onCreateDialog, for callers outside the fragment manager,
	 * who show the returned dialog themselves. Spaces are removed anywhere in both fields, so " a
	 * b " becomes "ab". The negative button opens registration instead of only cancelling.
	 */
	public Dialog onRegisterDialog(final Activity act) {

		LogInDialog.act = act;

		View view = act.getLayoutInflater().inflate(R.layout.login_view,
				null);
		usernameField = (EditText) view.findViewById(R.id.edit_login);
		passwordField = (EditText) view.findViewById(R.id.edit_password);
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT < 11)
			builder = new AlertDialog.Builder(act);
		else
			builder = new AlertDialog.Builder(act);

		builder.setPositiveButton(R.string.signin,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						username = usernameField.getText().toString().replace(" ", "");
						password = passwordField.getText().toString()
								.replace(" ", "");

						new LoadOperation().execute("");

					}

				}).setNegativeButton("Register",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// A fresh instance builds the registration form, so its fields are
						// separate from this one's; only the static act, activity and albumId are
						// shared.
						new LogInDialog().RegisterDialog(act).show();
						dialog.cancel();

					}
				});

		builder.setView(view);
		builder.setTitle("Login");
		return builder.create();

	}

	// remember which screen invoked the current 'LogInDialog'
	public static void getActivity(String activity) {
		// Stores the screen key, such as "playlist" or "comment", that decides the follow-up after
		// a login.
		LogInDialog.activity = activity;
	}

	public static void getAlbumId(String albumId) {
		// Stores the album that a later comment is posted against.
		LogInDialog.albumId = albumId;
	}

	/**
	 * Async task class to log in by making HTTP call
	 * */
	public class LoadOperation extends AsyncTask<String, Void, String> {

		/**
		 * Created from the static act when the task object is built, not when it executes.
		 */
		private final ProgressDialog dialog = new ProgressDialog(act);

		@Override
		protected String doInBackground(String... arg0) {
			// logIn runs on the worker thread and fills username and userId. The boolean reaches
			// onPostExecute as the text "true" or "false".
			boolean isLogin = logIn(username, password, act);

			return String.valueOf(isLogin);

		}

		@Override
		protected void onPostExecute(String result) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// A successful login started from the "playlist" screen opens PlaylistActivity and
			// finishes the host activity. Every other case is decided below by the result and the
			// activity key.
			if (result != "false" && activity == "playlist") {
				Intent myIntent = new Intent(getActivity(),
						PlaylistActivity.class);
				startActivity(myIntent);
				getActivity().finish();

			}

			else {

				if (result == "false") {
					// Shown for a refused login, a missing reply and a JSON error alike, since
					// logIn returns false for all three.
					showAlertDialog(act, "Login Error",
							"Email/Password is Incorrect.", true);

				}
				else if (activity == "favoritemixtapes") {
					// nothing more to do here
				}

				else if (activity == "favoritetracks") {
					Intent myIntent = new Intent(getActivity(),
							FavoriteTrack.class);
					startActivity(myIntent);
					getActivity().finish();

				}
				else if (activity == "playlisttracks") {
					Intent myIntent = new Intent(getActivity(),
							FavoriteTrack.class);
					startActivity(myIntent);
					getActivity().finish();

				}
				else if (activity == "addmixtapeasfav") {
					TrackBrowser trackBrowser = new TrackBrowser();
					// Marks the album as a favourite, using the userId that logIn has just stored
					// in this instance.
					trackBrowser.new FavoriteOperation(act).execute(userId);

				}
				else if (activity == "comment") {
					// The comment form opens on a new instance; albumId is static, so the album
					// chosen earlier carries over.
					new LogInDialog().onCommentDialog(act).show();

				}


				else if (activity == "addtrackasfav") {
					// Reaches the running NowPlayingActivity through its static getInstance and
					// marks its track as a favourite for userId.
					NowPlayingActivity nowPlaying = NowPlayingActivity.getInstance();
					nowPlaying.new FavoriteTrackOperation(act).execute(
							userId);
				}

			}

		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("loading data...");
			dialog.show();
			super.onPreExecute();
		}

	}


	/**
	 * Returns true only when the reply has "d.Response" equal to "success"; a null reply, a JSON
	 * error or any other Response gives false. Each entry of d.ResponseObject overwrites username
	 * and userId and is saved, so with several entries the last one is kept. An empty array still
	 * returns true but saves nothing.
	 */
	public boolean logIn(String email, String password, Context context) {
		JSONParser mJSONParser = new JSONParser();
		String URL = Common.getUrl()
		+ "/Services/MixtapeService.svc/SignIn";
		boolean success = true;
		JSONObject mainObject = null;

		try {
			// the password goes in the POST body, never in the URL
			mainObject = mJSONParser.getJSONPost(URL, new JSONObject()
					.put("accessKey", "YOUR_ACCESS_KEY").put("email", email).put("password", password));
			if (mainObject == null) {
				return false;
			}
			JSONObject d = mainObject.getJSONObject("d");

			if (d.getString("Response").equals("success")) {
				JSONArray responseObjects = d.getJSONArray("ResponseObject");

				for (int j = 0; j < responseObjects.length(); j++) {
					JSONObject user = responseObjects.getJSONObject(j);

					username = user.getString("Username");
					userId = user.getString("Id");
				// commit writes before returning; here it runs on the LoadOperation worker thread
				// rather than the main thread.
				context.getSharedPreferences(PREFS_NAME, 0).edit()
							.putString(PREF_USERNAME, username)
							.putString("Email",email)
							.putString("UserId",userId)
							.commit();

				}
			} else {
				success = false;

			}

		} catch (JSONException e) {

			e.printStackTrace();
			success = false;
		}
		return success;

	}

    /**
     * Posts the email, password and username held in the instance fields to SignUp. On "success"
     * it saves the returned user the same way logIn does. On any other Response it leaves a
     * builder holding the server's "Reason" in alertDialogBuilder, which must be created and shown
     * on the main thread. A JSON error is only printed.
     */
    public void signup(String commentString, Activity act) {
        JSONParser mJSONParser = new JSONParser();
        JSONObject mainObject = null;

        String URL = Common.getUrl()
                + "/Services/MixtapeService.svc/SignUp";

        SharedPreferences mSharedPreferences =
                act.getSharedPreferences("MyPrefsFile", 0);

        // Starts from the stored id; a successful reply replaces it below.
        userId = mSharedPreferences.getString("UserId", "");


        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accessKey", "YOUR_ACCESS_KEY");
            jsonObject.put("email", email);
            jsonObject.put("password", password);
            jsonObject.put("username", username);

            mainObject = mJSONParser.getJSONPost(URL, jsonObject);
            JSONObject d = mainObject.getJSONObject("d");

            if (d.getString("Response").equals("success")) {
                JSONArray responseObjects = d.getJSONArray("ResponseObject");

                for (int j = 0; j < responseObjects.length(); j++) {
                    JSONObject user = responseObjects.getJSONObject(j);

                    username = user.getString("Username");
                    userId = user.getString("Id");
                    act.getSharedPreferences(PREFS_NAME, 0).edit()
                            .putString(PREF_USERNAME, username)
                            .putString("Email",email)
                            .putString("UserId",userId)
                            .commit();


                }
            } else {
                // Create Alert Dialog
                alertDialogBuilder = new AlertDialog.Builder(act);

                // Request Dialog Title
                alertDialogBuilder.setTitle("Register Error");

                // Message Content
                alertDialogBuilder
                        .setMessage(d.getString("Reason"))
                        .setCancelable(false)
                        .setPositiveButton("ok",
                                new DialogInterface.OnClickListener() {
                                    // Left empty because an AlertDialog button click closes the
                                    // dialog by itself.
                                    public void onClick(DialogInterface dialog,
                                                        int id) {


                                    }
                                });


            }

        } catch (JSONException e) {

            e.printStackTrace();
        }


    }


    /**
     * Registers with values typed outside this dialog (LoginActivity); writes the same prefs.
     * Returns the "Register Error" dialog when the server refused, else null.
     */
    public AlertDialog.Builder signup(String email, String username, String password, Activity act) {
        // The fields are set first because signup reads email, username and password from them,
        // not from its parameters.
        this.email = email;
        this.username = username;
        this.password = password;
        // The SignUp request runs on whichever thread calls this method.
        signup(commentString, act);
        return alertDialogBuilder;
    }

    /**
     * Inflates the registration layout. Register trims all three fields and starts
     * SignUpOperation, and a refused sign-up then appears as the "Register Error" alert.
     */
    public Dialog RegisterDialog(Activity act) {
        LogInDialog.act = act;

        View view = act.getLayoutInflater().inflate(R.layout.register_acct,
                null);

        emailField = (EditText) view.findViewById(R.id.email);
        usernameField = (EditText) view.findViewById(R.id.UserName);
        passwordField = (EditText) view.findViewById(R.id.Pass);

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT < 11)
            builder = new AlertDialog.Builder(act);
        else
            builder = new AlertDialog.Builder(act);

        builder.setPositiveButton("Register",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        email = emailField.getText().toString().trim();
                        username = usernameField.getText().toString().trim();
                        password = passwordField.getText().toString().trim();

                        new SignUpOperation().execute("");

                    }

                }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });

        builder.setView(view);
        builder.setTitle("Register");
        return builder.create();



    }

    /**
     * Builds the comment form. Submit stores the raw text and starts CommentOperation, which posts
     * it with the static albumId.
     */
    public Dialog onCommentDialog(Activity act) {
        LogInDialog.act = act;


        View view = act.getLayoutInflater().inflate(R.layout.comment_view,
                null);
        commentField = (EditText) view.findViewById(R.id.comment);
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT < 11)
            builder = new AlertDialog.Builder(act);
        else
            builder = new AlertDialog.Builder(act);

        builder.setPositiveButton("Submit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        commentString = commentField.getText().toString();


                        new CommentOperation().execute("");

                    }

                }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });

        builder.setView(view);
        builder.setTitle("Coment");
        return builder.create();

    }


    public class SignUpOperation extends AsyncTask<String, Void, String> {

        private final ProgressDialog adialog = new ProgressDialog(act);

        @Override
        protected String doInBackground(String... arg0) {

            // Always returns "true"; success or failure is signalled only by whether
            // alertDialogBuilder was set.
            signup(commentString, act);
            return "true";

        }

        @Override
        protected void onPostExecute(String result) {

            if (adialog.isShowing()) {
                adialog.dismiss();
            }

            // the builder only exists when sign up failed
            if (alertDialogBuilder != null) {
                alertDialog = alertDialogBuilder.create();

// showing warning dialog
                alertDialog.show();
            }

        }

        @Override
        protected void onPreExecute() {
            adialog.setMessage("loading data...");
            adialog.show();
            super.onPreExecute();
        }

    }



    public class CommentOperation extends AsyncTask<String, Void, String> {

        private final ProgressDialog adialog = new ProgressDialog(act);

        @Override
        protected String doInBackground(String... arg0) {

            comment(commentString, act);
            return "true";

        }

        @Override
        protected void onPostExecute(String result) {

            if (adialog.isShowing()) {
                adialog.dismiss();
            }
            // the builder only exists when the server refused the comment
            if (builder != null) {
                // This is the instance field set by comment. The dialog-building methods declare
                // local builders of the same name, so they leave this field unchanged.
                builder.create().show();
            }

        }

        @Override
        protected void onPreExecute() {
            adialog.setMessage("loading data...");
            adialog.show();
            super.onPreExecute();
        }

    }


    /**
     * Posts the comment, the static albumId and the stored UserId to AddAlbumComment. UserId is
     * the empty string when no one has logged in. A "success" reply needs no further work. Any
     * other Response leaves a "Comment Error" builder in the builder field, and a JSON error is
     * only printed.
     */
    public void comment(String commentString, Context act) {
        JSONParser mJSONParser = new JSONParser();
        JSONObject mainObject = null;

        String URL = Common.getUrl()
                + "/Services/MixtapeService.svc/AddAlbumComment";

        SharedPreferences mSharedPreferences =
                act.getSharedPreferences("MyPrefsFile", 0);
        userId = mSharedPreferences.getString("UserId", "");


        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accessKey", "YOUR_ACCESS_KEY");
            jsonObject.put("comment", commentString);
            jsonObject.put("albumId", albumId);
            jsonObject.put("userId", userId);

            mainObject = mJSONParser.getJSONPost(URL, jsonObject);
            JSONObject d = mainObject.getJSONObject("d");


            if (d.getString("Response").equals("success")) {
                JSONArray responseObjects = d.getJSONArray("ResponseObject");


                for (int j = 0; j < responseObjects.length(); j++) {
                    JSONObject item = responseObjects.getJSONObject(j);


                }
            } else {
                // shown by CommentOperation.onPostExecute, on the main thread
                builder = new AlertDialog.Builder(act);
                builder.setTitle("Comment Error");
                builder.setMessage("Something happens with Internet Connection")
                        .setCancelable(false)
                        .setPositiveButton("ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                        dialog.cancel();

                                    }

                                });

            }

        } catch (JSONException e) {

            e.printStackTrace();
        }


    }

    /**
     * Builds and shows a one-button alert at once, so it must run on the main thread;
     * LoadOperation calls it from onPostExecute.
     */
    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);


        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }






}
