package evr2;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.MouseInputListener;

public class EVRMapPanel extends JPanel implements MouseInputListener, KeyListener, ItemListener {

    
	private EVRFrame m_master = null;
	protected String m_allegience = "";
	protected Hashtable m_battles = new Hashtable();
	protected Vector m_visibleBattles;
	protected Hashtable m_icons = new Hashtable();
	protected Hashtable m_workLocations = new Hashtable();
	private boolean destinationMode;
	protected boolean resourceMode = false;
	protected boolean viewNPCMode = false;
	protected boolean viewAllegienceMode = false;
	protected String viewAllegience = "";
	private boolean multiToolTipMode;
	protected boolean supportRangeMode = false;
	protected Vector m_supportedFactions;
	private boolean paintGrid = false;
	private boolean paintOverview;
	private Rectangle overviewRect;
	protected Point screenLoc;
	private Point anchorPoint;
	private Point releasePoint;
	private boolean dragMode = false;
	protected int mapWidth=0;
	protected int mapHeight=0;
	public static int MAX_ZOOM = 10000;
	private double MIN_ZOOM = 0.015625;
	private double m_zoom = MIN_ZOOM;
	private double z_left = 0, z_right = 0, z_top = 0, z_bottom = 0;
	private static int SECTOR_SIZE = 5;
	protected EVRFleet selectedFleet;
	
	private static final int DEFAULT_SIZE = 20;
	private static final int PLANET_SIZE = 40;
	private static final int CP_SIZE = 20;
	private static final int TF_SIZE = 20;
	private static final int FG_SIZE = 10;
	private static final int SELECT_SIZE = 6;
	private EVRJPanelPopup tipWindow;
	private String toolTipText;
	private JTextArea tip;
	private Rectangle popupRect = null;
	private Rectangle popupFrameRect = null;

	private MouseEvent mouseEvent;
	
    public EVRMapPanel() {
        this.addMouseMotionListener(this);
        this.addMouseListener(this);
        this.addKeyListener(this);
	}

	public EVRMapPanel(String allegience) {
		this.m_allegience = allegience;
        this.addMouseMotionListener(this);
        this.addMouseListener(this);
        this.addKeyListener(this);
	}
    
    private void addBattle(Point battleLoc) {
    	// Battles are keyed "(x,y)", so a location is added only once. m_visibleBattles must
    	// already be set before this is called.
    	String loc = "(" + Integer.toString(battleLoc.x) + "," + Integer.toString(battleLoc.y) + ")";
    	Point b = (Point)m_battles.get(loc);
    	if (b == null) {
    		b = battleLoc;
    		m_battles.put(loc, b);
    		if (!m_visibleBattles.contains(b)) {
    			m_visibleBattles.addElement(b);
    		}
    	}
    }
    
