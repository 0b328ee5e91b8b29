package evr2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * The frame registers itself as the listener for its own buttons, combos, tree and list, so one
 * handler per event type serves every control.
 */
public class EVRFrame extends JFrame implements ActionListener, TreeModelListener, TreeSelectionListener, MouseMotionListener, MouseListener, KeyListener, ChangeListener, ItemListener, ListSelectionListener {
    private EVRMapPanel map;

    private JPanel pnlEnemyFleet;
    private JLabel lblEnemyName;
    private JLabel lblEnemyAllegience;
    private JLabel enemysummaryLbl;
    private JTextArea enemysummaryArea;
    private JScrollPane enemysummaryPane;

    private JPanel bPanel;
    private JTree bTree;
    private JScrollPane bTreePane;
    private JTextArea bCommanders;
    private JScrollPane bCommandersPane;
    private JComboBox bCbAction;
    private JButton bBtnSubmit;
    private JTextArea bInstructions;
    private JScrollPane bInstructionsPane;
    private JTextField bFldSide;
    private JTextField bFldName;
    private JButton bBtnContinue;
    private DefaultMutableTreeNode battlesNode;
    private DefaultTreeModel battleModel;

    private JPanel aPanel;
    private JComboBox aCbAction;
    private JTextField aFldStep;
    private JButton aBtnEditStep;
    private JLabel aLblDetails;
    private JTextField aFldDetails;
    private JButton aBtnAdd;
    private JButton aBtnClear;
    private JScrollPane aStepsPane;
    private JList aSteps;
    private JButton aBtnClose;

    private Vector m_route;
    /**
     * Holds the route body from the latest constructRouteString call. Starts empty.
     */
    private String m_lastRoute = "";

    /**
     * These exact strings are the items shown in aCbSimpleRoute.
     */
    private String ONE_SIDED_ROUTE = "1 sided: LTUT";
    private String TWO_SIDED_ROUTE = "2 sided: LTULTU";
    private JComboBox aCbSimpleRoute;
    private JTextField aFldSimpleDetailsAmt;
    private JTextField aFldSimpleDetailsFrom;
    private JTextField aFldSimpleDetailsTo;
    private JButton aBtnSimpleAdd;
    private JButton aBtnLastAdd;
    private JButton aBtnSave;

    private JPanel msgPanel;
    private JTextArea msgMessage;
    private JScrollPane msgMessagePane;
    private JButton msgBtnDelete, msgBtnSave;

    /**
     * Sent as the last field of the user string. Empty until assigned.
     */
    private String m_sessionId = "";


    /**
     * Builds one line per fleet from a table of fleet id to route Vector. Each call to
     * constructRouteString overwrites m_lastRoute, so it ends up holding the route of whichever
     * entry was enumerated last.
     */
    private String constructRoutesString(Hashtable table) {
        String mainString = "";
        String key;
        Vector value = null;
        // The update clause runs after the body, so key and value are always assigned before
        // constructRouteString sees them. Each entry adds one "fid=...&route=..." line ending in
        // "\n". An empty table gives "". Lines follow Hashtable enumeration order, not insertion
        // order.
        for(Enumeration enumeration = table.keys(); enumeration.hasMoreElements(); mainString = mainString + constructRouteString(key, value) + "\n")
            value = (Vector)table.get(key = (String)enumeration.nextElement());

        return mainString;
    }


    /**
     * Each step is either a Point, written as "x,y", or an Integer. Any other element type fails
     * the Integer cast. Steps are joined with ";". Example: fleet "7" with steps Point(3,4) and
     * Integer 2 gives "fid=7&route=3,4;2". An empty route gives "fid=7&route=".
     */
    private String constructRouteString(String fleetid, Vector route) {
        StringBuffer rte = new StringBuffer("");

        for(int i = 0; i < route.size(); i++ ) {
            if (i > 0) rte.append(";");

            Object oStep = route.elementAt(i);
            if (oStep instanceof Point) {
                rte.append(((Point)oStep).x + "," + ((Point)oStep).y);
            } else {
                rte.append(((Integer)oStep).intValue() + "");
            }

        }

        String mainString = "fid=" + fleetid + "&" +
                "route=" + rte.toString();

        // Overwritten on every call, so it always holds the most recently built route body,
        // without the fid prefix.
        m_lastRoute = rte.toString();

        return mainString;
    }


