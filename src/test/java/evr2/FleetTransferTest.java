/*
 * Logs in as rhea and opens the fleet panel of Republic Trader by selecting and right-clicking it.
 * transferTo then hands that fleet to the officer typed into fldOfficer. The server's getfleet
 * record for fid 1005 holds the owner in its second ';' field.
 */
package evr2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FleetTransferTest {
   Server server;
   Client c;

   @BeforeEach
   void login() throws Exception {
      server = new Server();
      c = new Client(Client.folder(server.port));
      c.login("rhea", "rhea", "TGU");
      c.select("Republic Trader");
      c.rightClickSelected();
      assertTrue(((JPanel) c.get("pnlFleet")).isVisible());
   }

   @AfterEach
   void stop() { server.close(); }

   void transferTo(String officer) throws Exception {
      Client.edt(() -> { ((JTextField) c.get("fldOfficer")).setText(officer); return null; });
      c.press("btnFleetTransfer");
   }

   @Test
   void aFleetHandedToAnEnemyOfficerIsHisAndShownAmongTheEnemyFleets() throws Exception {
      transferTo("ivo");
      // The new owner is checked both in the server record and in the client's tree, where the
      // fleet must now sit under the enemy branch.
      assertTrue(server.post("getfleet", "fid=1005").startsWith("fid=1005&fleet=Republic Trader;ivo;"));
      assertTrue(LoginTest.tree(c).contains("ENEMY FLEETS/Republic Trader"), LoginTest.tree(c).toString());
   }

   @Test
   void anUnknownOfficerIsRefused() throws Exception {
      transferTo("nobody");
      // The refusal arrives as a dialog, which Client's closing thread records only on its next 30
      // ms poll, so the test waits before reading dialogs.
      Thread.sleep(300);
      assertEquals("[User not found. check spelling.]", c.dialogs.toString());
      // The fleet still belongs to rhea.
      assertTrue(server.post("getfleet", "fid=1005").contains(";rhea;"));
   }
}
