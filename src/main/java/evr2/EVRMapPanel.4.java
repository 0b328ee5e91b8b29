package evr2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

@SuppressWarnings({"unused","unchecked"})
public class EVRMapPanel extends JPanel implements MouseInputListener, KeyListener, ItemListener
{
	//	member variables

	protected		String				m_allegience = "";
	protected		Hashtable			m_icons = new Hashtable();
	private			double				MIN_ZOOM=	0.015625;
	private			double				m_zoom=		MIN_ZOOM;
	protected		EVRFleet			selectedFleet;

	protected void paintResourceFields(Graphics g)
	{
		Vector	visibleResources = getMaster().m_visibleResources;

		if(visibleResources == null) return;

		Enumeration	enumeration = visibleResources.elements();
		Point		lowerRight;
		Hashtable	res;
		// Icon side in pixels: 1 below zoom 1, where the def_size squares are used; at least 11 up
		// to zoom 11; above that the zoom truncated, e.g. zoom 16.7 gives 16.
		int size = m_zoom<1? 1:m_zoom<11? 11:(int)m_zoom;
		int def_size = 0;
		if(size==1) 
		{
			// def_size is half the side of the square, so zoom 0.3 draws a 6x6 square.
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
				// Below zoom 1 size is 1, so size/2 is 0 and the label sits 5 px right of the
				// centre. Amounts are hidden at the lowest zoom.
				if(m_zoom>=2*MIN_ZOOM) g.drawString(amount+"",lowerRight.x+size/2+5,lowerRight.y-size/2);
			}
		}
	}

	protected void paintSelectedFleet(Graphics g)
	{
		g.setColor(Color.green);
		// selectedFleet must be set before this is called.
		Point		loc = getZoomPosition(selectedFleet.getLocation());
		int x = loc.x;
		int y = loc.y;
		getMaster().determineFleetType(selectedFleet);

		// Same steps as the resource and star markers, plus a margin so the box clears the icon.
		// For example, zoom 0.3 gives 6+2=8 and zoom 20 gives 20+6=26.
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

		// Alliance needs "Ally" in both directions. A one-sided relation does not count.
		if(selectedFleet.getOrders().equals("0"))//planet
        {
			if(!selectedFleet.getAllegience().equalsIgnoreCase(m_allegience))
			{
				String	relation1 = getMaster().getRelation(selectedFleet.getAllegience(),m_allegience);
				String	relation2 = getMaster().getRelation(m_allegience,selectedFleet.getAllegience());

				alliedPlanet = relation1.equals("Ally") && relation2.equals("Ally");
			}
		}

		// Range boxes are shown only to the owner, a mutual ally of a planet, ADMIN, or a
		// Controller whose subordinate commands the fleet.
		if(selectedFleet.getAllegience().equalsIgnoreCase(m_allegience) || alliedPlanet ||
			getMaster().m_user.getAllegience().equalsIgnoreCase("ADMIN") ||
			(getMaster().m_user.getAllegience().startsWith("Controller") &&
			 getMaster().thisIsASubordinate(getMaster().m_user.getUserName(),selectedFleet.getCommander())))
		{
			int suprng = getMaster().getSupportRange(selectedFleet);
			if(suprng>0) 
			{
				// Half-width in pixels covers the range plus half a cell, e.g. range 3 at zoom 4
				// gives (3+0.5)*4 = 14.
				suprng = (int)((suprng+0.5)*m_zoom);
				g.setColor(new Color(128,255,255));
				g.drawRect(loc.x-suprng,loc.y-suprng,2*suprng,2*suprng);
			}
			double detrng = getMaster().getDetectionRange(selectedFleet);
			if(detrng>0)
			{
				detrng = ((int)detrng+0.5)*m_zoom;
				// The detection box and target size label need zoom above 4 and a box wider than
				// one cell.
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

	public		void		performConfirmationSearch(EVRFleet	flt)
	{
		// These fleets keep their current detected flag.
		if(flt.getOrders().equals("18") || flt.isInTransit() || flt.getUnits().size()==0) return;

		Vector	flts = getMaster().getAlliedFleets();
		boolean	fleetdetected = false;
		EVRUnit	u1,u2;

		Enumeration shipenum = flt.getUnits().elements();
		while(shipenum.hasMoreElements())
		{
			u1 = (EVRUnit)shipenum.nextElement();
			// Only units already marked detected are rechecked. A unit that is not detected is
			// never set detected here.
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
							flt2.getOrders().equals("18")) continue;

						// Chebyshev distance: from (0,0) to (3,5) is 5.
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
						// Either fleet on a harvest location skips flt2 entirely. Otherwise line
						// of sight is checked only beyond distance 1.
						if(needToCheck && distance>1 && getMaster().isLOSBlocked(flt.getLocation(),flt2.getLocation()) || !needToCheck) continue;

						Enumeration	enum2 = flt2.getUnits().elements();
						while(enum2.hasMoreElements())
						{
							u2 = (EVRUnit)enum2.nextElement();
							detectChance = getDetectionChance(u2,u1,distance);

							// One observing unit with a chance of 0.25 or more confirms the ship.
							if(detectChance >= 0.25)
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

		// The fleet stays detected only if at least one unit was confirmed.
		if(fleetdetected)
		{
			flt.setDetected(true);
		}
		else
		{
			flt.setDetected(false);
		}
	}

	public		void		performFortExpansion(StringBuffer	sbuf)
	{
		Vector	flts = getMaster().getVisibleFleets();
		EVRFleet flt;
		Enumeration enumeration = flts.elements();

		System.out.println("FORT EXPANSION");

		while(enumeration.hasMoreElements())
		{
			flt = (EVRFleet)enumeration.nextElement();
			if(flt.getOrders().equals("18") || flt.isInTransit()) continue;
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
						// Any fort here with a level above 1 stops this one from growing.
						if(other.getSpecialAmt()>1)	firstHere = false;
					}

					int buildlevel = ship.getSpecialAmt();
					// Levels of 10 or more are left unchanged. Below 1 starts at 1, the first fort
					// grows by one (3 becomes 4), and any other fort drops back to 1.
					if(buildlevel < 10)
					{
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
					// Forts off a harvest location always reset to level 1.
					ship.setSpecialAmt(1);
				}
			}
		}
		System.out.println();
	}
}
