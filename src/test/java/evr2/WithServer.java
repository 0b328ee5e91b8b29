package evr2;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** Test base: one game server stand-in shared by the tests of a class. */
abstract class WithServer {
   static Server server;

   @BeforeAll
   static void start() throws Exception { server = new Server(); }

   @AfterAll
   static void stop() { server.close(); }
}
