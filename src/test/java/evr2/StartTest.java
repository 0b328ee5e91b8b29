/*
 * Checks that a new Client, on a folder for port 8765 with no server started, shows the login
 * labels and the Login button.
 */
package evr2;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class StartTest {

   @Test
   void startShowsTheLoginPanel() throws Exception {
      Client c = new Client(Client.folder(8765));
      for (String label : new String[] {"Username", "Password", "Server"})
         assertNotNull(c.showing(JLabel.class, label), label);
      assertNotNull(c.showing(JButton.class, "Login"));
   }
}
