/*
 * Tests the Standalone server choice, which plays from a saved game state instead of a running
 * server. The helper first runs an online admin login so that a backup lands in savefiles/, and
 * closes that server. It then copies the backup up as evr.save and logs in with a new Client
 * rooted in the same working folder. The tests check the fleet tree the player sees, that closing
 * the frame writes the player's own save file, and the error statuses for an unknown user or a
 * missing evr.save.
 */
package evr2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

class StandaloneTest {

   /** A working folder whose evr.save is the state that the admin's login wrote into savefiles/. */
   static Client standalone(String user) throws Exception {
      File save;
      try (Server server = new Server()) {
         Client admin = new Client(Client.folder(server.port));
         admin.login("admin", "admin", "TGU");
         // Takes the first entry of savefiles/; this relies on the admin login having written at
         // least one backup there, or the index throws.
         save = admin.dir.resolve("savefiles").toFile().listFiles()[0];
      }
      // The backup's parent is savefiles/, so resolveSibling puts evr.save beside that folder, in
      // the working folder itself, which is where the next line roots the new client.
      Files.copy(save.toPath(), save.toPath().getParent().resolveSibling("evr.save"));
      Client c = new Client(save.toPath().getParent().getParent());
      c.login(user, user, "Standalone");
      return c;
   }

   @Test
   void aPlayerPlaysFromTheSavedStateAndClosingWritesHisFile() throws Exception {
      Client c = standalone("rhea");
      List<String> tree = LoginTest.tree(c);
      // The player sees his own fleets under MY FLEETS and his faction's under FACTION FLEETS.
      assertTrue(tree.contains("MY FLEETS/First Fleet") && tree.contains("FACTION FLEETS/Second Fleet"), tree.toString());

      // Splitting First Fleet through the right-click menu must add a --New Fleet-- entry, so the
      // saved state can be changed with no server running.
      c.select("First Fleet");
      c.rightClickSelected();
      c.press("btnFleetSplit");
      assertTrue(LoginTest.tree(c).contains("MY FLEETS/--New Fleet--"), LoginTest.tree(c).toString());

      // onClose runs on the Swing event thread through Client.edt; the save it writes is read back
      // as a serialized Hashtable whose TURN entry is the string 1.
      Client.edt(() -> { c.frame.onClose(); return null; });
      try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(c.dir.resolve("rhea.save").toFile()))) {
         assertEquals("1", ((Hashtable<?, ?>) in.readObject()).get("TURN"));
      }
   }

   @Test
   void anUnknownUserOrAMissingSaveFileIsAnErrorAndAnOnlineLoginThenWorks() throws Exception {
      // The whole admin-then-copy setup runs here too, so this case differs from the first test
      // only in the user name.
      assertEquals("LOGIN ERROR:  Username 'nobody' does not exist.", standalone("nobody").status());
      try (Server server = new Server()) {
         Client none = new Client(Client.folder(server.port));
         none.login("rhea", "rhea", "Standalone");
         // No copy step has run in this fresh folder, so there is no evr.save; the same client
         // then logs in online to show the failed attempt leaves it usable.
         assertEquals("UPLOAD ERROR:  Make sure you have evr.save in your app path, sir.", none.status());
         none.login("rhea", "rhea", "TGU");
         assertTrue(none.status().startsWith("Welcome adm rhea"), none.status());
      }
   }
}
