package evr2;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/////////////////
//main Window
////////////////

public class EVRFrame extends JFrame implements ActionListener, TreeModelListener, TreeSelectionListener, MouseMotionListener, MouseListener, KeyListener, ChangeListener, ItemListener, ListSelectionListener
{
  
  //main UI items
  private JMenuItem evrScuttleMenuItem, evrTroopMenuItem, evrBuildMenuItem;
  protected JTree unitTree;
  private DefaultMutableTreeNode unitNode;
  private DefaultTreeModel treeModel;
  private EVRMapPanel map;
  protected JTextField fldStatus;
  
  // field for edit display
  private JComboBox cbUser, cbOrders; 
  private JTextField fldName, fldLocX, fldLocY, fldDestX, fldDestY, fldSpd, fldSpecialAmt, fldSpecialAmt2;
  private JCheckBox ckbTransit, ckbDetected, ckbAdrift; 
  private JLabel lblMaxSpeedEdit;
  private JComboBox pClassCbEdit;
  private JTextField pNumFldEdit;
  private JTextField fldDeleteType, fldDeleteNum;
  
  //user/command edit fields
  private JTextField uFldName, uFldLeader;
  
  //battle fields
  private JComboBox  bCbAction;
  private JTextArea bInstructions;
  private JTextField bFldSide, bFldName;
  
  //mission build fields
  private JTextField mFldSide, mFldType, mFldNum;
  private Vector m_players; 
  private Hashtable eastForces, westForces, southForces, northForces;
  
  //objects
  protected EVRUser m_user;
  private DefaultMutableTreeNode m_selectedNode;
  protected Object m_selectedObject;
  private String m_battleAction = "";
   private String m_battleActionStep = "";
  private int m_playerNum = 0;
  
  private boolean inDrag = false;
  private boolean inSync = false;
  private Vector m_myFleets = new Vector();
  private Vector m_friendlyFleets = new Vector();
  protected Hashtable m_users = new Hashtable();
  protected Hashtable m_resources = new Hashtable();
  protected Vector m_visibleResources = new Vector();
  private Hashtable m_syncTable = new Hashtable();
  private Hashtable m_HWTypes = new Hashtable();
  protected Hashtable m_commands = new Hashtable();
  protected Vector m_chainOfCommandFleets = new Vector();
  private Vector m_visibleFleets = new Vector();
  
  public void deleteFriendlyFleet(EVRFleet flt)
  {
    // Friendly fleets have no sync entry, so only the display lists are cleaned.
    m_friendlyFleets.remove(flt);
    m_chainOfCommandFleets.remove(flt);
    m_visibleFleets.remove(flt);
    
    map.repaint();
  }
  
  private void deleteFromMission()
  {
    String placement; Hashtable side;
    
    int plyr = 0;
    try
    {
      plyr = Integer.parseInt(mFldSide.getText());
    }
    catch(Exception e)
    {
      new EVRMessageDialog("Player number incorrect.  Must be from 0 - 7", 0, 0,
        new Object[] { "ok" }, "Mission Generator" );
      return;
    }
    
    String type = mFldType.getText();
    
    int numOf = 0;
    
    try
    {
      numOf = Integer.parseInt(mFldNum.getText());
    }
    catch(Exception e)
    {
      new EVRMessageDialog("# of ship incorrect.  Must be a number", 0, 0,
        new Object[] { "ok" }, "Mission Generator" );
      return;
    }
    
    // The HW type is only used to check that the entered type is known.
    String hwType = (String)m_HWTypes.get(type.toUpperCase());
    
    if(hwType == null)
    {
      new EVRMessageDialog(new StringBuffer().append("Cannot find a HW match for ").append(type).toString(), 0, 0,
        new Object[] { "ok" }, "Mission Generator" );
      return;
    }
    
    // Valid player numbers run from 0 to m_players.size() - 1.
    if(plyr < 0 || plyr >= m_players.size())
    {
      new EVRMessageDialog("No player with that number", 0, 0,
        new Object[] { "ok" }, "Mission Generator" );
      return;
    }
    else
      placement = (String)m_players.elementAt(plyr);
    
    //set the hashtable
    if(placement.startsWith("e"))
      side = eastForces;
    else if(placement.startsWith("w"))
      side = westForces;
    else if(placement.startsWith("n"))
      side = northForces;
    else
      side = southForces;
    
    // Side tables are keyed by the player number as a decimal string, and force counts are stored
    // as strings keyed by the upper-cased type.
    String playerNum = new StringBuffer().append("").append(plyr).toString();
    Hashtable playerForces = (Hashtable)side.get(playerNum);
    
    // A missing player or type leaves the tables unchanged, and no message is shown.
    if(playerForces == null)
      return;
    
    String curAmt = (String)playerForces.get(type.toUpperCase());
    if(curAmt == null)
      return;
    
    int curNum = Integer.parseInt(curAmt);
    int newNum = curNum - numOf;
    // A count that reaches zero or below removes the entry: 5 stored minus 7 deleted removes the
    // type.
    if(newNum > 0)
      playerForces.put(type.toUpperCase(),new StringBuffer().append("").append(newNum).toString());
    else
      playerForces.remove(type.toUpperCase());
  }
  