    /**
     * Joins the table's keys with ";" in enumeration order and ignores the values. Keys "A" and
     * "B" give "A;B" or "B;A". An empty table gives "".
     */
    private String constructStarsString(Hashtable stars) {
        String mainString = "";

        for(Enumeration enumeration = stars.keys(); enumeration.hasMoreElements(); ) {
            if (!mainString.equals("")) mainString += ";";

            mainString += (String)enumeration.nextElement();
        }

        return mainString;
    }


    /**
     * The fields after "user=" are positional and separated by ";": allegiance, rank, password,
     * victory points, login flag as "1" or "0", the comment, then m_sessionId. Values go in as
     * they are, so the field order is the whole format.
     */
    private String constructUserString(EVRUser user, String comment) {

        String mainString = "un=" + user.getUserName() + "&" +
                "user=" + user.getAllegience() + ";" +
                user.getRank() + ";" +
                user.getPassword() + ";" +
                user.getVictoryPts() + ";" +
                (user.isLoggedIn() ? "1":"0") + ";" +
                comment + ";" +
                m_sessionId;

        return mainString;
    }


    private void createAdminMessagePanel() {
        Font myFont = new Font("SansSerif", Font.PLAIN, 11);
        Font titleFont = new Font("Arial Bold", Font.BOLD, 11);

        msgPanel = new JPanel();
        // With a null layout, every child is placed only by its setBounds call, and the panel's
        // own bounds fix where it appears in the layered pane.
        msgPanel.setLayout(null);
        msgPanel.setBounds(300, 200, 200, 160);
        msgPanel.setBorder(BorderFactory.createLineBorder(new Color(29,73,141)));

        JLabel lblBackground = getBackgroundLabel(msgPanel);

        JLabel lblMsgEdit = new JLabel();
            lblMsgEdit.setBounds(5, 5, 190, 15);
            lblMsgEdit.setLayout(null);
            lblMsgEdit.setFont(myFont);
            lblMsgEdit.setText("Message to Admin:");
            lblBackground.add(lblMsgEdit);

        msgMessage = new JTextArea();
            msgMessage.setFont(myFont);
            msgMessage.setLineWrap(true);
            msgMessage.setWrapStyleWord(true);
            msgMessage.setMargin( new Insets( 0, 5, 0, 5 ) );
            msgMessage.setEditable(true);
        msgMessagePane = new JScrollPane(msgMessage);
            msgMessagePane.setBounds(5, 20, 190, 110);
            lblBackground.add(msgMessagePane);

        msgBtnSave = new JButton("Save");
            msgBtnSave.setBounds(5, 135, 95, 15);
            msgBtnSave.addActionListener(this);
            msgBtnSave.setFont(myFont);
            lblBackground.add(msgBtnSave);

        msgBtnDelete = new JButton("Delete");
            msgBtnDelete.setBounds(105, 135, 90, 15);
            msgBtnDelete.addActionListener(this);
            msgBtnDelete.setFont(myFont);
            lblBackground.add(msgBtnDelete);

        msgPanel.setVisible(false);
        // In a JLayeredPane, higher layer numbers paint on top. Layer 239 sits above the
        // enemy-fleet (225) and auto-trade (223) panels and just below the battle panel (240). The
        // panel starts hidden.
        getLayeredPane().add(msgPanel, new Integer(239), 1);
    }


