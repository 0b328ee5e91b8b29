/*
 * Stand-in for the game's server (its cgi-bin/*.pl scripts). It is not the game server: it keeps,
 * in memory, the records that the client writes and sends them back when asked, starting from the
 * seed files of a data folder (one file a table: user.txt, fleet.txt, command.txt, ...).
 *
 * Run: java stubs/GameServer.java PORT DATA_FOLDER   (listens on 127.0.0.1)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Answers HTTP requests under /cgi-bin/ from in-memory tables loaded from the data folder's .txt
 * files, one table per file. The script name without ".pl" splits into a get, write or delete verb
 * and a table name, and the request text is the body, or the query when the body is empty. Records
 * are keyed by their lower-cased first field; motd, turn, battle and resource hold one value, and
 * messageboard keeps each board's posts newest first. Requests are answered one at a time under
 * the server's lock.
 */
public class GameServer {
   /** Tables that hold one value; the others hold records keyed by their first field. */
   private static final Set<String> SINGLE = Set.of("motd", "turn", "battle", "resource");

   private final Map<String, Map<String, String>> tables = new LinkedHashMap<>();

   public static void main(String[] args) throws IOException {
      GameServer server = new GameServer(Paths.get(args[1]));
      HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
      http.createContext("/cgi-bin/", server::handle);
      http.start();
      System.out.println("game server stand-in on http://127.0.0.1:" + args[0] + "/");
   }

   GameServer(Path data) throws IOException {
      try (var files = Files.list(data)) {
         for (Path f : (Iterable<Path>) files::iterator) {
            String table = f.getFileName().toString().replace(".txt", "");
            String text = Files.readString(f);
            if (SINGLE.contains(table)) {
               table(table).put("", text.strip());
            } else {
               for (String line : text.split("\n"))
                  if (!line.isBlank()) table(table).put(key(line), line.strip());
            }
         }
      }
   }

   private Map<String, String> table(String name) {
      return tables.computeIfAbsent(name, n -> new LinkedHashMap<>());
   }

   /** A record's key: its first field, "un=bob" of "un=bob&user=...", in lower case. */
   private static String key(String record) {
      int amp = record.indexOf('&');
      return (amp < 0 ? record : record.substring(0, amp)).trim().toLowerCase();
   }

   private void handle(HttpExchange ex) throws IOException {
      String script = ex.getRequestURI().getPath().replaceFirst(".*/", "").replace(".pl", "");
      String query = ex.getRequestURI().getRawQuery();
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      String request = body.isEmpty() && query != null ? query : body;
      String reply;
      synchronized (this) {
         reply = answer(script, request);
      }
      byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", "text/plain");
      ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
      try (OutputStream out = ex.getResponseBody()) {
         out.write(bytes);
      }
   }

   private String answer(String script, String request) {
      String verb = script.startsWith("get") ? "get" : script.startsWith("write") ? "write"
            : script.startsWith("delete") ? "delete" : "";
      String name = script.substring(verb.length());
      if (verb.isEmpty() || name.isEmpty()) return "0";
      Map<String, String> table = table(name);
      if (name.equals("messageboard")) return board(verb, table, request);
      if (SINGLE.contains(name)) {
         if (verb.equals("write")) table.put("", request);
         return verb.equals("write") ? "done" : table.getOrDefault("", "NONE");
      }
      switch (verb) {
      case "write":
         table.put(key(request), request);
         return "done";
      case "delete":
         table.remove(key(request));
         if (name.equals("user")) table("command").remove(key(request).replace("un=", "sub="));
         return "done";
      default:
         String value = request.contains("=") ? request.substring(request.indexOf('=') + 1) : "";
         StringBuilder out = new StringBuilder();
         for (Map.Entry<String, String> e : table.entrySet())
            if (value.isEmpty() || value.equals("complete") || value.equals("all") || e.getKey().equals(key(request)))
               out.append(e.getValue()).append('\n');
         return out.length() == 0 ? "0\n" : out.toString();
      }
   }

   /** A message board keeps its text, the newest post first. */
   private static String board(String verb, Map<String, String> boards, String request) {
      String board = key(request);
      if (verb.equals("get")) return boards.getOrDefault(board, "");
      if (verb.equals("delete")) boards.remove(board);
      if (verb.equals("write")) {
         String msg = request.substring(request.indexOf("&msg=") + 5);
         boards.put(board, msg + "\n" + boards.getOrDefault(board, ""));
      }
      return "done";
   }
}
