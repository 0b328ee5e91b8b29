/*
 * Covers assorted client features: relations in the Leader Display, the admin's fleet edit, an
 * allied cargo ship's summary, login with no server, team reports, the private message board and
 * the faction lists. Helpers reach private fields of the frame through Client.get, and of the
 * message board through board. Each test logs in its own client; the last test also starts a
 * second server and seeds users of its own.
 */
package evr2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import javax.swing.JButton;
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
         // The relation is read right after the faction is chosen, so it is the one that choice
         // loaded.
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
      // A fresh client for ivo reads the relation from the server, so seeing NAP there shows that
      // the save reached the server.
      Client ivo = new Client(Client.folder(server.port));
      ivo.login("ivo", "ivo", "TGU");
      assertEquals("NAP", relationTo(ivo, "Republic"));
   }

   @Test
   void theAdminMovesAFleetAlongOneAxis() throws Exception {
      Client c = new Client(Client.folder(server.port));
      c.login("admin", "admin", "TGU");
      c.select("Second Fleet");
      // Typing 'l' on the tree opens the fleet edit panel that holds fldDestX and fldDestY.
      c.type("unitTree", 'l');
      Client.edt(() -> {
         ((JTextField) c.get("fldDestX")).setText("12010");
         ((JTextField) c.get("fldDestY")).setText("14002");
         return null;
      });
      c.press("btnSaveFleetEdit");
      // The whole start of the record is compared, so the test also fails if the edit changes any
      // field before the destination; the record is passed as the failure message.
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
      // Port 1 on loopback has nothing listening, so the login cannot connect.
      Client c = new Client(Client.folder(1));
      c.login("rhea", "rhea", "TGU");
      assertEquals("NO CONNECTION TO TGU SERVER:  CHECK EMAIL FOR POSSIBLE BACKUP PLAN!!!", c.status());
   }

   @Test
   void aPlayerGetsHisTeamsReport() throws Exception {
      Client c = new Client(Client.folder(server.port));
      c.login("rhea", "rhea", "TGU");
      c.press("evrReportMenuItem");
      c.press("rptBtnTeam");
      // The team report is written to a file named after the faction, under reports in the
      // client's folder.
      assertTrue(java.nio.file.Files.readString(c.dir.resolve("reports/Republic.txt")).contains("Order of Battle for Team:  Republic"));
   }

   /** A private field of the message board that the frame shows. */
   @SuppressWarnings("unchecked")
   static <T> T board(Client c, String field) throws Exception {
      java.lang.reflect.Field f = EVRMessageBoard.class.getDeclaredField(field);
      f.setAccessible(true);
      // The board is itself a private field of the frame, fetched first through Client.get.
      return (T) f.get(c.get("msgboard"));
   }

   @Test
   void aPostOnTheOwnPrivateBoardOpensNoOtherFactionsBoard() throws Exception {
      Client c = new Client(Client.folder(server.port));
      c.login("rhea", "rhea", "TGU");
      c.press("evrMessageBoardMenuItem");
      Client.edt(() -> {
         ((JButton) board(c, "btnFaction")).doClick();
         ((JTextArea) board(c, "txtMessage")).setText("hold the line");
         ((JButton) board(c, "btnPost")).doClick();
         ((JComboBox<?>) board(c, "cbFaction")).setSelectedIndex(((Vector<?>) board(c, "m_factions")).indexOf("Imperial"));
         ((JButton) board(c, "btnPost")).doClick();
         return null;
      });
      // The first post must be stored under RepublicPRV, the key the server's board script is
      // asked for here.
      assertTrue(server.post("getmessageboard", "faction=RepublicPRV").contains("hold the line"));
      // Refresh and Clear must stay disabled after the second post, as no other faction's board
      // was opened.
      assertFalse(((JButton) board(c, "btnRefresh")).isEnabled());
      assertFalse(((JButton) board(c, "btnClear")).isEnabled());
   }

   static void aligned(JComboBox<?> items, Vector<?> names) {
      // Each combo item must equal the faction name at the same index, or begin with it followed
      // by a space. Extra text after the name is allowed, but the order must match m_factions.
      assertEquals(names.size(), items.getItemCount());
      for (int i = 0; i < names.size(); i++) {
         String item = (String) items.getItemAt(i);
         assertTrue(item.equals(names.get(i)) || item.startsWith(names.get(i) + " "), item + " is not " + names.get(i));
      }
   }

   @Test
   void factionsWithoutALeaderOrWithoutACommandLineAreListedInTheirPlace() throws Exception {
      try (Server own = new Server()) {
         // These writes add two factions of their own before any client logs in: one with a single
         // adm user and one with two capt users.
         own.post("writeuser", "un=rex&user=Rebellious;adm;rex;0;0;seed;0");
         own.post("writeuser", "un=ada&user=Rebellious2;capt;ada;0;0;seed;0");
         own.post("writeuser", "un=bo&user=Rebellious2;capt;bo;0;0;seed;0");
         // The client's folder points at this server rather than the WithServer one, so it sees
         // the seeded users.
         Client c = new Client(Client.folder(own.port));
         c.login("rhea", "rhea", "TGU");
         c.press("evrMessageBoardMenuItem");
         // The message board's faction list must line up with m_factions.
         aligned(board(c, "cbFaction"), board(c, "m_factions"));
         c.press("evrLeaderMenuItem");
         // The Leader Display's faction list must line up with the frame's m_factions.
         aligned(c.get("ldrCbFaction"), c.get("m_factions"));
      }
   }
}