    private void createAutoTradePanel() {
        Font myFont = new Font("SansSerif", Font.PLAIN, 11);
        Font titleFont = new Font("Arial Bold", Font.BOLD, 11);

        aPanel = new JPanel();
        aPanel.setLayout(null);
        aPanel.setBounds(250, 200, 300, 320);
        aPanel.setBorder(BorderFactory.createLineBorder(new Color(29,73,141)));

        JLabel lblBackground = getBackgroundLabel(aPanel);

        JLabel lblAction = new JLabel();
            lblAction.setText("Action");
            lblAction.setLayout(null);
            lblAction.setFont(myFont);
            lblAction.setBounds(5, 5, 90, 15);
            lblBackground.add(lblAction);

        String[] actionTypes = {
                "Travel",
                "Load",
                "Unload"
        };
        aCbAction = new JComboBox(actionTypes);
            aCbAction.setBounds(5, 20, 90, 25);
            aCbAction.setFont(myFont);
            aCbAction.setUI(new EVRMetalComboBoxUI());
            // The renderer takes the width read here, so setBounds must come first. Otherwise
            // getWidth() would return 0.
            aCbAction.setRenderer(new EVRComboBoxCellRenderer(aCbAction.getWidth()));
            aCbAction.addActionListener(this);
            lblBackground.add(aCbAction);


        aLblDetails = new JLabel();
            aLblDetails.setLayout(null);
            aLblDetails.setFont(myFont);
            aLblDetails.setBounds(100, 5, 135, 15);
            lblBackground.add(aLblDetails);

        aFldDetails = new JTextField();
            aFldDetails.setBounds(100, 20, 135, 20);
            aFldDetails.setFont(myFont);
            lblBackground.add(aFldDetails);

        aBtnAdd = new JButton("Add");
            aBtnAdd.setBounds(240, 20, 55, 20);
            aBtnAdd.addActionListener(this);
            aBtnAdd.setFont(myFont);
            lblBackground.add(aBtnAdd);

        aBtnSave = new JButton("Store This Route");
            aBtnSave.setBounds(5, 45, 140, 15);
            aBtnSave.addActionListener(this);
            aBtnSave.setFont(myFont);
            lblBackground.add(aBtnSave);

        aBtnLastAdd = new JButton("Copy Last Route");
            aBtnLastAdd.setBounds(155, 45, 140, 15);
            aBtnLastAdd.addActionListener(this);
            aBtnLastAdd.setFont(myFont);
            lblBackground.add(aBtnLastAdd);


        JLabel lblSimpleAction = new JLabel();
            lblSimpleAction.setText("or...");
            lblSimpleAction.setLayout(null);
            lblSimpleAction.setFont(myFont);
            lblSimpleAction.setBounds(5, 70, 75, 15);
            lblBackground.add(lblSimpleAction);

        String[] simpleActionTypes = {
                ONE_SIDED_ROUTE, TWO_SIDED_ROUTE
        };
        aCbSimpleRoute = new JComboBox(simpleActionTypes);
            aCbSimpleRoute.setBounds(5, 85, 75, 25);
            aCbSimpleRoute.setFont(myFont);
            aCbSimpleRoute.setUI(new EVRMetalComboBoxUI());
            // Same ordering as the action combo: the width is only 75 because setBounds ran first.
            aCbSimpleRoute.setRenderer(new EVRComboBoxCellRenderer(aCbSimpleRoute.getWidth()));
            lblBackground.add(aCbSimpleRoute);

        JLabel aLblSimpleDetailsAmt = new JLabel();
            aLblSimpleDetailsAmt.setText("Amt");
            aLblSimpleDetailsAmt.setLayout(null);
            aLblSimpleDetailsAmt.setFont(myFont);
            aLblSimpleDetailsAmt.setBounds(85, 70, 25, 15);
            lblBackground.add(aLblSimpleDetailsAmt);

        aFldSimpleDetailsAmt = new JTextField();
            aFldSimpleDetailsAmt.setBounds(85, 85, 25, 20);
            aFldSimpleDetailsAmt.setFont(myFont);
            lblBackground.add(aFldSimpleDetailsAmt);

        JLabel aLblSimpleDetailsFrom = new JLabel();
            aLblSimpleDetailsFrom.setText("From");
            aLblSimpleDetailsFrom.setLayout(null);
            aLblSimpleDetailsFrom.setFont(myFont);
            aLblSimpleDetailsFrom.setBounds(112, 70, 50, 15);
            lblBackground.add(aLblSimpleDetailsFrom);

        aFldSimpleDetailsFrom = new JTextField();
            aFldSimpleDetailsFrom.setBounds(112, 85, 50, 20);
            aFldSimpleDetailsFrom.setFont(myFont);
            lblBackground.add(aFldSimpleDetailsFrom);

        JLabel aLblSimpleDetailsTo = new JLabel();
            aLblSimpleDetailsTo.setText("To");
            aLblSimpleDetailsTo.setLayout(null);
            aLblSimpleDetailsTo.setFont(myFont);
            aLblSimpleDetailsTo.setBounds(164, 70, 50, 15);
            lblBackground.add(aLblSimpleDetailsTo);

        aFldSimpleDetailsTo = new JTextField();
            aFldSimpleDetailsTo.setBounds(164, 85, 50, 20);
            aFldSimpleDetailsTo.setFont(myFont);
            lblBackground.add(aFldSimpleDetailsTo);

        aBtnSimpleAdd = new JButton("Add");
            aBtnSimpleAdd.setBounds(216, 85, 79, 20);
            aBtnSimpleAdd.addActionListener(this);
            aBtnSimpleAdd.setFont(myFont);
            lblBackground.add(aBtnSimpleAdd);



        aBtnClear = new JButton("Clear All Steps");
            aBtnClear.setBounds(75, 110, 150, 20);
            aBtnClear.addActionListener(this);
            aBtnClear.setFont(myFont);
            lblBackground.add(aBtnClear);

        JLabel aLblSteps = new JLabel();
            aLblSteps.setBounds(5, 135, 290, 15);
            aLblSteps.setFont(myFont);
            aLblSteps.setText("AutoTrade Instructions:");
            lblBackground.add(aLblSteps);

        aSteps = new JList();
            aSteps.setUI(new EVRBasicListUI());
            aSteps.setCellRenderer(new EVRQuestionsListCellRenderer(290));
            aSteps.setFont(myFont);
            aSteps.addListSelectionListener(this);
            // The steps list starts empty.
            aSteps.setModel(new DefaultListModel());
            aSteps.setEnabled(true);
        aStepsPane = new JScrollPane(aSteps);
            aStepsPane.setBounds(5, 150, 290, 100);
            aStepsPane.setPreferredSize(new Dimension(290, 100));
            aStepsPane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            lblBackground.add(aStepsPane);

        JLabel aLblStep = new JLabel();
            aLblStep.setText("Step this fleet is currently on");
            aLblStep.setLayout(null);
            aLblStep.setFont(myFont);
            aLblStep.setBounds(5, 255, 290, 15);
            lblBackground.add(aLblStep);

        aFldStep = new JTextField();
            aFldStep.setBounds(5, 270, 70, 20);
            aFldStep.setFont(myFont);
            lblBackground.add(aFldStep);

        aBtnEditStep = new JButton("Change Current Step");
            aBtnEditStep.setBounds(80, 270, 215, 20);
            aBtnEditStep.addActionListener(this);
            aBtnEditStep.setFont(myFont);
            lblBackground.add(aBtnEditStep);

        aBtnClose = new JButton("Close");
            aBtnClose.setBounds(75, 295, 150, 20);
            aBtnClose.addActionListener(this);
            aBtnClose.setFont(myFont);
            lblBackground.add(aBtnClose);

        aPanel.setVisible(false);
        // Layer 223 is the lowest of these panels, so any of the others paints over it where they
        // overlap.
        getLayeredPane().add(aPanel, new Integer(223), 1);

        // m_route is created only here and stays null until this method runs.
        m_route = new Vector();
    }


