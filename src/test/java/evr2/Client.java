package evr2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: the client started the way StartApplication starts it (EVRSim, then displayFrame),
 * in a temporary working folder holding the shipped run/ files, with its dialogs answered "ok"
 * and their messages kept.
 */
class Client {
   final Path dir;
   final EVRSim sim;
   final EVRFrame frame;
   /** The messages of the dialogs shown since the last client was started. */
   static final List<String> dialogs = new ArrayList<>();
   private static final java.util.Set<Window> seen = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
   private static Thread closer;

   Client(Path dir) throws Exception {
      this.dir = dir;
      System.setProperty("user.dir", dir.toString());
      sim = edt(EVRSim::new);
      frame = sim.frame;
      edt(() -> { sim.displayFrame(); return null; });
      synchronized (dialogs) {
         dialogs.clear();
         if (closer == null) {
            closer = new Thread(Client::closeDialogs);
            closer.setDaemon(true);
            closer.start();
         }
      }
   }

   /** A private field of the frame, e.g. the login panel's fldUsername. */
   @SuppressWarnings("unchecked")
   <T> T get(String field) throws Exception {
      java.lang.reflect.Field f = EVRFrame.class.getDeclaredField(field);
      f.setAccessible(true);
      return (T) f.get(frame);
   }

   /** Fills in the login panel and presses Login. */
   void login(String user, String password, String server) throws Exception {
      edt(() -> {
         ((javax.swing.JTextField) get("fldUsername")).setText(user);
         ((javax.swing.JPasswordField) get("fldPassword")).setText(password);
         ((javax.swing.JComboBox) get("cbServer")).setSelectedItem(server);
         ((AbstractButton) get("btnLogin")).doClick();
         return null;
      });
   }

   /** Selects the unit tree's node of the fleet with this name, as a click on it does. */
   void select(String fleetName) throws Exception {
      selectIn("unitTree", fleetName);
   }

   /** Selects, in the tree held by the given field, the nodes of the fleets or units with these names. */
   void selectIn(String treeField, String... names) throws Exception {
      edt(() -> {
         javax.swing.JTree tree = get(treeField);
         List<javax.swing.tree.TreePath> paths = new ArrayList<>();
         for (String name : names) {
            java.util.Enumeration<?> e = ((javax.swing.tree.DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
            javax.swing.tree.TreePath found = null;
            while (e.hasMoreElements() && found == null) {
               javax.swing.tree.DefaultMutableTreeNode n = (javax.swing.tree.DefaultMutableTreeNode) e.nextElement();
               Object o = n.getUserObject();
               if (o instanceof EVRFleet && ((EVRFleet) o).getName().equals(name) || o instanceof EVRUnit && ((EVRUnit) o).getName().equals(name))
                  found = new javax.swing.tree.TreePath(n.getPath());
            }
            if (found == null) throw new AssertionError("no " + name + " in " + treeField);
            paths.add(found);
            tree.scrollPathToVisible(found);
         }
         tree.setSelectionPaths(paths.toArray(new javax.swing.tree.TreePath[0]));
         return null;
      });
   }

   /** Types a key on a component held by a field of the frame, e.g. 'b' on the unit tree. */
   void type(String field, char key) throws Exception {
      edt(() -> {
         java.awt.Component target = get(field);
         target.dispatchEvent(new java.awt.event.KeyEvent(target, java.awt.event.KeyEvent.KEY_TYPED, 0, 0,
               java.awt.event.KeyEvent.VK_UNDEFINED, key));
         return null;
      });
   }

   /** Right-clicks the selected tree node, which opens its fleet panel. */
   void rightClickSelected() throws Exception {
      edt(() -> {
         javax.swing.JTree tree = get("unitTree");
         java.awt.Rectangle r = tree.getPathBounds(tree.getSelectionPath());
         tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_RELEASED, 0,
               java.awt.event.InputEvent.BUTTON3_MASK, r.x + 5, r.y + 5, 1, true, java.awt.event.MouseEvent.BUTTON3));
         return null;
      });
   }

   /** Presses a button (any private JButton field of the frame) on the event thread. */
   void press(String button) throws Exception {
      edt(() -> { ((AbstractButton) get(button)).doClick(); return null; });
   }

   /** The text of the status line. */
   String status() throws Exception {
      return edt(() -> ((javax.swing.JTextField) get("fldStatus")).getText());
   }

   /** A temporary working folder with the files of run/, evr.cfg pointed at the given port. */
   static Path folder(int port) throws IOException {
      Path dir = Files.createTempDirectory("evr");
      Path run = Paths.get("run");
      Files.createDirectories(dir.resolve("data"));
      Files.copy(run.resolve("hwtypes.txt"), dir.resolve("hwtypes.txt"));
      Files.copy(run.resolve("data/stars.txt"), dir.resolve("data/stars.txt"));
      Files.writeString(dir.resolve("evr.cfg"), Files.readString(run.resolve("evr.cfg")).replace(":8765/", ":" + port + "/"));
      return dir;
   }

   static <T> T edt(Callable<T> c) throws Exception {
      AtomicReference<T> result = new AtomicReference<>();
      AtomicReference<Exception> failure = new AtomicReference<>();
      SwingUtilities.invokeAndWait(() -> {
         try { result.set(c.call()); } catch (Exception e) { failure.set(e); }
      });
      if (failure.get() != null) throw failure.get();
      return result.get();
   }

   /** Every component of the given type under the frame (and its layered pane). */
   <T extends Component> List<T> all(Class<T> type) {
      List<T> found = new ArrayList<>();
      collect(frame, type, found);
      return found;
   }

   private static <T extends Component> void collect(Component c, Class<T> type, List<T> found) {
      if (type.isInstance(c)) found.add(type.cast(c));
      if (c instanceof Container)
         for (Component child : ((Container) c).getComponents()) collect(child, type, found);
   }

   /** The showing button or label with this text. */
   <T extends Component> T showing(Class<T> type, String text) {
      for (T c : all(type)) {
         String t = c instanceof AbstractButton ? ((AbstractButton) c).getText()
               : c instanceof JLabel ? ((JLabel) c).getText() : null;
         if (text.equals(t) && c.isShowing()) return c;
      }
      return null;
   }

   private static void closeDialogs() {
      while (true) {
         for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && seen.add(w)) {
               List<JOptionPane> panes = new ArrayList<>();
               collect(w, JOptionPane.class, panes);
               synchronized (dialogs) { dialogs.add(panes.isEmpty() ? "" : String.valueOf(panes.get(0).getMessage())); }
               SwingUtilities.invokeLater(w::dispose);
            }
         }
         try { Thread.sleep(30); } catch (InterruptedException e) { return; }
      }
   }

}