  public void deleteMyFleet(EVRFleet flt)
  {
    //clean out fleet arrays
    m_myFleets.remove(flt);
    // The fleet is also dropped from the sync table, and any drag in progress is cancelled because
    // it may belong to this fleet.
    m_syncTable.remove(flt.getID());
    m_chainOfCommandFleets.remove(flt);
    m_visibleFleets.remove(flt);
    inDrag = false;
    
    //refresh
    map.repaint();
  }
  
  protected void deselectFleet()
  {
    unitTree.clearSelection();
    m_selectedNode = null;
    m_selectedObject = null;
    inDrag = false;
    map.repaint();
    
    // These menu items act on the selected fleet, so they are disabled when nothing is selected.
    evrTroopMenuItem.setEnabled(false);
    evrScuttleMenuItem.setEnabled(false);
    evrBuildMenuItem.setEnabled(false);
  }
  
  /**
  * returns the fleet type code: 6 army, 0 planet, 2 support, 3 no hangars, 4 with hangars, 5 no units
  */
  public int determineFleetType(EVRFleet ug)
  {
    Enumeration enumeration = ug.getUnits().elements();
    // tempType starts at 5 (no units) and only ever falls, so the lowest code among the units
    // wins. ARMY or PLNT returns at once, so the first such unit decides. For example, a fleet
    // with a hangar ship and a DEPOT gives 2.
    EVRUnit u; int tempType = 5;
    while(enumeration.hasMoreElements())
    {
      u = (EVRUnit)enumeration.nextElement();
      EVRSpecs specs = getSpec(u.getType());
      if(specs == null)
      System.out.println(new StringBuffer().append("specs failed on ").append(u.getType()).toString());
      if(u.getType().equals("ARMY"))
        return 6;
      else if(u.getType().equals("PLNT"))
        return 0;
      else if(u.getType().equals("IFRT") || u.getType().equals("RFRT") || u.getType().equals("GOLN") || u.getType().equals("EMPR") || u.getType().equals("DEPOT"))
      {
        if(tempType > 2)
          tempType = 2;
      }
      else if(specs.hangarRating == 0)
      {
        if(tempType > 3)
          tempType = 3;
      }
      else
      {
        if(tempType > 4)
          tempType = 4;
      }
    }
    
    return tempType;
  }
  
  /**
  * determines which battles are visible to the user
  */
  public void determineVisibleBattles()
  {
    Enumeration enumeration = map.getBattles().elements();
    Vector visibleBattles = new Vector();
    
    while(enumeration.hasMoreElements())
    {
      Point btlLoc = (Point)enumeration.nextElement();
      // ADMIN users see every battle whatever their fleets' positions.
      if(isFriendlyInArea(btlLoc,false,false) || m_user.getAllegience().equalsIgnoreCase("ADMIN"))
      {
        visibleBattles.add(btlLoc);
      }
    }
    
    map.setVisibleBattles(visibleBattles);
  }
  
