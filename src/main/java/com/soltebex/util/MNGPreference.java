/*
 * Mutable holder of the targeting fields an ad request reads; each getter returns what its setter
 * stored. Defaults are null for the strings and location, 0 for the AdChoices position and consent
 * flag, -1 for age and Unknown for gender.
 */
package com.soltebex.util;

import android.content.Context;
import android.location.Location;

/** The user targeting sent with an ad request: keywords ("k=v;k2=v2"), age, gender, location, language, content URL. */
public class MNGPreference {

    public enum MNGGender {
        MNGGenderUnknown,
        MNGGenderMale,
        MNGGenderFemale
    }

    private String mKeyword;
    /**
     * Corner code for the AdChoices icon: MAdvertiseNativeContainer.addAdChoice maps 1, 2 and 3 to
     * corners and anything else, including the default 0, to top right.
     */
    private int mAdChoicePosition;
    /**
     * -1 marks an age that was never set.
     */
    private int mAge = -1;
    private String mContentUrl;
    private String mLanguage;
    private Location mLocation;
    private int mConsentFlag;
    private MNGGender mGender = MNGGender.MNGGenderUnknown;

    public String getKeyword() {
        return mKeyword;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public int getAdChoicePosition() {
        return mAdChoicePosition;
    }

    public void setAdChoicePosition(int adChoicePosition) {
        mAdChoicePosition = adChoicePosition;
    }

    public int getAge() {
        return mAge;
    }

    public void setAge(int age) {
        mAge = age;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public void setContentUrl(String contentUrl) {
        mContentUrl = contentUrl;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public Location getLocation() {
        return mLocation;
    }

    public int getConsentFlag() {
        return mConsentFlag;
    }

    /** Sets the user's location and the consent flag given with it. */
    public void setLocation(Location location, int consentFlag, Context context) {
        mLocation = location;
        mConsentFlag = consentFlag;
    }

    public MNGGender getGender() {
        return mGender;
    }

    public void setGender(MNGGender gender) {
        mGender = gender;
    }
}
