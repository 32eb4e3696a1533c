/*
 * Reads a file, or a stream supplied beforehand, completely into memory in the background and
 * records whether that worked. In onPostExecute a successful read starts a PayloadTask on the
 * default executor to process the bytes through the callback's PayloadProcessor. A failed read
 * hands the processor's current result straight to its listener.
 */
package com.ogury.analytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileReadTask extends BackgroundTask<Void, Void, Void>
{
    public InputStream input;
    public byte[] data;
    public boolean success;
    public Exception error;
    public File file;
    public boolean closeInput;
    public FileReadCallback callback;

    @Override
    public Void doInBackground(Void[] params)
    {
        try
        {
            if (file != null)
            {
                // When a file is given, a new stream opened on it replaces input; the file
                // constructor also sets closeInput to true.
                input = new FileInputStream(file);
            }

            data = StreamUtils.readFully(input, closeInput);
            success = true;
        }
        catch (IOException e)
        {
            success = false;
            // On failure data is cleared and the exception is kept in error; the callback then
            // takes the branch that skips processing.
            data = null;
            error = e;
        }

        return null;
    }

    @Override
    public void onPostExecute(Void aVoid)
    {
        if (callback != null)
        {
            FileReadHandler fileReadCallback = (FileReadHandler) callback;
            if (success && data != null)
            {
                PayloadProcessor processor = fileReadCallback.processor;
                int fatal = 0;
                Exception failure;
                try
                {
                    TaskExecutor executor = TaskExecutors.getInstance().getDefaultExecutor();
                    new PayloadTask(processor.context, data, PayloadProcessor.PAYLOAD_CHARSET, new PayloadTaskCallback(processor))
                            .executeOnExecutor(executor, false, new Void[0]);
                    // The method returns right after scheduling, and PayloadTaskCallback continues
                    // the processing.
                    return;
                }
                catch (TaskStateException e)
                {
                    failure = e;
                }
                catch (Exception e)
                {
                    failure = e;
                    fatal = 1;
                }
                ErrorReporter.report(failure, fatal);
                processor.finish(processor.result);
            }
            else
            {
                PayloadProcessor processor = fileReadCallback.processor;
                ProcessResult result = processor.result;
                PayloadProcessor.Listener listener = processor.listener;
                // Without a listener a failed read ends here with nothing reported.
                if (listener != null)
                {
                    listener.onComplete(result);
                }
            }
        }
    }

    public FileReadTask(File file, FileReadCallback callback)
    {
        this(true, callback);
        this.file = file;
    }

    /**
     * file stays null with this constructor, so input must be assigned before the task runs.
     */
    public FileReadTask(boolean closeInput, FileReadCallback callback)
    {
        this.closeInput = closeInput;
        this.callback = callback;
    }

    public interface FileReadCallback
    {
    }
}
