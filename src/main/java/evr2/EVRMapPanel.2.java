package evr2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.event.MouseInputListener;

public class EVRMapPanel extends JPanel implements MouseInputListener, KeyListener, ItemListener {

	protected String m_allegience = "";
	protected Hashtable m_battles = new Hashtable();
	protected Vector m_visibleBattles;

	protected Hashtable m_workLocations = new Hashtable();	
	private boolean destinationMode;
	protected boolean resourceMode = false;
	protected boolean viewNPCMode = false;
	protected boolean viewAllegienceMode = false;
	protected String viewAllegience = "";

	private boolean paintGrid = false;
	private boolean paintOverview;
	private Rectangle overviewRect;

	//Current mouse position on the map
	protected Point screenLoc;
	//Mouse drag anchore point
	private Point anchorPoint;
	//Mouse drag release point
	private Point releasePoint;
	//Currently in drag mode?
	private boolean dragMode = false;

	/**
	 * Equals 1/64, so Escape sets the view to 64 map units per screen pixel. The zoom label shows
	 * m_zoom * 64 and only appears above this level.
	 */
	private double MIN_ZOOM = 0.015625;
	//current zoom level
	private double m_zoom = MIN_ZOOM;
	//current view area bounds
	private double z_left = 0;
	private double z_right = 0;
	private double z_top = 0;
	private double z_bottom = 0;

	protected EVRFleet selectedFleet;

	private EVRJPanelPopup tipWindow;
	private JTextArea tip;
	private Rectangle popupFrameRect = null;

	private MouseEvent mouseEvent;

