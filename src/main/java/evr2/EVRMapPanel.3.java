package evr2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

/**
 * EVRMapPanel is the panel used to draw the map.
 */

public class EVRMapPanel extends JPanel implements MouseInputListener, KeyListener, ItemListener {

	/**
	 * Paints the destination line for the selected fleet
	 * to the current mouse location.
	 */
	public void paintDestinationLine(Graphics graphics) {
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

			// The line runs from the fleet's screen position (x, y) to the mouse position (dx,
			// dy), and only the part inside the clip rectangle is kept.
			int rise = dy - y;
			int run = dx - x;

			// Horizontal and vertical lines are handled separately because the slope ratios below
			// would divide by zero.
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

				// A lone inside endpoint becomes the start, and the single edge crossing found
				// below becomes the end.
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

				// An edge gets -1 when both endpoints lie on the same side of it; otherwise the
				// crossing is found by interpolation. For example, (0,0) to (100,50) with rx = 20
				// gives il = 0 + 20 * 0.5 = 10.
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

				// A crossing counts only if it falls strictly inside the span of that edge.
				if (il > ry && il < ry + rh)
					left = true;
				if (ir > ry && ir < ry + rh)
					right = true;
				if (it > rx && it < rx + rw)
					top = true;
				if (ib > rx && ib < rx + rw)
					bottom = true;

				// Two crossings mean both endpoints are outside, so both ends of the segment are
				// replaced. One crossing keeps the inside endpoint as the start.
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

			// The destination marker is drawn only when a segment of non-zero length remains after
			// clipping.
			if (startx != endx || starty != endy) {
				graphics.drawOval(dx - 3, dy - 3, 6, 6);
			}
			spd = selectedFleet.getCurrentSpeed();
			Point to = getRealPosition(endPoint);
			// Distance is the larger of the two axis deltas, so a diagonal step costs the same as
			// a straight one.
			int dist = Math.max(Math.abs(selectedFleet.getLocation().x - to.x),
					Math.abs(selectedFleet.getLocation().y - to.y));
			String text = "";
			if (spd >= 1) {
				// The travel time is rounded up to one decimal place. For example, distance 7 at
				// speed 3 is 2.333, which formats as "2.3"; that is below 2.333, so the label
				// becomes "2.4h".
				double time = (double) dist / (double) spd;
				NumberFormat nf = NumberFormat.getInstance(Locale.US);
				nf.setMaximumFractionDigits(1);
				nf.setMinimumFractionDigits(1);
				nf.setMinimumIntegerDigits(1);
				text = nf.format(time);
				// Grouping commas are removed so that values such as "1,234.5" can be parsed.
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
		int groupType = getMaster().determineFleetType(fleet);
		String allegience = fleet.getAllegience().toLowerCase();
		boolean unknown = false;
		boolean belongsToUser = false;
		Color baseColor;
		if (getMaster().getChainOfCommandFleets().contains(fleet)) {
			belongsToUser = true;
		}
		// Unknown fleets are always dark gray. For the other factions, fleets of the viewer's own
		// allegiance or chain of command get the bright shade and all others get the darker shade.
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
		if (fleet.getOrders().equals("10")) {
			// Gravity Point
			int gravsize = (int) (m_zoom * 3.0);
			graphics.setColor(Color.yellow);
			graphics.drawOval(loc.x - gravsize / 2, loc.y - gravsize / 2, gravsize, gravsize);
		}
		if (fleet.getOrders().equals("11") || fleet.getOrders().equals("12")) {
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
			driftsize *= 4;
			graphics.setColor(Color.white);
			graphics.drawOval(loc.x - driftsize / 2, loc.y - driftsize / 2, driftsize, driftsize);
		}
		String alleg = fleet.getAllegience().toLowerCase();
		// Icon size: 11 px for zooms from 1 up to 11, and the truncated zoom above that. Below
		// zoom 1, icons are not used.
		int size = 1;
		if (m_zoom < 1.0) {
			size = 1;
		} else if (m_zoom < 11.0) {
			size = 11;
		} else {
			size = (int) m_zoom;
		}
		// The half-size of the plain square drawn below zoom 1. For example, zoom 0.3 gives 3,
		// which draws a 6x6 square.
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
		// The route is shown for the user's own chain of command, or for an admin outside NPC and
		// allegiance view, and only while the fleet is away from its destination.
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
			// In destination mode, paintDestinationLine draws the selected fleet's line to the
			// mouse instead of this one.
			if (!(fleet == selectedFleet && isDestinationMode())) {
				graphics.drawLine(startx, starty, endx, endy);

				if (startx != endx || starty != endy) {
					graphics.drawOval(dx - 3, dy - 3, 6, 6);
				}
				int spd = fleet.getCurrentSpeed();
				// This uses the same Chebyshev distance and round-up ETA as paintDestinationLine,
				// measured here to the fleet's stored destination.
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
		// The icon key prefix is the first "_"-separated token of the allegiance, with "_enemy"
		// appended when the fleet is not the user's own. For example, this gives
		// "imperial_enemy_planet.gif".
		String side = "";
		if (unknown) {
			side = "unknown";
		} else {
			StringTokenizer tokenizer = new StringTokenizer(alleg, "_");
			// nextToken throws if the allegiance is empty or consists only of underscores.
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
			if (m_zoom >= 1.0) {
				ImageIcon icon = (ImageIcon) m_icons.get(side + "_planet.gif");
				if (icon != null) {
					graphics.drawImage(icon.getImage(), loc.x - size / 2, loc.y - size / 2, size, size, this);
				} else {
					graphics.fillRect(loc.x - size / 2, loc.y - size / 2, size, size);
				}
				// The planet name is taken from the first PLNT unit, with any "PERM:" prefix
				// stripped. It stays empty if no such unit exists.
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
				// Below zoom 1, planet names appear only from twice the minimum zoom upward.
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
		if (supportRangeMode) {
			// A fleet with orders "0" of another allegiance counts as allied only if each side
			// reports the other as "Ally".
			if (fleet.getOrders().equals("0") && !fleet.getAllegience().equalsIgnoreCase(m_allegience)) {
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
							getMaster().m_user.getUserName(), selectedFleet.getCommander()))) {
				int suprng = getMaster().getSupportRange(fleet);
				if (suprng > 0) {
					// The square's half-side is the range plus half a cell, scaled by zoom. For
					// example, range 2 at zoom 4 gives 10 px, which draws a 20x20 square.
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
		Rectangle drawHere = graphics.getClipBounds();
		graphics.setColor(new Color(65, 65, 65));
		int nextValue;
		int prevValue;
		Point testPt;
		Point resultPt;

		// -1 marks that no previous coordinate has been recorded yet, so the first pixel only
		// seeds prevValue.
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
	 * The minimum zoom is 1/64.
	 */
	private double MIN_ZOOM = 0.015625;
	private double m_zoom = MIN_ZOOM;

	protected String m_allegience = "";
	protected Hashtable m_icons = new Hashtable();
	protected Point screenLoc;
	protected EVRFleet selectedFleet;
	protected boolean viewNPCMode = false;
	protected boolean viewAllegienceMode = false;
	protected boolean supportRangeMode = false;
}
