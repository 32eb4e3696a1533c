/*
 * Native ad results: the filled native object, or the failure.
 */
package com.soltebex.listener;

import com.soltebex.MNGNativeObject;

public interface MNGNativeListener {

    void nativeObjectDidLoad(MNGNativeObject nativeObject);

    void nativeObjectDidFail(Exception exception);
}
