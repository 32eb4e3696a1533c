// Stand-in for Smart AdServer Display SDK's SASAdElement (not served on Maven Central): a served ad; a blank ad has no size of its own (0).
package com.smartadserver.android.library.model;

public class SASAdElement {

    public int getPortraitHeight() {
        return 0;
    }

    public int getLandscapeHeight() {
        return 0;
    }
}
