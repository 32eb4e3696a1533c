/*
 * Checks that FileReadTask, through FileReadHandler and PayloadProcessor, turns a stored file into
 * a ProcessResult. JSON yields success with the parsed payload, while non-JSON text and a missing
 * file both yield failure.
 */
package com.ogury.analytics;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileReadTaskTest {
  private final List<ProcessResult> results = new ArrayList<>();

  /**
   * Runs one task on the default executor and waits, pumping the main looper, until results grows.
   * The count taken first picks out this call's result.
   */
  private ProcessResult read(File file) throws InterruptedException {
    int before = results.size();
    // A new processor is made per call, and each one delivers its result into the shared list.
    PayloadProcessor processor = new PayloadProcessor(RuntimeEnvironment.getApplication(), results::add);
    new FileReadTask(file, new FileReadHandler(processor))
        .executeOnExecutor(TaskExecutors.getInstance().getDefaultExecutor(), false);
    EventStorageTest.await(() -> results.size() > before);
    return results.get(before);
  }

  @Test
  public void storedPayloadIsReadAndProcessed() throws Exception {
    File dir = RuntimeEnvironment.getApplication().getFilesDir();
    File good = new File(dir, "payload.json"), bad = new File(dir, "bad.json");
    Files.write(good.toPath(), "{\"campaign\":\"c1\"}".getBytes(UTF_8));
    Files.write(bad.toPath(), "not json".getBytes(UTF_8));

    ProcessResult result = read(good);
    assertTrue(result.success);
    assertEquals("c1", result.payload.getString("campaign"));
    assertFalse(read(bad).success);
    assertFalse(read(new File(dir, "missing.json")).success);
  }
}
