/*
 * The factory keeps a placement's request state: the format with its frame or fullscreen flag, the
 * preference, the server list with the index of the next server, and the adapter now serving. load
 * fetches the list on a new thread and posts it to mHandler, and nextServer then creates and asks
 * the adapters one by one. Each adapter it asks reports to its own Relay, which passes results on
 * only while that adapter is mAdapter, so a released or replaced adapter can't reach the app's
 * listeners. mRequest numbers the requests, so a server list that arrives after a newer load or
 * after releaseMemory is dropped. Show and ready calls go to the serving adapter.
 */
package com.soltebex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.soltebex.config.AdServerConfig;
import com.soltebex.exceptions.MAdvertiseException;
import com.soltebex.listener.MAdvertiseRewardedVideoListener;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.listener.MNGInfeedListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.listener.MNGSyncListener;
import com.soltebex.sdk.perf.omid.OmidManager;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.models.MAdvertiseVideoReward;
import com.soltebex.util.AdLog;
import com.soltebex.util.AdRequestType;
import com.soltebex.util.DebugSettings;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import tv.sync.syncdisplay.display.DisplayPermissionDelegate;

/**
 * Bluestack's entry point and mediation dispatcher. For a placement ("/appId/placement") it asks the dispatcher
 * (AdServerConfig.DispatcherUrls) for the placement's servers, then creates each server's adapter (a class of
 * com.soltebex.adapter named by the server) in order and asks it for the ad; a failure or a time-out moves on to the next
 * server, and the placement fails when none is left. The serving adapter's results reach this factory's listeners.
 */
public class SolteBexFactory extends SolteBexAdapter {

    /**
     * Adapter names from the dispatcher are looked up under this package; for example, adapter "X"
     * loads com.soltebex.adapter.X.
     */
    private static final String ADAPTER_PACKAGE = "com.soltebex.adapter.";
    /**
     * Shared by every factory: null until initialize runs, and sent in every dispatcher URL.
     */
    private static String sAppId;

    private String mPlacementId;
    private MNGFrame mFrame;
    private MAdvertiseInfeedFrame mInfeedFrame;
    private MNGPreference mPreference;
    private boolean mFullscreen;
    /**
     * Starts empty, so nextServer on a new or released factory finds no server.
     */
    private List<MNGServer> mServers = new ArrayList<>();
    /**
     * Index of the next server to ask. It moves forward before the adapter is created, so a server
     * whose adapter fails to create is skipped for good.
     */
    private int mNextServer;
    /**
     * The adapter whose results count: each Relay compares itself against it, and releaseAdapter
     * sets it to null.
     */
    private SolteBexAdapter mAdapter;
    /**
     * Kept so that adapters created later also get the delegate.
     */
    private DisplayPermissionDelegate mSyncDelegate;
    /**
     * Increased by each load and by releaseMemory; a fetched list is used only if its number is
     * still the current one.
     */
    private int mRequest;

    public SolteBexFactory(Activity activity) {
        // The factory passes empty parameters and the main looper's handler to the base; the
        // height starts at 0 until a banner or infeed load sets it.
        super(new HashMap<String, String>(), activity, new Handler(Looper.getMainLooper()), 0);
    }

    public static boolean isInitialized() {
        return sAppId != null;
    }

    /**
     * Must run before any load, because load builds the dispatcher URL from sAppId.
     */
    public static void initialize(Context context, String appId) {
        sAppId = appId;
        OmidManager.getInstance().activate(context);
    }

    public void setPlacementId(String placementId) {
        mPlacementId = placementId;
    }

    public void loadBanner(MNGFrame frame, MNGPreference preference) {
        mFrame = frame;
        // Set before load so that createAdapter passes the frame height to each adapter's
        // constructor.
        mPreferredHeightDP = frame.getHeight();
        load(AdRequestType.SolteBexTypeBanner, preference);
    }

    public void loadInfeed(MAdvertiseInfeedFrame frame, MNGPreference preference) {
        mInfeedFrame = frame;
        mPreferredHeightDP = frame.getHeight();
        load(AdRequestType.SolteBexTypeInfeed, preference);
    }

    public void loadInterstitial(MNGPreference preference, boolean fullscreen) {
        mFullscreen = fullscreen;
        load(AdRequestType.SolteBexTypeInterstitial, preference);
    }

    public void loadNative(MNGPreference preference) {
        load(AdRequestType.SolteBexTypeNative, preference);
    }

    @Override
    public boolean loadSync(MNGPreference preference) {
        load(AdRequestType.SolteBexTypeSync, preference);
        // Always true, because the result comes through the sync listener and not through this
        // return value.
        return true;
    }

