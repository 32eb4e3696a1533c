package com.soltebex.sdk.perf.web;

/** Host-side renderer that may be handed to a CustomAdView; the player page renders VPAID ads itself. */
public interface AdRenderer {
}
