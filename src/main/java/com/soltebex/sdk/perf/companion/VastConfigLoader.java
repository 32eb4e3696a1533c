/*
 * Turns a VAST XML response into a single playable video configuration, following wrapper ads down
 * to inline ads. parse captures the ad size, context and request builder, then parseVast handles
 * the ads flagged as first. Inline ads go to buildConfiguration. Wrappers go to resolveWrapper,
 * which fetches the wrapper's ad tag with a child loader one level deeper, after which the
 * wrapper's impression, linear, error and companion data are layered onto the child's result. One
 * error-tracker list is passed by reference from parent to child and appended to at each wrapper,
 * so errors reported at any depth reach every enclosing wrapper's error trackers.
 */
package com.soltebex.sdk.perf.companion;

import android.content.Context;
import android.text.TextUtils;

import com.soltebex.sdk.perf.request.AbstractAdRequest;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.request.RequestException;
import com.soltebex.sdk.perf.vast.util.CompanionAd;
import com.soltebex.sdk.perf.vast.util.CreativeList;
import com.soltebex.sdk.perf.vast.util.MNGAdData;
import com.soltebex.sdk.perf.vast.util.MNGCompanionAdConfiguration;
import com.soltebex.sdk.perf.vast.util.MNGMediaFile;
import com.soltebex.sdk.perf.vast.util.MNGTracker;
import com.soltebex.sdk.perf.vast.util.MNGVastAd;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;
import com.soltebex.sdk.perf.vast.util.VastError;
import com.soltebex.sdk.perf.vast.util.VastInlineAd;
import com.soltebex.sdk.perf.vast.util.VastParser;
import com.soltebex.sdk.perf.vast.util.VastWrapperAd;

import java.util.ArrayList;
import java.util.List;

public class VastConfigLoader extends AbstractAdRequest<MNGVastConfiguration> {
    /**
     * Set in parse and reused for wrapper fetches, so resolveWrapper works only after parse has
     * run.
     */
    private MNGRequestBuilder requestBuilder;
    private Context context;
    private int videoWidth, videoHeight;
    /**
     * Zero for the top-level response, plus one for each wrapper followed.
     */
    private int wrapperDepth;
    /**
     * Shared error-tracker list: a child loader receives its parent's list, not a copy, and
     * appends to it.
     */
    private List<MNGTracker> trackers;

    public VastConfigLoader() {
        super();
        trackers = new ArrayList<>();
    }

    /**
     * Used for wrapper fetches; trackers is the parent's accumulating list and wrapperDepth is the
     * parent's depth plus one.
     */
    public VastConfigLoader(List<MNGTracker> trackers, int wrapperDepth) {
        this.trackers = trackers;
        this.wrapperDepth = wrapperDepth;
    }

    private MNGVastConfiguration buildConfiguration(VastInlineAd inline, List<MNGTracker> wrapperTrackers) {
        final List<MNGAdData> adDataList = inline.getCreatives().getLinearAds();

        // The first linear ad with a media file suited to the ad width and height wins, and ads
        // with none are skipped. A null result means no linear ad qualified.
        for (MNGAdData adData : adDataList) {
            final MNGMediaFile mediaFile = adData.getBestMediaFile(this.videoWidth, this.videoHeight, context);
            if (mediaFile == null) {
                continue;
            }

            MNGVastConfiguration config = new MNGVastConfiguration();
            config.mergeAd(adData);
            config.addImpressionTrackers(inline.getImpressionTrackers());
            config.setClickThroughUrl(adData.getClickThroughUrl());
            config.setMediaFile(mediaFile);
            config.setVerification(inline.getVerification());
            // Error trackers are added in this order: the linear ad's own, then those collected
            // from enclosing wrappers, then the inline ad's.
            config.addErrorTrackers(adData.getTrackers());
            config.addErrorTrackers(wrapperTrackers);
            config.addErrorTrackers(inline.getTrackers());
            CreativeList creatives = inline.getCreatives();
            // Companions are chosen separately for portrait and landscape from the inline ad's
            // creatives.
            config.setPortraitCompanionAd(creatives.selectCompanion(videoWidth, videoHeight, CompanionAd.Orientation.PORTRAIT, context));
            config.setLandscapeCompanionAd(creatives.selectCompanion(videoWidth, videoHeight, CompanionAd.Orientation.LANDSCAPE, context));
            return config;
        }

        return null;
    }

    private MNGVastConfiguration resolveWrapper(String adTagUri, List<MNGTracker> wrapperTrackers) {
        // An empty or null ad tag gives up on this wrapper, and parseVast then tries the next ad.
        if (TextUtils.isEmpty(adTagUri)) {
            return null;
        }
        // stop following wrappers after five levels
        if (wrapperDepth >= 5) {
            return null;
        }
        // The child loader runs a full fetch and parse of the ad tag with this builder's size and
        // context. With the top response at depth 0, loaders down to depth 5 fetch, and wrappers
        // found at depth 5 are dropped.
        try {
            VastConfigLoader loader = new VastConfigLoader(wrapperTrackers, wrapperDepth + 1);
            return loader.fetch(adTagUri, requestBuilder);
        } catch (RequestException e) {
            // A failed request reports the wrapper timeout error to all collected error trackers
            // and yields null.
            TrackingEventSender.getInstance().sendTrackingEvents(wrapperTrackers, VastError.VAST_WRAPPER_TIMEOUT_ERROR, null, null, context, null);
            return null;
        }
    }

