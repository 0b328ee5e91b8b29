package evr2;
import java.awt.Point;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class EVRFrame extends javax.swing.JFrame
                      implements java.awt.event.ActionListener,
                                 TreeModelListener,
                                 TreeSelectionListener,
                                 MouseMotionListener,
                                 MouseListener,
                                 KeyListener,
                                 ChangeListener,
                                 ItemListener,
                                 ListSelectionListener{
  private javax.swing.JMenuItem evrScuttleMenuItem;
  private javax.swing.JMenuItem evrTroopMenuItem;
  private javax.swing.JMenuItem evrBuildMenuItem;
  private javax.swing.JMenuItem evrDumpTradeGoodsItem;
  private javax.swing.JMenuItem evrTradeRouteMenuItem;

  private String m_appPath;
  private String m_turn="";

  protected javax.swing.JTree unitTree;
  private DefaultMutableTreeNode unitNode;
  private DefaultTreeModel treeModel;
  private EVRMapPanel map;
  protected javax.swing.JTextField fldStatus;
  private JList toList;
  private JTextField editLeftFld;
  private JTextField editCapacityFld;
  private JButton pBtnEditReinforcement;
  private Vector purchaseTargets=new Vector();
  private JList troopToList;
  private JButton troopToPlanetButton;
  private JButton troopFromPlanetButton;
  private Vector troopTargets=new Vector();

  private JTree bTree;

  private javax.swing.JTextArea bCommanders;

  protected EVRUser m_user;
  private DefaultMutableTreeNode m_selectedNode;
  protected Object m_selectedObject;
  private DefaultMutableTreeNode m_selectedBattleNode;
  protected Object m_selectedBattleObject;
  protected boolean m_standalone=false;
  protected Hashtable m_users=new Hashtable();

  private Hashtable m_syncTable=new Hashtable();
  private Hashtable m_ranksTable=new Hashtable();
  protected String m_appURL;

  protected Hashtable m_commands=new Hashtable();


  //take on supply from mutually allied fleets under orders "15"
  protected void takeOnSupply(EVRFleet fleet){
    for (Enumeration enumeration=getVisibleFleets().elements();enumeration.hasMoreElements();){
      EVRFleet flt=(EVRFleet)enumeration.nextElement();
      // Only fleets under orders "15" give supply.
      if (flt.getOrders().equals("15")){
        // The alliance must hold in both directions. A one-sided "Ally" relation gives nothing.
        if (getRelation(fleet.getAllegience(),flt.getAllegience()).equals("Ally")&&
            getRelation(flt.getAllegience(),fleet.getAllegience()).equals("Ally")){
          for (Enumeration fromenum=flt.getUnits().elements();fromenum.hasMoreElements();){
            EVRUnit from=(EVRUnit)fromenum.nextElement();
            if (from.getCargoLoad()>0){
              for (Enumeration toenum=fleet.getUnits().elements();toenum.hasMoreElements();){
                EVRUnit to=(EVRUnit)toenum.nextElement();
                EVRSpecs tospecs=getSpec(to.getType());
                // Only receiving units with cargo capacity take supply. Receivers are filled in
                // enumeration order, so earlier units fill first.
                if (tospecs.cargoCapacity>0){
                  transferSupply(from,to);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * True when sub2 is sub1's own leader or anyone under that leader. A name with no leader has no
   * sisters.
   */
  protected boolean thisIsASister(String sub1,String sub2){
		String tmpLdr=(String)m_commands.get(sub1.toLowerCase());
		if (tmpLdr==null) return false;
    return thisIsASubordinate(tmpLdr,sub2);
  }

  /**
   * Walks up the leader chain in m_commands from sub. It returns true when ldr is sub itself or
   * any leader above it. The loop ends only at a name with no leader or at ldr, so the chain must
   * hold no cycle.
   */
  protected boolean thisIsASubordinate(String ldr,String sub){
    if (ldr.equalsIgnoreCase(sub))return true;
    String tmpSub=sub;
    while (true){
			// m_commands maps a lowercased subordinate name to its leader's name, so keys must be
			// stored lowercase for these lookups to hit.
			String tmpLdr=(String)m_commands.get(tmpSub.toLowerCase());
			if (tmpLdr==null) return false;
      if (ldr.equalsIgnoreCase(tmpLdr)) return true;
      tmpSub=tmpLdr;
    }
  }

	/**
	 * Checks the direct leader only, one level up, ignoring case.
	 */
	protected boolean thisIsCommander(String ldr,String sub){
		String tmpLdr=(String)m_commands.get(sub.toLowerCase());
		if (tmpLdr==null) return false;
    if (ldr.equalsIgnoreCase(tmpLdr)) return true;
		return false;
	}

  /**
   * True only if every user of usr's allegiance, usr included, sits somewhere under usr in the
   * command chain.
   */
  protected boolean thisIsFactionLeader(EVRUser usr){
    String ldr=usr.getUserName().toLowerCase();
    for (Enumeration enumeration=m_users.elements();enumeration.hasMoreElements();){
      EVRUser u=(EVRUser)enumeration.nextElement();
      if (u.getAllegience().equals(usr.getAllegience())){
        if (!thisIsASubordinate(ldr,u.getUserName().toLowerCase()))return false;
      }
    }
    return true;
  }

  /**
   * A user of another allegiance never outranks. Equal ranks also return false. cmdr must be a key
   * in m_users, and both lowercased ranks must be keys in m_ranksTable.
   */
  protected boolean thisUserOutranks(EVRUser usr,String cmdr){
    EVRUser usr2=(EVRUser)m_users.get(cmdr.toLowerCase());
    String rank=usr.getRank().toLowerCase();
    String rank2=usr2.getRank().toLowerCase();
    if (!usr.getAllegience().equalsIgnoreCase(usr2.getAllegience())){
      return false;
    }else{
      int r1=((Integer)m_ranksTable.get(rank)).intValue();
      int r2=((Integer)m_ranksTable.get(rank2)).intValue();
      // A larger number in m_ranksTable is the higher rank.
      if (r1>r2){
        return true;
      }else{
        return false;
      }
    }

  }

  /**
   * Moves as much cargo load as fits from one unit to another, after the giving unit keeps its own
   * reserve.
   */
  private void transferSupply(EVRUnit from,EVRUnit to){
    EVRSpecs fspecs=getSpec(from.getType());
    EVRSpecs tspecs=getSpec(to.getType());
    //supply the from unit keeps back for itself
    int decrement=0;
    // && binds tighter than ||, so a unit keeps supply back if it has hangar capacity, or has a
    // strike or bombardment factor with a zero hangar rating.
    if (fspecs.hangarCapacity>0||
        fspecs.strikeFactor>0&&fspecs.hangarRating==0||
        fspecs.bombardmentFactor>0&&fspecs.hangarRating==0){
      // Ceiling division: one reserve step per started 750 of length. Length 1600 gives 2 plus 1
      // for the remainder 100, so 3 steps, and 15 cargo is kept back.
      decrement=fspecs.length/750;
      if (fspecs.length%750>0) decrement++;
    }
    // A unit outside the rule above keeps nothing back. Five cargo per reserve step.
    int available=from.getCargoLoad()-decrement*5;
    if (available<=0) return;
    int needed=tspecs.cargoCapacity-to.getCargoLoad();
    if (needed==0) return;
    // The amount moved is the smaller of what the receiver lacks and what the giver can spare. The
    // giver is debited by the same amount, so the total cargo is unchanged.
    int xfer=((needed>available)?available:needed);
    to.setCargoLoad(to.getCargoLoad()+xfer);
    if (to.getCargoLoad()>0)to.setSupplied(true);
    from.setCargoLoad(from.getCargoLoad()-xfer);
  }

  /**
   * Moves at most the requested number of troops. If the two fleets have different commanders, the
   * troops go to the first ARMY in troopTargets instead of to, or to a new ARMY unit if there is
   * none.
   */
  private void transferTroops(EVRUnit from,EVRUnit to,int troops){
    boolean createNewArmy=false;
    if (!to.getFleet().getCommander().equalsIgnoreCase(from.getFleet().getCommander())){
      EVRUnit newArmy=null;
      for (Enumeration enumeration=troopTargets.elements();enumeration.hasMoreElements();){
        EVRUnit u=(EVRUnit)enumeration.nextElement();
        if (u.getType().equals("ARMY")){
          newArmy=u;
          break;
        }
      }
      if (newArmy==null){
        newArmy=new EVRUnit();
        newArmy.setName(" ");
        newArmy.setType("ARMY");
        createNewArmy=true;
      }
      to=newArmy;
    }

    getSpec(from.getType());
    EVRSpecs tspecs=getSpec(to.getType());
    int available=from.getTroopLoad();
    // Capped first by the request, then below by the receiver's free troop capacity.
    available=(available>troops)?troops:available;
    if (available==0) return;
    int needed=tspecs.troopCapacity-to.getTroopLoad();
    if (needed==0) return;
    int xfer=((needed>available)?available:needed);
    to.setTroopLoad(to.getTroopLoad()+xfer);
    from.setTroopLoad(from.getTroopLoad()-xfer);

    // A new army gets its own fleet under the giver's commander. It starts stationary at the
    // giver's location, with its destination set to that same location.
    if (createNewArmy){
      EVRFleet newFleet=new EVRFleet();
      newFleet.setName("--New Army--");
      newFleet.setAllegience(from.getFleet().getAllegience());
      newFleet.setCommander(from.getFleet().getCommander());
      newFleet.setCurrentSpeed(0);
      newFleet.setLocation(from.getFleet().getLocation());
      newFleet.setDestination(newFleet.getLocation());
      newFleet.setOrders("1");

      newFleet.addUnit(to);

      // Inserting through treeModel, under the first child of unitNode, makes the tree view show
      // the new fleet and army.
      DefaultMutableTreeNode typeNode=(DefaultMutableTreeNode)treeModel.getChild(unitNode,0);
      DefaultMutableTreeNode newFleetNode=new DefaultMutableTreeNode();
      newFleetNode.setUserObject(newFleet);
      treeModel.insertNodeInto(newFleetNode,typeNode,typeNode.getChildCount());
      DefaultMutableTreeNode newArmyNode=new DefaultMutableTreeNode();
      newArmyNode.setUserObject(to);
      treeModel.insertNodeInto(newArmyNode,newFleetNode,newFleetNode.getChildCount());
      addMyFleet(newFleet);
    }

    try{
      writeFleet(from.getFleet(),"TRPFROM");
    }catch(Exception e){
      fldStatus.setText(e.getMessage());
      from.setTroopLoad(from.getTroopLoad()+xfer);
      return;
    }
    try{
      // When both units share a fleet, that fleet is written once.
      if (to.getFleet()!=from.getFleet()){
        writeFleet(to.getFleet(),"TRPTO");
      }
    }catch(Exception e){
      fldStatus.setText(e.getMessage());
      to.setTroopLoad(to.getTroopLoad()-xfer);
      return;
    }
    // Sync dates are recorded only after both writes have succeeded.
    m_syncTable.put(from.getFleet().getID(),from.getFleet().getDate());
    m_syncTable.put(to.getFleet().getID(),to.getFleet().getDate());
  }


/*
    TreeModelListener interface
*/
  public void treeNodesChanged(TreeModelEvent e){
    // After an in-place label edit, the node's user object is the typed name string. It is passed
    // to the matching rename, then the node gets its model object back so later selections still
    // see a unit or fleet.
    if (e.getSource()==treeModel){
      if (m_selectedObject==null) return;
      if (m_selectedObject instanceof EVRUnit){
        EVRUnit unit=(EVRUnit)m_selectedObject;
        // Units that are onboard are renamed as craft, all others as ships.
        if (unit.isOnboard()){
          changeCraftName((String)m_selectedNode.getUserObject());
        }else{
          changeShipName((String)m_selectedNode.getUserObject());
        }
      }else if (m_selectedObject instanceof EVRFleet){
        changeFleetName((String)m_selectedNode.getUserObject());
      }
      m_selectedNode.setUserObject(m_selectedObject);
    }
  }
  public void treeNodesInserted(TreeModelEvent e) {
  }
  public void treeNodesRemoved(TreeModelEvent e) {
  }
  public void treeStructureChanged(TreeModelEvent e) {
  }
/*
    End TreeModelListener interface section
*/

  protected void turnOffAutoTrade(EVRFleet flt){
    // Stops the fleet where it stands: destination becomes the current location, orders become
    // "1", speed and special amount become 0, and transit is cleared.
    flt.setDestination(flt.getLocation());
    flt.setOrders("1");
    flt.setCurrentSpeed(0);
    flt.setTransit(false);
    flt.setSpecialAmt(0);
  }

  public void valueChanged(ListSelectionEvent evt) {
    if (evt.getSource()==toList){
      // Rows of toList must stay in the same order as purchaseTargets, since the selected index is
      // used directly.
      EVRFleet reinfFleet=(EVRFleet)purchaseTargets.elementAt(toList.getSelectedIndex());
      pBtnEditReinforcement.setEnabled(true);
      editLeftFld.setText(""+reinfFleet.getSpecialAmt());
      editCapacityFld.setText(""+reinfFleet.getSpecialAmt2());
    }else if (evt.getSource()==troopToList){
      EVRUnit shp=(EVRUnit)m_selectedObject;
      int selected=troopToList.getSelectedIndex();
      // Rows of troopToList must stay in the same order as troopTargets. m_selectedObject is
      // expected to be a unit here.
      EVRUnit tgt=(EVRUnit)troopTargets.elementAt(selected);
      // A unit cannot move troops to or from itself.
      if (shp==tgt){
        troopToPlanetButton.setEnabled(false);
        troopFromPlanetButton.setEnabled(false);
        return;
      }
      // Troops can always be sent to a planet. They can be taken from a planet, or moved either
      // way with another unit, only under the same commander.
      if (tgt.getType().equals("PLNT")){
        troopToPlanetButton.setEnabled(true);
        if (tgt.getFleet().getCommander().equalsIgnoreCase(shp.getFleet().getCommander())){
          troopFromPlanetButton.setEnabled(true);
        }else{
          troopFromPlanetButton.setEnabled(false);
        }
      }else{
        if (tgt.getFleet().getCommander().equalsIgnoreCase(shp.getFleet().getCommander())){
          troopToPlanetButton.setEnabled(true);
          troopFromPlanetButton.setEnabled(true);
        }else{
          troopToPlanetButton.setEnabled(false);
          troopFromPlanetButton.setEnabled(false);
        }
      }
    }
  }

/*
    TreeSelectionListener interface
*/
  public void valueChanged(TreeSelectionEvent e) {
    if (e.getSource()==unitTree){
      hideAllPanels();
      m_selectedNode=(DefaultMutableTreeNode)unitTree.getLastSelectedPathComponent();
      map.setDestinationMode(false);
      if (m_selectedNode!=null){
        Object userObject=m_selectedNode.getUserObject();
        // Nodes holding neither a unit nor a fleet disable every unit action.
        if (!(userObject instanceof EVRUnit)&&!(userObject instanceof EVRFleet)){
          m_selectedObject=null;
          map.selectedFleet=null;
          evrTroopMenuItem.setEnabled(false);
          evrScuttleMenuItem.setEnabled(false);
          evrDumpTradeGoodsItem.setEnabled(false);
          evrBuildMenuItem.setEnabled(false);
          evrTradeRouteMenuItem.setEnabled(false);
        }else{
          m_selectedObject=userObject;
          if (userObject instanceof EVRFleet){
            map.selectedFleet=(EVRFleet)m_selectedObject;
            evrBuildMenuItem.setEnabled(true);
            evrScuttleMenuItem.setEnabled(true);
            evrDumpTradeGoodsItem.setEnabled(true);
            // Troop transfer is offered for a single unit, not a whole fleet.
            evrTroopMenuItem.setEnabled(false);
            evrTradeRouteMenuItem.setEnabled(true);
          }else{
            // Selecting a unit highlights the fleet it belongs to on the map.
            map.selectedFleet=((EVRUnit)m_selectedObject).getFleet();
            evrTroopMenuItem.setEnabled(true);
            evrScuttleMenuItem.setEnabled(true);
            evrDumpTradeGoodsItem.setEnabled(true);
            evrBuildMenuItem.setEnabled(true);
            evrTradeRouteMenuItem.setEnabled(true);
          }
        }
      }else{
        m_selectedObject=null;
        map.selectedFleet=null;
      }
      map.repaint();
    }else if (e.getSource()==bTree){
      m_selectedBattleNode=(DefaultMutableTreeNode)bTree.getLastSelectedPathComponent();
      if (m_selectedBattleNode!=null){
        m_selectedBattleObject=m_selectedBattleNode.getUserObject();
        if (m_selectedBattleObject instanceof String){
          String name=(String)m_selectedBattleObject;
          // The root node "BATTLES" clears the commanders area instead of listing a battle.
          if (!name.equals("BATTLES")){
            Point bLoc=(Point)map.m_battles.get(name);
            populateCommandersArea(m_selectedBattleNode);
          }else{
            bCommanders.setText("");
          }
        }else if (m_selectedBattleObject instanceof EVRFleet){
          // A fleet node's parent is its battle node.
          populateCommandersArea((DefaultMutableTreeNode)m_selectedBattleNode.getParent());
        }else if (m_selectedBattleObject instanceof EVRUnit){
          //climb to the fleet node; its parent is the battle node
          DefaultMutableTreeNode bNode=(DefaultMutableTreeNode)m_selectedBattleNode.getParent();
          while (!(bNode.getUserObject() instanceof EVRFleet)){
            bNode=(DefaultMutableTreeNode)bNode.getParent();
          }
          populateCommandersArea((DefaultMutableTreeNode)bNode.getParent());
        }
      }else{
        m_selectedBattleObject=null;
        bCommanders.setText("");
      }
    }
  }

  private void writeAdminMessage(String faction,String message)throws Exception{
    // Nothing is sent when running standalone.
    if(m_standalone)return;
    System.out.println("Attempting to write admin message for  "+faction+"...");
    int retrycounter=0;
    // Up to 11 attempts in all. A reply other than "done" and a thrown exception each count as one
    // attempt. The eleventh failure throws.
    while(retrycounter<=10){
      try{
        String fltString=constructMessageString(faction,message);
        URL url=new URL(m_appURL+"cgi-bin/writemessage.pl");
        HttpURLConnection urlConn=(HttpURLConnection)url.openConnection();
        urlConn.setRequestMethod("POST");
        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);
        urlConn.setRequestProperty("Content-Type","text/plain");
        BufferedOutputStream bout=new BufferedOutputStream(urlConn.getOutputStream());
        byte payload[]=fltString.getBytes();
        bout.write(payload);
        bout.flush();
        bout.close();

        BufferedInputStream bin=new BufferedInputStream(urlConn.getInputStream());
        StringBuffer sbuf=new StringBuffer();
        int ch;
        // Each byte becomes one char, so only single-byte replies compare reliably against "done".
        while((ch=bin.read())!=-1){
          sbuf.append((char)ch);
        }
        String response=sbuf.toString();
        bin.close();
        urlConn.disconnect();

        if(response.equals("done")){
          System.out.println("message for "+faction+" written to DB");
          return;
        }else{
          System.out.println(response);
          System.out.println("message for "+faction+" not written to DB");
          retrycounter++;
          if (retrycounter>10){
            throw new Exception("EXCEEDED MAX RETRY: message for "+faction+" was not successful saved!  If this continues, contact support@evr.example");
          }
          System.out.println("retry...");
        }
      }catch(Exception e){
        System.out.println("message for "+faction+" not written to DB");
        retrycounter++;
        if (retrycounter>10){
          throw new Exception("EXCEEDED MAX RETRY: message for "+faction+" was not successful saved!  If this continues, contact support@evr.example");
        }
        System.out.println("retry...");
      }
    }
  }


  /**
   * Uses the same post-and-retry scheme as writeAdminMessage. A reply other than "done" may mean
   * the command row already exists.
   */
  protected void writeCommand(String subordinate,String leader)throws Exception{
    if(m_standalone)return;
    System.out.println("Attempting to write command for user "+subordinate+"...");
    int retrycounter=0;
    while(retrycounter<=10){
      try{
        String paramString=constructCommandString(subordinate,leader);
        URL url=new URL(m_appURL+"cgi-bin/writecommand.pl");
        HttpURLConnection urlConn=(HttpURLConnection)url.openConnection();
        urlConn.setRequestMethod("POST");
        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);
        urlConn.setRequestProperty("Content-Type","text/plain");
        BufferedOutputStream bout=new BufferedOutputStream(urlConn.getOutputStream());
        byte payload[]=paramString.getBytes();
        bout.write(payload);
        bout.flush();
        bout.close();

        BufferedInputStream bin=new BufferedInputStream(urlConn.getInputStream());
        StringBuffer sbuf=new StringBuffer();
        int ch;
        while((ch=bin.read())!=-1){
          sbuf.append((char)ch);
        }
        String response=sbuf.toString();
        bin.close();
        urlConn.disconnect();

        if(response.equals("done")){
          System.out.println("COMMAND FOR "+subordinate+" WRITTEN TO DB.");
          return;
        }else{
          System.out.println(response);
          System.out.println("COMMAND FOR "+subordinate+" NOT WRITTEN! CHECK FOR DUP!");
          retrycounter++;
          if (retrycounter>10){
            throw new Exception("EXCEEDED MAX RETRY:  COMMAND FOR "+subordinate+" was not successful saved!  If this continues, contact support@evr.example");
          }
          System.out.println("retry...");
        }
      }catch(Exception e){
        System.out.println("COMMAND FOR "+subordinate+" not written to DB");
        retrycounter++;
        if (retrycounter>10){
          throw new Exception("EXCEEDED MAX RETRY:  COMMAND FOR "+subordinate+" was not successful saved!  If this continues, contact support@evr.example");
        }
        System.out.println("retry...");
      }
    }
  }

  /**
   * Serializes a Hashtable with TURN, USER and FLEETS to <appPath>/<user>.save, replacing any
   * earlier file. Every object stored must be Serializable.
   */
  protected void writeContentToFile(){
    System.out.println("Attempting to save user file: "+m_user.getUserName()+".save");
    String filename=m_appPath+"/"+m_user.getUserName()+".save";
    File bigFile = new File(filename);
        System.out.println("File="+bigFile.toString());
    Hashtable contents=new Hashtable();
    contents.put("TURN",m_turn);
    contents.put("USER",m_user);
    contents.put("FLEETS",getMyFleets());
    try{
      FileOutputStream fileOutStream = new FileOutputStream(bigFile);
      ObjectOutputStream oout=new ObjectOutputStream(fileOutStream);
      oout.writeObject(contents);
      oout.close();
      fileOutStream.close();
      System.out.println("User save info written to : "+filename);
    }catch (Exception ioe){
      System.err.println("There was an error while trying to save the user persistance file!");
			System.err.println("Attempted File Path: "+bigFile.getPath());
      System.err.println();
      ioe.printStackTrace();
      fldStatus.setText("SAVE ERROR:  Contact support@evr.example");
    }
    System.out.println("user save  successful");
    saveState(true);
  }

}
