/*
 * Holds three strings for yes, no and download-now text; the constructor sets them and getters
 * return them unchanged.
 */
package com.soltebex.sdk.appsfire.f;

public class LanguageStrings {
    private String yesString;
    private String noString;
    private String downloadNowString;

    public LanguageStrings(String yes, String no, String downloadNow) {
        yesString = yes;
        noString = no;
        downloadNowString = downloadNow;
    }

    public String getDownloadNowString() {
        return this.downloadNowString;
    }

    public String getNoString() {
        return this.noString;
    }

    public String getYesString() {
        return this.yesString;
    }

    @Override
    public String toString() {
        // The output labels the values MNGAFLangue, mYesString, mNoString and mDownloadNow rather
        // than the field names, and null fields print as null.
        return "MNGAFLangue{mYesString='" + this.yesString + '\'' + ", mNoString='" + this.noString + '\'' + ", mDownloadNow='" + this.downloadNowString + '\'' + '}';
    }
}