    private MNGVastConfiguration parseVast(String xml, List<MNGTracker> wrapperTrackers) {
        try {
            final VastParser parser = new VastParser();
            parser.parse(xml);

            // An empty response is reported as no-ads when it was reached through a wrapper, and
            // as an undefined error at the top level.
            if (parser.getAds().isEmpty()) {
                if (wrapperTrackers != null) {
                    final VastError code;
                    if (wrapperDepth > 0) {
                        code = VastError.VAST_NO_ADS_RESPONSE_ERROR;
                    } else {
                        code = VastError.VAST_UNDEFINED_ERROR;
                    }
                    TrackingEventSender.getInstance().sendTrackingEvents(wrapperTrackers, code, null, null, context, null);
                }
                return null;
            }

            for (MNGVastAd ad : parser.getAds()) {
                // Only ads flagged as first are considered.
                if (!ad.isFirstAd()) {
                    continue;
                }

                if (ad.hasInLine()) {
                    final MNGVastConfiguration configuration = buildConfiguration(ad.getInLine(), wrapperTrackers);
                    // An inline ad without a usable media file does not end the search; the loop
                    // goes on to the next ad.
                    if (configuration != null) {
                        return configuration;
                    }
                } else if (ad.hasWrapper()) {
                    final VastWrapperAd wrapper = ad.getWrapper();
                    // Appended before resolving, so the child loader, which shares this list, also
                    // reports its errors to this wrapper's trackers.
                    wrapperTrackers.addAll(ad.getWrapper().getErrorTrackers());

                    final MNGVastConfiguration configuration = resolveWrapper(wrapper.getAdTagUri(), wrapperTrackers);
                    // If the wrapper chain yielded nothing, the next ad is tried.
                    if (configuration == null) {
                        continue;
                    }

                    // The wrapper's trackers and linear data are added on top of the child result,
                    // so impressions from every wrapper level accumulate.
                    configuration.addImpressionTrackers(wrapper.getImpressionTrackers());
                    configuration.mergeAds(wrapper.getCreatives().getLinearAds());
                    configuration.addErrorTrackers(wrapper.getTrackers());

                    // There is one special case : if the Wrapper Ad has Companion Ads, but the sub-vast did not have any companies, we must "not override"
                    //    any of these companion ads.
                    //  - However, We may need to push new click / creative view tracker attached to this wrapper to the correct companion ad element.
                    if (!configuration.hasCompanionAds()) {
                        // The child result had no companions, so the wrapper's own companions are
                        // selected for both orientations.
                        CreativeList creatives = wrapper.getCreatives();
                        configuration.setPortraitCompanionAd(creatives.selectCompanion(videoWidth, videoHeight, CompanionAd.Orientation.PORTRAIT, context));
                        MNGCompanionAdConfiguration landscapeConfig = creatives.selectCompanion(videoWidth, videoHeight, CompanionAd.Orientation.LANDSCAPE, context);
                        configuration.setLandscapeCompanionAd(landscapeConfig);
                        configuration.setLandscapeCompanionAd(landscapeConfig);
                    } else {
                        // When the child result has companions they are kept, and only the wrapper
                        // companions without resource content pass their click and creative-view
                        // trackers to both orientations.
                        MNGCompanionAdConfiguration portraitConfig = configuration.getPortraitCompanionAd(); // the config for the provided wrapper in sub-vast.
                        MNGCompanionAdConfiguration landscapeConfig = configuration.getLandscapeCompanionAd();
                        // Trackers are attached only when both orientations have a companion; if
                        // either is missing, the wrapper's companion trackers are dropped.
                        if (portraitConfig != null && landscapeConfig != null) {
                            for (CompanionAd aProvidedWrapperCompanion : wrapper.getCreatives().getCompanionAds()) { // get the companion ads of the wrapper itself.
                                if (!aProvidedWrapperCompanion.getResource().hasContent()) {
                                    portraitConfig.addClickTrackers(aProvidedWrapperCompanion.getClickTrackers()); // attach the click trackers.
                                    portraitConfig.addCreativeViewTrackers(aProvidedWrapperCompanion.getCreativeViewTrackers()); // attach the creative view trackers.
                                    landscapeConfig.addClickTrackers(aProvidedWrapperCompanion.getClickTrackers()); // attach the click trackers.
                                    landscapeConfig.addCreativeViewTrackers(aProvidedWrapperCompanion.getCreativeViewTrackers()); // attach the creative view trackers.
                                }
                            }
                        }
                    }
                    return configuration;
                }
            }

            // Reached when no first ad produced a configuration.
            return null;
        } catch (Exception e) {
            // Any exception thrown while parsing or building is reported as a parsing error to the
            // collected error trackers, and null is returned.
            TrackingEventSender.getInstance().sendTrackingEvents(wrapperTrackers, VastError.VAST_PARSING_ERROR, null, null, context, null);
            return null;
        }
    }

    @Override
    public MNGVastConfiguration parseEmpty() {
        // An empty response yields no configuration.
        return null;
    }

    @Override
    public MNGVastConfiguration parse(String response, MNGRequestBuilder builder) {
        // These must be set before parseVast, because buildConfiguration and resolveWrapper read
        // them.
        this.videoHeight = builder.getAdHeight();
        this.videoWidth = builder.getAdWidth();
        this.requestBuilder = builder;
        this.context = builder.getContext();

        return parseVast(response, trackers);
    }
}
