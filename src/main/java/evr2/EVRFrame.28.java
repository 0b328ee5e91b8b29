package evr2;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One frame is registered as the listener for all of its own UI events.
 */
public class EVRFrame 
extends JFrame 
implements ActionListener,
    TreeModelListener,
    TreeSelectionListener,
    MouseMotionListener,
    MouseListener,
    KeyListener,
    ChangeListener,
    ItemListener,
    ListSelectionListener
{  
  //Friendly Sum
  private JTextArea summaryArea;
  
  //Enemy Sum
  private JTextArea enemysummaryArea;

  //Battles Sum
  private JTextArea bCommanders;
  
  /**
   * This maps a battle name to a Hashtable from commander name to that commander's point totals.
   */
  private Hashtable m_battleTable;
  
  //Map Sum
  private JTextArea mSummary;
    
  private Vector m_players;
  /**
   * Each side's table maps a player index string to a Hashtable of unit type to count string.
   */
  private Hashtable eastForces;
  private Hashtable westForces;
  private Hashtable northForces;
  private Hashtable southForces;
  
  protected EVRUser m_user;
  private Hashtable m_ranksTable = new Hashtable();
  /**
   * In these fleets, units are listed only if they are detected planets. Other units stay hidden.
   */
  private Vector m_unknownFleets = new Vector();
    
  private String plunderSupply(EVRUnit from, EVRUnit to) {
    
    getSpec(from.getType());
    
    EVRSpecs tspecs = getSpec(to.getType());
    
    //Get source supplies
    int available = from.getCargoLoad();
    // Nothing to take means an empty result and no change to either unit.
    if (available == 0) return "";
    
    //Get destination supplies needed
    int needed = tspecs.cargoCapacity - to.getCargoLoad();
    if (needed == 0) return "";
    
    //transfer supplies
    int xfer = needed > available ? available :needed;

    // The receiver gets only half of what leaves the source, rounded half up, so plunder loses
    // cargo. For example, xfer 7 gives Math.round(3.5) = 4 to the receiver while the source drops
    // by 7.
    int award = new Long(Math.round(xfer*0.5)).intValue();
    to.setCargoLoad(to.getCargoLoad()+award);
    // Any cargo marks the receiver supplied. A source left empty is marked unsupplied.
    if (to.getCargoLoad() > 0) to.setSupplied(true);
    from.setCargoLoad(from.getCargoLoad()-xfer);
    if (from.getCargoLoad() == 0) from.setSupplied(false);
    return String.valueOf(award)+" supplies plundered from "+from.getType()+" "+from.getName()+" to "+to.getType()+" "+to.getName()+"\n";
  }
  
  private String plunderTrade(EVRUnit from, EVRUnit to) {
    
    getSpec(from.getType());
    
    EVRSpecs tspecs = getSpec(to.getType());
    
    String client = to.getSpecialMsg();
    // The special message is read as "<fleetID>*<allegiance>" once the unit carries trade. If that
    // trade is tagged with an allegiance other than the receiver fleet's, nothing is plundered, so
    // one hold never mixes trade of two allegiances.
    if (!client.equals(" ") && !client.equals("") && to.getLoad() > 0) {
      StringTokenizer st = new StringTokenizer(client,"*");
      st.nextToken();
      String alleg = st.nextToken();
      if (!alleg.equals(to.getFleet().getAllegience())) return "";
    }
    
    //Get source trade
    int available = from.getLoad();
    if (available == 0) return "";
    
    //Get destination trade space allowed
    int needed = tspecs.cargoCapacity - to.getLoad();
    if (needed == 0) return "";
    
    //transfer trade
    int xfer = needed > available ? available :needed;

    int award = new Long(Math.round(xfer*0.5)).intValue();
    to.setLoad(to.getLoad()+award);
    // A single blank marks trade with no owner tag. Only then is the receiver tagged with its own
    // fleet, so an existing tag is kept.
    if (to.getSpecialMsg().equals(" ")) to.setSpecialMsg(to.getFleet().getID()+"*"+to.getFleet().getAllegience());
    from.setLoad(from.getLoad()-xfer);
    // An emptied source loses its tag, so a later load can be tagged afresh.
    if (from.getLoad() == 0) from.setSpecialMsg(" ");
    return String.valueOf(award)+" trade plundered from "+from.getType()+" "+from.getName()+" to "+to.getType()+" "+to.getName()+"\n";
  }
  
  private void populateCommandersArea(DefaultMutableTreeNode bNode) {
    StringBuffer summaryText = new StringBuffer("");
    String bName = (String)bNode.getUserObject();
    Hashtable battle = (Hashtable)m_battleTable.get(bName);
    
    Hashtable construct = new Hashtable();
    
    //For each fleet
    Enumeration enum1 = bNode.children();
    while (enum1.hasMoreElements()) {
      DefaultMutableTreeNode fNode = (DefaultMutableTreeNode)enum1.nextElement();
      EVRFleet flt = (EVRFleet)fNode.getUserObject();
      String commander = flt.getCommander();
      
      //Compile point values
      int commandPts = 0;
      int bombardmentPts = 0;
      int strikePts = 0;
      int pshldCtr = 0;
      int shpydCtr = 0;
      int rfnryCtr = 0;
      int ionCtr = 0;
      int troopPts = 0;
      int tradePts = 0;
      int resourcePts = 0;
    
      Enumeration shpenum = flt.getUnits().elements();
      while (shpenum.hasMoreElements()) {
        EVRUnit shp = (EVRUnit)shpenum.nextElement();
        EVRSpecs shpspecs = getSpec(shp.getType());
        commandPts += shpspecs.vpPts;
        bombardmentPts += shpspecs.bombardmentFactor;
        strikePts += shpspecs.strikeFactor;
        troopPts += shp.getTroopLoad();
        if (shp.getType().equals("CRG")) resourcePts += shp.getSpecialAmt();
        // Trade counts only for units with cargo space but no hangar, the same rule used for
        // "trade units" in the enemy summary.
        if (shpspecs.hangarCapacity == 0 && shpspecs.cargoCapacity > 0) {
          tradePts += shp.getLoad();
        }
        
        Enumeration crftenum = shp.getCraft().elements();
        while (crftenum.hasMoreElements()) {
          EVRUnit crft = (EVRUnit)crftenum.nextElement();
          EVRSpecs crftspecs = getSpec(crft.getType());
          // PSHLD, SHPYD, RFNRY and ION craft are only counted. They add nothing to VP or strike
          // points.
          if (crft.getType().equals("PSHLD")) pshldCtr++;
          else if (crft.getType().equals("SHPYD")) shpydCtr++;
          else if (crft.getType().equals("RFNRY")) rfnryCtr++;
          else if (crft.getType().equals("ION")) ionCtr++;
          else {
            commandPts += crftspecs.vpPts;
            strikePts += crftspecs.strikeFactor;
          }
        }
      }
      
      // Fleets under the same commander are merged into one entry. Totals are kept as decimal
      // strings, so each is parsed, added and stored back.
      Hashtable command = (Hashtable)construct.get(commander);
      if (command == null) {
        command = new Hashtable();
        command.put("ALLEGIENCE",flt.getAllegience());
        command.put("COMMANDPTS",""+commandPts);
        command.put("TROOPPTS",""+troopPts);
        command.put("BOMBARDPTS",""+bombardmentPts);
        command.put("STRIKEPTS",""+strikePts);
        command.put("PSHLDCTR",""+pshldCtr);
        command.put("SHPYDCTR",""+shpydCtr);
        command.put("RFNRYCTR",""+rfnryCtr);
        command.put("IONCTR",""+ionCtr);
        command.put("RESOURCEPTS",""+resourcePts);
        command.put("TRADEPTS",""+tradePts);
        construct.put(commander,command);
      }
      else {
        
        String cmdpts = (String)command.get("COMMANDPTS");
        int c = Integer.parseInt(cmdpts);
        c += commandPts;
        command.put("COMMANDPTS",""+c);
        
        String bmbpts = (String)command.get("BOMBARDPTS");
        int b = Integer.parseInt(bmbpts);
        b += bombardmentPts;
        command.put("BOMBARDPTS",""+b);
        
        String strkpts = (String)command.get("STRIKEPTS");
        int s = Integer.parseInt(strkpts);
        s += strikePts;
        command.put("STRIKEPTS",""+s);
        
        String trppts = (String)command.get("TROOPPTS");
        int t = Integer.parseInt(trppts);
        t += troopPts;
        command.put("TROOPPTS",""+t);
        
        String rsrcpts = (String)command.get("RESOURCEPTS");
        int r = Integer.parseInt(rsrcpts);
        r += resourcePts;
        command.put("RESOURCEPTS",""+r);
        
        String trdpts = (String)command.get("TRADEPTS");
        int t2 = Integer.parseInt(trdpts);
        t2 += tradePts;
        command.put("TRADEPTS",""+t2);
        
        String pshldctr = (String)command.get("PSHLDCTR");
        int pc = Integer.parseInt(pshldctr);
        pc += pshldCtr;
        command.put("PSHLDCTR",""+pc);
        
        String shpydctr = (String)command.get("SHPYDCTR");
        int sc = Integer.parseInt(shpydctr);
        sc += shpydCtr;
        command.put("SHPYDCTR",""+sc);
        
        String rfnryctr = (String)command.get("RFNRYCTR");
        int rc = Integer.parseInt(rfnryctr);
        rc += rfnryCtr;
        command.put("RFNRYCTR",""+rc);
        
        String ionctr = (String)command.get("IONCTR");
        int ic = Integer.parseInt(ionctr);
        ic += ionCtr;
        command.put("IONCTR",""+ic);
      }
    }    
    // The stored entry for this battle is replaced by the freshly built per-commander table, so
    // totals from earlier calls never carry over.
    battle = construct;
    m_battleTable.put(bName,battle);
    
    
    //Battle point breakdown
    Vector relations = new Vector();
    Enumeration enum2 = battle.keys();
    while(enum2.hasMoreElements()) {
      String key = (String)enum2.nextElement();
      Object obj = battle.get(key);
      if (obj instanceof Hashtable) {
        Hashtable command = (Hashtable)obj;
              
        String cmdpts = (String)command.get("COMMANDPTS");
        String bmbpts = (String)command.get("BOMBARDPTS");
        String allegience = (String)command.get("ALLEGIENCE");
        String strkpts = (String)command.get("STRIKEPTS");
        String rsrcpts = (String)command.get("RESOURCEPTS");
        String trdpts = (String)command.get("TRADEPTS");
        String trppts = (String)command.get("TROOPPTS");
        String pshldctr = (String)command.get("PSHLDCTR");
        String shpydctr = (String)command.get("SHPYDCTR");
        String rfnryctr = (String)command.get("RFNRYCTR");
        String ionctr = (String)command.get("IONCTR");
      
        summaryText.append(key+" ("+getAbbreviation(allegience)+")\n");
        summaryText.append("VP: "+cmdpts+"\n");
        summaryText.append("BMB/STRK: "+bmbpts+"/"+strkpts+"\n");
        summaryText.append("TRP: "+trppts+"\n");
        summaryText.append("P/S/R/I: "+pshldctr+"/"+shpydctr+"/"+rfnryctr+"/"+ionctr+"\n");
        summaryText.append("RUs/TRD: "+rsrcpts+"/"+trdpts+"\n");
        summaryText.append("\n");
        
        //Build diplomatic relations
        if (!relations.contains(allegience)) relations.addElement(allegience);
      }
    }
    
    //Display diplomatic relations
    summaryText.append("------------------\n");
    summaryText.append("\n");
    Enumeration en3 = relations.elements();
    Vector finished = new Vector();
    while (en3.hasMoreElements()) {
      String r1 = (String)en3.nextElement();
      Enumeration en4 = relations.elements();
      while (en4.hasMoreElements()) {
        String r2 = (String)en4.nextElement();
        // The finished list makes each unordered pair print once. For allegiances A, B, C the
        // output is A vs B, A vs C, B vs C.
        if (!r1.equals(r2) && !finished.contains(r2)) {
          String rel12 = getRelation(r1,r2);
          String rel21 = getRelation(r2,r1);
          
          String overall = "";
          // The overall relation is None if either side says None, and Ally only if both sides
          // name the same relation that isn't NAP. Any mismatch falls back to NAP.
          if (rel12.equals("None") || rel21.equals("None")) overall = "None";
          else if (rel12.equals("NAP") && rel21.equals("NAP")) overall = "NAP";
          else if (rel12.equals(rel21)) overall = "Ally";
          else overall = "NAP";
          
          summaryText.append(getAbbreviation(r1)+" vs "+getAbbreviation(r2)+" - "+overall+"\n");
        }
      }
      finished.addElement(r1);
    }
    
    bCommanders.setText(summaryText.toString());
    // Moving the caret to 0 scrolls the area back to the top after the text is replaced.
    bCommanders.getCaret().setDot(0);
  }
  
  private void populateEnemySummaryArea(EVRFleet fleet) {
    boolean showAll = isShowAll(fleet);
    StringBuffer summaryText = new StringBuffer("");
    Vector ships = createUnitsVector(fleet.getUnits());
    String stype = "";
    int stypecount = 0;
    for (int i = 0; i < ships.size();i++) {
      EVRUnit unit = (EVRUnit)ships.elementAt(i);
      EVRSpecs specs = getSpec(unit.getType());
      // A unit is listed if showAll is set. Otherwise, for a fleet of another allegiance it must
      // be detected, and in a fleet held in m_unknownFleets only a detected PLNT is listed. For a
      // fleet of the user's own allegiance, a chain of command must be present at the fleet's
      // location.
      if (showAll || 
        ((!m_user.getAllegience().equals(fleet.getAllegience()))
        ? (
          (m_unknownFleets.contains(fleet) && !unit.getType().equals("PLNT")) 
            ? false 
            : unit.isDetected() 
          ) 
        : isChainOfCommandInArea(fleet.getLocation(),true))) {
        //for crafts dont list their names, just group by type
        if (specs.hangarRating > 0) {
          // Craft-like units are summed into runs of equal type, compared without case. A run's
          // count is written only when the type changes, and the last run is written after the
          // loop.
          if (!unit.getType().equalsIgnoreCase(stype)) {
            if (!stype.equals("")) summaryText.append(stype+":  "+stypecount+"\n");
            stype = unit.getType();
            stypecount = 1;
          }
          else stypecount++;
        }
        else {
          String name = unit.getName();
          // The "PERM:" prefix is hidden from display only. The unit's name is left as it is.
          if (name.startsWith("PERM:")) name = name.substring("PERM:".length());
          summaryText.append(unit.getType()+" "+name+ (unit.getType().equals("PLNT") ? " ("+unit.getSpecialAmt()+")" :"") +"\n");
          
          if (showAll) {
            if (specs.cargoCapacity > 0 && !unit.getType().equals("PLNT") && !unit.getType().equals("ARMY")) summaryText.append("supply: "+unit.getCargoLoad()+"/"+specs.cargoCapacity+"\n");
            if (!unit.isSupplied()) summaryText.append("**OUT OF SUPPLY**\n");
            if (unit.getType().equals("CRG")) summaryText.append("resources: "+unit.getLoad()+"\n");
            if (specs.hangarCapacity == 0 && specs.cargoCapacity > 0) summaryText.append("trade units: "+unit.getLoad()+"\n");
            if (specs.troopCapacity > 0) summaryText.append("troops: "+unit.getTroopLoad()+"/"+specs.troopCapacity+"\n");
          }
        }
        if (showAll) {
          Vector craft = createUnitsVector(unit.getCraft());
          String type = "";
          int typecount = 0;
          for (int j = 0; j < craft.size();j++) {
            EVRUnit crft = (EVRUnit)craft.elementAt(j);
            if (!crft.getType().equalsIgnoreCase(type)) {
              if (!type.equals("")) summaryText.append("    "+type+": "+typecount+"\n");
              type = crft.getType();
              typecount = 1;
            }
            else typecount++;
          }
          // This writes the count of the final craft run of this unit.
          if (!type.equals("")) summaryText.append("    "+type+": "+typecount+"\n");
        }
      }
    }
    if (!stype.equals("")) summaryText.append(stype+":  "+stypecount+"\n");
    
    enemysummaryArea.setText(summaryText.toString());
    enemysummaryArea.getCaret().setDot(0);
  }
  
  private void populateMissionSummaryArea() {
   
    StringBuffer summaryText = new StringBuffer("");
    
    for (int i = 0; i < m_players.size();i++) {
      String placement = (String)m_players.elementAt(i);
      Hashtable side;
      
      // Only the first letter of the placement is checked. Anything that isn't e, w or n is taken
      // as south.
      if (placement.startsWith("e")) side = eastForces;
      else if (placement.startsWith("w")) side = westForces;
      else if (placement.startsWith("n")) side = northForces;
      else side = southForces;
      
      // Side tables are keyed by the player index as a decimal string, with each unit type mapping
      // to a count string.
      String playerNum = (new StringBuffer("")).append(i).toString();
      Hashtable playerForces = (Hashtable)side.get(playerNum);
      
      Vector ordered = createUnitsVectorByName(playerForces);
      if (ordered.size() > 0) summaryText.append("PLAYER "+i+"-----\n");
      for (int j = 0; j < ordered.size();j++) {
        String type = (String)ordered.elementAt(j);
        summaryText.append("    "+type+":  "+(String)playerForces.get(type)+"\n");
      }
      if (ordered.size() > 0) summaryText.append("\n");
    }
    
    // With no players yet, the area shows usage help instead of forces.
    if (m_players.size() == 0) {
      summaryText.append("HOW TO CREATE MISSION:\n\n");
      summaryText.append("1. Select a player number between 0 and 7. The sim will automatically"+
        " place the player in the next available slot (lowest available number).\n");
      summaryText.append("2. If you are adding the first ships to this player, you must specify a side of the map it will start on:"+
        "  N/S/E/W.\n");
      summaryText.append("3. Write type of unit to add. Use EVR abbreviations, please.\n");
      summaryText.append("4. Type in how many you want to add to the player.\n");
      summaryText.append("5. Press the Add Button\n");
      summaryText.append("\n");
      summaryText.append("To Drop a ship(s) from a player follow same steps above but just hit the Drop Button at the end.\n");
      summaryText.append("To Start over hit the Clear Button. This help message will reappear.\n");
      summaryText.append("Mission files will be put into your EVR/missions directory."+
        "  You can specify the name of the mission or if left blank, sim will call it 'CustomBattle'\n");
    }
    mSummary.setText(summaryText.toString());
    mSummary.getCaret().setDot(0);
  }
  
  private void populateRanksTable() {
    // The table is rebuilt from scratch on every call. Equivalent ranks of different services
    // share a tier number, and no rank maps to 16 or 18.
    m_ranksTable = new Hashtable();
    
    m_ranksTable.put("pilot",new Integer(0));
    
    m_ranksTable.put("wo",new Integer(0));
    
    m_ranksTable.put("ens",new Integer(1));
    m_ranksTable.put("2lt",new Integer(1));
    
    m_ranksTable.put("ltjg",new Integer(2));
    m_ranksTable.put("1lt",new Integer(2));
    
    m_ranksTable.put("lt",new Integer(3));
    m_ranksTable.put("cpt",new Integer(3));
    
    m_ranksTable.put("sbcm",new Integer(4));
    m_ranksTable.put("lcdr",new Integer(4));
    m_ranksTable.put("maj",new Integer(4));
    
    m_ranksTable.put("cdr",new Integer(5));
    m_ranksTable.put("ltc",new Integer(5));
    
    m_ranksTable.put("capt",new Integer(6));
    m_ranksTable.put("col",new Integer(6));
    
    m_ranksTable.put("scapt",new Integer(7));
    m_ranksTable.put("com",new Integer(7));
    m_ranksTable.put("bg",new Integer(7));
    
    m_ranksTable.put("radm",new Integer(8));
    m_ranksTable.put("mg",new Integer(8));
    m_ranksTable.put("amb",new Integer(8));
    
    m_ranksTable.put("vadm",new Integer(9));
    m_ranksTable.put("ltg",new Integer(9));
    
    m_ranksTable.put("adm",new Integer(10));
    m_ranksTable.put("gen",new Integer(10));
    
    m_ranksTable.put("fadm",new Integer(11));
    m_ranksTable.put("gov",new Integer(11));
    
    m_ranksTable.put("gadm",new Integer(12));
    
    m_ranksTable.put("moff",new Integer(13));
    
    m_ranksTable.put("gmof",new Integer(14));
    m_ranksTable.put("pm",new Integer(14));
    m_ranksTable.put("wrlrd",new Integer(14));
    
    m_ranksTable.put("empr",new Integer(15));
    m_ranksTable.put("pres",new Integer(15));
    m_ranksTable.put("cos",new Integer(15));
    m_ranksTable.put("chnc",new Integer(15));
    
    m_ranksTable.put("con",new Integer(17));
    
    m_ranksTable.put("agm",new Integer(19));
    
    m_ranksTable.put("gm",new Integer(20));
  }
}
