// Stand-in for Smart AdServer Display SDK's SASNativeAdElement (not served on Maven Central): a blank native ad has no assets, media or click URL.
package com.smartadserver.android.library.model;

import android.view.View;

public class SASNativeAdElement {

    public interface ClickHandler {
        boolean handleClick(String clickUrl, SASNativeAdElement nativeAdElement);
    }

    public static class ImageElement {
        public String getUrl() {
            return null;
        }
    }

    private ClickHandler clickHandler;

    public String getTitle() {
        return null;
    }

    public String getSubtitle() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCalltoAction() {
        return null;
    }

    public ImageElement getIcon() {
        return null;
    }

    public ImageElement getCoverImage() {
        return null;
    }

    public float getRating() {
        return 0;
    }

    public Object getMediaElement() {
        return null;
    }

    public void setClickHandler(ClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    /** With no click URL, a blank ad's view has nothing to open. */
    public void registerView(View view) {
    }
}
