/*
 * Smoke run that walks the app from launch through at most five screens and saves each one as a
 * PNG; it asserts nothing and fails only if a step throws.
 */
package com.dorvafen.www.dorvafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dorvafen.www.dorvafen.myutils.uploadimage.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.StubServer;

/**
 * Starts the app in its host: the backend stand-in on 127.0.0.1, then MyApplication and MainActivity
 * under Robolectric; lets the splash run out and saves a PNG of each screen reached under
 * target/screens/. Run with `mvn test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start(0);
        // The backend property points the app's HTTP helper at the StubServer's own URL, so it
        // must be set before the first screen sends a request.
        System.setProperty(HttpUtil.BACKEND_PROPERTY, server.url());
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        save(screen, 1);
        // Advancing the main looper's clock by five seconds lets the splash's delayed work run and
        // start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // n counts screenshots: the loop stops once a screen starts nothing or after screen 5, so
        // at most four screens follow MainActivity.
        for (int n = 2; next != null && n < 6; n++) {
            screen = TestSupport.start(next);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            save(screen, n);
            next = shadowOf(screen).getNextStartedActivity();
        }
        server.stop();
    }

    private static void save(Activity screen, int n) throws Exception {
        View root = screen.getWindow().getDecorView();
        // A decor view with zero width or height makes createBitmap throw, so this relies on
        // setup() having laid the window out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, screen 1 of MainActivity is saved as target/screens/1-MainActivity.png.
        File file = new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file);
    }
}
