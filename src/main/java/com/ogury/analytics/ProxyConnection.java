/*
 * Serves one client request on an executor thread and writes a full HTTP/1.1 response to the
 * client stream. run looks the key up in the manager's shared index and falls back to fetch when
 * it is absent. fetch either stores the origin's body through the manager and returns it, or
 * relays the origin's response itself and returns null. Whatever happens, run ends by calling the
 * close listener.
 */
package com.ogury.analytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Answers one proxied request: from the cache when its key is there, else from the origin (the key is the
 * origin URL). A GET answered 200 is kept in the cache first when useStore is set. A request that could not be
 * parsed gets 400, an origin that can't be reached 502.
 */
public class ProxyConnection implements Runnable
{
    public final ProxyCacheManager manager;
    public final HttpRequest request;
    public final OutputStream output;
    public final File cacheDir;
    public boolean useStore;
    public CloseListener closeListener;
    public volatile boolean cancelled;
    /**
     * This is set as soon as answer begins, so a failure after part of a response was written does
     * not add a 502 to it.
     */
    private boolean answered;

    public ProxyConnection(ProxyCacheManager manager, HttpRequest request, OutputStream output, File cacheDir)
    {
        this.manager = manager;
        this.request = request;
        this.output = output;
        this.cacheDir = cacheDir;
    }

    public void start(TaskExecutor executor, boolean useStore, CloseListener closeListener)
    {
        this.useStore = useStore;
        this.closeListener = closeListener;
        executor.execute(this);
    }

    public void cancel()
    {
        cancelled = true;
        if (closeListener != null)
        {
            closeListener.onClose();
        }
    }

    @Override
    public void run()
    {
        try
        {
            if (request == null)
            {
                answer(400, null, null, 0);
                return;
            }
            CachedFileResource cached = manager.cacheIndex.get(request.key);
            if (cached == null)
            {
                cached = fetch();
            }
            if (cached != null)
            {
                // A cache hit and a freshly stored response are both sent from the body file, and
                // answer closes this stream when done.
                answer(200, cached.entry.contentType, new FileInputStream(cached.target), cached.target.length());
            }
        }
        catch (IOException e)
        {
            try
            {
                // cancel may be called from another thread, which is why the flag is volatile. A
                // cancelled connection just closes without a 502.
                if (!answered && !cancelled)
                {
                    answer(502, null, null, 0);
                }
            }
            catch (IOException ignored) { }
        }
        finally
        {
            if (closeListener != null)
            {
                closeListener.onClose();
            }
        }
    }

    /** Asks the origin; returns the cached resource when the response was kept, else passes it on and returns null. */
    private CachedFileResource fetch() throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.key).openConnection();
        try
        {
            connection.setRequestMethod(request.method);
            InputStream body = request.body;
            // A body is sent only when available reports bytes ready, so a reading of zero sends
            // the request with no body.
            if (body.available() > 0)
            {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                StreamUtils.copy(body, out);
                out.close();
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and above use the error stream, which HttpURLConnection gives as
            // null when there is no error body. answer then writes only the head.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // Storing reads the whole body to disk before the client gets any byte. Other
            // responses, such as a POST answered 200, are relayed as they arrive.
            if (useStore && code == 200 && "GET".equals(request.method))
            {
                return manager.store(request.key, connection.getContentType(), in, cacheDir);
            }
            answer(code, connection.getContentType(), in, connection.getContentLengthLong());
            return null;
        }
        finally
        {
            connection.disconnect();
        }
    }

    private void answer(int code, String contentType, InputStream body, long length) throws IOException
    {
        answered = true;
        // Only 200 gets a reason phrase, so 404, for example, gives the status line "HTTP/1.1 404
        // " followed by CRLF.
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(code == 200 ? " OK" : " ").append("\r\n");
        if (contentType != null)
        {
            head.append("Content-Type: ").append(contentType).append("\r\n");
        }
        // getContentLengthLong gives -1 when the origin sent no length, so the header is left out
        // and the closed connection ends the body.
        if (length >= 0)
        {
            head.append(ProxyConstants.CONTENT_LENGTH_HEADER).append(": ").append(length).append("\r\n");
        }
        output.write(head.append("Connection: close\r\n\r\n").toString().getBytes("ISO-8859-1"));
        if (body != null)
        {
            try
            {
                StreamUtils.copy(body, output);
            }
            finally
            {
                body.close();
            }
        }
        output.flush();
    }

    public interface CloseListener
    {
        void onClose();
    }
}
