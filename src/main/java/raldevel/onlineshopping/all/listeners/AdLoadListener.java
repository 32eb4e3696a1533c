/*
 * A single callback that fires when an ad request of a given type completes.
 */
package raldevel.onlineshopping.all.listeners;

public interface AdLoadListener {
    void onRequestCompleted(final int adType);
}