	/**
	 * Cycles through the user's fleets. It selects the fleet after the current one, or wraps to
	 * the first one when the current is last or not in the list. With no selection it takes the
	 * first fleet. An empty list, or a list holding only the selected fleet, leaves the selection
	 * unchanged.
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
	 * Same cycling as getNextMyFleet, but only over NPC fleets whose orders are "0". Fleets with
	 * other orders are skipped even when selected.
	 */
	protected void getNextWorkLocation() {
		Vector flts = getMaster().getNPCFleets();
		java.util.Enumeration enumeration = flts.elements();
		EVRFleet flt = null;
		EVRFleet firstSelected = null;
		boolean selectNext = false;

		while (enumeration.hasMoreElements()) {
			flt = (EVRFleet) enumeration.nextElement();
			if (flt.getOrders().equals("0")) {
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
	 * Walks up to the first enclosing top-level container. Applets and internal frames are
	 * measured on screen because their bounds are relative to their parent. Returns 0 when no such
	 * container is found.
	 */
	private int getPopupFitHeight(final Rectangle popupRectInScreen, final Component invoker) {

		if (invoker != null) {
			Container parent = invoker.getParent();
			while (parent != null) {
				if ((parent instanceof JFrame) || (parent instanceof JDialog)
						|| (parent instanceof JWindow)) {
					return getHeightAdjust(parent.getBounds(), popupRectInScreen);
				} else if ((parent instanceof JApplet)|| (parent instanceof JInternalFrame)) {
					// popupFrameRect is reused between calls rather than reallocated.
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
	 * Inverse of getZoomPosition: real = screen / m_zoom + view origin. With m_zoom 0.5 and z_left
	 * 100, screen x 40 maps to 40 / 0.5 + 100 = 180.
	 */
	protected Point getRealPosition(Point zoomPosition) {
		double x = new Double(zoomPosition.x).doubleValue();
		double y = new Double(zoomPosition.y).doubleValue();

		int realx = new Long(Math.round((x / m_zoom) + z_left)).intValue();
		int realy = new Long(Math.round((y / m_zoom) + z_top)).intValue();

		return new Point(realx, realy);
	}

	/**
	 * Returns 0 when the popup fits horizontally inside the frame. Otherwise it returns how far
	 * the popup's right edge passes the frame's right edge, plus a 5 px margin.
	 */
	private int getWidthAdjust(Rectangle a, Rectangle b) {
		if ((b.x >= a.x) && ((b.x+b.width) <= (a.x+a.width)))
			return 0;

		return (b.x+b.width) - (a.x+a.width) + 5;
	}

	/**
	 * Real to screen: (real - view origin) * m_zoom, so real x 180 gives (180 - 100) * 0.5 = 40
	 * back.
	 */
	private Point getZoomPosition(Point realPosition) {
		double x = new Double(realPosition.x).doubleValue();
		double y = new Double(realPosition.y).doubleValue();

		int zoomx = new Long(Math.round((x - z_left) * m_zoom)).intValue();
		int zoomy = new Long(Math.round((y - z_top) * m_zoom)).intValue();

		return new Point(zoomx, zoomy);
	}

	protected Rectangle getZoomRect() {
		int width = (int) (z_right - z_left);
		int height = (int) (z_bottom - z_top);
		if (width < 2) width = 2;
		if (height < 2) height = 2;
		return new Rectangle((int) z_left, (int) z_top, width, height);
	}

	public void hideTipWindow() {
		if (tipWindow != null) {
			tipWindow.setVisible(false);
			tipWindow = null;
		}
		if (tip != null) {
			// Uninstalls the text area's UI before the reference is dropped.
			tip.getUI().uninstallUI(tip);
		}
		tip = null;
	}

	protected boolean isDestinationMode() {
		return destinationMode;
	}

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
				// Hiding the overview also discards the stored overview rectangle.
				overviewRect = null;
			}
		}
		repaint();
	}

	public void keyPressed(KeyEvent evt) {
		// Scrolling is only possible when zoomed in, since the minimum zoom already shows the
		// whole view.
		if (m_zoom > MIN_ZOOM)
			scrollMap(evt.getKeyCode());

		// this is for moving a fleet.
		if (evt.getKeyCode() == KeyEvent.VK_F1 && selectedFleet != null) {
			// Orders are allowed for the fleet's commander, for admin, or for a Controller whose
			// subordinate commands the fleet.
			if (selectedFleet.getCommander().equalsIgnoreCase(getMaster().m_user.getUserName()) || getMaster().m_user.getAllegience().equalsIgnoreCase("admin") ||
					(getMaster().m_user.getAllegience().startsWith("Controller") && getMaster().thisIsASubordinate(getMaster().m_user.getUserName(),selectedFleet.getCommander()))) {

				if (selectedFleet.getOrders().equals("18")) {
					getMaster().fldStatus.setText("MOVE UNIT FAILED:  You cannot give orders to reinforcements, sir.");
					return;
				}
				// A stopped fleet is started at its maximum speed. Orders become "2" above speed
				// 1, "1" at exactly 1, and a maximum of 0 rejects the move.
				if (selectedFleet.getCurrentSpeed() == 0) {
					int max = getMaster().getMaxSpeed(selectedFleet);
					if (max > 1) {
						selectedFleet.setCurrentSpeed(max);
						selectedFleet.setOrders("2");
					}
					else if (max == 1) {
						selectedFleet.setCurrentSpeed(max);
						selectedFleet.setOrders("1");
					}
					else {
						getMaster().fldStatus.setText("MOVE UNIT FAILED:  This unit cannot enter hyperspace, sir.");
						return;
					}
				}
				else {
					if (selectedFleet.isInTransit()) {
						getMaster().fldStatus.setText("MOVE UNIT FAILED:  You cannot give orders to a fleet already in hyperspace, sir.");
						return;
					}
					int max = getMaster().getMaxSpeed(selectedFleet);
					// A moving fleet is clamped to its current maximum before its orders are
					// chosen, so a speed of 1 gets orders "1" even when more is allowed.
					if (selectedFleet.getCurrentSpeed() > max)
						selectedFleet.setCurrentSpeed(max);

					if (max > 1) {
						if (selectedFleet.getCurrentSpeed() == 1)
							selectedFleet.setOrders("1");
						else
							selectedFleet.setOrders("2");
					}
					else if (max == 1) {		
						selectedFleet.setOrders("1");
					}
					else {
						getMaster().fldStatus.setText("MOVE UNIT FAILED:  This unit cannot enter hyperspace, sir.");
						return;			
					}
				}
				setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
				// The next non-right click in mousePressed sets the destination. A right click or
				// leaving the panel cancels it.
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
			// The first Escape resets to the full view. A second Escape, already at minimum zoom,
			// clears the unit tree selection.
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
			// The detection level only steps up while the current length is below 15000. Stepping
			// down only happens while it is above 5.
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

	public void mouseExited(MouseEvent event) {
		mouseEvent = null;
		screenLoc = null;
		destinationMode = false;
		dragMode = false;
		repaint();
	}

	public void mouseMoved(MouseEvent event) {
		screenLoc = event.getPoint();
		repaint();
	}

	public void mousePressed(MouseEvent event) {
		getMaster().hideAllPanels();

		if (destinationMode) {
			// getModifiers must equal the mask exactly, so a click with Shift or Ctrl held matches
			// neither branch here or below.
			if (event.getModifiers() == MouseEvent.BUTTON3_MASK) {
				destinationMode = false;
			}
			else {
				// The click is stored in real map coordinates, not screen pixels.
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
		// Keeps keyboard focus on the map so the shortcuts in keyTyped and keyPressed keep working
		// after a click.
		requestFocus();
	}

	public void mouseReleased(MouseEvent e) {
		getMaster().hideAllPanels();

		screenLoc = e.getPoint();
		if (dragMode) {
			releasePoint = e.getPoint();
			dragMode = false;
			// The drag rectangle from anchorPoint to releasePoint drives the new zoom, so
			// releasePoint must be set first.
			calculateZoomRatio();
			repaint();
		}
		else if (e.getModifiers() == MouseEvent.BUTTON3_MASK && selectedFleet != null) {
			// Admin never counts as in command. Admin gets the full fleet panel when the fleet
			// matches the active NPC or allegiance view, or when neither view is on. Everyone else
			// gets the enemy panel.
			boolean inCmd = !m_allegience.equalsIgnoreCase("admin") && getMaster().getChainOfCommandFleets().contains(selectedFleet);
			if (inCmd || 
					(m_allegience.equalsIgnoreCase("admin") && (
							(selectedFleet.getAllegience().endsWith("N") && viewNPCMode) || 
							(selectedFleet.getAllegience().equals(viewAllegience) && viewAllegienceMode) ||
							(!viewNPCMode && !viewAllegienceMode)))) {
				Point pt = getZoomPosition(selectedFleet.getLocation());
				int size;
				// The hit box grows with zoom: 2 to 8 px below zoom 1, a fixed 11 px up to zoom
				// 11, then the zoom itself. At zoom 0.3 this is a 6 px box centred on the fleet.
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
					// Panel position is made relative to the master window and raised 20 px above
					// the pointer.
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


	protected void paintBattles(Graphics g) {
		// Holds Points in real map coordinates. Nothing is drawn until it is set.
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
		// Battle circles are 5 px wider than a fleet below zoom 1 and 20 px wider above it. At
		// zoom 2 that is 2 + 20 = 22 px.
		int btlSize = size+((m_zoom<1)?5:20);
		while (enumeration.hasMoreElements()) {
			Point battleLoc = (Point)enumeration.nextElement();
			Point loc = getZoomPosition(battleLoc);
			g.drawOval(loc.x-(btlSize/2), loc.y-(btlSize/2), btlSize, btlSize);
		}
	}

	protected void paintComponent(Graphics g) {
		// Any child components added during the previous paint are dropped before drawing.
		removeAll();

		super.paintComponent(g);

		Vector flts = getMaster().getVisibleFleets();
		java.util.Enumeration keys = flts.elements();
		getZoomRect();


		// Grid lines are only drawn once zoomed in past 4.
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

			if ((viewNPCMode || viewAllegienceMode || m_allegience.startsWith("Controller"))) {
				Enumeration wk = m_workLocations.keys();
				while (wk.hasMoreElements()) {
					String sLoc = ((String) wk.nextElement()).trim();
					// Keys are "x,y" map coordinates and values are counts kept as strings. An
					// entry of "0" is not drawn.
					String sVp = ((String) m_workLocations.get(sLoc));
					if (!sVp.equals("0")) {
						int comma = sLoc.indexOf(",");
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
					
						// Work-location rings are 10 px wider than a fleet below zoom 1 and 30 px
						// wider above it.
						int alertsize = size+((m_zoom<1)?10:30);
						// Colour bands: under 250 blue, under 1000 green, under 10000 orange,
						// otherwise red.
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
			// The label is relative to the minimum zoom, so m_zoom 0.0625 reads "X 4.00".
			String text = new StringBuffer("X ").append(nf.format(m_zoom * (1 / MIN_ZOOM))).toString();
			g.drawString(text, rect.width - 60, 13);
		}
		if (screenLoc != null) {
			Rectangle rect = getVisibleRect();
			g.setColor(Color.blue);

			g.drawRect(rect.x + 1, rect.y + 1, 80, 15);
			Point sLoc = getRealPosition(screenLoc);
			String text = new StringBuffer(" ").append(Integer.toString(sLoc.x)).append(",")
					.append(Integer.toString(sLoc.y)).toString();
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
				// min and abs keep the rectangle valid when dragging up or to the left.
				g.drawRect(Math.min(anchorPoint.x, screenLoc.x), Math.min(anchorPoint.y, screenLoc.y),
						Math.abs(anchorPoint.x - screenLoc.x), Math.abs(anchorPoint.y - screenLoc.y));
			}
		}

		// Battles are drawn last so their circles sit on top of everything else.
		paintBattles(g);
	}
}
