/*
 * Exercises the map panel of a logged-in client through its private state: hover tips, cycling the
 * enemy selection with 'e', support ranges, line of sight and drag zooming. field reads a private
 * field of an object's class by reflection. getZoomPosition is invoked the same way to turn a map
 * coordinate into a panel pixel.
 */
package evr2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class MapTest extends WithServer {
   static Object field(Object o, String name) throws Exception {
      // getDeclaredField looks only in the object's runtime class itself, not in its superclasses.
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }

   @Test
   void hoveringOverAFleetShowsItsName() throws Exception {
      Client c = new Client(Client.folder(server.port));
      c.login("admin", "admin", "TGU");
      EVRMapPanel map = c.get("map");
      Method zoom = EVRMapPanel.class.getDeclaredMethod("getZoomPosition", Point.class);
      zoom.setAccessible(true);
      // Map point (13000, 13000) is turned into the panel pixel where a hover reaches it; the test
      // expects the fleet Raiders there.
      Point at = (Point) zoom.invoke(map, new Point(13000, 13000));
      Client.edt(() -> {
         // A MOUSE_MOVED event at that pixel must make the tip window visible and fill its text.
         map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_MOVED, 0, 0, at.x, at.y, 0, false));
         return null;
      });
      EVRJPanelPopup tip = (EVRJPanelPopup) field(map, "tipWindow");
      assertTrue(tip.isVisible());
      assertEquals("Raiders", ((JTextArea) field(map, "tip")).getText());
   }

   @Test
   void cyclingEnemiesSkipsUndetectedFleets() throws Exception {
      Client c = new Client(Client.folder(server.port));
      c.login("rhea", "rhea", "TGU");
      EVRMapPanel map = c.get("map");
      Set<EVRFleet> selected = new HashSet<>();
      // Pressing 'e' one more time than there are enemy fleets lets the cycle wrap around, so
      // every fleet it can reach is collected.
      for (int i = 0; i < c.frame.getEnemyFleets().size() + 1; i++) {
         c.type("map", 'e');
         selected.add(map.selectedFleet);
      }
      // The seed must hold at least one undetected enemy, or the next check would prove nothing.
      assertFalse(c.frame.getVisibleFleets().containsAll(c.frame.getEnemyFleets()), "the seed has undetected enemies");
      assertTrue(c.frame.getVisibleFleets().containsAll(selected));
      assertFalse(selected.isEmpty());
   }

   @Test
   void aControllerSeesSupportRangesWithNothingSelected() throws Exception {
      Client c = new Client(Client.folder(server.port));
      c.login("ctrl", "ctrl", "TGU");
      c.press("evrSupportRangeMenuItem");
      EVRMapPanel map = c.get("map");
      BufferedImage image = new BufferedImage(600, 540, BufferedImage.TYPE_INT_RGB);
      // Painting into an off-screen 600 by 540 image runs the paint code without a visible window,
      // after the menu item has turned support range mode on.
      Client.edt(() -> { map.paint(image.getGraphics()); return null; });
      assertTrue(map.supportRangeMode);
   }

   @Test
   void aPlanetBetweenTwoPointsBlocksTheLineOfSightBothWays() throws Exception {
      Client c = new Client(Client.folder(server.port));
      c.login("rhea", "rhea", "TGU");
      // The two points lie 6 map units apart on y 14000 with a planet between them; both
      // directions are checked, since blocking must not depend on which end is the start.
      assertTrue(c.frame.isLOSBlocked(new Point(11996, 14000), new Point(12002, 14000)));
      assertTrue(c.frame.isLOSBlocked(new Point(12002, 14000), new Point(11996, 14000)));
   }

   @Test
   void aDragPastThePanelsEdgesShowsTheWholeMap() throws Exception {
      Client c = new Client(Client.folder(server.port));
      c.login("rhea", "rhea", "TGU");
      EVRMapPanel map = c.get("map");
      Client.edt(() -> {
         // The drag starts 20 pixels above and left of the panel, and the release lands 20 pixels
         // past its bottom right, so the zoom box overreaches; z_right and z_bottom must be held
         // to the map's width and height.
         map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_DRAGGED, 0, 0, -20, -20, 0, false));
         map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_RELEASED, 0, 0, map.getWidth() + 20, map.getHeight() + 20, 1, false));
         return null;
      });
      // The fields come back as boxed Doubles, so the int sizes are cast to double for equals to
      // match.
      assertEquals((double) map.mapWidth, field(map, "z_right"));
      assertEquals((double) map.mapHeight, field(map, "z_bottom"));
   }
}
