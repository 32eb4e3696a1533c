package com.soltebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.smartadserver.android.library.ui.SASInterstitialActivity;

import com.soltebex.config.AdServerConfig;
import com.soltebex.standin.BluestackStandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: the dispatcher stand-in serving the given lists, and waiting on the main looper. */
public class BluestackTesting {

    /**
     * Writes the lists to a temporary JSON file, turning ' into " so the Java strings stay
     * readable; no value may hold a '. It also points the static dispatcherUrl at the new server,
     * so every factory created afterwards asks it.
     */
    public static BluestackStandInServer dispatcher(String lists) throws Exception {
        File file = File.createTempFile("dispatcher", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), lists.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        BluestackStandInServer server = new BluestackStandInServer(file);
        AdServerConfig.dispatcherUrl = server.getUrl();
        return server;
    }

    /** Runs the main looper (its clock 50 ms per turn, so time-outs come) until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Allows at most 500 turns: about 5 s of real sleep and 25 s of looper time. The sleep
        // gives network answers real time to arrive.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Opens the full-screen ad the activity started (the Smart stand-in's). */
    public static ActivityController<SASInterstitialActivity> openAd(Activity from) {
        // getNextStartedActivity takes the intent off the queue, so each started ad can be opened
        // only once.
        return Robolectric.buildActivity(SASInterstitialActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** Runs the main looper through the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
