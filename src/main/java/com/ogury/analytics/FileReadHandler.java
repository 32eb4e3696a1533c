package com.ogury.analytics;

/** Hands the bytes a FileReadTask read to a PayloadProcessor. */
public class FileReadHandler implements FileReadTask.FileReadCallback
{
    /**
     * Fixed at construction; every read this handler hears goes to this processor.
     */
    public final PayloadProcessor processor;

    public FileReadHandler(PayloadProcessor processor)
    {
        this.processor = processor;
    }
}
