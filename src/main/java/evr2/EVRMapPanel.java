/*
 * Draws a zoomable map of fleets, stars, resource fields, battle sites and work locations, turns
 * mouse and key input into selection, zoom, scroll and move orders, and also runs the per-turn
 * game processing. Map coordinates reach the screen only through getZoomPosition and
 * getRealPosition, which scale by m_zoom around the view window held in z_left, z_top, z_right and
 * z_bottom. performMovements moves every fleet, then runs the siege, supply, support, fortress,
 * trade, detection and victory-point passes in a fixed order and writes one movement log. All game
 * state is read and changed through the EVRFrame given to setMaster, which must be set before any
 * painting or input.
 */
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
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.StringTokenizer;
import javax.swing.ImageIcon;
import java.util.HashSet;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Acts as its own MouseInputListener and KeyListener, registered in both constructors, and as the
 * ItemListener for toggle buttons named "ShowGrid" and "ShowOverview". Key events only arrive
 * while the panel holds focus, which mousePressed requests on every press.
 */
public class EVRMapPanel extends JPanel implements MouseInputListener, KeyListener, ItemListener {

    
	/**
	 * Owning frame that holds fleets, users, specs, stars, routes and relations. It stays null
	 * until setMaster, and almost every method dereferences it through getMaster, so setMaster
	 * must run first.
	 */
	private EVRFrame m_master = null;
	/**
	 * Viewer's allegiance as given to the constructor. It is compared to "Admin" and to a
	 * "Controller" prefix to decide which fleets are commandable and which work locations are
	 * collected, and compared to each fleet's allegiance when choosing colours and support boxes.
	 */
	protected String m_allegience = "";
	/**
	 * Battle sites keyed by "(x,y)" strings with the Point as value. addBattle uses the key to
	 * record each square once, performMovements clears the table before moving, and the 'b' key
	 * only opens the battle panel when it is non-empty.
	 */
	protected Hashtable m_battles = new Hashtable();
	/**
	 * Battle Points drawn by paintBattles. The list arrives from outside through setVisibleBattles
	 * and starts null, so addBattle and performMovements, which use it without a check, need it
	 * set first.
	 */
	protected Vector m_visibleBattles;
	/**
	 * Icons keyed by file name, such as "star.gif", "resource_field.gif" or a side prefix plus
	 * "_fleet.gif"; a missing key makes the painters fall back to a filled rectangle.
	 */
	protected Hashtable m_icons = new Hashtable();
	/**
	 * Work locations keyed by "x,y" strings with a victory-point count stored as a String. A value
	 * of "0" is kept but never drawn, so it acts as a placeholder that hides the square's ring.
	 */
	protected Hashtable m_workLocations = new Hashtable();
	/**
	 * True after F1 accepted a move order for selectedFleet: paintDestinationLine follows the
	 * cursor, the next mouse press sets or cancels the destination, and leaving the panel or
	 * pressing a fleet-cycling key clears it.
	 */
	private boolean destinationMode;
	/**
	 * When set, paintComponent skips fleets and work-location rings, leaving only grid, resource
	 * fields, stars, readouts and battle rings.
	 */
	protected boolean resourceMode = false;
	/**
	 * Admin view filters: viewNPCMode narrows work locations, route lines and right-click panels
	 * to allegiances ending in "N", and viewAllegienceMode narrows them to the allegiance named in
	 * viewAllegience.
	 */
	protected boolean viewNPCMode = false;
	protected boolean viewAllegienceMode = false;
	protected String viewAllegience = "";
	/**
	 * Set by determineMouseOver when two or more visible fleets share the hit box under the
	 * cursor, so mouseMoved shows a generic tooltip instead of one fleet name.
	 */
	private boolean multiToolTipMode;
	/**
	 * When set, paintFleet draws a blue support-range box around each fleet the viewer is allowed
	 * to see support for.
	 */
	protected boolean supportRangeMode = false;
	/**
	 * Allegiances already passed through calculateSupportCheck during the current
	 * performSupportOperations run; rebuilt from empty on each run.
	 */
	protected Vector m_supportedFactions;
	private boolean paintGrid = false;
	/**
	 * Toggled from the "ShowOverview" button; switching it off also drops overviewRect, the pixel
	 * rectangle that scrollMapToOverviewPoint reads as a 100 by 100 percentage grid.
	 */
	private boolean paintOverview;
	private Rectangle overviewRect;
	/**
	 * Last cursor position in panel pixels, or null once the mouse leaves; it feeds the coordinate
	 * readout, the end of the destination line and the live drag rectangle.
	 */
	protected Point screenLoc;
	/**
	 * Corners of the zoom rectangle in panel pixels. The first drag event fixes anchorPoint and
	 * the release sets releasePoint, while zoomIn and zoomOut fill both with synthetic corners
	 * before calling calculateZoomRatio.
	 */
	private Point anchorPoint;
	private Point releasePoint;
	/**
	 * True between the first mouseDragged event and the matching release, so a press-drag-release
	 * becomes a zoom instead of a click.
	 */
	private boolean dragMode = false;
	/**
	 * Map extent in map units, filled lazily by calculateZoomRatio as panel size divided by
	 * MIN_ZOOM; an 800 by 600 panel gives 51200 by 38400. It stays 0 until the first zoom, and
	 * scrollMap clamps against it.
	 */
	protected int mapWidth=0;
	protected int mapHeight=0;
	/**
	 * Upper guard checked by zoomIn; calculateZoomRatio separately refuses any zoom above 200
	 * pixels per map unit.
	 */
	public static int MAX_ZOOM = 10000;
	/**
	 * Screen pixels per map unit when fully zoomed out, one sixty-fourth; the zoom readout
	 * multiplies m_zoom by 64, so readings are relative to this level.
	 */
	private double MIN_ZOOM = 0.015625;
	private double m_zoom = MIN_ZOOM;
	/**
	 * View window in map units. A right or bottom edge of 0 means the window has not been sized
	 * yet, which calculateZoomRatio detects on its first call.
	 */
	private double z_left = 0, z_right = 0, z_top = 0, z_bottom = 0;
	private static int SECTOR_SIZE = 5;
	/**
	 * Currently selected fleet. Clicks and the cycling methods change it and then call selectFleet
	 * so the frame follows; right-click panels, F1 move orders and the highlight all act on it.
	 */
	protected EVRFleet selectedFleet;
	
	/**
	 * DEFAULT_SIZE also serves as the farthest Chebyshev distance, in squares, that
	 * confirmDetected considers.
	 */
	private static final int DEFAULT_SIZE = 20;
	private static final int PLANET_SIZE = 40;
	private static final int CP_SIZE = 20;
	private static final int TF_SIZE = 20;
	private static final int FG_SIZE = 10;
	private static final int SELECT_SIZE = 6;
	/**
	 * Tooltip popup and its text area; showTipWindow rebuilds both each time after calling
	 * hideTipWindow, so at most one tooltip exists.
	 */
	private EVRJPanelPopup tipWindow;
	private String toolTipText;
	private JTextArea tip;
	/**
	 * Reused scratch rectangles holding the popup's screen bounds and the screen bounds of an
	 * enclosing applet or internal frame.
	 */
	private Rectangle popupRect = null;
	private Rectangle popupFrameRect = null;

	/**
	 * Latest mouseMoved event, read by showTipWindow for the tooltip position; cleared when the
	 * mouse leaves.
	 */
	private MouseEvent mouseEvent;
	
    /**
     * Registers the panel as its own listener; the allegiance stays empty, so none of the "Admin"
     * or "Controller" branches apply to this panel.
     */
    public EVRMapPanel() {
        this.addMouseMotionListener(this);
        this.addMouseListener(this);
        this.addKeyListener(this);
	}

	/**
	 * Same listener registration as the no-argument constructor, plus the viewer's allegiance used
	 * throughout painting and permission checks.
	 */
	public EVRMapPanel(String allegience) {
		this.m_allegience = allegience;
        this.addMouseMotionListener(this);
        this.addMouseListener(this);
        this.addKeyListener(this);
	}
    
