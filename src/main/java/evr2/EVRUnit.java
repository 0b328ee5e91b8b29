/*
 * Models a unit that sits in a fleet or is carried by another unit, and can itself carry craft.
 * Almost every setter calls update(), which passes the change up the parent chain to the carrying
 * unit or the EVRFleet, so a fleet hears of changes in any unit it holds. addCraft links both
 * sides of the carry relation, and getFleet climbs one or two levels to reach the fleet.
 */
package evr2;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class EVRUnit implements Serializable
{
	private String m_id;
	private String m_class;		//"class" has special meaning in java
	private String m_name;
	private Object m_parent;	//parent may be fleet or carrying unit
	/**
	 * Units carried aboard this one. addCraft makes this unit their parent.
	 */
	protected Vector m_craft=new Vector();
	private int m_load=0;
	private int m_cargoLoad=0;
	private int m_troopLoad=0;
	private int m_specialAmt=0;
	private boolean m_detected=false;
	private boolean m_supplied=true;
	private boolean m_beseiged=false;
	private String m_specialMsg=" ";
	
	public EVRUnit()
	{
		//id is date MS + random number (to ensure uniqueness)
		m_id="" + new Date().getTime() + Math.random()*10000;
	}

	public void addCraft(EVRUnit u)
	{
		// A duplicate is not added again, but its parent is still set to this unit.
		if (!m_craft.contains(u))
			m_craft.addElement(u);
		
		u.setParent(this);
	}
	
	public void deleteCraft(EVRUnit u)
	{
		// Only this unit's list changes. The removed craft keeps its parent reference.
		m_craft.remove(u);
		
		update();
	}
	
	public int getCargoLoad()
	{
		return m_cargoLoad;
	}
	
	public Vector getCraft()
	{
		return m_craft;
	}
	
	public EVRFleet getFleet()
	{
		// A craft's carrier is taken to sit directly in a fleet, so the carrier's parent is cast
		// to EVRFleet.
		if (isOnboard())
			return (EVRFleet)((EVRUnit)getParent()).getParent();
		else
			return (EVRFleet)getParent();
	}

	public String getID()
	{
		return m_id;
	}
	
	public int getLoad()
	{
		return m_load;
	}

	public String getName()
	{
		return m_name;
	}
	
	public Object getParent()
	{
		return m_parent;
	}
	
	public int getSpecialAmt()
	{
		return m_specialAmt;
	}
	
	public String getSpecialMsg()
	{
		return m_specialMsg;
	}
	
	public int getTroopLoad()
	{
		return m_troopLoad;
	}

	public String getType()
	{
		return m_class;
	}

	public boolean isDetected()
	{
		return m_detected;
	}

	public boolean isOnboard()
	{
		// A fleet parent or a null parent both count as not onboard.
		if (m_parent instanceof EVRUnit)
			return true;
		return false;
	}
	
	public boolean isSupplied()
	{
		return m_supplied;
	}

	public boolean isUnderSeige()
	{
		return m_beseiged;
	}

	public void setBeseiged(boolean beseiged)
	{
		m_beseiged=beseiged;

		update();
	}

	public void setCargoLoad(int cload)
	{
		m_cargoLoad=cload;
		
		update();
	}

	/**
	 * The vector is stored as given. The parents of its units are not set here.
	 */
	public void setCraft(Vector craft)
	{
		m_craft=craft;
		
		update();
	}

	public void setDetected(boolean detected)
	{
		m_detected=detected;

		update();
	}

	public void setID(String id)
	{
		m_id=id;

		update();
	}
	
	public void setLoad(int load)
	{
		m_load=load;

		update();
	}

	public void setName(String name)
	{
		m_name=name;
		
		update();
	}

	public void setParent(Object parent)
	{
		m_parent=parent;

		update();
	}

	public void setSpecialAmt(int special)
	{
		m_specialAmt=special;
		
		update();
	}

	/**
	 * Unlike the other setters, this one does not call update().
	 */
	public void setSpecialMsg(String msg)
	{
		m_specialMsg=msg;
	}

	public void setSupplied(boolean supplied)
	{
		m_supplied=supplied;
		
		update();
	}

	public void setTroopLoad(int tload)
	{
		m_troopLoad=tload;
		
		update();
	}

	public void setType(String cls)
	{
		m_class=cls;
		
		update();
	}
	
	public String toString()
	{
		// A "PERM:" prefix is hidden in displayed names, so "PERM:Alpha" shows as "Alpha". A null
		// name throws NullPointerException.
		if ((m_name.startsWith("PERM:")))
		{
			return m_name.substring("PERM:".length());
		}
		else
		{
			return m_name;
		}
	}
	
	public void update()
	{
		if (m_parent != null)
		{
			// Any parent that is not a unit is cast to EVRFleet.
			if (isOnboard())
				((EVRUnit)m_parent).update();
			else
				((EVRFleet)m_parent).update();
		}
	}
}
