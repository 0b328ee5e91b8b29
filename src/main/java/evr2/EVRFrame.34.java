package evr2;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Main game window. It handles its own tree, mouse, key, list and item events, and runs the battle
 * steps and fleet sync.
 */
public class EVRFrame extends javax.swing.JFrame implements java.awt.event.ActionListener, TreeModelListener, TreeSelectionListener, MouseMotionListener, MouseListener, KeyListener, ChangeListener, ItemListener, ListSelectionListener
{
	private javax.swing.JMenuItem evrSaveMenuItem;
	/**
	 * Sticky turn-end flag. Once true, saves stay disabled for the rest of the session.
	 */
	private boolean locked = false;
	protected javax.swing.JTextField fldStatus;
	private javax.swing.JTextArea bInstructions;
	protected EVRUser m_user;
	protected Object m_selectedBattleObject;
	/**
	 * Drives the two-click battle steps. "ATTACKER" gathers attackers and moves to "DEFENDER",
	 * which gathers defenders and resolves the battle. Any other value makes a step method do
	 * nothing.
	 */
	private String m_battleActionStep = "";
	private java.util.Vector m_attackers;
	private java.util.Vector m_defenders;
	/**
	 * True while syncFleets runs.
	 */
	private boolean inSync = false;
	protected boolean m_standalone = false;
	/**
	 * Keys are lower-case commander names; ship-kill lookups lower-case the commander before the
	 * get.
	 */
	protected java.util.Hashtable m_users = new java.util.Hashtable();
	/**
	 * Fleet ID to the date of the last write, or to an EVRFleet while a sync is rebuilding the
	 * tree.
	 */
	private java.util.Hashtable m_syncTable = new java.util.Hashtable();