    /**
     * Rebuilds the battle tree from scratch. The levels are battle key, then own fleets at that
     * battle's location, then each fleet's units, then each unit's craft.
     */
    private void createBattleNodes() {
        // The selection is cleared before the nodes are removed, so it does not keep paths to
        // nodes that no longer exist.
        bTree.clearSelection();
        battlesNode.removeAllChildren();

        Enumeration en1 = map.m_battles.keys();
        while (en1.hasMoreElements()) {
            String bkey = (String)en1.nextElement();
            Point loc = (Point)map.m_battles.get(bkey);

            DefaultMutableTreeNode myNode=new DefaultMutableTreeNode(bkey);
            battlesNode.add(myNode);

            Enumeration enumeration = getMyFleets().elements();
            while(enumeration.hasMoreElements()) {
                EVRFleet fleet = (EVRFleet)enumeration.nextElement();
                Point fLoc = fleet.getLocation();
                // A fleet is listed only when its coordinates match the battle exactly, it is not
                // in transit, and its orders are not "18". A fleet sharing a location with two
                // battle keys appears under both.
                if ((loc.x == fLoc.x) &&
                    (loc.y == fLoc.y) &&
                    (!fleet.isInTransit()) &&
                    (!fleet.getOrders().equals("18"))) {

                    DefaultMutableTreeNode node = new DefaultMutableTreeNode(fleet);
                    myNode.add(node);

                    Vector ships = createUnitsVector(fleet.getUnits());
                    for (int i=0; i < ships.size(); i++) {
                        EVRUnit unit = (EVRUnit)ships.elementAt(i);
                        DefaultMutableTreeNode shipNode = new DefaultMutableTreeNode(unit);
                        node.add(shipNode);

                        Vector craft = createUnitsVector(unit.getCraft());
                        for (int j=0; j < craft.size(); j++) {
                            EVRUnit crft = (EVRUnit)craft.elementAt(j);
                            DefaultMutableTreeNode craftNode = new DefaultMutableTreeNode(crft);
                            shipNode.add(craftNode);
                        }
                    }
                }
            }
        }

        // The nodes were changed directly rather than through the model, and that fires no events.
        // The reload is needed for the tree to show the new structure.
        battleModel.reload();
    }


