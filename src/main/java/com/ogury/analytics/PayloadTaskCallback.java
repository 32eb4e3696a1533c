package com.ogury.analytics;

/** Hands a PayloadTask's result to its processor. */
public class PayloadTaskCallback
{
    /**
     * PayloadTask calls finish on this processor when parsing ends.
     */
    public final PayloadProcessor processor;

    public PayloadTaskCallback(PayloadProcessor processor)
    {
        this.processor = processor;
    }
}
