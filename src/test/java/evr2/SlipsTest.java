package evr2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class SlipsTest extends WithServer {
   /** Opens the Leader Display and picks a faction; returns the relation it shows. */
   static Object relationTo(Client c, String faction) throws Exception {
      c.press("evrLeaderMenuItem");
      return Client.edt(() -> {
         Vector<?> factions = c.get("m_factions");
         ((JComboBox<?>) c.get("ldrCbFaction")).setSelectedIndex(factions.indexOf(faction));
         return ((JComboBox<?>) c.get("ldrCbRelation")).getSelectedItem();
      });
   }

   @Test
   void aControllerSetsTheRelationOfTheSelectedFleetsFactionAndItReadsBack() throws Exception {
      Client c = new Client(Client.folder(server.port));
      c.login("ctrl", "ctrl", "TGU");
      c.select("Strike Group");
      relationTo(c, "Republic");
      Client.edt(() -> { ((JComboBox<?>) c.get("ldrCbRelation")).setSelectedItem("NAP"); return null; });
      c.press("ldrBtnRelationSave");
      Client ivo = new Client(Client.folder(server.port));
      ivo.login("ivo", "ivo", "TGU");
      assertEquals("NAP", relationTo(ivo, "Republic"));
   }

   @Test
   void theAdminMovesAFleetAlongOneAxis() throws Exception {
      Client c = new Client(Client.folder(server.port));
      c.login("admin", "admin", "TGU");
      c.select("Second Fleet");
      c.type("unitTree", 'l');
      Client.edt(() -> {
         ((JTextField) c.get("fldDestX")).setText("12010");
         ((JTextField) c.get("fldDestY")).setText("14002");
         return null;
      });
      c.press("btnSaveFleetEdit");
      assertTrue(server.post("getfleet", "fid=1006").startsWith("fid=1006&fleet=Second Fleet;tom;1;12004;14002;12010;14002;"),
            server.post("getfleet", "fid=1006"));
   }

   @Test
   void anAlliedCargoShipsSummaryShowsItsResources() throws Exception {
      Client c = new Client(Client.folder(server.port));
      c.login("rhea", "rhea", "TGU");
      c.select("Imperious Trader");
      c.rightClickSelected();
      String summary = Client.edt(() -> ((JTextArea) c.get("enemysummaryArea")).getText());
      assertTrue(summary.contains("resources: 120"), summary);
   }

   @Test
   void loginWithTheServerDownSaysSo() throws Exception {
      Client c = new Client(Client.folder(1));
      c.login("rhea", "rhea", "TGU");
      assertEquals("NO CONNECTION TO TGU SERVER:  CHECK EMAIL FOR POSSIBLE BACKUP PLAN!!!", c.status());
   }
}
