package com.britetro.skytv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.britetro.skytv.common.Global;
import com.britetro.skytv.network.ApiClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the server stand-in on a free port, over a copy of its catalogue that a test may change,
 * points the app at it, and waits with the main looper idled while real time passes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    static final List<String> serverLog = Collections.synchronizedList(new ArrayList<String>());
    static File catalogue;
    private static String serverUrl;

    @Before
    public void pointAppAtServer() throws IOException {
        if (serverUrl == null) {
            catalogue = File.createTempFile("catalogue", ".tsv");
            final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/server/StubServer.java", "0", catalogue.getPath()).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            serverUrl = "http://localhost:" + out.readLine().replace("listening on ", "") + "/api";
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = out.readLine()) != null; ) {
                        serverLog.add(line);
                    }
                } catch (IOException ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
        }
        Files.copy(new File("stubs/server/catalogue.tsv").toPath(), catalogue.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ApiClient.getInstance().setServerUrl(serverUrl);
        Global.moviesMode = 0;
        for (List<?> list : new List<?>[]{Global.movieCategories, Global.movieSeriesCategories, Global.theatreCategories,
                Global.wrestlingCategories, Global.showCategories, Global.allMovies, Global.allSeries, Global.years, Global.genres}) {
            list.clear();
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            idle(100);
            Thread.sleep(20);
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Intent waitForStarted(Activity activity) throws InterruptedException {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
