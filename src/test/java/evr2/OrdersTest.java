/*
 * Runs orders through the menus: scuttling part of a reinforcement, adding mission sides and
 * generating mission files, clearing trade route steps, and moving troops between a legion and a
 * planet. Each test starts its own client in a fresh folder against the WithServer process. It
 * checks the server's records, the status line, the dialogs kept by Client, or files written under
 * the client's folder.
 */
package evr2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class OrdersTest extends WithServer {
   @Test
   void scuttlingOneUnitOfAReinforcementLeavesTheFleetAsItWas() throws Exception {
      Client c = new Client(Client.folder(server.port));
      c.login("ivo", "ivo", "TGU");
      // The fleet record is saved before scuttling, so the refusal can be checked as no change at
      // all.
      String before = server.post("getfleet", "fid=2005");
      c.selectIn("unitTree", "Relief");
      c.press("evrScuttleMenuItem");
      assertEquals("Cannot cancel part of a reinforcement order, only the entire fleet, sir.", c.status());
      assertEquals(before, server.post("getfleet", "fid=2005"));
      // ivo's points, the fourth field of his user record, stay at 500.
      assertEquals("500", server.post("getuser", "un=ivo").split(";")[3]);
      c.selectIn("unitTree", "Relief");
   }

   @Test
   void aMistypedMissionSideLeavesThePlayersAsTheyWere() throws Exception {
      Client c = new Client(Client.folder(server.port));
      c.login("rhea", "rhea", "TGU");
      c.press("evrMissionMenuItem");
      add(c, "0", "x", "FRIG", "2");
      // A side other than N, S, E or W ends in this dialog and adds no player to m_players.
      assertEquals("[You must give a location:  N, S, E, or W]", Client.dialogs.toString());
      assertEquals(0, ((Vector<?>) c.get("m_players")).size());

      add(c, "0", "e", "FRIG", "2");
      add(c, "1", "w", "CARR", "1");
      Client.edt(() -> { ((JTextField) c.get("mFldName")).setText("Skirmish"); return null; });
      c.press("mBtnGenerate");
      // With two players added, generating writes one missphere file per player, numbered 0 and 1,
      // in the mission's folder.
      assertTrue(c.dir.resolve("missions/Skirmish2/Mothership_0.missphere").toFile().exists());
      assertTrue(c.dir.resolve("missions/Skirmish2/Mothership_1.missphere").toFile().exists());
   }

   @Test
   void clearedStepsStayClearedAtTheNextLogin() throws Exception {
      Client c = new Client(Client.folder(server.port));
      c.login("rhea", "rhea", "TGU");
      c.select("Republic Trader");
      c.press("evrTradeRouteMenuItem");
      c.press("aBtnClear");
      // A second client in a new folder shares no local files with the first, so the empty step
      // list has to come from the server.
      Client again = new Client(Client.folder(server.port));
      again.login("rhea", "rhea", "TGU");
      again.select("Republic Trader");
      again.press("evrTradeRouteMenuItem");
      assertEquals(0, ((JList<?>) again.get("aSteps")).getModel().getSize());
   }

   @Test
   void troopsLandOnThePlanetAndAFailedWriteMovesNone() throws Exception {
      Client c = new Client(Client.folder(server.port));
      c.login("rhea", "rhea", "TGU");
      c.selectIn("unitTree", "First Legion");
      c.press("evrTroopMenuItem");
      Vector<EVRUnit> targets = c.get("troopTargets");
      EVRUnit legion = c.get("m_selectedObject");
      // The planet is found among the troop targets by its type PLNT. Its index in that vector is
      // then used as the list index, so the list must show the targets in the same order.
      EVRUnit planet = targets.stream().filter(u -> u.getType().equals("PLNT")).findFirst().get();
      Client.edt(() -> {
         ((JList<?>) c.get("troopToList")).setSelectedIndex(targets.indexOf(planet));
         ((JTextField) c.get("troopNumFld")).setText("100");
         return null;
      });
      c.press("troopToPlanetButton");
      // Landing 100 troops leaves the legion at 200 and the planet at 600 in fleet records 1002
      // and 1001.
      assertTrue(server.post("getfleet", "fid=1002").contains("First Legion;ARMY;0;0;200;"), server.post("getfleet", "fid=1002"));
      assertTrue(server.post("getfleet", "fid=1001").contains("Coruna;PLNT;0;0;600;"), server.post("getfleet", "fid=1001"));

      // the giver's write fails: neither unit keeps a change
      java.lang.reflect.Field url = EVRFrame.class.getDeclaredField("m_appURL");
      url.setAccessible(true);
      // Port 1 on loopback has no listener, so every request the frame sends from now on fails.
      url.set(c.frame, "http://127.0.0.1:1/");
      java.lang.reflect.Method transfer = EVRFrame.class.getDeclaredMethod("transferTroops", EVRUnit.class, EVRUnit.class, int.class);
      transfer.setAccessible(true);
      // transferTroops is private, so it is invoked directly on the event thread, here to move 50
      // troops.
      Client.edt(() -> transfer.invoke(c.frame, legion, planet, 50));
      // Both loads must keep the values reached after the first transfer.
      assertEquals(200, legion.getTroopLoad());
      assertEquals(600, planet.getTroopLoad());
   }

   static void add(Client c, String player, String side, String type, String count) throws Exception {
      Client.edt(() -> {
         ((JTextField) c.get("mFldSide")).setText(player);
         ((JTextField) c.get("mFldWhere")).setText(side);
         ((JTextField) c.get("mFldType")).setText(type);
         ((JTextField) c.get("mFldNum")).setText(count);
         return null;
      });
      c.press("mBtnAdd");
      // The pause lets any dialog raised by mBtnAdd be recorded by Client's polling thread before
      // the caller reads dialogs.
      Thread.sleep(100);
   }
}
