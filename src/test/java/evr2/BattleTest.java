/*
 * Before each test, the admin's battle panel is opened by typing 'b' on the unit tree. Each test
 * then runs battle actions through run and checks the server's fleet and user records or the
 * panel's instruction text. Every test gets its own server process and client, and stop destroys
 * the process afterwards.
 */
package evr2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BattleTest {
   Server server;
   Client c;

   @BeforeEach
   void openTheBattlePanel() throws Exception {
      server = new Server();
      c = new Client(Client.folder(server.port));
      c.login("admin", "admin", "TGU");
      c.type("unitTree", 'b');
      assertTrue(((JPanel) c.get("bPanel")).isVisible());
   }

   @AfterEach
   void stop() { server.close(); }

   /** Chooses the action, presses Go, then for each step selects the named nodes and presses Next. */
   void run(String action, String[]... steps) throws Exception {
      // The action is chosen on the event thread, as all Swing access in these tests is.
      Client.edt(() -> { ((JComboBox<?>) c.get("bCbAction")).setSelectedItem(action); return null; });
      c.press("bBtnSubmit");
      for (String[] step : steps) {
         // Each step is a group of names selected together; for example, {"Eye", "Dread", "Strike
         // Group"} selects two units and their fleet in one selection.
         c.selectIn("bTree", step);
         c.press("bBtnContinue");
      }
   }

   int ivosPoints() throws Exception {
      // The getuser reply is split on ';' and its fourth field (index 3) is read as ivo's points;
      // the tests only check that it rose above 500.
      return Integer.parseInt(server.post("getuser", "un=ivo").split(";")[3]);
   }

   @Test
   void depotAttackDestroysTheDepotAndRewardsTheAttacker() throws Exception {
      run("Depot Attack", new String[] {"Strike Group"}, new String[] {"Coruna Depot"});
      // A depot unit shows up in the fleet record with the type field ";DEPOT;", so the absence of
      // that field means the depot is gone.
      assertFalse(server.post("getfleet", "fid=1003").contains(";DEPOT;"));
      assertTrue(ivosPoints() > 500);
   }

   @Test
   void shipKillRemovesTheChosenUnitAndRewardsTheAttacker() throws Exception {
      run("Ship Kill", new String[] {"Strike Group"}, new String[] {"Hauler"});
      assertFalse(server.post("getfleet", "fid=1005").contains("Hauler"));
      assertTrue(ivosPoints() > 500);
   }

   String summary() throws Exception {
      return Client.edt(() -> ((JTextArea) c.get("bInstructions")).getText());
   }

   @Test
   void aDirectlySelectedFortBombardsInIonAndRefineryAttacks() throws Exception {
      run("Ion Attack", new String[] {"Coruna Fort"}, new String[] {"Coruna Depot"});
      // The summary is passed as the assertion message, so a failure prints the whole text.
      assertTrue(summary().contains("Attacker has 20 ship pts"), summary());
      run("Refinery Attack", new String[] {"Coruna Fort"}, new String[] {"Coruna Depot"});
      assertTrue(summary().contains("Attacker has 20 ship pts"), summary());
   }

   @Test
   void aShipSelectedWithItsFleetAttacksOnce() throws Exception {
      // Selecting units together with the fleet that holds them must count the attacker once,
      // which the expected 10 ship pts checks.
      run("Ion Attack", new String[] {"Eye", "Dread", "Strike Group"}, new String[] {"Coruna Depot"});
      assertTrue(summary().contains("Attacker has 10 ship pts"), summary());
   }
}