    /**
     * Records a battle square once: the "(x,y)" key turns later calls for the same coordinates
     * into no-ops, and Vector.contains compares Points by value, so the visible list also gains at
     * most one equal Point. Two calls with (10,5) leave one entry under "(10,5)".
     */
    private void addBattle(Point battleLoc) {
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
	 * Books the supply drawn by fighters across one faction, removes it from supply-carrying ships
	 * and returns a text log. It makes three passes over the faction's fleets: count free fighters
	 * per fleet, split each fleet's demand across the support ships in range, then subtract the
	 * rounded bookings. Bookings accumulate in one table keyed by unit ID, so a support ship in
	 * range of several fleets pays for all of them, and later fleets see only the space left after
	 * earlier bookings.
	 */
	public String calculateSupportCheck(String allegience) {
		StringBuffer sbuf = new StringBuffer("");

		//determine supply usage over entire empire
		Hashtable ships = new Hashtable();	//gets supply usage by ID
		Hashtable fleets = new Hashtable();	//gets # of free fighters by fleet ID
		Vector master = getMaster().getAllFleets(allegience);
		for (Enumeration fleetEnum = master.elements(); fleetEnum.hasMoreElements();) {
			EVRFleet fleet = (EVRFleet)fleetEnum.nextElement();
			// Incoming fleets neither demand supply here nor pay it in the last pass.
			if (fleet.getOrders().equals(EVRConstants.O_INCOMING)) {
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
				// A unit counts its own hangarRating as free fighters unless it is a "PROB" or
				// "LDR"; otherwise, if it has hangar capacity, each carried craft other than
				// "PROB" or "LDR" adds its hangarRating. A "PROB" or "LDR" with a rating therefore
				// falls through to the carried-craft test.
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
			// Only fleets with a positive count enter the table, which the second pass uses as its
			// filter.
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
				if (ship.getType().equals("PLNT")) {	//fleets supported by a planet use no supply
					nearPlanet = true;
					break;
				}
			}
			if (nearPlanet) {
				continue;
			}
			// Sums each supporter's free space, its cargo load minus what earlier fleets in this
			// call already booked, and keeps the per-ship space for the proportional split below.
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
			double nSuppliesToBeUsed = iFreeFighters * EVRConstants.CRAFT_SUPPLY_RATE;
			// Fraction of every supporter's free space this fleet needs. If 10 free fighters at a
			// rate of 2 need 20, and the spaces are 60 and 40, the share is 0.2, booking 12 and 8.
			// When total space is 0, a positive demand divides to positive infinity, which the
			// next test treats as exhausted.
			double nSupporterShare = nSuppliesToBeUsed / iAvailSupport;
			//apply this, to each supply ship, such that same % is used in each ship
			shipEnum = supporters.elements();
			while (shipEnum.hasMoreElements()) {
				EVRUnit ship = (EVRUnit)shipEnum.nextElement();
				
				// A share of 1 or more empties every supporter at once, marks it unsupplied and
				// drops its booking so the final pass skips it.
				if (nSupporterShare >= 1) {
					//all supply is being used up, so no supply for supported ships
					ship.setCargoLoad(0);
					ship.setSupplied(false);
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
				// Each ship books the same fraction of its own free space, so every supporter ends
				// at the same percentage used.
				nSupplyUsage += (nSupporterShare * nSupplySpace);
				ships.put(ship.getID(), new Double(nSupplyUsage));
			}
		}

		//take supply from ships
		for (Enumeration fleetEnum = master.elements(); fleetEnum.hasMoreElements();) {
			EVRFleet fleet = (EVRFleet)fleetEnum.nextElement();
			if (fleet.getOrders().equals(EVRConstants.O_INCOMING)) {
				continue;
			}
			for (Enumeration shipEnum = fleet.getUnits().elements(); shipEnum.hasMoreElements();) {
				EVRUnit ship = (EVRUnit)shipEnum.nextElement();
				if (ship.getType().equals("PLNT")) {	//ignore planets
					continue;
				}
				EVRSpecs shipspecs = getMaster().getSpec(ship.getType());
				// Only ships with hangar capacity that are still supplied pay their booking here;
				// a booking of 0 costs nothing.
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
					// Bookings are rounded to whole units, so 12.4 costs 12 and 12.5 costs 13.
					iSupplyUsage = new Long(Math.round(nSupplyUsage)).intValue();
					// A rounded booking at or above the ship's load is logged and capped at the
					// load, which leaves the ship at 0 and unsupplied below.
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

	
    /**
     * Turns the pixel rectangle between anchorPoint and releasePoint into a new zoom and view
     * window. Magnification is the smaller of the width and height ratios so the whole rectangle
     * stays visible. For an 800 by 600 panel at 1/64 zoom, a drag from (100,100) to (300,200)
     * gives ratios 4 and 6, so zoom becomes 4/64; z_left grows by 100 pixels times 64, or 6400
     * units, and the window becomes 12800 units wide.
     */
    private void calculateZoomRatio() {
    	// First call only: size the map from the panel at minimum zoom and open the window over
    	// all of it.
    	if (z_right == 0) {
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
	
	    // A rectangle with no width or no height, such as a drag along one axis only, would divide
	    // by zero, so the view is left unchanged.
	    if (left == right || top == bottom) {
	    	return;
	    }
	
	    double w_mag = (double)getWidth()/(right-left);
	    double h_mag = (double)getHeight()/(bottom-top);
	    double mag = Math.min(w_mag,h_mag);
	    double tentative_zoom = m_zoom * mag;
	
	    // Zooms beyond 200 pixels per map unit are refused outright and leave the view as it was.
	    if (tentative_zoom > 200.0) {
	    	return;
	    }
	    
	    // The new top-left must be converted with the old zoom, so these two lines have to run
	    // before m_zoom is replaced.
	    z_left += left/m_zoom;
	    z_top += top/m_zoom;

	    m_zoom = tentative_zoom;	    

	    z_right = z_left + getWidth()/m_zoom;
	    z_bottom = z_top + getHeight()/m_zoom;
	   
	    // Zooming out past the minimum snaps back to the whole map; the bound checks below then
	    // have nothing to correct.
	    if (m_zoom < MIN_ZOOM) {
	    	m_zoom = MIN_ZOOM;
		    z_left = 0; z_right = mapWidth;
		    z_top = 0; z_bottom = mapHeight;
	    	repaint();
	    }

	    //make sure we don't go out of bounds.
	    if (z_left < 0) {
	    	// Each overshoot is fixed by sliding the window back inside the map, keeping its width
	    	// or height, rather than shrinking it.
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
	 * Resets detection before a full search: fleets under planet orders and "PLNT" units start
	 * detected, every other fleet and unit starts undetected. Only fleets in the frame's visible
	 * list are reset.
	 */
	private void clearAllDetects() {
		for (Enumeration enumeration = getMaster().getVisibleFleets().elements(); enumeration.hasMoreElements();) {
			EVRFleet flt = (EVRFleet)enumeration.nextElement();
			if (flt.getOrders().equals(EVRConstants.O_PLANET)) {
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
	
	
	/**
	 * Decides, for each unit of flt already flagged detected, whether some fleet in flts can
	 * confirm it, and adds flt to the frame's visible list or also its unknown list accordingly.
	 * Incoming, in-transit or empty fleets are left alone. Distances are Chebyshev: (3,7) and
	 * (10,9) are 7 apart, and anything beyond DEFAULT_SIZE is ignored.
	 */
	public void confirmDetected(EVRFleet flt, String allegience, Vector flts) {
		if (flt.getOrders().equals(EVRConstants.O_INCOMING) || flt.isInTransit() || (flt.getUnits().size() == 0)) {
			return;
		}
		boolean fleetdetected = false;
		for (Enumeration shipenum = flt.getUnits().elements(); shipenum.hasMoreElements();) {
			EVRUnit u1 = (EVRUnit)shipenum.nextElement();
			if (u1.isDetected()) {
				boolean shipdetected = false;
				boolean isPlanet = u1.getType().equals("PLNT");

				for (Enumeration enumeration = flts.elements(); enumeration.hasMoreElements();) {
					EVRFleet flt2 = (EVRFleet)enumeration.nextElement();
					int distance = Math.max(Math.abs(flt.getLocation().x - flt2.getLocation().x), 
														Math.abs(flt.getLocation().y - flt2.getLocation().y));
					if (distance > DEFAULT_SIZE) {
						continue;
					}
					// A fleet on the same square always confirms.
					if (distance != 0) {
						boolean needToCheck = !getMaster().isAHarvestLocation(flt.getLocation())
								&& !getMaster().isAHarvestLocation(flt2.getLocation());
						// Skips the observer when either square is a harvest location, or, outside
						// harvest locations, when it is more than one square away and line of
						// sight is blocked; adjacent fleets are never tested for blocking.
						if (((needToCheck && distance > 1 && getMaster().isLOSBlocked(flt.getLocation() , flt2.getLocation())) || (!needToCheck))) {
							continue;
						}
						for(Enumeration enum2 = flt2.getUnits().elements(); enum2.hasMoreElements();) {
							EVRUnit u2 = (EVRUnit)enum2.nextElement();
							// The observing unit goes first and the target second, matching
							// getDetectionChance; one unit at or above the fixed threshold is
							// enough, unlike the random roll in processDetection.
							double detectChance = getDetectionChance(u2,u1,distance);
							if (detectChance >= EVRConstants.DETECTION_THRESHOLD) {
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

				// Unconfirmed units still reveal the fleet when viewer and owner are allied both
				// ways, and a planet unit reveals it as visible but unknown, which paintFleet
				// draws dark grey with an "unknown" icon; the "NPC" viewer gets only the planet
				// rule.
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
	/**
	 * Picks the visible fleet to select under a click, cycling through stacked fleets. With no
	 * selection the first hit wins; otherwise the first hit after selectedFleet wins, wrapping to
	 * the first hit before it. With hits A, B, C and B selected the result is C; with C selected
	 * it is A. If the selected fleet is the only hit the result is null, which mousePressed treats
	 * as a click on empty space.
	 */
	private EVRFleet determineClickOver(Point pt) {
		EVRFleet firstSelected = null;
		boolean selectNext = false;
		int size = 0;
		// Hit-box side in pixels: 8, 6, 4 or 2 below zoom 1, breaking at 0.5, 0.25 and 0.125; 11
		// from zoom 1 up to 11; then the truncated zoom, so zoom 25 gives 25 pixels. The same
		// ladder recurs in the mouse-over, release, drift and highlight code.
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
	/**
	 * Returns the first visible fleet whose hit box, sized as in determineClickOver, contains the
	 * point, stopping at a second hit to set multiToolTipMode; otherwise the flag is cleared,
	 * including when nothing is hit.
	 */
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
	
	
	/**
	 * Rebuilds m_workLocations from fleets under planet or incoming orders, honouring the NPC and
	 * single-allegiance filters. "Admin" scans every visible fleet and a "Controller" prefix scans
	 * only the viewer's own fleets. Order matters: the first planet at a square keeps its
	 * commander's victory points, while an incoming fleet always writes "0", so one enumerated
	 * after a planet hides its ring and one enumerated before it stops the planet from being
	 * stored.
	 */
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
			if (orders.equals(EVRConstants.O_PLANET) || orders.equals(EVRConstants.O_INCOMING)) {
				if ((!viewNPCMode || (flt.getAllegience().endsWith("N")))) {
					if (!viewAllegienceMode || flt.getAllegience().equals(viewAllegience)) {
						String sLoc = new String(""+flt.getLocation().x + "," + flt.getLocation().y);
						if (orders.equals(EVRConstants.O_PLANET)) {
							if (!m_workLocations.containsKey(sLoc)) {
								String commander = flt.getCommander();
								// Users are keyed by lowercase name; a commander with no user
								// record counts as 0 points.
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
	/**
	 * Overwrites one square's value directly, bypassing the filters in determineWorkLocations;
	 * passing 0 hides the square's ring.
	 */
	protected void editWorkLocation(Point loc, int vps) {
		String sLoc = new String(""+loc.x + "," + loc.y);
		m_workLocations.put(sLoc,""+vps);
	}

	public Hashtable getBattles() {
		return m_battles;
	}

	/**
	 * Chance that observer u1 spots target u2. Distance 0 and "PLNT" targets give 1. Otherwise the
	 * observer's detectionPts are zeroed when it is unsupplied, or when its fleet is out of range
	 * and it has its own hangarRating and is not "PROB" or "LDR", then scaled by LEADER_MULTIPLIER
	 * and truncated when it has a leader. The result is points/1000 times target length/1000 over
	 * distance squared: 500 points, length 200, distance 2 give 0.5 times 0.2 divided by 4, or
	 * 0.025.
	 */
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
			d1 = (int)(d1*EVRConstants.LEADER_MULTIPLIER);
		}
		return ((double)d1)/1000.0 * (((double)sp2.length)/1000.0) * (1.0/(distance*distance));
	}
	
	
	/**
	 * Vertical overflow of b past a's bottom edge plus a 5-pixel margin, or 0 when b lies wholly
	 * inside a's vertical span. With a spanning 0 to 600 and b at 580 with height 40 the result is
	 * 25. When b starts above a the value can be negative, which showTipWindow ignores.
	 */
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
    
	/**
	 * Cycles selectedFleet through hostile fleets that are also visible: the first eligible fleet
	 * when nothing is selected, otherwise the next one after the selection, wrapping to the first
	 * one before it. A selection outside this list jumps to the first eligible fleet; a selection
	 * that is the only eligible fleet stays as it is.
	 */
	protected void getNextEnemyFleet() {
		Vector flts = getMaster().getEnemyFleets();
		Enumeration enumeration = flts.elements();
		EVRFleet flt = null;
		EVRFleet firstSelected = null;
		boolean selectNext = false;
		while (enumeration.hasMoreElements()) {
			flt = (EVRFleet)enumeration.nextElement();
			if (!getMaster().getVisibleFleets().contains(flt)) continue;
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

	/**
	 * Same cycling order over every visible fleet.
	 */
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
	/**
	 * Same cycling order over allied fleets, skipping any not currently visible.
	 */
	protected void getNextFriendlyFleet() {
		Vector flts = getMaster().getAlliedFleets();
		Enumeration enumeration = flts.elements();
		EVRFleet flt = null;
		EVRFleet firstSelected = null;
		boolean selectNext = false;
		while (enumeration.hasMoreElements()) {
			flt = (EVRFleet)enumeration.nextElement();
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

	/**
	 * Same cycling order over the viewer's own fleets, without a visibility filter.
	 */
	protected void getNextMyFleet() {
		Vector flts = getMaster().getMyFleets();
		java.util.Enumeration enumeration = flts.elements();
		EVRFleet flt = null;
		EVRFleet firstSelected = null;
		boolean selectNext = false;

		while (enumeration.hasMoreElements()) {
			flt = (EVRFleet) enumeration.nextElement();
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
				continue;
			}

			if (firstSelected == null)
				firstSelected = flt;
		}

		if (firstSelected != null) {
			selectedFleet = firstSelected;
			selectFleet();
		}
	}

	/**
	 * Same cycling order over NPC fleets under planet orders, which the 'w' key uses to step
	 * between work locations in the admin NPC view.
	 */
	protected void getNextWorkLocation() {
		Vector flts = getMaster().getNPCFleets();
		java.util.Enumeration enumeration = flts.elements();
		EVRFleet flt = null;
		EVRFleet firstSelected = null;
		boolean selectNext = false;

		while (enumeration.hasMoreElements()) {
			flt = (EVRFleet) enumeration.nextElement();
			if (flt.getOrders().equals(EVRConstants.O_PLANET)) {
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
					continue;
				}

				if (firstSelected == null)
					firstSelected = flt;
			}
		}

		if (firstSelected != null) {
			selectedFleet = firstSelected;
			selectFleet();
		}
	}

	/**
	 * Finds how far the tooltip must move up to stay inside the first window-like ancestor of
	 * invoker. Frames, dialogs and windows are top-level, so their bounds are already screen
	 * coordinates; an applet or internal frame is measured from its on-screen location instead.
	 * Returns 0 when no such ancestor exists.
	 */
	private int getPopupFitHeight(final Rectangle popupRectInScreen, final Component invoker) {

		if (invoker != null) {
			Container parent = invoker.getParent();
			while (parent != null) {
				if ((parent instanceof JFrame) || (parent instanceof JDialog)
						|| (parent instanceof JWindow)) {
					return getHeightAdjust(parent.getBounds(), popupRectInScreen);
				} else if ((parent instanceof JApplet)|| (parent instanceof JInternalFrame)) {
					if (popupFrameRect == null) {
						popupFrameRect = new Rectangle();
					}
					Point p = parent.getLocationOnScreen();
					popupFrameRect
					.setBounds(p.x, p.y, parent.getBounds().width,
							parent.getBounds().height);
					return getHeightAdjust(popupFrameRect, popupRectInScreen);
				}
				parent = parent.getParent();
			}
		}

		return 0;
	}

	/**
	 * Horizontal counterpart of getPopupFitHeight, built on getWidthAdjust.
	 */
	private int getPopupFitWidth(final Rectangle popupRectInScreen, final Component invoker) {

		if (invoker != null) {
			Container parent = invoker.getParent();
			while (parent != null) {
				if ((parent instanceof JFrame) || (parent instanceof JDialog)
						|| (parent instanceof JWindow)) {
					return getWidthAdjust(parent.getBounds(), popupRectInScreen);
				} else if ((parent instanceof JApplet)|| (parent instanceof JInternalFrame)) {
					if (popupFrameRect == null) {
						popupFrameRect = new Rectangle();
					}
					Point p = parent.getLocationOnScreen();
					popupFrameRect
					.setBounds(p.x, p.y, parent.getBounds().width,
							parent.getBounds().height);
					return getWidthAdjust(popupFrameRect, popupRectInScreen);
				}
				parent = parent.getParent();
			}
		}

		return 0;
	}

	/**
	 * Panel pixel to map coordinate, rounded: x divided by m_zoom plus z_left. At zoom 0.5 with
	 * z_left 100, pixel 40 maps to 180; this inverts getZoomPosition up to rounding.
	 */
	protected Point getRealPosition(Point zoomPosition) {
		double x = new Double(zoomPosition.x).doubleValue();
		double y = new Double(zoomPosition.y).doubleValue();

		int realx = new Long(Math.round((x / m_zoom) + z_left)).intValue();
		int realy = new Long(Math.round((y / m_zoom) + z_top)).intValue();

		return new Point(realx, realy);
	}

	/**
	 * Horizontal overflow of b past a's right edge plus 5 pixels, or 0 when b fits inside a's
	 * width; see getHeightAdjust.
	 */
	private int getWidthAdjust(Rectangle a, Rectangle b) {
		if ((b.x >= a.x) && ((b.x+b.width) <= (a.x+a.width)))
			return 0;

		return (b.x+b.width) - (a.x+a.width) + 5;
	}

	/**
	 * Map coordinate to panel pixel, rounded: (x minus z_left) times m_zoom, so with z_left 100
	 * and zoom 0.5 map x 180 draws at pixel 40. Points outside the window give negative or
	 * oversized pixels, which drawing simply clips.
	 */
	private Point getZoomPosition(Point realPosition) {
		double x = new Double(realPosition.x).doubleValue();
		double y = new Double(realPosition.y).doubleValue();

		int zoomx = new Long(Math.round((x - z_left) * m_zoom)).intValue();
		int zoomy = new Long(Math.round((y - z_top) * m_zoom)).intValue();

		return new Point(zoomx, zoomy);
	}

	/**
	 * Current window as a map-unit rectangle, truncated to ints and never narrower or shorter than
	 * 2 units; scrollMap steps by a quarter of these sizes.
	 */
	protected Rectangle getZoomRect() {
		int width = (int) (z_right - z_left);
		int height = (int) (z_bottom - z_top);
		if (width < 2) width = 2;
		if (height < 2) height = 2;
		return new Rectangle((int) z_left, (int) z_top, width, height);
	}

	/**
	 * Hides and forgets the popup and uninstalls the text area's UI delegate; the null checks let
	 * it run when no tooltip is showing.
	 */
	public void hideTipWindow() {
		if (tipWindow != null) {
			tipWindow.setVisible(false);
			tipWindow = null;
		}
		if (tip != null) {
			tip.getUI().uninstallUI(tip);
		}
		tip = null;
	}

	protected boolean isDestinationMode() {
		return destinationMode;
	}

	/**
	 * Handles the two named toggle buttons; the event source must be a JToggleButton because of
	 * the cast. Every state change ends in a repaint.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (((JToggleButton) e.getSource()).getName().equals("ShowGrid")) {
			if (e.getStateChange() == ItemEvent.SELECTED)
				paintGrid = true;
			else
				paintGrid = false;
		}
		else if (((JToggleButton) e.getSource()).getName().equals("ShowOverview")) {
			if (e.getStateChange() == ItemEvent.SELECTED)
				paintOverview = true;
			else {
				paintOverview = false;
				overviewRect = null;
			}
		}
		repaint();
	}

	/**
	 * Arrow keys scroll only while zoomed in. F1 starts a move order for selectedFleet when the
	 * user commands it, is an admin, or is a controller above its commander; it picks speed and
	 * orders, sets destination mode and waits for the press that mousePressed turns into a
	 * destination.
	 */
	public void keyPressed(KeyEvent evt) {
		if (m_zoom > MIN_ZOOM)
			scrollMap(evt.getKeyCode());

		// this is for moving a fleet.
		if (evt.getKeyCode() == KeyEvent.VK_F1 && selectedFleet != null) {
			if (selectedFleet.getCommander().equalsIgnoreCase(getMaster().m_user.getUserName()) || getMaster().m_user.getAllegience().equalsIgnoreCase("admin") ||
					(getMaster().m_user.getAllegience().startsWith("Controller") && getMaster().thisIsASubordinate(getMaster().m_user.getUserName(),selectedFleet.getCommander()))) {

				if (selectedFleet.getOrders().equals(EVRConstants.O_INCOMING)) {
					getMaster().fldStatus.setText("MOVE UNIT FAILED:  You cannot give orders to reinforcements, sir.");
					return;
				}
				// A stopped fleet starts at its maximum speed: above 1 it gets hyperspace orders,
				// exactly 1 means patrol, and 0 refuses. A maximum of 4 sets speed 4 and
				// hyperspace.
				if (selectedFleet.getCurrentSpeed() == 0) {
					int max = getMaster().getMaxSpeed(selectedFleet);
					if (max > 1) {
						selectedFleet.setCurrentSpeed(max);
						selectedFleet.setOrders(EVRConstants.O_HYPERSPACE);
					}
					else if (max == 1) {
						selectedFleet.setCurrentSpeed(max);
						selectedFleet.setOrders(EVRConstants.O_PATROL);
					}
					else {
						getMaster().fldStatus.setText("MOVE UNIT FAILED:  This unit cannot enter hyperspace, sir.");
						return;
					}
				}
				else {
					// A moving fleet that is already in transit cannot be redirected; otherwise
					// its speed is clamped to the current maximum, then speed 1 means patrol and
					// anything higher hyperspace.
					if (selectedFleet.isInTransit()) {
						getMaster().fldStatus.setText("MOVE UNIT FAILED:  You cannot give orders to a fleet already in hyperspace, sir.");
						return;
					}
					int max = getMaster().getMaxSpeed(selectedFleet);
					if (selectedFleet.getCurrentSpeed() > max)
						selectedFleet.setCurrentSpeed(max);

					if (max > 1) {
						if (selectedFleet.getCurrentSpeed() == 1)
							selectedFleet.setOrders(EVRConstants.O_PATROL);
						else
							selectedFleet.setOrders(EVRConstants.O_HYPERSPACE);
					}
					else if (max == 1) {		
						selectedFleet.setOrders(EVRConstants.O_PATROL);
					}
					else {
						getMaster().fldStatus.setText("MOVE UNIT FAILED:  This unit cannot enter hyperspace, sir.");
						return;			
					}
				}
				setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
				setDestinationMode(true);
				repaint();
			}
			else {
				getMaster().fldStatus.setText("MOVE UNIT FAILED:  You can only give movement orders to fleets under your command, sir.");
			}
		}

	}

	public void keyReleased(KeyEvent evt) {
	}

	/**
	 * Single-character commands: n, f, e, y and w cycle the selection and cancel destination mode;
	 * space clears the unit tree selection; Escape zooms fully out, or clears the tree when
	 * already out; z and Z zoom; l, u, b, t and r open admin panels; d and D change the target
	 * size shown by the detection overlay.
	 */
	public void keyTyped(KeyEvent evt) {

		if (evt.getKeyChar() == 'n') {
			getNextFleet();
			setDestinationMode(false);
			setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		}
		else if (evt.getKeyChar() == 'f') {
			getNextFriendlyFleet();
			setDestinationMode(false);
			setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		}
		else if (evt.getKeyChar() == 'w') {
			// 'w' is ignored unless the viewer is an admin in the NPC view.
			if (m_allegience.equalsIgnoreCase("ADMIN") && viewNPCMode) {
				getNextWorkLocation();
				setDestinationMode(false);
				setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
			}
		}
		else if (evt.getKeyChar() == 'e') {
			getNextEnemyFleet();
			setDestinationMode(false);
			setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		}
		else if (evt.getKeyChar() == 'y') {
			getNextMyFleet();
			setDestinationMode(false);
			setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		}
		else if (evt.getKeyChar() == ' ') {
			getMaster().unitTree.clearSelection();
		}
		else if (evt.getKeyChar() == '\033') {
			// Escape resets the window to the full map at minimum zoom directly, without
			// calculateZoomRatio, from the panel's current size.
			if (m_zoom > MIN_ZOOM) {
				m_zoom = MIN_ZOOM;
				z_left = 0;
				z_right = getWidth() * (1 / MIN_ZOOM);
				z_top = 0;
				z_bottom = getHeight() * (1 / MIN_ZOOM);
				repaint();
			}
			else {
				getMaster().unitTree.clearSelection();
			}
		}
		else if (evt.getKeyChar() == 'l') {
			getMaster().hideAllPanels();
			if (getMaster().m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
				if (getMaster().m_selectedObject instanceof EVRFleet)
					getMaster().showFleetEditPanel();
				else if (getMaster().m_selectedObject instanceof EVRUnit)
					getMaster().showShipEditPanel();
				else
					getMaster().showFleetEditPanel();
			}
		}
		else if (evt.getKeyChar() == 'z') {
			zoomIn();
		}
		else if (evt.getKeyChar() == 'Z') {
			zoomOut();
		}
		else if (evt.getKeyChar() == 'u') {
			if (getMaster().m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
				getMaster().hideAllPanels();
				if (selectedFleet != null)
					getMaster().uCbUser.setSelectedItem(selectedFleet.getCommander());
				getMaster().showUserPanel();
			}
		}
		else if (evt.getKeyChar() == 'b') {
			if (getMaster().m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
				getMaster().hideAllPanels();
				if (m_battles.size() > 0) {
					getMaster().deselectFleet();
					getMaster().showBattlePanel();
				}
			}
		}
		else if (evt.getKeyChar() == 't') {
			if (getMaster().m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
				getMaster().hideAllPanels();
				getMaster().showTurnPanel();
			}
		}
		else if (evt.getKeyChar() == 'r') {
			if (getMaster().m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
				getMaster().hideAllPanels();
				getMaster().showResourcePanel();
			}
		}
		else if (evt.getKeyChar() == 'd') {
			// The level rises only while the current entry is below 15000 and falls only while it
			// is above 5, so the m_detectionLength table must start at 5 or less and end at 15000
			// or more for the index to stay in range.
			if (getMaster().m_detectionLength[getMaster().m_detectionLevel] < 15000) {
				getMaster().m_detectionLevel++;
			}
			repaint();
		}
		else if (evt.getKeyChar() == 'D') {
			if (getMaster().m_detectionLength[getMaster().m_detectionLevel] > 5) {
				getMaster().m_detectionLevel--;
			}
			repaint();
		}
	}

	public void mouseClicked(MouseEvent event) {
	}

	/**
	 * The first drag event of a gesture fixes the anchor; every event, from any button, updates
	 * screenLoc so paintComponent can draw the live rectangle.
	 */
	public void mouseDragged(MouseEvent e) {
		if (!dragMode) {
			anchorPoint = e.getPoint();
			dragMode = true;
		}
		screenLoc = e.getPoint();
		repaint();
	}

	public void mouseEntered(MouseEvent event) {
	}

	/**
	 * Leaving the panel cancels destination mode and any half-finished drag and hides the
	 * coordinate readout.
	 */
	public void mouseExited(MouseEvent event) {
		mouseEvent = null;
		screenLoc = null;
		destinationMode = false;
		dragMode = false;
		repaint();
	}

	/**
	 * Shows the name of the fleet under the cursor, or a generic text when several share the spot,
	 * and repaints so the coordinate readout follows the mouse.
	 */
	public void mouseMoved(MouseEvent event) {
		screenLoc = event.getPoint();
		mouseEvent = event;
		EVRFleet over = determineMouseOver(event.getPoint());
		if (over != null) {
			toolTipText = multiToolTipMode ? "Several fleets are here" : over.getName();
			showTipWindow();
		} else {
			hideTipWindow();
		}
		repaint();
	}

	/**
	 * Closes the frame's side panels first. In destination mode a pure right press cancels and any
	 * other press sets selectedFleet's destination to the map point under the cursor. Otherwise a
	 * pure left press selects through determineClickOver or clears the selection. Modifier masks
	 * are compared for equality, so outside destination mode a press with Shift or Ctrl held
	 * matches neither branch. Focus is requested so later keys arrive here.
	 */
	public void mousePressed(MouseEvent event) {
		getMaster().hideAllPanels();

		if (destinationMode) {
			if (event.getModifiers() == MouseEvent.BUTTON3_MASK) {
				destinationMode = false;
			}
			else {
				selectedFleet.setDestination(getRealPosition(event.getPoint()));
				selectFleet();
				destinationMode = false;
			}
		}
		else if (event.getModifiers() == MouseEvent.BUTTON1_MASK) {
			EVRFleet flt = determineClickOver(event.getPoint());
			if (flt != null) {
				selectedFleet = flt;
				selectFleet();
			}
			else {
				selectedFleet = null;
				deselectFleet();
			}
		}
		repaint();
		requestFocus();
	}

	/**
	 * A release that ends a drag applies the zoom. Otherwise a pure right release over the
	 * selected fleet's hit box opens a panel: the full fleet panel when the viewer commands the
	 * fleet or is an admin whose current filter covers it, the enemy panel otherwise.
	 */
	public void mouseReleased(MouseEvent e) {
		getMaster().hideAllPanels();

		screenLoc = e.getPoint();
		if (dragMode) {
			releasePoint = e.getPoint();
			dragMode = false;
			calculateZoomRatio();
			repaint();
		}
		else if (e.getModifiers() == MouseEvent.BUTTON3_MASK && selectedFleet != null) {
			// Non-admins need the fleet in their chain of command; admins pass when the NPC or
			// allegiance filter matches the fleet, or when neither filter is on.
			boolean inCmd = !m_allegience.equalsIgnoreCase("admin") && getMaster().getChainOfCommandFleets().contains(selectedFleet);
			if (inCmd || 
					(m_allegience.equalsIgnoreCase("admin") && (
							(selectedFleet.getAllegience().endsWith("N") && viewNPCMode) || 
							(selectedFleet.getAllegience().equals(viewAllegience) && viewAllegienceMode) ||
							(!viewNPCMode && !viewAllegienceMode)))) {
				Point pt = getZoomPosition(selectedFleet.getLocation());
				int size;
				if (m_zoom < 1) {
					if (m_zoom >= .5)
						size = 8;
					else if (m_zoom >= .25)
						size = 6;
					else if (m_zoom >= .125)
						size = 4;
					else
						size = 2;
				}
				else if (m_zoom < 11) {
					size = 11;
				}
				else {
					size = (int)m_zoom;
				}
				Rectangle rect = new Rectangle(pt.x-(size/2), pt.y-(size/2), size, size);
				// The panel opens only when the release lands on the selected fleet's own hit box,
				// not on any other fleet under the cursor.
				if (rect.contains(e.getPoint())) {
					Point mloc = getLocationOnScreen();
					Point loc = getMaster().getLocationOnScreen();
					// Panel position relative to the frame plus the cursor, raised 20 pixels,
					// places the popup at the click in frame coordinates.
					Point ploc = new Point((mloc.x-loc.x)+e.getPoint().x, (mloc.y-loc.y)-20+e.getPoint().y);
					getMaster().showFleetPanel(selectedFleet, ploc);
				}
			}
			else {
				Point pt = getZoomPosition(selectedFleet.getLocation());
				int size;
				if (m_zoom < 1) {
					if (m_zoom >= .5)
						size = 8;
					else if (m_zoom >= .25)
						size = 6;
					else if (m_zoom >= .125)
						size = 4;
					else
						size = 2;
				}
				else if (m_zoom < 11) {
					size = 11;
				}
				else {
					size = (int)m_zoom;
				}
				Rectangle rect = new Rectangle(pt.x-(size/2), pt.y-(size/2), size, size);
				if (rect.contains(e.getPoint())) {
					Point mloc = getLocationOnScreen();
					Point loc = getMaster().getLocationOnScreen();
					Point ploc = new Point((mloc.x-loc.x)+e.getPoint().x, (mloc.y-loc.y)-20+e.getPoint().y);
					getMaster().showEnemyFleetPanel(selectedFleet, ploc);
				}
			}
		}
	}

	public void onClose() {
	}


	/**
	 * Draws a red ring around each visible battle square. The base size follows the usual ladder
	 * below zoom 1 but is the truncated zoom from 1 upward, and gains 5 or 20 pixels: at zoom 0.3
	 * the ring is 6 plus 5, or 11 pixels, wide.
	 */
	protected void paintBattles(Graphics g) {
		if (m_visibleBattles == null) return;
		Enumeration enumeration = m_visibleBattles.elements();
		g.setColor(Color.red);
		int size;
		if (m_zoom < 1) {
			if (m_zoom >= .5)
				size = 8;
			else if (m_zoom >= .25)
				size = 6;
			else if (m_zoom >= .125)
				size = 4;
			else
				size = 2;
		}
		else
			size = (int)m_zoom;
		int btlSize = size+((m_zoom<1)?5:20);
		while (enumeration.hasMoreElements()) {
			Point battleLoc = (Point)enumeration.nextElement();
			Point loc = getZoomPosition(battleLoc);
			g.drawOval(loc.x-(btlSize/2), loc.y-(btlSize/2), btlSize, btlSize);
		}
	}

	/**
	 * Paints layers back to front: grid only above zoom 4, resource fields, stars, fleets and
	 * work-location rings unless resourceMode is on, then the zoom and coordinate readouts, the
	 * selection highlight, the destination line, the drag rectangle, and battle rings last so they
	 * sit on top.
	 */
	protected void paintComponent(Graphics g) {
		// Drops any child components before painting, leaving the map as pure custom drawing.
		removeAll();

		super.paintComponent(g);

		Vector flts = getMaster().getVisibleFleets();
		java.util.Enumeration keys = flts.elements();
		getZoomRect();


		if (m_zoom > 4)
			paintGridLines(g);

		paintResourceFields(g);

		paintStars(g);

		if (!resourceMode) {
			while (keys.hasMoreElements()) {
				EVRFleet flt = (EVRFleet) keys.nextElement();

				g.setColor(Color.white);
				paintFleet(g, flt);
			}

			// Rings appear in the NPC or allegiance view and for controllers. Colour follows the
			// stored victory points: below 250 blue, below 1000 green, below 10000 orange,
			// otherwise red, so 600 shows green.
			if ((viewNPCMode || viewAllegienceMode || m_allegience.startsWith("Controller"))) {
				Enumeration wk = m_workLocations.keys();
				while (wk.hasMoreElements()) {
					String sLoc = ((String) wk.nextElement()).trim();
					String sVp = ((String) m_workLocations.get(sLoc));
					if (!sVp.equals("0")) {
						int comma = sLoc.indexOf(",");
						// Keys are "x,y" with no spaces, split at the first comma.
						int x = Integer.parseInt(sLoc.substring(0,comma));
						int y = Integer.parseInt(sLoc.substring(comma+1));
						Point loc = getZoomPosition(new Point(x,y));
						int vps = Integer.parseInt(sVp);
						int size;
						if (m_zoom < 1) {
							if (m_zoom >= .5)
								size = 8;
							else if (m_zoom >= .25)
								size = 6;
							else if (m_zoom >= .125)
								size = 4;
							else
								size = 2;
						}
						else
							size = (int)m_zoom;
					
						// Ring size is the base size plus 10 below zoom 1 or 30 above, so it sits
						// outside a battle ring on the same square.
						int alertsize = size+((m_zoom<1)?10:30);
						if (vps < 250) {
							g.setColor(Color.blue);
						} else if (vps < 1000) {
							g.setColor(Color.green);
						} else if (vps < 10000) {
							g.setColor(Color.orange);
						} else {
							g.setColor(Color.red);
						}
						g.drawOval(loc.x-(alertsize/2), loc.y-(alertsize/2), alertsize, alertsize);
					}
				}
			}
		}
		if (m_zoom > MIN_ZOOM) {
			Rectangle rect = getVisibleRect();
			g.setColor(Color.blue);
			java.text.NumberFormat nf = java.text.NumberFormat.getInstance(java.util.Locale.US);
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(2);
			// Zoom shown relative to the fully zoomed-out level: m_zoom 0.0625 reads "X 4.00".
			String text = "X " + nf.format(m_zoom * (1 / MIN_ZOOM));
			g.drawString(text, rect.width - 60, 13);
		}
		if (screenLoc != null) {
			Rectangle rect = getVisibleRect();
			g.setColor(Color.blue);

			g.drawRect(rect.x + 1, rect.y + 1, 80, 15);
			// Map square under the cursor, shown inside an 80 by 15 pixel box at the top-left of
			// the visible area.
			Point sLoc = getRealPosition(screenLoc);
			String text = " " + Integer.toString(sLoc.x) + ","
					+ Integer.toString(sLoc.y);
			g.drawString(text, rect.x + 2, rect.y + 13);
		}
		if (selectedFleet != null) {
			paintSelectedFleet(g);
		}
		if (isDestinationMode()) {
			paintDestinationLine(g);
		}

		if (dragMode) {
			if (screenLoc != null) {
				g.setColor(Color.white);
				g.drawRect(Math.min(anchorPoint.x, screenLoc.x), Math.min(anchorPoint.y, screenLoc.y),
						Math.abs(anchorPoint.x - screenLoc.x), Math.abs(anchorPoint.y - screenLoc.y));
			}
		}

		paintBattles(g);
	}

	/**
	 * Paints the destination line for the selected fleet
	 * to the current mouse location.
	 */
	public void paintDestinationLine(Graphics graphics) {
		// Draws the red line from selectedFleet to the cursor and a travel-time label there. Only
		// the part inside the graphics clip is computed, so the coordinates handed to drawLine
		// stay within the clip. Horizontal and vertical lines are clamped directly; diagonal ones
		// are cut where they cross the clip edges.
		Point endPoint = null;
		if (screenLoc != null) {
			endPoint = screenLoc;
		}
		int spd;

		if (endPoint != null) {
			graphics.setColor(Color.red);
			Point start = getZoomPosition(selectedFleet.getLocation());
			int x = start.x;
			int y = start.y;
			Point dest = endPoint;
			int dx = dest.x;
			int dy = dest.y;
			int lowx = Math.min(dx, x);
			int lowy = Math.min(dy, y);
			int highx = Math.max(dx, x);
			int highy = Math.max(dy, y);
			int startx = 0;
			int starty = 0;
			int endx = 0;
			int endy = 0;
			Rectangle drawRect = graphics.getClipBounds();
			int rx = drawRect.x;
			int ry = drawRect.y;
			int rw = drawRect.width;
			int rh = drawRect.height;

			int rise = dy - y;
			int run = dx - x;

			// A horizontal line is drawn only when its row lies strictly inside the clip and its
			// span overlaps it, with its ends clamped to the clip's left and right edges;
			// otherwise all four ends stay 0 and the line collapses to (0,0).
			if (rise == 0) {
				if (y > ry && y < (ry + rh) && lowx < (rx + rw) && highx > rx) {
					// Horizontal line
					starty = y;
					endy = y;
					if (lowx < rx) {
						startx = rx;
					} else {
						startx = lowx;
					}
					if (highx > (rx + rw)) {
						endx = rx + rw;
					} else {
						endx = highx;
					}
				}
			} else if (run == 0) {
				if (x > rx && x < (rx + rw) && lowy < (ry + rh) && highy > ry) {
					// Vertical line
					startx = x;
					endx = x;
					if (lowy < ry) {
						starty = ry;
					} else {
						starty = lowy;
					}
					if (highy > (ry + rh)) {
						endy = ry + rh;
					} else {
						endy = highy;
					}
				}
			} else {
				// Neither horizontal nor vertical lines
				double riseratio = (double) rise / run;
				double runratio = (double) run / rise;

				// An endpoint inside the clip becomes the segment's start; when both are inside,
				// the whole line is used and the edge crossings below find nothing to change.
				if (drawRect.contains(x, y)) {
					if (drawRect.contains(dx, dy)) {
						// Start and end inside the clipping zone
						startx = x;
						starty = y;
						endx = dx;
						endy = dy;
					} else {
						// Only the start is inside
						startx = x;
						starty = y;
					}
				} else if (drawRect.contains(dx, dy)) {
					// Only the end is inside
					startx = dx;
					starty = dy;
				}

				int il = 0;		// intersection left
				int ir = 0;		// intersection right
				int it = 0;		// intersection top
				int ib = 0;		// intersection bottom

				// Each crossing is the y, for left and right edges, or x, for top and bottom,
				// where the line meets that edge, or -1 when both endpoints lie on the same side
				// of it. From (0,0) to (100,50) with the clip's left edge at x 20, il is 0 plus 20
				// times 0.5, or 10.
				il = ((x >= rx && dx >= rx) || (x <= rx && dx <= rx)) ? -1 : y + (int) ((rx - x) * riseratio);
				ir = ((x <= rx + rw && dx <= rx + rw) || (x >= rx + rw && dx >= rx + rw)) ? -1
						: y + (int) ((rx + rw - x) * riseratio);
				it = ((y >= ry && dy >= ry) || (y <= ry && dy <= ry)) ? -1 : x + (int) ((ry - y) * runratio);
				ib = ((y >= ry + rh && dy >= ry + rh) || (y <= ry + rh && dy <= ry + rh)) ? -1
						: x + (int) ((ry + rh - y) * runratio);

				boolean left = false;
				boolean right = false;
				boolean top = false;
				boolean bottom = false;

				// A crossing counts only when it lies strictly inside the edge's span; the -1
				// marker fails this whenever the clip's origin is not negative.
				if (il > ry && il < ry + rh)
					left = true;
				if (ir > ry && ir < ry + rh)
					right = true;
				if (it > rx && it < rx + rw)
					top = true;
				if (ib > rx && ib < rx + rw)
					bottom = true;

				// Two crossed edges give both ends of the visible segment; a single crossed edge
				// supplies the end that pairs with the endpoint already found inside the clip.
				if (left) {
					if (top) {
						startx = rx;
						starty = il;
						endx = it;
						endy = ry;
					} else if (right) {
						startx = rx;
						starty = il;
						endx = rx + rw;
						endy = ir;
					} else if (bottom) {
						startx = rx;
						starty = il;
						endx = ib;
						endy = ry + rh;
					} else {
						endx = rx;
						endy = il;
					}
				} else if (top) {
					if (right) {
						startx = it;
						starty = ry;
						endx = rx + rw;
						endy = ir;
					} else if (bottom) {
						startx = it;
						starty = ry;
						endx = ib;
						endy = ry + rh;
					} else {
						endx = it;
						endy = ry;
					}
				} else if (right) {
					if (bottom) {
						startx = rx + rw;
						starty = ir;
						endx = ib;
						endy = ry + rh;
					} else {
						endx = rx + rw;
						endy = ir;
					}
				} else if (bottom) {
					endx = ib;
					endy = ry + rh;
				}
			}

			// Draw the part of the line inside the clipping zone
			graphics.drawLine(startx, starty, endx, endy);

			// The destination ring is drawn only when a visible segment of non-zero length was
			// computed.
			if (startx != endx || starty != endy) {
				graphics.drawOval(dx - 3, dy - 3, 6, 6);
			}
			// Travel time is Chebyshev distance over current speed, rounded up to one decimal:
			// formatting first rounds to nearest, and if that fell below the true time 0.1 is
			// added. Distance 10 at speed 3 gives 3.333, formatted 3.3, raised to 3.4h; speed 0
			// shows "-.-h".
			spd = selectedFleet.getCurrentSpeed();
			Point to = getRealPosition(endPoint);
			int dist = Math.max(Math.abs(selectedFleet.getLocation().x - to.x),
					Math.abs(selectedFleet.getLocation().y - to.y));
			String text = "";
			if (spd >= 1) {
				double time = (double) dist / (double) spd;
				NumberFormat nf = NumberFormat.getInstance(Locale.US);
				nf.setMaximumFractionDigits(1);
				nf.setMinimumFractionDigits(1);
				nf.setMinimumIntegerDigits(1);
				text = nf.format(time);
				// Grouping commas are stripped so parseDouble accepts values of 1000 and more,
				// such as "1,234.5".
				text = getMaster().replaceString(text, ",", "");
				double result = Double.parseDouble(text);
				if (result < time)
					result += 0.1;
				text = nf.format(result) + "h";
			} else {
				text = "-.-h";
			}
			graphics.drawString(text, endPoint.x + 3, endPoint.y);
		}
	}

	/**
	 * Paints a single fleet at its location.
	 */
	private void paintFleet(Graphics graphics, EVRFleet fleet) {
		// Draws one fleet: colour from its allegiance prefix, optional interdiction and drift
		// rings, a route line and ETA for fleets the viewer controls, the icon or fallback square
		// for its group type, and a support box in support-range mode. Prefixes give brighter
		// colours for the viewer's own allegiance or chain of command and darker ones for others;
		// unknown and unrecognised allegiances are dark grey.
		int groupType = getMaster().determineFleetType(fleet);
		String allegience = fleet.getAllegience().toLowerCase();
		boolean unknown = false;
		boolean belongsToUser = false;
		Color baseColor;
		if (getMaster().getChainOfCommandFleets().contains(fleet)) {
			belongsToUser = true;
		}
		if (getMaster().getUnknownFleets().contains(fleet)) {
			baseColor = Color.darkGray;
			unknown = true;
		} else if (allegience.startsWith("imperial")) {
			if (!fleet.getAllegience().equals(m_allegience) && !belongsToUser) {
				baseColor = new Color(0, 128, 64);
			} else {
				baseColor = Color.green;
			}
		} else if (allegience.startsWith("republic")) {
			if (!fleet.getAllegience().equals(m_allegience) && !belongsToUser) {
				baseColor = new Color(128, 0, 64);
			} else {
				baseColor = Color.red;
			}
		} else if (allegience.startsWith("imperious")) {
			if (!fleet.getAllegience().equals(m_allegience) && !belongsToUser) {
				baseColor = new Color(0, 200, 128);
			} else {
				baseColor = new Color(0, 255, 128);
			}
		} else if (allegience.startsWith("rebellious")) {
			if (!fleet.getAllegience().equals(m_allegience) && !belongsToUser) {
				baseColor = new Color(128, 0, 128);
			} else {
				baseColor = new Color(255, 0, 255);
			}
		} else if (!fleet.getAllegience().equals(m_allegience) && !belongsToUser) {
			baseColor = Color.darkGray;
		} else {
			baseColor = Color.darkGray;
		}
		Point loc = getZoomPosition(fleet.getLocation());
		if (fleet.getOrders().equals(EVRConstants.O_INTERDICTION)) {
			// Gravity Point
			int gravsize = (int) (m_zoom * 3.0);
			graphics.setColor(Color.yellow);
			graphics.drawOval(loc.x - gravsize / 2, loc.y - gravsize / 2, gravsize, gravsize);
		}
		if (fleet.getOrders().equals(EVRConstants.O_ADRIFT1) || fleet.getOrders().equals(EVRConstants.O_ADRIFT2)) {
			// Drift Field
			int driftsize = 0;
			if (m_zoom < 1.0) {
				if (m_zoom >= 0.5) {
					driftsize = 8;
				} else if (m_zoom >= 0.25) {
					driftsize = 6;
				} else if (m_zoom >= 0.125) {
					driftsize = 4;
				} else {
					driftsize = 2;
				}
			} else if (m_zoom < 11.0) {
				driftsize = 11;
			} else {
				driftsize = (int) m_zoom;
			}
			// Drift ring is four times the hit-box side, so at zoom 0.3 it is 24 pixels across.
			driftsize *= 4;
			graphics.setColor(Color.white);
			graphics.drawOval(loc.x - driftsize / 2, loc.y - driftsize / 2, driftsize, driftsize);
		}
		String alleg = fleet.getAllegience().toLowerCase();
		// Icon size: 1 marks the case below zoom 1, where def_size is a half-width of 4, 3, 2 or 1
		// pixels for a filled square; from zoom 1 icons are 11 pixels, and the truncated zoom from
		// 11 upward.
		int size = 1;
		if (m_zoom < 1.0) {
			size = 1;
		} else if (m_zoom < 11.0) {
			size = 11;
		} else {
			size = (int) m_zoom;
		}
		int def_size = 0;
		if (size == 1) {
			if (m_zoom >= 0.5)
				def_size = 4;
			else if (m_zoom >= 0.25)
				def_size = 3;
			else if (m_zoom >= 0.125)
				def_size = 2;
			else
				def_size = 1;
		}
		boolean alliedPlanet = false;
		// Route lines are drawn for fleets in the viewer's chain of command, or for every fleet in
		// an unfiltered admin view, only while location and destination differ; the clipping below
		// repeats paintDestinationLine's.
		if ((belongsToUser || (m_allegience.equalsIgnoreCase("admin")
				&& !viewNPCMode
				&& !viewAllegienceMode))
				&& ((fleet.getLocation().x != fleet.getDestination().x) || (fleet.getLocation().y != fleet
						.getDestination().y)) && m_zoom >= MIN_ZOOM) {
			int x = loc.x;
			int y = loc.y;
			Point dest = getZoomPosition(fleet.getDestination());
			int dx = dest.x;
			int dy = dest.y;
			int lowx = Math.min(dx, x);
			int lowy = Math.min(dy, y);
			int highx = Math.max(dx, x);
			int highy = Math.max(dy, y);
			int startx = 0;
			int starty = 0;
			int endx = 0;
			int endy = 0;
			Rectangle drawRect = graphics.getClipBounds();
			int rx = drawRect.x;
			int ry = drawRect.y;
			int rw = drawRect.width;
			int rh = drawRect.height;

			int rise = dy - y;
			int run = dx - x;

			if (rise == 0) {
				if (y > ry && y < (ry + rh) && lowx < (rx + rw) && highx > rx) {
					// Horizontal line
					starty = y;
					endy = y;
					if (lowx < rx) {
						startx = rx;
					} else {
						startx = lowx;
					}
					if (highx > (rx + rw)) {
						endx = rx + rw;
					} else {
						endx = highx;
					}
				}
			} else if (run == 0) {
				if (x > rx && x < (rx + rw) && lowy < (ry + rh) && highy > ry) {
					// Vertical line
					startx = x;
					endx = x;
					if (lowy < ry) {
						starty = ry;
					} else {
						starty = lowy;
					}
					if (highy > (ry + rh)) {
						endy = ry + rh;
					} else {
						endy = highy;
					}
				}
			} else {
				// Neither horizontal nor vertical lines
				double riseratio = (double) rise / run;
				double runratio = (double) run / rise;

				if (drawRect.contains(x, y)) {
					if (drawRect.contains(dx, dy)) {
						// Start and end inside the clipping zone
						startx = x;
						starty = y;
						endx = dx;
						endy = dy;
					} else {
						// Only the start is inside
						startx = x;
						starty = y;
					}
				} else if (drawRect.contains(dx, dy)) {
					// Only the end is inside
					startx = dx;
					starty = dy;
				}

				int il = 0;		// intersection left
				int ir = 0;		// intersection right
				int it = 0;		// intersection top
				int ib = 0;		// intersection bottom

				il = ((x >= rx && dx >= rx) || (x <= rx && dx <= rx)) ? -1 : y + (int) ((rx - x) * riseratio);
				ir = ((x <= rx + rw && dx <= rx + rw) || (x >= rx + rw && dx >= rx + rw)) ? -1
						: y + (int) ((rx + rw - x) * riseratio);
				it = ((y >= ry && dy >= ry) || (y <= ry && dy <= ry)) ? -1 : x + (int) ((ry - y) * runratio);
				ib = ((y >= ry + rh && dy >= ry + rh) || (y <= ry + rh && dy <= ry + rh)) ? -1
						: x + (int) ((ry + rh - y) * runratio);

				boolean left = false;
				boolean right = false;
				boolean top = false;
				boolean bottom = false;

				if (il > ry && il < ry + rh)
					left = true;
				if (ir > ry && ir < ry + rh)
					right = true;
				if (it > rx && it < rx + rw)
					top = true;
				if (ib > rx && ib < rx + rw)
					bottom = true;

				if (left) {
					if (top) {
						startx = rx;
						starty = il;
						endx = it;
						endy = ry;
					} else if (right) {
						startx = rx;
						starty = il;
						endx = rx + rw;
						endy = ir;
					} else if (bottom) {
						startx = rx;
						starty = il;
						endx = ib;
						endy = ry + rh;
					} else {
						endx = rx;
						endy = il;
					}
				} else if (top) {
					if (right) {
						startx = it;
						starty = ry;
						endx = rx + rw;
						endy = ir;
					} else if (bottom) {
						startx = it;
						starty = ry;
						endx = ib;
						endy = ry + rh;
					} else {
						endx = it;
						endy = ry;
					}
				} else if (right) {
					if (bottom) {
						startx = rx + rw;
						starty = ir;
						endx = ib;
						endy = ry + rh;
					} else {
						endx = rx + rw;
						endy = ir;
					}
				} else if (bottom) {
					endx = ib;
					endy = ry + rh;
				}
			}

			// Draw the part of the line inside the clipping zone
			if (fleet == selectedFleet) {
				graphics.setColor(Color.red);
			} else {
				graphics.setColor(Color.white);
			}
			// The selected fleet's stored route is hidden while destination mode draws the live
			// line to the cursor; the ETA here uses the stored destination.
			if (!(fleet == selectedFleet && isDestinationMode())) {
				graphics.drawLine(startx, starty, endx, endy);

				if (startx != endx || starty != endy) {
					graphics.drawOval(dx - 3, dy - 3, 6, 6);
				}
				int spd = fleet.getCurrentSpeed();
				int dist = Math.max(Math.abs(fleet.getLocation().x - fleet.getDestination().x),
						Math.abs(fleet.getLocation().y - fleet.getDestination().y));
				String text = "";
				if (spd >= 1) {
					double time = (double) dist / (double) spd;
					NumberFormat nf = NumberFormat.getInstance(Locale.US);
					nf.setMaximumFractionDigits(1);
					nf.setMinimumFractionDigits(1);
					nf.setMinimumIntegerDigits(1);
					text = nf.format(time);
					text = getMaster().replaceString(text, ",", "");
					double result = Double.parseDouble(text);
					if (result < time)
						result += 0.1;
					text = nf.format(result) + "h";
				} else {
					text = "-.-h";
				}
				graphics.drawString(text, dx + 3, dy);
			}
		}
		// Icon prefix: "unknown" for fleets on the unknown list, otherwise the lowercased
		// allegiance up to the first underscore, with "_enemy" appended unless it is the user's
		// own allegiance or in their chain of command. An allegiance "imperial_3" seen by another
		// faction's user gives "imperial_enemy".
		String side = "";
		if (unknown) {
			side = "unknown";
		} else {
			StringTokenizer tokenizer = new StringTokenizer(alleg, "_");
			String firstPart = tokenizer.nextToken();
			String myAlleg = getMaster().m_user.getAllegience().toLowerCase();
			if (myAlleg.equals(alleg) || belongsToUser) {
				side = firstPart;
			} else {
				side = firstPart + "_enemy";
			}
		}
		// Group types: 0 planet, 2 cp, 3 fleet, 4 fg, 6 army
		if (groupType == 0) {
			// Group type 0 at zoom 1 or more draws the icon, then the name of the first "PLNT"
			// unit with any "PERM:" prefix removed. The fallback square is filled before baseColor
			// is set, so it uses the colour already current.
			if (m_zoom >= 1.0) {
				ImageIcon icon = (ImageIcon) m_icons.get(side + "_planet.gif");
				if (icon != null) {
					graphics.drawImage(icon.getImage(), loc.x - size / 2, loc.y - size / 2, size, size, this);
				} else {
					graphics.fillRect(loc.x - size / 2, loc.y - size / 2, size, size);
				}
				Enumeration enumeration = fleet.getUnits().elements();
				String name = "";
				while (enumeration.hasMoreElements()) {
					EVRUnit unit = (EVRUnit) enumeration.nextElement();
					if (unit.getType().equalsIgnoreCase("PLNT")) {
						name = unit.getName();
						if (name.startsWith("PERM:")) {
							name = name.substring("PERM:".length());
						}
						break;
					}
				}
				graphics.setColor(baseColor);
				graphics.drawString(name, loc.x + size / 2 + 5, loc.y - size / 2);
			} else {
				graphics.setColor(baseColor);
				graphics.fillRect(loc.x - def_size, loc.y - def_size, def_size * 2, def_size * 2);
				// Below zoom 1 the planet name appears only from twice the minimum zoom upward.
				if (m_zoom >= 2 * MIN_ZOOM) {
					Enumeration enumeration = fleet.getUnits().elements();
					String name = "";
					while (enumeration.hasMoreElements()) {
						EVRUnit unit = (EVRUnit) enumeration.nextElement();
						if (unit.getType().equalsIgnoreCase("PLNT")) {
							name = unit.getName();
							if (name.startsWith("PERM:")) {
								name = name.substring("PERM:".length());
							}
							break;
						}
					}
					graphics.drawString(name, loc.x + size / 2 + 5, loc.y - size / 2);
				}
			}
		} else if (groupType == 2) {
			if (m_zoom >= 1.0) {
				ImageIcon icon = (ImageIcon) m_icons.get(side + "_cp.gif");
				if (icon != null) {
					graphics.drawImage(icon.getImage(), loc.x - size / 2, loc.y - size / 2, size, size, this);
				} else {
					graphics.fillRect(loc.x - size / 2, loc.y - size / 2, size, size);
				}
			} else {
				graphics.setColor(baseColor);
				graphics.fillRect(loc.x - def_size, loc.y - def_size, def_size * 2, def_size * 2);
			}
		} else if (groupType == 3) {
			if (m_zoom >= 1.0) {
				ImageIcon icon = (ImageIcon) m_icons.get(side + "_fleet.gif");
				if (icon != null) {
					graphics.drawImage(icon.getImage(), loc.x - size / 2, loc.y - size / 2, size, size, this);
				} else {
					graphics.fillRect(loc.x - size / 2, loc.y - size / 2, size, size);
				}
			} else {
				graphics.setColor(baseColor);
				graphics.fillRect(loc.x - def_size, loc.y - def_size, def_size * 2, def_size * 2);
			}
		} else if (groupType == 4) {
			if (m_zoom >= 1.0) {
				ImageIcon icon = (ImageIcon) m_icons.get(side + "_fg.gif");
				if (icon != null) {
					graphics.drawImage(icon.getImage(), loc.x - size / 2, loc.y - size / 2, size, size, this);
				} else {
					graphics.fillRect(loc.x - size / 2, loc.y - size / 2, size, size);
				}
			} else {
				graphics.setColor(baseColor);
				graphics.fillRect(loc.x - def_size, loc.y - def_size, def_size * 2, def_size * 2);
			}
		} else if (groupType == 6) {
			if (m_zoom >= 1.0) {
				ImageIcon icon = (ImageIcon) m_icons.get(side + "_army.gif");
				if (icon != null) {
					graphics.drawImage(icon.getImage(), loc.x - size / 2, loc.y - size / 2, size, size, this);
				} else {
					graphics.fillRect(loc.x - size / 2, loc.y - size / 2, size, size);
				}
			} else {
				graphics.setColor(baseColor);
				graphics.fillRect(loc.x - def_size, loc.y - def_size, def_size * 2, def_size * 2);
			}
		} else {
			if (m_zoom >= 1.0) {
				ImageIcon icon = (ImageIcon) m_icons.get(side + "_default.gif");
				if (icon != null) {
					graphics.drawImage(icon.getImage(), loc.x - size / 2, loc.y - size / 2, size, size, this);
				} else {
					graphics.fillRect(loc.x - size / 2, loc.y - size / 2, size, size);
				}
			} else {
				graphics.setColor(baseColor);
				graphics.fillRect(loc.x - def_size, loc.y - def_size, def_size * 2, def_size * 2);
			}
		}
		// Support boxes show for the viewer's own allegiance, for planets allied with it both
		// ways, for admins, and for controllers over the fleet's commander. The half-side is the
		// range plus 0.5, times zoom, so range 3 at zoom 2 gives 7 pixels, covering the outer
		// squares in full.
		if (supportRangeMode) {
			if (fleet.getOrders().equals(EVRConstants.O_PLANET) && !fleet.getAllegience().equalsIgnoreCase(m_allegience)) {
				String relation1 = getMaster().getRelation(fleet.getAllegience(), m_allegience);
				String relation2 = getMaster().getRelation(m_allegience, fleet.getAllegience());
				if (relation1.equals("Ally") && relation2.equals("Ally")) {
					alliedPlanet = true;
				}
			}
			if (fleet.getAllegience().equalsIgnoreCase(m_allegience)
					|| alliedPlanet
					|| getMaster().m_user.getAllegience().equalsIgnoreCase("ADMIN")
					|| (getMaster().m_user.getAllegience().startsWith("Controller") && getMaster().thisIsASubordinate(
							getMaster().m_user.getUserName(), fleet.getCommander()))) {
				int suprng = getMaster().getSupportRange(fleet);
				if (suprng > 0) {
					suprng = (int) ((suprng + 0.5) * m_zoom);
					graphics.setColor(Color.blue);
					graphics.drawRect(loc.x - suprng, loc.y - suprng, 2 * suprng, 2 * suprng);
				}
			}
		}
	}

	/**
	 * Paints the background grid lines.
	 */
	private void paintGridLines(Graphics graphics) {
		// Draws a line at every pixel column and row where the map coordinate under it changes,
		// which marks square boundaries, by walking getRealPosition across the full width and
		// height from the first pixel's coordinate.
		Rectangle drawHere = graphics.getClipBounds();
		graphics.setColor(new Color(65, 65, 65));
		int nextValue;
		int prevValue;
		Point testPt;
		Point resultPt;

		prevValue = -1;
		nextValue = -1;

		for (int i = 0; i <= getWidth(); i++) {
			testPt = new Point(i, 0);
			resultPt = getRealPosition(testPt);
			if (prevValue == -1) {
				prevValue = resultPt.x;
			} else {
				nextValue = resultPt.x;
				if (nextValue != prevValue) {
					graphics.drawLine(i, 0, i, drawHere.y + getHeight());
					prevValue = nextValue;
				}
			}
		}

		prevValue = -1;
		nextValue = -1;

		for (int i = 0; i <= getHeight(); i++) {
			testPt = new Point(0, i);
			resultPt = getRealPosition(testPt);
			if (prevValue == -1) {
				prevValue = resultPt.y;
			} else {
				nextValue = resultPt.y;
				if (nextValue != prevValue) {
					graphics.drawLine(0, i, getWidth(), i);
					prevValue = nextValue;
				}
			}
		}
	}

	/**
	 * Each entry is a Hashtable with a "LOCATION" Point and an "AMOUNT" Integer; the amount is
	 * printed beside the field, and below zoom 1 only from twice the minimum zoom upward.
	 */
	protected void paintResourceFields(Graphics g)
	{
		Vector	visibleResources = getMaster().m_visibleResources;

		if(visibleResources == null) return;

		Enumeration	enumeration = visibleResources.elements();
		Point		lowerRight;
		Hashtable	res;
		int size = m_zoom<1? 1:m_zoom<11? 11:(int)m_zoom;
		int def_size = 0;
		if(size==1) 
		{
			if(m_zoom>=0.5)	def_size = 4; 
			else if(m_zoom>=0.25)	def_size = 3; 
			else if(m_zoom>=0.125)	def_size = 2; 
			else def_size = 1;
		}
		while(enumeration.hasMoreElements())
		{
			res = (Hashtable)enumeration.nextElement();
			Point resLoc = (Point)res.get("LOCATION");
			int amount = ((Integer)res.get("AMOUNT")).intValue();
			lowerRight = getZoomPosition(resLoc);
			if(m_zoom>=1)
			{
				ImageIcon ic = (ImageIcon)m_icons.get("resource_field.gif");
				if(ic != null) g.drawImage(ic.getImage(),lowerRight.x-size/2,lowerRight.y-size/2,size,size,this);
				else 
				{
					g.setColor(Color.yellow);
					g.fillRect(lowerRight.x-size/2,lowerRight.y-size/2,size,size);
				}
				g.setColor(Color.yellow);
				g.drawString(amount+"",lowerRight.x+size/2+5,lowerRight.y-size/2);
			}
			else 
			{
				g.setColor(Color.yellow);
				g.fillRect(lowerRight.x-def_size,lowerRight.y-def_size,def_size*2,def_size*2);
				if(m_zoom>=2*MIN_ZOOM) g.drawString(amount+"",lowerRight.x+size/2+5,lowerRight.y-size/2);
			}
		}
	}

	/**
	 * Highlights selectedFleet with two nested blue squares, repaints the fleet over them, and
	 * shows its support box in light cyan and, above zoom 4, its detection box in orange with the
	 * current target size. The square's side is the hit size plus 2 below zoom 1 or plus 6 above.
	 */
	protected void paintSelectedFleet(Graphics g)
	{
		g.setColor(Color.green);
		Point		loc = getZoomPosition(selectedFleet.getLocation());
		int x = loc.x;
		int y = loc.y;
		getMaster().determineFleetType(selectedFleet);

		int size = m_zoom<1? m_zoom>=0.5? 8:m_zoom>=0.25? 6:m_zoom>=0.125? 4:2:m_zoom<11? 11:(int)m_zoom;
		size += m_zoom<1? 2 : 6;
		int	ulx=x-size/2 ,
			uly=y-size/2 ,
			urx=x+size/2 ,
			ury=y-size/2 ,
			llx=x-size/2 ,
			lly=y+size/2 ,
			lrx=x+size/2 ,
			lry=y+size/2 ;

		g.setColor(Color.blue);
		g.drawRect(ulx,uly,size,size);
		g.drawRect(ulx-2,uly-2,size+4,size+4);
		paintFleet(g,selectedFleet);

		boolean	alliedPlanet = false;

		if(selectedFleet.getOrders().equals(EVRConstants.O_PLANET))//planet
        {
			if(!selectedFleet.getAllegience().equalsIgnoreCase(m_allegience))
			{
				String	relation1 = getMaster().getRelation(selectedFleet.getAllegience(),m_allegience);
				String	relation2 = getMaster().getRelation(m_allegience,selectedFleet.getAllegience());

				alliedPlanet = relation1.equals("Ally") && relation2.equals("Ally");
			}
		}

		// Same visibility rule as the support boxes in paintFleet.
		if(selectedFleet.getAllegience().equalsIgnoreCase(m_allegience) || alliedPlanet ||
			getMaster().m_user.getAllegience().equalsIgnoreCase("ADMIN") ||
			(getMaster().m_user.getAllegience().startsWith("Controller") &&
			 getMaster().thisIsASubordinate(getMaster().m_user.getUserName(),selectedFleet.getCommander())))
		{
			int suprng = getMaster().getSupportRange(selectedFleet);
			if(suprng>0) 
			{
				suprng = (int)((suprng+0.5)*m_zoom);
				g.setColor(new Color(128,255,255));
				g.drawRect(loc.x-suprng,loc.y-suprng,2*suprng,2*suprng);
			}
			double detrng = getMaster().getDetectionRange(selectedFleet);
			if(detrng>0)
			{
				// Detection range is truncated before the half square is added: 2.7 at zoom 8
				// becomes 2.5 times 8, or 20 pixels; the box appears only when this half-side
				// exceeds half a square.
				detrng = ((int)detrng+0.5)*m_zoom;
				if(m_zoom>4 && detrng > m_zoom/2)
				{
					g.setColor(Color.orange);
					g.drawRect(loc.x-(int)detrng,loc.y-(int)detrng,2*(int)detrng,2*(int)detrng);
					String dl = "TGT SIZE:  "+getMaster().m_detectionLength[getMaster().m_detectionLevel]+"m";
					g.drawString(dl, loc.x+(int)m_zoom,loc.y+(int)m_zoom);
				}
			}
		}
	}

	/**
	 * Stars are the Point values of the frame's star table; its "(x,y)" keys are what
	 * performMovements tests.
	 */
	protected void paintStars(Graphics g)
	{
		Hashtable	stars = getMaster().m_stars;

		if(stars == null) return;

		Enumeration	enumeration = stars.elements();
		Point		lowerRight;
		Point		resLoc;
		g.setColor(Color.white);
		int size =  m_zoom<1? 1:m_zoom<11? 11:(int)m_zoom;
		int def_size =0;
		if(size==1)
		{
			if(m_zoom>=0.5) def_size = 4;
			else if(m_zoom>=0.25) def_size = 3;
			else if(m_zoom>=0.125)def_size = 2;
			else def_size = 1;
		}

		while(enumeration.hasMoreElements())
		{
			resLoc = (Point)enumeration.nextElement();
			lowerRight = getZoomPosition(resLoc);
			if(m_zoom>=1)
			{
				ImageIcon ic = (ImageIcon)m_icons.get("star.gif");
				if(ic != null) g.drawImage(ic.getImage(),lowerRight.x-size/2,lowerRight.y-size/2,size,size,this);
				else g.fillRect(lowerRight.x-size/2,lowerRight.y-size/2,size,size);
			}
			else
			{
				g.fillRect(lowerRight.x-def_size,lowerRight.y-def_size,def_size*2,def_size*2);
			}
		}
	}

	/**
	 * Re-checks flt's units already flagged detected against allied fleets of another allegiance
	 * that are neither in transit nor incoming, within 20 squares. "PLNT" units stay detected;
	 * others need one observer unit at or above the detection threshold, under the same
	 * harvest-location and line-of-sight rules as confirmDetected. Units not flagged beforehand
	 * are never examined, and the fleet ends detected only if at least one unit does.
	 */
	public		void		performConfirmationSearch(EVRFleet	flt)
	{
		if(flt.getOrders().equals(EVRConstants.O_INCOMING) || flt.isInTransit() || flt.getUnits().size()==0) return;

		Vector	flts = getMaster().getAlliedFleets();
		boolean	fleetdetected = false;
		EVRUnit	u1,u2;

		Enumeration shipenum = flt.getUnits().elements();
		while(shipenum.hasMoreElements())
		{
			u1 = (EVRUnit)shipenum.nextElement();
			if(u1.isDetected())
			{
				EVRFleet 	flt2; 
				boolean		shipdetected = false;
				double		detectChance;

				if(!u1.getType().equals("PLNT"))
				{
					Enumeration enumeration = flts.elements();
					while(enumeration.hasMoreElements())
					{
						flt2 = (EVRFleet)enumeration.nextElement();
						if(flt2.getAllegience().equalsIgnoreCase(flt.getAllegience()) ||
							flt2.isInTransit() ||
							flt2.getOrders().equals(EVRConstants.O_INCOMING)) continue;

						int distance = Math.max(	Math.abs(flt.getLocation().x - flt2.getLocation().x),
													Math.abs(flt.getLocation().y - flt2.getLocation().y));

						if(distance > 20) continue;
						if(distance == 0)
						{
							shipdetected = true;
							break;
						}

						boolean	needToCheck = !getMaster().isAHarvestLocation(flt.getLocation()) &&
												  !getMaster().isAHarvestLocation(flt2.getLocation());
						// Because && binds tighter than ||, this reads (needToCheck && distance >
						// 1 && blocked) || !needToCheck.
						if(needToCheck && distance>1 && getMaster().isLOSBlocked(flt.getLocation(),flt2.getLocation()) || !needToCheck) continue;

						Enumeration	enum2 = flt2.getUnits().elements();
						while(enum2.hasMoreElements())
						{
							u2 = (EVRUnit)enum2.nextElement();
							detectChance = getDetectionChance(u2,u1,distance);

							if(detectChance >= EVRConstants.DETECTION_THRESHOLD)
							{
								shipdetected = true;
								break;
							}
						}
						if(shipdetected) break;
					}
				}
				else
				{
					shipdetected = true;
				}

				if(shipdetected)
				{
					u1.setDetected(true);
					fleetdetected = true;
				}
				else
				{
					u1.setDetected(false);
				}
			}
		}

		if(fleetdetected)
		{
			flt.setDetected(true);
		}
		else
		{
			flt.setDetected(false);
		}
	}

	/**
	 * Adjusts the build level kept in each "IFRT" or "RFRT" unit's special amount. Away from a
	 * harvest location it resets to 1. At one it starts at 1, then grows by one per turn while no
	 * fort reported by getFortsHere is above level 1, and otherwise falls back to 1. Levels at or
	 * above FORT_MAX_BUILD_LEVEL are left unchanged.
	 */
	public		void		performFortExpansion(StringBuffer	sbuf)
	{
		Vector	flts = getMaster().getVisibleFleets();
		EVRFleet flt;
		Enumeration enumeration = flts.elements();

		System.out.println("FORT EXPANSION");

		while(enumeration.hasMoreElements())
		{
			flt = (EVRFleet)enumeration.nextElement();
			if(flt.getOrders().equals(EVRConstants.O_INCOMING) || flt.isInTransit()) continue;
			System.out.print(".");

			boolean expand = getMaster().isAHarvestLocation(flt.getLocation());
			EVRUnit	ship;

			Enumeration shipEnum = flt.getUnits().elements();
			while(shipEnum.hasMoreElements())
			{
				ship = (EVRUnit)shipEnum.nextElement();

				if(!ship.getType().equals("IFRT") && !ship.getType().equals("RFRT")) continue;
				if(expand)
				{
					sbuf.append("Looking to expand "+ship.getType()+" "+ship.getName()+" at "+flt.getLocation().x+","+flt.getLocation().y+"\n");
					boolean	firstHere = true;
					Vector	otherForts = getMaster().getFortsHere(ship);
					EVRUnit	other;
					Enumeration otherEnum = otherForts.elements();
					while(otherEnum.hasMoreElements())
					{
						other = (EVRUnit)otherEnum.nextElement();
						if(other.getSpecialAmt()>1)	firstHere = false;
					}

					int buildlevel = ship.getSpecialAmt();
					if(buildlevel < EVRConstants.FORT_MAX_BUILD_LEVEL)
					{
						// A level of 2 with firstHere still true becomes 3 and is logged. Moving
						// sets the level to 0 in performMovements, so a fort's first turn after
						// arriving gives level 1.
						if(buildlevel < 1) buildlevel = 1;
						else if(firstHere)	 buildlevel++;
						else   buildlevel = 1;

						ship.setSpecialAmt(buildlevel);
						if(buildlevel>1)
							sbuf.append(ship.getType()+" "+ship.getName()+" of fleet "+flt.getName()+
										" has expanded to build level "+buildlevel+"\n");
					}
				}
				else
				{
					ship.setSpecialAmt(1);
				}
			}
		}
		System.out.println();
	}
  /**
    Routine for fleet 'movement' phase.  Calculates the vector between 
    origin and destination and moves the fleet along that vector step by step.
    Checks for intersection with obstacles (stars, gravity wells, resource 
    fields, planets), which stop or destroy the fleet.  Afterwards the other 
    turn operations run and the movement log is written.
    @throws Exception Any error is thrown as an exception.
   */
  public void performMovements() throws Exception { 
    // Battle markers are rebuilt each turn by movement collisions and detection, so the previous
    // turn's sites are cleared first.
    m_battles.clear();
    m_visibleBattles.clear();
    
    // The loop walks a clone, so fleets deleted from or added to the original list during movement
    // do not disturb it.
    Vector flts = (Vector)getMaster().getAllFleets().clone();
    HashSet nearbyStarLocations = getMaster().getStarNearbyLocs();// to speed up location checking
    HashSet planetLocations = new HashSet();
    Vector gravWells = new Vector();
    Vector planets = new Vector();
    Vector nonPlanets = new Vector();
    
    Vector movers = new Vector();
    {
      for (Enumeration firstEnum = flts.elements(); firstEnum.hasMoreElements();) {
      EVRFleet flt = (EVRFleet)firstEnum.nextElement();
      // Planet fleets stay put and their squares fill planetLocations; incoming fleets are
      // skipped; group-type-6 fleets never move, and one holding a single "ARMY" with no troops is
      // deleted instead.
      if (flt.getOrders().equals(EVRConstants.O_PLANET)) {// stationary
        planets.addElement(flt);
        planetLocations.add("("+flt.getLocation().x + "," + flt.getLocation().y +")");// to speed up location checking
      } else {
        // Fleets already in transit move but are not added to nonPlanets, so performSiegeChecks
        // never counts them this turn.
        if (flt.isInTransit()) {
          movers.addElement(flt);
        } else {
          if (flt.getOrders().equals(EVRConstants.O_INCOMING)) {
            
          } else {
            if (getMaster().determineFleetType(flt) == 6) {
              if (flt.getUnits().size() == 1) {
                Enumeration delEnum = flt.getUnits().elements();
                EVRUnit d = (EVRUnit)delEnum.nextElement();
                if (d.getType().equals("ARMY")) {
                  if (d.getTroopLoad() == 0) {
                    getMaster().deleteFleet(flt, false);
                  }
                }
              }
            } else {
              nonPlanets.addElement(flt);
              movers.addElement(flt);
              // Interdiction fleets still move like other movers and also act as gravity wells on
              // every other fleet's path.
              if (flt.getOrders().equals(EVRConstants.O_INTERDICTION)) {
                gravWells.addElement(flt);
              }
            }
          }
        }
      }
    }
    
    }
    
    Enumeration enumer = movers.elements();
      StringBuffer sMoves = new StringBuffer("");// holds all messages about movement, written to the movement log
      
      // Progress goes to standard output as one dot per fleet, alongside the log built in sMoves.
      System.out.println("MOVES");
    while (enumer.hasMoreElements()) { 
      System.out.print(".");
      EVRFleet flt = (EVRFleet)enumer.nextElement();
      sMoves.append("MVG FLT " + flt.getName() + " orders:" + getMaster().getOrderDescription(flt.getOrders()) + "\n");
      // Empty fleets are deleted and taken out of the lists that later passes read.
      if (flt.getUnits().size() == 0) { 
        getMaster().deleteFleet(flt, false);

        nonPlanets.remove(flt);
        gravWells.remove(flt);
        continue;
      }
      // Harvest orders load every "CRG" unit from the resource field on the fleet's square, then
      // revert to patrol whether or not anything loaded. A cargo unit with capacity 100 holding 30
      // takes the lesser of the field and 70: from a field of 50 it takes 50 and the field is
      // logged as depleted.
      if (flt.getOrders().equals(EVRConstants.O_HARVEST)) {
        if (getMaster().isAHarvestLocation(flt.getLocation())) {
          int cargNum = 0;
          Enumeration unitEnum = flt.getUnits().elements();
          while (unitEnum.hasMoreElements() && getMaster().isAHarvestLocation(flt.getLocation())) {
            EVRUnit u = (EVRUnit)unitEnum.nextElement();
            if (u.getType().equals("CRG")) {
              // determine how much freight capacity is free
              EVRSpecs spcs = getMaster().getSpec(u.getType());
              // The special amount holds the carried resource units, so free space is capacity
              // minus that.
              int iSpace = spcs.cargoCapacity - u.getSpecialAmt();
              String lc = "("+flt.getLocation().x + "," + flt.getLocation().y + ")";
              Hashtable res = (Hashtable)getMaster().m_resources.get(lc);// holds the "AMOUNT" of resource
              int iAvailable = ((Integer)res.get("AMOUNT")).intValue();
              int iTransfer = iAvailable < iSpace ? iAvailable : iSpace;// find how much to transfer
              int iNewAvailable = iAvailable - iTransfer;// find left over 
              if (iNewAvailable <= 0) {
                sMoves.append("Resource field at " + lc + " has been depleted\n");
              }
              if (iNewAvailable != iAvailable) {// only sync if changed
                res.put("AMOUNT", new Integer(iNewAvailable));// update resource field
                getMaster().m_resources.put(lc, res);
              }
              if (iTransfer > 0) { // read in load
                u.setSpecialAmt(u.getSpecialAmt()+iTransfer);
                cargNum++;
              }
            }
          }
          sMoves.append("" + cargNum + " CRGs loaded with RUs\n");
        } else {
          sMoves.append("Not at a harvest location\n");
        }
        flt.setOrders(EVRConstants.O_PATROL);
      } else { 
        if (flt.getOrders().equals(EVRConstants.O_HYPERSPACE) || flt.getOrders().equals(EVRConstants.O_PATROL) || flt.getOrders().equals(EVRConstants.O_AUTOTRADE)) {// E R move and patrol modes
          // I put the movement code in a loop.  this is the number of times the loop runs.
          int maxspeed = getMaster().getMaxSpeed(flt);
          // Auto-trade follows the route stored under the fleet's ID at the step held in its
          // special amount. A Point step sets the destination, at speed 1 when it is one square
          // away and full speed otherwise; an Integer step is a load or unload handled later by
          // performTradeOperations, so the fleet does not move. A missing route or out-of-range
          // step turns auto-trade off.
          if (flt.getOrders().equals(EVRConstants.O_AUTOTRADE)) {
            int step = flt.getSpecialAmt();
            Vector route = (Vector)getMaster().m_routes.get(flt.getID());
            if (route == null) {
              sMoves.append("no trade route assigned for this fleet\n");
              getMaster().turnOffAutoTrade(flt);
              continue;
            } else {
              if ((step < 0 )|| ( step >= route.size() )) {
                sMoves.append("bad step number.  stopping...\n");
                getMaster().turnOffAutoTrade(flt);
                continue;
              } else {
                Object action = route.elementAt(step);
                if (action instanceof Point) {              
                  if (!flt.isInTransit()) {
                    Point a = (Point)action;
                    flt.setDestination((Point)action);
                    int distance = Math.max ( Math.abs(flt.getLocation().x - a.x), Math.abs(flt.getLocation().y - a.y));
                    if (distance == 1) {
                      flt.setCurrentSpeed(1);
                      sMoves.append("moving in PATROL mode...\n");
                    } else {
                      flt.setCurrentSpeed(maxspeed);
                      sMoves.append("entering hyperspace...\n");
                    }
                  } else {
                    sMoves.append("continuing in hyperspace ...\n");              
                  }
                } else {
                  if (action instanceof Integer) {
                    int amount = ((Integer)action).intValue();
                    if (amount < 0) {
                      sMoves.append("preparing to unload trade...\n");              
                    } else if (amount >=0 ) {
                      sMoves.append("preparing to load trade...\n");              
                    }
                  }              
                  continue;
                }
              }
            }
          }
          // Speed for this turn is the lower of current and maximum speed, so a drop in maximum
          // speed slows the fleet without changing its stored speed.
          int lightspeed = flt.getCurrentSpeed() < maxspeed ? flt.getCurrentSpeed() :maxspeed;//not reusing getMaxSpeed since in might change in loop
          sMoves.append("SPD: " +lightspeed + " l: "+ flt.getLocation().x + "," + flt.getLocation().y 
            + " d:" + flt.getDestination().x + "," + flt.getDestination().y + "\n");
          // Already at the destination or unable to move: stop, and only a hyperspace order
          // becomes patrol; auto-trade and patrol orders are kept.
          if ((flt.getDestination().x == flt.getLocation().x && flt.getDestination().y == flt.getLocation().y) || lightspeed == 0) {
            sMoves.append("reached destination\n");
            if (flt.getOrders().equals(EVRConstants.O_HYPERSPACE)) // only do this check for move order
            {
              flt.setOrders(EVRConstants.O_PATROL);
            }
            flt.setCurrentSpeed(0);
            flt.setTransit(false);
          } else {

            // Forts in a moving fleet lose their build level, so performFortExpansion restarts
            // them at 1.
            Enumeration fortEnum = flt.getUnits().elements();
            while (fortEnum.hasMoreElements()) {
              EVRUnit f = (EVRUnit)fortEnum.nextElement();
              if (f.getType().equals("IFRT") || f.getType().equals("RFRT")) {
                f.setSpecialAmt(0);// reset power to zero.  (now used to hold build level)
              }
            }

            // The fractional position starts on the integer square and accumulates the per-step
            // increments; each step's square is its truncation.
            flt.setLocationX(flt.getLocation().x);
            flt.setLocationY(flt.getLocation().y);
            int run = flt.getDestination().x-flt.getLocation().x;
            int rise =flt.getDestination().y-flt.getLocation().y;
            double runratio,riseratio;
            // The longer axis steps exactly 1 per step and the shorter one by the ratio plus
            // 0.00001, so truncation lands on whole squares instead of falling just short. From
            // (0,0) to (10,4), y grows by 0.40001 and after 5 steps is 2.00005, square 2, where
            // summing 0.4 five times in floating point can end just under 2.
            if (Math.abs(run) > Math.abs(rise)) {// run is longer
              runratio = run<0?-1:1;
              // alter riseratio to make next fraction
              riseratio = (double)rise/Math.abs(run)+0.00001;
            } else {
              runratio =(rise==0)?1:(double)run/Math.abs(rise)+0.00001;// in case rise is 0
              riseratio = rise<0?-1:1;
            }
            // special check for hyperspace
            if (flt.getOrders().equals(EVRConstants.O_HYPERSPACE) || (flt.getOrders().equals(EVRConstants.O_AUTOTRADE) && flt.getCurrentSpeed() > 1)) {

              // Hyperspace, and auto-trade above speed 1, put the fleet in transit, which exposes
              // it to the star, resource-field and gravity pull-outs below; patrol movement does
              // not.
              flt.setTransit(true);
            }
            boolean burnedUp = false;
            // Steps run from 0 to lightspeed inclusive: step 0 moves nothing and only runs the
            // gravity-well test at the starting square, while each later step moves one square and
            // runs every check.
            for (int i = 0; i <= lightspeed; i++)  {
              if (i > 0) {// 0 is starting location, and possible encounters are checked in bottom of loop
                // check for encounters at lower locations, not at starting point
                // increase current point
                flt.setLocationX(flt.getLocationX()+runratio);
                flt.setLocationY(flt.getLocationY()+riseratio);
                Point p = new Point(    (new Double(flt.getLocationX())).intValue() , 
                  (new Double(flt.getLocationY())).intValue());
                flt.setLocation(p);
                String key = "("+flt.getLocation().x + "," + flt.getLocation().y +")";
                // Entering a star's square destroys the fleet; burnedUp suppresses the final
                // position line.
                if (getMaster().m_stars.containsKey(key)) {
                  sMoves.append("ALERT:entered square with STAR... poof!\n");
                  getMaster().deleteFleet(flt, false);

                  nonPlanets.remove(flt);
                  gravWells.remove(flt);
                  burnedUp = true;
                  break; // skip other checks
                } else {
                  // The destination test comes before the planet test, so a fleet ordered onto a
                  // planet's square arrives normally, while a planet passed on the way stops it
                  // and records a battle.
                  if (flt.getDestination().x == flt.getLocation().x && flt.getDestination().y == flt.getLocation().y) {
                    sMoves.append("reached destination\n");
                    if (flt.getOrders().equals(EVRConstants.O_HYPERSPACE)) // only do this check for move order

                    {
                      flt.setOrders(EVRConstants.O_PATROL);
                    }
                    flt.setCurrentSpeed(0);
                    flt.setTransit(false);
                    break;
                  } else { // passenger pulled from transit by star

                    // Squares near stars and harvest locations stop only fleets in transit; for
                    // auto-trade fleets turnOffAutoTrade is called instead of the direct stop.
                    if (nearbyStarLocations.contains(key) && flt.isInTransit()) {
                      sMoves.append("pulled out of HS by STAR\n");
                      if (flt.getOrders().equals(EVRConstants.O_AUTOTRADE))// AutoTrade

                      {
                        getMaster().turnOffAutoTrade(flt);
                      } else {
                        flt.setDestination(flt.getLocation());
                        flt.setOrders(EVRConstants.O_PATROL);
                        flt.setCurrentSpeed(0);
                        flt.setTransit(false);
                      }
                      break;
                    } else { // passenger pulled from transit by resource field
                      if (getMaster().isAHarvestLocation(p) && flt.isInTransit()) {
                        sMoves.append("pulled out of HS by RESOURCE FIELD\n");
                        if (flt.getOrders().equals(EVRConstants.O_AUTOTRADE))// AutoTrade

                        {
                          getMaster().turnOffAutoTrade(flt);
                        } else {
                          flt.setDestination(flt.getLocation());
                          flt.setOrders(EVRConstants.O_PATROL);
                          flt.setCurrentSpeed(0);
                          flt.setTransit(false);
                        }
                        break;
                      }
                    }
                  }
                }
              }
              String key = "("+flt.getLocation().x + "," + flt.getLocation().y +")";
              // Planet squares stop every mover after step 0, in transit or not, and mark a battle
              // there.
              if (planetLocations.contains(key) && i > 0) {
                sMoves.append("pulled out of HS by PLANET\n");
                if (flt.getOrders().equals(EVRConstants.O_AUTOTRADE))// AutoTrade

                {
                    getMaster().turnOffAutoTrade(flt);
                } else {
                    flt.setDestination(flt.getLocation());
                    flt.setOrders(EVRConstants.O_PATROL);
                    flt.setCurrentSpeed(0);
                    flt.setTransit(false);
                }
                addBattle(flt.getLocation());
  
                break;// completely end loop since this trip is over

              } else {
                Vector pulledShips = new Vector();// this will generate a seperate fleet

                // passenger pulled from transit by gravitation
                Enumeration gravWellEnum = gravWells.elements();// only want fleets with this order

                boolean stopped = false;
                // Gravity wells act only on fleets still in transit. A well on the same square
                // stops the fleet outright; an adjacent interdicting fleet with a grav-capable
                // unit other than "PLNT" gives each not-yet-pulled ship a GRAV_PROBABILITY chance
                // per capable unit, and if every ship is pulled the whole fleet stops.
                while (gravWellEnum.hasMoreElements() && flt.isInTransit()) {
                  EVRFleet flt2 = (EVRFleet)gravWellEnum.nextElement();
                  int dist = Math.max( Math.abs(flt2.getLocation().x - flt.getLocation().x), Math.abs(flt2.getLocation().y - flt.getLocation().y));
                  if (dist > 1) {
                    continue;
                  } 
                  if (dist == 0) {// fleet pulled out due to gravitation of other fleet 
                    sMoves.append("pulled out of HS by SHIP GRAVWELL\n");
                    if (flt.getOrders().equals(EVRConstants.O_AUTOTRADE))// AutoTrade

                    {
                      getMaster().turnOffAutoTrade(flt);
                    } else {
                      flt.setDestination(flt.getLocation());
                      flt.setOrders(EVRConstants.O_PATROL);
                      flt.setCurrentSpeed(0);
                      flt.setTransit(false);
                    }
                    addBattle(flt.getLocation());
                    stopped=true;
                    break;
                  } else if (flt2.getOrders().equals(EVRConstants.O_INTERDICTION)) {
                    
                    Enumeration enum2 = flt2.getUnits().elements();
                    pullerSearch: while (enum2.hasMoreElements()) {// if shipcapable grav
                      EVRUnit puller = (EVRUnit)enum2.nextElement();
                      EVRSpecs specs = getMaster().getSpec(puller.getType());
                      if (specs.gravCapable && 
                      !specs.type.equals("PLNT")) {// cant handle planets
                        Enumeration shipEnum = flt.getUnits().elements();
                        while (shipEnum.hasMoreElements()) {// random chance
                          EVRUnit ship = (EVRUnit)shipEnum.nextElement();
                          if (!pulledShips.contains(ship)) {
                            if (Math.random() <= EVRConstants.GRAV_PROBABILITY) {
                              pulledShips.addElement(ship);
                            }
                          }
                          if (flt.getUnits().size() == pulledShips.size()) {
                            sMoves.append("pulled out of HS by gravwell\n");
                            if (flt.getOrders().equals(EVRConstants.O_AUTOTRADE))// AutoTrade

                            {
                              getMaster().turnOffAutoTrade(flt);
                            } else {
                              // set all ships to 0 speed
                              flt.setDestination(flt.getLocation());
                              flt.setOrders(EVRConstants.O_PATROL);
                              flt.setCurrentSpeed(0);
                              flt.setTransit(false);
                            }
                            addBattle(flt.getLocation());
                            stopped = true;
                            break pullerSearch;// break totally

                          }
                        }
                      }
                    }
                  }

                }
                if (stopped) {
                  break;// stop completely

                }
                // A partial pull moves the pulled ships into a new stopped fleet on this square
                // with the same commander and allegiance, records a battle and adds the fleet to
                // nonPlanets so the siege check counts it; the remaining ships keep moving.
                if (pulledShips.size() > 0) {
                  sMoves.append("SOME ships pulled from HS by gravwell\n");
                  EVRFleet newFleet = new EVRFleet();
                  newFleet.setName("Pulled From Hyperspace");
                  newFleet.setCommander(flt.getCommander());
                  newFleet.setAllegience(flt.getAllegience());
                  newFleet.setLocation(flt.getLocation());
                  newFleet.setDestination(flt.getLocation());
                  newFleet.setOrders(EVRConstants.O_PATROL);
                  newFleet.setCurrentSpeed(0);
                  newFleet.setTransit(false);
                  addBattle(flt.getLocation());
                  Enumeration pullEnum = pulledShips.elements();
                  while (pullEnum.hasMoreElements()) {
                    EVRUnit pulled = (EVRUnit)pullEnum.nextElement();
                    // Ships leave the original fleet only after the well loop, so the full-pull
                    // test above compares against the unchanged unit list.
                    flt.deleteUnit(pulled);
                    newFleet.addUnit(pulled);
                  }
                  getMaster().addMyFleet(newFleet);
                  nonPlanets.addElement(newFleet);// set it so that we encounter it

                }

              }
            }
            // report the new location unless burned up
            if (!burnedUp) {
              sMoves.append("moved to " + flt.getLocation().x+ ","+flt.getLocation().y +"\n");
            }

          }
        }
      }
    }
    
      
      // Movement-only lookups are released before the turn passes run.
      nearbyStarLocations = null;
    planetLocations = null;
    gravWells = null;
    movers = null;
    System.gc();
    
    System.out.println();
    // Passes run in this order: relations and logins are cleaned, sieges set before victory points
    // read them, supply is refilled before support booking and consumption, support range is
    // checked, trade runs, then detection, awards and route cleanup. The log is written whether
    // the passes finish or throw, and the exception is rethrown after writing.
    try {
      performPoliticalMaintenanceActions(sMoves);
      performUserMaintenanceActions(sMoves);
      performSiegeChecks(planets,nonPlanets,sMoves);
      
      performSupplyTransfer(planets,sMoves);
      performSupportOperations(sMoves);
      performSupplyCheck(planets,sMoves);
      performFortExpansion(sMoves);
      performSupportCheck(sMoves);
      performTradeOperations(sMoves);
      performSearches(sMoves);
      performPlanetaryVictoryPtAwards(sMoves);
      performTradeRouteMaintenance(sMoves);
      
    } catch (Exception e) {
      String sMov = sMoves.toString();
      getMaster().writeMovementLog(sMov);
      throw e;
    }
    String sMov = sMoves.toString();
    getMaster().writeMovementLog(sMov);
  }
  /**
    VPs are accumulated based on fortress levels, planets, etc.  Also
    influence is gained as more time is spent over a planet.
   */
  public void performPlanetaryVictoryPtAwards(StringBuffer sbuf) {
    // Awards victory points for supplied units in visible fleets of group type 0 and 2, saving
    // each affected commander once at the end. A fort's level is clamped to 1..5 before
    // multiplying, so level 7 earns 5 times FORT_VICTORY_PTS. Planets not under siege earn
    // garrison fraction times special amount times PLANETARY_VICTORY_PTS, rounded; with that
    // constant at 10, 0.8 and 5 give 40.
    Vector flts = getMaster().getVisibleFleets();
    Enumeration enum2 = flts.elements();
    Hashtable changedUsers = new Hashtable();
    System.out.println("VICTORY PT AWARDS");
    while (enum2.hasMoreElements()) {
      System.out.print(".");
      EVRFleet flt = (EVRFleet)enum2.nextElement();
      int fltType = getMaster().determineFleetType(flt);
      if (fltType == 0) {// planetary
        // cycle through planets
        String commander = flt.getCommander();
        EVRUser user = (EVRUser)getMaster().m_users.get(commander.toLowerCase());
        changedUsers.put(commander.toLowerCase(), user);
        
        Enumeration shpenum = flt.getUnits().elements();
        while (shpenum.hasMoreElements()) {
          EVRUnit shp = (EVRUnit)shpenum.nextElement();
         
          if (!shp.isSupplied()) {
            continue;
          } else {   
          
           if (shp.getType().equals("IFRT") || shp.getType().equals("RFRT")  || shp.getType().equals("P-FORT")) {
              int buildlevel = shp.getSpecialAmt();
              if (buildlevel == 0) {
                buildlevel = 1;
              }
              if (buildlevel > 5) {
                buildlevel = 5;
              }
              user.setVictoryPts(user.getVictoryPts()+buildlevel *EVRConstants.FORT_VICTORY_PTS);
              sbuf.append(user.getUserName()+ " receives " + (buildlevel *EVRConstants.FORT_VICTORY_PTS) + " VPs from fortress...\n");
            } else {
              if (shp.getType().equals("GOLN")) {
                user.setVictoryPts(user.getVictoryPts()+EVRConstants.GOLN_VICTORY_PTS);
                sbuf.append(user.getUserName()+ " receives " + EVRConstants.GOLN_VICTORY_PTS + " VPs from battlestation...\n");
              } else {
                if (shp.getType().equals("EMPR")) {
                  user.setVictoryPts(user.getVictoryPts()+EVRConstants.EMPR_VICTORY_PTS);
                  sbuf.append(user.getUserName()+ " receives " + EVRConstants.EMPR_VICTORY_PTS + " VPs from platform...\n");
                } else if (shp.getType().equals("PLNT")) {
                  if (!shp.isUnderSeige()) {
                    double garrison = getMaster().getGarrisonPercentage(shp);
                    int planetaryPts = (new Long(Math.round(garrison*shp.getSpecialAmt()* EVRConstants.PLANETARY_VICTORY_PTS))).intValue();
                    user.setVictoryPts(user.getVictoryPts()+planetaryPts);
                    sbuf.append(user.getUserName()+ " receives " + planetaryPts + " VPs from planet...\n");
                    
                    Enumeration craftEnum = shp.getCraft().elements();
                    int supplementaryPts = 0;
                    // Each "RFNRY" carried by the planet adds a garrison-scaled bonus, capped in
                    // total at the planet's own award.
                    int refineryPts = (new Long(Math.round(garrison* EVRConstants.RFNRY_VICTORY_PTS))).intValue();
                   
                    while (craftEnum.hasMoreElements()) {
                      EVRUnit shp2 = (EVRUnit)craftEnum.nextElement();
                     
                      if (shp2.getType().equals("RFNRY")) {
                        supplementaryPts+=refineryPts;
                      } 
                    }
                    if (supplementaryPts > 0) {
                    
                      if (supplementaryPts > planetaryPts) {
                        supplementaryPts = planetaryPts;
                      }
                      user.setVictoryPts(user.getVictoryPts()+supplementaryPts);
                     
                      sbuf.append(user.getUserName()+ " receives " + supplementaryPts + " VPs from refineries...\n");
                    }
                     
                    // The fleet's special amount counts turns over the planet, rising by 2 with a
                    // leader and 1 without, capped at 100; each eligible planet also raises its
                    // allegiance's opinion by OPINION_PER_TURN, stored as a two-decimal string.
                    int specamt = flt.getSpecialAmt();
                    if (getMaster().hasLeader(shp)) {
                      specamt +=2;
                    } else {
                      specamt +=1;
                    }
                    if (specamt > 100) {
                      specamt = 100;
                    }
                    flt.setSpecialAmt(specamt);
                    
                    String alleg = flt.getAllegience();
                    double nOpinion = 0;
                    double newOpinion =0;
                    String sOpinion = (String)getMaster().m_opinions.get(alleg);
                    if (sOpinion != null) {
                      nOpinion  = Double.parseDouble(sOpinion);
                    }
                    newOpinion = nOpinion+EVRConstants.OPINION_PER_TURN;
                    
                    NumberFormat nf = NumberFormat.getInstance(Locale.US);
                    nf.setMaximumFractionDigits(2);
                    nf.setMinimumFractionDigits(2);
                    nf.setMinimumIntegerDigits(1);
                    String sNewOpinion  = nf.format(newOpinion);
                    getMaster().editOpinion(alleg, sNewOpinion,false);
                  }
                }
              }
            }          
          }
        }
      } else if (fltType == 2) {// military fleet
        // Type 2 fleets earn only the fort, "GOLN" and "EMPR" awards, and nothing while incoming.
        if (!flt.getOrders().equals(EVRConstants.O_INCOMING)) {          
          String commander = flt.getCommander();
          EVRUser user = (EVRUser)getMaster().m_users.get(commander.toLowerCase());
          changedUsers.put(commander.toLowerCase(), user);
          Enumeration shpenum = flt.getUnits().elements();
          while (shpenum.hasMoreElements()) {
            EVRUnit shp = (EVRUnit)shpenum.nextElement();
           
            if (!shp.isSupplied()) {
              continue;
            } else {   
            
             if (shp.getType().equals("IFRT") || shp.getType().equals("RFRT")  || shp.getType().equals("P-FORT")) {
                int buildlevel = shp.getSpecialAmt();
                if (buildlevel == 0) {
                  buildlevel = 1;
                }
                if (buildlevel > 5) {
                  buildlevel = 5;
                }
                user.setVictoryPts(user.getVictoryPts()+buildlevel *EVRConstants.FORT_VICTORY_PTS);
                sbuf.append(user.getUserName()+ " receives " + (buildlevel *EVRConstants.FORT_VICTORY_PTS) + " VPs from fortress...\n");
              } else {
                if (shp.getType().equals("GOLN")) {
                  user.setVictoryPts(user.getVictoryPts()+EVRConstants.GOLN_VICTORY_PTS);
                  sbuf.append(user.getUserName()+ " receives " + EVRConstants.GOLN_VICTORY_PTS + " VPs from battlestation...\n");
                } else if (shp.getType().equals("EMPR")) {
                  user.setVictoryPts(user.getVictoryPts()+EVRConstants.EMPR_VICTORY_PTS);
                  sbuf.append(user.getUserName()+ " receives " + EVRConstants.EMPR_VICTORY_PTS + " VPs from platform...\n");
                }
              }          
            }
          }
        }
            
      }
    }
    System.out.println();
    // Users are keyed by lowercase commander name, so several fleets of one commander cause one
    // write; a failed write is printed and the rest continue.
    Enumeration chng = changedUsers.elements();
    while (chng.hasMoreElements()) {
      EVRUser chngUser = (EVRUser)chng.nextElement();
      try {
        getMaster().writeUser(chngUser,"VPAWARD");
      } catch (Exception e) {
        System.out.println("ERROR adding victory points to " + chngUser.getUserName());
        System.out.println(e.getMessage());
      }
    }
    
  }
  /**
    Removes political relations that are set to 'None'.
   */
  public void performPoliticalMaintenanceActions(StringBuffer sbuf) {
    // Drops every relation entry equal to "None".
    System.out.println("RELATION CLEANUP");
    for (Enumeration noneEnum = getMaster().m_politics.keys(); noneEnum.hasMoreElements();) {
      String factions = (String)noneEnum.nextElement();
      String relation = (String)getMaster().m_politics.get(factions);
      if(relation.equals("None")) {
        getMaster().m_politics.remove(factions);
        System.out.print(".");
      }
    }
    System.out.println();
  }
  
  /**
   * Logs out every user still logged in when the turn runs.
   */
  public void performUserMaintenanceActions(StringBuffer sbuf) {
    System.out.println("USER CLEANUP");
    for (Enumeration noneEnum = getMaster().m_users.elements(); noneEnum.hasMoreElements();) {
      EVRUser user = (EVRUser)noneEnum.nextElement();
      if(user.isLoggedIn()) {
        user.logOut();
        System.out.print(".");
      }
    }
    System.out.println();
  }  

    /**
     * Advances every visible incoming fleet and returns the log, walking a clone so deletions do
     * not disturb it. A fleet at neither a friendly planet nor a friendly fort is deleted and its
     * kill points refunded. Otherwise hostile strength of 6000 or more on its square delays it;
     * else it spends production capacity shared by fleets on that square, and when its remaining
     * cost reaches 0 it arrives: orders become patrol, it is searched for, and its units are
     * placed, supplied or merged.
     */
    public String performReinforcementActions(){
		Hashtable locations = new Hashtable();
		StringBuffer sbuf = new StringBuffer("");
		Vector flts = (Vector)getMaster().getVisibleFleets().clone();
		Enumeration enumeration = flts.elements();
		System.out.println("REINFORCEMENTS");
		while(enumeration.hasMoreElements()){
			EVRFleet flt = (EVRFleet)enumeration.nextElement();
			if(!flt.getOrders().equals(EVRConstants.O_INCOMING))continue;
			System.out.print(".");
			sbuf.append("Working on Reinforcement Fleet " + flt.getName() + " owned by " + 
					flt.getCommander() + " at " + flt.getLocation().x + "," + flt.getLocation().y + "...\n");
			boolean isAtFriendlyPlanet = getMaster().isAFriendlyPlanetLocation(flt, false);
			boolean isAtFriendlyFort = getMaster().isAFriendlyFortLocation(flt);

			if(!isAtFriendlyPlanet && !isAtFriendlyFort){
				sbuf.append("Fleet is abandoned.  Deleting...\n");
				getMaster().deleteFleet(flt, false);
				int vicpts = getMaster().getKillPoints(flt, true);
				sbuf.append(flt.getName() + " deleted:  " + vicpts + " VP given back.\n");
				try{
					String commander = flt.getCommander();
					EVRUser user = (EVRUser)getMaster().m_users.get(commander.toLowerCase());
					user.setVictoryPts(user.getVictoryPts() + vicpts);
					getMaster().writeUser(user, "REINFORCE");
				}catch(Exception e){
					sbuf.append("ERROR saving " + flt.getCommander() + " to DB...\n");
					System.out.println("ERROR saving " + flt.getCommander() + " to DB...");
					System.out.println(e.getMessage());
					// A failed user save ends the whole pass early and returns the log so far.
					return sbuf.toString();
				}
				continue;
			}

			Enumeration enum2 = getMaster().getAllFleets().elements();
			int vicptcounter = 0;
			while(enum2.hasMoreElements()){
				EVRFleet fleet = (EVRFleet)enum2.nextElement();
				// A fleet counts as hostile when either side's relation to the other is "None";
				// in-transit and incoming fleets and other squares are ignored.
				if(!getMaster().getRelation(flt.getAllegience(), fleet.getAllegience()).equals("None") 
			    && !getMaster().getRelation(fleet.getAllegience(), flt.getAllegience()).equals("None")) continue;
			    if(fleet.isInTransit() || fleet.getOrders().equals(EVRConstants.O_INCOMING)) continue;
			    if(flt.getLocation().x != fleet.getLocation().x || flt.getLocation().y != fleet.getLocation().y)continue;
			    int vps = getMaster().getKillPoints(fleet,false);
			    sbuf.append(vps + " points of allegience "  + fleet.getAllegience() +" present...\n");
			    vicptcounter += vps;
			}
			if(vicptcounter >= 6000){
				sbuf.append("ALERT:  " + vicptcounter + " pts of enemy forces at reinforcement site.  Arrival is delayed!!!!\n");
			}else{
				Point loc = flt.getLocation();
				String sLoc = loc.x + "," + loc.y;
				Integer oCapacity = (Integer)locations.get(sLoc);
				int iUnusedCapacity = 0;
				if(oCapacity == null){
					iUnusedCapacity = getMaster().getProductionCapacity(flt);
				}else{
					iUnusedCapacity = oCapacity.intValue();
				}
				sbuf.append(iUnusedCapacity + " capacity pts available...\n");
				int iLeft = flt.getSpecialAmt();
				int iCapacity = flt.getSpecialAmt2();
				int iCapacityToUse = 0;
				// Usage is the least of the remaining cost (special amount), the per-turn rate
				// (special amount 2) and the square's unused capacity, never below 0. With 50
				// left, rate 20 and capacity 30, 20 is used and 10 remains for the next fleet on
				// the square.
				iCapacityToUse = (iLeft < iCapacity) ? iLeft : iCapacity;
				iCapacityToUse = (iCapacityToUse < iUnusedCapacity) ? iCapacityToUse : iUnusedCapacity;
				iCapacityToUse = (iCapacityToUse < 0) ? 0 : iCapacityToUse;
				sbuf.append(iCapacityToUse + " production pts used...\n");
				flt.setSpecialAmt(flt.getSpecialAmt() - iCapacityToUse);
				
				locations.put(sLoc, new Integer(iUnusedCapacity - iCapacityToUse));
				
				if(flt.getSpecialAmt() == 0){
					flt.setSpecialAmt2(0);
					sbuf.append("Reinforcement Fleet " + flt.getName() + " owned by " + flt.getCommander() + 
						    " has now arrived.\n");
					
					flt.setOrders(EVRConstants.O_PATROL);
					performSearches(flt);
					// Units are walked on a clone because they are removed from the fleet as they
					// are placed.
					Vector unitsClone = (Vector)flt.getUnits().clone();
					Enumeration enum3 = unitsClone.elements();
					while(enum3.hasMoreElements()){
						EVRUnit u = (EVRUnit)enum3.nextElement();
						String type = u.getType();
						// These four types become craft of the "PLNT" unit of a same-allegiance
						// planet fleet on the square, or stay in the fleet with a log line.
						if(type.equals("PSHLD") || type.equals("SHPYD") || type.equals("RFNRY") || type.equals("ION")){
							boolean added = false;
							Enumeration enum4 = getMaster().getAllFleets(flt.getAllegience()).elements();
							while(enum4.hasMoreElements()){
								EVRFleet flt2 = (EVRFleet)enum4.nextElement();
								if(flt2.getOrders().equals(EVRConstants.O_PLANET) && flt.getLocation().x == flt2.getLocation().x &&
									flt.getLocation().y == flt2.getLocation().y){
									Enumeration enum5 = flt2.getUnits().elements();
									while(enum5.hasMoreElements()){
										EVRUnit u2 = (EVRUnit)enum5.nextElement();
										if(u2.getType().equals("PLNT")){
											u2.addCraft(u);
											added = true;
											flt.deleteUnit(u);
											break;
										}
									}
									if(added) break;
								}
							}
							if(!added){
								sbuf.append("could not find planet to place " + type + ".\n");
							}
						}else{
							// At a friendly planet every other unit is filled and supplied. NPC
							// allegiances ending in "N", and "ARMY" units, also merge into the
							// commander's planet fleet: armies pour their troops into the "PLNT"
							// unit, hangar-rated units become its craft and raise its load by
							// their rating, and others join the planet fleet.
							if(isAtFriendlyPlanet){
								EVRSpecs specs = getMaster().getSpec(u.getType());
								u.setCargoLoad(specs.cargoCapacity);
								u.setSupplied(true);
								
								if(flt.getAllegience().endsWith("N") || u.getType().equals("ARMY")){
									boolean added = false;
									String npc_commander = flt.getCommander();
									EVRUser npcCommander= (EVRUser)(getMaster().m_users.get(npc_commander.toLowerCase()));
									if(npcCommander == null)continue;  //<-- this shouldn't happen
									Enumeration enum4 = getMaster().getAllFleets(npcCommander).elements();
									planetFleetSearch:
									while(enum4.hasMoreElements()){
										EVRFleet flt2 = (EVRFleet)enum4.nextElement();
										if(flt2.getOrders().equals(EVRConstants.O_PLANET) && flt.getLocation().x == flt2.getLocation().x &&
											flt.getLocation().y == flt2.getLocation().y){
											EVRSpecs addSpecs = getMaster().getSpec(u.getType());
											if(addSpecs.hangarRating > 0 || u.getType().equals("ARMY")){
												Enumeration enum5 = flt2.getUnits().elements();
												while(enum5.hasMoreElements()){
													EVRUnit u2 = (EVRUnit)enum5.nextElement();
													if(u2.getType().equals("PLNT")){
														if(u.getType().equals("ARMY")){
															u2.setTroopLoad(u2.getTroopLoad() + u.getTroopLoad());
															u.setTroopLoad(0);
														}else{
															u2.addCraft(u);
															u2.setLoad(u2.getLoad() + addSpecs.hangarRating);
														}
														added = true;
														flt.deleteUnit(u);
														break planetFleetSearch;
													}
												}
											}else{
												flt2.addUnit(u);
												flt.deleteUnit(u);
												added = true;
												break planetFleetSearch;
											}
										}
									}
								}
	
							}else{
								// At a fort an "ARMY" unloads troops into "IFRT" or "RFRT" units
								// of the commander's type-2 fleets on the square, up to each
								// unit's free troop capacity, stopping once it is empty; other
								// units are supplied only at an allied planet.
								if(u.getType().equals("ARMY")){
									boolean emptied = false;
									String commander = flt.getCommander();
									EVRUser oCommander = (EVRUser)getMaster().m_users.get(commander.toLowerCase());
									if(oCommander == null) continue;
									Enumeration enum4 = getMaster().getAllFleets(oCommander).elements();
									while(enum4.hasMoreElements()){
										EVRFleet flt2 = (EVRFleet)enum4.nextElement();
										if(getMaster().determineFleetType(flt2) != 2) continue;
										if(flt.getLocation().x == flt2.getLocation().x && flt.getLocation().y == flt2.getLocation().y){
											Enumeration enum5 = flt2.getUnits().elements();
											while(enum5.hasMoreElements()){
												EVRUnit u2 = (EVRUnit)enum5.nextElement();
												if(u2.getType().equals("IFRT") || u2.getType().equals("RFRT")){
													EVRSpecs spcs = getMaster().getSpec(u2.getType());
													int space = spcs.troopCapacity - u2.getTroopLoad();
													if(space < 0)space = 0;
													if(space > 0){
														int troops = u.getTroopLoad();
														if(troops > 0){
															int xferamt = ((troops > space) ? space : troops);
															u2.setTroopLoad(u2.getTroopLoad() + xferamt);
															u.setTroopLoad(u.getTroopLoad() - xferamt);
														}
													}
												}
												if(u.getTroopLoad() == 0){
													emptied = true;
													break;
												}
											}
											
											if(emptied)break;
										}
									}
								}else{
									if(getMaster().isAnAlliedPlanetLocation(flt, true)){
										EVRSpecs specs = getMaster().getSpec(u.getType());
										u.setCargoLoad(specs.cargoCapacity);
										u.setSupplied(true);
									}else{
										u.setSupplied(false);
									}
								}
							}
						}
					}
					// An emptied fleet is deleted; a remaining type-6 fleet away from a friendly
					// planet is deleted with a refund.
					if(flt.getUnits().size() == 0){
						getMaster().deleteFleet(flt, false);
					}else if(getMaster().determineFleetType(flt) == 6 && !isAtFriendlyPlanet){
						sbuf.append("Untethered ARMY.  deleting...\n");
						getMaster().deleteFleet(flt, false);
						int vicpts = getMaster().getKillPoints(flt, true);
						sbuf.append(flt.getName() + " deleted:  " + vicpts + " VP given back.\n");
						try{
							String commander = flt.getCommander();
							EVRUser user = (EVRUser)getMaster().m_users.get(commander.toLowerCase());
							user.setVictoryPts(user.getVictoryPts() + vicpts);
							getMaster().writeUser(user, "REINFORCE");
						}catch(Exception e){
							sbuf.append("ERROR saving " + flt.getCommander() + " to DB...\n");
							System.out.println("ERROR saving " + flt.getCommander() + " to DB...");
							System.out.println(e.getMessage());
							return sbuf.toString();
						}
					}
				}
			}
		}
		System.out.println();
		return sbuf.toString();
	}

	/**
	 * Full detection pass: reset flags, then let every eligible fleet try to spot every eligible
	 * fleet of a different allegiance, compared ignoring case. Each pair is visited in both
	 * directions with each side observing once, so the work grows with the square of the fleet
	 * count.
	 */
	public void performSearches(StringBuffer sbuf){
		//clear out all of the detects
		clearAllDetects();
		//go through every combination to determine detection	
		Vector flts = getMaster().getAllFleets();
		Enumeration enumeration = flts.elements();
		System.out.println("DETECTION");
		while(enumeration.hasMoreElements()){
			EVRFleet flt = (EVRFleet)enumeration.nextElement();
			if(flt.isInTransit() || flt.getUnits().size() == 0 || 
			   flt.getOrders().equals(EVRConstants.O_INCOMING)) continue;
			System.out.print(".");
			Enumeration enum2 = flts.elements();
			while(enum2.hasMoreElements()){
				//determine if the two can see each other
				EVRFleet flt2 = (EVRFleet)enum2.nextElement();
				if(flt2.getAllegience().equalsIgnoreCase(flt.getAllegience()) || 
				   flt2.isInTransit() || flt2.getUnits().size() == 0 ||
				   flt2.getOrders().equals(EVRConstants.O_INCOMING)) continue;
				processDetection(flt, flt2);
			}
		}
		System.out.println();
	}

	/**
	 * Re-runs detection with this one fleet as the target and every eligible visible fleet of
	 * another allegiance as observer; incoming fleets are left undetected.
	 */
	public void performSearches(EVRFleet flt){
		flt.setDetected(false);
		Enumeration enumeration = flt.getUnits().elements();
		while(enumeration.hasMoreElements()){
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			u.setDetected(false);
		}

		if(flt.getOrders().equals(EVRConstants.O_INCOMING)) return;

		//check each one for dectection
		Vector flts = getMaster().getVisibleFleets();
		Enumeration enum2 = flts.elements();
		while(enum2.hasMoreElements()){
			EVRFleet flt2 = (EVRFleet)enum2.nextElement();
			if(flt2.getAllegience().equalsIgnoreCase(flt.getAllegience()) || 
			   flt2.isInTransit() || flt2.getUnits().size() == 0 ||
			   flt2.getOrders().equals(EVRConstants.O_INCOMING)) continue;
			processDetection(flt2, flt);
		}
	}

	/**
	 * Marks each planet besieged when non-planet fleets on its square that are hostile in either
	 * direction and not in transit total at least 6000 kill points, for example 3500 plus 2600.
	 * Each planet fleet must hold a "PLNT" unit, which receives the flag, and changes from last
	 * turn's flag are logged.
	 */
	public void performSiegeChecks(Vector planets, Vector nonPlanets, StringBuffer sbuf){
		Enumeration enumeration = planets.elements();
		System.out.println("SEIGE CHECK");
		while(enumeration.hasMoreElements()){
			EVRFleet flt = (EVRFleet)enumeration.nextElement();
			System.out.print(".");
			sbuf.append("Determining siege status of planet " + flt.getName() + " owned by " + 
				flt.getCommander() + " at " + flt.getLocation().x + "," + flt.getLocation().y + "...\n");
			//determine if there are enemies overhead
			boolean beseiged = false;
			Enumeration enum2 = nonPlanets.elements();
			int vicptcounter = 0;
			while(enum2.hasMoreElements()){
				EVRFleet fleet = (EVRFleet)enum2.nextElement();
			    if(fleet.isInTransit()) continue;
			    if(flt.getLocation().x != fleet.getLocation().x || flt.getLocation().y != fleet.getLocation().y)continue;
				if(!getMaster().getRelation(flt.getAllegience(), fleet.getAllegience()).equals("None") &&
				   !getMaster().getRelation(fleet.getAllegience(), flt.getAllegience()).equals("None")) continue;
			    int vps = getMaster().getKillPoints(fleet,false);
			    sbuf.append(vps + " points of allegience "  + fleet.getAllegience() +" present...\n");
			    vicptcounter += vps;
			}
			if(vicptcounter >= 6000){
				sbuf.append("ALERT:  " + vicptcounter + " pts of enemy forces at reinforcement site!!!!\n");
				beseiged = true;
			}

			Enumeration planetEnum = flt.getUnits().elements();
			EVRUnit planet = null;
			while(planetEnum.hasMoreElements()){
				EVRUnit u = (EVRUnit)planetEnum.nextElement();
				if(u.getType().equals("PLNT")){
					planet = u;
					break;
				}
			}
			
			if(planet.isUnderSeige()){
				if(beseiged){
					sbuf.append("Siege on " + planet.getName() + " continues...\n");
				}else{
					sbuf.append("Siege on " + planet.getName() + " has been lifted...\n"); 
				}
			}else if(beseiged){
				sbuf.append("Seige on " + planet.getName() + " now in effect...\n");
			}
			planet.setBeseiged(beseiged);
		}
		System.out.println();
	}

	/**
	 * Burns supply for fleets away from allied planets. A unit consumes when it has hangar
	 * capacity, or strike or bombardment without a hangar rating, using its length divided by
	 * SHIP_LENGTH_SUPPLY_FACTOR rounded up and capped at what it holds: length 250 with a factor
	 * of 100 costs 3. A consumer other than "PLNT" left at 0 becomes unsupplied.
	 */
	public void performSupplyCheck(Vector planets, StringBuffer sbuf){
		Vector flts = getMaster().getAllFleets();
		Enumeration enumeration = flts.elements();
		System.out.println("SUPPLY CHECK");
		while(enumeration.hasMoreElements()){
			EVRFleet flt = (EVRFleet)enumeration.nextElement();
			if(flt.getOrders().equals(EVRConstants.O_INCOMING))continue;
			if(getMaster().isAnAlliedPlanetLocation(planets, flt, true))continue; //not needed to be resupplied
			System.out.print(".");
			Enumeration senum = flt.getUnits().elements();
			while(senum.hasMoreElements()){
				boolean usesSupplies = false;
				EVRUnit shp = (EVRUnit)senum.nextElement();
				EVRSpecs specs = getMaster().getSpec(shp.getType());
				if(specs.hangarCapacity > 0 ||
				   (specs.strikeFactor > 0 && specs.hangarRating == 0) ||
				   (specs.bombardmentFactor > 0 && specs.hangarRating == 0)){
				   usesSupplies = true;
				}
				if(usesSupplies){
					int decrement = specs.length / EVRConstants.SHIP_LENGTH_SUPPLY_FACTOR;
					if((specs.length % EVRConstants.SHIP_LENGTH_SUPPLY_FACTOR) > 0)decrement++;
					int chngamt = ((decrement < shp.getCargoLoad()) ? decrement : shp.getCargoLoad());
					if(chngamt > 0)shp.setCargoLoad(shp.getCargoLoad() - chngamt);
				}

				if(usesSupplies && shp.getCargoLoad() == 0 &&
				   !shp.getType().equals("PLNT")){
					sbuf.append(shp.getType() + " " + shp.getName() + 
								 " in " + flt.getName() + " is now OUT OF SUPPLY!!\n");
					shp.setSupplied(false);
					// The fleet stops unless it is loading supply, a planet or adrift; auto-trade
					// fleets go through turnOffAutoTrade instead of the direct stop.
					if(!shp.getFleet().getOrders().equals(EVRConstants.O_LOAD_SUPPLY) && 
					   !shp.getFleet().getOrders().equals(EVRConstants.O_PLANET) &&
					   !shp.getFleet().getOrders().equals(EVRConstants.O_ADRIFT1) &&
					   !shp.getFleet().getOrders().equals(EVRConstants.O_ADRIFT2)){					
						if(shp.getFleet().getOrders().equals(EVRConstants.O_AUTOTRADE)){
							getMaster().turnOffAutoTrade(flt);
						}else{
							shp.getFleet().setDestination(flt.getLocation());
							shp.getFleet().setOrders(EVRConstants.O_PATROL);
							shp.getFleet().setCurrentSpeed(0);
							shp.getFleet().setTransit(false);
						}
						sbuf.append("Fleet " + shp.getFleet().getName() + " has been stopped...\n");
					}
				}
			}
		}
		System.out.println();
	}

	
	/**
	 * Resupplies fleets that are neither incoming, in transit nor of group type 6. At an allied
	 * planet every unit is refilled and marked supplied, and "CRG" units hand over their carried
	 * units as victory points one for one, so loads of 40 and 25 pay 65. Elsewhere load-supply
	 * orders take supply, and at an allied fort CRG units unload for points without a refill.
	 */
	public void performSupplyTransfer(Vector planets, StringBuffer sbuf){
		Enumeration enumeration = getMaster().getAllFleets().elements();
		System.out.println("SUPPLY TRANSFER");
		// Fort fleets are group-type-2 fleets that are stationary and not incoming, collected once
		// for the fort test.
		Vector fortFleets = new Vector();
		Enumeration fortEnum = getMaster().getAllFleets().elements();
		while(fortEnum.hasMoreElements()){
			EVRFleet flt = (EVRFleet)fortEnum.nextElement();
			if(flt.getOrders().equals(EVRConstants.O_INCOMING))continue;
			if(flt.isInTransit())continue;
			int type = getMaster().determineFleetType(flt);
			if(type == 2){
				fortFleets.addElement(flt);
			}
		}
		while(enumeration.hasMoreElements()){
			EVRFleet flt = (EVRFleet)enumeration.nextElement();
			if(flt.getOrders().equals(EVRConstants.O_INCOMING))continue;
			if(flt.isInTransit())continue;
			if(getMaster().determineFleetType(flt) == 6)continue;
			System.out.print(".");
			sbuf.append("Looking up location of fleet " + flt.getName() + " owned by " + 
				flt.getCommander() + "\n");
			if(getMaster().isAnAlliedPlanetLocation(planets, flt, true)){
				//refill every unit and unload cargo at the planet
				Enumeration senum = flt.getUnits().elements();
				int vps = 0;
				while(senum.hasMoreElements()){
					EVRUnit shp = (EVRUnit)senum.nextElement();
					EVRSpecs specs = getMaster().getSpec(shp.getType());
					shp.setCargoLoad(specs.cargoCapacity);
					shp.setSupplied(true);
					if(shp.getType().equals("CRG")){
						vps += shp.getSpecialAmt();
						shp.setSpecialAmt(0);
					}
				}
				if(vps > 0){
					String commander = flt.getCommander();
					EVRUser user = (EVRUser)getMaster().m_users.get(commander.toLowerCase());
					user.setVictoryPts(user.getVictoryPts() + vps);
					try{
						sbuf.append(user.getUserName() + " receives " + vps + " VPs from downloaded RUs...\n");
						getMaster().writeUser(user, "SUPPLY");
					}catch(Exception e){
						System.out.println("ERROR adding " + vps + " points to " + user.getUserName());
						System.out.println(e.getMessage());
					}
				}
				// Supply load and unload orders are complete after a planet visit; other orders
				// are kept.
				if(!flt.getOrders().equals(EVRConstants.O_UNLOAD_SUPPLY) && !flt.getOrders().equals(EVRConstants.O_LOAD_SUPPLY))continue;
				flt.setOrders(EVRConstants.O_PATROL);
				continue;
			}
			if(flt.getOrders().equals(EVRConstants.O_LOAD_SUPPLY)){
				sbuf.append("Fleet " + flt.getName() + " performing supply upload...\n");
				getMaster().takeOnSupply(flt);
			}
			if(getMaster().isAnAlliedFortLocation(fortFleets, flt)){
				//unload cargo at the fort
				Enumeration senum2 = flt.getUnits().elements();
				int vps = 0;
				while(senum2.hasMoreElements()){
					EVRUnit shp = (EVRUnit)senum2.nextElement();
					getMaster().getSpec(shp.getType());
					if(shp.getType().equals("CRG")){
						vps += shp.getSpecialAmt();
						shp.setSpecialAmt(0);
					}
				}
				if(vps > 0){
					String commander = flt.getCommander();
					EVRUser user = (EVRUser)getMaster().m_users.get(commander.toLowerCase());
					user.setVictoryPts(user.getVictoryPts() + vps);
					try{
						sbuf.append(user.getUserName() + " receives " + vps + " VPs from downloaded RUs...\n");
						getMaster().writeUser(user, "SUPPLY");
					}catch(Exception e){
						System.out.println("ERROR adding " + vps + " points to " + user.getUserName());
						System.out.println(e.getMessage());
					}
				}
			}
		}
		System.out.println();
    }

  /**
   *Checks which fleets are out of support range and updates their orders.
   *@param sbuf buffer for messages
   */
  public void performSupportCheck(StringBuffer sbuf)
  {
    // Recomputes out-of-range status for fleets carrying fighters and escalates orders for those
    // out of range; a fleet without fighters keeps its previous flag.
    Vector flts = getMaster().getVisibleFleets();
    Enumeration fltenum = flts.elements();
    System.out.println("SUPPORT CHECK");
    while (fltenum.hasMoreElements())
    {
      EVRFleet flt = (EVRFleet) fltenum.nextElement();

      if (flt.getOrders().equals(EVRConstants.O_INCOMING))
      { continue; }
      System.out.print(".");

      Enumeration unitEnum = flt.getUnits().elements();
      boolean fighters = false;
      while (unitEnum.hasMoreElements())
      {
        EVRUnit shp = (EVRUnit) unitEnum.nextElement();
        EVRSpecs sspecs = getMaster().getSpec(shp.getType());
        // A unit without its own fighter rating, or a "PROB" or "LDR", counts only if it carries a
        // craft that is neither; the first fighter found ends the scan.
        if ((sspecs.hangarRating <= 0) || (shp.getType().equals("PROB")
                                        || shp.getType().equals("LDR")))
        {
          // check if this unit is carrying any fighters
          Enumeration craftEnum = shp.getCraft().elements();
          while(craftEnum.hasMoreElements())
          {
            EVRUnit craft = (EVRUnit) craftEnum.nextElement();
            if (craft.getType().equals("PROB") || craft.getType().equals("LDR"))
              continue; // disregard probes/leaders
            fighters = true;
            break;
          }
          if (!fighters)
            continue;
        }
        else
        { fighters = true; }
        break;
      }

      if (fighters)
        flt.setOutOfRange(getMaster().isOutOfRange(flt));
      // Out of range, a fleet is stopped and moves one stage per turn: any order to ADRIFT1,
      // ADRIFT1 to ADRIFT2, and at ADRIFT2 it loses its hangar-rated units other than "PROB" and
      // "LDR" and returns to patrol, so three straight turns out of range cost the fighters.
      if (flt.isOutOfRange())
      {
        sbuf.append(flt.getName() + " is out of support range!!\n");
        // fleets on an automatic trade route
        if (flt.getOrders().equals(EVRConstants.O_AUTOTRADE))
        {
          getMaster().turnOffAutoTrade(flt);
        }
        else
        {
          flt.setDestination(flt.getLocation());
          flt.setCurrentSpeed(0);
          flt.setTransit(false);
        }
        if (flt.getOrders().equals(EVRConstants.O_ADRIFT2))
        {
          // lose all fighters
          Enumeration unitCopyEnum = ((Vector) flt.getUnits().
                                           clone()).elements();
          while (unitCopyEnum.hasMoreElements())
          {
            EVRUnit u = (EVRUnit) unitCopyEnum.nextElement();
            EVRSpecs specs = getMaster().getSpec(u.getType());
            if (specs.hangarRating > 0 && 
                !u.getType().equals("PROB") && !u.getType().equals("LDR"))
            {
              sbuf.append(u.getType() + " has been lost!!\n");
              flt.deleteUnit(u);
            }
          }
          flt.setOrders(EVRConstants.O_PATROL);
        }
        else if (flt.getOrders().equals(EVRConstants.O_ADRIFT1))
        { flt.setOrders(EVRConstants.O_ADRIFT2); }
        else
        { flt.setOrders(EVRConstants.O_ADRIFT1); }
      }
      else
      {
        // Back in range, an adrift fleet returns to patrol.
        if (!flt.isOutOfRange() && 
             (flt.getOrders().equals(EVRConstants.O_ADRIFT2) || 
              flt.getOrders().equals(EVRConstants.O_ADRIFT1)))
        {
          flt.setOrders(EVRConstants.O_PATROL);
          sbuf.append(flt.getName() + " is now in support range!!\n");
        }
      }
    }
    System.out.println();
  }
  /**
   *Does support point calculations and awards for factions.
   *@param sbuf Buffer to put textual representation of results.
   */
  public void performSupportOperations(StringBuffer sbuf)
  {
    // Runs calculateSupportCheck once for each distinct allegiance among users, skipping "ADMIN",
    // "None" and controllers, and records each in m_supportedFactions.
    m_supportedFactions = new Vector();
    String currentFaction = "";

    Enumeration enumeration = getMaster().m_users.elements();
    System.out.println("SUPPORT USAGE");
    while (enumeration.hasMoreElements())
    {
      EVRUser usr = (EVRUser) enumeration.nextElement();
      String allegience = usr.getAllegience();
      if (allegience.equalsIgnoreCase("ADMIN"))
      { continue; }
      if (allegience.equalsIgnoreCase("None"))
      { continue; }
      if (allegience.startsWith("Controller"))
      { continue; }
      if (m_supportedFactions.contains(allegience))
      { continue; }
      System.out.print(".");

      // currentFaction is reset after every processed faction, so it is empty here each time and
      // every first-seen allegiance is processed at once.
      if (currentFaction.equals(""))
      {
        currentFaction = allegience;
      }

      if (currentFaction.equals(allegience))
      {
        sbuf.append("Beginning support calculations for " + allegience + "...\n");
        sbuf.append(calculateSupportCheck(allegience));
        m_supportedFactions.addElement(allegience);
        currentFaction = "";
      }
    }
    System.out.println();
  }


  /**
   *Performs and records the trade commands for each fleet.
   *@param sbuf Buffer to put textual representation of results.
   */
  public void performTradeOperations(StringBuffer sbuf)
  {
    // Loads and unloads trade goods for every visible fleet and awards victory points, saving
    // affected users at the end. Auto-trade fleets take their action from their route step; others
    // act by orders, load-trade loading and unload-trade or patrol unloading. Capacity used at
    // each partner is tracked by unit ID in loadPoints and unloadPoints, so fleets trading with
    // one planet share it.
    Hashtable loadPoints = new Hashtable();
    Hashtable unloadPoints = new Hashtable();
    Vector loadTargets = null;
    Vector unloadTargets = null;
    EVRUnit ship=null;
    EVRUnit loadee=null;
    EVRUnit unloadee=null;
    EVRSpecs specs=null;
    Vector affectedUsers = new Vector();

    Vector v = getMaster().getVisibleFleets();
    Enumeration enumera = v.elements();
    System.out.println("TRADE OPERATIONS");
    while (enumera.hasMoreElements())
    {
      EVRFleet flt = (EVRFleet) enumera.nextElement();

      boolean autoload = false;
      boolean autounload = false;
      int autoamount = 0;

      // fleets on an automatic trade route
      if (flt.getOrders().equals(EVRConstants.O_AUTOTRADE))
      {
        sbuf.append("checking autotrade route for FLT: " + flt.getName() +
                    " owned by " + flt.getCommander() +
                    " at (" + flt.getLocation().x + "," +
                    flt.getLocation().y + ")...\n");
        // A Point step in transit only logs; arriving at the point advances the step, and an
        // unload follow-up runs this turn while a load follow-up waits until next turn. An Integer
        // step is negative to unload and non-negative to load that many units.
        int step = flt.getSpecialAmt();
        Vector route = (Vector)getMaster().m_routes.get(flt.getID());
        if (route == null)
        {
          sbuf.append("no trade route assigned for this fleet\n");
          getMaster().turnOffAutoTrade(flt);
          continue;
        }
        if (step < 0 || step >= route.size())
        {
          sbuf.append("bad step number.  stopping...\n");
          getMaster().turnOffAutoTrade(flt);
          continue;
        }
        else
        {
          Object action = route.elementAt(step);
          if (action instanceof Point)
          {
            if (flt.isInTransit())
              sbuf.append("fleet is in a movement leg of the route.. moving to next...\n");
            else if (flt.getLocation().x == ((Point)action).x && 
                     flt.getLocation().y == ((Point)action).y )
            {
              sbuf.append("fleet has arrived.  looking for followup order...\n");
              // The step after the last wraps: with a route of 3 entries, step 2 goes back to 0.
              if (flt.getSpecialAmt() + 1 == route.size())
                flt.setSpecialAmt(0);
              else flt.setSpecialAmt(flt.getSpecialAmt() + 1);
              int followupstep = flt.getSpecialAmt();
              if (followupstep < 0 || followupstep >= route.size())
              {
                sbuf.append("bad step number.  stopping...\n");
                getMaster().turnOffAutoTrade(flt);
                continue;
              }
              else
              {
                Object followupaction = route.elementAt(followupstep);
                if (followupaction instanceof Point)
                {
                  sbuf.append("followup order is a movement order.. moving to next..\n");
                }
                else if (followupaction instanceof Integer)
                {
                  int followupamount = ((Integer)followupaction).intValue();
                  if (followupamount < 0)
                  {
                    sbuf.append("fleet looking to unload " + Math.abs(followupamount) + " trade...\n");
                    autounload = true;
                    autoamount = Math.abs(followupamount);
                  }
                  else if (followupamount >= 0)
                  {
                    sbuf.append("fleet looking to load " + followupamount + " trade.  Will have to wait until next turn...\n");
                    continue;
                  }
                }
              }
            }
          }
          else if (action instanceof Integer)
          {
            int amount = ((Integer)action).intValue();
            if (amount < 0)
            {
              sbuf.append("fleet looking to unload " + Math.abs(amount) + " trade...\n");
              autounload = true;
            }
            else if (amount >= 0)
            {
              sbuf.append("fleet looking to load " + amount + " trade...\n");
              autoload = true;
            }
            autoamount = Math.abs(amount);
          }
        }
      }
      if (!(flt.getOrders().equals(EVRConstants.O_LOAD_TRADE) ||
       autoload))
      {
        if (flt.getOrders().equals(EVRConstants.O_UNLOAD_TRADE) ||
         flt.getOrders().equals(EVRConstants.O_PATROL) ||
         autounload)
        {
          System.out.print(".");
          // With no unload partners an auto-trade fleet still advances its step and logs the
          // outcome.
          unloadTargets = getMaster().getAllUnloadTradeShips(flt);
          if (unloadTargets.size() == 0)
          {
            if (flt.getOrders().equals(EVRConstants.O_AUTOTRADE))
            {
              Vector route = (Vector)getMaster().m_routes.get(flt.getID());
              if (flt.getSpecialAmt() + 1 == route.size())
                flt.setSpecialAmt(0);
              else flt.setSpecialAmt(flt.getSpecialAmt() + 1);
              if (autoamount == 0)
                sbuf.append("efficient: unloaded all trade commanded\n");
              else sbuf.append("inefficient: was not able to unload " + autoamount + 
                " trade.  moving on to next step..\n");
            }
            continue;
          }

          Enumeration shipEnum = flt.getUnits().elements();
          boolean loadComplete = true;
          // Scans cargo ships, those with no hangar capacity and positive cargo capacity, that
          // hold goods; the scan stops after the first ship that could not unload everything.
          while (shipEnum.hasMoreElements() && loadComplete)
          {
            ship = (EVRUnit)shipEnum.nextElement();

            specs = getMaster().getSpec(ship.getType());
            if (specs.hangarCapacity != 0 || specs.cargoCapacity <= 0)
              continue;

            int trade = ship.getLoad();

            if ((trade > 0) && (trade <= specs.cargoCapacity))
            {
              loadComplete = false;
            }
            else
              continue;

            Enumeration unloadEnum = unloadTargets.elements();
            while (unloadEnum.hasMoreElements() && trade > 0)
            {
              unloadee = (EVRUnit)unloadEnum.nextElement();

              String user2 = "";
              EVRUser u2 = null;
              String id = "";
              String alleg = "";
              EVRFleet client = null;

              // the special message holds "<supplier fleet id>*<supplier allegience>"
              String msg = ship.getSpecialMsg();
              // The supplier is the commander of the visible fleet named in the message, or the
              // faction leader when that fleet is not visible; partners owned by the supplier are
              // skipped.
              StringTokenizer st = new StringTokenizer(msg,"*");
              id = st.nextToken();
              alleg = st.nextToken();

              Enumeration visEnum = getMaster().getVisibleFleets().elements();
              while (visEnum.hasMoreElements())
              {
                EVRFleet visflt = (EVRFleet) visEnum.nextElement();
                if (id.equals(visflt.getID()))
                {
                  client = visflt;
                  break;
                }
              }
              if (client != null)
              {
                user2 = client.getCommander();
                u2 = (EVRUser) getMaster().m_users.get(user2.toLowerCase());
                if (user2.equals(unloadee.getFleet().getCommander()))
                { continue; }
              }
              else
              {
                u2 = getMaster().getFactionLeader(alleg);
                if (u2 != null)
                {
                  if (u2.getUserName().equals(unloadee.getFleet().getCommander()))
                    continue;
                }
              }
                //okay, unload cargo

              int iUsed = 0;
              Integer oUsed = (Integer)unloadPoints.get(unloadee.getID());
              if (oUsed != null)
                iUsed = oUsed.intValue();

              int iUnused = 0;
              int iTotalCapacity = 0;
              int numRefineries = 0;
              // A planet accepts (special amount times 10 plus refineries times 10) times garrison
              // fraction per turn, with refineries capped at the special amount; forts, "GOLN" and
              // "EMPR" accept 0. Special amount 4 with 6 refineries at 0.75 garrison gives 80
              // times 0.75, or 60.
              if (unloadee.getType().equals("PLNT"))
              {
                Enumeration refineryEnum = unloadee.getCraft().elements();
                while (refineryEnum.hasMoreElements())
                {
                  EVRUnit craft = (EVRUnit)refineryEnum.nextElement();
                  if (craft.getType().equals("RFNRY"))
                    numRefineries++;
                }

                if (numRefineries > unloadee.getSpecialAmt())
                  numRefineries = unloadee.getSpecialAmt();

                iTotalCapacity =
                   (int)((unloadee.getSpecialAmt() * 10 + numRefineries * 10)
                         * getMaster().getGarrisonPercentage(unloadee));
              }
              else if (unloadee.getType().equals("IFRT") || unloadee.getType().equals("RFRT"))
                iTotalCapacity = unloadee.getSpecialAmt() * 0;
              else if (unloadee.getType().equals("GOLN"))
                iTotalCapacity = 0;
              else if (unloadee.getType().equals("EMPR"))
                iTotalCapacity = 0;

              iUnused = iTotalCapacity - iUsed;

              int iToUnload = ((trade < iUnused) ? trade : iUnused);
              if (flt.getOrders().equals(EVRConstants.O_AUTOTRADE))
                iToUnload = ((iToUnload < autoamount) ? iToUnload : autoamount);
              if (iToUnload < 0)
                iToUnload = 0;

              if (iToUnload > 0)
              {
                sbuf.append(ship.getType() + " " + ship.getName() + " unloads " +
                 iToUnload + " trade units to " +
                 unloadee.getType() + " " +
                 unloadee.getName() + '\n');
                ship.setLoad(ship.getLoad() - iToUnload);
                trade -= iToUnload;
                iUsed += iToUnload;
                unloadPoints.put(unloadee.getID(),new Integer(iUsed));

                String user1 = unloadee.getFleet().getCommander();
                EVRUser u1 = (EVRUser) getMaster().m_users.get(user1.toLowerCase());

                double factor = 1.0;

                if (u2 != null)
                  if (u1.getAllegience().equals(u2.getAllegience()))
                  {factor = 0.5;}

                // Receiver gets 30% and supplier 70% of the units, halved when both share an
                // allegiance, rounded: 60 units give 18 and 42, or 9 and 21 within one allegiance.
                int recVP = new Long(Math.round((iToUnload * 0.3 * factor))).intValue();
                int givVP = new Long(Math.round((iToUnload * 0.7 * factor))).intValue();

                sbuf.append(u1.getUserName() + " awarded " + recVP + " vps from receiving trade...\n");
                u1.setVictoryPts(u1.getVictoryPts() + recVP);
                if (!affectedUsers.contains(u1)) affectedUsers.addElement(u1);

                if (u2 != null)
                {
                  sbuf.append(u2.getUserName() + " awarded " + givVP + " vps from supplying trade...\n");
                  u2.setVictoryPts(u2.getVictoryPts() + givVP);
                  if (!affectedUsers.contains(u2)) affectedUsers.addElement(u2);
                }

                /******done giving confirmation for victory point awards **/

                if (ship.getLoad() == 0)
                  ship.setSpecialMsg(" ");

                if (flt.getOrders().equals(EVRConstants.O_AUTOTRADE))
                {
                  autoamount -= iToUnload;
                  if (autoamount <= 0)
                    break;
                }
              }
            }
            // An emptied hold resets the supplier message to " ", which the load branch reads as
            // having no source yet.
            if (trade == 0)
            {
              ship.setSpecialMsg(" ");
              loadComplete = true;
            }
            if (flt.getOrders().equals(EVRConstants.O_AUTOTRADE))
            {
              if (autoamount <= 0)
                break;
            }
          }
          if (loadComplete &&
              flt.getOrders().equals(EVRConstants.O_UNLOAD_TRADE))
            flt.setOrders(EVRConstants.O_PATROL);
          if (flt.getOrders().equals(EVRConstants.O_AUTOTRADE))
          {
            Vector route = (Vector)getMaster().m_routes.get(flt.getID());
            if (flt.getSpecialAmt() + 1 == route.size())
              flt.setSpecialAmt(0);
            else flt.setSpecialAmt(flt.getSpecialAmt() + 1);
            if (autoamount == 0)
              sbuf.append("efficient: unloaded all trade commanded\n");
            else sbuf.append("inefficient: was not able to unload " + autoamount + 
              " trade.  moving on to next step..\n");
          }
        }
      }
      else
      {
        System.out.print(".");
        // Loading mirrors unloading: cargo ships with free space take goods from partners until
        // full, with the same per-partner capacity formula.
        loadTargets = getMaster().getAllLoadTradeShips(flt);
        if (loadTargets.size() == 0)
        {
          if (flt.getOrders().equals(EVRConstants.O_AUTOTRADE))
          {
            Vector route = (Vector)getMaster().m_routes.get(flt.getID());
            if (flt.getSpecialAmt() + 1 == route.size())
              flt.setSpecialAmt(0);
            else flt.setSpecialAmt(flt.getSpecialAmt() + 1);
            if (autoamount == 0)
              sbuf.append("efficient: loaded all trade commanded\n");
            else sbuf.append("inefficient: was not able to load " + autoamount + 
              " trade.  moving on to next step..\n");
          }
          continue;
        }

        Enumeration shipEnum = flt.getUnits().elements();
        boolean loadComplete = true;
        while (shipEnum.hasMoreElements() && loadComplete)
        {
          ship = (EVRUnit)shipEnum.nextElement();

          specs = getMaster().getSpec(ship.getType());
          if (specs.hangarCapacity != 0 || specs.cargoCapacity <= 0)
            continue;

          int space = specs.cargoCapacity - ship.getLoad();

          if ((space > 0) && (space <= specs.cargoCapacity))
          {
            loadComplete = false;
          }
          else
            continue;

          Enumeration loadEnum = loadTargets.elements();
          while (loadEnum.hasMoreElements() && space > 0)
          {
            loadee = (EVRUnit)loadEnum.nextElement();

            // A ship already holding goods loads only from the same source: the commander of the
            // supplier fleet, or its allegiance when that fleet is not visible.
            if (!ship.getSpecialMsg().equals(" "))
            {
                String user2 = "";
                String id = "";
                String alleg = "";
                EVRFleet client = null;
                String msg = ship.getSpecialMsg();
                StringTokenizer st = new StringTokenizer(msg,"*");
                id = st.nextToken();
                alleg = st.nextToken();

                Enumeration visEnum = getMaster().getVisibleFleets().elements();
                while (visEnum.hasMoreElements())
                {
                  EVRFleet visflt = (EVRFleet) visEnum.nextElement();
                  if (id.equals(visflt.getID()))
                  {
                    client = visflt;
                    break;
                  }
                }
                if (client != null)
                {
                  user2 = client.getCommander();
                  if (!user2.equals(loadee.getFleet().getCommander()))
                    continue;
                }
                else
                {
                  if (!alleg.equals(loadee.getFleet().getAllegience()))
                    continue; 
                }
            }
            // everything seems ok: load cargo

            int iUsed = 0;
            Integer oUsed = (Integer)loadPoints.get(loadee.getID());
            if (oUsed != null)
              iUsed = oUsed.intValue();

            int iUnused = 0;
            int iTotalCapacity = 0;
            if (loadee.getType().equals("PLNT"))
            {
              int numRefineries = 0;
              Enumeration refineryEnum = loadee.getCraft().elements();
              while (refineryEnum.hasMoreElements())
              {
                EVRUnit craft = (EVRUnit)refineryEnum.nextElement();
                if (craft.getType().equals("RFNRY"))
                  numRefineries++;
              }

              if (numRefineries > loadee.getSpecialAmt())
                numRefineries = loadee.getSpecialAmt();

              iTotalCapacity =
                (int)((loadee.getSpecialAmt() * 10 + numRefineries * 10)
                      * getMaster().getGarrisonPercentage(loadee));
            }
            else if (loadee.getType().equals("IFRT") || loadee.getType().equals("RFRT"))
              iTotalCapacity = loadee.getSpecialAmt() * 0;
            else if (loadee.getType().equals("GOLN"))
              iTotalCapacity = 0;
            else if (loadee.getType().equals("EMPR"))
              iTotalCapacity = 0;

            iUnused = iTotalCapacity - iUsed;
            int iToLoad = ((space < iUnused) ? space : iUnused);
            if (flt.getOrders().equals(EVRConstants.O_AUTOTRADE))
              iToLoad = ((iToLoad < autoamount) ? iToLoad : autoamount);
            if (iToLoad < 0)
              iToLoad = 0;
            
            if (iToLoad > 0)
            {
              sbuf.append(ship.getType() + " " + ship.getName() + " loaded with " +
               iToLoad + " trade units from " +
               loadee.getType() + " " +
               loadee.getName() + '\n');
              ship.setLoad(ship.getLoad() + iToLoad);
              // Records the new source as fleet ID, "*", allegiance, for the unload branch and
              // later loads.
              ship.setSpecialMsg(loadee.getFleet().getID() + "*" + loadee.getFleet().getAllegience());

              space -= iToLoad;
              iUsed += iToLoad;
              loadPoints.put(loadee.getID(),new Integer(iUsed));

              if (flt.getOrders().equals(EVRConstants.O_AUTOTRADE))
              {
                autoamount -= iToLoad;
                if (autoamount <= 0)
                  break;
              }
            }
          }
          if (space == 0)
            loadComplete = true;
          if (flt.getOrders().equals(EVRConstants.O_AUTOTRADE))
            if (autoamount <= 0)
              break;
        }
        if (loadComplete &&
            flt.getOrders().equals(EVRConstants.O_LOAD_TRADE))
          flt.setOrders(EVRConstants.O_PATROL);
          // Advances the auto-trade step whether or not loading completed.
          if (flt.getOrders().equals(EVRConstants.O_AUTOTRADE))
          {
            Vector route = (Vector)getMaster().m_routes.get(flt.getID());
            if (flt.getSpecialAmt() + 1 == route.size())
              flt.setSpecialAmt(0);
            else flt.setSpecialAmt(flt.getSpecialAmt() + 1);
            if (autoamount == 0)
              sbuf.append("efficient: loaded all trade commanded\n");
            else sbuf.append("inefficient: was not able to load " + autoamount + 
              " trade.  moving on to next step..\n");
          }
      }
    }
    System.out.println();

    Enumeration chng = affectedUsers.elements();
    while (chng.hasMoreElements())
    {
      EVRUser chngUser = (EVRUser) chng.nextElement();
      try
      { getMaster().writeUser(chngUser, "TRADE"); }
      catch (Exception e)
      {
        System.out.println("ERROR adding victory points to " + 
                            chngUser.getUserName());
        System.out.println(e.getMessage());
      }
    }
  }
  
  /**
   *Removes trade routes whose fleet no longer exists or no longer trades automatically.
   */
  public void performTradeRouteMaintenance(StringBuffer sbuf)
  {
    // Drops routes whose fleet no longer exists or no longer has auto-trade orders.
    Enumeration enumera = getMaster().m_routes.keys();
    System.out.println("TRADE ROUTE MAINTENANCE");
    while (enumera.hasMoreElements())
    {
      String id = (String) enumera.nextElement();
      System.out.print(".");
      
      boolean found = false;
      Enumeration fleetEnum = getMaster().getAllFleets().
                                              elements();
      while (fleetEnum.hasMoreElements())
      {
        EVRFleet flt = (EVRFleet) fleetEnum.nextElement();
        if (id.equals(flt.getID()))
        {
          found = true;
          if (!flt.getOrders().equals(EVRConstants.O_AUTOTRADE))
            getMaster().m_routes.remove(id);
          break;
        }
      }
      if (found == false)
        getMaster().m_routes.remove(id);
    }
    System.out.println();
  }

	/**
	 * One-way detection of flt2's units by flt1's units. Beyond 20 squares nothing happens. On the
	 * same square flt2 is marked detected and a battle recorded when flt1's relation to flt2 is
	 * "None". Rolls run when both or neither fleet is in a harvest location, inside only at
	 * distance 0, and between open squares beyond 1 only with clear line of sight. A chance of
	 * 0.025 against a uniform draw succeeds about 2.5% of the time.
	 */
	private void processDetection(EVRFleet flt1, EVRFleet flt2) {

		int distance =
			Math.max(
				Math.abs(flt1.getLocation().x - flt2.getLocation().x),
				Math.abs(flt1.getLocation().y - flt2.getLocation().y));

		if (distance > 20)
			return;

		if (distance == 0) {
			Point battleLoc = new Point();
			battleLoc = flt1.getLocation();
			flt2.setDetected(true);
			String relation =
				getMaster().getRelation(flt1.getAllegience(), flt2.getAllegience());
			if (relation.equalsIgnoreCase("None")) {
				addBattle(battleLoc);
			}

		}

		boolean inField1 = getMaster().isAHarvestLocation(flt1.getLocation());
		boolean inField2 = getMaster().isAHarvestLocation(flt2.getLocation());

		boolean needToCheckLOS = false;
		boolean needToCheckDetection = false;

		if (inField1 == inField2) {
			if (inField1) { //both in a harvest field
				needToCheckLOS = false;
				if (distance > 0)
					needToCheckDetection = false;
				else
					needToCheckDetection = true;
			}
			else { //both not in a harvest field
				if (distance > 1)
					needToCheckLOS = true;
				else
					needToCheckLOS = false;
				needToCheckDetection = true;
			}
		}
		else {//not both in a harvest field
			needToCheckLOS = false;
			needToCheckDetection = false;
		}

		if (needToCheckLOS) { //check LOS blocking
		if (getMaster().isLOSBlocked(flt1.getLocation(), flt2.getLocation()))
			return;
		}

		for (Enumeration enumeration =
			flt1.getUnits().elements();
			enumeration.hasMoreElements();
			) {
			EVRUnit u1 = (EVRUnit) enumeration.nextElement();
			if (!needToCheckDetection)
				continue;
			for (Enumeration enumeration2 =
				flt2.getUnits().elements();
				enumeration2.hasMoreElements();
				) {

				EVRUnit u2 = (EVRUnit) enumeration2.nextElement();
				// Targets already spotted are skipped, so each unit is flagged by the first
				// observer that succeeds.
				if (u2.isDetected()) {
					continue;
				}

				double detectChance = getDetectionChance(u1, u2, distance);

				if (detectChance >= Math.random()) {
					u2.setDetected(true);
					flt2.setDetected(true);
				}

			}
		}
	}

	/**
	 * Shifts the window a quarter of its size in the arrow's direction, clamped at 0 or at
	 * mapWidth and mapHeight, keeping its size; a 12800-unit-wide window moves 3200 units.
	 * keyPressed only scrolls when zoomed in, and zooming in runs calculateZoomRatio, so the map
	 * size is set by then.
	 */
	protected void scrollMap(int direction) {
	
		double newleft,newright,newtop,newbottom;
		Rectangle zoomRect;
		if(direction == KeyEvent.VK_LEFT)
		{
			zoomRect = getZoomRect();
			newleft = z_left - zoomRect.width * .25;
			if(newleft < 0)
			{
				newleft = 0;
			}
			z_left = newleft;
			z_right = newleft + zoomRect.width;
			repaint();
		}
		else if(direction == KeyEvent.VK_UP)
		{
			zoomRect = getZoomRect();
			newtop = z_top - zoomRect.height * .25;
			if(newtop < 0)
			{
				newtop = 0;
			}
			z_top = newtop;
			z_bottom = newtop + zoomRect.height;
			repaint();
		}
		else if(direction == KeyEvent.VK_RIGHT)
		{
			zoomRect = getZoomRect();
			newright = z_right + zoomRect.width * .25;
			if(newright > mapWidth)
			{
				newright = mapWidth;
			}
			z_right = newright;
			z_left = newright - zoomRect.width;
			repaint();
		}
		else if(direction == KeyEvent.VK_DOWN)
		{
			zoomRect = getZoomRect();
			newbottom = z_bottom + zoomRect.height * .25;
			if(newbottom > mapHeight)
			{
				newbottom = mapHeight;
			}
			z_bottom = newbottom;
			z_top = newbottom - zoomRect.height;
			repaint();
		}
		
	}
		
	/**
	 * Maps a point inside overviewRect, read as a 100 by 100 percentage grid, onto the preferred
	 * size and centres the parent JViewport there, clamped so the view stays within the edges.
	 * Needs overviewRect set and a JViewport parent; a click at (50,50) inside the overview
	 * centres the view on the middle of the map.
	 */
	private void scrollMapToOverviewPoint(Point pt) {
		
		int x,y,mapX,mapY;
		x = pt.x - overviewRect.x;
		y = pt.y - overviewRect.y;
		
		mapX = (int)((x / 100.00) * getPreferredSize().width);
		mapY = (int)((y / 100.00) * getPreferredSize().height);
		
		Rectangle area = getVisibleRect();
		
		if(mapX < area.width / 2) {mapX = area.width / 2;}
		else if(mapX > getPreferredSize().width - area.width / 2) {mapX = getPreferredSize().width - area.width / 2;}
		if(mapY < area.height / 2) {mapY = area.height / 2;}
		else if(mapY > getPreferredSize().height - area.height / 2) {mapY = getPreferredSize().height - area.height / 2;}
		mapX = mapX - area.width / 2;
		mapY = mapY - area.height / 2;
		((JViewport)getParent()).setViewPosition(new Point(mapX,mapY));
			
		repaint();
	}
		
	private void selectFleet() {
		getMaster().selectFleet();
	}

	public void setDestinationMode(boolean mode) {
		destinationMode = mode;
	}
	/**
	 * Must be called before the panel is painted or receives input.
	 */
	public void setMaster(EVRFrame master) {
		m_master = master;
	}

	/**
	 * Shares the caller's vector: battles added here appear in the caller's list and the reverse.
	 */
	protected void setVisibleBattles(Vector battles) {
		m_visibleBattles = battles;
	}

	/**
	 * Builds a fresh tooltip at the cursor from the look-and-feel's tooltip colours, font and
	 * border, wrapping text at 200 pixels. It sits 20 pixels below the cursor, flips left or above
	 * when it would leave the screen, then shifts back inside the containing window. Needs
	 * mouseEvent set, as mouseMoved does before calling.
	 */
	private void showTipWindow() {

		Point screenLocation = getLocationOnScreen();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Point location = new Point();
		hideTipWindow();
		tip = new JTextArea(toolTipText);
		tip.setEditable(false);
		tip.setBackground((Color) UIManager.get("ToolTip.background"));
		tip.setForeground((Color) UIManager.get("ToolTip.foreground"));
		tip.setFont((Font) UIManager.get("ToolTip.font"));
		tip.setBorder((Border) UIManager.get("ToolTip.border"));
		Dimension size = tip.getPreferredSize();
		int width = size.width < 200 ? size.width : 200;
		// Fixing the width before enabling word wrap makes the next getPreferredSize report the
		// wrapped height for that width.
		tip.setSize(width, 10);
		tip.setLineWrap(true);
		tip.setWrapStyleWord(true);
		size = tip.getPreferredSize();
		tip.setSize(size);
		tipWindow = new EVRJPanelPopup(tip, size);
		location.x = screenLocation.x + mouseEvent.getX();
		location.y = screenLocation.y + mouseEvent.getY() + 20;
		if (location.x + size.width > screenSize.width) {
			location.x -= size.width;
		}
		if (location.y + size.height > screenSize.height) {
			location.y -= (size.height + 20);
		}

		if (popupRect == null)
			popupRect = new Rectangle();
		popupRect.setBounds(
			location.x,
			location.y,
			tipWindow.getBounds().width,
			tipWindow.getBounds().height);
		int y = getPopupFitHeight(popupRect, this);
		int x = getPopupFitWidth(popupRect, this);
		// Only positive overflows move the popup; zero or negative adjustments leave it in place.
		if (y > 0) {
			location.y -= y;
		}
		if (x > 0) {
			location.x -= x;
		}
		tipWindow.show(this, location.x, location.y);

	}

	/**
	 * Zooms in about the centre by handing calculateZoomRatio the middle half of the panel, a
	 * magnification of 2: an 800 by 600 panel uses (200,150) to (600,450), doubling m_zoom.
	 * calculateZoomRatio still refuses results above 200.
	 */
	protected void zoomIn() {
		if(m_zoom >  MAX_ZOOM)
		{
			return;
		}
		int left = (int) (0.25 * getWidth());
		int right = (int) (0.75 * getWidth());
		int top = (int) (0.25 * getHeight());
		int bottom = (int) (0.75 * getHeight());
		anchorPoint = new Point(left, top);
		releasePoint = new Point(right, bottom);
		calculateZoomRatio();
		repaint();
	}

	/**
	 * Zooms out about the centre with a rectangle twice the panel's size reaching half a panel
	 * beyond each edge, a magnification of 0.5 that halves m_zoom; results below the minimum snap
	 * back to the full map.
	 */
	protected void zoomOut() {
		if (m_zoom == MIN_ZOOM) {
			return;
		}
		int left = (int)(0.00-0.50 * getWidth());
		int right = (int)(1.50 * getWidth());
		int top = (int)(0.00-0.50 * getHeight());
		int bottom = (int)(1.50 * getHeight());
		anchorPoint = new Point(left, top);
		releasePoint = new Point(right, bottom);
		calculateZoomRatio();
		repaint();
	}
}
