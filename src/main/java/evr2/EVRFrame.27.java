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

public class EVRFrame extends JFrame implements ActionListener, TreeModelListener, TreeSelectionListener,
        MouseMotionListener, MouseListener, KeyListener, ChangeListener, ItemListener, ListSelectionListener {
    private JTextArea bInstructions;
    /**
     * Holds EVRUnit elements, which may come from several fleets and commanders.
     */
    private Vector m_attackers;
    private Vector m_defenders;
    protected Hashtable m_users = new Hashtable();

    // This method performs the required shipyard attack
    // using the fleets from m_attackers and m_defenders
    private void performShipyardAttack() {

        // Set up vectors and textual information
        Vector affectedFleets = new Vector();
        Vector affectedUsers = new Vector();
        StringBuffer summaryText = new StringBuffer("");

        // Set up counters for points
        int numShipyards = 0;
        int numShields = 0;
        EVRUser planetOwner = null;

        // Count shipyards and shields in the defender fleets
        Enumeration enumeration = m_defenders.elements();
        boolean leader = false;
        while (enumeration.hasMoreElements()) {
            EVRUnit u = (EVRUnit) enumeration.nextElement();

            // Is there a leader involved
            if (!leader) {
                // Check for a leader
                if (hasLeader(u.getFleet())) {
                    leader = true;
                }
            }

            // Who owns the defending planet?
            if (planetOwner == null) {
                String owner = u.getFleet().getCommander();
                // m_users is keyed by lowercased user name.
                planetOwner = (EVRUser) m_users.get(owner.toLowerCase());
            }

            // Get type and increment counters
            if (u.getType().equals("SHPYD")) {
                numShipyards++;
            } else if (u.getType().equals("PSHLD")) {
                numShields++;
            }

        }

        // Create flak chance factor
        double flak_factor = (0.0005 * numShipyards);
        if (leader) {
            flak_factor *= 1.2;
        }

        // Keep things within the appropriate bounds
        if (flak_factor < 0.001) {
            flak_factor = 0.001;
        }
        if (flak_factor > 0.999) {
            flak_factor = 0.999;
        }

        // Keep track of victory points gained by the planet owner from lost craft
        int flakVps = 0;

        // Sweep through attacker points and score appropriately
        Hashtable attacker = new Hashtable();
        enumeration = m_attackers.elements();
        while (enumeration.hasMoreElements()) {
            EVRUnit u = (EVRUnit) enumeration.nextElement();
            EVRFleet flt = u.getFleet();
            String commander = flt.getCommander();
            EVRSpecs specs = getSpec(u.getType());
            int strikePts = specs.strikeFactor;

            // Only craft with a hangar rating can be hit by flak
            if (specs.hangarRating > 0 && Math.random() <= flak_factor) {
                // Craft destroyed by flak
                summaryText.append(u.getType() + " hit by flak...\n");
                if (u.isOnboard()) {
                    // A craft carried onboard is removed from its carrier, and the carrier's load
                    // drops by the craft's hangar rating.
                    EVRUnit p = (EVRUnit) u.getParent();
                    p.deleteCraft(u);
                    p.setLoad(p.getLoad() - specs.hangarRating);
                } else {
                    flt.deleteUnit(u);
                }
                // Each fleet is listed once so it is written once below.
                if (!affectedFleets.contains(flt)) {
                    affectedFleets.addElement(flt);
                }
                flakVps += specs.vpPts;
            } else {
                // Lookup or create ship points for attacker
                Hashtable command = (Hashtable) attacker.get(commander);
                if (command == null) {
                    command = new Hashtable();
                    if (specs.hangarRating > 0) {
                        command.put("FTR_PTS", "" + strikePts);
                        String totPts = (String) attacker.get("TOT_FTR_PTS");
                        if (totPts == null) {
                            attacker.put("TOT_FTR_PTS", "" + strikePts);
                        } else {
                            int tot = Integer.parseInt(totPts);
                            tot += strikePts;
                            attacker.put("TOT_FTR_PTS", "" + tot);
                        }
                    } else {
                        command.put("SHP_PTS", "" + strikePts);
                        String totPts = (String) attacker.get("TOT_SHP_PTS");
                        if (totPts == null) {
                            attacker.put("TOT_SHP_PTS", "" + strikePts);
                        } else {
                            int tot = Integer.parseInt(totPts);
                            tot += strikePts;
                            attacker.put("TOT_SHP_PTS", "" + tot);
                        }
                    }
                    attacker.put(commander, command);
                } else {
                    if (specs.hangarRating > 0) {
                        String pts = (String) command.get("FTR_PTS");
                        int f = 0;
                        if (pts != null) {
                            f = Integer.parseInt(pts);
                        }
                        f += strikePts;
                        command.put("FTR_PTS", "" + f);
                        String totPts = (String) attacker.get("TOT_FTR_PTS");
                        if (totPts == null) {
                            attacker.put("TOT_FTR_PTS", "" + strikePts);
                        } else {
                            int tot = Integer.parseInt(totPts);
                            tot += strikePts;
                            attacker.put("TOT_FTR_PTS", "" + tot);
                        }
                    } else {
                        String pts = (String) command.get("SHP_PTS");
                        int f = 0;
                        if (pts != null) {
                            f = Integer.parseInt(pts);
                        }
                        f += strikePts;
                        command.put("SHP_PTS", "" + f);
                        String totPts = (String) attacker.get("TOT_SHP_PTS");
                        if (totPts == null) {
                            attacker.put("TOT_SHP_PTS", "" + strikePts);
                        } else {
                            int tot = Integer.parseInt(totPts);
                            tot += strikePts;
                            attacker.put("TOT_SHP_PTS", "" + tot);
                        }
                    }
                }
            }
        }

        // Calculate total points available to strike
        int totFtrPts = 0, totShpPts = 0;
        String totF = (String) attacker.get("TOT_FTR_PTS");
        if (totF != null) {
            totFtrPts = Integer.parseInt(totF);
        }
        summaryText.append("Attacker has " + totFtrPts + " fighter pts...\n");
        String totS = (String) attacker.get("TOT_SHP_PTS");
        if (totS != null) {
            totShpPts = Integer.parseInt(totS);
        }
        summaryText.append("Attacker has " + totShpPts + " ship pts...\n");
        summaryText.append("Defender has " + numShipyards + " SHPYDs...\n");
        summaryText.append("Defender has " + numShields + " PSHLDs...\n");
        // Each planetary shield cancels 200 ship points but no fighter points. For example, 1000
        // ship points against 3 shields leave 400, and against 6 shields leave 0.
        int adjShpPts = totShpPts - (200 * numShields);
        if (adjShpPts < 0) {
            adjShpPts = 0;
        }
        int totStrkPts = totFtrPts + adjShpPts;
        int shipyardCounter = 0;
        int vps = 0;

        // Cycle over defenders to count hits on shipyards
        enumeration = m_defenders.elements();
        // Each shipyard destroyed costs 600 strike points. The loop stops once fewer than 600
        // remain or every counted shipyard is gone. For example, 1500 points destroy two shipyards
        // and leave 300 unused.
        while (enumeration.hasMoreElements() && totStrkPts >= 600 && shipyardCounter < numShipyards) {
            EVRUnit u = (EVRUnit) enumeration.nextElement();
            if (u.getType().equals("SHPYD")) {
                EVRSpecs specs = getSpec("SHPYD");
                EVRFleet flt = u.getFleet();
                if (u.isOnboard()) {
                    EVRUnit p = (EVRUnit) u.getParent();
                    p.deleteCraft(u);
                } else {
                    flt.deleteUnit(u);
                }
                if (!affectedFleets.contains(flt)) {
                    affectedFleets.addElement(flt);
                }
                vps += specs.vpPts;
                shipyardCounter++;
                totStrkPts -= 600;
            }
        }
        summaryText.append("Total of " + shipyardCounter + " SHPYDs destroyed...\n");

        // Give 25% of flak kill vps to the planet owner
        int ownervps = new Long(Math.round((double) flakVps * 0.25)).intValue();
        summaryText.append(planetOwner.getUserName() + " gains " + ownervps + " VPs...\n");
        if (ownervps > 0) {
            planetOwner.setVictoryPts(planetOwner.getVictoryPts() + ownervps);
            affectedUsers.addElement(planetOwner);
        }

        // Gain vps based on percentage of points
        enumeration = attacker.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            Object obj = attacker.get(key);
            // Skips the TOT_ totals stored beside the commander tables.
            if (obj instanceof Hashtable) {
                Hashtable command = (Hashtable) obj;
                String fpts = (String) command.get("FTR_PTS");
                int f = 0;
                if (fpts != null) {
                    f = Integer.parseInt(fpts);
                }
                String spts = (String) command.get("SHP_PTS");
                int s = 0;
                if (spts != null) {
                    s = Integer.parseInt(spts);
                }
                int top = f + s;
                // The share is taken against the fighter and ship totals before shield reduction.
                // For example, 300 of 1200 points with 40 shipyard VPs give 0.25 * 40 * 0.25 =
                // 2.5, which rounds to 3.
                int bottom = totFtrPts + totShpPts;
                double percent = 0;
                if (top != 0 && bottom != 0) {
                    percent = (double) top / (double) bottom;
                }
                int myvps = new Long(Math.round(percent * vps * 0.25)).intValue();
                summaryText.append(key + " gains " + myvps + " VPs...\n");
                if (myvps > 0) {
                    EVRUser usr = (EVRUser) m_users.get(key.toLowerCase());
                    usr.setVictoryPts(usr.getVictoryPts() + myvps);
                    affectedUsers.addElement(usr);
                }
            }
        }

        // Save fleets that lost units
        enumeration = affectedFleets.elements();
        while (enumeration.hasMoreElements()) {
            EVRFleet chngFleet = (EVRFleet) enumeration.nextElement();
            // A failed write is printed and the loop goes on, so the other fleets and users are
            // still saved.
            try {
                writeFleet(chngFleet, "BTL");
            } catch (Exception e) {
                System.out.println("ERROR destoying SHPYDs for " + chngFleet.getName());
                System.out.println(e.getMessage());
            }
        }

        // Save users whose VPs changed
        enumeration = affectedUsers.elements();
        while (enumeration.hasMoreElements()) {
            EVRUser chngUser = (EVRUser) enumeration.nextElement();
            try {
                writeUser(chngUser, "BTL");
            } catch (Exception e) {
                System.out.println("ERROR increasing VPs for " + chngUser.getUserName());
                System.out.println(e.getMessage());
            }
        }

        // Update text area
        bInstructions.setText(summaryText.toString());
        // Moves the caret to the start so the summary shows from its first line.
        bInstructions.getCaret().setDot(0);
        return;
    }

    // This method performs the required orbital strafe
    // using the fleets from m_attackers and m_defenders
    private void performStrafe(boolean dugIn) {
        // Set up vectors and textual information
        Vector affectedFleets = new Vector();
        Vector affectedUsers = new Vector();
        StringBuffer summaryText = new StringBuffer("");

        // Count defenders and calculate flak chance
        // based on defending units
        Hashtable defender = new Hashtable();
        Enumeration enumeration = m_defenders.elements();
        double flakPts = 0;
        int totTroopPts = 0;
        int totDefVpPts = 0;
        Hashtable leaderTable = new Hashtable();
        while (enumeration.hasMoreElements()) {
            double flkPts = 0;
            EVRUnit u = (EVRUnit) enumeration.nextElement();
            EVRFleet flt = u.getFleet();
            String commander = flt.getCommander();

            // Is there a leader involved
            boolean leader = false;
            Boolean oLeader = (Boolean) leaderTable.get(commander);
            if (oLeader != null) {
                leader = oLeader.booleanValue();
            }
            // Once a leader is found for a commander the flag stays true, so later units of that
            // commander get the 1.2 flak bonus. Units handled before that point keep their
            // unboosted value.
            if (!leader) {
                // Check for a leader
                if (hasLeader(flt)) {
                    leader = true;
                }
            }
            leaderTable.put(commander, new Boolean(leader));

            int troopPts = u.getTroopLoad();
            // Fleet victory points and flak calculations
            // Lookup or create troop casualty points for defender
            Hashtable command = (Hashtable) defender.get(commander);
            if (command == null) {
                command = new Hashtable();
                command.put("TROOPS", "" + troopPts);
                // Integer division per unit: 150 troops give 1 VP, and the other 50 are not
                // carried to the commander's next unit.
                command.put("VPS", "" + troopPts / 100);
                defender.put(commander, command);
            } else {
                String cmdpts = (String) command.get("TROOPS");
                int c = Integer.parseInt(cmdpts);
                c += troopPts;
                command.put("TROOPS", "" + c);
                String vppts = (String) command.get("VPS");
                int v = Integer.parseInt(vppts);
                v += troopPts / 100;
                command.put("VPS", "" + v);
            }
            // Calculate new flak factor based on troops
            flkPts += ((double) troopPts * 0.000001);
            totDefVpPts += troopPts / 100;

            // Gain planetary defense VPs. Add to flak factor
            EVRSpecs specs = getSpec(u.getType());
            if (u.getType().equals("PSHLD") || u.getType().equals("RFNRY") || u.getType().equals("ION")) {
                String vppts = (String) command.get("VPS");
                int v = Integer.parseInt(vppts);
                v += specs.vpPts;
                totDefVpPts += specs.vpPts;
                command.put("VPS", "" + v);
                // Add to flak calculation
                if (u.getType().equals("PSHLD")) {
                    flkPts += 0.001;
                }
                if (u.getType().equals("RFNRY")) {
                    flkPts += 0.0001;
                }
                if (u.getType().equals("ION")) {
                    flkPts += 0.001;
                }
            }
            totTroopPts += troopPts;
            if (leader) {
                flakPts += (flkPts * 1.2);
            } else {
                flakPts += flkPts;
            }
        }
        summaryText.append("Defender has " + totTroopPts + " troops...\n");
        double flak_factor = flakPts;
        if (flak_factor < 0.001) {
            flak_factor = 0.001;
        }
        if (flak_factor > 0.999) {
            flak_factor = 0.999;
        }

        // Hash to store attacker points
        Hashtable attacker = new Hashtable();
        enumeration = m_attackers.elements();
        int flakVps = 0;
        // Cycle over attacking units
        while (enumeration.hasMoreElements()) {
            EVRUnit u = (EVRUnit) enumeration.nextElement();
            EVRFleet flt = u.getFleet();
            String commander = flt.getCommander();

            // Leader bonus comes only from the leader table
            boolean leader = false;
            Boolean oLeader = (Boolean) leaderTable.get(commander);
            if (oLeader != null) {
                leader = oLeader.booleanValue();
            }
            // A commander seen only among attackers is stored as false and never gets the bonus.
            leaderTable.put(commander, new Boolean(leader));
            EVRSpecs specs = getSpec(u.getType());
            int strikePts = specs.strikeFactor;

            // Every attacking unit is exposed to flak here, not only craft with a hangar rating.
            if (Math.random() <= flak_factor) {
                // Ship destroyed by flak
                summaryText.append(u.getType() + " hit by flak...\n");
                if (u.isOnboard()) {
                    EVRUnit p = (EVRUnit) u.getParent();
                    p.deleteCraft(u);
                    p.setLoad(p.getLoad() - specs.hangarRating);
                } else {
                    flt.deleteUnit(u);
                }
                if (!affectedFleets.contains(flt)) {
                    affectedFleets.addElement(flt);
                }
                flakVps += specs.vpPts;
            } else {
                // Lookup or create ship points for attacker
                Hashtable command = (Hashtable) attacker.get(commander);
                // Base mod factor.
                int modStrikePts = 0;
                if (leader) {
                    // The cast truncates: 7 points become 8 (from 8.4) and 4 stay 4 (from 4.8).
                    modStrikePts = (int) ((double) strikePts * 1.2);
                } else {
                    modStrikePts = strikePts;
                }
                if (command == null) {
                    command = new Hashtable();
                    // PTS keeps the unboosted value that sets this commander's VP share; only
                    // TOT_MOD_PTS carries the leader bonus.
                    command.put("PTS", "" + strikePts);
                    attacker.put(commander, command);
                    String totPts = (String) attacker.get("TOT_PTS");
                    if (totPts == null) {
                        attacker.put("TOT_PTS", "" + strikePts);
                    } else {
                        int tot = Integer.parseInt(totPts);
                        tot += strikePts;
                        attacker.put("TOT_PTS", "" + tot);
                    }
                    totPts = (String) attacker.get("TOT_MOD_PTS");
                    if (totPts == null) {
                        attacker.put("TOT_MOD_PTS", "" + modStrikePts);
                    } else {
                        int tot = Integer.parseInt(totPts);
                        tot += modStrikePts;
                        attacker.put("TOT_MOD_PTS", "" + tot);
                    }
                } else {
                    String pts = (String) command.get("PTS");
                    int f = 0;
                    if (pts != null) {
                        f = Integer.parseInt(pts);
                    }
                    f += strikePts;
                    command.put("PTS", "" + f);
                    String totPts = (String) attacker.get("TOT_PTS");
                    if (totPts == null) {
                        attacker.put("TOT_PTS", "" + strikePts);
                    } else {
                        int tot = Integer.parseInt(totPts);
                        tot += strikePts;
                        attacker.put("TOT_PTS", "" + tot);
                    }
                    totPts = (String) attacker.get("TOT_MOD_PTS");
                    if (totPts == null) {
                        attacker.put("TOT_MOD_PTS", "" + modStrikePts);
                    } else {
                        int tot = Integer.parseInt(totPts);
                        tot += modStrikePts;
                        attacker.put("TOT_MOD_PTS", "" + tot);
                    }
                }
            }
        }
        int totPts = 0;
        int totAtkTrps = 0;
        // Calculate total points available to strike
        String totP = (String) attacker.get("TOT_PTS");
        if (totP != null) {
            totPts = Integer.parseInt(totP);
            // Five troops per strike point. totAtkTrps is only reported; the casualty roll uses
            // modAtkTrps.
            totAtkTrps = totPts * 5;
        }
        summaryText.append("Attacker has " + totPts + " strafe pts (" + totAtkTrps + " troops)...\n");
        int modPts = 0;
        int modAtkTrps = 0;
        String totModP = (String) attacker.get("TOT_MOD_PTS");
        if (totModP != null) {
            modPts = Integer.parseInt(totModP);
            modAtkTrps = modPts * 5;
        }
        int defCasualties = 0;
        // Casualties are rolled from the leader-boosted total, while attacker VP shares below use
        // the unboosted PTS and TOT_PTS.
        for (int i = 0; i < modAtkTrps; i++) {
            // Each attacking troop rolls once. The chance is 3/(3+2) = 0.6 in the open and 3/(3+5)
            // = 0.375 when dug in. For example, 100 modified points give 500 troops and about 300
            // casualties, or about 188 when dug in.
            double chance = 3.0 / (3.0 + ((dugIn) ? 5.0 : 2.0));
            if (chance > Math.random()) {
                defCasualties++;
            }
        }
        // A defender never loses more troops than it fields.
        if (defCasualties > totTroopPts) {
            defCasualties = totTroopPts;
        }
        summaryText.append("Defender loses " + defCasualties + " troops...\n");

        // Gain vps based on percentage of points
        enumeration = attacker.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            Object obj = attacker.get(key);
            if (obj instanceof Hashtable) {
                Hashtable command = (Hashtable) obj;
                String bmbpts = (String) command.get("PTS");
                int bpts = Integer.parseInt(bmbpts);
                double percent = 0;
                if (totPts != 0 && bpts != 0) {
                    percent = (double) bpts / (double) totPts;
                }
                // With a full share this is casualties / 400, rounded, so fewer than 200 defender
                // casualties earn an attacker nothing.
                int vps = new Long(Math.round(percent * defCasualties * .01 * 0.25)).intValue();
                summaryText.append(key + " gains " + vps + " VPs...\n");
                if (vps > 0) {
                    EVRUser usr = (EVRUser) m_users.get(key.toLowerCase());
                    usr.setVictoryPts(usr.getVictoryPts() + vps);
                    affectedUsers.addElement(usr);
                }
            }
        }
        // Cycle over defenders to count losses from strafe
        enumeration = defender.keys();
        int tempCasualties = defCasualties;
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            Object obj = defender.get(key);
            if (obj instanceof Hashtable) {
                Hashtable command = (Hashtable) obj;
                String trppts = (String) command.get("TROOPS");
                String vppts = (String) command.get("VPS");
                int trps = Integer.parseInt(trppts);
                int totvps = Integer.parseInt(vppts);
                double percent = 0;
                if (totTroopPts != 0 && trps != 0) {
                    percent = (double) trps / (double) totTroopPts;
                }
                // Each commander's casualties follow its share of all defending troops. Rounding
                // can overshoot, so the count is capped at what is left of defCasualties.
                // Hashtable key order is unspecified, so which commander meets that cap can vary.
                int casualties = new Long(Math.round(percent * defCasualties)).intValue();
                if (casualties > tempCasualties) {
                    casualties = tempCasualties;
                }
                command.put("CASUALTIES", "" + casualties);
                summaryText.append(key + " losses:  " + casualties + "/" + trppts + " troops...\n");
                tempCasualties -= casualties;
                double vppercent = 0;
                if (totDefVpPts != 0 && totvps != 0) {
                    vppercent = (double) totvps / (double) totDefVpPts;
                }
                // Defenders share 25% of the VPs of attacking units lost to flak, weighted by the
                // VPS each commander earned from troops and defensive installations.
                int vps = new Long(Math.round(vppercent * flakVps * 0.25)).intValue();
                summaryText.append(key + " gains " + vps + " VPs...\n");
                if (vps > 0) {
                    EVRUser usr = (EVRUser) m_users.get(key.toLowerCase());
                    usr.setVictoryPts(usr.getVictoryPts() + vps);
                    affectedUsers.addElement(usr);
                }
            }
        }

        // Apply casualties to the troop loads of the defending units
        enumeration = m_defenders.elements();
        while (enumeration.hasMoreElements()) {
            EVRUnit u = (EVRUnit) enumeration.nextElement();
            EVRFleet flt = u.getFleet();
            String commander = flt.getCommander();
            // Not null here: the first defender loop created an entry for every commander, and the
            // loop above set CASUALTIES on each.
            Hashtable command = (Hashtable) defender.get(commander);
            String sCas = (String) command.get("CASUALTIES");
            int casualties = Integer.parseInt(sCas);
            if (casualties > 0 && u.getTroopLoad() > 0) {
                // Remove as many casualties as this unit can take
                int tmpcasualties = (casualties > u.getTroopLoad()) ? u.getTroopLoad() : casualties;
                u.setTroopLoad(u.getTroopLoad() - tmpcasualties);
                affectedFleets.addElement(u.getFleet());
                command.put("CASUALTIES", "" + (casualties - tmpcasualties));
            }
        }

        // Save troop and fighter losses
        enumeration = affectedFleets.elements();
        while (enumeration.hasMoreElements()) {
            EVRFleet chngFleet = (EVRFleet) enumeration.nextElement();
            try {
                writeFleet(chngFleet, "BTL");
            } catch (Exception e) {
                System.out.println("ERROR decrementing troops/fighter losses for " + chngFleet.getName());
                System.out.println(e.getMessage());
            }
        }

        // Save users whose VPs changed
        enumeration = affectedUsers.elements();
        while (enumeration.hasMoreElements()) {
            EVRUser chngUser = (EVRUser) enumeration.nextElement();
            try {
                writeUser(chngUser, "BTL");
            } catch (Exception e) {
                System.out.println("ERROR increasing VPs for " + chngUser.getUserName());
                System.out.println(e.getMessage());
            }
        }
        // Update text area
        bInstructions.setText(summaryText.toString());
        bInstructions.getCaret().setDot(0);
        return;
    }

    // Transfer resources from one cargo unit to another; the receiver gets half of what is taken.
    private String plunderResources(EVRUnit from, EVRUnit to) {
        // Only cargo-to-cargo plunder does anything; any other pair returns an empty string.
        if (from.getType().equals("CRG") && to.getType().equals("CRG")) {
            getSpec(from.getType());
            EVRSpecs tspecs = getSpec(to.getType());
            // Resources available in the source cargo
            int available = from.getSpecialAmt();
            if (available == 0) {
                // skip everything. It makes no sense to continue this
                return "";
            }
            // Room left in the receiving cargo
            int needed = tspecs.cargoCapacity - to.getSpecialAmt();
            if (needed == 0) {
                // skip everything. It makes no sense to continue this
                return "";
            }
            // The source loses the whole transfer while the receiver gains half, rounded. For
            // example, 30 available with room for 50 moves 30 and awards 15, and 7 available
            // awards 4. Room is measured against the full transfer, so the receiver does not
            // overfill.
            int xfer = (needed > available) ? available : needed;
            int award = new Long(Math.round((double) 0.5 * (double) xfer)).intValue();
            to.setSpecialAmt(to.getSpecialAmt() + award);
            from.setSpecialAmt(from.getSpecialAmt() - xfer);
            return award + " RUs plundered from " + from.getType() + " " + from.getName() + " to " + to.getType() + " "
                    + to.getName() + "\n";
        }

        return "";
    }

}
