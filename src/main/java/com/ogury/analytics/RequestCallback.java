/*
 * Handles the result of one upload of a cached event file for EventSender. Both outcomes first
 * decrement the pending count and release the tracker. An accepted code marks the file's status
 * and flushes storage and pending sends; a rejected code or an error goes to handleFailure.
 */
package com.ogury.analytics;

public class RequestCallback implements UploadService.Callback
{
    public final CacheFileInfo cacheFile;
    public final EventSender.Ticket handler;
    public final EventSender owner;

    public RequestCallback(EventSender owner, EventSender.Ticket ticket, CacheFileInfo file)
    {
        this.owner = owner;
        this.handler = ticket;
        this.cacheFile = file;
    }

    @Override
    public void onSuccess(UploadRequest request, UploadResult response)
    {
        owner.pendingCount.decrementAndGet();
        EventSender.releaseTracker(owner);

        if (owner.isAccepted(response.code))
        {
            if (handler != null)
            {
                EventStorage storage = ((StorageTicket) handler).storage;
                FileStatus status = storage.fileStatuses.get(cacheFile);
                // If the file is no longer tracked, nothing is marked, but storage is still
                // flushed.
                if (status != null)
                {
                    status.recordSuccess();
                    status.status = 2;
                }
                storage.flush();
            }
            owner.flushPending();
        }
        else
        {
            // The rejected code becomes the exception message, and 0 is passed as the code.
            owner.handleFailure(handler, cacheFile,
                    new UploadException(String.valueOf(response.code)), 0);
        }
    }

    @Override
    public void onFailure(UploadRequest request, Exception e, int code)
    {
        owner.pendingCount.decrementAndGet();
        EventSender.releaseTracker(owner);
        owner.handleFailure(handler, cacheFile, e, code);
    }
}