    private void createBattlePanel() {
        Font myFont = new Font("SansSerif", Font.PLAIN, 11);
        Font titleFont = new Font("Arial Bold", Font.BOLD, 11);

        bPanel = new JPanel();
        bPanel.setLayout(null);
        bPanel.setBounds(300, 10, 200, 555);
        bPanel.setBorder(BorderFactory.createLineBorder(new Color(29,73,141)));

        JLabel lblBackground = getBackgroundLabel(bPanel);

        // battlesNode and battleModel are created here. createBattleNodes uses both, so it must
        // not run before this method.
        battlesNode=new DefaultMutableTreeNode("BATTLES");
        battleModel = new DefaultTreeModel(battlesNode);
        bTree = new JTree(battleModel);
            bTree.setBackground(Color.lightGray);
            bTree.setFont(myFont);
            bTree.setEditable(false);
            bTree.setRowHeight(16);
            bTree.putClientProperty("JTree.lineStyle", "Angled");
            // Several nodes may be selected at once, including nodes from different branches.
            bTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
            bTree.addTreeSelectionListener(this);
            bTree.addKeyListener(this);
            bTree.addMouseListener(this);
            // This reads map.m_icons, so map must be set before this panel is built.
            bTree.setCellRenderer(new EVRTreeCellRenderer(map.m_icons));
        bTreePane = new JScrollPane(bTree);
            bTreePane.setBounds(5, 5, 190, 250);
            bTreePane.setPreferredSize(new Dimension(190, 250));
            lblBackground.add(bTreePane);

        bCommanders = new JTextArea();
            bCommanders.setFont(myFont);
            bCommanders.setLineWrap(false);
            bCommanders.setWrapStyleWord(false);
            bCommanders.setMargin( new Insets( 0, 5, 0, 5 ) );
            bCommanders.setEditable(false);
        bCommandersPane = new JScrollPane(bCommanders);
            bCommandersPane.setBounds(5, 260, 190, 110);
            lblBackground.add(bCommandersPane);

        String[] actiontypes = {
            "Do Losses",
            "Probe Kill",
            "Fire Ion",
            "Fire Long-Range Ion",
            "Shipyard Attack",
            "Depot Attack",
            "Shield Attack",
            "Ion Attack",
            "Refinery Attack",
            "Bombard w/ Troops",
            "Bombard w/o Troops",
            "Strafe Dug-In Troops",
            "Strafe Troops",
            "Army Battle",
            "Plunder Ships",
            "Calculate Initiative",
            "Change Opinion",
            "Change Politics",
            "Build Mission",
            "Build Asteroid Mission"
        };
        bCbAction = new JComboBox(actiontypes);
            bCbAction.setBounds(5, 375, 100, 25);
            bCbAction.setFont(myFont);
            bCbAction.setUI(new EVRMetalComboBoxUI());
            // Same ordering: the width passed in is 100 only because setBounds ran first.
            bCbAction.setRenderer(new EVRComboBoxCellRenderer(bCbAction.getWidth()));
            lblBackground.add(bCbAction);

        bBtnSubmit = new JButton("Go");
            bBtnSubmit.setBounds(110, 375, 85, 15);
            bBtnSubmit.addActionListener(this);
            bBtnSubmit.setFont(myFont);
            lblBackground.add(bBtnSubmit);

        bInstructions = new JTextArea();
            bInstructions.setFont(myFont);
            bInstructions.setLineWrap(false);
            bInstructions.setWrapStyleWord(false);
            bInstructions.setMargin( new Insets( 0, 5, 0, 5 ) );
            bInstructions.setEditable(false);
        bInstructionsPane = new JScrollPane(bInstructions);
            bInstructionsPane.setBounds(5, 400, 190, 110);
            lblBackground.add(bInstructionsPane);

        bFldSide = new JTextField();
            bFldSide.setBounds(5, 515, 60, 20);
            bFldSide.setFont(myFont);
            lblBackground.add(bFldSide);

        bFldName = new JTextField();
            bFldName.setBounds(70, 515, 120, 20);
            bFldName.setFont(myFont);
            lblBackground.add(bFldName);

        bBtnContinue = new JButton("Next");
            bBtnContinue.setBounds(5, 535, 190, 15);
            bBtnContinue.addActionListener(this);
            bBtnContinue.setFont(myFont);
            lblBackground.add(bBtnContinue);


        bPanel.setVisible(false);
        // Layer 240 is the highest of these panels, so the battle panel paints over the others.
        getLayeredPane().add(bPanel, new Integer(240), 1);
    }