  /**
  * looks at all enemy fleets and sees which are detected
  */
  protected void determineVisibleFleets(String allegience)
  {
    // This enumeration of the user's fleets is taken before the loops below call addMyFleet.
    Enumeration enumeration = getMyFleets().elements();
    EVRFleet flt;
    Vector detectors = new Vector();
    Enumeration det;
    
    //get all the detecting fleets
    if(!allegience.equals("NPC"))
    {
      // An empty allegiance means every known fleet is both in the chain of command and visible.
      // Clones are used so later removals from these vectors leave the getMyFleets list untouched.
      if(allegience.equals(""))
      {
        m_chainOfCommandFleets = (Vector)getMyFleets().clone();
        m_visibleFleets = (Vector)getMyFleets().clone();
        return;
      }
        
      
      det = getAllFleets(allegience).elements();
      
      EVRFleet dflt;
      while(det.hasMoreElements())
      {
        dflt = (EVRFleet)det.nextElement();
        addMyFleet(dflt);
        // Only fleets that are stationary, not on orders 18 and not empty count as detectors.
        if(!dflt.isInTransit() && !dflt.getOrders().equals("18") && dflt.getUnits().size() != 0) //not in transit, not on orders 18, has units
          detectors.addElement(dflt);
      }
    }
    else
    {
      det = getNPCFleets().elements();
      EVRFleet dflt;
      while(det.hasMoreElements())
      {
        dflt = (EVRFleet)det.nextElement();
        addMyFleet(dflt);
        if(!dflt.isInTransit() && !dflt.getOrders().equals("18") && dflt.getUnits().size() != 0) //not in transit, not on orders 18, has units
          detectors.addElement(dflt);
      }
    }
    
    //now determine which fleets are detected against
    while(enumeration.hasMoreElements())
    {
      flt = (EVRFleet)enumeration.nextElement();
      
      if(allegience.equals("")) //all are viewable
      {
        addMyFleet(flt);
      }
      else
      {
        // For an NPC viewer, fleets whose allegiance ends in N are skipped.
        if(allegience.equals("NPC") && flt.getAllegience().endsWith("N"))
          continue;
        
        // Fleets of the viewer's own allegiance are skipped. Only fleets already flagged detected
        // are checked by the map against the detectors.
        if(!flt.getAllegience().equals(allegience)) //we already know about these guys
        {
        
          if(flt.isDetected()) //we've already been advised this guy is detected
          {
            map.confirmDetected(flt,allegience,detectors);
          }
        }
      }
    }
  }
  
