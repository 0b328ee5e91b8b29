/*
 * Drives the admin's game screens through a Client logged in as admin against a new Server for
 * each test. Results are checked in the server's records through server.post or in files under the
 * client's working folder. Tests type 'u' or 't' on unitTree before using components whose names
 * start with that letter. Swing fields are set inside Client.edt so the edits run on the event
 * thread.
 */
package evr2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class TurnTest {
   Server server;
   Client c;

   @BeforeEach
   void adminLogsIn() throws Exception {
      server = new Server();
      c = new Client(Client.folder(server.port));
      c.login("admin", "admin", "TGU");
   }

   @AfterEach
   void stop() { server.close(); }

   /**
    * getuser replies with ';'-separated fields, and the fourth (index 3) is parsed as the user's
    * points; a reply with fewer fields throws here.
    */
   int points(String user) throws Exception {
      return Integer.parseInt(server.post("getuser", "un=" + user).split(";")[3]);
   }

   @Test
   void advanceTurnSavesThePlanetOwnersPointsAndWritesTheMovementLog() throws Exception {
      c.press("evrAdvanceTurnMenuItem");
      assertTrue(points("ivo") > 500);
      assertTrue(c.dir.resolve("turn1Emovement.log").toFile().length() > 0);
      // After one advance the trimmed getturn reply must read 1E;14.
      assertEquals("1E;14", server.post("getturn", "").trim());
   }

   @Test
   void givePlanetPointsSavesThePlanetOwnersPoints() throws Exception {
      c.type("unitTree", 'u');
      c.press("uGiveOutPts");
      assertTrue(points("ivo") > 500);
   }

   @Test
   void aDeletedUserLeavesTheUserListAndHisLeaderCanStillLogIn() throws Exception {
      c.type("unitTree", 'u');
      JComboBox<?> users = c.get("uCbUser");
      // All five fields are set in one edt block before the submit creates zed with rhea as his
      // leader.
      Client.edt(() -> {
         ((JCheckBox) c.get("uCkbNewUser")).setSelected(true);
         ((JTextField) c.get("uFldName")).setText("zed");
         ((JTextField) c.get("uFldAllegience")).setText("Republic");
         ((JTextField) c.get("uFldLeader")).setText("rhea");
         ((JTextField) c.get("uFldVP")).setText("0");
         return null;
      });
      c.press("uBtnSubmit");
      // Selecting zed in the combo box the first submit filled, then ticking delete, makes the
      // second submit remove him.
      Client.edt(() -> {
         users.setSelectedItem("zed");
         ((JCheckBox) c.get("uCkbDeleteUser")).setSelected(true);
         return null;
      });
      c.press("uBtnSubmit");
      assertEquals(-1, ((DefaultComboBoxModel<?>) users.getModel()).getIndexOf("zed"));
      // A second Client on the same working folder checks that deleting zed left the login of
      // rhea, his leader, working.
      Client leader = new Client(c.dir);
      leader.login("rhea", "rhea", "TGU");
      assertTrue(leader.status().startsWith("Welcome"), leader.status());
   }

   @Test
   void saveSimStateWritesABackup() throws Exception {
      File saves = c.dir.resolve("savefiles").toFile();
      int atLogin = saves.list().length;
      Thread.sleep(5);
      c.type("unitTree", 't');
      c.press("tBtnSaveSimState");
      assertEquals(atLogin + 1, saves.list().length);
   }

   @Test
   @SuppressWarnings("unchecked")
   void restoreFilesHoldTheBackupsResources() throws Exception {
      // the live amount changes after the login's backup was written
      Client.edt(() -> ((Hashtable<String, Hashtable<String, Object>>) c.get("m_resources")).get("(12060,14000)").put("AMOUNT", 7));
      c.type("unitTree", 't');
      // Restore files come from the login's backup, not the live data: the amount set to 7 above
      // must not appear, and resources.txt holds the key followed by 500.
      c.press("tBtnCreateRestoreFiles");
      assertEquals("(12060,14000)500", Files.readString(c.dir.resolve("restore/resources.txt")).trim());
   }

   @Test
   void restoreUserFromFileWritesTheUserAndHisFleets() throws Exception {
      // rhea writes her content file, then the server loses fleet 1004 and her record is
      // overwritten with 0 points, so only that file can bring them back.
      Client player = new Client(c.dir);
      player.login("rhea", "rhea", "TGU");
      Client.edt(() -> { player.frame.writeContentToFile(); return null; });
      server.post("deletefleet", "fid=1004");
      server.post("writeuser", "un=rhea&user=Republic;adm;rhea;1;0;x;0");

      c.type("unitTree", 't');
      Client.edt(() -> { ((JTextField) c.get("tFldBackupFile")).setText("rhea.save"); return null; });
      c.press("tBtnRestoreUserFromFile");
      // The restore must return fleet 1004 as First Fleet owned by rhea and set her points back to
      // 500, with no exception text in the status.
      assertTrue(server.post("getfleet", "fid=1004").startsWith("fid=1004&fleet=First Fleet;rhea;"));
      assertEquals(500, points("rhea"));
      assertFalse(c.status().contains("Exception"), c.status());
   }

   @Test
   @Timeout(60) // a count past the int range used to pass the check and build that many units
   void theAdminBuysForThePlanetsOwnerButNoCountPastHisPoints() throws Exception {
      c.select("Kessa");
      c.press("evrBuildMenuItem");
      // First one FRIG is bought, then a count far beyond the owner's points; ivo stays at 440
      // after both, so the second buy took nothing.
      for (String count : new String[] {"1", "35791395"}) {
         Client.edt(() -> {
            ((JComboBox<?>) c.get("pClassCb")).setSelectedItem("FRIG");
            ((JTextField) c.get("pNumFld")).setText(count);
            return null;
         });
         c.press("pBuyButton");
         assertEquals(440, points("ivo"));
      }
      JList<?> reinforcements = c.get("toList");
      // Selecting and clearing the first entry of the reinforcement list runs its selection
      // handling after the buys.
      Client.edt(() -> { reinforcements.setSelectedIndex(0); reinforcements.clearSelection(); return null; });
   }

   @Test
   void aRenamedUserIsListedUnderHisNewNameAndSeparatorsAreRefused() throws Exception {
      c.type("unitTree", 'u');
      JComboBox<?> users = c.get("uCbUser");
      // Renames the selected user tom to thomas; afterwards the combo box, its selection and
      // m_users must hold only the new name.
      Client.edt(() -> { users.setSelectedItem("tom"); ((JTextField) c.get("uFldName")).setText("thomas"); return null; });
      c.press("uBtnSubmit");
      DefaultComboBoxModel<?> names = (DefaultComboBoxModel<?>) users.getModel();
      assertEquals(-1, names.getIndexOf("tom"));
      assertEquals("thomas", users.getSelectedItem());
      assertFalse(((Hashtable<?, ?>) c.get("m_users")).containsKey("tom"));

      // A password holding ';' must not be written: the stored record must still contain
      // ;capt;tom;100; after this submit.
      Client.edt(() -> { ((JTextField) c.get("uFldPassword")).setText("a;b"); return null; });
      c.press("uBtnSubmit");
      assertTrue(server.post("getuser", "un=thomas").contains(";capt;tom;100;"), server.post("getuser", "un=thomas"));
   }

   @Test
   void aBackupThatCannotBeWrittenIsReportedAndNotNamed() throws Exception {
      File saves = c.dir.resolve("savefiles").toFile();
      String atLogin = Client.edt(() -> ((JTextField) c.get("tFldBackupFile")).getText());
      // Replacing savefiles/ with a plain file of the same name makes the backup fail; the status
      // must report it and tFldBackupFile must keep its login value.
      for (File f : saves.listFiles()) f.delete();
      saves.delete();
      saves.createNewFile();
      c.type("unitTree", 't');
      c.press("tBtnSaveSimState");
      assertEquals("SAVE ERROR:  Contact support@evr.example", c.status());
      assertEquals(atLogin, Client.edt(() -> ((JTextField) c.get("tFldBackupFile")).getText()));
   }
}
