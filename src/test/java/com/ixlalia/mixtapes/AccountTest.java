/*
 * Drives the account screens end to end under Robolectric against the service reached through
 * AppHost. Each test checks both what the user sees and what the server and the shared preferences
 * hold afterwards. The helpers come in two layers: account and signIn talk to the server directly,
 * while press, type, drawerRow and openLogin act on the UI. Tests combine the two so that a result
 * on screen is confirmed against the server's own answer. Emails and user names carry
 * System.nanoTime(), so repeated runs against the same server never reuse an address.
 */
package com.ixlalia.mixtapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/** Sign in, register, reset password, log out, edit profile; Settings, DMCA and Follow us. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    // ---------------------------------------------------------------- helpers

    /** The server's answer to SignIn, as the app asks it: the password in a POST body. */
    private static JSONObject signIn(String login, String password) throws Exception {
        // accessKey is Common.ACCESS_KEY's value without the "?accesskey=" prefix; the tests read
        // the user id from the first entry of ResponseObject in the reply.
        return AppHost.post("SignIn", new JSONObject().put("accessKey", "YOUR_ACCESS_KEY")
                .put("email", login).put("password", password).toString());
    }

    /** A fresh account on the server only (nobody signed in on the device); returns its email. */
    private static String account(String password) throws Exception {
        String name = "acct" + System.nanoTime();
        // The JSON is built by string concatenation, so the password passed here must not contain
        // quotes or backslashes.
        JSONObject d = AppHost.post("SignUp", "{\"accessKey\":\"YOUR_ACCESS_KEY\",\"email\":\"" + name
                + "@mail.example\",\"password\":\"" + password + "\",\"username\":\"" + name + "\"}");
        // Fails during setup if the account was not created, so no later assertion fails for that
        // reason.
        assertEquals("success", d.getString("Response"));
        return name + "@mail.example";
    }

    private static SharedPreferences prefs() {
        // Same file and mode 0 (MODE_PRIVATE) the app uses, so the tests see the stored UserId,
        // username and Email.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
    }

    private static void press(Activity a, int id) {
        a.findViewById(id).performClick();
        // runUntil gets a condition that holds at once and a limit of 0, as after every UI step
        // here, before the caller inspects the screen.
        AppHost.runUntil(() -> true, 0);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The user comes back to the activity after the one on top of it closed. */
    private static void comeBack(Activity a) {
        // Pauses and then resumes on the main thread, so the activity's onResume runs again as it
        // would when the screen on top closes.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        });
        AppHost.runUntil(() -> true, 0);
    }

    private static MainActivity startAppSignedOut() throws Exception {
        // Whether a user is signed in depends on what the test set up first, for example
        // AppHost.signedIn().
        MainActivity app = AppHost.startApp();
        AppHost.runUntilLoaded(app);
        return app;
    }

    private static void drawerRow(MainActivity app, String row) {
        AppHost.click(app.getWindow().getDecorView(), row);
        AppHost.runUntil(() -> true, 0);
    }

    private static Activity openLogin(MainActivity app) {
        // When signed out, the Favorite Mixtapes row opens LoginActivity instead of the list.
        drawerRow(app, "Favorite Mixtapes");
        Activity login = AppHost.openStarted(app);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /** The message of the latest dialog that is not a progress dialog, or null. */
    private static String latestDialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Progress dialogs are skipped, so a spinner still showing during a request is not taken
        // for the answer; any other dialog is read as an AlertDialog.
        return d == null || d instanceof ProgressDialog ? null : String.valueOf(shadowOf((AlertDialog) d).getMessage());
    }

    // ---------------------------------------------------------------- 1. sign in

    @Test
    public void signInFromTheFavouritesRowOpensTheFavourites() throws Exception {
        String email = account("secret1");
        MainActivity app = startAppSignedOut();
        Activity login = openLogin(app);
        type(login, R.id.loginEmail, email);
        type(login, R.id.loginPassword, "secret1");
        press(login, R.id.loginSubmitButton);
        // The 20000 limit gives the request time to complete; the test fails if login never
        // finishes.
        assertTrue(AppHost.runUntil(login::isFinishing, 20000));
        // The stored UserId must equal the Id the server returns for the same credentials, and the
        // password must not be kept on the device.
        assertEquals(signIn(email, "secret1").getJSONArray("ResponseObject").getJSONObject(0).getString("Id"),
                prefs().getString("UserId", ""));
        assertFalse(prefs().contains("password"));
        // The favourites title appears only after MainActivity resumes with the new user.
        comeBack(app);
        assertEquals("Favorite Mixtape & Albums", app.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldSignsNobodyIn() throws Exception {
        String email = account("secret1");
        MainActivity app = startAppSignedOut();
        Activity login = openLogin(app);
        type(login, R.id.loginEmail, email);
        // With the password left empty the fields are checked before any request, so a toast
        // appears.
        press(login, R.id.loginSubmitButton);
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        type(login, R.id.loginPassword, "wrong1");
        press(login, R.id.loginSubmitButton);
        // A wrong password shows the server's refusal in a dialog, leaves the login screen open
        // and stores no UserId.
        assertTrue(AppHost.runUntil(() -> "Email/Password is Incorrect.".equals(latestDialogMessage()), 20000));
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("UserId", ""));
    }

    // ---------------------------------------------------------------- 2. register

    @Test
    public void registerSignsTheNewUserIn() throws Exception {
        String name = "new" + System.nanoTime();
        MainActivity app = startAppSignedOut();
        Activity login = openLogin(app);
        // This link switches the login form to the register form, which has the username field.
        AppHost.click(login.getWindow().getDecorView(), "New here? Create an account");
        type(login, R.id.loginEmail, name + "@mail.example");
        type(login, R.id.loginUsername, name);
        type(login, R.id.loginPassword, "secret2");
        press(login, R.id.loginSubmitButton);
        assertTrue(AppHost.runUntil(login::isFinishing, 20000));
        // The new account must accept sign-in with the typed password, and its Id and username
        // must match what the device stored.
        JSONObject d = signIn(name + "@mail.example", "secret2");
        assertEquals("success", d.getString("Response"));
        assertEquals(d.getJSONArray("ResponseObject").getJSONObject(0).getString("Id"), prefs().getString("UserId", ""));
        assertEquals(name, prefs().getString("username", ""));
        assertFalse(prefs().contains("password"));
    }

    @Test
    public void registeringATakenEmailShowsTheServersReason() throws Exception {
        String email = account("secret1");
        MainActivity app = startAppSignedOut();
        Activity login = openLogin(app);
        AppHost.click(login.getWindow().getDecorView(), "New here? Create an account");
        type(login, R.id.loginEmail, email);
        type(login, R.id.loginUsername, "other" + System.nanoTime());
        type(login, R.id.loginPassword, "secret2");
        press(login, R.id.loginSubmitButton);
        // Waits for any dialog, then checks that it carries the server's message for a taken email
        // and that nobody is signed in.
        assertTrue(AppHost.runUntil(() -> latestDialogMessage() != null, 20000));
        assertEquals("Email is already registered", latestDialogMessage());
        assertEquals("", prefs().getString("UserId", ""));
    }

    // ---------------------------------------------------------------- 3. reset password

    private static Activity openResetPassword() throws Exception {
        // A signed-in user is needed so that Settings offers Reset Password; the form is then
        // prefilled with the stored Email.
        AppHost.signedIn();
        MainActivity app = startAppSignedOut();
        drawerRow(app, "Settings");
        AppHost.click(app.getWindow().getDecorView(), "Reset Password");
        Activity reset = AppHost.openStarted(app);
        assertTrue(reset instanceof ForgotPasswordActivity);
        return reset;
    }

    @Test
    public void resetPasswordMailsTheAccountANewPassword() throws Exception {
        Activity reset = openResetPassword();
        String email = prefs().getString("Email", "");
        assertEquals(email, ((EditText) reset.findViewById(R.id.resetEmail)).getText().toString());
        // The mail count is taken before the press so exactly one new mail is expected.
        int mails = AppHost.server().sentMail().size();
        press(reset, R.id.resetSendButton);
        assertTrue(AppHost.runUntil(() -> latestDialogMessage() != null, 20000));
        assertEquals("Instructions to reset your password have been sent to " + email + ".", latestDialogMessage());
        List<String> sent = AppHost.server().sentMail();
        assertEquals(mails + 1, sent.size());
        String mail = sent.get(sent.size() - 1);
        assertTrue(mail.startsWith("To: " + email));
        // "password is: " is 13 characters, so the substring starts at the temporary password and
        // the split ends it at the line break; signing in with it proves the reset took effect.
        String temporary = mail.substring(mail.indexOf("password is: ") + 13).split("\n")[0];
        assertEquals("success", signIn(email, temporary).getString("Response"));
    }

    @Test
    public void resetPasswordForAnUnknownOrEmptyEmailSaysSo() throws Exception {
        Activity reset = openResetPassword();
        // An empty email is refused with a toast before any request.
        type(reset, R.id.resetEmail, "");
        press(reset, R.id.resetSendButton);
        assertEquals("Enter your email address", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.resetEmail, "nobody" + System.nanoTime() + "@mail.example");
        press(reset, R.id.resetSendButton);
        // An unknown address gets a toast starting "No account", and the screen stays open for
        // another try.
        assertTrue(AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("No account"), 20000));
        assertFalse(reset.isFinishing());
    }

    // ---------------------------------------------------------------- 4. log out

    @Test
    public void logOutClearsTheUserAndTheRowsAskForALoginAgain() throws Exception {
        AppHost.signedIn();
        MainActivity app = startAppSignedOut();
        // A favourite album row is stored locally first, so the test can prove that logout empties
        // the favourite_albums table.
        new com.ixlalia.mixtapes.DBHandler.DBHandler(app, null, null, 1)
                .addData(new com.ixlalia.mixtapes.Models.DBModel("{\"Id\":1,\"Title\":\"Kept\"}", "1"));
        drawerRow(app, "Settings");
        String username = prefs().getString("username", "");
        // The logout row's label includes the username stored in prefs.
        AppHost.click(app.getWindow().getDecorView(), "Logout '" + username + "'");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Logout happens only after the confirm dialog's positive button is pressed.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> true, 0);
        for (String key : Arrays.asList("UserId", "username", "password", "Email")) {
            assertFalse(key, prefs().contains(key));
        }
        // flagToServerRequest is set back to "0" rather than removed.
        assertEquals("0", prefs().getString("flagToServerRequest", ""));
        android.database.Cursor c = new com.ixlalia.mixtapes.DBHandler.DBHandler(app, null, null, 1)
                .getReadableDatabase().rawQuery("SELECT * FROM favourite_albums", null);
        assertEquals(0, c.getCount());
        c.close();
        assertTrue(AppHost.texts(app).contains("Login/Register"));
        // Each of these rows needs a user, so after logout every one of them must open
        // LoginActivity.
        for (String row : Arrays.asList("Favorite Mixtapes", "Favorite Tracks", "Favorite Videos", "Playlists")) {
            drawerRow(app, row);
            assertTrue(row, AppHost.openStarted(app) instanceof LoginActivity);
        }
    }

    // ---------------------------------------------------------------- 5. edit profile

    private static Activity openEditProfile() throws Exception {
        // Each caller signs in with AppHost.signedIn before opening the profile.
        MainActivity app = startAppSignedOut();
        drawerRow(app, "Settings");
        AppHost.click(app.getWindow().getDecorView(), "Edit Profile");
        Activity edit = AppHost.openStarted(app);
        assertTrue(edit instanceof EditProfileActivity);
        return edit;
    }

    /** Picks a picture from the gallery as the user would: the image dialog, then the picker's answer. */
    private static Bitmap pickFromGallery(Activity edit) throws Exception {
        // A 6 x 4 picture of one colour lets the test compare the size and one pixel of what the
        // server stored.
        Bitmap photo = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves these PNG bytes for the uri, as a gallery would.
        shadowOf(edit.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        edit.findViewById(R.id.userImageView).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choose).clickOnItem(1); // Choose existing
        Intent picker = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Delivers the uri as the picker's result, which is what the app receives after a real
        // pick.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        return photo;
    }

    private static void save(Activity edit) {
        shadowOf(edit).clickMenuItem(R.id.save_changes);
    }

    @Test
    public void editProfileChangesTheServersAndTheStoredProfile() throws Exception {
        AppHost.signedIn();
        Activity edit = openEditProfile();
        String name = "edited" + System.nanoTime();
        type(edit, R.id.emailView, name + "@mail.example");
        type(edit, R.id.usernameView, name);
        type(edit, R.id.displayNameView, "Shown Name");
        type(edit, R.id.bioView, "Likes tapes");
        // The female option is expected to reach the server as GenderCode "1".
        edit.findViewById(R.id.femaleText).performClick();
        Bitmap photo = pickFromGallery(edit);
        save(edit);
        assertTrue(AppHost.runUntil(edit::isFinishing, 20000));
        // Signs in by the new username with secret1, the password these tests expect the
        // AppHost.signedIn account to have.
        JSONObject user = signIn(name, "secret1").getJSONArray("ResponseObject").getJSONObject(0);
        assertEquals(name + "@mail.example", user.getString("Email"));
        JSONObject person = user.getJSONObject("Person");
        assertEquals("Shown Name", person.getString("DisplayName"));
        assertEquals("Likes tapes", person.getString("Bio"));
        assertEquals("1", person.getString("GenderCode"));
        // ProfilePic is a URL; the picture fetched from it must have the chosen size and colour.
        try (InputStream in = new URL(person.getString("ProfilePic")).openStream()) {
            Bitmap sent = BitmapFactory.decodeStream(in);
            assertEquals(photo.getWidth(), sent.getWidth());
            assertEquals(photo.getHeight(), sent.getHeight());
            assertEquals(photo.getPixel(0, 0), sent.getPixel(0, 0));
        }
        // The device must store the new profile as well as the server.
        assertEquals(name, prefs().getString("username", ""));
        assertEquals(name + "@mail.example", prefs().getString("Email", ""));
        assertEquals("Shown Name", prefs().getString("DisplayName", ""));
        assertEquals("Likes tapes", prefs().getString("Bio", ""));
        assertEquals("1", prefs().getString("GenderCode", ""));
    }

    @Test
    public void aPhotoFromTheCameraIsSent() throws Exception {
        AppHost.signedIn();
        Activity edit = openEditProfile();
        Bitmap photo = Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xffcc6633);
        edit.findViewById(R.id.userImageView).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // Take Photo
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera answers with the bitmap in the "data" extra; only the height and one pixel
        // are compared.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        save(edit);
        assertTrue(AppHost.runUntil(edit::isFinishing, 20000));
        JSONObject person = signIn(prefs().getString("Email", ""), "secret1").getJSONArray("ResponseObject")
                .getJSONObject(0).getJSONObject("Person");
        try (InputStream in = new URL(person.getString("ProfilePic")).openStream()) {
            Bitmap sent = BitmapFactory.decodeStream(in);
            assertEquals(photo.getHeight(), sent.getHeight());
            assertEquals(photo.getPixel(0, 0), sent.getPixel(0, 0));
        }
    }

    @Test
    public void removingThePictureIsSent() throws Exception {
        String userId = AppHost.signedIn();
        // Gives the account a picture on the server directly, before the app opens the profile.
        AppHost.post("UpdateUser", "{\"accessKey\":\"YOUR_ACCESS_KEY\",\"userId\":" + userId + ",\"profilePic\":\"iVBORw0KGgo=\"}");
        Activity bioOnly = openEditProfile();
        type(bioOnly, R.id.bioView, "Only the bio");
        save(bioOnly);
        assertTrue(AppHost.runUntil(bioOnly::isFinishing, 20000));
        // A save that changes only the bio must keep the existing picture.
        assertFalse(signIn(prefs().getString("Email", ""), "secret1").getJSONArray("ResponseObject").getJSONObject(0)
                .getJSONObject("Person").isNull("ProfilePic"));
        Activity edit = openEditProfile();
        pickFromGallery(edit);
        edit.findViewById(R.id.userImageView).performClick();
        // Picking a picture and then choosing Remove Photo must send the removal, which leaves
        // ProfilePic null on the server.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // Remove Photo
        save(edit);
        assertTrue(AppHost.runUntil(edit::isFinishing, 20000));
        JSONObject user = signIn(prefs().getString("Email", ""), "secret1").getJSONArray("ResponseObject").getJSONObject(0);
        assertTrue(user.getJSONObject("Person").isNull("ProfilePic"));
    }

    // ---------------------------------------------------------------- 6. Settings, DMCA, Follow us

    @Test
    public void settingsDmcaAndFollowUsOpenFromTheDrawer() throws Exception {
        MainActivity app = startAppSignedOut();
        drawerRow(app, "Settings");
        // When signed out, Settings offers Login/Register.
        assertTrue(AppHost.texts(app).contains("Login/Register"));
        drawerRow(app, "DMCA");
        assertTrue(AppHost.texts(app).stream().anyMatch(t -> t.contains("Digital Millennium Copyright Act of 1998")));
        drawerRow(app, "Follow Us");
        java.util.Set<String> links = new java.util.HashSet<>();
        for (int id : new int[]{R.id.fbButton, R.id.twitterButton, R.id.instagramButton, R.id.googleButton, R.id.tumblrButton}) {
            app.findViewById(id).performClick();
            // Uses peek rather than get, which leaves the started intent in place for
            // AppHost.openStarted to open.
            Intent started = shadowOf(app).peekNextStartedActivity();
            Activity web = AppHost.openStarted(app);
            assertTrue(web instanceof WebViewActivity);
            WebView view = web.findViewById(R.id.webView);
            // Each button's WebViewActivity must load exactly the url extra it was started with.
            assertEquals(started.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
            assertTrue(started.getStringExtra("url").startsWith("http"));
            links.add(started.getStringExtra("url"));
        }
        // Five distinct links means no two buttons share an address.
        assertEquals(5, links.size());
    }
}
