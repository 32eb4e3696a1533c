/*
 * Static helpers for building ad requests: one counts the bidding sources that are both present
 * and enabled, one builds a fresh preference from an existing one, and one uses that copy to add a
 * keyword to a semicolon-separated keyword string.
 */
package com.soltebex.bidding;

import android.content.Context;

import com.soltebex.util.MNGPreference;

public class AdRequestUtils {
    public static int countAvailable(Object adserver, SmartAdserverBidding smartAdserverBidding, AmazonBidder amazonBidder, FacebookBidder facebookBidder, boolean useAdserver, boolean useSmart, boolean useAmazon, boolean useFacebook) {
        // The ad server counts as one only when it is non-null and enabled; each bidder then adds
        // one under the same two conditions, so the result ranges from 0 to 4.
        int count = (adserver == null || !useAdserver) ? 0 : 1;

        if (smartAdserverBidding != null && useSmart) {
            count++;
        }

        if (amazonBidder != null && useAmazon) {
            count++;
        }

        if (facebookBidder != null && useFacebook) {
            count++;
        }
        return count;
    }

    public static MNGPreference copyPreference(MNGPreference preference, Context context) {
        MNGPreference output = new MNGPreference();
        if (preference != null) {
            output.setKeyword(preference.getKeyword());
            output.setAdChoicePosition(preference.getAdChoicePosition());
            output.setAge(preference.getAge());
            output.setContentUrl(preference.getContentUrl());
            output.setLanguage(preference.getLanguage());
            output.setLocation(preference.getLocation(), preference.getConsentFlag(), context);
            output.setGender(preference.getGender());
        }
        return output;
    }

    public static MNGPreference appendKeyword(MNGPreference preference, Context context, String keyword) {
        // The keyword is set only on the new copy, so this method sets no field on the caller's
        // preference.
        MNGPreference output = copyPreference(preference, context);
        if (output.getKeyword() != null) {
            // A separator is added only when the existing keyword lacks a trailing ";": "a" plus
            // "b" gives "a;b", "a;" plus "b" gives "a;b", and an empty keyword leaves the copy
            // unchanged.
            if (!output.getKeyword().endsWith(";") || keyword.isEmpty()) {
                if (!keyword.isEmpty()) {
                    output.setKeyword(output.getKeyword() + ";" + keyword);
                }
            } else {
                output.setKeyword(output.getKeyword() + keyword);
            }
        } else if (!keyword.isEmpty()) {
            output.setKeyword(keyword);
        }
        return output;
    }
}
