/*
 * Starts the game server in stubs/GameServer.java as a child java process on a free loopback port.
 * It then posts form bodies to that server's /cgi-bin scripts. Callers must close it so the
 * process is destroyed.
 */
package evr2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Test helper: the game server stand-in of stubs/, started on a free loopback port. */
class Server implements AutoCloseable {
   final int port;
   private final Process process;

   Server() throws Exception {
      // Binding to port 0 lets the system pick a free port; the socket is closed at once so the
      // child can bind that port itself.
      try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
      process = new ProcessBuilder("java", "stubs/GameServer.java", "" + port, "stubs/data")
            .redirectErrorStream(true).start();
      // Reading one line blocks until the child prints something, so no request is sent before it
      // has started. Its error output is merged into this stream by redirectErrorStream.
      new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
   }

   /** The reply of a script, e.g. post("getfleet", "fid=complete"). */
   String post(String script, String body) throws Exception {
      HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/cgi-bin/" + script + ".pl").openConnection();
      c.setDoOutput(true);
      c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
      // The reply body is decoded as UTF-8. HttpURLConnection throws an IOException here if the
      // script answers with an HTTP error status.
      return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
   }

   public void close() {
      process.destroy();
   }
}
