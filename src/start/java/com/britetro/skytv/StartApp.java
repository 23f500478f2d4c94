/*
 * Drives the launcher activity through its full lifecycle under Robolectric, with native graphics
 * and a 1280 by 720 landscape mdpi screen. It then reads the clock labels and both poster rows by
 * view id and draws the decor view into a PNG. The helpers only read what is on screen, so the
 * printout is complete only if the activity finished its loads within the wait loop.
 */
package com.britetro.skytv;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.britetro.skytv.adapter.PosterAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way its host does: Robolectric creates the real Application and the launcher,
 * MainActivity, which loads from the server at the address in strings.xml (the stand-in, started
 * first). After its start loads it prints what the home screen shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loop waits about ten seconds in all: each pass runs main-looper tasks due within 100
        // ms, then sleeps so background threads can post their results for the next pass.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Date and day are joined with no separator because the day label carries its own leading
        // space, which MainActivityTest's pattern for tvDay expects.
        System.out.println("Clock: " + text(home, R.id.tvTime) + "  " + text(home, R.id.tvDate) + text(home, R.id.tvDay));
        System.out.println("Latest Series: " + titles(home, R.id.latest_series));
        System.out.println("Latest Movies: " + titles(home, R.id.latest_movies));
        View window = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window
        // at the configured screen size.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static String titles(MainActivity home, int id) {
        PosterAdapter adapter = (PosterAdapter) ((RecyclerView) home.findViewById(id)).getAdapter();
        StringBuilder titles = new StringBuilder();
        // A row whose adapter was never set prints as an empty string instead of failing.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            titles.append(i == 0 ? "" : ", ").append(adapter.getItem(i).getTitle());
        }
        return titles.toString();
    }
}
