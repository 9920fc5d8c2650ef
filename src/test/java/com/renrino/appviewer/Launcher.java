/*
 * Launches the real MainActivity under Robolectric, either plain or with a URL to view, and lets
 * it run for three seconds of looper time. It then saves a picture of its window and prints the
 * active tab's title and address. The single test asserts nothing; its output is the PNG and the
 * console lines.
 */
package com.renrino.appviewer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app (left out of the default test run): mvn test -Dtest=Launcher [-Durl=http://...]
 * A URL is handed in as an ACTION_VIEW intent. Writes target/launcher.png and prints the active
 * tab's title and URL.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        String url = System.getProperty("url", "");
        Intent intent = url.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Three seconds of looper time let the startup work and delayed tasks run before the
        // window is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View window = activity.getWindow().getDecorView();
        // The bitmap matches the size of the laid-out decor view, and NATIVE graphics mode makes
        // draw produce real pixels.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File png = new File("target", "launcher.png");
        // Creates the target directory if it is missing, so that the stream can open.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        BrowserObject tab = activity.controller.browserObjects.getActiveObject();
        // Prefers the WebView's current URL, and falls back to the tab's stored URL when there is
        // no WebView or it reports none.
        String page = tab.getBrowser() != null && tab.getBrowser().getUrl() != null ? tab.getBrowser().getUrl() : tab.getWeburl();
        System.out.println("Screenshot: " + png.getAbsolutePath());
        System.out.println("Title: " + tab.getWebtitle());
        System.out.println("URL: " + page);
    }
}
