/*
 * Drives two clients against one server process through a faction message. A player right-clicks
 * his fleet to open its message panel, saves a two-line message, and the server's getmessage reply
 * is checked. An admin then opens the panel from another fleet, reads the message back with its
 * line break restored, and deletes it.
 */
package evr2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class AdminMessageTest {

   @Test
   void aFactionsMessageReachesTheAdminWhoDeletesIt() throws Exception {
      try (Server server = new Server()) {
         Client player = new Client(Client.folder(server.port));
         player.login("rhea", "rhea", "TGU");
         player.select("First Fleet");
         player.rightClickSelected();
         assertTrue(((JPanel) player.get("msgPanel")).isVisible());
         Client.edt(() -> { ((JTextArea) player.get("msgMessage")).setText("Send more ships\nsoon"); return null; });
         player.press("msgBtnSave");
         // The newline reaches the server as the marker ||CR||; trim drops the reply's trailing
         // whitespace.
         assertEquals("faction=Republic&msg=Send more ships||CR||soon", server.post("getmessage", "faction=Republic").trim());

         Client admin = new Client(Client.folder(server.port));
         admin.login("admin", "admin", "TGU");
         admin.select("Coruna");
         admin.rightClickSelected();
         assertEquals("Send more ships\nsoon", Client.edt(() -> ((JTextArea) admin.get("msgMessage")).getText()));
         admin.press("msgBtnDelete");
         // Once the message is deleted, the server answers "0" for the faction.
         assertEquals("0", server.post("getmessage", "faction=Republic").trim());
      }
   }
}
