package com.ogury.analytics;

public class RequestCallback implements HttpRequester.Callback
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
    public void onSuccess(HttpRequest request, HttpResponse response)
    {
        owner.pendingCount.decrementAndGet();
        int min = response.statusCode;
        EventSender.releaseTracker(owner);

        if (owner.shouldRetry(response.statusCode))
        {
            if (handler != null)
            {
                EventStorage storage = ((StorageTicket) handler).storage;
                cacheFile.file.getName();
                FileStatus status = storage.fileStatuses.get(cacheFile);
                if (status != null)
                {
                    status.recordSuccess();
                    status.status = 2;
                }
                storage.flush();
            }
            owner.sendNext();
        }
        else
        {
            owner.handleFailure(handler, cacheFile,
                    new HttpStatusException(String.valueOf(response.statusCode)), 0);
        }
    }

    @Override
    public void onFailure(HttpRequest request, Exception e, int retryCount)
    {
        owner.pendingCount.decrementAndGet();
        e.getMessage();
        EventSender.releaseTracker(owner);
        owner.handleFailure(handler, cacheFile, e, retryCount);
    }
}