  public void determineVisibleResources(String viewer)
  {
    Enumeration resInBounds = m_resources.elements();
    
    // A new Vector replaces the old one, so anyone still holding the previous list keeps the old
    // contents.
    m_visibleResources = new Vector();
    while(resInBounds.hasMoreElements())
    {
      Hashtable res = (Hashtable)resInBounds.nextElement();
      Point resLoc = (Point)res.get("LOCATION");
      
      // "NPC" looks through NPC fleets and "" through the current user's friends, where ADMIN sees
      // everything. Any other value is taken as an allegiance name.
      if(viewer.equals("NPC"))
      {
        if(isNPCInArea(resLoc, false, true))
          m_visibleResources.add(res);
      }
      else if(viewer.equals(""))
      {
        if(isFriendlyInArea(resLoc,false,true) || m_user.getAllegience().equalsIgnoreCase("ADMIN"))
        {
          m_visibleResources.add(res);
        }
      }
      else if(isThisAllegienceInArea(viewer, resLoc, false, true))
      {
        m_visibleResources.add(res);
      }
    }
  }
  
  
  private void doBattleAction()
  {
    // An empty m_battleAction means the first press, which picks the action and sets its first
    // step. Later presses go to that action's step handler until m_battleAction is cleared. The
    // action strings must match the combo box entries exactly.
    if(m_battleAction.equals(""))
    {
      m_battleActionStep = "";
      
      String action = (String)bCbAction.getSelectedItem();
      m_battleAction = action;
      
      if(action.equals("Army Battle"))
      {
        bInstructions.setText("Select all attacking armies then hit NEXT...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Bombard w/ Troops") || action.equals("Bombard w/o Troops"))
      {
        bInstructions.setText("Select all attacking ships/fleets then hit NEXT...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Probe Kill"))
      {
        bInstructions.setText("Select fleet that will kill the probe then hit NEXT...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Ship Kill"))
      {
        bInstructions.setText("Select fleet that will kill the ship(s) then hit NEXT...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Shipyard Attack"))
      {
        bInstructions.setText("Select all attacking ships/fleets then hit NEXT...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Shield Attack"))
      {
        bInstructions.setText("Select all attacking ships/fleets then hit NEXT...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Refinery Attack"))
      {
        bInstructions.setText("Select all attacking ships/fleets then hit NEXT...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Ion Attack"))
      {
        bInstructions.setText("Select all attacking ships/fleets then hit NEXT...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Strafe Dug-In Troops") || action.equals("Strafe Troops"))
      {
        bInstructions.setText("Select all attacking strike craft then hit NEXT...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Build Mission") || action.equals("Build Asteroid Mission"))
      {
        bFldSide.setText("E");
        bFldName.setText("CustomMission");
        eastForces.clear();
        westForces.clear();
        northForces.clear();
        southForces.clear();
        m_players.clear();
        m_playerNum = 0;
        bInstructions.setText("Select all forces for player 0...\n");
        m_battleActionStep = "ADDPLAYER";
      }
      else if(action.equals("Do Losses"))
      {
        bInstructions.setText("Select all attacking forces...\n");
        m_battleActionStep = "ATTACKER";
      }
      
      else if(action.equals("Fire Ion") || action.equals("Fire Long-Range Ion"))
      {
         bFldSide.setText("0");
        bInstructions.setText("Select the ship being targeted...\n");
        m_battleActionStep = "TARGET";
      }
      
      else if(action.equals("Calculate Initiative"))
      {
        bInstructions.setText("Select all attacking forces...\n");
        m_battleActionStep = "ATTACKER";
      }
      
      else if(action.equals("Plunder Ships"))
      {
        bInstructions.setText("Select all attacking forces...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Change Opinion"))
      {
        bInstructions.setText("Select player(s) to change...\n");
        m_battleActionStep = "PLAYER";
      }
      else if(action.equals("Change Politics"))
      {
        bInstructions.setText("Select player(s) to change...\n");
        m_battleActionStep = "PLAYER";
      }
    }
    else if(m_battleAction.equals("Army Battle"))  //attacking armies
    {
      stepThroughArmyBattle();
    }
    else if(m_battleAction.equals("Bombard w/ Troops"))  //Bombardment, with dropping troops
    {
      stepThroughBombardment(true);
    }
    else if(m_battleAction.equals("Bombard w/o Troops"))  //Bombardment, without dropping troops
    {
      stepThroughBombardment(false);
    }
    else if(m_battleAction.equals("Probe Kill"))  //Probe destruction
    {
      stepThroughProbeKill();
    }
    else if(m_battleAction.equals("Shipyard Attack"))  //Shipyard Attack
    {
      stepThroughShipyardAttack();
    }
    else if(m_battleAction.equals("Shield Attack"))  //Shield Attack
    {
      stepThroughShieldAttack();
    }
    else if(m_battleAction.equals("Refinery Attack"))  //Refinery Attack
    {
      stepThroughRefineryAttack();
    }
    else if(m_battleAction.equals("Ion Attack"))  //Ion Attack
    {
      stepThroughIonAttack();
    }
    else if(m_battleAction.equals("Strafe Dug-In Troops"))  //dug-in strafe
    {
      stepThroughStrafe(true);
    }
    else if(m_battleAction.equals("Strafe Troops"))  //strafe
    {
      stepThroughStrafe(false);
    }
    else if(m_battleAction.equals("Ship Kill"))  //Ship Kill
    {
      stepThroughShipKill();
    }
    else if(m_battleAction.equals("Build Mission"))  //Build Mission
    {
      stepThroughBuildMission(false);
    }
    else if(m_battleAction.equals("Build Asteroid Mission"))  //Build Asteroid Mission
    {
      stepThroughBuildMission(true);
    }
    else if(m_battleAction.equals("Do Losses"))  //do losses
    {
      stepThroughDoLosses();
    }
    else if(m_battleAction.equals("Fire Ion"))  
    {
      stepThroughFireIon(true);
    }
    else if(m_battleAction.equals("Fire Long-Range Ion"))  
    {
      stepThroughFireIon(false);
    }
    else if(m_battleAction.equals("Calculate Initiative")) 
    {
      stepThroughInitiative();
    }
    else if(m_battleAction.equals("Plunder Ships")) 
    {
      stepThroughPlunder();
    }
    else if(m_battleAction.equals("Change Opinion")) 
    {
      stepThroughChangeOpinion();
    }
    else if(m_battleAction.equals("Change Politics")) 
    {
      stepThroughChangePolitics();
    }
  }
  
  private void doLogout()
  {
    try
    {
      // The user is fetched again before logging out so the stored record carries the latest
      // state. Write failures are only printed.
      m_user = getUser(m_user);
      m_users.put(m_user.getUserName().toLowerCase(), m_user);
      m_user.logOut();
      writeUser(m_user, "LOGOUT");
    }
    catch(Exception e)
    {
      System.out.println("Could not write user...");
    }
  }
  