	/**
	 * Runs three passes over the allegiance's fleets: count free fighters per fleet, spread each
	 * fleet's supply need over its supporters in range, then deduct the rounded usage from cargo.
	 * Returns the text of any run-out messages.
	 */
	public String calculateSupportCheck(String allegience) {
		StringBuffer sbuf = new StringBuffer("");

		//determine supply usage over entire empire
		Hashtable ships = new Hashtable();	//gets supply usage by ID
		Hashtable fleets = new Hashtable();	//gets # of free fighters by fleet ID
		Vector master = getMaster().getAllFleets(allegience);
		for (Enumeration fleetEnum = master.elements(); fleetEnum.hasMoreElements();) {
			EVRFleet fleet = (EVRFleet)fleetEnum.nextElement();
			if (fleet.getOrders().equals("18")) {
				continue;
			}
			
			//first, determine number of free fighters
			int iFreeFighterCount = 0;
			for (Enumeration shipEnum = fleet.getUnits().elements(); shipEnum.hasMoreElements();) {
				EVRUnit ship = (EVRUnit)shipEnum.nextElement();
				if (ship.getType().equals("PLNT")) {	//ignore planets
					continue;
				}
				EVRSpecs shipspecs = getMaster().getSpec(ship.getType());
				// Ships that have their own hangar rating count directly. Otherwise the craft they
				// carry are counted, excluding PROB and LDR craft.
				if (shipspecs.hangarRating > 0 &&  !ship.getType().equals("PROB") && !ship.getType().equals("LDR")) {
					iFreeFighterCount += shipspecs.hangarRating;
				} else if (shipspecs.hangarCapacity > 0) {
					for (Enumeration craftEnum = ship.getCraft().elements(); craftEnum.hasMoreElements();) {
						EVRUnit craft = (EVRUnit)craftEnum.nextElement();
						if (craft.getType().equals("PROB") || craft.getType().equals("LDR")) {
							continue;
						}
						EVRSpecs craftspecs = getMaster().getSpec(craft.getType());
						iFreeFighterCount += craftspecs.hangarRating;
					}
				}
			}
			if (iFreeFighterCount > 0) {
				fleets.put(fleet.getID(), new Integer(iFreeFighterCount));
			}
		}
		for (Enumeration fleetEnum = master.elements(); fleetEnum.hasMoreElements();) {
			EVRFleet fleet = (EVRFleet)fleetEnum.nextElement();

			//ignore fleets with no free fighters
			String id = fleet.getID();
			if (!fleets.containsKey(id)) {
				continue;
			}

			//determine available effective support
			Vector supporters = getMaster().getAllSupportShipsInRange(fleet);
			Enumeration shipEnum = supporters.elements();
			boolean nearPlanet = false;
			while (shipEnum.hasMoreElements()) {
				EVRUnit ship = (EVRUnit)shipEnum.nextElement();
				// One planet among the supporters exempts the whole fleet from supply use.
				if (ship.getType().equals("PLNT")) {	//fleets supported by a planet use no supply
					nearPlanet = true;
					break;
				}
			}
			if (nearPlanet) {
				continue;
			}
			double iAvailSupport = 0;
			Hashtable oSupplySpace = new Hashtable();
			Enumeration supportEnum = supporters.elements();
			while (supportEnum.hasMoreElements()) {
				EVRUnit ship = (EVRUnit)supportEnum.nextElement();
				double nSupplyUsage = 0;
				Double oSupplyUsage = (Double)ships.get(ship.getID());
				if (oSupplyUsage != null) {
					nSupplyUsage = oSupplyUsage.doubleValue();
				}
				double nCurrentSupply = ship.getCargoLoad();
				double nSupplySpace = nCurrentSupply - nSupplyUsage;
				oSupplySpace.put(ship.getID(), new Double(nSupplySpace));
				iAvailSupport += nSupplySpace;
			}
			int iFreeFighters = ((Integer)fleets.get(id)).intValue();
			// Each free fighter costs 0.1 supply, so 30 free fighters need 3.0.
			double nSuppliesToBeUsed = iFreeFighters * 0.1;
			// A share of 1 or more means the need meets or exceeds all free space. With no free
			// space at all, the positive need divided by zero gives Infinity, which also takes the
			// run-out branch below.
			double nSupporterShare = nSuppliesToBeUsed / iAvailSupport;
			//apply this, to each supply ship, such that same % is used in each ship
			shipEnum = supporters.elements();
			while (shipEnum.hasMoreElements()) {
				EVRUnit ship = (EVRUnit)shipEnum.nextElement();
				
				if (nSupporterShare >= 1) {
					//all supply is being used up, so no supply for supported ships
					ship.setCargoLoad(0);
					ship.setSupplied(false);
					// Dropping the entry means the final pass charges this ship nothing more.
					ships.remove(ship.getID());
					sbuf.append(ship.getType() + " " + ship.getName() + " runs out of supply...\n");
					continue;
				}
				double nSupplyUsage = 0;
				double nSupplySpace = ((Double)oSupplySpace.get(ship.getID())).doubleValue();
				Double oSupplyUsage = (Double)ships.get(ship.getID());
				if (oSupplyUsage != null) {
					nSupplyUsage = oSupplyUsage.doubleValue();
				}
				// Adds this ship's slice of the fleet's need in proportion to its free space, so
				// every supporter gives the same fraction. Example: spaces 20 and 10 with a need
				// of 3 give a share of 0.1, so usage rises by 2 and 1.
				nSupplyUsage += (nSupporterShare * nSupplySpace);
				ships.put(ship.getID(), new Double(nSupplyUsage));
			}
		}

		//take supply from ships
		for (Enumeration fleetEnum = master.elements(); fleetEnum.hasMoreElements();) {
			EVRFleet fleet = (EVRFleet)fleetEnum.nextElement();
			if (fleet.getOrders().equals("18")) {
				continue;
			}
			for (Enumeration shipEnum = fleet.getUnits().elements(); shipEnum.hasMoreElements();) {
				EVRUnit ship = (EVRUnit)shipEnum.nextElement();
				if (ship.getType().equals("PLNT")) {	//ignore planets
					continue;
				}
				EVRSpecs shipspecs = getMaster().getSpec(ship.getType());
				// Only ships with hangar capacity that are still supplied are charged. Usage
				// recorded for any other supporter is not taken.
				if (shipspecs.hangarCapacity > 0 && ship.isSupplied()) {
					double nSupplyUsage = 0;
					Double oSupplyUsage = (Double)ships.get(ship.getID());
					if (oSupplyUsage != null) {
						nSupplyUsage = oSupplyUsage.doubleValue();
					}
					int iSupplyUsage = 0;
					if (nSupplyUsage == 0) {
						continue;
					}
					// Fractional usage is rounded to whole cargo units (2.4 becomes 2, 2.5 becomes
					// 3) and is capped at the current load, so the load never goes negative.
					iSupplyUsage = new Long(Math.round(nSupplyUsage)).intValue();
					if (iSupplyUsage >= ship.getCargoLoad()) {
						sbuf.append("Something might be screwy.  nSupplyUsage=" + nSupplyUsage + " and cargoload=" + ship.getCargoLoad() + "\n");
						iSupplyUsage = ship.getCargoLoad();
					}
					ship.setCargoLoad(ship.getCargoLoad() - iSupplyUsage);
					if (ship.getCargoLoad() == 0) {
						ship.setSupplied(false);
						sbuf.append(ship.getType() + " " + ship.getName() + " runs out of supply...\n");
					}
				}
			}
		}
					
		return sbuf.toString();
	}

	
    private void calculateZoomRatio() {
    	if (z_right == 0) {
    		// The first call sizes the map from the panel at minimum zoom. 1/0.015625 is 64, so an
    		// 800-pixel-wide panel gives a 51200-unit map.
    		mapWidth = (int)(getWidth() * (1 / MIN_ZOOM));
    		z_right = mapWidth;
    	}
    	if (z_bottom == 0) {
    		mapHeight = (int)(getHeight() * (1 / MIN_ZOOM));
    		z_bottom = mapHeight;
    	}

	    int left = Math.min(anchorPoint.x,releasePoint.x);
	    int right = Math.max(anchorPoint.x,releasePoint.x);
	    int top = Math.min(anchorPoint.y,releasePoint.y);
	    int bottom = Math.max(anchorPoint.y,releasePoint.y);
	
	    // A zero-width or zero-height selection would divide by zero below, so the view is left
	    // unchanged.
	    if (left == right || top == bottom) {
	    	return;
	    }
	
	    double w_mag = (double)getWidth()/(right-left);
	    double h_mag = (double)getHeight()/(bottom-top);
	    // The smaller magnification keeps the whole selected rectangle on screen.
	    double mag = Math.min(w_mag,h_mag);
	    double tentative_zoom = m_zoom * mag;
	
	    // Zooms past 200 are refused, leaving the view as it was.
	    if (tentative_zoom > 200.0) {
	    	return;
	    }
	    
	    // The selection edges are screen pixels at the old zoom, so they must be converted before
	    // m_zoom changes. At zoom 0.5, a drag starting at x=100 moves z_left by 200 map units.
	    z_left += left/m_zoom;
	    z_top += top/m_zoom;

	    m_zoom = tentative_zoom;	    

	    z_right = z_left + getWidth()/m_zoom;
	    z_bottom = z_top + getHeight()/m_zoom;
	   
	    if (m_zoom < MIN_ZOOM) {
	    	m_zoom = MIN_ZOOM;
		    z_left = 0; z_right = getWidth();
		    z_top = 0; z_bottom = getHeight();
	    	repaint();
	    }

	    //make sure we don't go out of bounds.
	    if (z_left < 0) {
	    	double diff = 0 - z_left;
	    	z_left = 0;
	    	z_right += diff;
	    }
	    if (z_right > mapWidth) {
	    	double diff = z_right - mapWidth;
	    	z_right = mapWidth;
	    	z_left -= diff;
	    }
	    if (z_top < 0) {
	    	double diff = 0 - z_top;
	    	z_top = 0;
	    	z_bottom += diff;
	    }
	    if (z_bottom > mapHeight) {
	    	double diff = z_bottom - mapHeight;
	    	z_bottom = mapHeight;
	    	z_top -= diff;
	    }
	    return;
    }
    
