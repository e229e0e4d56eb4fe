/*
 * Collects credentials for either login or register and hands them to a LoginOperation task, which
 * calls LogInDialog off the main thread. The isSignUp flag, flipped by the switch text, decides
 * which fields showMode displays and which request submit starts. The flag is copied into the
 * task, so a toggle during the request does not change how its result is reported. After the
 * request, success is judged by the stored UserId; loggedIn then sets the flag for the screen to
 * reopen and finishes, while a failure shows a dialog.
 */
package com.ixlalia.mixtapes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixlalia.mixtapes.fragments.LogInDialog;
import com.ixlalia.mixtapes.fragments.SettingsFragment;

/**
 * Login and register screen. The SignIn/SignUp requests and the MyPrefsFile keys they write
 * (UserId, username, Email) are LogInDialog's; on success the screen named by the
 * "intentCheck" extra is reopened through MainActivity.checkTab and this activity finishes.
 */
public class LoginActivity extends AppCompatActivity {

    EditText emailView, usernameView, passwordView;
    Button submitButton;
    TextView switchText;
    boolean isSignUp = false;
    String intentCheck;
    LogInDialog logInDialog = new LogInDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra may be absent; defaulting to "" keeps the equals calls in loggedIn from
        // failing on null, and an unmatched value simply finishes the activity.
        intentCheck = getIntent().getStringExtra("intentCheck");
        if (intentCheck == null) {
            intentCheck = "";
        }

        emailView = (EditText) findViewById(R.id.loginEmail);
        usernameView = (EditText) findViewById(R.id.loginUsername);
        passwordView = (EditText) findViewById(R.id.loginPassword);
        submitButton = (Button) findViewById(R.id.loginSubmitButton);
        switchText = (TextView) findViewById(R.id.loginSwitchText);

        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSignUp = !isSignUp;
                showMode();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Applies the starting login mode (isSignUp false), so the hint, hidden username field and
        // titles are set before any toggle.
        showMode();
    }

    /**
     * Login asks for the login (email or username) and password; register also asks for a
     * username and needs a real email.
     */
    private void showMode() {
        if (isSignUp) {
            getSupportActionBar().setTitle("Register");
            emailView.setHint("Email");
            usernameView.setVisibility(View.VISIBLE);
            submitButton.setText("Register");
            switchText.setText("Already registered? Login");
        } else {
            getSupportActionBar().setTitle("Login");
            emailView.setHint("Email or username");
            usernameView.setVisibility(View.GONE);
            submitButton.setText("Login");
            switchText.setText("New here? Create an account");
        }
    }

    private void submit() {
        // Email and username are trimmed but the password is not, so an email of only spaces
        // becomes "" and fails the check below, while spaces in a password are kept.
        String email = emailView.getText().toString().trim();
        String username = usernameView.getText().toString().trim();
        String password = passwordView.getText().toString();
        // The username is required only when registering, because in login mode its field is
        // hidden and logIn takes only the email and password.
        if (email.equals("") || password.equals("") || (isSignUp && username.equals(""))) {
            Toast.makeText(this, "Please fill in all fields", Toast.LENGTH_SHORT).show();
            return;
        }
        new LoginOperation(isSignUp, email, username, password).execute();
    }

    /**
     * Runs LogInDialog's blocking request off the main thread. Success means the server said
     * "success" and a UserId is now stored.
     */
    class LoginOperation extends AsyncTask<Void, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(LoginActivity.this, ProgressDialog.THEME_HOLO_DARK);
        boolean signUp;
        String email, username, password;
        /**
         * Holds whatever builder signup returns; it is shown only when no UserId resulted, and it
         * stays null for logins.
         */
        AlertDialog.Builder refused;

        LoginOperation(boolean signUp, String email, String username, String password) {
            this.signUp = signUp;
            this.email = email;
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Please wait..");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (signUp) {
                    // The signup result is not a yes or no; whether it worked is decided only by
                    // the UserId check after the try block.
                    refused = logInDialog.signup(email, username, password, LoginActivity.this);
                } else if (!logInDialog.logIn(email, password, LoginActivity.this)) {
                    return false;
                }
            } catch (Exception e) {
                // no reply (JSONParser gives null) or a reply without the "d" wrapper
                e.printStackTrace();
                return false;
            }
            // Mode 0 is MODE_PRIVATE; a missing UserId reads as "", which gives false.
            return !getSharedPreferences(LogInDialog.PREFS_NAME, 0).getString("UserId", "").equals("");
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Success wins over any refusal dialog; otherwise LogInDialog's own dialog is
            // preferred, and the generic message depends on the mode the task was started in.
            if (success) {
                loggedIn();
            } else if (refused != null) {
                refused.show();
            } else if (signUp) {
                showError("Register Error", "Could not register. Please check your details and try again.");
            } else {
                showError("Login Error", "Email/Password is Incorrect.");
            }
        }
    }

    /**
     * The drawer entries come back to MainActivity, which opens checkTab in onResume; Settings
     * refreshes its buttons through flagToRefresh; "likeButton" callers just continue.
     */
    private void loggedIn() {
        // Only these four values become MainActivity.checkTab; "setting" marks the settings screen
        // for refresh, and any other value, "likeButton" or "" included, only finishes.
        if (intentCheck.equals("favMixtapes") || intentCheck.equals("favTracks")
                || intentCheck.equals("playlist") || intentCheck.equals("FavVideos")) {
            MainActivity.checkTab = intentCheck;
        } else if (intentCheck.equals("setting")) {
            SettingsFragment.flagToRefresh = true;
        }
        finish();
    }

    private void showError(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes without touching checkTab or flagToRefresh, so the caller sees no
        // login.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
