package com.taltator.addapptr;

/** Options of a banner placement created for a {@link BannerCache}. */
public class BannerConfiguration {
    private boolean manualAdSpaceCounting;

    public void setManualAdSpaceCounting(boolean manualAdSpaceCounting) {
        this.manualAdSpaceCounting = manualAdSpaceCounting;
    }

    boolean isManualAdSpaceCounting() {
        return manualAdSpaceCounting;
    }
}
