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
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class EVRFrame extends JFrame implements ActionListener, TreeModelListener, TreeSelectionListener, MouseMotionListener, MouseListener, KeyListener, ChangeListener, ItemListener, ListSelectionListener {
  private DefaultMutableTreeNode unitNode;
  private DefaultTreeModel treeModel;
  private EVRMapPanel map;
  private JTextArea bInstructions;

  protected EVRUser m_user;
  /**
   * m_attackers holds EVRUnits for plunder and refinery attacks but starts with an EVRUser for
   * probe kills; m_defenders holds EVRUnits in every case.
   */
  private Vector m_attackers, m_defenders;
  private DefaultMutableTreeNode m_purchasedNode;
  private EVRFleet m_purchasedFleet;

  protected Hashtable m_users = new Hashtable();

  /**
   * Runs the three plunder steps for every attacker and defender pair, saves each changed fleet
   * once and shows the summary.
   */
  private void performPlunder() {
    Vector affectedFleets = new Vector();

    StringBuffer summaryText = new StringBuffer("");
    for(Enumeration enm = m_attackers.elements(); enm.hasMoreElements();) {
      EVRUnit to = (EVRUnit) enm.nextElement();
      for(Enumeration enum2 = m_defenders.elements(); enum2.hasMoreElements();) {
        EVRUnit from = (EVRUnit) enum2.nextElement();

        // Measuring the length before the three calls shows whether this pair produced any output.
        int initial_length = summaryText.length();
        summaryText.append(plunderSupply(from, to));
        summaryText.append(plunderResources(from, to));
        summaryText.append(plunderTrade(from, to));

        // If there was an output, then there was a change and we should write the fleet info.
        if(summaryText.length() > initial_length) {
          // Both sides' fleets are recorded, and each fleet is written once however many pairs
          // touched it.
          if(!affectedFleets.contains(from.getFleet())) {
            affectedFleets.addElement(from.getFleet());
          }
          if(!affectedFleets.contains(to.getFleet())) {
            affectedFleets.addElement(to.getFleet());
          }
        }
      }
    }

    // Change each fleet's record.
    for(Enumeration enm = affectedFleets.elements(); enm.hasMoreElements();) {
      EVRFleet chngFleet = (EVRFleet) enm.nextElement();
      try {
        // A failed write is logged and the loop goes on, so the other fleets are still saved and
        // the summary is still shown.
        writeFleet(chngFleet, "BTL");
      }
      catch(Exception e) {
        System.out.println("ERROR doing plunder for "+chngFleet.getName());
        System.out.println(e.getMessage());
      }
    }

    bInstructions.setText(summaryText.toString());
    bInstructions.getCaret().setDot(0); // move the caret to the top of the text area
  }

  private void performProbeKill() {
    Vector affectedFleets = new Vector();
    Vector affectedUsers = new Vector();
    // In this method m_attackers must start with the attacking EVRUser, not a unit; an empty
    // vector throws ArrayIndexOutOfBoundsException before anything changes.
    EVRUser usr = (EVRUser) m_attackers.elementAt(0);

    StringBuffer summaryText = new StringBuffer("");
    int numProbes = 0;
    EVRSpecs specs = getSpec("PROB");
    for(Enumeration enm = m_defenders.elements(); enm.hasMoreElements();) {
      EVRUnit u = (EVRUnit) enm.nextElement();
      EVRFleet flt = u.getFleet();
      boolean onlyProbes = true;
      // The fleet's whole unit list is checked before u is deleted, so a fleet made only of probes
      // is renamed even if other probes remain in it.
      for(Enumeration unitEnum = flt.getUnits().elements(); unitEnum.hasMoreElements();) {
        EVRUnit fleetUnit = (EVRUnit) unitEnum.nextElement();

        // If the unit is not a PROB type, then we are modifying the fleet's
        // record and not deleting it (because there is more than probe in it).
        if(!fleetUnit.getType().equals("PROB")) {
          onlyProbes = false;
          break;
        }
      }
      if(onlyProbes) {
        flt.setName("Dead Probe");
      }
      // Every unit in m_defenders is removed and counted, whatever its type.
      numProbes++;
      flt.deleteUnit(u);
      summaryText.append("Probe killed...\n");

      // If this is the first time we see this fleet, add it to our cache.
      if(!affectedFleets.contains(flt)) {
        affectedFleets.addElement(flt);
      }
    }

    // Grant the commander of the fleet doing the attack 25% of the VP value of
    // each PROB that was destroyed.
    int vps;
    if(numProbes > 0) {
      // The cast truncates: 3 probes worth 10 VPs each give 7.5, so 7 VPs.
      vps = (int)(numProbes * specs.vpPts * 0.25);
      usr.setVictoryPts(usr.getVictoryPts() + vps);
      summaryText.append(usr.getUserName()+" gains "+vps+" VPs...\n");
    }

    // Change each fleet's record.
    for(Enumeration enm = affectedFleets.elements(); enm.hasMoreElements();) {
      EVRFleet chngFleet = (EVRFleet) enm.nextElement();
      try {
        writeFleet(chngFleet, "BTL");
      }
      catch(Exception e) {
        System.out.println("ERROR killing probe for "+chngFleet.getName());
        System.out.println(e.getMessage());
      }
    }

    try {
      writeUser(usr, "BTL");
    }
    catch(Exception e) {
      System.out.println("ERROR increasing VPs for "+usr.getUserName());
      System.out.println(e.getMessage());
    }

    bInstructions.setText(summaryText.toString());
    bInstructions.getCaret().setDot(0); // move the caret to the top of the text area
  }

  /**
   * m_purchasedFleet outlives this call, so later purchases add their units to the same fleet and
   * tree node; only a null field or an ARMY purchase starts a new one. The fleet's name and
   * special amounts come only from the purchase that created it.
   */
  protected void performPurchase(EVRUser user, String type, int numOf, int capacity) {
    EVRSpecs specs = null;
    // TROOPS (100) has no spec, so specs stays null; every later use of specs sits on a non-TROOPS
    // branch.
    if(!type.equals("TROOPS (100)")) {
      specs = getSpec(type);
    }

    // If we haven't created a fleet or the purchase is a new army, create a new fleet.
    if((m_purchasedFleet == null) || (type.equals("ARMY"))) {

      // This is a brand new fleet, so create one.
      Point loc = map.selectedFleet.getLocation();
      String locName = map.selectedFleet.getName();
      // "PERM:Alpha" becomes "Alpha" in the new fleet's name.
      if(locName.startsWith("PERM:")) {
        locName = locName.substring("PERM:".length());
      }
      m_purchasedFleet = new EVRFleet();
      if(type.equals("ARMY")) {
        m_purchasedFleet.setName(locName+" (REINF):  Empty ARMY");
      }
      else if(type.equals("TROOPS (100)")) {
        // numOf counts hundreds of troops, so 3 gives "300 x TROOPS".
        m_purchasedFleet.setName(locName+" (REINF):  "+(numOf * 100)+" x TROOPS");
      }
      else {
        m_purchasedFleet.setName(locName+" (REINF):  "+numOf+" x "+type);
      }
      m_purchasedFleet.setAllegience(user.getAllegience());
      m_purchasedFleet.setCommander(user.getUserName());
      m_purchasedFleet.setCurrentSpeed(0);
      m_purchasedFleet.setLocation(loc);
      m_purchasedFleet.setDestination(loc);
      if(type.equals("ARMY")) {
        // An empty army is a special case.
        m_purchasedFleet.setOrders("1");
      }
      else {  
        m_purchasedFleet.setOrders("18");
        if(type.equals("TROOPS (100)")) {
          m_purchasedFleet.setSpecialAmt(numOf);
        }
        else {
          // For example 4 units with vpPts 5 give 20; for troops the amount stays in hundreds.
          m_purchasedFleet.setSpecialAmt(specs.vpPts * numOf);
        }
        m_purchasedFleet.setSpecialAmt2(capacity);
      }
      // The new fleet goes under the first child of unitNode; insertNodeInto fires the model
      // events that refresh the tree.
      DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode) treeModel.getChild(unitNode, 0);
      m_purchasedNode = new DefaultMutableTreeNode();
      m_purchasedNode.setUserObject(m_purchasedFleet);
      treeModel.insertNodeInto(m_purchasedNode, typeNode, typeNode.getChildCount());

      // Add the fleet to the user's fleets.
      addMyFleet(m_purchasedFleet);

      // Force an update of the location and put the fleet as the current work unit.
      // This only applies if the current user is an admin or controller and the fleet is
      // not an army only fleet. 
      if(!type.equals("ARMY") && (m_user.getAllegience().equalsIgnoreCase("Admin") ||
                                  m_user.getAllegience().startsWith("Controller"))) {
        map.editWorkLocation(m_purchasedFleet.getLocation(), 0);
      }
    }

    // Add the new ships to the fleet.
    if(!type.equals("TROOPS (100)")) {
      for(int i = 0; i < numOf; i++) {
        EVRUnit unit = new EVRUnit();
        unit.setName("");
        unit.setType(specs.type);
        unit.setCargoLoad(0);
        // One grav-capable type makes the whole fleet grav; nothing here clears it.
        if(specs.gravCapable) {
          m_purchasedFleet.setGrav(true);
        }
        m_purchasedFleet.addUnit(unit);

        DefaultMutableTreeNode shipNode = new DefaultMutableTreeNode();
        shipNode.setUserObject(unit);
        
        treeModel.insertNodeInto(shipNode, m_purchasedNode, m_purchasedNode.getChildCount());
      }
    }

    else {
      // If this is a TROOPS purchase, then troop load is 100 for each item in numOf.
      EVRUnit unit = new EVRUnit();
      unit.setName("");
      unit.setType("ARMY");
      // One unit carries the whole purchase, e.g. numOf 2 gives a troop load of 200.
      unit.setTroopLoad(numOf * 100);
      m_purchasedFleet.addUnit(unit);

      DefaultMutableTreeNode shipNode = new DefaultMutableTreeNode();
      shipNode.setUserObject(unit);

      treeModel.insertNodeInto(shipNode, m_purchasedNode, m_purchasedNode.getChildCount());
    }
  }

  /**
   * Fighters first roll against flak from the defenders, surviving strike points then destroy
   * refineries, and VPs go to both sides.
   */
  private void performRefineryAttack() {
    Vector affectedFleets = new Vector();
    Vector affectedUsers = new Vector();
    StringBuffer summaryText = new StringBuffer("");
    Hashtable attacker = new Hashtable();
    Hashtable defender = new Hashtable();

    // Get the defender totals by owner.  Create a Hashtable for each commander to
    // track the counts and handle vps by owner.
    Hashtable command;
    int c, v;
    String cmdpts, vppts;
    Enumeration enumeration = m_defenders.elements();
    int numShields = 0, numRefineries = 0;
    double flakPts = 0;
    int totTroopPts = 0, totDefVpPts = 0;
    // Set if any defending unit's fleet has a leader; the check is skipped once found.
    boolean leader = false;
    while(enumeration.hasMoreElements()) {
      EVRUnit u = (EVRUnit) enumeration.nextElement();

      // Look for a leader in the unit's fleet.
      if(!leader && hasLeader(u.getFleet())) {
        leader = true;
      }

      EVRFleet flt = u.getFleet();
      String commander = flt.getCommander();
      int troopPts = u.getTroopLoad();
      command = (Hashtable) defender.get(commander);
      if(command == null) {
        // This troop contingent is the start of defense for commander.
        command = new Hashtable();
        command.put("TROOPS", ""+troopPts);
        // Integer division, so 250 troops count as 2 VPs and fewer than 100 troops count 0.
        command.put("VPS", ""+(troopPts / 100)); // VPs for troops count 1 point per hundred men
        defender.put(commander, command);
      }
      else {
        // This troop contingent is in addition to other troops for this commander.
        cmdpts = (String) command.get("TROOPS");
        c = Integer.parseInt(cmdpts);
        c += troopPts;
        command.put("TROOPS", ""+c);

        // Get the VPS for troops only.
        vppts = (String) command.get("VPS");
        v = Integer.parseInt(vppts);
        v += troopPts / 100;
        command.put("VPS", ""+v);
      }
      // On this scale 1,000,000 troops give 1.0. Each PSHLD or ION adds 0.001 and each RFNRY
      // 0.0001, e.g. 200,000 troops with 2 PSHLDs give 0.2 + 0.002 = 0.202.
      flakPts += (troopPts * 0.000001);

      // Get the VPS for troops only.
      totDefVpPts += (troopPts / 100);
      EVRSpecs specs = getSpec(u.getType());
      // command was set above for this commander, so its VPS entry always exists here.
      if(u.getType().equals("PSHLD") || u.getType().equals("RFNRY") || u.getType().equals("ION")) {
        vppts = (String) command.get("VPS");
        v = Integer.parseInt(vppts);
        v += specs.vpPts;
        totDefVpPts += specs.vpPts;
        command.put("VPS", ""+v);

        if(u.getType().equals("PSHLD")) {
          flakPts += 0.001;
          numShields++;
        }

        if(u.getType().equals("RFNRY")) {
          flakPts += 0.0001;
          numRefineries++;
        }

        if(u.getType().equals("ION")) {
          flakPts += 0.001;
        }
      }

      totTroopPts += troopPts;
    }

    // The chance of a fighter being shot down grows with the defending troops
    // and installations; a value of 1 for flakPts equals 1 million troops.
    double flak_factor = flakPts / 1;

    // If the defender has a leader, we boost the flak factor by 20%.
    if(leader) {
      // For example 0.202 becomes 0.2424.
      flak_factor = flak_factor * 1.2;
    }

    if(flak_factor < 0.001) {
      flak_factor = 0.001;    // Worst case value for trooper flak hit is 0.1%.
    }
    if(flak_factor > 0.999) {
      flak_factor = 0.999;    // Best case value for trooper flak hit is 99.9%.
    }

    // Get the attacker totals by commander.
    int flakVps = 0;
    Hashtable attacker_ht = new Hashtable();
    for(enumeration = m_attackers.elements(); enumeration.hasMoreElements();) {
      EVRUnit u = (EVRUnit) enumeration.nextElement();

      EVRFleet flt = u.getFleet();
      String commander = flt.getCommander();
      EVRSpecs specs = getSpec(u.getType());
      int strikePts = 0;
      // Only hangar-rated craft face flak and add strike points; all other ships add their
      // bombardment factor and are never shot down.
      if(specs.hangarRating > 0) {
        // Math.random() lies in [0,1), so with the clamp above each fighter is lost with a chance
        // between 0.1% and 99.9%.
        if(Math.random() <= flak_factor) {
          // Ship was hit by flak.
          summaryText.append(u.getType()+" hit by flak...\n");

          // Remove the ship from the fleet and handle its load.
          if(u.isOnboard()) {
            EVRUnit p = (EVRUnit) u.getParent();
            p.deleteCraft(u);
            // The carrier's load drops by the hangar rating of the lost craft.
            p.setLoad(p.getLoad() - specs.hangarRating);
          }
          else {
            flt.deleteUnit(u);
          }

          // If this is the first time we see this fleet, add it to our cache.
          if(!affectedFleets.contains(flt)) {
            affectedFleets.addElement(flt);
          }

          // Save for VP calculation.
          flakVps += specs.vpPts;
          // A craft lost to flak adds no strike points and creates no commander entry, so a
          // commander whose fighters are all shot down gets no share of the refinery VPs.
          continue;
        }
        strikePts = specs.strikeFactor;
      }
      else {
        strikePts = specs.bombardmentFactor;
      }

      // Save for later combat totals.
      command = (Hashtable) attacker_ht.get(commander);
      if(command == null) {
        command = new Hashtable();
        if(specs.hangarRating > 0) {
          command.put("FTR_PTS", ""+strikePts);

          // The running totals share attacker_ht with the per-commander tables as String values;
          // the instanceof check in the VP loop below is what skips them.
          String totPts = (String) attacker_ht.get("TOT_FTR_PTS");
          if(totPts == null) {
            attacker_ht.put("TOT_FTR_PTS", ""+strikePts);
          }
          else {
            int totc = Integer.parseInt(totPts);
            totc += strikePts;
            attacker_ht.put("TOT_FTR_PTS", ""+totc);
          }
        }
        else {
          command.put("SHP_PTS", ""+strikePts);

          String totPts = (String) attacker_ht.get("TOT_SHP_PTS");
          if(totPts == null) {
            attacker_ht.put("TOT_SHP_PTS", ""+strikePts);
          }
          else {
            int totc = Integer.parseInt(totPts);
            totc += strikePts;
            attacker_ht.put("TOT_SHP_PTS", ""+totc);
          }
        }

        attacker_ht.put(commander, command);
      }

      // This ships strike points need to be added to what's already there for this commander.
      else {
        if(specs.hangarRating > 0) {
          String pts = (String) command.get("FTR_PTS");
          int f = 0;
          if(pts != null) {
            f = Integer.parseInt(pts);
          }
          f += strikePts;
          command.put("FTR_PTS", ""+f);

          String totPts = (String) attacker_ht.get("TOT_FTR_PTS");
          if(totPts == null) {
            attacker_ht.put("TOT_FTR_PTS", ""+strikePts);
          }
          else {
            int totc = Integer.parseInt(totPts);
            totc += strikePts;
            attacker_ht.put("TOT_FTR_PTS", ""+totc);
          }
        }
        else {
          String pts = (String) command.get("SHP_PTS");
          int f = 0;
          if(pts != null) {
            f = Integer.parseInt(pts);
          }
          f += strikePts;
          command.put("SHP_PTS", ""+f);

          String totPts = (String) attacker_ht.get("TOT_SHP_PTS");
          if(totPts == null) {
            attacker_ht.put("TOT_SHP_PTS", ""+strikePts);
          }
          else {
            int totc = Integer.parseInt(totPts);
            totc += strikePts;
            attacker_ht.put("TOT_SHP_PTS", ""+totc);
          }
        }
      }
    }
    int totFtrPts = 0, totShpPts = 0;
    String totF = (String)attacker_ht.get("TOT_FTR_PTS");
    if(totF != null) {
      totFtrPts = Integer.parseInt(totF);
    }
    summaryText.append("Attacker has "+totFtrPts+" fighter pts...\n");
    String totS = (String)attacker_ht.get("TOT_SHP_PTS");
    if(totS != null) {
      totShpPts = Integer.parseInt(totS);
    }
    summaryText.append("Attacker has "+totShpPts+" ship pts...\n");
    summaryText.append("Defender has "+numShields+" PSHLDs...\n");
    summaryText.append("Defender has "+numRefineries+" RFNRYs...\n");

    // Calculate the effect of the ships on the PSHLD.
    int adjShpPts = totShpPts - (numShields * 200);
    if(adjShpPts < 0) {
      adjShpPts = 0;
    }

    int totStrkPts = totFtrPts + adjShpPts;
    // Destroy RFNRYs, each one using killpt strike points, until the points run out.
    int counter = 0;
    int killpt = 400;
    String killtype = "RFNRY";
    int numTargets = numRefineries;
    int vps = 0;
    enumeration = m_defenders.elements();
    // Refineries are destroyed in m_defenders order at 400 points each; e.g. 1,300 strike points
    // destroy 3 and the remaining 100 are lost. The counter bound stops the loop once every RFNRY
    // is gone.
    while(enumeration.hasMoreElements() && (totStrkPts >= killpt) && (counter < numTargets)) {
      EVRUnit u = (EVRUnit) enumeration.nextElement();
      if(!u.getType().equals(killtype)) {
        continue;
      }
      EVRSpecs specs = getSpec(killtype);

      // Modify data structures.
      EVRFleet flt = u.getFleet();

      // Remove the item from its carrier or from the fleet.
      if(u.isOnboard()) {
        EVRUnit p = (EVRUnit) u.getParent();
        p.deleteCraft(u);
      }
      else {
        flt.deleteUnit(u);
      }

      // If this is the first time we see this fleet, add it to our cache.
      if(!affectedFleets.contains(flt)) {
        affectedFleets.addElement(flt);
      }

      // Save for VP calculation.
      vps += specs.vpPts;
      counter++;
      totStrkPts -= killpt;
    }
    summaryText.append("Total of "+counter+" RFNRYs destroyed...\n");

    // Each defender gets its share, by VPs defended, of a quarter of the VPs
    // of the craft shot down by flak.
    for(Enumeration enum2 = defender.keys(); enum2.hasMoreElements();) {
      String key = (String) enum2.nextElement();
      Object obj = defender.get(key);

      // If this object is a Hashtable of info, not just the units.
      if(obj instanceof Hashtable) {
        Hashtable ht = (Hashtable) obj; // This defender's data
  
        // Get this defender's %age of vps.
        vppts = (String) ht.get("VPS");
        int totvps = Integer.parseInt(vppts);
        double vppercent;
        // Guards the division; with no defended VPs the defender gains nothing.
        if((totDefVpPts == 0) || (totvps == 0)) {
          vppercent = 0;
        }
        else {
          vppercent = (double)totvps / (double)totDefVpPts;
        }
        // Math.round rounds half up: 30 of 120 defended VPs with 40 flak VPs gives 0.25 * 40 *
        // 0.25 = 2.5, so 3 VPs.
        int defvps = (new java.lang.Long(Math.round(vppercent * flakVps * 0.25))).intValue();
        summaryText.append(key+" gains "+defvps+" VPs...\n");
        if(defvps > 0) {
          // m_users is looked up by lower-cased commander name; a commander who gains VPs must
          // have an entry or the next line throws NullPointerException.
          EVRUser usr = (EVRUser) m_users.get(key.toLowerCase());
          usr.setVictoryPts(usr.getVictoryPts() + defvps);
          affectedUsers.addElement(usr);
        }
      }
    }

    // Calculate the VPs that each attacker is entitled to get.
    for(Enumeration enum2 = attacker_ht.keys(); enum2.hasMoreElements();) {
      String key = (String) enum2.nextElement();
      Object obj = attacker_ht.get(key);

      // If this object is a Hashtable of info, not just the units.
      if(obj instanceof Hashtable) {
        Hashtable ht = (Hashtable) obj; // This attacker's data
  
        // Get this attacker's %age of vps.
        String fpts = (String) ht.get("FTR_PTS");
        int f = 0;
        if(fpts != null) {
          f = Integer.parseInt(fpts);
        }
        String spts = (String) ht.get("SHP_PTS");
        int s = 0;
        if(spts != null) {
          s = Integer.parseInt(spts);
        }
        int top = f + s;
        // The share counts only points from craft that survived flak, across all commanders: 300
        // of 1,200 points with 2,000 refinery VPs gives 0.25 * 2000 * 0.25 = 125 VPs.
        int bottom = totFtrPts + totShpPts;
        double percent;
        if((top == 0) || (bottom == 0)) {
          percent = 0;
        }
        else {
          percent = (double)top / (double)bottom;
        }
        int myvps = (new java.lang.Long(Math.round(percent * vps * 0.25))).intValue();
        summaryText.append(key+" gains "+myvps+" VPs...\n");
        if(myvps > 0) {
          EVRUser usr = (EVRUser) m_users.get(key.toLowerCase());
          usr.setVictoryPts(usr.getVictoryPts() + myvps);
          affectedUsers.addElement(usr);
        }
      }
    }

    // Change each fleet's record.
    for(Enumeration enm = affectedFleets.elements(); enm.hasMoreElements();) {
      EVRFleet chngFleet = (EVRFleet) enm.nextElement();
      try {
        writeFleet(chngFleet, "BTL");
      }
      catch(Exception e) {
        System.out.println("ERROR destoying RFNRYs for "+chngFleet.getName());
        System.out.println(e.getMessage());
      }
    }

    // Change each user's record.
    for(Enumeration enm = affectedUsers.elements(); enm.hasMoreElements();) {
      EVRUser chngUser = (EVRUser) enm.nextElement();
      try {
        writeUser(chngUser, "BTL");
      }
      catch(Exception e) {
        System.out.println("ERROR increasing VPs for "+chngUser.getUserName());
        System.out.println(e.getMessage());
      }
    }

    bInstructions.setText(summaryText.toString());
    bInstructions.getCaret().setDot(0); // move the caret to the top of the text area
  }
}
