package evr2;

import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * A MetalComboBoxUI whose popup is an EVRMetalComboPopup; its list gets an EVRBasicListUI, which
 * that popup uses to size itself.
 */
public class EVRMetalComboBoxUI extends MetalComboBoxUI {

   protected ComboPopup createPopup() {
      EVRMetalComboPopup popup = new EVRMetalComboPopup(comboBox);
      popup.getList().setUI(new EVRBasicListUI());
      return popup;
   }
}
