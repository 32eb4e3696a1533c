/*
 * Holds the options for one ad request and turns them into the ad server URL. Callers set the
 * slot, size, location, demographics, targeting and feature flags, and may call measureScreen to
 * record the screen size. buildUrl then reads fresh device details through collectDeviceInfo and
 * appends every option, the consent data and the extra key=value pairs as query parameters. Flags
 * set by the enable methods are sent only once set, while location and the video flag are always
 * sent. The builder is Parcelable so it can pass between Android components, but the Context is
 * not part of the parcel.
 */
package com.soltebex.sdk.perf.request;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.soltebex.config.AdServerConfig;
import com.soltebex.sdk.perf.util.AdGender;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.util.DebugSettings;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.MNGUtilsCmp;

import java.util.Locale;

public class MNGRequestBuilder implements Parcelable {

    /**
     * Both coordinates default to 0.0 and buildUrl always sends them, so an unset location goes
     * out as lat=0.0 and long=0.0.
     */
    private static final double LATITUDE_NULL_VALUE=0.0;
    private static final double LONGITUDE_NULL_VALUE=0.0;
    private String slot;
    private double latitude = LATITUDE_NULL_VALUE;
    private double longitude = LONGITUDE_NULL_VALUE;
    /**
     * -1 means no size; w and h are sent only when both values are positive.
     */
    private int adWidth = -1;
    private int adHeight = -1;
    private AdGender gender;
    private String age;
    private String zip;
    private String userAgent;
    private String packageName;
    private String carrier;
    private Context context;
    private String advertisingId;
    private String connectionType;
    /**
     * Semicolon-separated key=value pairs that buildUrl appends as query parameters.
     */
    private String extraParams;
    private String target;
    private String locale;
    private String responseType;
    /**
     * Each flag stays null until its enable method runs, and a null flag is left out of the URL.
     */
    private String vastEnabled;
    private String infeedEnabled;
    private Boolean videoEnabled = false;
    private String parallaxEnabled;
    /**
     * These stay -1 until measureScreen runs; sc_w and sc_h are sent only when both are positive.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;

    /**
     * params must not be null, because buildUrl splits it without a check. The response type is
     * android_app_json until setResponseType changes it.
     */
    public MNGRequestBuilder(Context context, String slot, String params) {
        this.context = context;
        this.slot = slot;
        this.extraParams = params;
        responseType = "android_app_json";
    }

