/*
 * Tests CacheProxyServer against a MockWebServer origin on loopback, writing raw request text to
 * the proxy's socket and checking the raw reply. start() sets the proxy's enabled flag, which
 * these tests show decides whether responses are cached, then waits for its listening socket. Each
 * proxy is recorded in servers so that tearDown stops all of them before the origin. The cases
 * cover cache hits across a restart, malformed requests, pass-through, a client reset mid-request
 * and parallel first requests.
 */
package com.ogury.analytics;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.mockwebserver.Dispatcher;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheProxyServerTest {
  private final MockWebServer origin = new MockWebServer();
  private final List<CacheProxyServer> servers = new ArrayList<>();
  private String url;

  @Before
  public void setUp() throws IOException {
    origin.start(InetAddress.getByName("127.0.0.1"), 0);
    url = origin.url("/ad.mp4").toString();
  }

  @After
  public void tearDown() throws IOException {
    for (CacheProxyServer server : servers) server.stop();
    origin.shutdown();
  }

  /**
   * start(0) returns before the socket exists, so this polls up to 500 times at 10 ms (about 5 s)
   * for it. Port 0 lets the proxy take any free port, which is read back here.
   */
  private int start(boolean keep) throws InterruptedException {
    CacheProxyServer server = new CacheProxyServer(RuntimeEnvironment.getApplication());
    servers.add(server);
    server.enabled = keep;
    server.start(0);
    for (int i = 0; i < 500 && server.serverLoop.serverSocket == null; i++) Thread.sleep(10);
    return server.serverLoop.serverSocket.getLocalPort();
  }

  /**
   * Writes the request bytes unchanged; the 10 s read timeout bounds the wait for the whole reply.
   */
  private static String call(int port, String request) throws IOException {
    try (Socket socket = new Socket("127.0.0.1", port)) {
      socket.setSoTimeout(10000);
      socket.getOutputStream().write(request.getBytes(UTF_8));
      return new String(StreamUtils.readFully(socket.getInputStream(), false), UTF_8);
    }
  }

  @Test
  public void servesFromOriginThenFromCacheAndAfterRestart() throws Exception {
    // Only one response is queued, so the origin request count of 1 asserted below proves the
    // later answers came from the cache.
    origin.enqueue(new MockResponse().setBody("clip-bytes").setHeader("Content-Type", "video/mp4"));
    int port = start(true);

    String first = call(port, "GET " + url + " HTTP/1.1\r\nHost: x\r\n\r\n");
    // Content-Length 10 is the length of "clip-bytes".
    assertTrue(first, first.startsWith("HTTP/1.1 200 OK\r\nContent-Type: video/mp4\r\nContent-Length: 10\r\n"));
    assertTrue(first.endsWith("\r\n\r\nclip-bytes"));
    // a relative URI with the prefix header names the same response: the cache answers
    String base = url.substring(0, url.length() - "/ad.mp4".length());
    assertTrue(call(port, "GET /ad.mp4 HTTP/1.1\r\nX-Cache-Prefix: " + base + "\r\n\r\n").endsWith("clip-bytes"));
    assertEquals(1, origin.getRequestCount());

    // A fresh proxy on the same application context must find the entry the first proxy stored.
    servers.get(0).stop();
    port = start(true);
    CacheProxyServer second = servers.get(1);
    // Waits up to 5 s for the new proxy's index to list url before requesting it.
    for (int i = 0; i < 500 && !second.cacheManager.cacheIndex.containsKey(url); i++) Thread.sleep(10);
    assertTrue(call(port, "GET " + url + " HTTP/1.1\r\n\r\n").endsWith("clip-bytes"));
    assertEquals(1, origin.getRequestCount());
  }

  @Test
  public void answersBadRequestsAndPassesThroughWhenNotKeeping() throws Exception {
    origin.enqueue(new MockResponse().setBody("one"));
    origin.enqueue(new MockResponse().setResponseCode(404).setBody("gone"));
    int port = start(false);

    // A request line with no HTTP version, ended by a bare newline, is answered with 400.
    assertTrue(call(port, "GET /no-version\n").startsWith("HTTP/1.1 400"));
    // A relative target with no X-Cache-Prefix header leaves no origin to fetch from, hence 502.
    assertTrue(call(port, "GET /no-origin HTTP/1.1\r\n\r\n").startsWith("HTTP/1.1 502"));
    assertTrue(call(port, "GET " + url + " HTTP/1.1\r\n\r\n").endsWith("\r\n\r\none"));
    // The proxy is not keeping, so the repeat goes to the origin again, and its 404 status and
    // body are relayed.
    String second = call(port, "GET " + url + " HTTP/1.1\r\n\r\n");
    assertTrue(second, second.startsWith("HTTP/1.1 404") && second.endsWith("gone"));
    assertTrue(servers.get(0).cacheManager.cacheIndex.isEmpty());
  }

  @Test
  public void aClientResetWhileSendingItsRequestLeavesTheServerServing() throws Exception {
    origin.enqueue(new MockResponse().setBody("one"));
    int port = start(false);
    Socket reset = new Socket("127.0.0.1", port);
    reset.getOutputStream().write("GET / HTTP/1.1\r\n".getBytes(UTF_8));
    // Linger 0 makes close send a TCP reset while the proxy is still waiting for the rest of the
    // request.
    reset.setSoLinger(true, 0);
    reset.close();
    assertTrue(call(port, "GET " + url + " HTTP/1.1\r\n\r\n").endsWith("\r\n\r\none"));
  }

  @Test
  public void parallelFirstRequestsForOneUrlAreAllAnswered() throws Exception {
    // Every request gets the same body after a 300 ms delay, so the first fetch is still in flight
    // when the other three requests arrive.
    origin.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        return new MockResponse().setBody("clip-bytes").setBodyDelay(300, MILLISECONDS);
      }
    });
    int port = start(true);
    ExecutorService players = Executors.newFixedThreadPool(4);
    List<Future<String>> answers = new ArrayList<>();
    for (int i = 0; i < 4; i++) answers.add(players.submit(() -> call(port, "GET " + url + " HTTP/1.1\r\n\r\n")));
    for (Future<String> answer : answers) {
      String response = answer.get();
      assertTrue(response, response.startsWith("HTTP/1.1 200") && response.endsWith("\r\n\r\nclip-bytes"));
    }
    players.shutdown();
  }
}
