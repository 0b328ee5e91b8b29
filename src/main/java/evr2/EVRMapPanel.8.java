package evr2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.MouseInputListener;

public class EVRMapPanel
	extends JPanel
	implements MouseInputListener, KeyListener, ItemListener {

	public static int MAX_ZOOM = 10000;

	private EVRFrame m_master = null;

	protected Vector m_visibleBattles;
	private boolean destinationMode;
	private Rectangle overviewRect;
	private Point anchorPoint;
	private Point releasePoint;

	protected int mapWidth = 0;
	protected int mapHeight = 0;

	private double MIN_ZOOM = 0.015625;
	private double m_zoom = MIN_ZOOM;
	private double z_left = 0.0;
	private double z_right = 0.0;
	private double z_top = 0.0;
	private double z_bottom = 0.0;

	private EVRJPanelPopup tipWindow;
	private String toolTipText;
	private JTextArea tip;
	private Rectangle popupRect = null;
	private MouseEvent mouseEvent;

	/**
	 * Distance is the larger of the x and y gaps, e.g. (3,5) and (7,6) give 4. Fleets more than 20
	 * apart never interact.
	 */
	private void processDetection(EVRFleet flt1, EVRFleet flt2) {

		int distance =
			Math.max(
				Math.abs(flt1.getLocation().x - flt2.getLocation().x),
				Math.abs(flt1.getLocation().y - flt2.getLocation().y));

		if (distance > 20)
			return;

		// Sharing a location always marks the second fleet detected, and adds a battle when the
		// relation is "None".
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

		// A fleet inside a harvest field and one outside never detect each other. Two fleets in
		// fields detect only on the same spot. Two fleets outside fields detect at any range up to
		// 20, with line of sight checked beyond distance 1.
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
				// Units already detected are skipped, so each unit is marked at most once.
				if (u2.isDetected()) {
					continue;
				}

				double detectChance = getDetectionChance(u1, u2, distance);

				// Math.random() is in [0,1), so a chance of 1 or more always detects.
				if (detectChance >= Math.random()) {
					u2.setDetected(true);
					flt2.setDetected(true);
				}

			}
		}
	}

	/**
	 * Each step moves the view by a quarter of its size and keeps that size. With width 400 and
	 * z_left 50, newleft is clamped to 0 and z_right becomes 400.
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
	 * The overview is treated as 100 units per side, e.g. x = 50 on a 2000-wide map gives mapX
	 * 1000. The point is then clamped so the centred view stays on the map. The parent must be a
	 * JViewport.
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
	public void setMaster(EVRFrame master) {
		m_master = master;
	}

	protected void setVisibleBattles(Vector battles) {
		m_visibleBattles = battles;
	}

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
		// Width is capped at 200 before line wrap is turned on, so the second size call gives the
		// wrapped height.
		int width = size.width < 200 ? size.width : 200;
		tip.setSize(width, 10);
		tip.setLineWrap(true);
		tip.setWrapStyleWord(true);
		size = tip.getPreferredSize();
		tip.setSize(size);
		tipWindow = new EVRJPanelPopup(tip, size);
		location.x = screenLocation.x + mouseEvent.getX();
		location.y = screenLocation.y + mouseEvent.getY() + 20;
		// The tip flips left or above the cursor when it would pass the screen edge.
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
		if (y > 0) {
			location.y -= y;
		}
		if (x > 0) {
			location.x -= x;
		}
		tipWindow.show(this, location.x, location.y);

	}

	protected void zoomIn() {
		if(m_zoom >  MAX_ZOOM)
		{
			return;
		}
		// Selects the middle half of the panel, e.g. width 800 gives 200 to 600.
		int left = (int) (0.25 * getWidth());
		int right = (int) (0.75 * getWidth());
		int top = (int) (0.25 * getHeight());
		int bottom = (int) (0.75 * getHeight());
		anchorPoint = new Point(left, top);
		releasePoint = new Point(right, bottom);
		calculateZoomRatio();
		repaint();
	}

	protected void zoomOut() {
		if (m_zoom == MIN_ZOOM) {
			return;
		}
		// Selects a box twice the panel size around it, e.g. width 800 gives -400 to 1200.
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