    /**
     * Called at the start of every buildUrl, so these fields are refreshed on each build,
     * replacing values read from a parcel; carrier changes only when the telephony service is
     * available.
     */
    private void collectDeviceInfo(){
        advertisingId = MNGUtils.getAdvertisingId(context);
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            carrier = telephonyManager.getNetworkOperatorName();
        }
        userAgent = MNGUtils2.getUserAgent();
        connectionType = MNGUtils2.getNetworkType(context);
        packageName = context.getPackageName();
        locale = Locale.getDefault().toString();
    }

    public void enableInfeed(){
        infeedEnabled="1";
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAdSize(int width, int height) {
        this.adWidth = width;
        this.adHeight = height;
    }

    public void setGender(AdGender gender) {
        this.gender = gender;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void enableParallax(){
        parallaxEnabled="1";
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTarget(String target){
        this.target = target;
    }

    public void enableVast(){
        // Sent as c_vast=2, unlike the infeed and parallax flags, which send 1.
        this.vastEnabled = "2";
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public void enableVideo() {
        this.videoEnabled = true;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public String getAge() {
        return age;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public Context getContext() {
        return context;
    }

    public AdGender getGender() {
        return gender;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocale() {
        return locale;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSlot() {
        // An unset slot is sent as an empty s parameter rather than as null.
        if(slot==null){
            return "";
        }
        return slot;
    }

    public String getResponseType() {
        return responseType;
    }

    public String buildUrl(){
        collectDeviceInfo();

        // Uri.Builder encodes each key and value as it is appended, in the order of the calls
        // below.
        Uri.Builder url = Uri.parse(AdServerConfig.adServerUrl).buildUpon();
        url.appendQueryParameter("rt", getResponseType());
        if (userAgent != null){
            url.appendQueryParameter("u", userAgent);
        }
        url.appendQueryParameter("s", getSlot());
        url.appendQueryParameter("v", "3.6.1");
        url.appendQueryParameter("c_mraid", String.valueOf(1));

        // The advertising id is sent only when it is non-empty.
        if(advertisingId!=null && !advertisingId.isEmpty()) {
            url.appendQueryParameter("o[andadvid]", advertisingId);
        }
        url.appendQueryParameter("donottrack", MNGUtils2.isEnabled(context)?"1":"0");
        url.appendQueryParameter("connection_type", connectionType);
        url.appendQueryParameter("long", Double.toString(longitude));
        url.appendQueryParameter("lat", Double.toString(latitude));

        if (age != null){
            url.appendQueryParameter("age", age);
        }
        if (zip != null){
            url.appendQueryParameter("zip", zip);
        }
        if (gender != null){
            url.appendQueryParameter("gender", gender.getValue());
        }
        // Both sizes must be positive, so setAdSize(320, 0) sends neither w nor h.
        if (adWidth > 0 && adHeight > 0) {
            url.appendQueryParameter("w", "" + adWidth);
            url.appendQueryParameter("h", "" + adHeight);
        }
        if(vastEnabled!=null){
            url.appendQueryParameter("c_vast",vastEnabled);
        }
        if(infeedEnabled!=null){
            url.appendQueryParameter("c_infeed",infeedEnabled);
        }
        if(parallaxEnabled!=null){
            url.appendQueryParameter("c_parallax",parallaxEnabled);
        }
        if(screenWidth>0 && screenHeight>0){
            url.appendQueryParameter("sc_w",""+screenWidth);
            url.appendQueryParameter("sc_h",""+screenHeight);
        }
        TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            // String.valueOf turns a null operator code into the text "null".
            String opcode = String.valueOf(manager.getNetworkOperator());
            url.appendQueryParameter("mccmnc", opcode);
        }
        // pxratio is the display density, for example 2.625 on a 420 dpi screen.
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        url.appendQueryParameter("pxratio", String.valueOf(metrics.density));

        if (carrier != null && !carrier.isEmpty()) {
            url.appendQueryParameter("carrier", carrier);
        }
        url.appendQueryParameter("appName", MNGUtils2.getAppName(context));
        url.appendQueryParameter("bundleId", packageName);
        if (locale != null && !locale.isEmpty()) {
            url.appendQueryParameter("locale", locale);
        }
        url.appendQueryParameter("osVersion", android.os.Build.VERSION.RELEASE);
        if(target!=null && !target.isEmpty()){
            url.appendQueryParameter("tgt", target);
        }

        if (videoEnabled) {
            url.appendQueryParameter("c_video", "1");
        } else {
            url.appendQueryParameter("c_video", "0");
        }

        // The GDPR flag is always appended, while the TCF consent string and its format tag are
        // added only when a string is stored.
        String subjectToGDPR = MNGUtilsCmp.getIABConsentSubjectToGDPR(context);
        url.appendQueryParameter("gdpr", subjectToGDPR);
        String consentStringTCF = MNGUtilsCmp.getConsentStringTCF(context);
        if(consentStringTCF != null) {
            url.appendQueryParameter("consent[1][format]", "IABTCF_TCString");
            url.appendQueryParameter("consent[1][value]", consentStringTCF);
        }

        // Any failure while reading the preferences is ignored, and the URL is then built without
        // the error field.
        try {
            SharedPreferences mPreferences = context.getSharedPreferences("com.madvertise.cmp.pref", Context.MODE_PRIVATE);
            DebugSettings debugSettings = new DebugSettings(context);
            String error = mPreferences.getString("Madvertise_Consent_Failed_" + debugSettings.getIdentifier(), null);
            if(error != null) {
                url.appendQueryParameter("consent[1][error]", error);
            }
        } catch (Exception e) {
            //do nothing
        }

        // c_omsdk=1 is sent only when the named measurement library class can be found at runtime.
        if (MNGUtils2.isClassAvailable("com.iab.omid.library.madvertise.Omid")) {
            url.appendQueryParameter("c_omsdk", "1");
        }

        // Example: "a=1;b;c=2=3;e=;d=4" appends a=1 and d=4. "b" and "c=2=3" do not split into
        // exactly two parts, and "e=" yields a single part because split drops trailing empty
        // strings.
        String []splits = extraParams.split(";"); // key1=value1;key2=value2
        for (int i = 0; i < splits.length; i++) {
            String[] keyValue = splits[i].split("=");
            if (keyValue.length != 2){
                continue;
            }
            String key = keyValue[0];
            String value = keyValue[1];
            if ((key != null) && (value != null) && !key.equals("") && !value.equals("")) {
                url.appendQueryParameter(key, value);
            }
        }
        url.appendQueryParameter("model", Build.MODEL);
        url.appendQueryParameter("brand", Build.BRAND);
        return url.build().toString();
    }

    public String getZip() {
        return zip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read the fields back in exactly this order; context is not
        // written.
        dest.writeString(this.slot);
        dest.writeString(this.age);
        dest.writeString(this.zip);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        // Gender is stored as its enum position, with -1 for none, so reordering the AdGender
        // constants changes what an earlier parcel reads back.
        dest.writeInt(this.gender == null ? -1 : this.gender.ordinal());
        dest.writeString(this.userAgent);
        dest.writeString(this.extraParams);
        dest.writeString(this.carrier);
        dest.writeString(this.packageName);
        dest.writeString(this.locale);
        dest.writeString(this.connectionType);
        dest.writeInt(this.adWidth);
        dest.writeInt(this.adHeight);
        dest.writeString(this.advertisingId);
        dest.writeString(this.vastEnabled);
        dest.writeString(this.infeedEnabled);
        dest.writeString(this.parallaxEnabled);
        dest.writeString(this.responseType);
        dest.writeString(this.target);
        dest.writeByte(this.videoEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.screenWidth);
        dest.writeInt(this.screenHeight);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. context stays null, so calls that
     * use it need a builder made with the public constructor.
     */
    protected MNGRequestBuilder(Parcel in) {
        this.slot = in.readString();
        this.age = in.readString();
        this.zip = in.readString();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        int tmpGender = in.readInt();
        this.gender = tmpGender == -1 ? null : AdGender.values()[tmpGender];
        this.userAgent = in.readString();
        this.extraParams = in.readString();
        this.carrier = in.readString();
        this.packageName = in.readString();
        this.locale = in.readString();
        this.connectionType = in.readString();
        this.adWidth = in.readInt();
        this.adHeight = in.readInt();
        this.advertisingId = in.readString();
        this.vastEnabled = in.readString();
        this.infeedEnabled = in.readString();
        this.parallaxEnabled = in.readString();
        this.responseType = in.readString();
        this.target = in.readString();
        this.videoEnabled = in.readByte() != 0;
        this.screenWidth = in.readInt();
        this.screenHeight = in.readInt();
    }

    /**
     * Required by Parcelable so the system can rebuild builders from a parcel.
     */
    public static final Parcelable.Creator<MNGRequestBuilder> CREATOR = new Parcelable.Creator<MNGRequestBuilder>() {
        @Override
        public MNGRequestBuilder createFromParcel(Parcel source) {
            return new MNGRequestBuilder(source);
        }

        @Override
        public MNGRequestBuilder[] newArray(int size) {
            return new MNGRequestBuilder[size];
        }
    };

    /**
     * The context must be an Activity, since it is cast without a check. Sizes are stored in dp: a
     * screen 1080 px wide at density 2.625 gives 411.43, which is truncated to 411.
     */
    public void measureScreen() {

        DisplayMetrics displayMetrics = ((Activity) context).getResources().getDisplayMetrics();
        // heightPixels is an int divided by a float density, so this is already float division
        // without the explicit cast used for the width.
        float deviceHeightDP = displayMetrics.heightPixels / displayMetrics.density;
        float deviceWidthDP = (float)displayMetrics.widthPixels / displayMetrics.density;
        screenHeight = (int) deviceHeightDP;
        screenWidth = (int) deviceWidthDP;

    }
}
