package com.soltebex.sdk.perf;

import static org.junit.Assert.assertTrue;

import com.soltebex.config.AdServerConfig;
import com.soltebex.sdk.perf.request.AdRequestThread;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.standin.AdServerStandIn;
import com.soltebex.standin.BluestackStandInServer;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Test helper: the ad server stand-in, a request run to its end, and the tracker hits it got. */
public class PerfMediaTesting {

    public final BluestackStandInServer server;
    public final AdServerStandIn adServer;

    public PerfMediaTesting() throws Exception {
        server = new BluestackStandInServer(new File("stubs/bluestack/dispatcher.json"));
        adServer = new AdServerStandIn(server, new File("stubs/adserver"));
        // This field is static, so it outlives this object. Every request built later in the same
        // JVM goes to adServer.
        AdServerConfig.adServerUrl = adServer.getAdServerUrl();
    }

    /** Runs the request on its thread; the response, or the exception the listener got. */
    public static Object run(MNGRequestBuilder builder) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        AdRequestThread thread = new AdRequestThread(builder, new AdRequestThread.RequestCallback() {
            @Override
            public void onTaskSucceed(MNGRequestAdResponse response) {
                result.set(response);
            }

            @Override
            public void onTaskFailed(Exception exc) {
                result.set(exc);
            }
        });
        thread.start();
        // Waits 20 s at most. If neither callback fires by then, run returns null rather than
        // throwing.
        thread.join(20000);
        return result.get();
    }

    /** Waits until a hit whose path and query start with the given text came; returns it. */
    public String awaitHit(String start) throws InterruptedException {
        // Up to 300 polls, 10 ms apart, so about 3 s before the assertion fails.
        for (int i = 0; i < 300; i++) {
            for (String hit : adServer.getHits()) {
                if (hit.startsWith(start)) {
                    return hit;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no hit " + start + " in " + adServer.getHits());
    }

    /**
     * Counts every hit so far whose path and query start with the given text, so a test can check
     * repeats.
     */
    public long count(String start) {
        return adServer.getHits().stream().filter(h -> h.startsWith(start)).count();
    }
}
