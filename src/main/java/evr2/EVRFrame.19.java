package evr2;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class EVRFrame extends JFrame implements ActionListener,
		TreeModelListener, TreeSelectionListener,
		MouseMotionListener, MouseListener, KeyListener, ChangeListener,
		ItemListener, ListSelectionListener {

	private String m_turn = "";
	private String m_version = "14";
	private String m_sessionId = "";
	private String userLineSession = "";

	protected JTree unitTree;
	private DefaultTreeModel treeModel;
	private EVRMapPanel map;
	protected JTextField fldStatus;

	//Editing panels
	private JComboBox pClassCb;
	private JTextField pCostFld;
	private JCheckBox pCkbShowFleet;
	private boolean pShowFleet = false;
	private JTextArea pSpecs;

	protected EVRUser m_user;
	private DefaultMutableTreeNode m_selectedNode;
	protected Object m_selectedObject;
	private Hashtable m_syncTable = new Hashtable<>();

	protected boolean isATradeLocation(EVRFleet fleet, boolean bCareAboutSeige) {
		Enumeration enumeration = getVisibleFleets().elements();
		Point pt = fleet.getLocation();
		while(enumeration.hasMoreElements()) {
			EVRFleet flt = (EVRFleet) enumeration.nextElement();
			int fltType = determineFleetType(flt);
			// For type 0 fleets, the relation must be Ally or NAP in both directions. For type 2
			// fleets, being on the same square is enough.
			if(fltType == 0) {
				String relation1 = getRelation(fleet.getAllegience(), flt.getAllegience());
				String relation2 = getRelation(flt.getAllegience(), fleet.getAllegience());
				if((relation1.equals("Ally") || relation1.equals("NAP")) && (relation2.equals("Ally") || relation2.equals("NAP"))) {
					Point resPt = flt.getLocation();
					if(resPt.x == pt.x && resPt.y == pt.y) {
						//this is a valid trade location.  Now check for seiged planets if applicable
						if(bCareAboutSeige) {
							Enumeration shipEnum = flt.getUnits().elements();
							while(shipEnum.hasMoreElements()) {
								EVRUnit ship = (EVRUnit) shipEnum.nextElement();
								if((ship.getType().equals("PLNT") && !ship.isUnderSeige()) || ship.getType().equals("RFRT") || ship.getType().equals("IFRT")) {
									return true;
								}
							}
						} else {
							return true;
						}
					}

				}
			} else if(fltType == 2) {
				Point resPt = flt.getLocation();
				if(resPt.x == pt.x && resPt.y == pt.y) {
					return true;
				}
			}
		}
		return false;
	}

	protected boolean isChainOfCommandInArea(Point loc, boolean checkLOS) {
		Enumeration closeEnum = getChainOfCommandFleets().elements();

		while(closeEnum.hasMoreElements()) {
			EVRFleet alliedFlt = (EVRFleet) closeEnum.nextElement();
			Point alliedLoc = alliedFlt.getLocation();
			if(!alliedFlt.isInTransit() && !alliedFlt.getOrders().equals("18")) {
				// Uses a fixed 20-square limit. Unlike the other area checks, there is no
				// same-square shortcut ahead of the line-of-sight test.
				int distance = Math.max(Math.abs(alliedLoc.x-loc.x), Math.abs(alliedLoc.y-loc.y));
				if(distance <= 20) {
					if(checkLOS) {
						if(!isLOSBlocked(loc, alliedLoc)) {
							return true;
						}
					} else {
						return true;
					}
				}
			}
		}

		return false;

	}

	protected boolean isEnemyUnitPresent(EVRFleet flt) {
		Enumeration enum2 = getVisibleFleets().elements();
		int vicptcounter = 0;
		EVRFleet fleet;
		while(enum2.hasMoreElements()) {
			fleet = (EVRFleet) enum2.nextElement();
			// Counts as an enemy when allegiances differ and either side reports the relation
			// "None". The fleet must also be stationary and not under orders "18".
			if(!flt.getAllegience().equals(fleet.getAllegience()) && (getRelation(flt.getAllegience(), fleet.getAllegience()).equals("None") || getRelation(fleet.getAllegience(), flt.getAllegience()).equals("None")) && !fleet.isInTransit() && !fleet.getOrders().equals("18")) {
				if(flt.getLocation().x == fleet.getLocation().x && flt.getLocation().y == fleet.getLocation().y) {
					Enumeration fEnum = fleet.getUnits().elements();
					while(fEnum.hasMoreElements()) {
						EVRUnit shp = (EVRUnit) fEnum.nextElement();
						EVRSpecs specs=getSpec(shp.getType());
						// An enemy fleet only counts if some ship, or some craft it carries, has a
						// strike or bombardment factor above zero.
						if(specs.strikeFactor > 0 || specs.bombardmentFactor > 0) {
							return true;
						}
						Enumeration cEnum = shp.getCraft().elements();
						while(cEnum.hasMoreElements()) {
							EVRUnit crft = (EVRUnit) cEnum.nextElement();
							EVRSpecs specs2=getSpec(crft.getType());
							if(specs2.strikeFactor > 0 || specs2.bombardmentFactor > 0) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	protected boolean isFriendlyInArea(Point loc, boolean checkLOS, boolean resource) {
		Enumeration closeEnum = getAlliedFleets().elements();

		while(closeEnum.hasMoreElements()) {
			EVRFleet alliedFlt = (EVRFleet) closeEnum.nextElement();
			Point alliedLoc = alliedFlt.getLocation();
			// Fleets in transit or with orders "18" never count. keyPressed refuses orders to "18"
			// fleets as reinforcements.
			if(!alliedFlt.isInTransit() && !alliedFlt.getOrders().equals("18")) {
				// Distance is the larger of the x and y gaps, so (3,10) to (0,0) is 10. The limit
				// is 100 squares for resource checks and 20 otherwise.
				int distance = Math.max(Math.abs(alliedLoc.x-loc.x), Math.abs(alliedLoc.y-loc.y));
				int distance_limit = 0;
				if(resource) {
					distance_limit = 100;
				} else {
					distance_limit = 20;
				}
				if(distance <= distance_limit) {
					// This same-square check must stay ahead of the line-of-sight test, because
					// isLOSBlocked reports a harvest location at either end as blocked.
					if(distance == 0) {
						return true;
					}
					if(checkLOS) {
						if(!isLOSBlocked(loc, alliedLoc)) {
							return true;
						}
					} else {
						return true;
					}
				}
			}
		}

		return false;

	}

	private boolean isLocked() {
		//check turn number against turn file.  If different, or if "E" exists at the end of the turn, then we are locked out,
		// but if they are the same check the version number
		//If they don't have the same version number, they are locked out
		//If they have the same turn and version number then they're OK.
		String turnandversion = getTurn();
		// The turn file must hold "turn;version". A missing token throws NoSuchElementException.
		StringTokenizer tav = new StringTokenizer(turnandversion, ";");
		String turn = tav.nextToken();
		String version = tav.nextToken();

		// Any case of "ADMIN" skips the turn and version comparison. A turn that is empty or ends
		// in "E" locks everyone else.
		if(!turn.equals("") && !turn.endsWith("E") && turn.equals(m_turn) && version.equals(m_version) || m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
			// Only the exact spelling "Admin" skips the user and session check. Other case
			// variants still need a matching user and session.
			if(!m_user.getAllegience().equals("Admin")){
			EVRUser usr = getUser(m_user);

			if(usr==null)
			    return true;
			else if(!m_sessionId.equals(userLineSession)) {
				return true;
			}
			}
			// m_turn is updated on both paths, so later calls compare against the latest turn
			// read.
			m_turn = turn;
			return false;
		}
		m_turn = turn;
		return true;
	}

	/**
	 * Returns true when the straight path between the two points is blocked. Either endpoint being
	 * a harvest location always blocks. Points within one square on both axes are never blocked.
	 */
	protected boolean isLOSBlocked(Point pt1, Point pt2) {
		if(!isAHarvestLocation(pt1) && !isAHarvestLocation(pt2)) {
			//this is using a variation of Bresham's Algorithm
			//We solve for the steps along a line using slope and MAX(abs(rise),abs(run))
			double curx = pt1.x;
			double cury = pt1.y;
			int run = pt1.x - pt2.x;
			int rise = pt1.y - pt2.y;
			if(Math.abs(run) <= 1 && Math.abs(rise) <= 1) {
				return false;
			} else {
				double runratio;
				double riseratio;
				// Steps one square per iteration along the longer axis and a fraction along the
				// shorter one. The small .00001 is added to the fractional step before each
				// coordinate is truncated with intValue.
				if(Math.abs(run) > Math.abs(rise)) {
					runratio = run < 0 ? -1 : 1;
					riseratio = ((double) rise / Math.abs(run))+.00001d;
				} else {
					runratio = rise == 0 ? 1: ((double) run / Math.abs(rise))+.00001d;
					riseratio = rise < 0 ? -1 : 1;
				}
				int distance = Math.max(Math.abs(run), Math.abs(rise));
				// Only the squares strictly between the endpoints are tested. A star, harvest
				// location or planet on any of them blocks the line.
				for(int i = 1; i < distance; i++) {
					curx += runratio;
					cury += riseratio;
					Point p = new Point(new Double(curx).intValue(), new Double(cury).intValue());
					if(getDistanceToNearestStar(p) == 0) {
						return true;
					}
					if(isAHarvestLocation(p)) {
						return true;
					}
					if(isAPlanetLocation(p)) {
						return true;
					}
				}
			}
		} else {
			return true;
		}
		return false;
	}

	protected boolean isNPCInArea(Point loc, boolean checkLOS, boolean resource) {
		Enumeration closeEnum = getNPCFleets().elements();

		while(closeEnum.hasMoreElements()) {
			EVRFleet alliedFlt = (EVRFleet) closeEnum.nextElement();
			Point alliedLoc = alliedFlt.getLocation();
			if(!alliedFlt.isInTransit() && !alliedFlt.getOrders().equals("18")) {
				int distance = Math.max(Math.abs(alliedLoc.x-loc.x), Math.abs(alliedLoc.y-loc.y));
				int distance_limit = 0;
				if(resource) {
					distance_limit = 100;
				} else {
					distance_limit = 20;
				}
				//TODO fix this to only include NPCs that care about the given location
				if(distance <= distance_limit) {
					if(distance == 0) {
						return true;
					}
					if(checkLOS) {
						if(!isLOSBlocked(loc, alliedLoc)) {
							return true;
						}
					} else {
						return true;
					}
				}
			}
		}

		return false;
	}

	protected boolean isOutOfRange(EVRFleet fleet) {
		Enumeration enumeration = getAllFleets().elements();
		Point pt = fleet.getLocation();
		while(enumeration.hasMoreElements()) {
			EVRFleet flt = (EVRFleet) enumeration.nextElement();
			int fltType = determineFleetType(flt);
			if(fltType == 4) {
				continue;
			}
			boolean alliedPlanet = false;
			// Another allegiance's fleet helps only if it has orders "0" and the relation is Ally
			// both ways. Even then, only its PLNT units supply support.
			if(flt.getOrders().equals("0") && !fleet.getAllegience().equals(flt.getAllegience())) {
				if(getRelation(fleet.getAllegience(), flt.getAllegience()).equals("Ally")) {
					if(getRelation(flt.getAllegience(), fleet.getAllegience()).equals("Ally")) {
						//THIS IS AN ALLIED PLANET.  Use it for finding distance.
						alliedPlanet = true;
					}
				}
			}
			// Because && binds tighter than ||, this reads as (same allegiance and not "18") or
			// alliedPlanet.
			if(fleet.getAllegience().equals(flt.getAllegience()) && !flt.getOrders().equals("18") || alliedPlanet) {
				Point resPt = flt.getLocation();
				int distance = Math.max(Math.abs(resPt.x-pt.x), Math.abs(resPt.y-pt.y));
				Enumeration enum2 = flt.getUnits().elements();
				while(enum2.hasMoreElements()) {
					EVRUnit u = (EVRUnit) enum2.nextElement();
					EVRSpecs uspecs = getSpec(u.getType());
					int supportRange = uspecs.supportRange;
					if(u.getType().equals("PLNT")) {
						// A besieged planet only supports its own square. Otherwise its range is
						// half the base range plus 40 per special amount, e.g. 60/2 + 40*2 = 110.
						if(u.isUnderSeige() && distance > 0) {
							continue;
						} else {
							supportRange = (uspecs.supportRange / 2) + 40*u.getSpecialAmt();
						}
					} else {
						if(!fleet.getAllegience().equals(flt.getAllegience())) {
							continue;
						}
					}
					//Now we know that we are either an allied planet or a friendly non-planet
					if(u.isSupplied() && supportRange > 0 && distance <= supportRange) {
						// The fleet is in range as soon as any supplied unit covers it. It is out
						// of range only if none does.
						return false;
					}
				}
			}
		}
		return true;
	}

	protected boolean isShowAll(EVRFleet fleet) {
		Enumeration closeEnum;
		if(fleet.getAllegience().equals(m_user.getAllegience())) {
			//look at all of our C&C fleets
			closeEnum = getChainOfCommandFleets().elements();
		} else if(m_user.getAllegience().equals("Admin")) {
			if(map.viewAllegienceMode) {
				//Admin is in view allegiance mode
				closeEnum = getAllFleets(map.viewAllegience).elements();
			} else {
				//Admin is not in ViewAllegiance View.
				closeEnum = getNPCFleets().elements();
			}
		} else {
			//look at every allied fleet for logged in user
			closeEnum = getAlliedFleets().elements();
		}

		Point loc = fleet.getLocation();

		while(closeEnum.hasMoreElements()) {
			EVRFleet alliedFlt = (EVRFleet) closeEnum.nextElement();
			Point alliedLoc = alliedFlt.getLocation();
			if(!alliedFlt.isInTransit() && !alliedFlt.getOrders().equals("18")) {
				int distance = Math.max(Math.abs(alliedLoc.x-loc.x), Math.abs(alliedLoc.y-loc.y));
				// Only a fleet on the very same square reveals everything. There is no range or
				// line-of-sight test here.
				if(distance == 0) {
					return true;
				}
			}
		}

		return false;

	}

	protected boolean isThisAllegienceInArea(String allegience, Point loc, boolean checkLOS, boolean resource) {
		Enumeration closeEnum = getAllFleets(allegience).elements();

		while(closeEnum.hasMoreElements()) {
			EVRFleet alliedFlt = (EVRFleet) closeEnum.nextElement();
			Point alliedLoc = alliedFlt.getLocation();
			if(!alliedFlt.isInTransit() && !alliedFlt.getOrders().equals("18")) {
				int distance = Math.max(Math.abs(alliedLoc.x-loc.x), Math.abs(alliedLoc.y-loc.y));
				int distance_limit = 0;
				if(resource) {
					distance_limit = 100;
				} else {
					distance_limit = 20;
				}
				if(distance <= distance_limit) {
					if(distance == 0) {
						return true;
					}
					if(checkLOS) {
						if(!isLOSBlocked(loc, alliedLoc)) {
							return true;
						}
					} else {
						return true;
					}
				}
			}
		}

		return false;
	}

	public void itemStateChanged(ItemEvent e) {
		if(e.getSource() == pCkbShowFleet) {
			if(e.getStateChange() == ItemEvent.SELECTED) {
				pShowFleet = true;
				if(map.selectedFleet != null) {
					populateSpecsArea(map.selectedFleet);
				}
			} else {
				pShowFleet = false;
				// With the box unchecked, the specs area shows the class chosen in the combo box.
				// The troops entry gets fixed text instead of a getSpec lookup.
				String type = (String) pClassCb.getSelectedItem();
				if(type.equals("TROOPS (100)")) {
					pSpecs.setText("This is a batch of 100 Ground Troops");
				} else {
					EVRSpecs specs = getSpec(type);
					pCostFld.setText(new Integer(specs.vpPts).toString());
					populateSpecsArea(specs);
				}
			}
		}
	}

	public void keyPressed(KeyEvent evt) {
		if(evt.getSource() instanceof JTree && !unitTree.isEditing()) {
			// Every key scrolls the map first, including the function keys handled below.
			map.scrollMap(evt.getKeyCode());
			if(evt.getKeyCode() == evt.VK_F1) {
				if(map.selectedFleet != null) {
					//just need to set destination mode on, unless this fleet is hyperspace already, then choose to exit or not
					if(map.selectedFleet.getCommander().equalsIgnoreCase(m_user.getUserName()) || m_user.getAllegience().equalsIgnoreCase("admin") || (m_user.getAllegience().startsWith("Controller") && thisIsASubordinate(m_user.getUserName(), map.selectedFleet.getCommander()))) {
						if(map.selectedFleet.getOrders().equals("18")) {
							fldStatus.setText("MOVE UNIT FAILED:  You cannot give orders to reinforcements, sir.");
							return;
						} else {
							// A stationary fleet takes its top speed. Orders become "2" if that
							// speed is above 1, "1" if it is exactly 1, and the move fails at 0.
							if(map.selectedFleet.getCurrentSpeed() == 0) {
								//this unit will have to warm up, so check for top speed and check for only winning combinations
								int max = getMaxSpeed(map.selectedFleet);
								if(max > 1){
									//Set speed to max inside and choose also 1-engine
									map.selectedFleet.setCurrentSpeed(max);
									map.selectedFleet.setOrders("2");
								} else if(max == 1) {
									map.selectedFleet.setCurrentSpeed(max);
									map.selectedFleet.setOrders("1");
								} else {
									fldStatus.setText("MOVE UNIT FAILED:  This unit cannot enter hyperspace, sir.");
									return;
								}
							} else if(map.selectedFleet.isInTransit()) {
								fldStatus.setText("MOVE UNIT FAILED:  You cannot give orders to fleets already in hyperspace, sir.");
								return;

							} else {
								//this is already up to speed, so just verify that you have selected a legit combination
								int max = getMaxSpeed(map.selectedFleet);
								// A fleet already moving is clamped to its maximum speed. Speed 1
								// gives orders "1" and any higher speed gives "2".
								if(map.selectedFleet.getCurrentSpeed() > max) {
									map.selectedFleet.setCurrentSpeed(max);
								}
								//this is currently invalid, so reset it (can only exit at 2-engine speed safely)
								if(max > 1) {
									//only legit combo is safe-inside or full-outside
									if(map.selectedFleet.getCurrentSpeed() == 1) {
										map.selectedFleet.setOrders("1");
									} else {
										map.selectedFleet.setOrders("2");
									}
								} else if(max == 1) {
									map.selectedFleet.setOrders("1");
								} else {
									fldStatus.setText("MOVE UNIT FAILED:  This unit cannot enter hyperspace, sir.");
									return;
								}
							}
							// Destination mode is switched on only after valid orders and speed
							// have been set.
							map.setDestinationMode(true);
							map.repaint();
						}

					} else {
						fldStatus.setText("MOVE UNIT FAILED:  You can only give movement orders to fleets under your command, sir.");
					}
				}
			} else if(evt.getKeyCode() == evt.VK_F2) {

				hideAllPanels();
				// Only admins get an edit panel. With nothing or a non-unit selected, the fleet
				// panel is shown.
				if(m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
					if(m_selectedObject instanceof EVRFleet) {
						showFleetEditPanel();
					} else if(m_selectedObject instanceof EVRUnit) {
						showShipEditPanel();
					} else {
						showFleetEditPanel();
					}
				}
			} else if(evt.getKeyCode() == evt.VK_F12) {
				//admin delete of the selected fleet or unit
				System.out.println("entering Delete");
				if(m_user.getAllegience().equalsIgnoreCase("ADMIN") && m_selectedNode != null && m_selectedObject != null) {
					if(m_selectedObject instanceof EVRFleet) {
						// The fleet reference is kept before deleteFleet so its kill points and
						// name can still be reported.
						EVRFleet flt = (EVRFleet) m_selectedObject;
						deleteFleet();
						int vicpts = getKillPoints(flt,true);
						fldStatus.setText(flt.getName() + " deleted:  " + vicpts + " VP");
					} else if(m_selectedObject instanceof EVRUnit) {
						EVRUnit u = (EVRUnit) m_selectedObject;
						if(!u.isOnboard()) {
							u.getFleet().deleteUnit(u);
						} else {
							EVRSpecs specs = getSpec(u.getType());
							EVRUnit shp = (EVRUnit) u.getParent();
							shp.deleteCraft(u);
							// Removing carried craft frees its hangar rating from the parent's
							// load. The listed types never occupied hangar space.
							if(!u.getType().equals("PSHLD") && !u.getType().equals("SHPYD") && !u.getType().equals("RFNRY") && !u.getType().equals("ION") && !u.getType().equals("LDR")) {
								shp.setLoad(shp.getLoad() - specs.hangarRating);
							}
						}
						int vicpts = getKillPoints(u, true);
						fldStatus.setText(u.getType() + " " + u.getName() + " deleted:  " + vicpts + " VP");
						// The tree node is removed before the write. A failed write only changes
						// the status text and does not restore the node.
						treeModel.removeNodeFromParent(m_selectedNode);
						try {
							writeFleet(u.getFleet(), "ADMINKILL");
							// Records the fleet's date against its ID after a successful write.
							m_syncTable.put(u.getFleet().getID(), u.getFleet().getDate());
						} catch (Exception e) {
							fldStatus.setText("fleet not updated to DB");
						}
					}
				}
			}
		}
	}

	public void keyReleased(KeyEvent evt) {}
}
