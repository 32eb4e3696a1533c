/*
 * Turns the ad server's JSON reply into an MNGRequestAdResponse bound to the request builder. A
 * null reply, or one carrying an "error" key, is reported as "No fill", while malformed JSON or a
 * key of the wrong type becomes "Internal error". Optional keys fall back to the defaults of
 * optString, optInt and the like, so a sparse reply still yields a response filled with empty
 * strings, zeros or nulls. Format, click type and response type are picked by comparing against
 * fixed enum values, and the VAST format also marks the response as prerendered, which makes
 * AdRequestThread load its VAST configuration.
 */
package com.soltebex.sdk.perf.request;

import com.soltebex.sdk.perf.bidding.BluestackBiddingResponse;
import com.soltebex.sdk.perf.rewardedvideo.MAdvertiseReward;
import com.soltebex.sdk.perf.util.AdPosition;
import com.soltebex.sdk.perf.util.AdType;
import com.soltebex.sdk.perf.util.ClickType;
import com.soltebex.sdk.perf.util.ResponseType;
import com.soltebex.sdk.perf.video.util.MNGVideoSettings;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.MAdvertiseViewabilitySettings;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonAdRequest extends AbstractAdRequest<MNGRequestAdResponse> {

    @Override
    public MNGRequestAdResponse parse(String response, MNGRequestBuilder builder) throws RequestException {
        if (response == null){
            throw new RequestException("No fill");
        }
        try {
            JSONObject obj = new JSONObject(response);
            // Thrown inside the try but not a JSONException, so it reaches the caller unchanged as
            // "No fill".
            if (obj.has("error")) {
                throw new RequestException("No fill");
            }
            MNGRequestAdResponse ret = new MNGRequestAdResponse(builder);
            // The null default keeps absent text fields null, rather than the empty string the
            // one-argument optString would return.
            ret.setTitle(obj.optString("title", null));
            ret.setDescription(obj.optString("description", null));
            ret.setCategory(obj.optString("category", null));
            ret.setPrice(obj.optString("price", null));
            ret.setCtaText(obj.optString("cta", null));
            ret.setIconUrl(obj.optString("iconurl", null));
            ret.setScreenshotUrls(obj.optJSONArray("screenshotUrls"));
            ret.setVideoUrls(obj.optJSONArray("videoUrls"));
            ret.setRatingCount(obj.optInt("userRatingCount",0));
            ret.setAverageUserRating(obj.optDouble("averageUserRating",0));
            // A missing or non-numeric autoplay value becomes 0.
            ret.setAutoplay(obj.optInt("autoplay"));

            // An empty settings object is still handed to the response when the videosettings key
            // is absent.
            MNGVideoSettings videoSettings = new MNGVideoSettings();

            if (obj.has("videosettings")) {
                // getJSONObject throws if the key holds anything other than an object, which ends
                // in "Internal error".
                JSONObject videoSettingsObj = obj.getJSONObject("videosettings");
                videoSettings.setAudio(videoSettingsObj.optString("audio"));
                videoSettings.setAutoplay(videoSettingsObj.optInt("autoplay"));
                videoSettings.setRadius(videoSettingsObj.optString("radius"));
                videoSettings.setOpacity(videoSettingsObj.optString("opacity"));
                videoSettings.setBlur(videoSettingsObj.optInt  ("blur"));
                // The reward is optional; without it no reward is set on the settings.
                JSONObject rewardObject = videoSettingsObj.optJSONObject("reward");
                if (rewardObject != null) {
                    MAdvertiseReward reward = new MAdvertiseReward();
                    reward.setAmount(rewardObject.optString("amount"));
                    reward.setCurrency(rewardObject.optString("currency"));
                    videoSettings.setReward(reward);
                }
            }
            ret.setVideoSettings(videoSettings);

            // Only this first test falls back to the string "image" for a missing key, which is
            // then compared to the IMAGE value; the later tests compare against "". If no test
            // matches, no format is set.
            if (AdType.IMAGE.getValue().equals(obj.optString("format", "image"))) {
                ret.setFormat(AdType.IMAGE);
            } else if (AdType.VAST.getValue().equals(obj.optString("format"))) {
                ret.setFormat(AdType.VAST);
                // Marks the response so that AdRequestThread calls loadConfiguration on it.
                ret.setPrerendered(true);
            } else if (AdType.HTML.getValue().equals(obj.optString("format"))) {
                ret.setFormat(AdType.HTML);
            } else if (AdType.VIDEO.getValue().equals(obj.optString("format"))) {
                ret.setFormat(AdType.VIDEO);
            }

            ClickType tempClick = ClickType.EXTERNAL;
            // Any clicktype other than the EXTERNAL value, including a missing one, gives INAPP.
            tempClick = !tempClick.getValue().equals(obj.optString("clicktype")) ? ClickType.INAPP : tempClick;
            ret.setClickType(tempClick);
            ResponseType tempResp = ResponseType.BANNER;
            // Two steps choose among three types. A type equal to the BANNER value stays BANNER. A
            // type equal to the INTERSTITIAL value becomes INTERSTITIAL in the first step and is
            // kept by the second. Anything else, including a missing type, ends as NATIVE.
            tempResp = !tempResp.getValue().equals(obj.optString("type")) ? ResponseType.INTERSTITIAL : tempResp;
            tempResp = !tempResp.getValue().equals(obj.optString("type")) ? ResponseType.NATIVE : tempResp;
            ret.setType(tempResp);
            ret.setTemplate(obj.optString("template"));

            ret.setAdId(obj.optInt("adid"));
            ret.setPlacementId(obj.optString("publisherid"));
            // Unlike their neighbours, these setters also receive the builder.
            ret.setUrlClick(obj.optString("clickurl"), builder);
            ret.setContentUrl(obj.optString("contentUrl"), builder);
            ret.setContent(obj.optString("content"), builder);
            ret.setUrlImpressions(obj.optJSONArray("impurl"), builder);
            ret.setScriptImpressions(obj.optJSONArray("impscript"));
            ret.setClickTrackers(obj.optJSONArray("clicktrackers"));
            ret.setBackground(obj.optString("background"));
            ret.setMraid(obj.optBoolean("mraid"));
            ret.setAutoclose(obj.optInt("autoclose"));
            // An absent closePosition reaches AdPosition.fromValue as the empty string.
            ret.setClosePosition(AdPosition.fromValue(obj.optString("closePosition")));
            ret.setCloseAppearanceDelay(obj.optInt("closeAppearanceDelay"));
            ret.setDuration(obj.optInt("duration"));
            ret.setRefresh(obj.optInt("refresh"));
            ret.setAdChoiceImageUrl(obj.optString("adchoiceimg", null));
            ret.setAdChoiceUrl(obj.optString("adchoiceurl", null));
            ret.setAdChoicePosition(AdPosition.fromValue(obj.optString("adchoiceposition")));
            ret.setWidth(obj.optInt("adspaceWidth"));
            ret.setHeight(obj.optInt("adspaceHeight"));
            // These has() guards leave the fields untouched when the keys are absent, instead of
            // setting them to "".
            if(obj.has("baseUrl")) {
                ret.setBaseUrl(obj.getString("baseUrl"));
            }
            if(obj.has("closeimg")){
                ret.setCloseImageUrl(obj.getString("closeimg"));
            }
            if(obj.has("omscript")){
                ret.setOmidScriptUrl(obj.getString("omscript"));
            }
            if(obj.has("omverificationscript")){
                ret.setOmidVerificationScriptUrl(obj.getString("omverificationscript"));
            }
            if(obj.has("omvendorkey")){
                ret.setOmidVendorKey(obj.getString("omvendorkey"));
            }
            if(obj.has("omverificationparameters")){
                ret.setOmidVerificationParameters(obj.getString("omverificationparameters"));
            }
            ret.setVastUrls(obj.optJSONArray("vastUrls"));
            // The bid block and its data are both optional; a bid without data carries only the
            // adapter name.
            JSONObject bidObject = obj.optJSONObject("bid_w");
            if (bidObject != null) {
                 BluestackBiddingResponse biddingResponse = new BluestackBiddingResponse();
                 biddingResponse.setAdapter(bidObject.optString("adapter"));
                JSONObject bidObjectData = bidObject.optJSONObject("data");
                if (bidObjectData != null) {
                    biddingResponse.setBidToken(bidObjectData.optString("bidToken"));
                    biddingResponse.setBidPayload(bidObjectData.optString("bid_payload"));
                }
                ret.setBiddingResponse(biddingResponse);
            }
            JSONObject viewabilitySettingsObject = obj.optJSONObject("viewabilitySettings");
            if (viewabilitySettingsObject != null) {
                MAdvertiseViewabilitySettings viewabilitySettings = new MAdvertiseViewabilitySettings();
                viewabilitySettings.setSize(viewabilitySettingsObject.optString("size"));
                viewabilitySettings.setPercent(viewabilitySettingsObject.optString("percent"));
                viewabilitySettings.setPeriod(viewabilitySettingsObject.optString("period"));
                viewabilitySettings.setAlpha(viewabilitySettingsObject.optString("alpha"));
                ret.setViewabilitySettings(viewabilitySettings);
            }
            ret.setViewabilityTemplate(obj.optString("viewabilityurl"));
            // Set only when present, so an absent key keeps the response's own value instead of 0.
            if (obj.has("maxViewabilityTime")) {
                ret.setMaxViewabilityTime(obj.optInt("maxViewabilityTime"));
            }

            return ret;

        } catch (JSONException e) {
            throw new RequestException("Internal error", e);
        }
    }

    @Override
    public MNGRequestAdResponse parseEmpty() throws RequestException {
        return parse(null,null);
    }

}
