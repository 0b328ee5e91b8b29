/*
 * Runs the terminal tools EVRConnectionTester and EVRAdminTool as separate java processes in a
 * client working folder and checks what they print. The run helper reads the child's merged stdout
 * and stderr one char at a time. It answers each '>' with the next scripted line, so answers must
 * be listed in the order the prompts appear.
 */
package evr2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ToolsTest {

   /** Runs a terminal tool in a working folder, typing each answer once the tool shows a prompt. */
   static String run(Class<?> tool, Path dir, String... answers) throws Exception {
      Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), tool.getName())
            .directory(dir.toFile()).redirectErrorStream(true).start();
      InputStream in = p.getInputStream();
      OutputStream typed = p.getOutputStream();
      StringBuilder out = new StringBuilder();
      int next = 0, ch;
      while ((ch = in.read()) != -1) {
         out.append((char) ch);
         // Any '>' in the output counts as a prompt; once the answers run out, later prompts get
         // no input and reading goes on until the child closes its output.
         if (ch == '>' && next < answers.length) {
            typed.write((answers[next++] + "\n").getBytes());
            typed.flush();
         }
      }
      // read() has already returned -1 here, so this only bounds the wait for the process to exit
      // to ten seconds.
      p.waitFor(10, TimeUnit.SECONDS);
      return out.toString();
   }

   @Test
   void connectionTesterPrintsTheMessageOfTheDay() throws Exception {
      try (Server server = new Server()) {
         String out = run(EVRConnectionTester.class, Client.folder(server.port), "");
         assertTrue(out.contains("Message of the day = " + server.post("getmotd", "").trim()), out);
      }
   }

   @Test
   void adminToolGeneratesAsManyFleetIdsAsAskedFor() throws Exception {
      // Folder for port 1 with no server started, so generating fleet ids must not need a
      // connection. The ids are read between HOW MANY?> (10 chars, hence +10) and HIT RETURN, and
      // exactly three lines must hold 14 or more digits.
      String out = run(EVRAdminTool.class, Client.folder(1), "tgu", "G", "3", "", "X");
      String ids = out.substring(out.indexOf("HOW MANY?>") + 10, out.indexOf("HIT RETURN"));
      assertEquals(3, Arrays.stream(ids.split("\n")).filter(l -> l.trim().matches("\\d{14,}")).count(), out);
      assertTrue(out.contains("GOODBYE"));
   }

   @Test
   void aBlankConfigLineSkipsNoEntryAndAMissingDefaultAsksAgain() throws Exception {
      try (Server server = new Server()) {
         Path dir = Client.folder(server.port);
         Path cfg = dir.resolve("evr.cfg");
         // A blank first line is put ahead of evr.cfg's content; the tester must still find the
         // entries after it and fetch the same message of the day.
         java.nio.file.Files.writeString(cfg, "\n" + java.nio.file.Files.readString(cfg));
         String out = run(EVRConnectionTester.class, dir, "");
         assertTrue(out.contains("Message of the day = " + server.post("getmotd", "").trim()), out);

         // With DEFAULT=TGU removed each tool must ask for the server; after a blank answer and
         // then tgu, SERVER has to appear at least twice and no exception text may be printed.
         java.nio.file.Files.writeString(cfg, java.nio.file.Files.readString(cfg).replace("DEFAULT=TGU", ""));
         for (Class<?> tool : new Class<?>[] {EVRConnectionTester.class, EVRAdminTool.class}) {
            out = run(tool, dir, "", "tgu", "X");
            assertTrue(out.indexOf("SERVER") != out.lastIndexOf("SERVER") && !out.contains("Exception"), out);
         }
      }
   }
}