	/**
	 * Resets detection before a new check. Fleets with orders "0" and all planets start as
	 * detected; every other fleet and unit starts undetected.
	 */
	private void clearAllDetects() {
		for (Enumeration enumeration = getMaster().getVisibleFleets().elements(); enumeration.hasMoreElements();) {
			EVRFleet flt = (EVRFleet)enumeration.nextElement();
			if (flt.getOrders().equals("0")) {
				flt.setDetected(true);				
			} else {
				flt.setDetected(false);
			}
			for (Enumeration unitEnum = flt.getUnits().elements(); unitEnum.hasMoreElements();) {
				EVRUnit unit = (EVRUnit)unitEnum.nextElement();
				if (unit.getType().equals("PLNT")) {
					unit.setDetected(true);
				} else {
					unit.setDetected(false);
				}
			}
		}
	}
	
	
	public void confirmDetected(EVRFleet flt, String allegience, Vector flts) {
		if (flt.getOrders().equals("18") || flt.isInTransit() || (flt.getUnits().size() == 0)) {
			return;
		}
		boolean fleetdetected = false;
		for (Enumeration shipenum = flt.getUnits().elements(); shipenum.hasMoreElements();) {
			EVRUnit u1 = (EVRUnit)shipenum.nextElement();
			// Only units already flagged as detected are tested. After clearAllDetects these are
			// the planets.
			if (u1.isDetected()) {
				boolean shipdetected = false;
				boolean isPlanet = u1.getType().equals("PLNT");

				for (Enumeration enumeration = flts.elements(); enumeration.hasMoreElements();) {
					EVRFleet flt2 = (EVRFleet)enumeration.nextElement();
					// Distance is the larger of the x and y gaps. Fleets more than DEFAULT_SIZE
					// away cannot detect.
					int distance = Math.max(Math.abs(flt.getLocation().x - flt2.getLocation().x), 
														Math.abs(flt.getLocation().y - flt2.getLocation().y));
					if (distance > DEFAULT_SIZE) {
						continue;
					}
					if (distance != 0) {
						// Line of sight is tested only when neither location is a harvest location
						// and the fleets are more than one step apart. If either location is a
						// harvest location, that fleet is skipped entirely at any nonzero
						// distance.
						boolean needToCheck = !getMaster().isAHarvestLocation(flt.getLocation())
								&& !getMaster().isAHarvestLocation(flt2.getLocation());
						if (((needToCheck && distance > 1 && getMaster().isLOSBlocked(flt.getLocation() , flt2.getLocation())) || (!needToCheck))) {
							continue;
						}
						for(Enumeration enum2 = flt2.getUnits().elements(); enum2.hasMoreElements();) {
							EVRUnit u2 = (EVRUnit)enum2.nextElement();
							// The observer u2 is passed first because getDetectionChance treats
							// its first argument as the detector.
							double detectChance = getDetectionChance(u2,u1,distance);
							if (detectChance >= 0.25) {
								shipdetected = true;
								break;
							}
						}
						if (shipdetected) {
							break;
						}
					} else {
						shipdetected = true;
						break;
					}
				}

				if (shipdetected == true) {
					getMaster().addVisibleFleet(flt);				
				} else if (allegience.equals("NPC")) {
					if (isPlanet) {
						getMaster().addVisibleFleet(flt);
						getMaster().addUnknownFleet(flt);
					} 
				} else {
			        String relationTo = getMaster().getRelation(allegience,flt.getAllegience());
			        String relationFrom = getMaster().getRelation(flt.getAllegience(),allegience);
			        if (relationTo.equals("Ally") && 
			                    	relationFrom.equals("Ally")) {
						getMaster().addVisibleFleet(flt);				
			        } else if (isPlanet) {
						getMaster().addVisibleFleet(flt);	
						getMaster().addUnknownFleet(flt);
					}
				}
			}
		}
	}

