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
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;

/**
 * EVR main frame.
 */
public class EVRFrame extends JFrame implements ActionListener,
    TreeModelListener, TreeSelectionListener, MouseMotionListener,
    MouseListener, KeyListener, ChangeListener, ItemListener,
    ListSelectionListener {

    private JTextArea bInstructions;

    private Vector m_attackers;
    private Vector m_defenders;

    /** Cache of users mapped by lower-case name. */
    protected Hashtable m_users = new Hashtable();

    /**
     * Resolves a shield attack in this order: tally defender troops and VPs, set the flak factor,
     * run the attacking fighters through flak, spend strike points on PSHLDs, share out VPs, then
     * save the changed fleets and users and show a summary.
     */
    private void performShieldAttack() {

        // WE NEED TO PERFORM THE FOLLOWING SHIELD ATTACK CALCULATIONS

        Vector affectedFleets = new Vector();
        Vector affectedUsers = new Vector();

        StringBuffer summaryText = new StringBuffer("");

/********** DEFENDER CALCULATIONS FIRST (BASED ON FIXED PSHLD/TROOP COMPLEMENT) **********/

        Hashtable attacker = new Hashtable();
        Hashtable defender = new Hashtable();

        // DEFENDER FLAK CALCULATION
        // TALLY TROOP AND VP POINTS PER DEFENDING COMMANDER...

        Enumeration enumeration = m_defenders.elements();
        // totDefVpPts counts troop VPs plus the spec VPs of PSHLD, RFNRY and ION units. It is the
        // divisor for the defender VP shares.
        int numShields = 0, totTroopPts = 0, totDefVpPts = 0;
        double flakPts = 0.0;
        boolean leader = false;
        while (enumeration.hasMoreElements()) {
            EVRUnit u = (EVRUnit)enumeration.nextElement();
            // One defending fleet with a leader is enough to raise the flak factor by 20%.
            if (!leader && hasLeader(u.getFleet())) {
                leader = true;
            }
            EVRFleet flt = u.getFleet();
            String commander = flt.getCommander();

            int troopPts = u.getTroopLoad();
            Hashtable command = (Hashtable)defender.get(commander);
            if (command == null) { // NEW DEFENDER
                command = new Hashtable();
                command.put("TROOPS",
                    new StringBuffer("").append(troopPts).toString());
                command.put("VPS",
                    new StringBuffer("").append(troopPts/100).toString());
                defender.put(commander, command);
            } else { // EXISTING DEFENDER
                String cmdpts = (String)command.get("TROOPS");
                int c = Integer.parseInt(cmdpts);
                c += troopPts;
                command.put("TROOPS",
                    new StringBuffer("").append(c).toString());
                String vppts = (String)command.get("VPS");
                int v = Integer.parseInt(vppts);
                v += (troopPts/100);
                command.put("VPS",
                    new StringBuffer("").append(v).toString());
            }

            // Each troop adds 0.000001 to flak, so 250,000 troops give 0.25. Each PSHLD or ION
            // adds 0.001 and each RFNRY adds 0.0001.
            flakPts += (troopPts * 0.000001d); // TROOPS ADD TO THE FLAK FACTOR
            totDefVpPts += troopPts/100;

            EVRSpecs specs = getSpec(u.getType());
            // Only these three types add spec VPs and flak. Other defending units count only for
            // their troops.
            if (u.getType().equals("PSHLD") || u.getType().equals("RFNRY") ||
                u.getType().equals("ION")) {

                String vppts = (String)command.get("VPS");
                int v = Integer.parseInt(vppts);
                v += specs.vpPts;
                totDefVpPts += specs.vpPts;
                command.put("VPS",
                    new StringBuffer("").append(v).toString());

                if (u.getType().equals("PSHLD")) {
                    flakPts += .001d;
                    ++numShields;
                }
                if (u.getType().equals("RFNRY"))
                    flakPts += .0001d;
                if (u.getType().equals("ION"))
                    flakPts += .001d;
            }

            totTroopPts += troopPts;
        }

        // Example: 500,000 troops plus two PSHLDs give 0.502, and a leader raises that to 0.6024.
        // The clamp to .001-.999 means a fighter is never sure to be hit and never sure to pass.
        double flak_factor = flakPts; // BASIC FLAK FACTOR IS TROOPS/1,000,000...
        if (leader)
            flak_factor = flak_factor * 1.2d;
        if (flak_factor < .001d)
            flak_factor = .001d;
        if (flak_factor > .999d)
            flak_factor = .999d;

/********** ATTACKER FLAK CALC (AND COMMAND POINTS) THEN FIGHTERS HIT **********/

        // FIGHTERS RUN THE FLAK; VPS OF FIGHTERS LOST GO TO THE DEFENDERS
        int flakVps = 0;
        enumeration = m_attackers.elements();
        while (enumeration.hasMoreElements()) {
            EVRUnit u = (EVRUnit)enumeration.nextElement();
            EVRFleet flt = u.getFleet();
            String commander = flt.getCommander();
            EVRSpecs specs = getSpec(u.getType());

            int strikePts = 0;
            // A positive hangar rating marks a fighter. Only fighters run the flak; other units
            // strike with their bombardment factor.
            if (specs.hangarRating > 0) {
                if (Math.random() <= flak_factor) {
                    summaryText.append(new StringBuffer(u.getType()).append(
                        " hit by flak...\n").toString());

                    // A fighter carried onboard is removed from its carrier, and the carrier's
                    // load drops by the fighter's hangar rating.
                    if (u.isOnboard()) {
                        EVRUnit p = (EVRUnit)u.getParent();
                        p.deleteCraft(u);
                        p.setLoad(p.getLoad() -
                            specs.hangarRating);
                    } else
                        flt.deleteUnit(u);
                    if (!affectedFleets.contains(flt))
                        affectedFleets.addElement(flt);
                    flakVps += specs.vpPts;
                    // A downed fighter adds no strike points. Its VPs feed the pool shared by the
                    // defenders.
                    continue; // THE FIGHTER IS DONE, CONTINUE ON..
                } else // PASSING THROUGH FLAK, ALLOCATE FIGHTER STRIKE RATING
                    strikePts = specs.strikeFactor;
            } else // NOT A FIGHTER, ALLOCATE ITS BOMBARDMENT FACTOR
                strikePts = specs.bombardmentFactor;

            Hashtable command = (Hashtable)attacker.get(commander);
            if (command == null) { // NEW COMMANDER
                command = new Hashtable();

                if (specs.hangarRating > 0) {
                    command.put("FTR_PTS",
                        new StringBuffer("").append(strikePts).toString());
                    // The running totals sit in the same table as the commander entries, as
                    // Strings rather than Hashtables. The later share loops tell them apart with
                    // instanceof.
                    String totPts = (String)attacker.get("TOT_FTR_PTS");
                    if (totPts == null) { // FIRST COMMANDER
                        attacker.put("TOT_FTR_PTS",
                            new StringBuffer("").append(
                                strikePts).toString());
                    } else { // ADD TO TOTAL
                        int totc = Integer.parseInt(totPts) + strikePts;
                        attacker.put("TOT_FTR_PTS",
                            new StringBuffer("").append(
                                totc).toString());
                    }
                } else {
                    command.put("SHP_PTS",
                        new StringBuffer("").append(strikePts).toString());
                    String totPts = (String)attacker.get("TOT_SHP_PTS");
                    if (totPts == null) { // FIRST COMMANDER
                        attacker.put("TOT_SHP_PTS",
                            new StringBuffer("").append(
                                strikePts).toString());
                    } else { // ADD TO TOTAL
                        int totc = Integer.parseInt(totPts) + strikePts;
                        attacker.put("TOT_SHP_PTS",
                            new StringBuffer("").append(
                                totc).toString());
                    }
                }
                attacker.put(commander, command);
            } else { // EXISTING COMMANDER
                if (specs.hangarRating > 0) {
                    String pts = (String)command.get("FTR_PTS");
                    int f = 0;
                    if (pts != null)
                        f = Integer.parseInt(pts);
                    f += strikePts;
                    command.put("FTR_PTS",
                        new StringBuffer("").append(f).toString());
                    String totPts = (String)attacker.get("TOT_FTR_PTS");
                    if (totPts == null) { // FIRST COMMANDER
                        attacker.put("TOT_FTR_PTS",
                            new StringBuffer("").append(
                                strikePts).toString());
                    } else { // ADD TO TOTAL
                        int totc = Integer.parseInt(totPts) + strikePts;
                        attacker.put("TOT_FTR_PTS",
                            new StringBuffer("").append(
                                totc).toString());
                    }
                } else {
                    String pts = (String)command.get("SHP_PTS");
                    int f = 0;
                    if (pts != null)
                        f = Integer.parseInt(pts);
                    f += strikePts;
                    command.put("SHP_PTS",
                        new StringBuffer("").append(f).toString());
                    String totPts = (String)attacker.get("TOT_SHP_PTS");
                    if (totPts == null) { // FIRST COMMANDER
                        attacker.put("TOT_SHP_PTS",
                            new StringBuffer("").append(
                                strikePts).toString());
                    } else { // ADD TO TOTAL
                        int totc = Integer.parseInt(totPts) + strikePts;
                        attacker.put("TOT_SHP_PTS",
                            new StringBuffer("").append(
                                totc).toString());
                    }
                }
            }
        }

        // TOTAL THE STRIKE POINTS AND DESTROY SHIELDS
        int totFtrPts = 0, totShpPts = 0;
        String totF = (String)attacker.get("TOT_FTR_PTS");
        if (totF != null)
            totFtrPts = Integer.parseInt(totF);
        summaryText.append(new StringBuffer("Attacker has ").append(
            totFtrPts).append(" fighter pts...\n").toString());
        String totS = (String)attacker.get("TOT_SHP_PTS");
        if (totS != null)
            totShpPts = Integer.parseInt(totS);
        summaryText.append(new StringBuffer("Attacker has ").append(
            totShpPts).append(" ship pts...\n").toString());
        summaryText.append(new StringBuffer("Defender has ").append(
            numShields).append(" PSHLDs...\n").toString());

        // Each surviving PSHLD cancels 200 ship points but no fighter points. With 2 shields, 900
        // ship pts and 2500 fighter pts: 900-400=500, total 3000, enough for three kills but
        // capped at the 2 shields.
        int adjShpPts = totShpPts-(numShields * 200);
        if (adjShpPts < 0) // CAN'T BE NEG
            adjShpPts = 0;
        int totStrkPts = totFtrPts+adjShpPts;
        int counter = 0, killpt = 1000; // STRIKE POINTS NEEDED PER KILL
        String killtype = "PSHLD";
        int numTargets = numShields;
        int vps = 0;

        enumeration = m_defenders.elements();
        // Stops when the strike points fall below one kill, when every PSHLD is destroyed, or when
        // the defending units run out.
        while (enumeration.hasMoreElements() && totStrkPts >= killpt &&
            counter < numTargets) {
            EVRUnit u = (EVRUnit)enumeration.nextElement();
            if (u.getType().equals(killtype)) {
                EVRSpecs specs = getSpec(killtype);
                EVRFleet flt = u.getFleet();
                if (u.isOnboard()) {
                    EVRUnit p = (EVRUnit)u.getParent();
                    p.deleteCraft(u);
                } else
                    flt.deleteUnit(u);
                if (!affectedFleets.contains(flt))
                    affectedFleets.addElement(flt);
                vps += specs.vpPts;
                ++counter;
                totStrkPts -= killpt;
            }
        }
        summaryText.append(new StringBuffer("Total of ").append(
            counter).append(" PSHLDs destroyed...\n").toString());

/********** FOR EACH DEFENDER ALLOCATE VP GAINS BASED ON % OF TOTAL VPS **********/

        enumeration = defender.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String)enumeration.nextElement();
            Object obj = defender.get(key);
            if (obj instanceof Hashtable) {
                Hashtable command = (Hashtable)obj;
                String vppts = (String)command.get("VPS");
                int totvps = Integer.parseInt(vppts);
                double vppercent;
                if (totDefVpPts == 0 || totvps == 0) {
                    vppercent = 0.0d;
                } else {
                    vppercent = (double)totvps/(double)totDefVpPts;
                }
                // A quarter of the VPs of downed fighters is split by each defender's share of
                // defending VPs and rounded per commander. Example: 30 of 120 VPs with flakVps 40
                // gives 0.25*40*0.25 = 2.5, rounded to 3. The rounded shares need not add up to
                // the pool.
                int defvps = new Long(Math.round(vppercent*flakVps*0.25d)).intValue();

                summaryText.append(new StringBuffer(key).append(
                    " gains ").append(defvps).append(" VPs...\n").toString());
                if (defvps > 0) {
                    // m_users is keyed by lower-case name, so the commander name is lowered before
                    // lookup.
                    EVRUser usr = (EVRUser)m_users.get(key.toLowerCase());
                    usr.setVictoryPts(usr.getVictoryPts() + defvps);
                    // A name that commands on both sides can be added twice and written twice.
                    affectedUsers.addElement(usr);
                }
            }
        }

