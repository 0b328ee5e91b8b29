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
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class EVRFrame extends JFrame implements ActionListener, TreeModelListener, TreeSelectionListener, MouseMotionListener, MouseListener, KeyListener, ChangeListener, ItemListener, ListSelectionListener {
    private boolean locked = false;

    //TREE
    protected JTree unitTree;
    private DefaultTreeModel treeModel;

    //MAP
    private EVRMapPanel map;

    /*-----------------------------
     * context variables
     ------------------------------*/

    //Status Messages
    protected JTextField fldStatus;
    private JTextArea bInstructions;

    //Current User
    protected EVRUser m_user;
    //users keyed by lower-case user name
    protected Hashtable m_users = new Hashtable();

    //selections
    private DefaultMutableTreeNode m_selectedNode;
    protected Object m_selectedObject;

    //fleet ID -> date of the last saved fleet
    private Hashtable m_syncTable = new Hashtable();
    //kill system
    private Vector m_attackers;
    private Vector m_defenders;




    /**
     * Moves every selected tree node onto the node under (x, y). The drop target is resolved from
     * the first dragged node and reused for the rest. Each fleet that changes is saved once after
     * the loop.
     */
    private void performShipDragDrop(int x, int y) {
        // Once true, locked is never cleared here, so turn-end mode blocks every later drag in
        // this frame.
        if (!locked) locked = this.isLocked();
        if (locked == true) {
            fldStatus.setText("CANNOT TRANSFER SHIPS IN TURN END MODE");
            return;
        }

        int selRow;
        TreePath selPath;
        DefaultMutableTreeNode drop;
        Vector fleetsAffected = new Vector();
        Object[] draggedNodes = this.getSelectedObjects();
        drop = null;
        selRow = 0;
        selPath = null;
        boolean foundDrop = false;
        EVRUnit drag;
        for (int d = 0; d < draggedNodes.length; d++) {
            drag = (EVRUnit) ((DefaultMutableTreeNode) draggedNodes[d]).getUserObject();
            // selRow starts at 0 so the first pass looks up the target. If that lookup gives -1,
            // it is never repeated and every dragged node is ignored.
            if (!foundDrop) {
                if (selRow != -1) {
                    selRow = unitTree.getRowForLocation(x, y);
                    selPath = unitTree.getPathForLocation(x, y);
                }
            }
            if (selRow != -1) {
                if (!foundDrop) {
                    drop = (DefaultMutableTreeNode) selPath.getLastPathComponent();
                    foundDrop = true;
                }
                Object drp = drop.getUserObject();

                if (drp instanceof EVRUnit) {
                    EVRUnit possibleReceiver = (EVRUnit) drp;
                    if (possibleReceiver.getType().equals("ARMY"))
                        fldStatus.setText("TRANSFER UNIT FAILED:  You cannot transfer to an ARMY, sir.");
                    else if (possibleReceiver.getFleet().getOrders().equals("18"))
                        fldStatus.setText("TRANSFER UNIT FAILED:  You cannot transfer to a REINFORCEMENT, sir.");
                    else if (possibleReceiver.isOnboard())
                        fldStatus.setText("TRANSFER UNIT FAILED:  You cannot transfer to a ship that is onboard another ship.");
                    else {
                        EVRFleet flt = possibleReceiver.getFleet();
                        // Allowed if the user commands the receiving fleet (case-insensitive), is
                        // admin, or is a Controller whose subordinate commands it. In the
                        // Controller case, that commander must also equal the dragged unit's
                        // commander, compared case-sensitively.
                        if ((flt.getCommander().equalsIgnoreCase(m_user.getUserName())) ||
                                (m_user.getAllegience().equalsIgnoreCase("admin")) ||
                                ((m_user.getAllegience().startsWith("Controller")) && (thisIsASubordinate(m_user.getUserName(), flt.getCommander())) && (flt.getCommander().equals(drag.getFleet().getCommander())))
                                ) {
                            if (!flt.isInTransit()) {
                                // Both fleets must share exact x and y. Units in transit were
                                // rejected just above.
                                if ((flt.getLocation().x == drag.getFleet().getLocation().x) && (flt.getLocation().y == drag.getFleet().getLocation().y)) {
                                    EVRSpecs drgspcs = getSpec(drag.getType());
                                    int hngrRtng = drgspcs.hangarRating;
                                    // Only a unit with a positive hangarRating can ride in another
                                    // unit, and only in one with a positive hangarCapacity.
                                    if (hngrRtng > 0) {
                                        EVRSpecs rcvspcs = getSpec(possibleReceiver.getType());
                                        int hngrCpcty = rcvspcs.hangarCapacity;
                                        if (hngrCpcty > 0) {

                                            // Example: capacity 10 with load 7 leaves room 3. A
                                            // craft rated 3 fits; one rated 4 is refused.
                                            int room = hngrCpcty - possibleReceiver.getLoad();
                                            if (room >= hngrRtng) {
                                                EVRFleet losingFleet = drag.getFleet();
                                                boolean onboard = drag.isOnboard();
                                                // This placeholder is only replaced when the dragged
                                                // unit is onboard another unit.
                                                EVRUnit shp = new EVRUnit();
                                                if (!onboard)
                                                    losingFleet.deleteUnit(drag);
                                                else {
                                                    shp = (EVRUnit) drag.getParent();
                                                    shp.deleteCraft(drag);
                                                    // LDR is skipped both when load is removed here and
                                                    // when it is added below, so loads stay balanced.
                                                    if (!drag.getType().equals("LDR"))
                                                        shp.setLoad(shp.getLoad() - hngrRtng);
                                                }
                                                possibleReceiver.addCraft(drag);
                                                if (!drag.getType().equals("LDR"))
                                                    possibleReceiver.setLoad(possibleReceiver.getLoad() + hngrRtng);
                                                String recName = possibleReceiver.getName();
                                                // The PERM: prefix is stripped only for the status
                                                // text. The unit's name is unchanged.
                                                if (recName.startsWith("PERM:"))
                                                    recName = recName.substring("PERM:".length());
                                                fldStatus.setText("TRANSFER UNIT:  " + drag.getType() + " " + drag.getName() + " to " + possibleReceiver.getType() + " " + recName + ", sir.");
                                                // The list is de-duplicated so each fleet is written
                                                // once, even when several nodes come from the same
                                                // fleet.
                                                if (!fleetsAffected.contains(losingFleet))
                                                    fleetsAffected.addElement(losingFleet);
                                                if (!fleetsAffected.contains(possibleReceiver.getFleet()))
                                                    fleetsAffected.addElement(possibleReceiver.getFleet());
                                                DefaultMutableTreeNode changingNode = (DefaultMutableTreeNode) draggedNodes[d];
                                                // The node is detached through the model before
                                                // reinsertion so the tree gets both events. It is
                                                // appended as the drop node's last child.
                                                treeModel.removeNodeFromParent(changingNode);
                                                treeModel.insertNodeInto(changingNode, drop, drop.getChildCount());
                                            } else
                                                fldStatus.setText("TRANSFER UNIT FAILED:  Not enough room to hold the ship, sir.");
                                        } else {
                                            fldStatus.setText("TRANSFER UNIT FAILED:  Receiving ship cannot hold craft, sir.");
                                        }
                                    } else
                                        fldStatus.setText("TRANSFER UNIT FAILED:  Transferring ship is not an onboard craft.  Try transferring to a fleet, sir.");
                                } else
                                    fldStatus.setText("TRANSFER UNIT FAILED:  You can only transfer units to other units at the same location, sir.");
                            } else
                                fldStatus.setText("TRANSFER UNIT FAILED:  You cannot give orders to fleets already in hyperspace, sir.");
                        } else
                            fldStatus.setText("TRANSFER UNIT FAILED:  You can only transfer this unit to a Fleet/Mothership you command, sir.");
                    }
                } else if (drp instanceof EVRFleet) {
                    EVRFleet possibleReceiver = (EVRFleet) drp;
                    // Orders "18" mark a reinforcement, which cannot receive units.
                    if (possibleReceiver.getOrders().equals("18"))
                        fldStatus.setText("TRANSFER UNIT FAILED:  You cannot transfer to a REINFORCEMENT, sir.");
                    else if (!((possibleReceiver.getCommander().equalsIgnoreCase(m_user.getUserName())) ||
                            (m_user.getAllegience().equalsIgnoreCase("admin")) ||
                            ((m_user.getAllegience().startsWith("Controller")) && (thisIsASubordinate(m_user.getUserName(), possibleReceiver.getCommander())) && (possibleReceiver.getCommander().equals(drag.getFleet().getCommander())))
                            ))
                        fldStatus.setText("TRANSFER UNIT FAILED:  You can only transfer this unit to a Fleet/Mothership you command, sir.");
                    else if ((this.determineFleetType(possibleReceiver) == 6) && (!drag.getType().equals("LDR")))
                        fldStatus.setText("TRANSFER UNIT FAILED:  You cannot transfer to an ARMY, sir.");
                    else if (!possibleReceiver.isInTransit()) {
                        if ((possibleReceiver.getLocation().x == drag.getFleet().getLocation().x) && (possibleReceiver.getLocation().y == drag.getFleet().getLocation().y)) {
                            EVRSpecs specs = getSpec(drag.getType());
                            int hngrRtng = specs.hangarRating;
                            boolean onboard = drag.isOnboard();
                            EVRFleet losingFleet = drag.getFleet();
                            EVRUnit shp = new EVRUnit();
                            if (!onboard) {
                                losingFleet.deleteUnit(drag);
                                specs = getSpec(drag.getType());
                                //drop the grav flag if no grav-capable unit is left in the losing fleet
                                if (specs.gravCapable) {
                                    Enumeration enumeration = losingFleet.getUnits().elements();
                                    boolean stillhasGrav = false;
                                    while (enumeration.hasMoreElements()) {
                                        EVRUnit u = (EVRUnit) enumeration.nextElement();
                                        EVRSpecs uspecs = getSpec(u.getType());
                                        if (uspecs.gravCapable)
                                            stillhasGrav = true;
                                    }
                                    if (!stillhasGrav) {
                                        if (losingFleet.getOrders().equals("10"))
                                            losingFleet.setOrders("1");
                                        losingFleet.setGrav(false);
                                    }
                                }
                            } else {
                                shp = (EVRUnit) drag.getParent();
                                shp.deleteCraft(drag);
                                if (!drag.getType().equals("LDR"))
                                    shp.setLoad(shp.getLoad() - hngrRtng);
                            }
                            possibleReceiver.addUnit(drag);
                            // Detection carries over to the receiving fleet. A transfer never
                            // clears it.
                            if (drag.isDetected())
                                possibleReceiver.setDetected(true);
                            if (getSpec(drag.getType()).gravCapable)
                                possibleReceiver.setGrav(true);
                            // Adding a PLNT halts the receiver: orders "0", destination set to its
                            // current location, speed 0.
                            if (getSpec(drag.getType()).type.equalsIgnoreCase("PLNT")) {
                                possibleReceiver.setOrders("0");
                                possibleReceiver.setDestination(possibleReceiver.getLocation());
                                possibleReceiver.setCurrentSpeed(0);
                            }
                            // The new composition may lower the top speed. Example: speed 8 with a
                            // new max of 5 is cut to 5.
                            int max = getMaxSpeed(possibleReceiver);
                            if (possibleReceiver.getCurrentSpeed() > max)
                                possibleReceiver.setCurrentSpeed(max);
                            String recName = possibleReceiver.getName();
                            if (recName.startsWith("PERM:"))
                                recName = recName.substring("PERM:".length());
                            fldStatus.setText("TRANSFER UNIT:  " + drag.getType() + " " + drag.getName() + " to " + recName + ", sir.");
                            if (!fleetsAffected.contains(losingFleet))
                                fleetsAffected.addElement(losingFleet);
                            if (!fleetsAffected.contains(possibleReceiver))
                                fleetsAffected.addElement(possibleReceiver);
                            DefaultMutableTreeNode changingNode = (DefaultMutableTreeNode) draggedNodes[d];
                            treeModel.removeNodeFromParent(changingNode);
                            treeModel.insertNodeInto(changingNode, drop, drop.getChildCount());
                        } else
                            fldStatus.setText("TRANSFER UNIT FAILED:  You can only transfer units to other units at the same location, sir.");
                    } else
                        fldStatus.setText("TRANSFER UNIT FAILED:  You cannot give orders to fleets already in hyperspace, sir.");
                } else
                    fldStatus.setText("TRANSFER UNIT: Only fleets can be moved to this level, sir.");
            }
        }
        // The sync date is recorded only after a successful write. A failed fleet shows a warning
        // but the remaining fleets are still written.
        for (int f = 0; f < fleetsAffected.size(); f++) {
            try {
                EVRFleet changedFleet = (EVRFleet) fleetsAffected.elementAt(f);
                writeFleet(changedFleet, "XFER");
                m_syncTable.put(changedFleet.getID(), changedFleet.getDate());
            } catch (Exception e) {
                fldStatus.setText("COULD NOT SAVE ALL FLEETS INVOLVED IN TRANSFER!!!  PLEASE SAVE IMMEDIATELY");
            }
        }

    }

    /*
    *  performs the kill system
    */
    private void performShipKill() {
        Vector affectedFleets = new Vector();
        Vector changedUsers = new Vector();
        EVRUser usr = (EVRUser) m_attackers.elementAt(0);
        StringBuffer summaryText = new StringBuffer("");

        //ships destroyed...
        Enumeration enumeration = m_defenders.elements();
        int vps = 0;
        while (enumeration.hasMoreElements()) {
            EVRUnit u = (EVRUnit) enumeration.nextElement();
            EVRFleet flt = u.getFleet();
            EVRSpecs specs = getSpec(u.getType());
            vps += specs.vpPts;
            int troopLoad = u.getTroopLoad();
            // Troop VPs are troopLoad / 100, rounded half up. Example: 250 gives 3 and 149 gives
            // 1.
            int troopVps = new Long(Math.round(troopLoad / 100.0)).intValue();
            vps += troopVps;
            flt.deleteUnit(u);
            summaryText.append(u.getType() + " killed...\n");
            if (!affectedFleets.contains(flt))
                affectedFleets.addElement(flt);
        }
        //apply vps for the kill, if needed
        if (vps > 0) {
            // The attacker gets a quarter, truncated. Example: 7 gives 1, and anything under 4
            // gives 0 while still reporting "gains 0 VPs".
            vps = (int) (vps * .25);
            usr.setVictoryPts(usr.getVictoryPts() + vps);
            summaryText.append(usr.getUserName() + " gains " + vps + " VPs...\n");

        }

        //update fleets
        enumeration = affectedFleets.elements();
        while (enumeration.hasMoreElements()) {
            EVRFleet chngFleet = (EVRFleet) enumeration.nextElement();
            try {
                // A failed write is only logged, and the other fleets are still written.
                this.writeFleet(chngFleet, "BTL");
            } catch (Exception e) {
                System.out.println("ERROR killing probe for " + chngFleet.getName());
                System.out.println(e.getMessage());
            }
        }

        //update users
        try {
            // The user is written even when no VPs were gained.
            this.writeUser(usr, "BTL");
        } catch (Exception e) {
            System.out.println("ERROR increasing VPs for " + usr.getUserName());
            System.out.println(e.getMessage());
        }

        //report kill
        bInstructions.setText(summaryText.toString());
        // Moves the caret back to the start so the summary shows from its top.
        bInstructions.getCaret().setDot(0);
    }


    /**
     * Removes the selected fleets and units and refunds victory points to their commander. Saves
     * each changed fleet with the "SCUTTLE" tag.
     */
    private void performShipScuttle() {
        System.out.println("entering Scuttle");
        int scuttlepts = 0;

        if ((m_selectedNode == null) || (m_selectedObject == null)) return;

        Vector fleetsAffected = new Vector();
        EVRUser scuttler = null;
        // Admins and Controllers act for the commander of the map's selected fleet. That commander
        // is looked up by lower-case name, matching how m_users is keyed.
        if ((m_user.getAllegience().equalsIgnoreCase("Admin")) || (m_user.getAllegience().startsWith("Controller")))  //allow controllers to scuttle for subordinates
        {
            String commander = map.selectedFleet.getCommander();
            scuttler = (EVRUser) m_users.get(commander.toLowerCase());
        } else
            scuttler = m_user;  //for a normal player, this will be himself

        //go through all selected objects
        Object[] scuttledNodes = this.getSelectedObjects();
        for (int s = 0; s < scuttledNodes.length; s++) {
            DefaultMutableTreeNode scuttledNode = (DefaultMutableTreeNode) scuttledNodes[s];
            Object scuttledObject = scuttledNode.getUserObject();

            if (scuttledObject instanceof EVRFleet) {
                EVRFleet flt = (EVRFleet) scuttledObject;
                int fltType = determineFleetType(flt);
                // Fleets of type 0 and fleets holding a leader are skipped without a message.
                if ((fltType == 0) || (hasLeader(flt))) continue;
                String result = "";
                // result stays "" unless scuttleFleet ran, so an unscuttled fleet earns no points.
                if ((flt.getCommander().equalsIgnoreCase(scuttler.getUserName())) && (!flt.isInTransit())) {
                    //if reinforcement, allow scuttle.  otherwise scuttle as usual
                    if ((flt.getOrders().equals("18")) || (!isEnemyUnitPresent(flt)))  //can only scuttle reinforcements or non-battle fleets
                        result = this.scuttleFleet(flt);
                    else {
                        fldStatus.setText("CANNOT SCUTTLE WHEN ENEMY FORCES ARE PRESENT.  THEY MUST BATTLE!!");
                        continue;
                    }
                }
                // Reinforcements (orders "18") refund full points. Others refund 75%, truncated.
                // Example: 10 gives 7.
                if (result.equals("OK")) {
                    int vicpts = getKillPoints(flt, true);
                    if (flt.getOrders().equals("18")) {
                        scuttlepts += vicpts;
                        // After cancelling a reinforcement, admins and Controllers get their work
                        // locations recomputed.
                        if ((m_user.getAllegience().equalsIgnoreCase("Admin")) || (m_user.getAllegience().startsWith("Controller")))
                            map.determineWorkLocations();
                    } else
                        scuttlepts += (int) (vicpts * .75);
                }
            } else if (scuttledObject instanceof EVRUnit) {
                EVRUnit u = (EVRUnit) scuttledObject;
                // PLNT, LDR and units holding a leader are never scuttled.
                if ((u.getType().equals("PLNT")) || (u.getType().equals("LDR")) || (hasLeader(u))) continue;
                EVRFleet flt = u.getFleet();
                if ((flt.getCommander().equalsIgnoreCase(scuttler.getUserName())) && (!flt.isInTransit())) {
                    //reinforcement units only get a warning; other units are skipped while enemies are present
                    if (flt.getOrders().equals("18"))
                        fldStatus.setText("Cannot cancel part of a reinforcement order, only the entire fleet, sir.");
                    else if (isEnemyUnitPresent(flt)) continue;


                    EVRSpecs specs = getSpec(u.getType());
                    //remove unit
                    if (!u.isOnboard())
                        flt.deleteUnit(u);
                    else {
                        EVRUnit shp = (EVRUnit) u.getParent();
                        shp.deleteCraft(u);
                        // Removing these onboard types does not reduce the carrier's load.
                        if ((!u.getType().equals("PSHLD")) && (!u.getType().equals("SHPYD")) && (!u.getType().equals("RFNRY")) && (!u.getType().equals("ION")) && (!u.getType().equals("LDR")))
                            shp.setLoad(shp.getLoad() - specs.hangarRating);
                    }

                    int vicpts = getKillPoints(u, true);
                    if (flt.getOrders().equals("18"))
                        scuttlepts += vicpts;
                    else
                        scuttlepts += (int) (vicpts * .75);

                    //reset flags if needed
                    if (specs.gravCapable) {
                        Enumeration enumeration = flt.getUnits().elements();
                        boolean stillhasGrav = false;
                        while (enumeration.hasMoreElements()) {
                            EVRUnit g = (EVRUnit) enumeration.nextElement();
                            EVRSpecs uspecs = getSpec(g.getType());
                            if (uspecs.gravCapable)
                                stillhasGrav = true;
                        }
                        if (!stillhasGrav) {
                            if (flt.getOrders().equals("10"))
                                flt.setOrders("1");
                            flt.setGrav(false);
                        }
                    }

                    // Only scuttled units are removed from the tree here.
                    treeModel.removeNodeFromParent(scuttledNode);
                    if (!fleetsAffected.contains(flt))
                        fleetsAffected.addElement(flt);
                }
            }
        }

        //save fleet DB
        for (int f = 0; f < fleetsAffected.size(); f++) {
            EVRFleet flt = (EVRFleet) fleetsAffected.elementAt(f);
            try {
                this.writeFleet(flt, "SCUTTLE");
                m_syncTable.put(flt.getID(), flt.getDate());
            } catch (Exception e) {
                fldStatus.setText("fleet not updated to DB.  contact support@game.example with what you couldnt scuttle.");
            }

        }

        // Points are applied only when some were earned. The user is re-fetched first and the
        // result replaces the cached entry under its lower-case name.
        try {
            if (scuttlepts > 0) {
                scuttler = this.getUser(scuttler);
                this.m_users.put(scuttler.getUserName().toLowerCase(), scuttler);
                // Keeps m_user pointing at the same object as the cache when the scuttler is the
                // current user.
                if (m_user.getUserName().equals(scuttler.getUserName()))
                    m_user = scuttler;
                scuttler.setVictoryPts(scuttler.getVictoryPts() + scuttlepts);
                this.writeUser(scuttler, "SCUTTLE");
                System.out.println(scuttler.getUserName() + " saved to DB...");
                fldStatus.setText("Units scuttled:  " + scuttlepts + "VPs returned to user");
            }
        } catch (Exception e) {
            // Any failure while updating the user is shown as its message in the status field.
            fldStatus.setText(e.getMessage());
        }

    }



}
