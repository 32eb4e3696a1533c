/*
 * Runs a local HTTP proxy on the loopback address and serves each request through a cache of
 * stored responses. start creates the executor, the cache manager and a ServerLoop, then runs the
 * loop on a new thread. The loop first reloads saved entries from disk and restarts their loaders.
 * It then accepts sockets, parses each request into an HttpRequest keyed by an optional prefix
 * plus the URI, and passes it to a ProxyConnection made by the cache manager. stop marks the loop
 * stopped, closes its socket, cancels every connection and stops every loader.
 */
package com.ogury.analytics;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CacheProxyServer
{
    public static final String CONTENT_LENGTH_HEADER = ProxyConstants.CONTENT_LENGTH_HEADER;
    public static final String CACHE_PREFIX_HEADER = ProxyConstants.CACHE_PREFIX_HEADER;
    public static final String NO_PREFIX_MARKER = ProxyConstants.NO_PREFIX_MARKER;
    public static final String HEADER_SEPARATOR = HeaderSyntax.SEPARATOR;
    public static final String CACHE_DIR_NAME = StorageNames.CACHE_DIR;

    /**
     * Guards start and stop, both synchronized on this server, so a repeated start or stop does
     * nothing.
     */
    public boolean started;
    /**
     * Read only when start builds the ServerLoop, where it becomes useStore, so a later change
     * does not affect a loop that is already running.
     */
    public boolean enabled;
    public Context context;
    public CacheProxyServer.ServerLoop serverLoop;
    public ProxyCacheManager cacheManager;
    public TaskExecutor executor;

    /**
     * The no-backup files directory exists from API 21 (LOLLIPOP); older devices use the ordinary
     * files directory, with the same subdirectory name in both cases. run calls this for loading
     * entries and again for every new connection.
     */
    public static File getCacheDir(CacheProxyServer cacheProxyServer)
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            return new File(cacheProxyServer.context.getNoBackupFilesDir(), CACHE_DIR_NAME);
        }
        else
        {
            return new File(cacheProxyServer.context.getFilesDir(), CACHE_DIR_NAME);
        }
    }

    public CacheProxyServer(Context context)
    {
        this.context = context;
        this.started = false;
    }

    /** Serves 127.0.0.1:port (0: any free port) on a thread of its own; responses are kept when enabled. */
    public synchronized void start(int port)
    {
        if (started)
        {
            return;
        }
        started = true;
        executor = new TaskExecutor();
        cacheManager = new ProxyCacheManager();
        // enabled is copied by value here, so the loop and its resources keep whatever value it
        // had at this moment.
        serverLoop = new ServerLoop(port, executor, enabled);
        // start returns at once, possibly before the socket is bound; a bind failure later calls
        // stop, which clears started so start can be tried again.
        new Thread(serverLoop, "CacheProxyServer").start();
    }

    public synchronized void stop()
    {
        if (started)
        {
            started = false;
            // serverLoop is non-null here because start assigns it whenever it sets started to
            // true.
            serverLoop.stop();
        }
    }

    public class ServerLoop implements Runnable
    {
        /**
         * Volatile because stop writes it from another thread while the accept loop reads it.
         */
        public volatile boolean stopped;
        public int port;
        /**
         * Shared with stop, so every access synchronizes on the list itself.
         */
        public ArrayList<ProxyConnection> connections;
        public boolean useStore;
        public TaskExecutor executor;
        public ServerSocket serverSocket;
        /**
         * Starts empty so that stop can iterate it even before run has replaced it with the loaded
         * entries.
         */
        public ArrayList<CachedResource> cachedFiles;

        @Override
        public void run()
        {
            ProxyCacheManager manager = cacheManager;
            File cacheDir = getCacheDir(CacheProxyServer.this);

            // load the responses already stored in the cache subdirectory "1"
            ArrayList<CachedResource> resources = new ArrayList<>();
            File entriesDir = new File(cacheDir, String.valueOf(CacheEntry.VERSION));
            ArrayList<CachedResource> loaded = new ArrayList<>();
            if (entriesDir.exists())
            {
                for (File entryFile : entriesDir.listFiles())
                {
                    try
                    {
                        // A file that parses to null or throws anything is deleted, so unreadable
                        // entries do not stay on disk.
                        CacheEntry entry = CacheEntryReader.read(new FileInputStream(entryFile), true);
                        if (entry != null)
                        {
                            loaded.add(new CachedFileResource(manager.cacheIndex, entryFile, entry));
                        }
                        else
                        {
                            CacheFiles.delete(entryFile);
                        }
                    }
                    catch (Exception e)
                    {
                        CacheFiles.delete(entryFile);
                    }
                }
            }
            resources.addAll(loaded);
            // This replaces the empty list from the constructor, so stop reaches the loaders
            // started below.
            cachedFiles = resources;
            for (CachedResource resource : resources)
            {
                // The cast holds because the list is filled only with CachedFileResource objects
                // above.
                CachedFileResource cached = (CachedFileResource) resource;
                cached.executor = executor;
                cached.useStore = useStore;
                cached.loader.start(executor, cached.target);
            }

            try
            {
                // The backlog is 50 and the socket is bound to loopback only; port 0 lets the
                // system choose a free port.
                this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
                // Timeout 0 makes accept block indefinitely; the loop ends when stop closes the
                // socket, which makes accept throw the SocketException handled below.
                this.serverSocket.setSoTimeout(0);
                this.stopped = false;
                while (!stopped && !serverSocket.isClosed())
                {
                    final InputStream input;
                    final OutputStream output;
                    final Socket socket = serverSocket.accept();
                    // A one-second read timeout keeps parseRequest from blocking forever on a
                    // silent client. The resulting timeout is an IOException, which is swallowed
                    // below, so parsedRequest stays null.
                    socket.setSoTimeout(1000);
                    // A socket accepted while stop is running is not passed to any connection.
                    if (!stopped)
                    {
                        input = socket.getInputStream();
                        output = socket.getOutputStream();
                        HttpRequest parsedRequest = null;
                        try
                        {
                            parsedRequest = parseRequest(input);
                        }
                        catch (IOException e)
                        {
                        }
                        // createConnection can receive a null request when parsing failed or the
                        // request line was invalid.
                        final ProxyConnection connection = cacheManager.createConnection(parsedRequest, output, getCacheDir(CacheProxyServer.this));
                        synchronized (connections)
                        {
                            connections.add(connection);
                        }
                        // The listener closes both streams and the socket once the connection
                        // signals that it has finished.
                        connection.start(this.executor, this.useStore, new ProxyConnection.CloseListener()
                        {
                            @Override
                            public void onClose()
                            {
                                try
                                {
                                    input.close();
                                    output.close();
                                    socket.close();
                                }
                                catch (IOException e) { }
                            }
                        });
                    }
                }
                return;
            }
            catch (BindException e)
            {
            }
            catch (SocketException e)
            {
                // This is the normal exit after stop closed the socket; stop has already run, so
                // it is not called again.
                return;
            }
            catch (IOException e) { }
            CacheProxyServer.this.stop();
        }

        /**
         * Returns null when the first byte is not a letter, when the stream is already at its end,
         * or when the request line does not split into exactly three space-separated parts. For
         * example, "GET /a HTTP/1.1\r\n" is trimmed of its CR and yields method GET, URI /a and
         * version HTTP/1.1.
         */
        public final HttpRequest parseRequest(InputStream inputStream) throws IOException
        {
            RequestLine request = null;
            RequestHeaders info;

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int readByte = inputStream.read();
            // a request line has to start with an ASCII letter
            boolean isValidRequest = (readByte >= 0x41 && readByte <= 0x5a) ||
                    (readByte >= 0x61 && readByte <= 0x7a);
            String[] parts;

            while (isValidRequest)
            {
                buffer.write(readByte);
                readByte = inputStream.read();

                // The LF or end-of-stream byte ends the line before it is written, so it never
                // reaches the buffer.
                if (readByte == 0x0A || readByte == -1)
                {
                    buffer.close();

                    parts = buffer.toString().trim().split(" ");
                    if (parts.length == 3)
                    {
                        request = new RequestLine(parts[0], parts[1], parts[2]);
                    }
                    break;
                }
            }

            if (request != null)
            {
                String currentHeader;
                LinkedHashMap<String, String> headers = new LinkedHashMap<>();
                int pos;
                currentHeader = null;
                // header lines are read until the first empty line
                while (currentHeader == null || !currentHeader.trim().isEmpty())
                {
                    buffer = new ByteArrayOutputStream();
                    readByte = inputStream.read();
                    while (readByte != 0x0A && readByte != -1)
                    {
                        buffer.write(readByte);
                        readByte = inputStream.read();
                    }
                    buffer.close();
                    currentHeader = buffer.toString().trim();

                    // Lines without the separator are skipped. A repeated header name overwrites
                    // the earlier value in the map, and the value is taken from one character
                    // after the separator.
                    if (currentHeader != null && currentHeader.contains(HEADER_SEPARATOR))
                    {
                        pos = currentHeader.indexOf(HEADER_SEPARATOR);
                        headers.put(currentHeader.substring(0, pos).trim(), currentHeader.substring(pos + 1).trim());
                    }
                }

                info = new ServerRequestHeaders(this, headers);
                long contentLength = 0;

                // A missing or unparsable Content-Length leaves the length at 0; zero or negative
                // values mean no body is read.
                if (info.getHeaders().keySet().contains(CONTENT_LENGTH_HEADER))
                {
                    try
                    {
                        contentLength = Long.parseLong(info.getHeaders().get(CONTENT_LENGTH_HEADER));
                    }
                    catch (NumberFormatException ignored)
                    {
                    }
                }

                long read = 0;
                buffer = new ByteArrayOutputStream();
                byte[] content;
                byte[] rawContent;

                try
                {
                    if (contentLength > 0)
                    {
                        rawContent = new byte[2048];

                        // The body is read in 2048-byte chunks until at least contentLength bytes
                        // have arrived. The last chunk can carry extra bytes, and all of them are
                        // kept; for example, a length of 3000 takes two reads.
                        while ((readByte = inputStream.read(rawContent)) != -1)
                        {
                            read += readByte;
                            buffer.write(rawContent, 0, readByte);

                            if (read >= contentLength)
                            {
                                break;
                            }
                        }
                    }
                }
                finally
                {
                    buffer.close();
                    content = buffer.toByteArray();
                }

                String prefix;
                // A URI containing the marker ignores the prefix header completely.
                if (request.uri.contains(NO_PREFIX_MARKER))
                {
                    prefix = null;
                }
                else
                {
                    prefix = info.getHeaders().keySet().contains(CACHE_PREFIX_HEADER) ?
                            info.getHeaders().get(CACHE_PREFIX_HEADER) : null;
                }

                // With prefix "p" and URI "/x" the key is "p/x"; without a prefix the key is just
                // the URI.
                String key = (prefix == null ? "" : prefix) + request.uri;
                return new HttpRequest(key, request.method, info, new ByteArrayInputStream(content));
            }
            return null;
        }

        public void stop()
        {
            // This is set before the socket is closed so that the accept loop sees it once accept
            // returns or throws.
            stopped = true;
            try
            {
                if (serverSocket != null)
                {
                    serverSocket.close();
                }

                // Cancelled connections stay in the list.
                synchronized (connections)
                {
                    for (ProxyConnection connection : connections)
                    {
                        connection.cancel();
                    }
                }

                for (CachedResource file : cachedFiles)
                {
                    ((CachedFileResource) file).loader.stop();
                }
            }
            catch (IOException e) { }
        }

        /**
         * Only fields are stored here; the socket is created in run, so serverSocket stays null
         * until the loop thread binds it.
         */
        public ServerLoop(int port, TaskExecutor executor, boolean useStore)
        {
            this.port = port;
            this.executor = executor;
            this.useStore = useStore;
            this.connections = new ArrayList<>();
            this.cachedFiles = new ArrayList<>();
        }
    }
}