	private void deselectFleet() {
		getMaster().deselectFleet();
	}
	private EVRFleet determineClickOver(Point pt) {
		EVRFleet firstSelected = null;
		boolean selectNext = false;
		int size = 0;
		// The hit box shrinks with zoom below 1, is fixed at 11 pixels up to zoom 11, and follows
		// the zoom above that.
		if (m_zoom < 1) {
			if (m_zoom >= 0.5) {
				size = 8;
			} else if (m_zoom >= 0.25) {
				size = 6;
			} else if (m_zoom >= 0.125) {
				size = 4;
			} else {
				size = 2;
			}
		} else if (m_zoom < 11) {
			size = 11; 
		} else {
			size = (int)m_zoom; 
		}
		//cycles through the fleets under the point, starting after the selected one
		for (Enumeration enumeration = getMaster().getVisibleFleets().elements(); enumeration.hasMoreElements();) {
			EVRFleet flt = (EVRFleet)enumeration.nextElement();
			Point loc = getZoomPosition(flt.getLocation());
			Rectangle rect = new Rectangle(loc.x - size/2, loc.y - size/2, size, size);
			boolean areYouInsideMe = rect.contains(pt);
			if (areYouInsideMe) {
				// Returns the first fleet under the point that follows the selected one, wrapping
				// to the earliest non-selected match. If the selected fleet is the only one under
				// the point, null is returned.
				if (selectedFleet == null || selectNext) {
					return flt;
				}
				if (flt == selectedFleet) {
					selectNext = true;
				} else if (firstSelected == null) {
					firstSelected = flt;
				}
			}
		}
		return firstSelected;
	}
	private EVRFleet determineMouseOver(Point pt) {
		EVRFleet firstOver = null;
		int size = 0;
		if (m_zoom < 1) {
			if (m_zoom >= 0.5) {
				size = 8;
			} else if (m_zoom >= 0.25) {
				size = 6;
			} else if (m_zoom >= 0.125) {
				size = 4;
			} else {
				size = 2;
			}
		} else if (m_zoom < 11) {
			size = 11; 
		} else {
			size = (int)m_zoom; 
		}
		for (Enumeration enumeration = getMaster().getVisibleFleets().elements(); enumeration.hasMoreElements();) {
			EVRFleet flt = (EVRFleet)enumeration.nextElement();
			Point loc = getZoomPosition(flt.getLocation());
			Rectangle rect = new Rectangle(loc.x - size/2, loc.y - size/2, size, size);
			boolean areYouInsideMe = rect.contains(pt);
			if (areYouInsideMe) {
				if (firstOver == null) {
					firstOver = flt;
				} else {
					//more than one fleet under the point
					multiToolTipMode = true;
					return firstOver;
				}
			}
		}
		multiToolTipMode = false;
		return firstOver;
	}
	
	
	protected void determineWorkLocations() {
		m_workLocations.clear();
		Enumeration enumeration = null;
		if (m_allegience.equals("Admin")) {
			enumeration = getMaster().getVisibleFleets().elements();
		} else if (m_allegience.startsWith("Controller")) {
			enumeration = getMaster().getMyFleets().elements();
		}
		while (enumeration.hasMoreElements()) {
			EVRFleet flt = (EVRFleet) enumeration.nextElement();
			String orders = flt.getOrders();
			if (orders.equals("0") || orders.equals("18")) {
				if ((!viewNPCMode || (flt.getAllegience().endsWith("N")))) {
					if (!viewAllegienceMode || flt.getAllegience().equals(viewAllegience)) {
						String sLoc = new String(""+flt.getLocation().x + "," + flt.getLocation().y);
						// For orders "0", only the first fleet at a location sets its value, which
						// is its commander's victory points or 0 when the commander is unknown.
						// Orders "18" always overwrite the location with "0".
						if (orders.equals("0")) {
							if (!m_workLocations.containsKey(sLoc)) {
								String commander = flt.getCommander();
								EVRUser leader = (EVRUser) getMaster().m_users.get(commander.toLowerCase());
								int vps = 0;
								if (leader != null) {
									vps = leader.getVictoryPts();
								}
								m_workLocations.put(sLoc,""+vps);
							}
						} else {
							m_workLocations.put(sLoc,"0");
						}
					}
				}
			}
		}
	}
	protected void editWorkLocation(Point loc, int vps) {
		// Uses the same "x,y" key format as determineWorkLocations so that edits replace existing
		// entries.
		String sLoc = new String(""+loc.x + "," + loc.y);
		m_workLocations.put(sLoc,""+vps);
	}

