/*
 * A single callback for an ad click.
 */
package com.soltebex.listener;

public interface MNGClickListener {

    void onAdClicked();
}