  protected void doSync(boolean onExit)
  {
   // The inSync guard keeps a sync from starting while another is still running.
   if(!inSync)
      syncFleets(onExit);
  }
  
  private void editCommand()
  {
    try
    {
      // The command is written first, so a failed write leaves m_commands unchanged. Both key and
      // leader are stored in lower case.
      writeCommand(uFldName.getText(), uFldLeader.getText());
      m_commands.put(uFldName.getText().toLowerCase(), uFldLeader.getText().toLowerCase());
    }
    catch(NumberFormatException nfe)
    {
      new EVRMessageDialog("Number Format error.  check your work.", 0, 0,
        new Object[] { "ok" }, "User Edit Display" );
      return;
    }
    catch(Exception e)
    {
      new EVRMessageDialog("Problem writing command", 0, 0,
        new Object[] { "ok" }, "User Edit Display" );
      return;
    }
  }
  
  
  
  private void editFleet()
  {
    try
    {
      EVRFleet flt = map.selectedFleet;
      
      //create a fleet
      if(flt == null)
      {
        flt = new EVRFleet();
      }
      
      
      flt.setName(fldName.getText());
      String commander = (String)cbUser.getSelectedItem();
      // Users are keyed by lower-cased name.
      EVRUser usr = (EVRUser) m_users.get(commander.toLowerCase());
      flt.setCommander(usr.getUserName());
      flt.setAllegience(usr.getAllegience());
      
      String ord = (String)cbOrders.getSelectedItem();
      String orders = getOrderCode(ord);
      // Orders 10 need a grav-capable fleet. Without one they fall back to 1.
      if(orders.equalsIgnoreCase("10") && !flt.isGrav())
        orders = "1";
      
      // A fleet created just above has no units yet, so it comes out as type 5. The empty-fleet
      // rule below then forces orders to 1.
      int ftype = determineFleetType(flt);
      
      //planet fleets
      if(ftype == 0)
        orders = "0";
      
      if(flt.getUnits().size() == 0)
        orders = "1";
      
      flt.setOrders(orders);
      
      // A non-numeric field from here on aborts the edit through the NumberFormatException
      // handler. Anything already set on the fleet stays changed in memory, but nothing is
      // written.
      int speed = Integer.parseInt(fldSpd.getText());
      int maxspeed = Integer.parseInt(lblMaxSpeedEdit.getText());
      
      // Orders 1 limit the speed to 1 if it is positive, else 0. Any speed is then capped at the
      // label's maximum: speed 7 with max 5 becomes 5.
      if(orders.equals("1"))
      {
        if(speed > 0)
          speed = 1;
        else
          speed=0;
      }
      
      if(speed > maxspeed)
        speed = maxspeed;
      
      flt.setCurrentSpeed(speed);
      int lx = Integer.parseInt(fldLocX.getText());
      int ly = Integer.parseInt(fldLocY.getText());
      int dx = Integer.parseInt(fldDestX.getText());
      int dy = Integer.parseInt(fldDestY.getText());
      
      if(orders.equals("2") || orders.equals("1"))
      {
        // The check reads the fleet's old location, so it must run before setLocation below. For
        // orders 1 or 2, if the old x or y matches the entered destination, the fleet is parked at
        // the new location instead of being sent to it.
        if(flt.getLocation().x == dx || flt.getLocation().y == dy)
          flt.setDestination(new Point(lx,ly));
        else
          flt.setDestination(new Point(dx,dy));
      }
      else
        flt.setDestination(new Point(lx,ly));
      
      flt.setLocation(new Point(lx,ly));
      flt.setSpecialAmt(Integer.parseInt(fldSpecialAmt.getText()));
      flt.setSpecialAmt2(Integer.parseInt(fldSpecialAmt2.getText()));
      
      // Transit stays set only for orders 2. For any other orders the checkbox is ignored.
      if(ckbTransit.isSelected())
      {
        if(orders.equals("2"))
          flt.setTransit(true);
        else
          flt.setTransit(false);
       }
      else
        flt.setTransit(false);
      
      if(ckbDetected.isSelected())
        flt.setDetected(true);
      else
        flt.setDetected(false);
      
      if(ckbAdrift.isSelected())
        flt.setOutOfRange(true);
      else
        flt.setOutOfRange(false);
      
      
      int numOf = Integer.parseInt(pNumFldEdit.getText());
      DefaultMutableTreeNode fleetNode;
      if(map.selectedFleet == null)
      {
        fleetNode = new DefaultMutableTreeNode();
        // A new fleet always goes under the first child of unitNode.
        DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode)treeModel.getChild(unitNode, 0); //ships always 0 position
        fleetNode.setUserObject(flt);
        treeModel.insertNodeInto(fleetNode, typeNode, typeNode.getChildCount());
        addMyFleet(flt);
      }
      else
        fleetNode = m_selectedNode;
      
      // Each new unit is added to both the fleet and its tree node, keeping them in step. Any
      // grav-capable type marks the whole fleet grav.
      if(numOf > 0)
      {
        //create the ships and add them to the model
        String type = (String)pClassCbEdit.getSelectedItem();
        EVRSpecs specs = getSpec(type);
        for(int i = 0; i < numOf; i++)
        {
          EVRUnit unit = new EVRUnit();
          unit.setName("");
          unit.setType(specs.type);
          unit.setCargoLoad(specs.cargoCapacity);
          if(specs.gravCapable)
             flt.setGrav(true);
          
          //if this is a planet, note that it is detected
          if(specs.type.equals("PLNT"))
          {
            unit.setDetected(true);
            unit.setCargoLoad(0);
            
            //force orders to 0 and stop the fleet
            flt.setOrders("0");
            flt.setDetected(true);
            flt.setTransit(false);
            flt.setCurrentSpeed(0);
          }
          
          flt.addUnit(unit);
          
          //reflect this in the tree
          DefaultMutableTreeNode shipNode = new DefaultMutableTreeNode();
          shipNode.setUserObject(unit);
          treeModel.insertNodeInto(shipNode, fleetNode, fleetNode.getChildCount());

        }
      }
      
      //delete ships if necessary
      int numOfDelete = Integer.parseInt(fldDeleteNum.getText());
      int vicpts = 0, numDeleted = 0;
      
      if(numOfDelete > 0)
      {
        String type =  fldDeleteType.getText();
        EVRUnit u, du;
        
        // This walks a clone of the unit list because deleteUnit changes the fleet's own list
        // while it is being walked. The loop stops once numOfDelete matching units are gone, even
        // if more remain.
        Enumeration enumeration = ((Vector)(flt.getUnits().clone())).elements();
     
        while(enumeration.hasMoreElements() && numDeleted < numOfDelete)
        {
          u = (EVRUnit)enumeration.nextElement();
          if(u.getType().equalsIgnoreCase(type)) //this is targeted
          {
            flt.deleteUnit(u);
            
            //visible in the tree
            DefaultMutableTreeNode nd;
            Enumeration denum = fleetNode.children();
            while(denum.hasMoreElements())
            {
              nd = (DefaultMutableTreeNode)denum.nextElement();
              du = (EVRUnit)nd.getUserObject();
              // The tree node is matched by identity, so only the node holding this exact unit
              // object is removed.
              if(du == u)
              {
                  treeModel.removeNodeFromParent(nd);
                  break;
              }   
            }
            numDeleted++;
            vicpts += getKillPoints(u, true);
          }
        }
        fldStatus.setText(new StringBuffer().append(numDeleted).append(" ").append(type).append(" deleted:  ").append(vicpts).append(" VP").toString());
      }
      

      //write the fleet
      try
      {
        writeFleet(flt, "FLTEDIT");
        // This only holds for a fleet created in this call, so the selection moves only to a new
        // fleet's node.
        if(flt != map.selectedFleet)
        {
          unitTree.setSelectionPath(new TreePath(treeModel.getPathToRoot(fleetNode)));
          unitTree.scrollPathToVisible(new TreePath(treeModel.getPathToRoot(fleetNode)));
        }
        
      }
      catch(Exception e)
      {
        fldStatus.setText(e.getMessage());
        return;
      }

      // The fleet's date is recorded only after a successful write. A failed write returns before
      // this point.
      m_syncTable.put(flt.getID(), flt.getDate());
    }
    catch(NumberFormatException nfe)
    {
      new EVRMessageDialog("Number Format error.  check your work.", 0, 0,
        new Object[] { "ok" }, "Fleet Edit Display" );
      return;
    }
    catch(Exception e)
    {
      new EVRMessageDialog("Problem writing fleet", 0, 0,
        new Object[] { "ok" }, "Fleet Edit Display" );
      return;
    }
    
  }
  
 
}
