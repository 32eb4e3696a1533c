package com.taltator.addapptr;

/** The consent AATKit hands to the networks. */
public interface ConsentImplementation {
    /** The version of the IAB TCF consent string. */
    enum ConsentStringVersion {
        UNKNOWN, CONSENT_VERSION_1, CONSENT_VERSION_2
    }
}
