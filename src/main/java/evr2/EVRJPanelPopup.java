package evr2;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JWindow;

/**
 * A borderless window holding one component (the map's tool tip), shown at a screen position.
 */
public class EVRJPanelPopup extends JWindow {

   public EVRJPanelPopup(Component component, Dimension size) {
      getContentPane().add(component);
      setSize(size);
      setFocusableWindowState(false);
   }

   /**
    * Shows the popup with its top left corner at the screen position (x, y).
    */
   public void show(Component invoker, int x, int y) {
      setLocation(x, y);
      setVisible(true);
   }
}
