package com.ixlalia.mixtapes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start on this machine (README): the stand-in server, then MainActivity under Robolectric
 * until the home screen's requests are answered. Prints the screen's texts and writes its picture to
 * target/screen.png. -Drow="Videos" clicks that drawer row (or nav_view item) and shows what opens.
 * Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity screen = AppHost.startApp();
        AppHost.runUntilLoaded(screen);
        String row = System.getProperty("row", "");
        if (!row.isEmpty()) {
            NavigationView nav = screen.findViewById(R.id.nav_view);
            android.view.MenuItem item = null;
            for (int i = 0; nav != null && i < nav.getMenu().size(); i++) {
                if (row.contentEquals(nav.getMenu().getItem(i).getTitle())) {
                    item = nav.getMenu().getItem(i);
                }
            }
            if (item != null) {
                nav.getMenu().performIdentifierAction(item.getItemId(), 0);
            } else {
                AppHost.click(screen.getWindow().getDecorView(), row);
            }
            Activity opened = AppHost.openStarted(screen);
            if (opened != null) {
                screen = opened;
            }
            AppHost.runUntilLoaded(screen);
        }
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : AppHost.texts(screen)) {
            System.out.println(text);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file.getAbsolutePath());
    }
}
