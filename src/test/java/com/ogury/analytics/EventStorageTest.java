/*
 * Tests EventStorage over a RollingFileWriter or a SingleFileStore in files/events, with an
 * HttpEventSender posting to a local MockWebServer. storage() wires the parts; start() scans
 * existing files and reaches state 2 when done; add() writes one record and waits for
 * fileQueue.pending to drain. fileStatuses holds each closed file with a status: 1 once ready and
 * 3 after a failed upload, in these tests. An entry leaves the map once its upload succeeds and
 * the file is deleted.
 */
package com.ogury.analytics;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventStorageTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final MockWebServer receiver = new MockWebServer();
  private File dir;

  @Before
  public void setUp() throws IOException {
    receiver.start(InetAddress.getByName("127.0.0.1"), 0);
    dir = new File(context.getFilesDir(), "events");
  }

  @After
  public void tearDown() throws IOException {
    receiver.shutdown();
  }

  /**
   * Polls up to 1000 times with 5 ms sleeps, running the main looper's queued tasks before each
   * check so that callbacks posted there run during the wait. Fails the test on timeout.
   */
  static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 1000; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) return;
      Thread.sleep(5);
    }
    fail("timed out");
  }

  /** A storage over a RollingFileWriter (1 KiB files) whose current file was started at fileStart. */
  private EventStorage storage(boolean autoFlush, long fileStart, String url) throws Exception {
    QueueConfig config = new QueueConfig(dir, "events", "ev_", ".log", 1024);
    config.autoFlush = autoFlush;
    // Preferences named after fileStart keep storages with different start times from sharing
    // metadata.
    MetadataStore meta = new MetadataStore(context.getSharedPreferences("ev" + fileStart, 0), "start", fileStart);
    // An empty URL is passed where a test never uploads.
    return new EventStorage(new RollingFileWriter(config, meta), new HttpEventSender(context, new SenderConfig(url, "up")));
  }

  private EventStorage started(boolean autoFlush) throws Exception {
    EventStorage storage = storage(autoFlush, System.currentTimeMillis(), receiver.url("/e").toString());
    storage.start();
    await(() -> storage.state == 2);
    return storage;
  }

  private static void add(EventStorage storage, String type, int size) throws InterruptedException {
    byte[] data = new byte[size];
    Arrays.fill(data, (byte) 'x');
    storage.addEvent(type, data);
    await(storage.fileQueue.pending::isEmpty);
  }

  /**
   * Each file's content is its own name, so an uploaded body shows which file was sent; the
   * modification time sets the file's age.
   */
  private static File file(String name, long lastModified) throws IOException {
    File file = new File(name);
    Files.write(file.toPath(), file.getName().getBytes(UTF_8));
    file.setLastModified(lastModified);
    return file;
  }

  @Test
  public void startupTrimKeepsTheNewestFileUnlessADayPassed() throws Exception {
    dir.mkdirs();
    long now = System.currentTimeMillis();
    File a = file(dir + "/ev_1.log", now - 30000), b = file(dir + "/ev_2.log", now - 20000);
    File c = file(dir + "/ev_3.log", now - 10000);
    file(dir + "/notes.txt", now);

    // Files are aged 30, 20 and 10 s. With the current file started 1 s ago, the newest file, c,
    // is reused as current and only a and b are listed as ready. notes.txt does not match ev_*.log
    // and is never listed.
    EventStorage recent = storage(false, now - 1000, "");
    recent.start();
    await(() -> recent.state == 2);
    assertEquals(c, recent.fileQueue.currentEntry.file);
    assertEquals(Arrays.asList(a, b), files(recent));
    assertEquals(1, recent.fileStatuses.get(recent.fileStatuses.keySet().iterator().next()).status);

    receiver.enqueue(new MockResponse());
    receiver.enqueue(new MockResponse());
    // A start time of 0 lies more than a day back, so no file is reused and all three become
    // ready. Two responses are queued for the two files still present at flush.
    EventStorage stale = storage(false, 0, receiver.url("/e").toString());
    stale.start();
    await(() -> stale.state == 2);
    assertNull(stale.fileQueue.currentEntry);
    assertEquals(Arrays.asList(a, b, c), files(stale));
    a.delete(); // a file gone before its upload is dropped from the list
    stale.flush();
    await(() -> stale.fileStatuses.isEmpty() && !stale.sender.hasPending());
    // Two uploads, b then c in age order; a was dropped rather than sent.
    assertEquals(2, receiver.getRequestCount());
    assertEquals("ev_2.log", receiver.takeRequest().getBody().readUtf8());
    assertEquals("ev_3.log", receiver.takeRequest().getBody().readUtf8());
    assertFalse(b.exists() || c.exists());
  }

  private static List<File> files(EventStorage storage) {
    List<File> files = new ArrayList<>();
    for (CacheFileInfo info : storage.fileStatuses.keySet()) files.add(info.file);
    return files;
  }

  @Test
  public void recordsAreAppendedThenTheFileIsRotatedAndMarkedReady() throws Exception {
    EventStorage storage = storage(false, System.currentTimeMillis(), "");
    storage.start();
    storage.addEvent("open", "{\"a\":1}".getBytes(UTF_8)); // buffered until the scan ends
    await(() -> storage.state == 2 && storage.fileQueue.pending.isEmpty());
    // open and click go into the same file even though it now exceeds 1024 bytes. Rotation happens
    // on the next write, so nothing is ready yet.
    add(storage, "click", 1100);
    File first = storage.fileQueue.currentEntry.file;
    assertTrue(storage.fileStatuses.isEmpty());

    // The first file is over its limit, so close starts a second file and the first is marked
    // ready (status 1).
    add(storage, "close", 3);
    File second = storage.fileQueue.currentEntry.file;
    assertFalse(first.equals(second));
    assertEquals(Arrays.asList(first), files(storage));
    // The lookup key carries only the file, so this check passes only if CacheFileInfo equality
    // matches on the file.
    assertEquals(1, storage.fileStatuses.get(new CacheFileInfo(first, null, 0, 0)).status);
    List<String> lines = Files.readAllLines(first.toPath());
    assertEquals("open\t{\"a\":1}", lines.get(0));
    // Records are type, tab, data, newline: "click\t" is 6 characters and the data is 1100, giving
    // 1106.
    assertTrue(lines.get(1).startsWith("click\txxx") && lines.get(1).length() == 1106 && lines.size() == 2);
    assertEquals(Arrays.asList("close\txxx"), Files.readAllLines(second.toPath()));
  }

  /**
   * With SingleFileStore every record gets its own file, and each file is listed as ready at once.
   */
  @Test
  public void singleFileStoreMarksEachRecordReadyInItsOwnFile() throws Exception {
    QueueConfig config = new QueueConfig(dir, "events", "ev_", ".log", 1024);
    EventStorage storage = new EventStorage(new SingleFileStore(config), new HttpEventSender(context, new SenderConfig("", "up")));
    storage.start();
    await(() -> storage.state == 2);
    add(storage, "one", 1);
    add(storage, "two", 2);
    List<File> files = files(storage);
    assertEquals(2, files.size());
    assertEquals(Arrays.asList("one\tx"), Files.readAllLines(files.get(0).toPath()));
    assertEquals(Arrays.asList("two\txx"), Files.readAllLines(files.get(1).toPath()));
  }

  @Test
  public void uploadFailsThenIsRetriedWhenTheNextFileIsReady() throws Exception {
    receiver.enqueue(new MockResponse().setResponseCode(500));
    receiver.enqueue(new MockResponse());
    receiver.enqueue(new MockResponse());
    // autoFlush uploads each file as it becomes ready. b's record rotates a's full file out; that
    // upload gets the 500 and the file is left at status 3.
    EventStorage storage = started(true);
    add(storage, "a", 1100);
    File a = storage.fileQueue.currentEntry.file;
    add(storage, "b", 1100);
    File b = storage.fileQueue.currentEntry.file;
    await(() -> receiver.getRequestCount() == 1 && !storage.sender.hasPending());
    assertEquals(3, storage.fileStatuses.get(new CacheFileInfo(a, null, 0, 0)).status);

    // c's record rotates b's file out. That readiness retries a before b, giving three requests in
    // all.
    add(storage, "c", 10);
    await(() -> storage.fileStatuses.isEmpty() && !storage.sender.hasPending());
    assertEquals(3, receiver.getRequestCount());
    String sent = receiver.takeRequest().getBody().readUtf8();
    assertTrue(sent.startsWith("a\txxx"));
    assertEquals(sent, receiver.takeRequest().getBody().readUtf8());
    assertTrue(receiver.takeRequest().getBody().readUtf8().startsWith("b\txxx"));
    assertFalse(a.exists() || b.exists());
    // The current file, holding c, is not uploaded and stays on disk.
    assertTrue(storage.fileQueue.currentEntry.file.exists());
  }

  @Test
  public void sendReportsAcceptedRefusedAndUnsentData() throws Exception {
    receiver.enqueue(new MockResponse().setResponseCode(204));
    receiver.enqueue(new MockResponse().setResponseCode(503));
    List<Object[]> results = new ArrayList<>();
    // Records the success flag and the error of each result.
    EventSender.ResultCallback callback = (data, success, e, code) -> results.add(new Object[]{success, e});
    EventSender sender = new HttpEventSender(context, new SenderConfig(receiver.url("/e").toString(), "up"));
    sender.send("one".getBytes(UTF_8), callback);
    await(() -> results.size() == 1);
    sender.send("two".getBytes(UTF_8), callback);
    await(() -> results.size() == 2);
    // There is no await here. With an empty URL the callback runs before send returns: the
    // assertions below read its result directly, and no request reaches the server.
    new HttpEventSender(context, new SenderConfig("", "up")).send("three".getBytes(UTF_8), callback);

    assertEquals(true, results.get(0)[0]);
    assertEquals(false, results.get(1)[0]);
    assertEquals("503", ((UploadException) results.get(1)[1]).getMessage());
    assertEquals(false, results.get(2)[0]);
    assertEquals("one", receiver.takeRequest().getBody().readUtf8());
    assertEquals(2, receiver.getRequestCount());
  }
}
