/*
 * Shows a JOptionPane as a modal dialog straight from its constructor, after recoloring its
 * component tree: containers gray and opaque, buttons black with white text and no focus outline.
 * The dialog is created with no parent, shown, and disposed once closed, so getValue can be read
 * as soon as the constructor returns.
 */
package evr2;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class EVRMessageDialog extends JOptionPane {

   public static final String OK = "ok";
   private static final String NO = "no";
   private static final String YES = "yes";
   private static final String CANCEL = "cancel";
   private static final Color BGCOLOR = Color.gray;

   public EVRMessageDialog(Object message, int messageType,
      int optionType, Object[] options, String title) {

      // options[0] is the initial choice, so options must hold at least one element.
      super(message, messageType, optionType, null, options, options[0]);
      this.showDialog(title);
   }

   public EVRMessageDialog(Object message, int messageType,
      int optionType, String title) {

      super(message, messageType, optionType);
      this.showDialog(title);
   }

   private void createCustomButton(JButton b) {
      b.setFocusPainted(false);
      b.setBackground(Color.black);
      b.setForeground(Color.white);
   }

   private void showDialog(String title) {
      this.recursivelySetBackground(this);
      JDialog dialog = createDialog(null, title);

      dialog.show();
      dialog.dispose();
   }

   /**
    * Buttons are styled but not descended into. Non-Swing children get a white background and
    * light gray text, and are not descended into either.
    */
   private void recursivelySetBackground(JComponent parent) {
      parent.setBackground(BGCOLOR);
      parent.setOpaque(true);

      Component[] subComponents = parent.getComponents();

      for (int i = 0; i < subComponents.length; i++) {
         if (subComponents[i] instanceof JComponent) {

            if (subComponents[i] instanceof JButton) {
               this.createCustomButton((JButton)subComponents[i]);
            } else {
               recursivelySetBackground((JComponent)subComponents[i]);
            }
         } else {
            subComponents[i].setBackground(Color.white);
            subComponents[i].setForeground(Color.lightGray);
         }
      }
   }
}