	public Hashtable getBattles() {
		return m_battles;
	}

	protected double getDetectionChance(EVRUnit u1, EVRUnit u2, int distance) {
		EVRSpecs sp1 = getMaster().getSpec(u1.getType());
		EVRSpecs sp2 = getMaster().getSpec(u2.getType());
		if (distance == 0) {
			return 1;
		}
		if (u2.getType().equals("PLNT")) {
			return 1;
		}
		int d1 = sp1.detectionPts;
		if (!u1.isSupplied()) {
			d1 = 0;
		}
		if (u1.getFleet().isOutOfRange() &&
				sp1.hangarRating > 0 && 
				!u1.getType().equals("PROB") && !u1.getType().equals("LDR")) {
			d1 = 0;
		}
		if (getMaster().hasLeader(u1)) {
			// A leader raises detection by 20 percent, truncated to an int.
			d1 = (int)(d1*1.2);
		}
		// Chance is detection/1000 × target length/1000 ÷ distance². Example: 500 detection
		// points, length 200 and distance 2 give 0.5 × 0.2 × 0.25 = 0.025.
		return ((double)d1)/1000.0 * (((double)sp2.length)/1000.0) * (1.0/(distance*distance));
	}
	
	
	private int getHeightAdjust(Rectangle a, Rectangle b) {
		//checks for overlapping, and rules out containment.
		if ((b.y >= a.y) && (b.y + b.height <= a.y + a.height)) {
			return 0;
		} else {
			return (b.y + b.height) - (a.y + a.height) + 5;
		}
	}
	
