package evr2;

import java.awt.Rectangle;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.basic.BasicComboPopup;

public class EVRMetalComboPopup extends BasicComboPopup implements ListDataListener {

   public EVRMetalComboPopup(JComboBox comboBox) {
      super(comboBox);
   }
   
   /**
    * ListDataListener; does nothing.
    */
   public void contentsChanged(ListDataEvent e) {
   }

   protected int getPopupHeightForRowCount(int maxRowCount) {
      int currentElementCount = comboBox.getModel().getSize();

      if (currentElementCount > 0) {
         // Use EVRBasicListUI to compute the height of all the cells.
         Rectangle r = ((EVRBasicListUI)list.getUI()).getAllCellsHeight();

         if (maxRowCount < currentElementCount) {
            return r.height * maxRowCount / currentElementCount;
         } else {
            return r.height;
         }
      } else {
         return 100;
      }
   }

   /**
    * Listens to list data events of the combo box model.
    *
    * @param comboBoxModel list model of the <code>comboBox</code>
    * @see BasicComboPopup#installComboBoxModelListeners
    */
   protected void installComboBoxModelListeners(ComboBoxModel comboBoxModel) {
      if (comboBoxModel != null) {
         comboBoxModel.addListDataListener(this);
      }
   }

   /**
    * Also registers this popup as a listener on the list's model.
    */
   protected void installListListeners() {
      super.installListListeners();
      list.getModel().addListDataListener(this);
   }

   /**
    * ListDataListener
    */
   public void intervalAdded(ListDataEvent e) {
      valueIsAdjusting = true;
      syncListSelectionWithComboBoxSelection();
      list.ensureIndexIsVisible(list.getSelectedIndex());
      valueIsAdjusting = false;
   }

   /**
    * ListDataListener
    */
   public void intervalRemoved(ListDataEvent e) {
      if (isVisible()) {
         ((EVRBasicListUI)list.getUI()).updateLayout();
         // resize the list, scroller and popup to the new height of all cells
         int newHeight = (((EVRBasicListUI)list.getUI()).getAllCellsHeight()).height;
         list.setSize(list.getWidth(), newHeight);
         scroller.getViewport().setSize(list.getWidth(), list.getHeight());
         scroller.setSize(list.getWidth(), list.getHeight());
         setSize(list.getWidth() + 2, list.getHeight() + 1);
         getParent().setSize(list.getWidth() + 2, list.getHeight() + 1);
      }
   }

   /**
    * Sets appropriate selected index in the combo box's list.
    */
   void syncListSelectionWithComboBoxSelection() {
      int selectedIndex = comboBox.getSelectedIndex();
      if (selectedIndex == -1) {
         list.clearSelection();
      } else {
         list.setSelectedIndex(selectedIndex);
      }
   }

   /**
    * Uninstalls the UI and stops listening to the list's model.
    */
   public void uninstallingUI() {
      super.uninstallingUI();
      list.getModel().removeListDataListener(this);
   }
}