    private void createEnemyFleetPanel() {
        Font myFont = new Font("SansSerif", Font.PLAIN, 11);
        Font titleFont = new Font("Arial Bold", Font.BOLD, 11);

        pnlEnemyFleet = new JPanel();
        pnlEnemyFleet.setLayout(null);
        // Only the size is set, not a location, so the panel sits at the layered pane's origin
        // until it is moved.
        pnlEnemyFleet.setPreferredSize(new Dimension(150, 135));
        pnlEnemyFleet.setSize(new Dimension(150, 135));

        JLabel lblBackground = getBackgroundLabel(pnlEnemyFleet);
            lblBackground.setOpaque(true);
            lblBackground.setBackground(Color.black);
            // The border and the black fill go on the background label rather than on the panel.
            lblBackground.setBorder(BorderFactory.createLineBorder(new Color(29,73,141)));

            lblEnemyName = new JLabel();
            lblEnemyName.setBounds(5, 5, 140, 15);
            lblEnemyName.setLayout(null);
            lblEnemyName.setFont(myFont);
            lblBackground.add(lblEnemyName);

            lblEnemyAllegience = new JLabel();
            lblEnemyAllegience.setBounds(5, 20, 140, 15);
            lblEnemyAllegience.setLayout(null);
            lblEnemyAllegience.setFont(myFont);
            lblBackground.add(lblEnemyAllegience);

        enemysummaryLbl = new JLabel();
            enemysummaryLbl.setBounds(5, 35, 140, 15);
            enemysummaryLbl.setFont(myFont);
            enemysummaryLbl.setText("Fleet Summary");
            lblBackground.add(enemysummaryLbl);
        enemysummaryArea = new JTextArea();
            enemysummaryArea.setFont(myFont);
            enemysummaryArea.setLineWrap(true);
            enemysummaryArea.setWrapStyleWord(true);
            enemysummaryArea.setMargin( new Insets( 0, 5, 0, 5 ) );
            enemysummaryArea.setEditable(false);
        enemysummaryPane = new JScrollPane(enemysummaryArea);
            enemysummaryPane.setBounds(5, 50, 140, 80);
            lblBackground.add(enemysummaryPane);

        pnlEnemyFleet.setVisible(false);
        // Layer 225 puts this panel above the auto-trade panel and below the admin message and
        // battle panels.
        getLayeredPane().add(pnlEnemyFleet, new Integer(225), 1);
    }



}
