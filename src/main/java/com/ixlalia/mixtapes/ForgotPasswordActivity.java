/*
 * Asks the server to mail password-reset instructions to an address the user types or that is
 * pre-filled from the saved login value. The send button checks the address, then sendRequest
 * posts it as JSON with Volley behind a progress dialog. A "success" reply opens a dialog whose OK
 * closes the screen. Any other status toasts the server's reason and keeps the screen open. A
 * network or parse failure toasts "Error".
 */
package com.ixlalia.mixtapes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;
import com.ixlalia.mixtapes.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reset password (Settings, extra "intentCheck"="setting"): posts the account email to
 * ResetPassword so the server mails reset instructions, then returns to Settings.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    EditText emailView;
    Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Reset Password");

        emailView = (EditText) findViewById(R.id.resetEmail);
        // "Email" holds what was typed at login, which may be a username
        String email = getSharedPreferences("MyPrefsFile", 0).getString("Email", "");
        // Only a value containing "@" is offered, so a username saved at login leaves the field
        // empty for the user to fill.
        if (email.contains("@")) {
            emailView.setText(email);
        }

        sendButton = (Button) findViewById(R.id.resetSendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so stray spaces are not sent; "@" is the only local check, so something
                // like "x@" still goes to the server.
                String email = emailView.getText().toString().trim();
                if (!email.contains("@")) {
                    Toast.makeText(ForgotPasswordActivity.this, "Enter your email address", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendRequest(email);
            }
        });
    }

    private void sendRequest(final String email) {
        final ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Please wait..");
        // A touch outside can't dismiss it; both listeners dismiss it first, so it stays up until
        // the server answers or the request fails.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        JSONObject jsonObject = new JSONObject();
        // If building the body failed, the request would still go out with whatever fields had
        // been added.
        try {
            jsonObject.put("accessKey", "YOUR_ACCESS_KEY");
            jsonObject.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = Common.getUrl() + "/Services/MixtapeService.svc/ResetPassword";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    // The reply wraps its fields in a "d" object; a missing "d", "Response" or
                    // "Reason" throws and ends in the generic "Error" toast below.
                    JSONObject d = response.getJSONObject("d");
                    String responseStatus = d.getString("Response");
                    String reason = d.getString("Reason");
                    if (responseStatus.equalsIgnoreCase("success")) {
                        // A blank reason, or the text "null" that getString gives for a JSON null,
                        // is replaced by a default message naming the address.
                        if (reason.trim().equals("") || reason.equals("null")) {
                            reason = "Instructions to reset your password have been sent to " + email + ".";
                        }
                        // Not cancelable, so OK is the only way out, and it closes this screen.
                        new AlertDialog.Builder(ForgotPasswordActivity.this)
                                .setTitle("Reset Password")
                                .setMessage(reason)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        // Any other status keeps the screen open so the user can correct the
                        // address and send again.
                        Toast.makeText(ForgotPasswordActivity.this, reason, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ForgotPasswordActivity.this, "Error", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                error.printStackTrace();
                Toast.makeText(ForgotPasswordActivity.this, "Error", Toast.LENGTH_LONG).show();
            }
        });
        // The queue sends the request off the main thread and Volley delivers both listeners on
        // the main thread, so they can touch views and dialogs directly.
        RequestQueue queue = Volley.newRequestQueue(this, null);
        queue.add(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, just as Back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
