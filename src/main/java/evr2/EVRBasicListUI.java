package evr2;

import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicListUI;

/**
 * A BasicListUI that tells the height of all its cells, so that EVRMetalComboPopup can size
 * itself to its list.
 */
public class EVRBasicListUI extends BasicListUI {

   /**
    * The bounds of all the list's cells together; an empty rectangle for an empty list.
    */
   public Rectangle getAllCellsHeight() {
      int size = list.getModel().getSize();
      Rectangle r = size > 0 ? getCellBounds(list, 0, size - 1) : null;
      return r != null ? r : new Rectangle();
   }

   /**
    * Recomputes the cell sizes after the list's contents changed.
    */
   public void updateLayout() {
      updateLayoutState();
   }
}