    /** Fetches the placement's servers off the main thread, then walks them on the main thread. */
    protected void load(AdRequestType requestType, MNGPreference preference) {
        // Set first, so a failure below is dispatched in this format.
        setRequestType(requestType);
        // A null preference is replaced by a default one, so request can read getAdChoicePosition.
        mPreference = preference != null ? preference : new MNGPreference();
        // This call's number; a later load or releaseMemory changes mRequest, and this call's list
        // is then ignored.
        final int request = ++mRequest;
        final String url;
        try {
            // For example, the placement "/123/home" is sent as ?s=%2F123%2Fhome; an unset
            // placement is sent as the text "null".
            url = AdServerConfig.DispatcherUrls.adRequestUrl(sAppId) + "?s=" + URLEncoder.encode(String.valueOf(mPlacementId), "UTF-8");
        } catch (Exception e) {
            // Fails at once, on the calling thread, without asking any server.
            requestDidFail(e);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network I/O runs here, off the main thread; errors come back as an empty or
                // partial list, never as an exception.
                final List<MNGServer> servers = fetchServers(url);
                // The walk over servers, and every call into an adapter, run on mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A stale list: a newer load or releaseMemory has happened since, so
                        // nothing is done.
                        if (request == mRequest) {
                            mServers = servers;
                            mNextServer = 0;
                            nextServer();
                        }
                    }
                });
            }
        }).start();
    }

    private List<MNGServer> fetchServers(String url) {
        List<MNGServer> servers = new ArrayList<>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read time-outs both use the ad time-out, so a slow fetch can take longer
            // than either one alone.
            connection.setConnectTimeout(AdServerConfig.timeoutSeconds * 1000);
            connection.setReadTimeout(AdServerConfig.timeoutSeconds * 1000);
            try {
                // Expects a JSON object with a "servers" array; a missing key throws and leaves
                // the list empty.
                JSONArray list = new JSONObject(MNGUtils2.readStream(connection.getInputStream())).getJSONArray("servers");
                for (int i = 0; i < list.length(); i++) {
                    // An exception part-way through keeps the servers parsed before it.
                    servers.add(parseServer(list.getJSONObject(i)));
                }
            } finally {
                // Runs even when parsing throws.
                connection.disconnect();
            }
        } catch (Exception e) {
            // The error is only logged; an empty list then makes the request fail with "No ad".
            AdLog.logMessage(TAG, "Dispatcher: no server list for " + mPlacementId + ": " + e);
        }
        return servers;
    }

    private static MNGServer parseServer(JSONObject json) {
        // Every parameter value becomes a string: the number 5 becomes "5", and a nested object
        // becomes its JSON text.
        HashMap<String, String> parameters = new HashMap<>();
        JSONObject jsonParameters = json.optJSONObject("parameters");
        if (jsonParameters != null) {
            for (Iterator<String> keys = jsonParameters.keys(); keys.hasNext(); ) {
                String key = keys.next();
                parameters.put(key, jsonParameters.optString(key));
            }
        }
        List<MNGServer> subServers = new ArrayList<>();
        // Nested servers are parsed the same way, to any depth, and stored in the MNGServer.
        JSONArray jsonServers = json.optJSONArray("servers");
        for (int i = 0; jsonServers != null && i < jsonServers.length(); i++) {
            subServers.add(parseServer(jsonServers.optJSONObject(i)));
        }
        return new MNGServer(json.optString("adapter"), parameters, subServers);
    }

    // Asks the next servers in turn until one takes the request; fails the request when none is left
    private void nextServer() {
        // Drops the adapter that failed before the next one is asked.
        releaseAdapter();
        while (mNextServer < mServers.size()) {
            // The post-increment moves the index past this server whatever happens to it.
            MNGServer server = mServers.get(mNextServer++);
            SolteBexAdapter adapter = createAdapter(server);
            // No class or no suitable constructor, so the walk goes on to the next server.
            if (adapter == null) {
                continue;
            }
            // Set before the request, so the adapter's Relay already counts as serving if the
            // adapter reports during createX.
            mAdapter = adapter;
            // a result told during the request has already moved the walk on
            if (request(adapter) || mAdapter != adapter) {
                // Either the adapter took the request and will answer through its Relay, or its
                // answer has already been handled.
                return;
            }
            AdLog.log(TAG, server.getAdapterName() + " can't serve " + mPlacementId);
            // The adapter declined without reporting anything, so it is released and the next
            // server is tried.
            releaseAdapter();
        }
        // Reached when the list is empty or every server was skipped or declined; the failure goes
        // to this factory's own listener for the format.
        requestDidFail(new MAdvertiseException("No ad for " + mPlacementId));
    }

    private SolteBexAdapter createAdapter(MNGServer server) {
        try {
            // A missing class, and any other failure, lands in the catch below and gives null.
            Class<?> adapterClass = Class.forName(ADAPTER_PACKAGE + server.getAdapterName());
            try {
                // Tries the (HashMap, Context, Handler, int) constructor first. Adapters share
                // this factory's handler, so their time-outs and results run on the same thread.
                return (SolteBexAdapter) adapterClass.getConstructor(HashMap.class, Context.class, Handler.class, int.class)
                        .newInstance(server.getParameter(), mContext, mHandler, mPreferredHeightDP);
            } catch (NoSuchMethodException e) {
                // Fallback for adapters whose constructor takes the whole MNGServer, nested
                // servers included.
                return (SolteBexAdapter) adapterClass.getConstructor(MNGServer.class, Context.class, Handler.class, int.class)
                        .newInstance(server, mContext, mHandler, mPreferredHeightDP);
            }
        } catch (Exception | LinkageError e) {
            // LinkageError is caught as well, for example NoClassDefFoundError when a network's
            // library is missing from the app.
            AdLog.logMessage(TAG, "No adapter " + server.getAdapterName() + ": " + e);
            return null;
        }
    }

    private boolean request(SolteBexAdapter adapter) {
        // The adapter's format drives its own requestDidFail, so a time-out there reaches the
        // Relay's matching fail method.
        adapter.setRequestType(mAdsType);
        adapter.setDebugMode(new DebugSettings(mContext).isDebugEnabled());
        adapter.setAdChoicePosition(mPreference.getAdChoicePosition());
        // One Relay per attempt, bound to this adapter, fills every listener role.
        Relay relay = new Relay(adapter);
        adapter.setBannerListener(relay);
        adapter.setInterstitialListener(relay);
        adapter.setNativeListener(relay);
        adapter.setInfeedListener(relay);
        adapter.setRewardedVideoListener(relay);
        adapter.setSyncListener(relay);
        adapter.setClickListener(relay);
        // A delegate set earlier is handed on before the load starts.
        if (mSyncDelegate != null) {
            adapter.setSyncDisplayDelegate(mSyncDelegate);
        }
        switch (mAdsType) {
            case SolteBexTypeBanner:
                return adapter.createBanner(mFrame, mPreference);
            case SolteBexTypeInfeed:
                return adapter.createInfeed(mInfeedFrame, mPreference);
            case SolteBexTypeInterstitial:
                return adapter.createInterstitial(mPreference, mFullscreen);
            case SolteBexTypeNative:
                // Native requests are always made with isNativeBanner set to false.
                return adapter.createNative(mPreference, false);
            case SolteBexTypeVideo:
                return adapter.createRewardedVideo(mPreference);
            // SolteBexTypeSync, and any other format, uses loadSync.
            default:
                return adapter.loadSync(mPreference);
        }
    }

    private void releaseAdapter() {
        if (mAdapter != null) {
            SolteBexAdapter adapter = mAdapter;
            // Cleared before releaseMemory, so any callback the adapter makes while releasing is
            // no longer serving and is dropped.
            mAdapter = null;
            adapter.releaseMemory();
        }
    }

    @Override
    public boolean isInterstitialReady() {
        // False while no adapter is serving, for example before a load or after every server has
        // failed.
        return mAdapter != null && mAdapter.isInterstitialReady();
    }

    @Override
    public boolean displayInterstitial() {
        return mAdapter != null && mAdapter.displayInterstitial();
    }

    @Override
    public boolean isRewardedVideoReady() {
        return mAdapter != null && mAdapter.isRewardedVideoReady();
    }

    @Override
    public boolean showRewardedVideo() {
        return mAdapter != null && mAdapter.showRewardedVideo();
    }

    @Override
    public void processSyncAudioBuffer(byte[] buffer) {
        if (mAdapter != null) {
            mAdapter.processSyncAudioBuffer(buffer);
        }
    }

    @Override
    public void setSyncDisplayDelegate(DisplayPermissionDelegate delegate) {
        // Stored even when no adapter exists, so request can hand it to the next one.
        mSyncDelegate = delegate;
        if (mAdapter != null) {
            mAdapter.setSyncDisplayDelegate(delegate);
        }
    }

    @Override
    public void releaseMemory() {
        // Invalidates any server list still being fetched.
        mRequest++;
        // Any walk still running finds no further server.
        mServers = new ArrayList<>();
        releaseAdapter();
        // Runs last: it clears this factory's own timer and listeners, so nothing reaches the app
        // after this.
        super.releaseMemory();
    }

    /** Hands the serving adapter's results on to the factory's listeners; a failure moves on to the next server. */
    private class Relay implements MNGBannerListener, MNGInterstitialListener, MNGNativeListener, MNGInfeedListener,
            MAdvertiseRewardedVideoListener, MNGSyncListener, MNGClickListener {

        /**
         * The adapter this Relay was made for, compared by identity with mAdapter.
         */
        private final SolteBexAdapter mFrom;
        /**
         * True once this adapter's load was passed on while it was serving; it decides how a later
         * failure is handled.
         */
        private boolean mLoaded;

        Relay(SolteBexAdapter from) {
            mFrom = from;
        }

        private boolean serving() {
            // False once the walk has moved on or the factory has been released.
            return mAdapter == mFrom;
        }

        private boolean loaded() {
            // Records the load only while serving, so a load from a replaced adapter is neither
            // counted nor passed on.
            mLoaded = serving();
            return mLoaded;
        }

        // before the ad loaded, a failure moves on to the next server; after, it is the ad's (e.g. a show error)
        private void failed(Exception exception) {
            // A loaded ad's failure reaches the app through the factory's requestDidFail, in the
            // current format; a failure from an adapter that is no longer serving is dropped.
            if (serving() && mLoaded) {
                requestDidFail(exception);
            } else if (serving()) {
                AdLog.log(TAG, mFrom.getClass().getSimpleName() + " failed: " + exception.getMessage());
                // Trace: with servers [A, B], if A fails before loading, nextServer releases A and
                // asks B; if B fails too, "No ad" is reported.
                nextServer();
            }
        }

        @Override
        public void bannerDidLoad(View view, int preferredHeightDP) {
            if (loaded()) {
                // SolteBexFactory.this selects the factory's dispatcher rather than this class's
                // listener method of the same name.
                SolteBexFactory.this.bannerDidLoad(view, preferredHeightDP);
            }
        }

        @Override
        public void bannerDidFail(Exception exception) {
            failed(exception);
        }

        @Override
        public void bannerResize(MNGFrame frame) {
            // Resize has no dispatcher, so it goes straight to the factory's banner listener.
            if (serving() && mBannerListener != null) {
                mBannerListener.bannerResize(frame);
            }
        }

        @Override
        public void interstitialDidLoad() {
            if (loaded()) {
                SolteBexFactory.this.interstitialDidLoad();
            }
        }

        @Override
        public void interstitialDidFail(Exception exception) {
            failed(exception);
        }

        @Override
        public void interstitialDisappear() {
            if (serving()) {
                SolteBexFactory.this.interstitialDisappear();
            }
        }

        @Override
        public void nativeObjectDidLoad(MNGNativeObject nativeObject) {
            if (loaded()) {
                SolteBexFactory.this.nativeObjectDidLoad(nativeObject);
            }
        }

        @Override
        public void nativeObjectDidFail(Exception exception) {
            failed(exception);
        }

        @Override
        public void infeedDidLoad(View view, int preferredHeightDP) {
            if (loaded()) {
                SolteBexFactory.this.infeedDidLoad(view, preferredHeightDP);
            }
        }

        @Override
        public void infeedDidFail(Exception exception) {
            failed(exception);
        }

        @Override
        public void onRewardedVideoLoaded() {
            if (loaded()) {
                // The inherited rewarded-video dispatchers have names that differ from the
                // listener methods, so no qualifier is needed.
                rewardedVideoLoaded();
            }
        }

        @Override
        public void onRewardedVideoError(Exception exception) {
            failed(exception);
        }

        @Override
        public void onRewardedVideoAppeared() {
            // Show events are passed on while the adapter is serving, whether or not the Relay
            // recorded a load.
            if (serving()) {
                rewardedVideoAppeared();
            }
        }

        @Override
        public void onRewardedVideoClicked() {
            if (serving()) {
                rewardedVideoClicked();
            }
        }

        @Override
        public void onRewardedVideoCompleted(MAdvertiseVideoReward reward) {
            if (serving()) {
                rewardedVideoCompleted(reward);
            }
        }

        @Override
        public void onRewardedVideoClosed() {
            if (serving()) {
                rewardedVideoClosed();
            }
        }

        @Override
        public void syncDidLoad(View view) {
            if (loaded()) {
                SolteBexFactory.this.syncDidLoad(view);
            }
        }

        @Override
        public void syncDidFail(Exception exception) {
            failed(exception);
        }

        @Override
        public void onAdClicked() {
            if (serving()) {
                SolteBexFactory.this.onAdClicked();
            }
        }
    }
}