/********** FOR EACH ATTACKER ALLOCATE VP GAINS BASED ON % OF TOTAL STRIKE PTS **********/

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
                // The divisor uses the raw totals from before shield cancellation, so every strike
                // point earns share whether or not it was cancelled.
                int bottom = totFtrPts + totShpPts;
                double percent;
                if (top == 0 || bottom == 0)
                    percent = 0.0d;
                else
                    percent = (double)top/(double)bottom;
                // A quarter of the VPs of destroyed PSHLDs is split this way. With no kills vps is
                // 0 and nobody gains.
                int myvps = new Long(Math.round(percent * vps * 0.25d)).intValue();
                summaryText.append(new StringBuffer(key).append(
                    " gains ").append(myvps).append(" VPs...\n").toString());

                if (myvps > 0) {
                    EVRUser usr = (EVRUser)m_users.get(key.toLowerCase());
                    usr.setVictoryPts(usr.getVictoryPts() + myvps);
                    affectedUsers.addElement(usr);
                }
            }
        }

        // NOW SAVE ALL CHANGED FLEETS AND CHANGED USERS...
        enumeration = affectedFleets.elements();
        // A failed save is only printed. The other fleets and users are still written, and nothing
        // already written is undone.
        while (enumeration.hasMoreElements()) {
            EVRFleet chngFleet = (EVRFleet)enumeration.nextElement();
            try {
                writeFleet(chngFleet, "BTL");
            } catch (Exception e) {
                System.out.println(new StringBuffer("ERROR destoying PSHLDs for ").append(
                    chngFleet.getName()).toString());
                System.out.println(e.getMessage());
            }
        }
        enumeration = affectedUsers.elements();
        while (enumeration.hasMoreElements()) {
            EVRUser chngUser = (EVRUser)enumeration.nextElement();
            try {
                writeUser(chngUser, "BTL");
            } catch (Exception e) {
                System.out.println(new StringBuffer("ERROR increasing VPs for ").append(
                    chngUser.getUserName()).toString());
                System.out.println(e.getMessage());
            }
        }

        bInstructions.setText(summaryText.toString());
        // Moves the caret to the start so the summary shows from its first line.
        bInstructions.getCaret().setDot(0);

    }
    
}
