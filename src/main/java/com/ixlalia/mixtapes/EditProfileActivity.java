/*
 * Lets the signed-in user edit their profile. onCreate fills the email, username, display name and
 * bio fields and a two-label gender selector from the MyPrefsFile preferences. Tapping the picture
 * opens a dialog for camera capture, gallery pick or removal, and the results arrive in
 * onActivityResult, which shows the bitmap and clears picRemoved. The save menu item calls
 * sendRequestToSaveData, which compares each field with the stored preferences and posts the
 * changed values, the user id and the picture flags as JSON to the UpdateUser service. On a
 * success reply the server's person data is written back to the same preferences and the screen
 * closes.
 */
package com.ixlalia.mixtapes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.mopub.volley.Request;
import com.mopub.volley.RequestQueue;
import com.mopub.volley.Response;
import com.mopub.volley.VolleyError;
import com.mopub.volley.toolbox.JsonObjectRequest;
import com.mopub.volley.toolbox.Volley;
import com.ixlalia.mixtapes.util.Common;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends DrawerClass {
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a gallery pick
     * from a camera capture.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 12;
    private static final int CAMERA_REQUEST_CODE = 101;

    EditText emailView, usernameView, displayNameView, bioView;
    ImageView userImageView;
    Activity activity;
    Context context;
    SharedPreferences pref;
    long time;
    /**
     * Starts empty and is sent as profilePic only while it is non-empty and picRemoved is false.
     */
    String imageToUpload = "";
    /**
     * Holds "0" (male) or "1" (female) once a label is tapped. It is loaded from preferences in
     * onCreate and compared with the stored value on save to decide whether gender is sent.
     */
    String GenderCode;
    /**
     * Set only by "Remove Photo", so a save that leaves the picture alone keeps the user's current
     * one. It also decides whether the picture dialog offers "Remove Photo".
     */
    boolean picRemoved = false;
    TextView maleText,femaleText;
    // Storage Permissions variables
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };




    /**
     * Checks only the camera grant. When that is missing it asks for both camera and
     * external-storage write in one prompt, under request code 1.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have camera permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    1
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        activity = this;
        context = this;
        // Asked at creation, so the prompt appears before the user can reach the camera option in
        // the picture dialog.
        verifyStoragePermissions(this);
        emailView = findViewById(R.id.emailView);
        usernameView = findViewById(R.id.usernameView);
        displayNameView = findViewById(R.id.displayNameView);
        bioView = findViewById(R.id.bioView);
        userImageView = findViewById(R.id.userImageView);
        userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] optionsWithDelete = {"Take Photo", "Choose existing", "Remove Photo"};
                final String[] optionsWithoutDelete = {"Take Photo", "Choose existing"};

                String[] options;
                // While picRemoved is true the shorter list is used, so which == 2 (remove) is
                // not offered again once the picture is removed.
                if (picRemoved)
                    options = optionsWithoutDelete;
                else
                    options = optionsWithDelete;
                AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The indexes match the order of the option arrays. Both arrays share
                        // their first two entries, so 0 and 1 mean the same action in either list.
                        if (which == 0) {
                            captureImage();
                        } else if (which == 1) {
                            pickImage();
                        } else if (which == 2) {
                            userImageView.setImageResource(R.drawable.no_user_image);
                            // Marking the picture removed hides "Remove Photo" next time and makes
                            // the next save send removeProfilePic.
                            picRemoved = true;
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            }
        });

        maleText = findViewById(R.id.maleText);
        femaleText = findViewById(R.id.femaleText);

        maleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The tapped label turns blue and the other turns white, so only one gender shows as
              // selected.
              GenderCode = "0";
                maleText.setTextColor(Color.parseColor("#00c8ff"));
                femaleText.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        femaleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GenderCode = "1";
                femaleText.setTextColor(Color.parseColor("#00c8ff"));
                maleText.setTextColor(Color.parseColor("#ffffff"));
            }
        });
        // Mode 0 is private. The save response handler writes back to this same file and these
        // same keys, so the key spellings (including lower-case "username") must match in both
        // places.
        pref = getSharedPreferences("MyPrefsFile", 0);
        String UserId = pref.getString("UserId", "");
        String Email = pref.getString("Email", "");
        GenderCode = pref.getString("GenderCode","");
        String Bio = pref.getString("Bio", "");
        String DisplayName = pref.getString("DisplayName", "");
        String Username = pref.getString("username", "");
        emailView.setText(Email);
        usernameView.setText(Username);
        // A stored literal "null" string is shown as an empty field. For example, a DisplayName of
        // "NULL" leaves the field blank.
        if (DisplayName.equalsIgnoreCase("null"))
            displayNameView.setText("");
        else
            displayNameView.setText(DisplayName);
        if (Bio.equalsIgnoreCase("null"))
            bioView.setText("");
        else
            bioView.setText(Bio);

        // Any value other than "0", including an empty one when nothing is stored, highlights the
        // female label.
        if (GenderCode.equalsIgnoreCase("0")){
            maleText.setTextColor(Color.parseColor("#00c8ff"));
        }else{
            femaleText.setTextColor(Color.parseColor("#00c8ff"));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is enabled here, but the only item this class handles is save_changes.
        // Other items go to the superclass.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String title = "Edit Profile";
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_profile_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save_changes:
                sendRequestToSaveData();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a partial update by diffing each field against MyPrefsFile, then posts it with a
     * blocking progress dialog. The dialog is dismissed on every path of the response and error
     * listeners.
     */
    public void sendRequestToSaveData() {
        String UserId = pref.getString("UserId", "");
        final ProgressDialog progress = new ProgressDialog(EditProfileActivity.this, ProgressDialog.THEME_HOLO_DARK);
        progress.setMessage("Please wait..");
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        final String email = emailView.getText().toString();
        String username = usernameView.getText().toString();
        String displayName = displayNameView.getText().toString();
        String bio = bioView.getText().toString();

        String url = Common.getUrl() + "/Services/MixtapeService.svc/UpdateUser";

        JSONObject jsonObjSend = new JSONObject();
        try {
            jsonObjSend.put("accessKey", "YOUR_ACCESS_KEY");

            // A field is sent only when it differs from the stored value. For example, an
            // unchanged email is left out of the payload.
            if (!email.equals(pref.getString("Email",""))){
                jsonObjSend.put("email", email);

            }
            if (!username.equals(pref.getString("username",""))){
                jsonObjSend.put("username",username);

            }
            if (!displayName.equals(pref.getString("DisplayName",""))){
                jsonObjSend.put("displayName",displayName);

            }

            // An empty display name is always sent as "", even when the stored value was already
            // empty.
            if (displayName.equals("")){
                jsonObjSend.put("displayName","");
            }

            jsonObjSend.put("userId",UserId);
            // Parsing happens only when the value changed. Tap handlers only ever set "0" or "1",
            // which become the numbers 0 or 1 here.
            if (!GenderCode.equals(pref.getString("GenderCode",""))){
                jsonObjSend.put("gender",Integer.parseInt(GenderCode));

            }

            // A changed bio is sent as typed. An empty bio is sent as "" whether or not it
            // changed, through the check below.
            if (!bio.equals(pref.getString("Bio",""))){
                jsonObjSend.put("bio",bio);
                if (bio.equals("")){
                    jsonObjSend.put("bio","");
                }

            }

            if (bio.equals("")){
                jsonObjSend.put("bio","");


            }
            // The two picture keys are exclusive: removal wins while picRemoved is true, otherwise
            // an image is attached only if imageToUpload holds data.
            if (picRemoved) {
                jsonObjSend.put("removeProfilePic", true);
            }
            if (!picRemoved && !imageToUpload.equals("")) {
                jsonObjSend.put("profilePic", imageToUpload);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObjSend,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            progress.dismiss();

                            Log.d("responseForLogin", response.toString());
                            // The expected reply is d.Response, d.Reason and d.ResponseObject[0]
                            // holding Username, Id and a Person object. Any missing key throws
                            // into the catch below.
                            JSONObject obj = response.getJSONObject("d");
                            String Response = obj.getString("Response");
                            String Reason = obj.getString("Reason");
                            if (Response.equalsIgnoreCase("success")) {
                                JSONArray Result = obj.getJSONArray("ResponseObject");
                                if (Result.length() > 0) {
                                    JSONObject resObject = (JSONObject) Result.get(0);
                                    JSONObject Person = resObject.getJSONObject("Person");

                                    // This local shadows the field. The server's gender code is
                                    // what gets stored.
                                    String GenderCode = Person.getString("GenderCode");
                                    String Bio = Person.getString("Bio");
                                    if (Bio == null)
                                        Bio = "";
                                    String DisplayName = Person.getString("DisplayName");
                                    if (DisplayName == null)
                                        DisplayName = "";
                                    String Username = resObject.getString("Username");
                                    String UserId = resObject.getString("Id");

                                    // Email is stored from the typed field, while the other values
                                    // come from the server. commit writes before finish, so the
                                    // next screen reads the updated values.
                                    getApplicationContext().getSharedPreferences("MyPrefsFile", 0).edit()
                                            .putString("username", Username)
                                            .putString("Email", email)
                                            .putString("UserId", UserId)
                                            .putString("GenderCode", GenderCode)
                                            .putString("Bio", Bio)
                                            .putString("DisplayName", DisplayName)
                                            .commit();

                                    finish();

                                } else {
                                    Toast.makeText(getApplicationContext(), "Invalid response from server.", Toast.LENGTH_LONG).show();
                                }
                            } else {

                                // Any Response other than "success" ends here and leaves the
                                // activity open for another try.
                                Toast.makeText(getApplicationContext(), "Register Error", Toast.LENGTH_LONG).show();

                            }

                        } catch (Exception e) {
                            // A malformed reply dismisses the dialog and keeps the screen open
                            // without a message.
                            progress.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures only dismiss the dialog. The edits stay in the fields.
                progress.dismiss();
                error.printStackTrace();
            }
        });

        // A new queue is created for each save rather than being shared.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext(), null);
        requestQueue.add(jsonObjectRequest);

    }

    public void pickImage() {
        // Lets the user choose any image provider. The chosen content Uri comes back in
        // data.getData().
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
    }

    public void captureImage() {
        // No output Uri is given, so the camera app returns only a small bitmap in the "data"
        // extra.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a successful result code are checked. Cancelled picks fall
        // through untouched.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == -1) {
            if (data == null) {
                return;
            }
            try {
                InputStream inputStream = getApplicationContext().
                        getContentResolver().openInputStream(data.getData());
                try {
                    Uri imageUri = data.getData();
                    InputStream imageStream = getContentResolver().openInputStream(imageUri);
                    // The full image is decoded into memory. A null bitmap from an unreadable
                    // stream throws at compress and shows the toast below.
                    Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                    userImageView.setImageBitmap(selectedImage);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // PNG output is lossless; the Base64 string made from it is sent as profilePic.
                    selectedImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);

                    String cameraString = Base64.encodeToString(bytes.toByteArray(), 0);
                    Log.d("cameraString", cameraString);
                    imageToUpload = cameraString;
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
                // This is set after the inner try, so once the stream opens, the picture counts as
                // present even if decoding failed.
                picRemoved = false;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == -1) {
            Log.d("cameraString", "inside");
            if (data == null) {
                return;
            }
            try {
                // The thumbnail bitmap comes from the "data" extra. A missing extra throws and
                // shows the toast.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");

                userImageView.setImageBitmap(bitmap);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

                String cameraString = Base64.encodeToString(bytes.toByteArray(), 0);
                Log.d("cameraString", cameraString);
                imageToUpload = cameraString;

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
            // This runs whenever a camera result arrives with data, including when the catch above
            // ran.
            picRemoved = false;
        }
    }
}
