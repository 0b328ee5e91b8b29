package evr2;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * One frame serves as the listener for all its trees and controls, so each handler first checks
 * e.getSource() to tell the unit tree from the battle tree.
 */
public class EVRFrame extends JFrame implements ActionListener,
		TreeModelListener, TreeSelectionListener, MouseMotionListener,
		MouseListener, KeyListener, ChangeListener, ItemListener,
		ListSelectionListener {

	private JLabel lblMain;

	private String m_appPath;
	private String m_turn = "";

	private boolean locked = false;

	private JScrollPane unitPane;

	protected JTree unitTree;
	private DefaultTreeModel treeModel;
	private EVRMapPanel map;
	protected JTextField fldStatus;

	private JLabel lblDrag;

	private JPanel pnlFleet;

	protected JComboBox uCbUser;

	private JTree bTree;

	protected EVRUser m_user;

	private DefaultMutableTreeNode m_selectedNode;

	protected Object m_selectedObject;

	private DefaultMutableTreeNode m_selectedBattleNode;

	protected Object m_selectedBattleObject;

	private boolean inDrag = false;

	protected boolean m_standalone = false;

	private Hashtable m_syncTable = new Hashtable();

	private Hashtable m_configuration = new Hashtable();

	public void keyTyped(KeyEvent e) {

		if (e.getSource() == unitTree) {

			// Keys act only while no tree node is being edited, so typing a node name does not
			// trigger these shortcuts.
			if (!unitTree.isEditing()) {
				if (e.getKeyChar() == 'n') {
					map.getNextFleet();
					map.setDestinationMode(false);

				} else if (e.getKeyChar() == 'w') {
					if (m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
						if (map.viewNPCMode) {
							map.getNextWorkLocation();
							map.setDestinationMode(false);
						}
					}

				} else if (e.getKeyChar() == 'f') {
					map.getNextFriendlyFleet();
					map.setDestinationMode(false);

				} else if (e.getKeyChar() == 'e') {
					map.getNextEnemyFleet();
					map.setDestinationMode(false);

				} else if (e.getKeyChar() == 'y') {
					map.getNextMyFleet();
					map.setDestinationMode(false);

				} else if (e.getKeyChar() == 27) {
					map.setDestinationMode(false);
					map.selectedFleet = null;
					unitTree.clearSelection();
					unitTree.repaint();
				}

				else if (e.getKeyChar() == 'x') {
					System.out.println("entering Delete");
					if (m_user.getAllegience().equalsIgnoreCase("ADMIN")
							&& m_selectedNode != null
							&& m_selectedObject != null) {
						if (m_selectedObject instanceof EVRFleet) {
							EVRFleet flt = (EVRFleet) m_selectedObject;
							deleteFleet();
							int vicpts = getKillPoints(flt, true);
							fldStatus.setText(flt.getName() + " deleted:  "
									+ vicpts + " VP");

						} else if (m_selectedObject instanceof EVRUnit) {
							EVRUnit u = (EVRUnit) m_selectedObject;
							if (!u.isOnboard()) {
								u.getFleet().deleteUnit(u);
							} else {
								EVRSpecs specs = getSpec(u.getType());
								EVRUnit shp = (EVRUnit) u.getParent();
								// An onboard craft is detached from its carrier, and the carrier's
								// load drops by the craft's hangar rating except for the listed
								// types.
								shp.deleteCraft(u);
								if (!u.getType().equals("PSHLD")
										&& !u.getType().equals("SHPYD")
										&& !u.getType().equals("RFNRY")
										&& !u.getType().equals("ION")
										&& !u.getType().equals("LDR")) {
									shp.setLoad(shp.getLoad()
											- specs.hangarRating);
								}
							}
							// Kill points are counted after the unit is detached; the status shows
							// the value this call returns.
							int vicpts = getKillPoints(u, true);
							fldStatus.setText(u.getType() + " " + u.getName()
									+ " deleted:  " + vicpts + " VP");
							treeModel.removeNodeFromParent(m_selectedNode);
							// The sync table records the fleet date only after writeFleet
							// succeeds; on failure the entry keeps its old value.
							try {
								writeFleet(u.getFleet(), "ADMINKILL");
								m_syncTable
										.put(u.getFleet().getID(),
												u.getFleet().getDate());
							} catch (Exception e1) {
								fldStatus.setText("fleet not updated to DB");
							}
						}
					}
				}

				else if (e.getKeyChar() == 'l') {
					hideAllPanels();
					if (m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
						if (m_selectedObject instanceof EVRFleet) {
							showFleetEditPanel();
						} else if (m_selectedObject instanceof EVRUnit) {
							showShipEditPanel();
						} else
							showFleetEditPanel();
					}
				}

				else if (e.getKeyChar() == 'z') {
					map.zoomIn();
				} else if (e.getKeyChar() == 'Z') {
					map.zoomOut();
				}

				else if (e.getKeyChar() == 'u') {
					if (m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
						hideAllPanels();
						if (map.selectedFleet != null)
							uCbUser.setSelectedItem(map.selectedFleet
									.getCommander());
						showUserPanel();
					}
				} else if (e.getKeyChar() == 'b') {
					if (m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
						hideAllPanels();
						if (map.m_battles.size() > 0) {
							deselectFleet();
							showBattlePanel();
						}
					}
				}

				else if (e.getKeyChar() == 't') {
					if (m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
						hideAllPanels();
						showTurnPanel();
					}
				}

				else if (e.getKeyChar() == 'r') {
					if (m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
						hideAllPanels();
						showResourcePanel();
					}
				}

				else if (e.getKeyChar() == 'd') {
					// The range checks use the first and last array values (5 and 15000) to keep
					// m_detectionLevel inside 0..10. If the array changes, these literals must
					// change with it, or the index runs out of bounds.
					if (m_detectionLength[m_detectionLevel] < 15000)
						m_detectionLevel++;
					map.repaint();
				} else if (e.getKeyChar() == 'D') {
					if (m_detectionLength[m_detectionLevel] > 5)
						m_detectionLevel--;
					map.repaint();
				}

			}
		} else if (e.getSource() == bTree) {
			if (e.getKeyChar() == 'x' && m_selectedBattleNode != null
					&& m_selectedBattleObject != null
					&& m_selectedBattleObject instanceof String) {
				String name = (String) m_selectedBattleObject;
				// "BATTLES" is the root label of the battle tree and cannot be removed.
				if (!name.equals("BATTLES")) {
					// The battle's location is read before the name entry is removed, because it
					// is the key into m_visibleBattles.
					Point loc = (Point) (map.m_battles.get(name));
					map.m_battles.remove(name);
					map.m_visibleBattles.remove(loc);
					// The battle list is posted and the panel rebuilt so the tree shows the
					// removal.
					postBattles();
					showBattlePanel();
				}
			}
		}

	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		if (e.getSource() == unitTree) {
			hideAllPanels();
			// 4 equals InputEvent.BUTTON3_MASK, so only a right-button drag with no other modifier
			// key starts or moves a transfer.
			if (e.getModifiers() == 4) {
				if (m_turn.endsWith("E")
						&& !m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
					fldStatus.setText("Cannot transfer ships in turn-end mode");
					return;
				}

				// The first drag event checks every selected node. A forbidden type or rule
				// returns at once. A later node that fails without returning resets inDrag even if
				// an earlier node set it.
				if (!inDrag) {
					if (m_selectedObject != null) {
						Object[] selectedObjects = getSelectedObjects();

						for (int o = 0; o < selectedObjects.length; o++) {
							DefaultMutableTreeNode nd = (DefaultMutableTreeNode) selectedObjects[o];
							Object selectedObject = nd.getUserObject();
							if (selectedObject instanceof EVRUnit) {
								EVRUnit drag = (EVRUnit) selectedObject;
								if (drag.getType().equals("ARMY")
										|| drag.getType().equals("PLNT")
										|| drag.getType().equals("PSHLD")
										|| drag.getType().equals("SHPYD")
										|| drag.getType().equals("RFNRY")
										|| drag.getType().equals("ION")) {
									fldStatus
											.setText("TRANSFER UNIT:  You cannot transfer that type of unit, sir.");
									inDrag = false;
									return;
								}

								EVRFleet fleet = drag.getFleet();

								if (drag.getType().equals("LDR")) {
									if (drag.isOnboard()) {
										EVRUnit unit = (EVRUnit) drag
												.getParent();
										if (unit.getType().equals("PLNT")) {
											if (isEnemyUnitPresent(fleet)) {
												fldStatus
														.setText("TRANSFER UNIT:  You cannot transfer your leader off planet with enemy present.");
												inDrag = false;
												return;
											}
										}
									} else if (determineFleetType(fleet) == 6) {
										if (isEnemyUnitPresent(fleet)) {
											fldStatus
													.setText("TRANSFER UNIT:  You cannot transfer your leader off planet with enemy present.");
											inDrag = false;
											return;
										}
									}
								}

								if (fleet.getOrders().equals("18")) {
									fldStatus
											.setText("TRANSFER UNIT:  You cannot transfer units until they arrive, sir.");
									inDrag = false;
									return;
								}
								if (!fleet.getCommander().equalsIgnoreCase(
										m_user.getUserName())
										&& !m_user.getAllegience()
												.equalsIgnoreCase("admin")
										&& !(m_user.getAllegience()
												.startsWith("Controller") && thisIsASubordinate(
												m_user.getUserName(),
												fleet.getCommander()))) {
									fldStatus
											.setText("TRANSFER UNIT FAILED:  You can only transfer ships to/from Fleets you command, sir.");
									inDrag = false;
								} else if (fleet.isInTransit()) {
									fldStatus
											.setText("TRANSFER UNIT:  You cannot give orders to fleets already in hyperspace, sir.");
									inDrag = false;
								} else {
									// for adrift

									EVRSpecs dspecs = getSpec(drag.getType());
									if (dspecs.hangarRating > 0) {
										// Orders 11 and 12 block only hangar-rated units. Probes
										// and leaders may still leave such a fleet.
										if (fleet.getOrders().equals("11")
												|| fleet.getOrders().equals("12")) {
											if (!drag.getType().equals("PROB")
													&& !drag.getType().equals("LDR")) {
												fldStatus
														.setText("TRANSFER UNIT FAILED:  You cannot transfer a unit that is adrift, sir.");
												inDrag = false;
												return;
											}
										}
										// moving off an unsupplied ship
										if (drag.isOnboard()) {
											if (!((EVRUnit) drag.getParent())
													.isSupplied()) {
												fldStatus
														.setText("TRANSFER UNIT FAILED:  You cannot transfer off a unsupplied ship, sir.");
												inDrag = false;
												return;
											}
										}
									}

									inDrag = true;
									showDrag(new Point(e.getX(), e.getY()));
									fldStatus
											.setText("TRANSFER UNIT:  Drag to new Fleet/Mothership");
								}
							} else {
								fldStatus
										.setText("TRANSFER UNIT FAILED:  You cannot drag a fleet, sir!");
								inDrag = false;
							}
						}
					} else
						inDrag = false;
				} else {
					moveDrag(new Point(e.getX(), e.getY()));
				}

				// for auto scrolling

				Rectangle treeRect = unitTree.getVisibleRect();
				// Within 20 pixels of the visible top or bottom edge, the view scrolls 10 pixels.
				// It stops near either end of the tree, and this also runs on drag events that did
				// not start a transfer.
				if ((e.getY() - treeRect.y) < 20) {
					if (treeRect.y > 10) {
						Point viewPos = unitPane.getViewport().getViewPosition();
						Point newViewPos = new Point(viewPos.x, viewPos.y - 10);
						unitPane.getViewport().setViewPosition(newViewPos);
					}

				} else if (((treeRect.y + treeRect.getHeight() - e.getY()) < 20.0)
						&& (treeRect.y + treeRect.getHeight() < unitTree
								.getHeight() - 10)) {
					Point viewPos = unitPane.getViewport().getViewPosition();
					Point newViewPos = new Point(viewPos.x, viewPos.y + 10);
					unitPane.getViewport().setViewPosition(newViewPos);
				}

			}
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		// Leaving either tree cancels the drag, so a drop only counts when released inside the
		// unit tree.
		if (e.getSource() instanceof JTree) {
			if (inDrag) {
				inDrag = false;
			}
			hideDrag();
		}
	}

	public void mouseMoved(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
		if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
			if (e.getSource() == unitTree) {
				hideAllPanels();
			} else if (e.getSource() == bTree) {
				pnlFleet.setVisible(false);
			}
		} else if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
			if (e.getSource() == unitTree) {
				hideAllPanels();
				if (inDrag) {
					// drop unit on target drop ship
					hideDrag();
					inDrag = false;
					performShipDragDrop(e.getX(), e.getY());
					unitTree.repaint();

				} else {
					int selRow = unitTree.getRowForLocation(e.getX(), e.getY());
					TreePath selPath = unitTree.getPathForLocation(e.getX(), e
							.getY());
					if (selRow != -1) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath
								.getLastPathComponent();
						Object nd = node.getUserObject();
						// Uses an identity test: the panel opens only on a right-click over the
						// node that is already selected.
						if (nd == m_selectedObject) {
							EVRFleet flt = null;
							if (nd instanceof EVRFleet)
								flt = (EVRFleet) nd;
							else if (nd instanceof EVRUnit)
								flt = ((EVRUnit) nd).getFleet();
							if (flt != null) {
								// Non-admins get the full panel only for fleets in their chain of
								// command. Admins get it for NPC fleets in NPC view, fleets of the
								// viewed allegiance in allegiance view, or any fleet when neither
								// view mode is on.
								if ((!m_user.getAllegience().equalsIgnoreCase(
										"admin") && (getChainOfCommandFleets()
										.contains(flt)))
										|| (m_user.getAllegience()
												.equalsIgnoreCase("admin") && ((flt
												.getAllegience()
												.endsWith("N") && map.viewNPCMode)
												|| (flt.getAllegience()
														.equals(
																map.viewAllegience) && map.viewAllegienceMode) || (!map.viewNPCMode && !map.viewAllegienceMode)))) {
									// use "my location" fleet panel
									// get the root tree location
									Point mloc = unitTree.getLocationOnScreen();
									// get the root frame location
									Point loc = this.getLocationOnScreen();
									// determine the relative mouse location
									Point ploc = new Point(mloc.x - loc.x
											+ e.getPoint().x, mloc.y - loc.y
											- 20 + e.getPoint().y);
									hideAllPanels();
									showFleetPanel(flt, ploc);
								} else {
									// use "all" fleet panel
									// get the root tree location
									Point mloc = unitTree.getLocationOnScreen();
									// get the root frame location
									Point loc = this.getLocationOnScreen();
									// determine the relative mouse location
									Point ploc = new Point(mloc.x - loc.x
											+ e.getPoint().x, mloc.y - loc.y
											- 20 + e.getPoint().y);
									hideAllPanels();
									showEnemyFleetPanel(flt, ploc);
								}
							}
						}
					}
				}
			} else if (e.getSource() == bTree) {
				pnlFleet.setVisible(false);

				int selRow = bTree.getRowForLocation(e.getX(), e.getY());
				TreePath selPath = bTree.getPathForLocation(e.getX(), e.getY());
				if (selRow != -1) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath
							.getLastPathComponent();
					Object nd = node.getUserObject();
					if (nd == m_selectedBattleObject) {
						EVRFleet flt = null;
						if (nd instanceof EVRFleet)
							flt = (EVRFleet) nd;
						else if (nd instanceof EVRUnit)
							flt = ((EVRUnit) nd).getFleet();
						if (flt != null) {
							if (getChainOfCommandFleets().contains(flt)
									|| (m_user.getAllegience().equalsIgnoreCase(
											"admin"))) {
								// use "my location" fleet panel
								// get the root tree location
								Point mloc = bTree.getLocationOnScreen();
								// get the root frame location
								Point loc = this.getLocationOnScreen();
								// determine the relative mouse location
								Point ploc = new Point(mloc.x - loc.x
										+ e.getPoint().x, mloc.y - loc.y - 20
										+ e.getPoint().y);
								showFleetPanel(flt, ploc);
							} else {
								// use "all" fleet panel
								// get the root tree location
								Point mloc = bTree.getLocationOnScreen();
								// get the root frame location
								Point loc = this.getLocationOnScreen();
								// determine the relative mouse location
								Point ploc = new Point(mloc.x - loc.x
										+ e.getPoint().x, mloc.y - loc.y - 20
										+ e.getPoint().y);
								showEnemyFleetPanel(flt, ploc);
							}

						}
					}
				}
			}
		}
	}

	private void moveDrag(Point show) {
		Point tloc = unitTree.getLocationOnScreen();
		Point loc = this.getLocationOnScreen();

		// Same frame conversion as the fleet panels; the extra -15 and -7 shift the label up and
		// left of the cursor.
		lblDrag.setLocation(tloc.x - loc.x + show.x - 15, tloc.y - loc.y - 20
				+ show.y - 7);
		unitTree.setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	/**
	 * Networked sessions check the lock only if it is not already known. When locked, nothing is
	 * synced and no logout is sent. Standalone sessions save to file unless the turn ends in
	 * turn-end mode ("E").
	 */
	public void onClose() {
		if (!m_standalone) {
			if (!locked)
				locked = isLocked();
			if (!locked) {
				if (getAllFleets().size() != 0) {
					doSync(true);
				}
				doLogout();
			}
		} else if (m_standalone && !m_turn.endsWith("E")) {
			writeContentToFile();
		}
	}

	/**
	 * Index into m_detectionLength. It starts at 6, which selects 1000.
	 */
	protected int m_detectionLevel = 6;

	protected int[] m_detectionLength = { 5, 10, 50, 100, 250, 500, 1000, 2000,
			5000, 10000, 15000 };

	public void onStart() {
		String status = "Please fill in username, password, and server, then hit the Login button";
		fldStatus.setText(status);
		m_appPath = System.getProperty("user.dir");
		System.out.println("Current Working Directory:  " + m_appPath);
		// Configuration must load before the login image, since LOGIN_IMG comes from
		// m_configuration. A failure here shows the message and returns before any panel is
		// created.
		try {

			getIcons();
			getConfig();
			getHWTypes();
			getStars();
		} catch (Exception e) {
			fldStatus.setText(e.getMessage());
			return;
		}

		try {
			// The icon is looked up by the lowercased configured name and scaled to the label's
			// current size. Any failure is ignored, and panel creation goes ahead.
			lblMain.setIcon(new ImageIcon(
					(((ImageIcon) map.m_icons.get(((String) m_configuration
							.get("LOGIN_IMG"))
							.toLowerCase())).getImage()).getScaledInstance(
							lblMain.getWidth(), lblMain.getHeight(),
							java.awt.Image.SCALE_DEFAULT)));
		} catch (Exception xx) {
		}

		createFleetPanel();
		createLoginPanel();
		createEnemyFleetPanel();
	}

}
