/*
 * Runs the upgrade server script as a child process for tests, using the test JVM's own java, over
 * a new temp folder on port 8090. start blocks until the server prints its banner. files and
 * webZip fill that folder with what the server offers, and stop kills the process and waits for
 * it. All state is static: one server at a time, and start must come before the other calls.
 */
package com.torrovia.upgradesplash;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Runs stubs/server/UpgradeServer.java on 127.0.0.1:8090 (splash_upgrade.json's url) over a temp folder. */
public class UpgradeServerProcess {
  /**
   * Set by start; null until then.
   */
  public static File dir;
  private static Process process;

  public static void start() throws Exception {
    dir = Files.createTempDirectory("upgrade").toFile();
    process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/UpgradeServer.java",
        dir.getPath(), "8090").redirectError(ProcessBuilder.Redirect.INHERIT).start();
    // readLine blocks until the server prints its first stdout line. null means the process ended
    // without printing.
    String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
    if (line == null || !line.startsWith("Upgrade server")) throw new IllegalStateException("server did not start");
  }

  public static void stop() throws InterruptedException {
    process.destroy();
    process.waitFor();
  }

  /** Empties the folder, then writes each name/content pair into it. */
  public static void files(Object... nameAndBytes) throws IOException {
    // Arguments alternate a String name and its byte[] content; for example, files("a.json",
    // bytes) leaves only dir/a.json.
    for (File f : dir.listFiles()) f.delete();
    for (int i = 0; i < nameAndBytes.length; i += 2) {
      Files.write(new File(dir, (String) nameAndBytes[i]).toPath(), (byte[]) nameAndBytes[i + 1]);
    }
  }

  /** Writes web-<version>.zip: index.html and webapp_version.txt at its root. */
  public static void webZip(int version) throws IOException {
    // webZip(3) writes web-3.zip holding index.html "<html>3</html>" and webapp_version.txt "3".
    // Closing the stream through try-with-resources finishes the zip.
    try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(dir, "web-" + version + ".zip")))) {
      z.putNextEntry(new ZipEntry("index.html"));
      z.write(("<html>" + version + "</html>").getBytes());
      z.putNextEntry(new ZipEntry("webapp_version.txt"));
      z.write(String.valueOf(version).getBytes());
    }
  }
}
