// Stand-in for Smart AdServer Display SDK's SASNativeAdElement (not served on Maven Central): a blank native ad has no assets or media;
// a registered view's tap hands its click URL to the click handler.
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

    private final String clickUrl;
    private ClickHandler clickHandler;

    public SASNativeAdElement(String clickUrl) {
        this.clickUrl = clickUrl;
    }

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

    /** A tap on the view is the ad's click: the click handler gets the click URL. */
    public void registerView(View view) {
        view.setOnClickListener(clicked -> {
            if (clickHandler != null) {
                // The handler's return value is ignored and nothing is opened; in the Smart SDK,
                // false lets the SDK open the URL.
                clickHandler.handleClick(clickUrl, this);
            }
        });
    }
}