	/**
	 * Two-call refinery attack; each call handles the current value of m_battleActionStep.
	 */
	private void stepThroughRefineryAttack()
	{
		if(m_battleActionStep.equals("ATTACKER"))
		{
			m_attackers = new java.util.Vector();
			Object nodes[] = getSelectedBattleObjects();
			// Selecting a fleet and one of its units both adds that unit twice, since Vector keeps
			// duplicates.
			for(int i=0;i<nodes.length;i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[i];
				Object object = node.getUserObject();
				if(object instanceof EVRFleet)
				{
					EVRFleet fleet = (EVRFleet)object;
					java.util.Enumeration enumeration = fleet.getUnits().elements();
					while(enumeration.hasMoreElements())
					{
						EVRUnit unit = (EVRUnit)enumeration.nextElement();
						EVRSpecs specs = getSpec(unit.getType());
						// A unit with a hangar qualifies by strikeFactor, any other by
						// bombardmentFactor. Its carried craft are checked by the same rule.
						if(specs.hangarRating>0)
						{
							if(specs.strikeFactor>0)
							{
								m_attackers.addElement(unit);	
							}	
						}
						else
						{
							if(specs.bombardmentFactor>0)
							{
								m_attackers.addElement(unit);	
							}	
						}
						java.util.Enumeration enum1 = unit.getCraft().elements();
						while(enum1.hasMoreElements())
						{
							EVRUnit craft = (EVRUnit)enum1.nextElement();
							EVRSpecs specs1 = getSpec(craft.getType());
							if(specs1.hangarRating>0)
							{
								if(specs1.strikeFactor>0)
								{
									m_attackers.addElement(craft);
								}
							}
							else
							{
								if(specs1.bombardmentFactor>0)
								{
									m_attackers.addElement(craft);
								}
							}
						}
					}
				}
				else if (object instanceof EVRUnit)
				{
					EVRUnit unit = (EVRUnit)object;
					EVRSpecs specs = getSpec(unit.getType());
					// A directly selected unit qualifies on strikeFactor alone. Its craft still
					// use the hangar/bombardment rule.
					if(specs.strikeFactor>0)
					{
						m_attackers.addElement(unit);	
					}	
					java.util.Enumeration enum1 = unit.getCraft().elements();
					while(enum1.hasMoreElements())
					{
						EVRUnit craft = (EVRUnit)enum1.nextElement();
						EVRSpecs specs1 = getSpec(craft.getType());
						if(specs1.hangarRating>0)
						{
							if(specs1.strikeFactor>0)
							{
								m_attackers.addElement(craft);
							}
						}
						else
						{
							if(specs1.bombardmentFactor>0)
							{
								m_attackers.addElement(craft);
							}
						}
					}
				}	
			}
			bInstructions.setText("Select all defensive units then hit NEXT...\n");
			m_battleActionStep = "DEFENDER";
		}
		else if(m_battleActionStep.equals("DEFENDER"))
		{
			m_defenders = new java.util.Vector();
			Object nodes[] = getSelectedBattleObjects();
			for(int i=0;i<nodes.length;i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[i];
				Object object = node.getUserObject();
				if(object instanceof EVRFleet)
				{
					EVRFleet fleet = (EVRFleet)object;
					// Only fleets of type 6 or 0 can give defenders, and only their ARMY and PLNT
					// units.
					if(determineFleetType(fleet) == 6 || determineFleetType(fleet) == 0)
					{
						java.util.Enumeration enumeration = fleet.getUnits().elements();
						while(enumeration.hasMoreElements())
						{
							EVRUnit unit = (EVRUnit)enumeration.nextElement();
							if(unit.getType().equals("ARMY") || unit.getType().equals("PLNT"))
							{
								m_defenders.addElement(unit);
								// A planet brings along its PSHLD, RFNRY and ION craft. Other
								// craft are left out.
								if(unit.getType().equals("PLNT"))
								{
									java.util.Enumeration craftenum = unit.getCraft().elements();
									while(craftenum.hasMoreElements())
									{
										EVRUnit craft = (EVRUnit)craftenum.nextElement();
										if(craft.getType().equals("PSHLD") || craft.getType().equals("RFNRY") || craft.getType().equals("ION"))
										{
											m_defenders.addElement(craft);
										}	
									}	
								}
							}
						}
					}
				}
				else if (object instanceof EVRUnit)
				{
					EVRUnit unit = (EVRUnit)object;
					// A directly selected unit may also be a lone PSHLD, RFNRY or ION.
					if(unit.getType().equals("ARMY") || unit.getType().equals("PLNT") || unit.getType().equals("PSHLD") || unit.getType().equals("RFNRY") || unit.getType().equals("ION"))
					{
						m_defenders.addElement(unit);
						if(unit.getType().equals("PLNT"))
						{
							java.util.Enumeration craftenum = unit.getCraft().elements();
							while(craftenum.hasMoreElements())
							{
								EVRUnit craft = (EVRUnit)craftenum.nextElement();
								if(craft.getType().equals("PSHLD") || craft.getType().equals("RFNRY") || craft.getType().equals("ION"))
								{
									m_defenders.addElement(craft);
								}	
							}	
						}
					}
				}	
			}
			// Both lists are complete only here. The battle runs before the panel and tree nodes
			// are rebuilt.
			performRefineryAttack();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Two-call shield attack. Attackers and carried craft qualify on strikeFactor alone; defenders
	 * follow the refinery rules.
	 */
	private void stepThroughShieldAttack()
	{
		if(m_battleActionStep.equals("ATTACKER"))
		{
			m_attackers = new java.util.Vector();
			Object nodes[] = getSelectedBattleObjects();
			for(int i=0;i<nodes.length;i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[i];
				Object object = node.getUserObject();
				if(object instanceof EVRFleet)
				{
					EVRFleet fleet = (EVRFleet)object;
					java.util.Enumeration enumeration = fleet.getUnits().elements();
					while(enumeration.hasMoreElements())
					{
						EVRUnit unit = (EVRUnit)enumeration.nextElement();
						EVRSpecs specs = getSpec(unit.getType());
						if(specs.strikeFactor>0)
						{
							m_attackers.addElement(unit);	
						}	
						java.util.Enumeration enum1 = unit.getCraft().elements();
						while(enum1.hasMoreElements())
						{
							EVRUnit craft = (EVRUnit)enum1.nextElement();
							EVRSpecs specs1 = getSpec(craft.getType());
							if(specs1.strikeFactor>0)
							{
								m_attackers.addElement(craft);
							}
						}
					}
				}
				else if (object instanceof EVRUnit)
				{
					EVRUnit unit = (EVRUnit)object;
					EVRSpecs specs = getSpec(unit.getType());
					if(specs.strikeFactor>0)
					{
						m_attackers.addElement(unit);	
					}	
					java.util.Enumeration enum1 = unit.getCraft().elements();
					while(enum1.hasMoreElements())
					{
						EVRUnit craft = (EVRUnit)enum1.nextElement();
						EVRSpecs specs1 = getSpec(craft.getType());
						if(specs1.strikeFactor>0)
						{
							m_attackers.addElement(craft);
						}
					}
				}	
			}
			bInstructions.setText("Select all defensive units then hit NEXT...\n");
			m_battleActionStep = "DEFENDER";
		}
		else if(m_battleActionStep.equals("DEFENDER"))
		{
			m_defenders = new java.util.Vector();
			Object nodes[] = getSelectedBattleObjects();
			for(int i=0;i<nodes.length;i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[i];
				Object object = node.getUserObject();
				if(object instanceof EVRFleet)
				{
					EVRFleet fleet = (EVRFleet)object;
					if(determineFleetType(fleet) == 6 || determineFleetType(fleet) == 0)
					{
						java.util.Enumeration enumeration = fleet.getUnits().elements();
						while(enumeration.hasMoreElements())
						{
							EVRUnit unit = (EVRUnit)enumeration.nextElement();
							if(unit.getType().equals("ARMY") || unit.getType().equals("PLNT"))
							{
								m_defenders.addElement(unit);
								if(unit.getType().equals("PLNT"))
								{
									java.util.Enumeration craftenum = unit.getCraft().elements();
									while(craftenum.hasMoreElements())
									{
										EVRUnit craft = (EVRUnit)craftenum.nextElement();
										if(craft.getType().equals("PSHLD") || craft.getType().equals("RFNRY") || craft.getType().equals("ION"))
										{
											m_defenders.addElement(craft);
										}	
									}	
								}
							}
						}
					}
				}
				else if (object instanceof EVRUnit)
				{
					EVRUnit unit = (EVRUnit)object;
					if(unit.getType().equals("ARMY") || unit.getType().equals("PLNT") || unit.getType().equals("PSHLD") || unit.getType().equals("RFNRY") || unit.getType().equals("ION"))
					{
						m_defenders.addElement(unit);
						if(unit.getType().equals("PLNT"))
						{
							java.util.Enumeration craftenum = unit.getCraft().elements();
							while(craftenum.hasMoreElements())
							{
								EVRUnit craft = (EVRUnit)craftenum.nextElement();
								if(craft.getType().equals("PSHLD") || craft.getType().equals("RFNRY") || craft.getType().equals("ION"))
								{
									m_defenders.addElement(craft);
								}	
							}	
						}
					}
				}	
			}
			performShieldAttack();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Two-call ship kill. The attacker is the commanding user, not a unit.
	 */
	private void stepThroughShipKill()
	{
		if(m_battleActionStep.equals("ATTACKER"))
		{
			m_attackers = new java.util.Vector();
			// Uses the single m_selectedBattleObject, not the multi-selection. Any other object
			// leaves m_attackers empty.
			if(m_selectedBattleObject instanceof EVRFleet)
			{
				EVRFleet fleet = (EVRFleet)m_selectedBattleObject;
				// If no user is stored under the lower-cased commander name, null is added.
				EVRUser usr = (EVRUser)m_users.get(fleet.getCommander().toLowerCase());
				m_attackers.addElement(usr);	

			}
			else if(m_selectedBattleObject instanceof EVRUnit)
			{
				EVRUnit unit = (EVRUnit)m_selectedBattleObject;
				EVRFleet fleet = unit.getFleet();
				EVRUser usr = (EVRUser)m_users.get(fleet.getCommander().toLowerCase());
				m_attackers.addElement(usr);	
			}	
			bInstructions.setText("Select the ACTUAL ship(s) then hit NEXT...\n");
			m_battleActionStep = "DEFENDER";
		}
		else if(m_battleActionStep.equals("DEFENDER"))
		{
			m_defenders = new java.util.Vector();
			Object nodes[] = getSelectedBattleObjects();
			for(int i=0;i<nodes.length;i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[i];
				Object object = node.getUserObject();
				// Every selected unit of any type becomes a defender; selected fleets are ignored.
				if(object instanceof EVRUnit)
				{
					EVRUnit unit = (EVRUnit)object;
					m_defenders.addElement(unit);	
				}	
			}	
			performShipKill();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Two-call shipyard attack. Attackers qualify on strikeFactor.
	 */
	private void stepThroughShipyardAttack()
	{
		if(m_battleActionStep.equals("ATTACKER"))
		{
			m_attackers = new java.util.Vector();
			Object nodes[] = getSelectedBattleObjects();
			for(int i=0;i<nodes.length;i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[i];
				Object object = node.getUserObject();
				if(object instanceof EVRFleet)
				{
					EVRFleet fleet = (EVRFleet)object;
					java.util.Enumeration enumeration = fleet.getUnits().elements();
					while(enumeration.hasMoreElements())
					{
						EVRUnit unit = (EVRUnit)enumeration.nextElement();
						EVRSpecs specs = getSpec(unit.getType());
						if(specs.strikeFactor>0)
						{
							m_attackers.addElement(unit);	
						}
						
						java.util.Enumeration enum1 = unit.getCraft().elements();
						while(enum1.hasMoreElements())
						{
							EVRUnit craft = (EVRUnit)enum1.nextElement();
							EVRSpecs specs1 = getSpec(craft.getType());
							if(specs1.strikeFactor>0)
							{
								m_attackers.addElement(craft);
							}
						}
					}
				}
				else if (object instanceof EVRUnit)
				{
					EVRUnit unit = (EVRUnit)object;
					EVRSpecs specs = getSpec(unit.getType());
					if(specs.strikeFactor>0)
					{
						m_attackers.addElement(unit);	
					}	
					java.util.Enumeration enum1 = unit.getCraft().elements();
					while(enum1.hasMoreElements())
					{
						EVRUnit craft = (EVRUnit)enum1.nextElement();
						EVRSpecs specs1 = getSpec(craft.getType());
						if(specs1.strikeFactor>0)
						{
							m_attackers.addElement(craft);
						}
					}
				}	
			}
			bInstructions.setText("Select the defending SHPYDs then hit NEXT...\n");
			m_battleActionStep = "DEFENDER";
		}
		else if(m_battleActionStep.equals("DEFENDER"))
		{
			m_defenders = new java.util.Vector();
			Object nodes[] = getSelectedBattleObjects();
			for(int i=0;i<nodes.length;i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[i];
				Object object = node.getUserObject();
				if(object instanceof EVRFleet)
				{
					EVRFleet fleet = (EVRFleet)object;
					// Only type 0 fleets give defenders: their planets plus each planet's SHPYD
					// and PSHLD craft.
					if(determineFleetType(fleet) == 0)
					{
						java.util.Enumeration enumeration = fleet.getUnits().elements();
						while(enumeration.hasMoreElements())
						{
							EVRUnit unit = (EVRUnit)enumeration.nextElement();
							if(unit.getType().equals("PLNT"))
							{
								m_defenders.addElement(unit);
								java.util.Enumeration enum1 = unit.getCraft().elements();
								while(enum1.hasMoreElements())
								{
									EVRUnit craft = (EVRUnit)enum1.nextElement();
									if(craft.getType().equals("SHPYD") || craft.getType().equals("PSHLD"))
									{
										m_defenders.addElement(craft);
									}
								}
							}
						}
					}
				}
				else if (object instanceof EVRUnit)
				{
					EVRUnit unit = (EVRUnit)object;
					// A SHPYD or PSHLD selected on its own is taken without its planet.
					if(unit.getType().equals("SHPYD") || unit.getType().equals("PSHLD"))
					{
						m_defenders.addElement(unit);	
					}
					else if(unit.getType().equals("PLNT"))
					{
						m_defenders.addElement(unit);
						java.util.Enumeration enum1 = unit.getCraft().elements();
						while(enum1.hasMoreElements())
						{
							EVRUnit craft = (EVRUnit)enum1.nextElement();
							if(craft.getType().equals("SHPYD") || craft.getType().equals("PSHLD"))
							{
								m_defenders.addElement(craft);
							}
						}
					}	
				}	
			}
			performShipyardAttack();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Two-call strafe; dugIn is only passed on to performStrafe.
	 */
	private void stepThroughStrafe(boolean dugIn)
	{
		if(m_battleActionStep.equals("ATTACKER"))
		{
			m_attackers = new java.util.Vector();
			Object nodes[] = getSelectedBattleObjects();
			for(int i=0;i<nodes.length;i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[i];
				Object object = node.getUserObject();
				if(object instanceof EVRFleet)
				{
					EVRFleet fleet = (EVRFleet)object;
					java.util.Enumeration enumeration = fleet.getUnits().elements();
					while(enumeration.hasMoreElements())
					{
						EVRUnit unit = (EVRUnit)enumeration.nextElement();
						EVRSpecs specs = getSpec(unit.getType());
						// A top-level unit needs both a hangar and strikeFactor, but its carried
						// craft need only strikeFactor.
						if((specs.strikeFactor>0)&&(specs.hangarRating>0))
						{
							m_attackers.addElement(unit);	
						}	
						java.util.Enumeration enum1 = unit.getCraft().elements();
						while(enum1.hasMoreElements())
						{
							EVRUnit craft = (EVRUnit)enum1.nextElement();
							EVRSpecs specs1 = getSpec(craft.getType());
							if(specs1.strikeFactor>0)
							{
								m_attackers.addElement(craft);
							}
						}
					}
				}
				else if (object instanceof EVRUnit)
				{
					EVRUnit unit = (EVRUnit)object;
					EVRSpecs specs = getSpec(unit.getType());
					if((specs.strikeFactor>0)&&(specs.hangarRating>0))
					{
						m_attackers.addElement(unit);	
					}	
					java.util.Enumeration enum1 = unit.getCraft().elements();
					while(enum1.hasMoreElements())
					{
						EVRUnit craft = (EVRUnit)enum1.nextElement();
						EVRSpecs specs1 = getSpec(craft.getType());
						if(specs1.strikeFactor>0)
						{
							m_attackers.addElement(craft);
						}
					}
				}	
			}
			bInstructions.setText("Select the defending armies then hit NEXT...\n");
			m_battleActionStep = "DEFENDER";
		}
		else if(m_battleActionStep.equals("DEFENDER"))
		{
			m_defenders = new java.util.Vector();
			Object nodes[] = getSelectedBattleObjects();
			for(int i=0;i<nodes.length;i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[i];
				Object object = node.getUserObject();
				if(object instanceof EVRFleet)
				{
					EVRFleet fleet = (EVRFleet)object;
					if(determineFleetType(fleet) == 6 || determineFleetType(fleet) == 0)
					{
						java.util.Enumeration enumeration = fleet.getUnits().elements();
						while(enumeration.hasMoreElements())
						{
							EVRUnit unit = (EVRUnit)enumeration.nextElement();
							if(unit.getType().equals("ARMY") || unit.getType().equals("PLNT"))
							{
								m_defenders.addElement(unit);
								if(unit.getType().equals("PLNT"))
								{
									java.util.Enumeration craftenum = unit.getCraft().elements();
									while(craftenum.hasMoreElements())
									{
										EVRUnit craft = (EVRUnit)craftenum.nextElement();
										if(craft.getType().equals("PSHLD") || craft.getType().equals("RFNRY") || craft.getType().equals("ION"))
										{
											m_defenders.addElement(craft);
										}	
									}	
								}
							}
						}
					}
				}
				else if (object instanceof EVRUnit)
				{
					EVRUnit unit = (EVRUnit)object;
					// Unlike the refinery and shield attacks, a directly selected PSHLD, RFNRY or
					// ION is not taken here. It counts only as a planet's craft.
					if(unit.getType().equals("ARMY") || unit.getType().equals("PLNT"))
					{
						m_defenders.addElement(unit);
						if(unit.getType().equals("PLNT"))
						{
							java.util.Enumeration craftenum = unit.getCraft().elements();
							while(craftenum.hasMoreElements())
							{
								EVRUnit craft = (EVRUnit)craftenum.nextElement();
								if(craft.getType().equals("PSHLD") || craft.getType().equals("RFNRY") || craft.getType().equals("ION"))
								{
									m_defenders.addElement(craft);
								}	
							}	
						}
					}
				}	
			}
			performStrafe(dugIn);
			showBattlePanel();
			createNodes();
		}
	}


	/**
	 * Saves changed own fleets, then, unless on exit, fetches fleets and rebuilds the tree from
	 * m_syncTable.
	 */
	private void syncFleets(boolean onExit)
	{
		inSync = true;
		System.out.println("entering syncFleets");
		String username = "";
		// With no fleets loaded, username is "NONE" whatever the user is.
		if(getAllFleets().size() == 0)
		{
			username = "NONE";
		}
		else if(m_user.getAllegience().equalsIgnoreCase("admin"))
		{
			username = "ADMIN";
		}
		else
		{
			username = m_user.getUserName();
		}
		try
		{
			// In standalone mode the lock is never queried and no fleet is written.
			if(!locked && !m_standalone)
			{
				locked = isLocked();
			}
			// Once set, locked is never cleared in this method. All later syncs skip saving and
			// only refresh the status text.
			if(locked)
			{
				evrSaveMenuItem.setEnabled(false);
				String currentText = fldStatus.getText();
				// Any "<<MOTD>>:" tail of the current status is kept. For example, "x <<MOTD>>:
				// hi" becomes "GAME IS IN TURN END MODE.  NO SAVES ALLOWED <<MOTD>>: hi".
				int motd = currentText.indexOf("<<MOTD>>:");
				if(motd != -1)
				{
					fldStatus.setText(new StringBuffer("GAME IS IN TURN END MODE.  NO SAVES ALLOWED ").append(currentText.substring(motd)).toString());
				}
				else
				{
					fldStatus.setText("GAME IS IN TURN END MODE.  NO SAVES ALLOWED");
				}
			}
			else
			{
				if(!m_standalone)
				{
					java.util.Enumeration myfleetenum = getMyFleets().elements();
					while(myfleetenum.hasMoreElements())
					{
						EVRFleet value = (EVRFleet)myfleetenum.nextElement();
						String key = value.getID();
						if(m_syncTable.containsKey(key))
						{
							java.util.Date syncValue = (java.util.Date)m_syncTable.get(key);
							// A fleet is written only if it is new to the table or its date is
							// later than the one last recorded. Writing every fleet on each sync
							// is avoided this way.
							if(syncValue.compareTo(value.getDate())<0)
							{
								writeFleet(value,"SAVED");
								m_syncTable.put(key,value.getDate());
							}
						}
						else
						{
							writeFleet(value,"SAVED");
							m_syncTable.put(key,value.getDate());
						}
					}	
				}
			}
		}
		catch(Exception e)
		{
			// A failed save returns before fetching fleets, so the tree keeps its old contents.
			fldStatus.setText("SYNC ERROR:  Attempt to save again.");
			inSync = false;
			return;
		}
		try
		{
			// On exit nothing is fetched and the tree is not rebuilt. Only the save step runs.
			if(!onExit && !m_standalone)
			{
				System.out.println("Attempting to get fleets...");
				getFleets();
			}
		}
		catch(Exception e)
		{
			fldStatus.setText("ERROR GETTING FLEETS:  Please save again.");
			return;
		}
		if(!onExit)
		{
			clearFleets();
			// m_syncTable maps a fleet ID to either a Date or an EVRFleet. Each EVRFleet value is
			// sorted into mine, friendly or enemy and replaced by its date. A key still holding a
			// Date was not given a fleet object before this loop, so it is dropped.
			java.util.Enumeration syncEnum = m_syncTable.keys();
			while(syncEnum.hasMoreElements())
			{
				String key = (String)syncEnum.nextElement();
				Object value = m_syncTable.get(key);
				if(value instanceof EVRFleet)
				{
					EVRFleet fleet = (EVRFleet)value;
					// A fleet counts as mine on an exact, case-sensitive commander match, or for
					// an "admin" allegiance in any case, or for a "Controller..." allegiance whose
					// user is over the commander. Any other fleet is friendly on an equal
					// allegiance and enemy otherwise.
					if(fleet.getCommander().equals(m_user.getUserName()) || m_user.getAllegience().equalsIgnoreCase("admin") || (m_user.getAllegience().startsWith("Controller") && thisIsASubordinate(m_user.getUserName(),fleet.getCommander())))
					{
						addMyFleet(fleet);
						m_syncTable.put(key, fleet.getDate());
					}
					else
					{
						if(fleet.getAllegience().equals(m_user.getAllegience()))
						{
							addFriendlyFleet(fleet);
							m_syncTable.put(key, fleet.getDate());
						}
						else
						{
							addEnemyFleet(fleet);
							m_syncTable.put(key, fleet.getDate());
						}
					}				
				}
				else if(value instanceof java.util.Date)
				{
					m_syncTable.remove(key);
				}
			}
			createTree();
		}
		inSync = false;
	}
}
