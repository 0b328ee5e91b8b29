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

public class EVRFrame extends JFrame implements
 ActionListener, TreeModelListener, TreeSelectionListener, MouseMotionListener, MouseListener, KeyListener, ChangeListener, ItemListener, ListSelectionListener {

// Main Panel
	private EVRMapPanel map;
	protected JTextField fldStatus;

// Instructions Panel
private JTextArea bInstructions;
private JTextField bFldSide;

/**
 * Each side table maps player number string to a table of unit type to count string.
 */
private Vector m_players;
private Hashtable eastForces;
private Hashtable westForces;
private Hashtable northForces;
private Hashtable southForces;

protected EVRUser m_user;
private DefaultMutableTreeNode m_selectedNode;
protected Object m_selectedObject;

/**
 * These hold EVRFleet or EVRUnit entries for performInitiative, and only EVRUnit for
 * performIonAttack.
 */
private Vector m_attackers;
private Vector m_defenders;

private int m_playerNum = 0;

protected Hashtable m_users = new Hashtable();
/**
 * Maps fleet ID to the fleet date recorded after a successful dump write.
 */
private Hashtable m_syncTable = new Hashtable();

private Hashtable m_HWTypes = new Hashtable();

/**
 * Empties cargo on the selected units of the acting commander, then writes each changed fleet
 * once.
 */
private void performDumpTradeGoods() {
    System.out.println("entering Dump Trade");
    if (m_selectedNode == null)
        return; 
    if (m_selectedObject == null)
        return; 
    Vector fleetsAffected = new Vector();
    EVRUser scuttler = null;
    // Ordinary users may only dump their own fleets. Admin and Controller users act for the
    // commander of map.selectedFleet, who must be in m_users under the lowercased name.
    if (!m_user.getAllegience().equalsIgnoreCase("Admin") && !m_user.getAllegience().startsWith("Controller")) {
        scuttler = m_user;
    } else {
        String commander = map.selectedFleet.getCommander();
        scuttler = (EVRUser)this.m_users.get(commander.toLowerCase());
    } 
    Object[] scuttledNodes = getSelectedObjects();
    for (int s = 0; s < scuttledNodes.length; s++) {
        DefaultMutableTreeNode scuttledNode = (DefaultMutableTreeNode)scuttledNodes[s];
        Object scuttledObject = scuttledNode.getUserObject();
        if (scuttledObject instanceof EVRFleet) {
            EVRFleet flt = (EVRFleet)scuttledObject;
            if (!flt.getCommander().equalsIgnoreCase(scuttler.getUserName()))
                continue; 
            Enumeration dumpEnum = flt.getUnits().elements();
            while (dumpEnum.hasMoreElements()) {
                EVRUnit u = (EVRUnit)dumpEnum.nextElement();
                EVRSpecs specs = getSpec(u.getType());
                // Only pure cargo carriers are emptied. Units with a hangar keep their load, since
                // their load also counts embarked craft (see the hangarRating subtraction in
                // performIonAttack).
                if (specs.cargoCapacity > 0 && specs.hangarCapacity == 0 && 
                u.getLoad() > 0) {
                    u.setLoad(0);
                    u.setSpecialMsg(" ");
                    // Deduplicating keeps each fleet to one write, even when a fleet and one of
                    // its units are both selected.
                    if (!fleetsAffected.contains(flt))
                        fleetsAffected.addElement(flt); 
                } 
            } 
            continue;
        } 
        if (scuttledObject instanceof EVRUnit) {
            EVRUnit u = (EVRUnit)scuttledObject;
            EVRFleet flt = u.getFleet();
            if (!flt.getCommander().equalsIgnoreCase(scuttler.getUserName()))
                continue; 
            EVRSpecs specs = getSpec(u.getType());
            if (specs.cargoCapacity > 0 && specs.hangarCapacity == 0 && 
            u.getLoad() > 0) {
                u.setLoad(0);
                u.setSpecialMsg(" ");
                if (!fleetsAffected.contains(flt))
                    fleetsAffected.addElement(flt); 
            } 
        } 
    } 
    for (int f = 0; f < fleetsAffected.size(); f++) {
        EVRFleet flt = (EVRFleet)fleetsAffected.elementAt(f);
        try {
            writeFleet(flt, "DUMP");
            // The sync entry is recorded only when writeFleet returns normally. A failure sets the
            // status text, and the remaining fleets are still written.
            this.m_syncTable.put(flt.getID(), flt.getDate());
        } catch (Exception e) {
            this.fldStatus.setText("fleet not updated to DB.  contact admin@game.example with what you couldnt scuttle.");
        } 
    } 
}

/**
 * Shots come from bFldSide, capped by the defender count. A non-numeric entry throws
 * NumberFormatException. Each shot hits with probability 0.9 when close, otherwise about 0.3.
 */
private void performFireIon(boolean close) {
    // bFldSide is tmp used here...(bad).
    int num = Integer.parseInt(this.bFldSide.getText());
    if (num > this.m_defenders.size())
        num = this.m_defenders.size(); 
    EVRUnit target = (EVRUnit)this.m_attackers.elementAt(0);
    EVRSpecs specs = getSpec(target.getType());
    int numhit = 0;
    double probability = 0.0D;
    if (close) {
        probability = 0.9D;
    } else {
        probability = 0.299997D;
    } 
    for (int i = 0; i < num; i++) {
        if (Math.random() < probability)
            numhit++; 
    } 
    // Each hit counts as 2000 against the target's spec length. For example, a length of 5000
    // needs 3 hits, because 6000 >= 5000 and 4000 is not.
    if (numhit * 2000 >= specs.length) {
        this.bInstructions.setText(String.valueOf(target.getType()) + " " + target.getName() + " disabled\n");
    } else {
        this.bInstructions.setText("Ions not effective...\n");
    } 
    // Moving the caret to 0 scrolls the text back to the start.
    this.bInstructions.getCaret().setDot(0);
}

/**
 * Sums initiative points per commander and in total for each side, then rolls once per side.
 */
private void performInitiative() {
    boolean attackLeader = false;
    boolean defendLeader = false;
    int attackVPs = 0;
    int defendVPs = 0;
    StringBuffer summaryText = new StringBuffer("");
    new Hashtable();
    Hashtable attacker = new Hashtable();
    Enumeration enumeration = this.m_attackers.elements();
    while (enumeration.hasMoreElements()) {
        Object obj = enumeration.nextElement();
        int vps = 0;
        String commander = "";
        if (obj instanceof EVRFleet) {
            vps = getInitiativePoints((EVRFleet)obj);
            commander = ((EVRFleet)obj).getCommander();
            if (!attackLeader && hasLeader((EVRFleet)obj))
                attackLeader = true; 
        } else if (obj instanceof EVRUnit) {
            vps = getInitiativePoints((EVRUnit)obj);
            commander = ((EVRUnit)obj).getFleet().getCommander();
            // A unit counts as a leader if it carries one or is itself of type LDR.
            if (!attackLeader && (hasLeader((EVRUnit)obj) || ((EVRUnit)obj).getType().equals("LDR")))
                attackLeader = true; 
        } 
        // Per-commander entries and the TOT_VPS total share one table, and all values are decimal
        // strings parsed back with parseInt.
        Hashtable command = (Hashtable)attacker.get(commander);
        if (command == null) {
            command = new Hashtable();
            command.put("VPS", (new StringBuffer()).append(vps).toString());
            attacker.put(commander, command);
        } else {
            String cmdpts = (String)command.get("VPS");
            int c = Integer.parseInt(cmdpts);
            c += vps;
            command.put("VPS", (new StringBuffer()).append(c).toString());
        } 
        String totPts = (String)attacker.get("TOT_VPS");
        if (totPts == null) {
            attacker.put("TOT_VPS", (new StringBuffer()).append(vps).toString());
            continue;
        } 
        int totc = Integer.parseInt(totPts);
        totc += vps;
        attacker.put("TOT_VPS", (new StringBuffer()).append(totc).toString());
    } 
    Hashtable defender = new Hashtable();
    enumeration = this.m_defenders.elements();
    while (enumeration.hasMoreElements()) {
        Object obj = enumeration.nextElement();
        int vps = 0;
        String commander = "";
        if (obj instanceof EVRFleet) {
            vps = getInitiativePoints((EVRFleet)obj);
            commander = ((EVRFleet)obj).getCommander();
            if (!defendLeader && hasLeader((EVRFleet)obj))
                defendLeader = true; 
        } else if (obj instanceof EVRUnit) {
            vps = getInitiativePoints((EVRUnit)obj);
            commander = ((EVRUnit)obj).getFleet().getCommander();
            if (!defendLeader && (hasLeader((EVRUnit)obj) || ((EVRUnit)obj).getType().equals("LDR")))
                defendLeader = true; 
        } 
        Hashtable command = (Hashtable)defender.get(commander);
        if (command == null) {
            command = new Hashtable();
            command.put("VPS", (new StringBuffer()).append(vps).toString());
            defender.put(commander, command);
        } else {
            String cmdpts = (String)command.get("VPS");
            int c = Integer.parseInt(cmdpts);
            c += vps;
            command.put("VPS", (new StringBuffer()).append(c).toString());
        } 
        String totPts = (String)defender.get("TOT_VPS");
        if (totPts == null) {
            defender.put("TOT_VPS", (new StringBuffer()).append(vps).toString());
            continue;
        } 
        int totc = Integer.parseInt(totPts);
        totc += vps;
        defender.put("TOT_VPS", (new StringBuffer()).append(totc).toString());
    } 
    // Both m_attackers and m_defenders must be non-empty. An empty side leaves TOT_VPS absent, and
    // parseInt then throws on null.
    attackVPs = Integer.parseInt((String)attacker.get("TOT_VPS"));
    defendVPs = Integer.parseInt((String)defender.get("TOT_VPS"));
    boolean attackInitiative = false;
    boolean defendInitiative = false;
    double totalRating = (attackVPs + defendVPs);
    double attackRating = 0.0D;
    double defendRating = 0.0D;
    if (totalRating > 0.0D) {
        // Each side gets its share of the combined points, scaled to at most 0.5. For example, 300
        // against 100 gives 0.375 and 0.125. With both totals zero, only the leader bonus remains.
        attackRating = attackVPs / totalRating * 0.5D;
        defendRating = defendVPs / totalRating * 0.5D;
    } 
    // An attacking leader adds 0.4 and a defending leader adds 0.2. The attacker's rating
    // therefore tops out at 0.9 and the defender's at 0.7, so neither roll is certain.
    if (attackLeader)
        attackRating = attackRating + 0.2D + 0.2D; 
    if (defendLeader)
        defendRating += 0.2D; 
    if (Math.random() < attackRating)
        attackInitiative = true; 
    if (Math.random() < defendRating)
        defendInitiative = true; 
    // Surprise needs exactly one side to succeed. Both or neither gives none.
    if (attackInitiative && !defendInitiative) {
        summaryText.append("Attacker gains surprise!!\n");
    } else if (!attackInitiative && defendInitiative) {
        summaryText.append("Defender gains surprise!!\n");
    } else {
        summaryText.append("No Suprise gained!!\n");
    } 
    this.bInstructions.setText(summaryText.toString());
    this.bInstructions.getCaret().setDot(0);
}

/**
 * Defenders' flak first shoots down attacking craft, and the survivors' points then destroy IONs.
 * Both sides then share VPs.
 */
private void performIonAttack() {
    Vector affectedFleets = new Vector();
    Vector affectedUsers = new Vector();
    StringBuffer summaryText = new StringBuffer("");
    new Hashtable();
    Hashtable defender = new Hashtable();
    Enumeration enumeration = this.m_defenders.elements();
    int numShields = 0;
    int numIons = 0;
    double flakPts = 0.0D;
    int totTroopPts = 0;
    int totDefVpPts = 0;
    boolean leader = false;
    while (enumeration.hasMoreElements()) {
        // Defenders and attackers here must all be EVRUnit, unlike in performInitiative, which
        // also accepts fleets.
        EVRUnit u = (EVRUnit)enumeration.nextElement();
        if (!leader && hasLeader(u.getFleet()))
            leader = true; 
        EVRFleet flt = u.getFleet();
        String commander = flt.getCommander();
        int troopPts = u.getTroopLoad();
        Hashtable command = (Hashtable)defender.get(commander);
        if (command == null) {
            command = new Hashtable();
            command.put("TROOPS", (new StringBuffer()).append(troopPts).toString());
            // Troop VPs use integer division, so 250 troop points give 2 VPs.
            command.put("VPS", (new StringBuffer()).append(troopPts / 100).toString());
            defender.put(commander, command);
        } else {
            String cmdpts = (String)command.get("TROOPS");
            int c = Integer.parseInt(cmdpts);
            c += troopPts;
            command.put("TROOPS", (new StringBuffer()).append(c).toString());
            String vppts = (String)command.get("VPS");
            int v = Integer.parseInt(vppts);
            v += troopPts / 100;
            command.put("VPS", (new StringBuffer()).append(v).toString());
        } 
        // Flak builds from 1e-6 per troop point, plus 0.001 per PSHLD or ION and 0.0001 per RFNRY.
        // For example, 10000 troops with 2 PSHLDs gives 0.012.
        flakPts += (troopPts * 1.0E-6D);
        totDefVpPts += troopPts / 100;
        EVRSpecs specs = getSpec(u.getType());
        if (u.getType().equals("PSHLD") || u.getType().equals("RFNRY") || u.getType().equals("ION")) {
            String vppts = (String)command.get("VPS");
            int v = Integer.parseInt(vppts);
            v += specs.vpPts;
            totDefVpPts += specs.vpPts;
            command.put("VPS", (new StringBuffer()).append(v).toString());
            if (u.getType().equals("PSHLD")) {
                flakPts += 0.001D;
                numShields++;
            } 
            if (u.getType().equals("RFNRY"))
                flakPts += 0.0001D; 
            if (u.getType().equals("ION")) {
                flakPts += 0.001D;
                numIons++;
            } 
        } 
        totTroopPts += troopPts;
    } 
    double flak_factor = flakPts;
    // The leader bonus is applied before clamping to [0.001, 0.999], so a craft is never certain
    // to be hit or to survive.
    if (leader)
        flak_factor *= 1.2D; 
    if (flak_factor < 0.001D)
        flak_factor = 0.001D; 
    if (flak_factor > 0.999D)
        flak_factor = 0.999D; 
    int flakVps = 0;
    Hashtable attacker = new Hashtable();
    enumeration = this.m_attackers.elements();
    while (enumeration.hasMoreElements()) {
        EVRUnit u = (EVRUnit)enumeration.nextElement();
        EVRFleet flt = u.getFleet();
        String commander = flt.getCommander();
        EVRSpecs specs = getSpec(u.getType());
        int strikePts = 0;
        // Only craft with a hangar rating face flak, and they contribute strikeFactor. Other units
        // contribute bombardmentFactor and are never shot down.
        if (specs.hangarRating > 0) {
            if (Math.random() <= flak_factor) {
                summaryText.append(String.valueOf(u.getType()) + " hit by flak...\n");
                // A craft carried aboard a parent is removed from it, and the parent's load frees
                // the craft's hangarRating. Otherwise the craft is removed from its fleet.
                if (u.isOnboard()) {
                    EVRUnit p = (EVRUnit)u.getParent();
                    p.deleteCraft(u);
                    p.setLoad(p.getLoad() - specs.hangarRating);
                } else {
                    flt.deleteUnit(u);
                } 
                if (!affectedFleets.contains(flt))
                    affectedFleets.addElement(flt); 
                flakVps += specs.vpPts;
                // A downed craft adds no strike points. Its VPs go to the defenders' pool instead.
                continue;
            } 
            strikePts = specs.strikeFactor;
        } else {
            strikePts = specs.bombardmentFactor;
        } 
        Hashtable command = (Hashtable)attacker.get(commander);
        if (command == null) {
            command = new Hashtable();
            if (specs.hangarRating > 0) {
                command.put("FTR_PTS", (new StringBuffer()).append(strikePts).toString());
                String totPts = (String)attacker.get("TOT_FTR_PTS");
                if (totPts == null) {
                    attacker.put("TOT_FTR_PTS", (new StringBuffer()).append(strikePts).toString());
                } else {
                    int totc = Integer.parseInt(totPts);
                    totc += strikePts;
                    attacker.put("TOT_FTR_PTS", (new StringBuffer()).append(totc).toString());
                } 
            } else {
                command.put("SHP_PTS", (new StringBuffer()).append(strikePts).toString());
                String totPts = (String)attacker.get("TOT_SHP_PTS");
                if (totPts == null) {
                    attacker.put("TOT_SHP_PTS", (new StringBuffer()).append(strikePts).toString());
                } else {
                    int totc = Integer.parseInt(totPts);
                    totc += strikePts;
                    attacker.put("TOT_SHP_PTS", (new StringBuffer()).append(totc).toString());
                } 
            } 
            attacker.put(commander, command);
            continue;
        } 
        if (specs.hangarRating > 0) {
            String pts = (String)command.get("FTR_PTS");
            int f = 0;
            if (pts != null)
                f = Integer.parseInt(pts); 
            f += strikePts;
            command.put("FTR_PTS", (new StringBuffer()).append(f).toString());
            String totPts = (String)attacker.get("TOT_FTR_PTS");
            if (totPts == null) {
                attacker.put("TOT_FTR_PTS", (new StringBuffer()).append(strikePts).toString());
                continue;
            } 
            int totc = Integer.parseInt(totPts);
            totc += strikePts;
            attacker.put("TOT_FTR_PTS", (new StringBuffer()).append(totc).toString());
            continue;
        } 
        String pts = (String)command.get("SHP_PTS");
        int f = 0;
        if (pts != null)
            f = Integer.parseInt(pts); 
        f += strikePts;
        command.put("SHP_PTS", (new StringBuffer()).append(f).toString());
        String totPts = (String)attacker.get("TOT_SHP_PTS");
        if (totPts == null) {
            attacker.put("TOT_SHP_PTS", (new StringBuffer()).append(strikePts).toString());
            continue;
        } 
        int totc = Integer.parseInt(totPts);
        totc += strikePts;
        attacker.put("TOT_SHP_PTS", (new StringBuffer()).append(totc).toString());
    } 
    int totFtrPts = 0;
    int totShpPts = 0;
    String totF = (String)attacker.get("TOT_FTR_PTS");
    if (totF != null)
        totFtrPts = Integer.parseInt(totF); 
    summaryText.append("Attacker has " + totFtrPts + " fighter pts...\n");
    String totS = (String)attacker.get("TOT_SHP_PTS");
    if (totS != null)
        totShpPts = Integer.parseInt(totS); 
    summaryText.append("Attacker has " + totShpPts + " ship pts...\n");
    summaryText.append("Defender has " + numShields + " PSHLDs...\n");
    summaryText.append("Defender has " + numIons + " IONs...\n");
    // Each PSHLD cancels 200 ship points, floored at zero, and fighter points are unaffected. For
    // example, 1000 ship points against 3 shields leaves 400.
    int adjShpPts = totShpPts - numShields * 200;
    if (adjShpPts < 0)
        adjShpPts = 0; 
    int totStrkPts = totFtrPts + adjShpPts;
    int counter = 0;
    int killpt = 800;
    String killtype = "ION";
    int numTargets = numIons;
    int vps = 0;
    enumeration = this.m_defenders.elements();
    // Each ION destroyed costs 800 strike points. The loop stops when points fall below 800, all
    // IONs are gone, or the defenders run out. For example, 2000 points kill 2 IONs and leave 400
    // unused.
    while (enumeration.hasMoreElements() && totStrkPts >= killpt && counter < numTargets) {
        EVRUnit u = (EVRUnit)enumeration.nextElement();
        if (u.getType().equals(killtype)) {
            EVRSpecs specs = getSpec(killtype);
            EVRFleet flt = u.getFleet();
            if (u.isOnboard()) {
                EVRUnit p = (EVRUnit)u.getParent();
                p.deleteCraft(u);
            } else {
                flt.deleteUnit(u);
            } 
            if (!affectedFleets.contains(flt))
                affectedFleets.addElement(flt); 
            vps += specs.vpPts;
            counter++;
            totStrkPts -= killpt;
        } 
    } 
    summaryText.append("Total of " + counter + " IONs destroyed...\n");
    enumeration = defender.keys();
    while (enumeration.hasMoreElements()) {
        String key = (String)enumeration.nextElement();
        Object obj = defender.get(key);
        // The instanceof check skips the TOT_* string totals stored in the same table as the
        // commanders.
        if (obj instanceof Hashtable) {
            Hashtable command = (Hashtable)obj;
            String vppts = (String)command.get("VPS");
            int totvps = Integer.parseInt(vppts);
            double vppercent;
            if (totDefVpPts == 0 || totvps == 0) {
                vppercent = 0.0D;
            } else {
                vppercent = (double)totvps / totDefVpPts;
            } 
            // Each defending commander gets a quarter of the downed craft's VPs, weighted by their
            // share of totDefVpPts. For example, 30 of 120 VPs with flakVps 40 gives 2.5, which
            // Math.round makes 3.
            int defvps = (new Long(Math.round(vppercent * flakVps * 0.25D))).intValue();
            summaryText.append(String.valueOf(key) + " gains " + defvps + " VPs...\n");
            if (defvps > 0) {
                // Every commander with VPs to gain must be in m_users under the lowercased name.
                EVRUser usr = (EVRUser)this.m_users.get(key.toLowerCase());
                usr.setVictoryPts(usr.getVictoryPts() + defvps);
                // A commander present on both sides can be added twice and is then written twice.
                affectedUsers.addElement(usr);
            } 
        } 
    } 
    enumeration = attacker.keys();
    while (enumeration.hasMoreElements()) {
        String key = (String)enumeration.nextElement();
        Object obj = attacker.get(key);
        if (obj instanceof Hashtable) {
            Hashtable command = (Hashtable)obj;
            String fpts = (String)command.get("FTR_PTS");
            int f = 0;
            if (fpts != null)
                f = Integer.parseInt(fpts); 
            String spts = (String)command.get("SHP_PTS");
            int s = 0;
            if (spts != null)
                s = Integer.parseInt(spts); 
            int top = f + s;
            // The denominator uses the unadjusted ship points, so shield losses do not shift the
            // attackers' shares.
            int bottom = totFtrPts + totShpPts;
            double percent;
            if (top == 0 || bottom == 0) {
                percent = 0.0D;
            } else {
                percent = (double)top / bottom;
            } 
            int myvps = (new Long(Math.round(percent * vps * 0.25D))).intValue();
            summaryText.append(String.valueOf(key) + " gains " + myvps + " VPs...\n");
            if (myvps > 0) {
                EVRUser usr = (EVRUser)this.m_users.get(key.toLowerCase());
                usr.setVictoryPts(usr.getVictoryPts() + myvps);
                affectedUsers.addElement(usr);
            } 
        } 
    } 
    // Write failures are only logged, and every remaining fleet and user is still written.
    // m_syncTable is not updated here.
    enumeration = affectedFleets.elements();
    while (enumeration.hasMoreElements()) {
        EVRFleet chngFleet = (EVRFleet)enumeration.nextElement();
        try {
            writeFleet(chngFleet, "BTL");
        } catch (Exception e) {
            System.out.println("ERROR destoying IONs for " + chngFleet.getName());
            System.out.println(e.getMessage());
        } 
    } 
    enumeration = affectedUsers.elements();
    while (enumeration.hasMoreElements()) {
        EVRUser chngUser = (EVRUser)enumeration.nextElement();
        try {
            writeUser(chngUser, "BTL");
        } catch (Exception e) {
            System.out.println("ERROR increasing VPs for " + chngUser.getUserName());
            System.out.println(e.getMessage());
        } 
    } 
    this.bInstructions.setText(summaryText.toString());
    this.bInstructions.getCaret().setDot(0);
}

/**
 * Tallies m_attackers by type into the current player's counts on the side named by bFldSide's
 * first letter. Any other text, empty included, means south.
 */
private void performMissionAdd() {
    int plyr = this.m_playerNum;
    String placement = this.bFldSide.getText().toLowerCase();
    // The placement is recorded even if no unit gets counted.
    this.m_players.addElement(placement);
    Enumeration unitsEnum = this.m_attackers.elements();
    while (unitsEnum.hasMoreElements()) {
        EVRUnit unit = (EVRUnit)unitsEnum.nextElement();
        String type = unit.getType();
        int numOf = 1;
        // Only types with an m_HWTypes entry under the uppercased type are counted. Others raise a
        // dialog and are skipped.
        String hwType = (String)this.m_HWTypes.get(type.toUpperCase());
        if (hwType == null) {
            new EVRMessageDialog("Cannot find a HW match for " + type, 0, 0, new Object[] { "ok" }, "Mission Generator");
            continue;
        } 
        Hashtable side;
        if (placement.startsWith("e")) {
            side = this.eastForces;
        } else if (placement.startsWith("w")) {
            side = this.westForces;
        } else if (placement.startsWith("n")) {
            side = this.northForces;
        } else {
            side = this.southForces;
        } 
        // m_playerNum is not changed here, so repeated adds accumulate under the same player key.
        String playerNum = (new StringBuffer()).append(plyr).toString();
        Hashtable playerForces = (Hashtable)side.get(playerNum);
        if (playerForces == null) {
            playerForces = new Hashtable();
            side.put(playerNum, playerForces);
            // Counts are decimal strings keyed by uppercased type, so case variants merge.
            playerForces.put(type.toUpperCase(), (new StringBuffer()).append(numOf).toString());
            continue;
        } 
        String curAmt = (String)playerForces.get(type.toUpperCase());
        if (curAmt == null) {
            playerForces.put(type.toUpperCase(), (new StringBuffer()).append(numOf).toString());
            continue;
        } 
        int curNum = Integer.parseInt(curAmt);
        curNum += numOf;
        playerForces.put(type.toUpperCase(), (new StringBuffer()).append(curNum).toString());
    } 
    // A new empty vector replaces m_attackers rather than clearing the old one.
    this.m_attackers = new Vector();
}
}
