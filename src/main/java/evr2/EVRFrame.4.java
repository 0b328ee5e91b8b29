package evr2;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class EVRFrame extends JFrame
	implements 
		ActionListener, TreeModelListener, TreeSelectionListener, MouseMotionListener, MouseListener, KeyListener, ChangeListener, ItemListener, ListSelectionListener
{
	// TREE DATA
	private DefaultMutableTreeNode unitNode;
	private DefaultTreeModel treeModel;

	// MAP DATA
	private EVRMapPanel map;

	// STATUS DATA
	protected JTextField fldStatus;
	private JTextArea bInstructions;

	//MISSION DISPLAY DATA
	private JTextField mFldSide;
	private JTextField mFldWhere;
	private JTextField mFldType;
	private JTextField mFldNum;
	private Vector m_players;
	private Hashtable eastForces;
	private Hashtable westForces;
	private Hashtable northForces;
	private Hashtable southForces;

	// USER DATA
	
	protected EVRUser m_user;
	protected Object m_selectedObject; // the most recently selected fleet or unit
	private EVRFleet m_purchasedFleet;
	
	// UNIT DATA
	private Vector m_myFleets = new Vector();
	private Vector m_friendlyFleets = new Vector();
	private Vector m_enemyFleets = new Vector();

	// RESOURCE DATA
	protected Hashtable m_resources = new Hashtable();

	//SYNC DATA
	private Hashtable m_syncTable = new Hashtable();
	private Hashtable m_HWTypes = new Hashtable();

	// PERSPECTIVE DATA
	
	protected Vector m_chainOfCommandFleets = new Vector(); // any fleet with me or one of my subs in the chain of command
	private Vector m_visibleFleets = new Vector();
	private Vector m_unknownFleets = new Vector();

	// NICKNAME DATA
	protected Hashtable m_nicks = new Hashtable();

	// POLITICS DATA
	protected Hashtable m_politics = new Hashtable();
	

	protected void addArmy()
	{
		EVRFleet flt = map.selectedFleet;
		// Allowed if the user commands the fleet (case-insensitive), has admin allegiance, or is a
		// Controller whose subordinate commands it. Because && binds tighter than ||, the
		// subordinate check applies only to Controllers.
		if(flt.getCommander().equalsIgnoreCase(m_user.getUserName()) 
			|| m_user.getAllegience().equalsIgnoreCase("admin")
			|| m_user.getAllegience().startsWith("Controller") && thisIsASubordinate(m_user.getUserName(), flt.getCommander()))
		{
			EVRFleet newFleet = new EVRFleet();
			
			newFleet.setName("--New Army--");
			newFleet.setAllegience(flt.getAllegience());
			newFleet.setCommander(flt.getCommander());
			// The new fleet starts stationary, with its destination equal to its current location.
			newFleet.setCurrentSpeed(0);

			newFleet.setLocation(flt.getLocation());
			newFleet.setDestination(newFleet.getLocation());
			newFleet.setOrders("1");

			EVRUnit newArmy = new EVRUnit();
			newArmy.setName(" ");
			newArmy.setType("ARMY");

			newFleet.addUnit(newArmy);

			// Child 0 of the unit node is the own-side branch and child 1 the enemy branch. The
			// new fleet node is appended as the last child of branch 0.
			DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode)treeModel.getChild(unitNode, 0);
			
			DefaultMutableTreeNode newFleetNode = new DefaultMutableTreeNode();
			newFleetNode.setUserObject(newFleet);
			treeModel.insertNodeInto(newFleetNode, typeNode, typeNode.getChildCount());
		
			DefaultMutableTreeNode newArmyNode = new DefaultMutableTreeNode();
			newArmyNode.setUserObject(newArmy);
			treeModel.insertNodeInto(newArmyNode, newFleetNode, newFleetNode.getChildCount());

			addMyFleet(newFleet);
		
			try
			{ 
				writeFleet(newFleet, "NEWARMY");
			}
			catch (Exception e)
			{
				fldStatus.setText(e.getMessage());
				return;
			}		

		  // The sync entry (fleet ID to date) is recorded only after the write succeeds. On
		  // failure the status field shows the error and the fleet stays in the tree and in
		  // m_myFleets with no sync entry.
		  m_syncTable.put(newFleet.getID(),newFleet.getDate());
			
		}
	}

	private void addEnemyFleet(EVRFleet flt)
	{
		// The my, friendly and enemy lists are kept mutually exclusive. Adding to one removes the
		// fleet from the other two.
		deleteFriendlyFleet(flt);
		deleteMyFleet(flt);
		if (!m_enemyFleets.contains(flt)) m_enemyFleets.addElement(flt);
		map.repaint();
	}

	protected void addFleet()
	{
		EVRFleet flt = map.selectedFleet;
		if(flt.getCommander().equalsIgnoreCase(m_user.getUserName()) 
			|| m_user.getAllegience().equalsIgnoreCase("admin")
			|| m_user.getAllegience().startsWith("Controller") && thisIsASubordinate(m_user.getUserName(), flt.getCommander()))
		{
			EVRFleet newFleet = new EVRFleet();
			
			newFleet.setName("--New Fleet--");
			newFleet.setAllegience(flt.getAllegience());
			newFleet.setCommander(flt.getCommander());
			newFleet.setCurrentSpeed(0);
			newFleet.setLocation(flt.getLocation());
			newFleet.setDestination(newFleet.getLocation());
			newFleet.setOrders("1");

			DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode)treeModel.getChild(unitNode, 0);
			
			DefaultMutableTreeNode newFleetNode = new DefaultMutableTreeNode();
			newFleetNode.setUserObject(newFleet);
			treeModel.insertNodeInto(newFleetNode, typeNode, typeNode.getChildCount());
		
			addMyFleet(newFleet);
	
		}
	}


	private void addFleetNode(EVRFleet fleet)
	{
		boolean toEnemy = false;
		String commander = fleet.getCommander();
		// A fleet goes under the enemy branch when its allegiance differs from the user's. An
		// ADMIN user files every fleet under the own-side branch.
		if (!fleet.getAllegience().equalsIgnoreCase(m_user.getAllegience())  && !m_user.getAllegience().equalsIgnoreCase("ADMIN")) toEnemy = true;
		DefaultMutableTreeNode typeNode = null;
		if (toEnemy) typeNode = (DefaultMutableTreeNode)treeModel.getChild(unitNode, 1);
		else typeNode = (DefaultMutableTreeNode)treeModel.getChild(unitNode, 0);
		Enumeration enumeration = typeNode.children();
		while (enumeration.hasMoreElements())
		{
			DefaultMutableTreeNode comNode = (DefaultMutableTreeNode)enumeration.nextElement();
			String com = (String)comNode.getUserObject();
			// Each child of a branch must hold its commander name as a String. If no commander
			// node matches, the fleet is not added to the tree at all.
			if (com.equalsIgnoreCase(commander))
			{
				DefaultMutableTreeNode newFleetNode = new DefaultMutableTreeNode();
				newFleetNode.setUserObject(fleet);
				treeModel.insertNodeInto(newFleetNode, comNode, comNode.getChildCount());
				break;
			}
		}
	}



	private void addFriendlyFleet(EVRFleet flt)
	{
		deleteMyFleet(flt);
		deleteEnemyFleet(flt);
		if (!m_friendlyFleets.contains(flt)) m_friendlyFleets.addElement(flt);
			// A friendly fleet that is a subordinate's, the commander's or a sister's also joins
			// the chain of command and becomes visible.
			if (thisIsASubordinate(m_user.getUserName(), flt.getCommander()) || thisIsCommander(flt.getCommander(), m_user.getUserName()) || thisIsASister(m_user.getUserName(), flt.getCommander()))
		{
			if (!m_chainOfCommandFleets.contains(flt)) m_chainOfCommandFleets.addElement(flt);
			addVisibleFleet(flt);
		}		
		map.repaint();
	}

	protected void addMyFleet(EVRFleet flt)
	{
		deleteFriendlyFleet(flt);
		deleteEnemyFleet(flt);
		if (!m_myFleets.contains(flt))
		{
			m_myFleets.addElement(flt);
		}
		// The user's own fleets are always in the chain of command and visible.
		if (!m_chainOfCommandFleets.contains(flt)) m_chainOfCommandFleets.addElement(flt);
		addVisibleFleet(flt);
		map.repaint();

	}




	private void addToMission()
	{
		int plyr = 100;
		try
		{
			plyr = Integer.parseInt(mFldSide.getText());
		}
		catch(Exception e)
		{
			EVRMessageDialog mess = new EVRMessageDialog("Player number incorrect.  Must be from 0 - 7", 0, 0, new Object[] {"ok"}, "Mission Generator");
			return;
		}

		String type = mFldType.getText();
		if(type.equalsIgnoreCase("PLNT") || type.equalsIgnoreCase("ARMY") || type.equalsIgnoreCase("PSHLD") || type.equalsIgnoreCase("SHPYD") || type.equalsIgnoreCase("RFNRY") || type.equalsIgnoreCase("ION") || type.equalsIgnoreCase("DEPOT") || type.equalsIgnoreCase("LDR"))
		{
			EVRMessageDialog mess = new EVRMessageDialog("Cant put that type of unit in a mission", 0, 0, new Object[] {"ok"}, "Mission Generator");
			return;
		}

		String placement = mFldWhere.getText().toLowerCase();

		int numOf = 0;
		try
		{
			numOf = Integer.parseInt(mFldNum.getText());
		}
		catch(Exception e)
		{
			EVRMessageDialog mess = new EVRMessageDialog("# of ship incorrect.  Must be a number", 0, 0, new Object[] {"ok"}, "Mission Generator");
			return;
		}

		// The type must map to an entry in m_HWTypes, looked up in upper case, or nothing is
		// recorded.
		String hwType = (String)m_HWTypes.get(type.toUpperCase());
		if(hwType == null)
		{
			EVRMessageDialog mess = new EVRMessageDialog(new StringBuffer("Cannot find a HW match for ").append(type).toString(), 0, 0, new Object[] {"ok"}, "Mission Generator");
			return;
		}

		// A player number at or past the end appends a new player at the end with the typed
		// placement. For example, with 3 players, entering 7 stores the new player as player 3. An
		// existing player keeps its stored placement and ignores the typed one.
		if(plyr >= m_players.size())
		{
			plyr = m_players.size();
			m_players.insertElementAt(placement, plyr);
			if(!placement.startsWith("n") && !placement.startsWith("s") && !placement.startsWith("e") && !placement.startsWith("w"))
			{
				EVRMessageDialog mess = new EVRMessageDialog("You must give a location:  N, S, E, or W", 0, 0, new Object[] {"ok"}, "Mission Generator");
				return;
			}
		}
		else
			placement = (String)m_players.elementAt(plyr);

		// The first letter of the placement picks the side. Anything other than e, w or n falls
		// through to south.
		Hashtable side = null;
		if(placement.startsWith("e"))
			side = eastForces;
		else if(placement.startsWith("w"))
			side = westForces;
		else if(placement.startsWith("n"))
			side = northForces;
		else
			side = southForces;

		// Forces are keyed by player number as a string, then by upper-case type. Counts are kept
		// as decimal strings and summed on repeat, so "5" plus 3 becomes "8".
		String playerNum = new StringBuffer("").append(plyr).toString();
		Hashtable playerForces = (Hashtable)side.get(playerNum);
		if(playerForces == null)
		{
			playerForces = new Hashtable();
			side.put(playerNum, playerForces);
			playerForces.put(type.toUpperCase(), new StringBuffer("").append(numOf).toString());
		}
		else
		{
			String curAmt = (String)playerForces.get(type.toUpperCase());
			if (curAmt == null) playerForces.put(type.toUpperCase(), new StringBuffer("").append(numOf).toString());
			else
			{
				int curNum = Integer.parseInt(curAmt);
				curNum += numOf;
				playerForces.put(type.toUpperCase(), new StringBuffer("").append(curNum).toString());
			}
		}
	}




	protected void addUnknownFleet(EVRFleet flt)
	{
		if (!m_unknownFleets.contains(flt)) m_unknownFleets.addElement(flt);
		map.repaint();
	}


	protected void addVisibleFleet(EVRFleet flt)
	{
		if (!m_visibleFleets.contains(flt)) m_visibleFleets.addElement(flt);
		map.repaint();
	}


	
	private void changeCraftName(String name)
	{
		EVRUnit crft = (EVRUnit)m_selectedObject;
		// A craft sits two levels below its fleet: craft, then parent unit, then fleet.
		EVRFleet fleet = (EVRFleet)((EVRUnit)crft.getParent()).getParent();
		if(!fleet.getCommander().equalsIgnoreCase(m_user.getUserName()) 
			&& !m_user.getAllegience().equalsIgnoreCase("admin")
			&& !(m_user.getAllegience().startsWith("Controller") && thisIsASubordinate(m_user.getUserName(), fleet.getCommander())))
		{
			fldStatus.setText("NAME CHANGE FAILED:  You can only change the name of units under your command, sir.");
		}
		else if (name.indexOf("|") != -1 || name.indexOf("^") != -1 || name.indexOf("=") != -1 || name.indexOf(";") != -1 || name.indexOf("&") != -1)
		{
			fldStatus.setText("NAME CHANGE FAILED:  You are using an illegal character in a name, silly.");
		}
		else
			crft.setName(name);
	}




	private void changeFactionName(String name)
	{
		if (name.indexOf("=") != -1 || name.indexOf("&") != -1 || name.indexOf(";") != -1)
		{
			EVRMessageDialog dia = new EVRMessageDialog("Illegal name! Check for special characters", 0, 0, new Object[] {"ok"}, "Faction Name Change");
		}
		else
		{
			m_nicks.put(m_user.getAllegience(),name);
			try
			{
				writeNickname(m_user.getAllegience(),name);
			}
			catch (Exception e)
			{
				EVRMessageDialog dia = new EVRMessageDialog("Problem writing nickname", 0, 0, new Object[] {"ok"}, "Leader Display");
			}
		}
	}



	private void changeFactionName(String allegience, String name)
	{
		if (name.indexOf("=") != -1 || name.indexOf("&") != -1 || name.indexOf(";") != -1)
		{
			EVRMessageDialog dia = new EVRMessageDialog("Illegal name! Check for special characters", 0, 0, new Object[] {"ok"}, "Faction Name Change");
		}
		else
		{
			m_nicks.put(allegience,name);
			try
			{
				writeNickname(allegience,name);
			}
			catch (Exception e)
			{
				EVRMessageDialog dia = new EVRMessageDialog("Problem writing nickname", 0, 0, new Object[] {"ok"}, "Leader Display");
			}
		}
	}



	private void changeFleetName(String name)
	{
		if(!((EVRFleet)m_selectedObject).getCommander().equalsIgnoreCase(m_user.getUserName()) 
			&& !m_user.getAllegience().equalsIgnoreCase("admin")
			&& !(m_user.getAllegience().startsWith("Controller") && thisIsASubordinate(m_user.getUserName(), ((EVRFleet)m_selectedObject).getCommander())))
		{
			fldStatus.setText("NAME CHANGE FAILED:  You can only change the name of units under your command, sir.");
		}
		else if (name.indexOf("|") != -1 || name.indexOf("^") != -1 || name.indexOf("=") != -1 || name.indexOf(";") != -1 || name.indexOf("&") != -1)
		{
			fldStatus.setText("NAME CHANGE FAILED:  You are using an illegal character in a name, silly.");
		}
		else
		{
			// Names starting with "PERM:" are left unchanged without any message.
			if (!((EVRFleet)m_selectedObject).getName().startsWith("PERM:")) ((EVRFleet)m_selectedObject).setName(name);
		}

	}



	/**
	 * This rebuilds only the perspective lists from scratch for the given viewer. The my, friendly
	 * and enemy lists are untouched.
	 */
	public void changePerspective(String viewer)
	{
		m_chainOfCommandFleets = new Vector();
		m_visibleFleets = new Vector();
		m_unknownFleets = new Vector();
		determineVisibleFleets(viewer);
		determineVisibleResources(viewer);
	}



	/******************POLITICS *******************/
	private void changePolitics(Vector units, String newRelation)
	{
		// This normalises the relation to its canonical spelling. Any other value becomes "" and
		// yields only the "Invalid Relation" summary.
		if (newRelation.equalsIgnoreCase("None")) newRelation = "None";
		else if (newRelation.equalsIgnoreCase("NAP")) newRelation = "NAP";
		else if (newRelation.equalsIgnoreCase("Ally")) newRelation = "Ally";
		else newRelation = "";

		Vector affectedFactions = new Vector();
		StringBuffer summaryText = new StringBuffer("");
		Enumeration enumeration = units.elements();
		while (enumeration.hasMoreElements())
		{
			Object obj = enumeration.nextElement();
			String allegience = "";
			if (obj instanceof EVRFleet) allegience = ((EVRFleet)obj).getAllegience();
			else if (obj instanceof EVRUnit) allegience = ((EVRUnit)obj).getFleet().getAllegience();
			
			// Factions are de-duplicated. An element that is neither a fleet nor a unit
			// contributes the empty allegiance "".
			if (!affectedFactions.contains(allegience)) affectedFactions.addElement(allegience);
		}


		if (!newRelation.equals(""))
		{
			enumeration = affectedFactions.elements();
			while (enumeration.hasMoreElements())
			{
				String alleg = (String)enumeration.nextElement();
				Enumeration enum2 = affectedFactions.elements();
				while (enum2.hasMoreElements())
				{
					String alleg2 = (String)enum2.nextElement();
					// Every ordered pair is handled, so both "A;B" and "B;A" get written and
					// cached, and only when the relation actually changes. A write failure returns
					// at once, after earlier pairs are already written and cached and without
					// updating the summary.
					if (!alleg.equals(alleg2))
					{
						String rel = getRelation(alleg, alleg2);
						if (!rel.equals(newRelation))
						{
							try
							{
								writePolitics(alleg,alleg2,newRelation);
								summaryText.append(alleg+" vs "+alleg2+" now "+newRelation+"\n");
								m_politics.put(alleg+";"+alleg2,newRelation);
							}
							catch (Exception e)
							{
								EVRMessageDialog dia = new EVRMessageDialog("Problem writing politics", 0, 0, new Object[] {"ok"}, "Battle Display");
								return;
							}
						
						}
					}
				}
			}
		}
		else
		{
			summaryText.append("Invalid Relation\n");
		}
		bInstructions.setText(summaryText.toString());
		bInstructions.getCaret().setDot(0);
	}

	



	private void changeShipName(String name)
	{
		EVRFleet fleet = (EVRFleet)((EVRUnit)m_selectedObject).getParent();
		if(!fleet.getCommander().equalsIgnoreCase(m_user.getUserName()) 
			&& !m_user.getAllegience().equalsIgnoreCase("admin")
			&& !(m_user.getAllegience().startsWith("Controller") && thisIsASubordinate(m_user.getUserName(), fleet.getCommander())))
		{
			fldStatus.setText("NAME CHANGE FAILED:  You can only change the name of units under your command, sir.");
		}
		else if (name.indexOf("|") != -1 || name.indexOf("^") != -1 || name.indexOf("=") != -1 || name.indexOf(";") != -1 || name.indexOf("&") != -1)
		{
			fldStatus.setText("NAME CHANGE FAILED:  You are using an illegal character in a name, silly.");
		}
		else
		{
			if (!((EVRUnit)m_selectedObject).getName().startsWith("PERM:")) ((EVRUnit)m_selectedObject).setName(name);
		}
	}




	/**
	 * This empties every fleet list and drops both the map selection and the purchased fleet.
	 */
	public void clearFleets()
	{
		m_myFleets.clear();
		m_friendlyFleets.clear();
		m_enemyFleets.clear();
		m_chainOfCommandFleets.clear();
		m_visibleFleets.clear();
		m_unknownFleets.clear();
		map.selectedFleet = null;
		m_purchasedFleet = null;
	}








	/***************************** Construction Strings ************************/

	private String constructBattlesString(Hashtable battles)
	{
		String mainString = "";
		Enumeration enumeration = battles.keys();
		while (enumeration.hasMoreElements())
		{
			// Keys are joined with ';', so "a" and "b" give "a;b" and an empty table gives "".
			// Order follows Hashtable enumeration, not insertion.
			if (!mainString.equals("")) mainString = mainString+";";
			mainString = mainString + (String)enumeration.nextElement();
		}
		return mainString;
	}

	private String constructCommandsString(Hashtable table)
	{
		String mainString = "";
		Enumeration enumeration = table.keys();
		while(enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			String value = (String)table.get(key);
			// One "sub=...&ldr=..." line per table entry, each ending in a newline.
			mainString = mainString+"sub="+key+"&ldr="+value+"\n";
		}
		return mainString;
	}

	private String constructCommandString(String sub, String ldr)
	{
		// Both names are lower-cased before sending.
		String mainString = "sub="+sub.toLowerCase()+"&"+"ldr="+ldr.toLowerCase();
		return mainString;
	}

	private String constructFleetString(EVRFleet fleet, String comment)
	{
		String mainString = "fid="+fleet.getID()+"&";

		// Empty name or commander is sent as a single space, so no field is blank, and booleans go
		// as 1 or 0. An example: "fleet=Alpha;bob;1;3;4;3;4;0;...".
		String fltString = "fleet="+(fleet.getName().equals("")?" ":fleet.getName())+";"+(fleet.getCommander().equals("") ? " " : fleet.getCommander())+";"+fleet.getOrders()+";"+fleet.getLocation().x+";"+fleet.getLocation().y+";"+fleet.getDestination().x+";"+fleet.getDestination().y+";"+fleet.getCurrentSpeed()+";"+fleet.getSpecialAmt()+";"+fleet.getSpecialAmt2()+";"+(fleet.isDetected() ? "1" : "0")+";"+(fleet.isInTransit() ? "1" : "0")+";"+(fleet.isGrav() ? "1" : "0")+";";

		String unitsString = "";
		unitsString = createFleetString(fleet);
		
		mainString = mainString + fltString + unitsString;
		// A non-empty comment is appended with exactly one ';' before it.
		if (!comment.equals(""))
		{
			if (mainString.endsWith(";"))
				mainString = mainString + comment;
			else
				mainString = mainString + ";" + comment;
		}
		return mainString;
	}

	private String constructMessageString(String faction, String msg)
	{
		String mainString = "faction="+faction+"&"+"msg="+msg;
		return mainString;
	}

	private String constructNicknamesString(Hashtable table)
	{
		String mainString = "";
		Enumeration enumeration = table.keys();
		while (enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			String value = (String)table.get(key);
			mainString = mainString + "faction="+key+"&nick="+value+"\n";
		}
		return mainString;
	}

	private String constructNicknameString(String faction, String nick)
	{
		String mainString = "faction="+faction+"&"+"nick="+nick;
		return mainString;
	}

	private String constructOpinionsString(Hashtable table)
	{
		String mainString = "";
		Enumeration enumeration = table.keys();
		while (enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			String value = (String)table.get(key);
			mainString = mainString + "faction="+key+"&rating="+value+"\n";
		}
		return mainString;
	}

	private String constructOpinionString(String faction, String opinion)
	{
		String mainString = "faction="+faction+"&"+"rating="+opinion;
		return mainString;
	}

	private String constructPoliticsString(String faction1, String faction2, String relation)
	{
		String mainString = "factions="+faction1+";"+faction2+"&"+"relation="+relation;
		return mainString;
	}

	private String constructPoliticsString(Hashtable table)
	{
		String mainString = "";
		Enumeration enumeration = table.keys();
		while (enumeration.hasMoreElements())
		{
			String factions = (String)enumeration.nextElement();
			String relation = (String)table.get(factions);
			mainString = mainString + "factions="+factions+"&relation="+relation+"\n";
		}
		return mainString;
	}

	private String constructResourcesString(Hashtable resources)
	{
		String mainString = "";
		Enumeration enumeration = resources.keys();
		while (enumeration.hasMoreElements())
		{
			String locString = (String)enumeration.nextElement();
			Hashtable res = (Hashtable)m_resources.get(locString);
			int amt = ((Integer)res.get("AMOUNT")).intValue();
			if (!mainString.equals("")) mainString = mainString+";";
			// Location and amount are joined with no separator, so "loc" with amount 12 gives
			// "loc12". Entries are separated by ';'.
			mainString = mainString + locString+amt;
		}
		return mainString;
	}

}
