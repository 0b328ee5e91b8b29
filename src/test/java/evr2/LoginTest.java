/*
 * Checks logins for a player, a wrong password and the admin, plus the rule that a fleet selected
 * together with its own units stands alone. tree walks the unit tree depth first and labels each
 * fleet node with its top-level branch; FleetTransferTest uses it too. The server process comes
 * from WithServer.
 */
package evr2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

class LoginTest extends WithServer {
   /** The tree's branch (MY, FACTION, ALLIED, ENEMY) holding each fleet name, as "branch/name". */
   static List<String> tree(Client c) throws Exception {
      return Client.edt(() -> {
         List<String> out = new ArrayList<>();
         DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((JTree) c.get("unitTree")).getModel().getRoot();
         Enumeration<?> e = root.depthFirstEnumeration();
         while (e.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            // getPath()[0] is the root, so index 1 is the branch node directly under it; for
            // example, a fleet under MY FLEETS becomes "MY FLEETS/First Fleet".
            if (n.getUserObject() instanceof EVRFleet) out.add(n.getPath()[1] + "/" + ((EVRFleet) n.getUserObject()).getName());
         }
         return out;
      });
   }

   @Test
   void playerLogsInAndTheTreeHoldsHisFleets() throws Exception {
      Client c = new Client(Client.folder(server.port));
      c.login("rhea", "rhea", "TGU");
      assertTrue(c.status().startsWith("Welcome adm rhea"), c.status());
      List<String> mine = new ArrayList<>();
      // Builds the expected list from the server's complete fleet dump. A line whose second ';'
      // field is rhea is one of his fleets, and its name runs from just after "fleet=" to the
      // first ';'.
      for (String line : server.post("getfleet", "fid=complete").split("\n"))
         if (line.split(";")[1].equals("rhea")) mine.add("MY FLEETS/" + line.substring(line.indexOf("fleet=") + 6, line.indexOf(';')));
      List<String> tree = tree(c);
      // containsAll alone would also pass if the list built from the dump were empty, so the count
      // of five is checked too.
      assertTrue(tree.containsAll(mine) && mine.size() == 5, tree.toString());
      assertTrue(tree.contains("FACTION FLEETS/Second Fleet"), tree.toString());
   }

   @Test
   void wrongPasswordIsRefused() throws Exception {
      Client c = new Client(Client.folder(server.port));
      c.login("rhea", "nope", "TGU");
      // A refused login leaves the login panel showing and puts the error in the status line.
      assertEquals("LOGIN ERROR:  Password not correct.  Please try again.", c.status());
      assertTrue(((javax.swing.JPanel) c.get("pnlLogin")).isVisible());
   }

   @Test
   void adminLogsInWithTheAdminPanels() throws Exception {
      Client c = new Client(Client.folder(server.port));
      c.login("admin", "admin", "TGU");
      assertTrue(c.status().startsWith("Welcome gm admin"), c.status());
      // Each of these admin panel fields must be set once an admin has logged in.
      for (String panel : new String[] {"uCbUser", "bCbAction", "cbUser"})
         assertNotNull(c.get(panel), panel);
      // The admin's tree must hold exactly 13 fleet nodes.
      assertEquals(13, tree(c).size());
   }

   @Test
   void selectingTwoShipsThenTheirFleetSelectsTheFleetAlone() throws Exception {
      Client c = new Client(Client.folder(server.port));
      c.login("rhea", "rhea", "TGU");
      c.selectIn("unitTree", "Valor", "Swift", "First Fleet");
      // getSelectedObjects is private, so it is called by reflection on the event thread.
      java.lang.reflect.Method selected = EVRFrame.class.getDeclaredMethod("getSelectedObjects");
      selected.setAccessible(true);
      Object[] nodes = Client.edt(() -> (Object[]) selected.invoke(c.frame));
      // The two ships must drop out of the result because their fleet is selected as well.
      assertEquals(1, nodes.length);
      assertEquals("First Fleet", ((EVRFleet) ((DefaultMutableTreeNode) nodes[0]).getUserObject()).getName());
   }
}