    public EVRFrame getMaster() {
        return m_master;
    }
    
	protected void getNextEnemyFleet() {
		Vector flts = getMaster().getEnemyFleets();
		Enumeration enumeration = flts.elements();
		EVRFleet flt = null;
		EVRFleet firstSelected = null;
		boolean selectNext = false;
		// Selects the next enemy fleet after the current one, wrapping to the first other one.
		// With nothing selected, the first fleet is taken.
		while (enumeration.hasMoreElements()) {
			flt = (EVRFleet)enumeration.nextElement();
			getMaster().getVisibleFleets().contains(flt);
			if (selectedFleet == null) {
				selectedFleet = flt;
				selectFleet();
				return;
			}
			if (selectNext) {
				selectedFleet = flt;
				selectFleet();
				return;
			}
			if (flt == selectedFleet) {
				selectNext = true;
			} else {
				if (firstSelected == null) {
					firstSelected = flt;
				}
			}
		}
		if (firstSelected != null) {
			selectedFleet = firstSelected;
			selectFleet();
		}
	}

	protected void getNextFleet() {
		Vector flts = getMaster().getVisibleFleets();
		Enumeration enumeration = flts.elements();
		EVRFleet flt = null;
		EVRFleet firstSelected = null;
		boolean selectNext = false;
		while (enumeration.hasMoreElements()) {
			flt = (EVRFleet)enumeration.nextElement();
			if (selectedFleet == null) {
				selectedFleet = flt;
				selectFleet();
				return;
			}
			if (selectNext) {
				selectedFleet = flt;
				selectFleet();
				return;
			}
			if (flt == selectedFleet) {
				selectNext = true;
			} else {
				if (firstSelected == null) {
					firstSelected = flt;
				}
			}
		}
		if (firstSelected != null) {
			selectedFleet = firstSelected;
			selectFleet();
		}
	}
	protected void getNextFriendlyFleet() {
		Vector flts = getMaster().getAlliedFleets();
		Enumeration enumeration = flts.elements();
		EVRFleet flt = null;
		EVRFleet firstSelected = null;
		boolean selectNext = false;
		while (enumeration.hasMoreElements()) {
			flt = (EVRFleet)enumeration.nextElement();
			// Allied fleets that are not visible are never selected.
			if (!getMaster().getVisibleFleets().contains(flt)) {
				continue;
			}
			if (selectedFleet == null) {
				selectedFleet = flt;
				selectFleet();
				return;
			}
			if (selectNext) {
				selectedFleet = flt;
				selectFleet();
				return;
			}
			if (flt == selectedFleet) {
				selectNext = true;
			} else {
				if (firstSelected == null) {
					firstSelected = flt;
				}
			}
		}
		if (firstSelected != null) {
			selectedFleet = firstSelected;
			selectFleet();
		}
	}
    
    
    
}
