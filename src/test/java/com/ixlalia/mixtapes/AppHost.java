package com.ixlalia.mixtapes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlalia.mixtapes.Services.MusicService;
import com.ixlalia.mixtapes.server.MixtapeServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric: the stand-in server on this machine, Common's
 * setting pointed at it, and the main looper run while the app's requests are answered.
 */
public final class AppHost {
    private static MixtapeServer server;
    /** The activities opened since the app last started; a new start ends them, as a new process would. */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    private AppHost() {
    }

    /** Starts the stand-in server once per test JVM and points Common.getUrl() at it. */
    public static MixtapeServer server() throws IOException {
        if (server == null) {
            server = MixtapeServer.start(0);
        }
        System.setProperty("mixtapes.url", server.url());
        return server;
    }

    /**
     * A new account on the stand-in server, stored in MyPrefsFile under the keys LogInDialog writes on
     * sign-in, as a user who signed in before the test. Returns the user's id.
     */
    public static String signedIn() throws IOException {
        String email = "user" + System.nanoTime() + "@mail.example";
        try {
            JSONObject user = post("SignUp", "{\"accessKey\":\"YOUR_ACCESS_KEY\",\"email\":\"" + email
                    + "\",\"password\":\"secret1\",\"username\":\"" + email.split("@")[0] + "\"}")
                    .getJSONArray("ResponseObject").getJSONObject(0);
            RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0).edit()
                    .putString("username", user.getString("Username"))
                    .putString("password", "secret1")
                    .putString("Email", email)
                    .putString("UserId", user.getString("Id"))
                    .commit();
            return user.getString("Id");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** GETs a method of the stand-in server with the app's access key and returns its "d" object. */
    public static JSONObject get(String method, String query) throws IOException {
        try (InputStream in = new URL(server().url() + "/Services/MixtapeService.svc/" + method
                + "?accesskey=YOUR_ACCESS_KEY&" + query).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("d");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** POSTs a JSON body to a method of the stand-in server and returns its "d" object. */
    public static JSONObject post(String method, String body) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL(server().url() + "/Services/MixtapeService.svc/" + method).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = post.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("d");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Starts the app's launcher as the system would, with the drawer tab and player state of a fresh process. */
    public static MainActivity startApp() throws IOException {
        server();
        for (ActivityController<? extends Activity> controller : opened) {
            try {
                controller.destroy();
            } catch (RuntimeException e) {
                // An earlier test's screen that cannot end cleanly ends anyway with its process.
            }
        }
        opened.clear();
        MainActivity.checkTab = "";
        MusicService.IS_PLAYING = false;
        return (MainActivity) open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Creates, starts and resumes the activity for the intent, as the system does when it is started. */
    public static Activity open(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Opens the activity that the given one asked to start last, or returns null if it asked none. */
    public static Activity openStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return open(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, letting background requests answer, until done holds or the time is up. */
    public static boolean runUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the main looper until no visible text says "Loading..." any more. */
    public static boolean runUntilLoaded(Activity activity) {
        return runUntil(() -> !texts(activity).contains("Loading..."), 30000);
    }

    /** The texts shown on the activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && !isControlWord((TextView) view)) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** A word laid over a placeholder image control (a string word_*, on a view without id) names it: no content. */
    private static boolean isControlWord(TextView view) {
        if (view.getId() != View.NO_ID) {
            return false;
        }
        try {
            for (Field word : R.string.class.getFields()) {
                if (word.getName().startsWith("word_")
                        && view.getResources().getString(word.getInt(null)).contentEquals(view.getText())) {
                    return true;
                }
            }
            return false;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the clickable view that shows the given text, or its nearest clickable parent. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
