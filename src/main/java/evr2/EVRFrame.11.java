package evr2;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class EVRFrame extends JFrame implements ActionListener, TreeModelListener, TreeSelectionListener, MouseMotionListener,
    MouseListener, KeyListener, ChangeListener, ItemListener, ListSelectionListener {
  
  private String userLineSession = "";
    
  private DefaultMutableTreeNode unitNode;
  
  //The tree model for the user tree.
  private DefaultTreeModel treeModel;  
  
  //The map panel
  private EVRMapPanel map;
  
  //Status field
  protected JTextField fldStatus;
  
  
  /////////////////////////////////////////////////////////////////////////////
  ////////////////////////////////User Panel///////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////
  
  private JPanel uPanel;  
  protected JComboBox uCbUser;
  private JTextField uFldAllegience;
  private JTextField uFldVP;
  private JTextField uFldRank;
  private JTextField uFldName;
  private JTextField uFldPassword;
  private JCheckBox uCkbNewUser;
  private JCheckBox uCkbDeleteUser;
  private JButton uBtnSubmit;
  private JButton uGiveOutPts;
  private JTextField uFldLeader;
  private JButton uBtnCmdSubmit;
  
  /////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////Data Tables/////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////
  
  private Vector m_enemyFleets = new Vector();
  
  //Hashtable of the users, keyed by name (in lowercase)
  protected Hashtable m_users = new Hashtable();  
  
  //Hashtable of resource locations, keyed by location (in standard format)
  protected Hashtable m_resources= new Hashtable();
  
  //Hashtable of star locations, keyed by location string
  protected Hashtable m_stars = new Hashtable();
  
  //Sync table, keyed by fleet ID from db.
  private Hashtable m_syncTable = new Hashtable();
  
  //Hashtable of commands
  protected Hashtable m_commands = new Hashtable();
  
  private Vector m_visibleFleets = new Vector();
  private Vector m_unknownFleets = new Vector();
  
  //Hashtable of faction nicknames, keyed by faction
  protected Hashtable m_nicks = new Hashtable();
  
  //Hashtable of faction politics, keyed by factions
  protected Hashtable m_politics = new Hashtable();
  
  //Hashtable of faction opinions
  protected Hashtable m_opinions = new Hashtable();  
  
  //Hashtable of admin messages, keyed by faction
  private Hashtable m_adminMessages = new Hashtable();
  
  //Hashtable of fleet routes, keyed by fleet ID from db
  protected Hashtable m_routes= new Hashtable();  
  
  //Builds the hidden user administration panel and adds it to the layered pane.
  private void createUserPanel(Vector userNames) {
    Font myFont = new Font("SansSerif", Font.PLAIN, 11);
    Font boldFont = new Font("Arial Bold", Font.BOLD, 11);
    
    // Null layout: every child is placed by absolute bounds inside the 200x260 panel, the lowest
    // button ending at y=255.
    uPanel = new JPanel();
    uPanel.setLayout(null);    
    uPanel.setBounds(300, 200, 200, 260);
    uPanel.setBorder(BorderFactory.createLineBorder(new Color(29, 73, 141)));    
    // Children are added to this background label, not to uPanel itself.
    JLabel lblBackground = getBackgroundLabel(uPanel);
    
    uCbUser = new JComboBox(userNames);
    // Bounds must be set before the renderer is built, because it is sized from getWidth(), which
    // is 0 before that.
    uCbUser.setBounds(5, 5, 190, 20);
    uCbUser.setFont(myFont);
    uCbUser.setUI(new EVRMetalComboBoxUI());
    uCbUser.setRenderer(new EVRComboBoxCellRenderer(uCbUser.getWidth()));
    uCbUser.addActionListener(this);
    lblBackground.add(uCbUser);
    
    uCkbNewUser = new JCheckBox();
    uCkbNewUser.setText("New?");
    uCkbNewUser.setBackground(uPanel.getBackground());
    uCkbNewUser.setForeground(Color.white);
    uCkbNewUser.setFont(myFont);
    uCkbNewUser.setBounds(5, 30, 90, 15);
    uCkbNewUser.setUI(new EVRMetalCheckBoxUI());
    lblBackground.add(uCkbNewUser);
    
    uCkbDeleteUser = new JCheckBox();
    uCkbDeleteUser.setText("Delete?");
    uCkbDeleteUser.setBackground(uPanel.getBackground());
    uCkbDeleteUser.setForeground(Color.white);
    uCkbDeleteUser.setFont(myFont);
    uCkbDeleteUser.setBounds(100, 30, 95, 15);
    uCkbDeleteUser.setUI(new EVRMetalCheckBoxUI());
    lblBackground.add(uCkbDeleteUser);
    
    JLabel nm = new JLabel();
    nm.setBounds(5, 50, 50, 20);
    nm.setLayout(null);
    nm.setFont(myFont);
    nm.setText("Name");
    lblBackground.add(nm);
    uFldName = new JTextField();
    uFldName.setBounds(55, 50, 140, 20);
    uFldName.setFont(myFont);    
    lblBackground.add(uFldName);
    
    JLabel all = new JLabel();
    all.setBounds(5, 75, 50, 20);
    all.setLayout(null);
    all.setFont(myFont);
    all.setText("Side");
    lblBackground.add(all);
    uFldAllegience = new JTextField();
    uFldAllegience.setBounds(55, 75, 140, 20);
    uFldAllegience.setFont(myFont);    
    lblBackground.add(uFldAllegience);
    
    JLabel rank = new JLabel();
    rank.setBounds(5, 100, 50, 20);
    rank.setLayout(null);
    rank.setFont(myFont);
    rank.setText("Rank");
    lblBackground.add(rank);
    uFldRank = new JTextField();
    uFldRank.setBounds(55, 100, 140, 20);
    uFldRank.setFont(myFont);  
    lblBackground.add(uFldRank);
    
    JLabel vps = new JLabel();
    vps.setBounds(5, 125, 50, 20);
    vps.setLayout(null);
    vps.setFont(myFont);
    vps.setText("VPs");
    lblBackground.add(vps);
    uFldVP = new JTextField();
    uFldVP.setBounds(55, 125, 140, 20);
    uFldVP.setFont(myFont);  
    lblBackground.add(uFldVP);
    
    JLabel pwd = new JLabel();
    pwd.setBounds(5, 150, 50, 20);
    pwd.setLayout(null);
    pwd.setFont(myFont);
    pwd.setText("Password");
    lblBackground.add(pwd);
    uFldPassword = new JTextField();
    uFldPassword.setBounds(55, 150, 140, 20);
    uFldPassword.setFont(myFont);    
    lblBackground.add(uFldPassword);
    
    uBtnSubmit = new JButton("Submit changes");
    uBtnSubmit.setBounds(5, 175, 190, 15);
    uBtnSubmit.addActionListener(this);
    uBtnSubmit.setFont(myFont);
    lblBackground.add(uBtnSubmit);
    
    uGiveOutPts = new JButton("Give PLNT pts");
    uGiveOutPts.setBounds(5, 195, 190, 15);
    uGiveOutPts.addActionListener(this);
    uGiveOutPts.setFont(myFont);
    lblBackground.add(uGiveOutPts);
    
    JLabel ldr = new JLabel();
    ldr.setBounds(5, 215, 50, 20);
    ldr.setLayout(null);
    ldr.setFont(myFont);
    ldr.setText("Leader");
    lblBackground.add(ldr);
    uFldLeader = new JTextField();
    uFldLeader.setBounds(55, 215, 140, 20);
    uFldLeader.setFont(myFont);    
    lblBackground.add(uFldLeader);
    
    uBtnCmdSubmit = new JButton("Change Leader");
    uBtnCmdSubmit.setBounds(5, 240, 190, 15);
    uBtnCmdSubmit.addActionListener(this);
    uBtnCmdSubmit.setFont(myFont);
    lblBackground.add(uBtnCmdSubmit);
    
    // The panel starts hidden and sits on layered-pane layer 260 above the normal content.
    uPanel.setVisible(false);
    getLayeredPane().add(uPanel, new Integer(260), 1);    
  }
  
  //Builds a Hashtable of battle locations (Points), then sets it as the map's
  //m_battles member.
  private void deconstructBattlesString(String line) {
    // Each ';'-separated token is one battle like "(3,4)"; the whole token is the key, so "(3,4)"
    // maps to Point(3,4). Text before '(' or after ')' becomes part of the key.
    StringTokenizer st = new StringTokenizer(line, ";");
    Hashtable temp = new Hashtable();
    while (st.hasMoreTokens()) {
      String battle = st.nextToken();
      int open = battle.indexOf("(");
      int comma = battle.indexOf(",");
      int close = battle.indexOf(")");
      int x = Integer.parseInt(battle.substring(open + 1, comma));
      int y = Integer.parseInt(battle.substring(comma + 1, close));      
      temp.put(battle, new Point(x, y));
    }
    // The table is built in full before it is swapped in, so the map never sees a half-filled
    // battle set.
    map.m_battles = temp;    
  }
  
  //Parses a command string and puts its leader into the m_commands
  //hashtable.
  private void deconstructCommandString(String line) {
    StringTokenizer st = new StringTokenizer(line, "&");
    if (st.countTokens() != 2) {System.out.println("Unsuccessful command retrieval:  " + line); return;}    
    String sub = st.nextToken();
    int eq = sub.indexOf("=");
    sub = sub.substring(eq + 1);
    String ldr = st.nextToken();
    int feq = ldr.indexOf("=");
    ldr = ldr.substring(feq + 1);
    m_commands.put(sub, ldr);    
  }
  
  //Builds an EVRFleet object from a fleet string and returns it.
  private EVRFleet deconstructFleetString(String line) {
    EVRFleet flt = new EVRFleet();
    // Any failure below, such as a short field list, a non-numeric count or a commander not in
    // m_users, returns null instead of a partial fleet.
    try {
      // StringTokenizer merges neighbouring delimiters and drops empty fields, so an empty field
      // shifts every later field one place left.
      StringTokenizer st = new StringTokenizer(line, "&");
      if (st.countTokens() != 2) {System.out.println("Unsuccessful fleet retrieval:  " + line); return null;}
      
      //First token is fleet ID.
      String id = st.nextToken();
      // Only the text after the first '=' is kept; with no '=' indexOf gives -1 and the whole
      // token is kept.
      int eq = id.indexOf("=");
      flt.setID(id.substring(eq + 1));
      //The remaining token holds the fleet content.
      String fleetContent = st.nextToken();
      int feq = fleetContent.indexOf("=");
      fleetContent = fleetContent.substring(feq + 1);
      
      //New tokenizer for the arguments within the fleet string.
      StringTokenizer st2 = new StringTokenizer(fleetContent, ";");
      flt.setName(st2.nextToken());
      flt.setCommander(st2.nextToken());
      //Do a hash lookup to load the commander's allegience
      String commander = flt.getCommander().toLowerCase();
      EVRUser cmdr = (EVRUser)m_users.get(commander);
      flt.setAllegience(cmdr.getAllegience());
      flt.setOrders(st2.nextToken());
      //Orders 11 and 12 mark the fleet as out of range.
      if (flt.getOrders().equals("11") || flt.getOrders().equals("12")) {
        flt.setOutOfRange(true);
      }
      int x = Integer.parseInt(st2.nextToken());
      int y = Integer.parseInt(st2.nextToken());
      flt.setLocation(new Point(x, y));
      int destx = Integer.parseInt(st2.nextToken());
      int desty = Integer.parseInt(st2.nextToken());
      flt.setDestination(new Point(destx, desty));
      flt.setCurrentSpeed(Integer.parseInt(st2.nextToken()));
      flt.setSpecialAmt(Integer.parseInt(st2.nextToken()));
      flt.setSpecialAmt2(Integer.parseInt(st2.nextToken()));
      String detected = st2.nextToken();
      flt.setDetected(detected.equals("1"));
      String transit = st2.nextToken();
      flt.setTransit(transit.equals("1"));
      String grav = st2.nextToken();
      flt.setGrav(grav.equals("1"));      
      
      //Rejoin the remaining tokens; they hold the unit specs,
      //separated from each other by pipes.
      StringBuffer unitsContent = new StringBuffer("");
      int tokencounter = 0;
      // The outer tokenizer split the unit specs on ';' as well, so the rest is joined back with
      // ';' before splitting on '|'.
      while (st2.hasMoreTokens()) {
        if (tokencounter > 0) {unitsContent.append(";");}
        unitsContent.append(st2.nextToken());
        tokencounter++;
      }
      String unitsString = unitsContent.toString();
      
      //No units to deconstruct.
      if (unitsString.equals("")) {
        return flt;
      }
      
      StringTokenizer ut = new StringTokenizer(unitsString, "|");
      while (ut.hasMoreTokens()) {
        String ship = ut.nextToken();
        StringTokenizer ut2 = new StringTokenizer(ship, ";");
        //Two or three tokens: a unit type (optionally prefixed "(D)") and a count
        if (ut2.countTokens() == 2 || ut2.countTokens() == 3) {          
          boolean det = false;
          String type = ut2.nextToken();
          if (type.startsWith("(D)")) {            
            det = true;
            type = type.substring(3);            
          }          
          // A count of zero or less adds no units.
          int num = Integer.parseInt(ut2.nextToken());
          for (int n = 0; n < num; n++) {
            EVRUnit c = new EVRUnit();            
            c.setName(" ");
            c.setType(type);
            c.setLoad(0); c.setCargoLoad(0);
            c.setDetected(det);
            flt.addUnit(c);
          }
        }
        else if (ut2.countTokens() > 3) {
          //Create and fill in the unit object
          EVRUnit shp = new EVRUnit();
          shp.setName(ut2.nextToken());
          shp.setType(ut2.nextToken());
          shp.setLoad(Integer.parseInt(ut2.nextToken()));
          shp.setCargoLoad(Integer.parseInt(ut2.nextToken()));
          shp.setTroopLoad(Integer.parseInt(ut2.nextToken()));
          shp.setSpecialAmt(Integer.parseInt(ut2.nextToken()));
          shp.setSpecialMsg(ut2.nextToken());            
          String det = ut2.nextToken();
          shp.setDetected(det.equals("1"));
          //Check for planet to load beseiged here
          if (shp.getType().equals("PLNT")) {
            String seige = ut2.nextToken();
            shp.setBeseiged(seige.equals("1"));
          }
          else {
            String sup = ut2.nextToken();            
            shp.setSupplied(sup.equals("1"));
          }
          
          //Check for craft existence:
          StringBuffer craftContent = new StringBuffer("");
          int shiptokencounter = 0;
          // As with units, the craft tokens were split on ';' and are joined again before
          // splitting on '^'.
          while (ut2.hasMoreTokens()) {
            if (shiptokencounter > 0) {craftContent.append(";");}
            craftContent.append(ut2.nextToken());
            shiptokencounter++;
          }
          String craftString = craftContent.toString();
          
          if (!craftString.equals("")) {
            StringTokenizer cr = new StringTokenizer(craftString, "^");
            while (cr.hasMoreTokens()) {
              String craft = cr.nextToken();              
              StringTokenizer cr2 = new StringTokenizer(craft, ";");
              //Two or three tokens: a craft type and a count
              if (cr2.countTokens() == 2 || cr2.countTokens() == 3) {                
                String type = cr2.nextToken();
                int num = Integer.parseInt(cr2.nextToken());
                for (int n = 0; n < num; n++) {
                  EVRUnit c = new EVRUnit();            
                  c.setName(" ");
                  c.setType(type);
                  c.setLoad(0); c.setCargoLoad(0);                  
                  shp.addCraft(c);
                }
              }
            }            
          }
          //Add the unit object to fleet
          flt.addUnit(shp);
        }
      }
    }
    catch (Exception e) {
      return null;
    }
    return flt;
  }
  
  //Parses a single faction's administrative message and puts it into
  //the m_adminMessages hashtable.
  private void deconstructMessageString(String line) {
    StringTokenizer st = new StringTokenizer(line, "&");
    if (st.countTokens() != 2) {System.out.println("Unsuccessful message retrieval:  " + line); return;}     
    String faction = st.nextToken();
    int eq = faction.indexOf("=");
    faction = faction.substring(eq + 1);
    String nickname = st.nextToken();
    int feq = nickname.indexOf("=");
    nickname = nickname.substring(feq + 1);
    // Line breaks travel as "||CR||" and are turned back into newlines here.
    nickname = replaceString(nickname, "||CR||", "\n");
    //Store the admin message
    m_adminMessages.put(faction, nickname);
  }
  
  //Parses a faction nickname string and puts it into the m_nicks member.
  private void deconstructNicknameString(String line) {
    StringTokenizer st = new StringTokenizer(line, "&");
    if (st.countTokens() != 2) {System.out.println("Unsuccessful nickname retrieval:  " + line); return;}     
    String faction = st.nextToken();
    int eq = faction.indexOf("=");
    faction = faction.substring(eq + 1);
    String nickname = st.nextToken();
    int feq = nickname.indexOf("=");
    nickname = nickname.substring(feq + 1);
    m_nicks.put(faction, nickname);
  }
  
  //Parses a faction opinion string and puts it into the m_opinions member.
  private void deconstructOpinionString(String line) {
    StringTokenizer st = new StringTokenizer(line, "&");
    if (st.countTokens() != 2) {System.out.println("Unsuccessful opinion retrieval:  " + line); return;}     
    String sub = st.nextToken();
    int eq = sub.indexOf("=");
    sub = sub.substring(eq + 1);
    String ldr = st.nextToken();
    int feq = ldr.indexOf("=");
    ldr = ldr.substring(feq + 1);
    m_opinions.put(sub, ldr);
  }  
  
  //Parses a faction relationship string and puts it into the m_politics member.
  private void deconstructPoliticsString(String line) {
    // Same "key=value&key=value" layout as the other faction strings; a line without exactly two
    // '&' parts is logged and ignored.
    StringTokenizer st = new StringTokenizer(line, "&");
    if (st.countTokens() != 2) {System.out.println("Unsuccessful politics retrieval:  " + line); return;}    
    String factions = st.nextToken();
    int eq = factions.indexOf("=");
    factions = factions.substring(eq + 1);
    String relation = st.nextToken();
    int feq = relation.indexOf("=");
    relation = relation.substring(feq + 1);
    m_politics.put(factions, relation);
  }
  
  //Builds a Hashtable of Hashtables for resources, then sets it as the 
  //m_resources member.
  private void deconstructResourcesString(String line) {
    // Each token has the form "(x,y)amount"; "(3,4)120" is stored under "(3,4)" with LOCATION
    // Point(3,4) and AMOUNT 120.
    StringTokenizer st = new StringTokenizer(line, ";");
    // The old table is replaced, not merged, so resources missing from this line are gone
    // afterwards.
    m_resources = new Hashtable();
    while (st.hasMoreTokens()) {
      String battle = st.nextToken();
      int open = battle.indexOf("(");
      int comma = battle.indexOf(",");
      int close = battle.indexOf(")");
      int x = Integer.parseInt(battle.substring(open + 1, comma));
      int y = Integer.parseInt(battle.substring(comma + 1, close));
      int amt = Integer.parseInt(battle.substring(close + 1));
      Hashtable res = new Hashtable();
      res.put("LOCATION", new Point(x, y));
      res.put("AMOUNT", new Integer(amt));
      m_resources.put(battle.substring(open, close + 1), res);
    }
  }  
  
  //Builds a Vector of waypoints, then sets it into that fleet's entry in the m_routes
  //object.
  private void deconstructRouteString(String line) {
    StringTokenizer st = new StringTokenizer(line, "&");
    if (st.countTokens() != 2) {System.out.println("Unsuccessful opinion retrieval:  " + line); return;}   
    String fid = st.nextToken();
    int eq = fid.indexOf("=");
    fid = fid.substring(eq + 1);
    String rte = st.nextToken();
    int req = rte.indexOf("=");
    rte = rte.substring(req + 1);
    StringTokenizer st2 = new StringTokenizer(rte, ";");
    Vector route = new Vector();
    while (st2.hasMoreTokens()) {
      String step = st2.nextToken();
      // A step with a comma is a waypoint and any other step is a number: "5,7;2" gives
      // [Point(5,7), Integer 2].
      boolean pt = step.indexOf(",") > -1;
      if (pt) {
        int comma = step.indexOf(",");
        int x = Integer.parseInt(step.substring(0, comma));
        int y = Integer.parseInt(step.substring(comma + 1));
        route.addElement(new Point(x, y));
      }
      else {
        int amount = Integer.parseInt(step);
        route.addElement(new Integer(amount));
      }
    }    
    // The whole route for this fleet ID is replaced.
    m_routes.put(fid, route);
  }
  
  //Builds an EVRSpecs object from a craft specs string and returns it.
  private EVRSpecs deconstructSpecsString(String line) {
    StringTokenizer st = new StringTokenizer(line, ";");
    // Exactly 14 fields are needed; a line with an empty field collapses to fewer tokens and is
    // rejected here.
    if (st.countTokens() != 14) {System.out.println("Unsuccessful specs retrieval:  " + line); return null;}
    EVRSpecs specs = new EVRSpecs();
    specs.type = st.nextToken();
    specs.length = Integer.parseInt(st.nextToken());
    specs.lightSpeed = Integer.parseInt(st.nextToken());
    specs.vpPts = Integer.parseInt(st.nextToken());
    specs.detectionPts = Integer.parseInt(st.nextToken());
    specs.hangarCapacity = Integer.parseInt(st.nextToken());
    specs.supportRange = Integer.parseInt(st.nextToken());
    // Boolean.valueOf is true only for "true" in any letter case, so "1" reads as false.
    specs.gravCapable = Boolean.valueOf(st.nextToken());
    specs.cargoCapacity = Integer.parseInt(st.nextToken());
    specs.hangarRating = Integer.parseInt(st.nextToken());
    specs.troopCapacity = Integer.parseInt(st.nextToken());
    specs.bombardmentFactor = Integer.parseInt(st.nextToken());
    specs.strikeFactor = Integer.parseInt(st.nextToken());
    specs.allegience = st.nextToken();
    return specs;
  }  
  
  //Builds a Hashtable of Points that represent star locations, then sets
  //it as the m_stars member.
  private void deconstructStarsString(String line) {
    StringTokenizer st = new StringTokenizer(line, ";");
    Hashtable temp = new Hashtable();
    while (st.hasMoreTokens()) {
      String star = st.nextToken();
      int open = star.indexOf("(");
      int comma = star.indexOf(",");
      int close = star.indexOf(")");
      int x = Integer.parseInt(star.substring(open + 1, comma));
      int y = Integer.parseInt(star.substring(comma + 1, close));      
      temp.put(star, new Point(x, y));
    }
    // Built aside and then swapped in, as with battles, so readers see either the old or the new
    // star set.
    m_stars = temp;    
  }
  
  //Builds an EVRUser object from a user string and returns it.
  private EVRUser deconstructUserString(String line) {
    StringTokenizer st = new StringTokenizer(line, "&");
    if (st.countTokens() != 2) {System.out.println("Unsuccessful user retrieval:  " + line); return null;}
    EVRUser usr = new EVRUser();
    
    //User name
    String id = st.nextToken();
    int eq = id.indexOf("=");
    usr.setUserName(id.substring(eq + 1));
    //Remaining user content
    String userContent = st.nextToken();
    int feq = userContent.indexOf("=");
    userContent = userContent.substring(feq + 1);
    StringTokenizer st2 = new StringTokenizer(userContent, ";");
    // Unlike the fleet parser there is no catch here; a short or non-numeric field throws to the
    // caller.
    usr.setAllegience(st2.nextToken());
    usr.setRank(st2.nextToken());
    usr.setPassword(st2.nextToken());
    usr.setVictoryPts(Integer.parseInt(st2.nextToken()));
    String logged = st2.nextToken();
    if (logged.equals("1")) {usr.logIn();}    
    st2.nextToken();//Skip the next field
    //Store the line session if one is present.
    if (st2.hasMoreTokens()) {
      userLineSession = st2.nextToken();
    }
    return usr;
  }
  
  /////////////////////////////////////////////////////////////////////////////
  ///////////////////////////Fleet Erase Routines//////////////////////////////
  /////////////////////////////////////////////////////////////////////////////
  
  public void deleteEnemyFleet(EVRFleet flt) {
    m_enemyFleets.remove(flt);
    m_visibleFleets.remove(flt);
    m_unknownFleets.remove(flt);
    map.repaint();
  }  
  
  //Deletes the selected fleet from the database (if it is in the sync table),
  //the tree and the map.
  protected void deleteFleet() {
    try {
      System.out.println("Trying to delete fleet");
      // A sync table entry means the fleet is stored in the database, so only those fleets are
      // erased there.
      if (m_syncTable.containsKey(map.selectedFleet.getID())) {
        System.out.println("About to erase fleet");
        eraseFleet(map.selectedFleet);
        
        //The fleet is erased from the DB; wipe its sync table record.
        m_syncTable.remove(map.selectedFleet.getID());
      }
    }
    catch (Exception e) {
      fldStatus.setText(e.getMessage());
      return;
    }
    
    // The selected fleet is read again here, after the database step has finished.
    EVRFleet flt = map.selectedFleet;
    // Fleet nodes are expected under the first child of unitNode, matched by equals on the user
    // object; only the first match is removed.
    DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode)treeModel.getChild(unitNode, 0);
    for (int i = 0; i < treeModel.getChildCount(typeNode); i++) {
      DefaultMutableTreeNode fleetNode = (DefaultMutableTreeNode)treeModel.getChild(typeNode, i);
      if (fleetNode.getUserObject().equals(flt)) {
        treeModel.removeNodeFromParent(fleetNode);
        break;
      }
    }
    deleteMyFleet(flt);
  }  
  
  //Deletes the given fleet from the tree and the map; it is erased from the
  //database only when goToDB is set.
  protected void deleteFleet(EVRFleet flt, boolean goToDB) {
    try {      
      // Fleets missing from the sync table skip the database step and are still removed from the
      // tree and map.
      if (m_syncTable.containsKey(flt.getID())) {
        if (goToDB) {eraseFleet(flt);}
        //Wipe the fleet's record from the sync table.
        m_syncTable.remove(flt.getID());
      }
    }
    catch (Exception e) {
      fldStatus.setText(e.getMessage());
      return;
    }
    
    DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode)treeModel.getChild(unitNode, 0);
    for (int i = 0; i < treeModel.getChildCount(typeNode); i++) {
      DefaultMutableTreeNode fleetNode = (DefaultMutableTreeNode)treeModel.getChild(typeNode, i);
      if (fleetNode.getUserObject().equals(flt)) {
        treeModel.removeNodeFromParent(fleetNode);
        break;
      }
    }
    deleteMyFleet(flt);
  }
}
