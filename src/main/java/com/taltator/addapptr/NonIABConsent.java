package com.taltator.addapptr;

/** A network's consent where it doesn't read the IAB consent string. */
public enum NonIABConsent {
    OBTAINED, WITHHELD, UNKNOWN
}
