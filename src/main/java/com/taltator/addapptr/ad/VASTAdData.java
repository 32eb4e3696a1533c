package com.taltator.addapptr.ad;

/** The payload of a VAST ad that a placement hands to the app instead of showing it. */
public class VASTAdData {
}
