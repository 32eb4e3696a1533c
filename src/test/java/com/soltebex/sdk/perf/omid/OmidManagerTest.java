/*
 * Checks OmidManager's session life cycle against the OMID library under Robolectric.
 * registerSession stores the scripts and vendor for a view, createSession builds an AdSession from
 * them, and start, loaded, impression and remove show up in that session's event log. lastSession
 * reads the newest entry of AdSession.getSessions, so comparing sizes before and after a call
 * shows whether the call created a session. The second test checks the HTML rewritten by
 * injectOmidScript, and that a WebView session is typed HTML_DISPLAY.
 */
package com.soltebex.sdk.perf.omid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.iab.omid.library.madvertise.Omid;
import com.iab.omid.library.madvertise.adsession.AdSession;
import com.iab.omid.library.madvertise.adsession.CreativeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OmidManagerTest {

    /**
     * Throws if no session exists yet, so it is only called after a createSession that succeeded.
     */
    private static AdSession lastSession() {
        List<AdSession> sessions = AdSession.getSessions();
        return sessions.get(sessions.size() - 1);
    }

    @Test
    public void aSessionIsCreatedStartedSignalledAndFinishedPerView() {
        Application app = RuntimeEnvironment.getApplication();
        OmidManager manager = OmidManager.getInstance();
        manager.activate(app);
        assertTrue(Omid.isActive());

        // the session is found from the ad view or from any view that holds it
        FrameLayout root = new FrameLayout(app);
        View adView = new View(app);
        root.addView(adView);
        // The session is registered on adView, but createSession is called on its parent root and
        // still finds it.
        manager.registerSession(adView, false, "omidjs();", "https://verify.example/v.js", "vendor", "p=1", null, true);
        int before = AdSession.getSessions().size();
        manager.createSession(root);
        assertEquals(before + 1, AdSession.getSessions().size());
        AdSession session = lastSession();
        assertSame(adView, session.getAdView());
        assertEquals(CreativeType.NATIVE_DISPLAY, session.getCreativeType());

        // an impression counts only once the session is started, and only once
        manager.signalImpression(adView);
        manager.startSession(adView);
        manager.signalLoaded(adView);
        manager.signalImpression(adView);
        manager.signalImpression(adView);
        manager.removeSession(adView);
        manager.signalImpression(adView);
        assertEquals("[sessionStart, loaded, impression, sessionFinish]", session.getEvents().toString());

        // no OM script or no vendor: no session
        manager.registerSession(adView, true, null, "https://verify.example/v.js", "vendor", null, null, false);
        manager.registerSession(adView, true, "omidjs();", "https://verify.example/v.js", "", null, null, false);
        manager.createSession(adView);
        assertEquals(before + 1, AdSession.getSessions().size());
    }

    @Test
    public void htmlAdsGetTheOmScriptInjected() {
        Application app = RuntimeEnvironment.getApplication();
        OmidManager.getInstance().activate(app);
        WebView webView = new WebView(app);
        // The OM script is placed inline in a script tag at the end of head. The verification URL
        // is added as a script src just before </body>.
        String html = OmidManager.getInstance().injectOmidScript(webView, "<html><head></head><body>ad</body></html>",
                "omidjs();", "https://verify.example/service.js", "vendor");
        assertEquals("<html><head><script type=\"text/javascript\">omidjs();</script></head><body>ad"
                + "<script type=\"text/JavaScript\" src=\"https://verify.example/service.js\"></script></body></html>", html);
        OmidManager.getInstance().createSession(webView);
        OmidManager.getInstance().startSession(webView);
        OmidManager.getInstance().signalImpression(webView);
        assertEquals(CreativeType.HTML_DISPLAY, lastSession().getCreativeType());
        assertEquals("[sessionStart, impression]", lastSession().getEvents().toString());
        OmidManager.getInstance().removeSession(webView);
    }
}
