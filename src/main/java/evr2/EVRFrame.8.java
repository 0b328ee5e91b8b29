package evr2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The frame is the listener for its own widgets: the buy, edit, transfer and OK buttons, the
 * fleet-content checkbox and the reinforcement list all report back to this one object.
 */
public class EVRFrame
    extends JFrame
    implements
        ActionListener,
        TreeModelListener,
        TreeSelectionListener,
        MouseMotionListener,
        MouseListener,
        KeyListener,
        ChangeListener,
        ItemListener,
        ListSelectionListener
{

    // FLEET TREE
    // -----------------------------------------------------------------------
    protected JTree unitTree;
    // nodes
    private DefaultMutableTreeNode unitNode;
    private DefaultTreeModel treeModel;
    // GUI
    private EVRMapPanel map;

    private JPanel purchasePanel;

    private JLabel pClassLbl;
    private JComboBox pClassCb;
    private JLabel pNumLbl;
    private JTextField pNumFld;
    private JLabel pCostLbl;
    private JTextField pCostFld;
    private JLabel pSpecsLbl;
    private JCheckBox pCkbShowFleet;
    private JTextArea pSpecs;
    private JScrollPane pSpecsPane;
    private JButton    pBuyButton;
    private JLabel     pCapacityLbl;
    private JTextField pCapacityFld;
    private JLabel     pAvailableLbl;
    private JTextField pAvailableFld;
    private JLabel     pAvailableCapLbl;
    private JTextField pAvailableCapFld;
    
    private JList toList;
    private JLabel toListLbl;
    private JLabel toLocationLbl;
    private JScrollPane toPane;
    private JLabel editLeftLbl;
    private JTextField editLeftFld;
    private JLabel editCapacityLbl;
    private JTextField editCapacityFld;
    private JButton pBtnEditReinforcement;
    
    // transfer VP to other officers
    private JTextField pTransferVPFld;
    private JTextField pTransferAmtFld;
    private JButton pTransferVPButton;

    // okay button
    private JButton  pOkButton;

   // user
    protected EVRUser m_user;

    // order name -> order code, and order code -> order name
    private Hashtable m_orderCode = new Hashtable();
    private Hashtable m_orderDescription = new Hashtable();

   
    // builds the unit tree: own fleets, faction fleets, allied and enemy fleets
    private void createNodes(){
        unitTree.clearSelection(); 
        // Children are removed and added directly on the nodes, not through treeModel, so no
        // per-node events fire. The tree only picks up the new structure at the reload at the end.
        // The selection is cleared first so no selected path points at a node that is about to be
        // dropped.
        unitNode.removeAllChildren(); 

        DefaultMutableTreeNode myNode=null;
        DefaultMutableTreeNode factionNode=null;
        DefaultMutableTreeNode alliedNode=null;
        DefaultMutableTreeNode enemyNode=null;

        // The top-level groups appear in the order they are added: MY, FACTION, ALLIED, ENEMY. The
        // allied group is added before the enemy one but is filled inside the enemy loop.
        myNode = new DefaultMutableTreeNode("MY FLEETS");
        unitNode.add(myNode);
        // create a vector of fleets from a vector of fleets
        Vector fleets = new Vector();
        
        fleets = createFleetsVector(getMyFleets());

        // prcess list of fleets
        for(int f = 0; f < fleets.size(); f++){
            EVRFleet fleet = (EVRFleet)fleets.elementAt(f);
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(fleet);
            myNode.add(node); 
            Vector ships = createUnitsVector(fleet.getUnits());

            for(int i = 0; i < ships.size(); i++){
                EVRUnit unit = (EVRUnit)ships.elementAt(i);
                DefaultMutableTreeNode shipNode = new DefaultMutableTreeNode(unit);
                node.add(shipNode);
                Vector craft = createUnitsVector(unit.getCraft());
                
                for(int j=0; j < craft.size(); j++)
                {
                    EVRUnit crft = (EVRUnit)craft.elementAt(j);
                    DefaultMutableTreeNode craftNode = new DefaultMutableTreeNode(crft);
                    shipNode.add(craftNode);
                }
            }
        }	  

        factionNode = new DefaultMutableTreeNode("FACTION FLEETS");
        unitNode.add(factionNode);

        // get friendly fleets
        boolean isCOC = false;
        fleets = createFleetsVector(this.getFriendlyFleets());
        for(int f = 0; f < fleets.size(); f++){
            EVRFleet fleet = (EVRFleet)fleets.elementAt(f);
            // A chain-of-command fleet is always treated as close and shows its craft, even when
            // it is in transit or incoming.
            isCOC = getChainOfCommandFleets().contains(fleet);

            boolean close = false;

            //fleets in the chain of command are always shown
            if(isCOC)
                close = true;

            //fleets in transit or incoming are not close
            else if(fleet.isInTransit() || fleet.getOrders().equals("18"))
                close = false;
            else
                close = isChainOfCommandInArea(fleet.getLocation(), true);

            // Order "0" is Planet, so planet fleets are listed even when nothing from the chain of
            // command is nearby.
            if(close || fleet.getOrders().equals("0")){
                	    
                addVisibleFleet(fleet);

                DefaultMutableTreeNode node = new DefaultMutableTreeNode(fleet);
                factionNode.add(node);

                boolean showAll = false;
                if (isCOC)
                    showAll = true;
                else
                showAll = isShowAll(fleet);

                Vector ships = createUnitsVector(fleet.getUnits());

                for(int i = 0; i < ships.size(); i++)
                {
                    EVRUnit unit = (EVRUnit)ships.elementAt(i);
                    
                    // A fleet that is listed but not close shows only its "PLNT" units. A close
                    // fleet shows every unit.
                    if(unit.getType().equals("PLNT") || close)
                    {
                        DefaultMutableTreeNode shipNode = new DefaultMutableTreeNode(unit);
                        node.add(shipNode);

                        if(showAll)
                        {
                            Vector craft = createUnitsVector(unit.getCraft());
                            for(int j=0; j < craft.size(); j++){
                                EVRUnit crft = (EVRUnit)craft.elementAt(j);
                                DefaultMutableTreeNode craftNode = new DefaultMutableTreeNode(crft);
                                shipNode.add(craftNode);
                            }
                        }
                    }
                }
            }
        }

        alliedNode = new DefaultMutableTreeNode("ALLIED FLEETS");
        unitNode.add(alliedNode);
	    
        //add enemies fleets
        enemyNode = new DefaultMutableTreeNode("ENEMY FLEETS");
        unitNode.add(enemyNode);
	    
        fleets = createFleetsVector(this.getEnemyFleets());
        for(int f = 0; f < fleets.size(); f++)
        {
            EVRFleet fleet = (EVRFleet)fleets.elementAt(f);
            //confirm detection of detected enemy fleets, except for admins
            if(fleet.isDetected() && !m_user.getAllegience().equalsIgnoreCase("ADMIN"))
                map.performConfirmationSearch(fleet);
            
            // if already detected, check again
            if(fleet.isDetected()){
                
                // check to see if friendly units are in the area
                boolean close = isFriendlyInArea(fleet.getLocation(), true, false);
                
                // As with faction fleets, a Planet-order enemy fleet is listed even when no
                // friendly unit is in the area.
                if(close || fleet.getOrders().equals("0")){

                    boolean allied = false;
                    addVisibleFleet(fleet);

                    //allied only if both sides consider each other an ally
                    String relationTo = getRelation(m_user.getAllegience(), fleet.getAllegience());
                    String relationFrom = getRelation(fleet.getAllegience(), m_user.getAllegience());
                    // Both directions must be "Ally". A one-sided alliance still files the fleet
                    // under ENEMY FLEETS.
                    if(relationTo.equals("Ally") && relationFrom.equals("Ally"))
                        allied = true;

                    // A fleet listed only because of its Planet order, with no friendly unit near
                    // and not allied, is also recorded as unknown.
                    if(!close && !allied)
                        addUnknownFleet(fleet);

                    DefaultMutableTreeNode node = new DefaultMutableTreeNode(fleet);

                    if(allied)
                        alliedNode.add(node);
                    else
                        enemyNode.add(node);

                    fleet.getLocation();

                    // Unlike faction fleets, enemy and allied fleets get no chain-of-command
                    // override for craft display.
                    boolean showAll = isShowAll(fleet);
                    Vector ships = createUnitsVector(fleet.getUnits());

                    for(int i = 0; i < ships.size(); i++)
                    {
                        EVRUnit unit = (EVRUnit)ships.elementAt(i);
                        
                        //only display planets and detected units of close fleets
                        boolean shouldDisplayUnit = (unit.isDetected() && close) || (unit.getType().equals("PLNT"));
                        if(shouldDisplayUnit)
                        {
                            DefaultMutableTreeNode shipNode = new DefaultMutableTreeNode(unit);
                            node.add(shipNode);
                            if(showAll)
                            {
                                Vector craft = createUnitsVector(unit.getCraft());
                                for(int j=0; j < craft.size(); j++)
                                {
                                    EVRUnit crft = (EVRUnit)craft.elementAt(j);
                                    DefaultMutableTreeNode craftNode = new DefaultMutableTreeNode(crft);
                                    shipNode.add(craftNode);
                                }
                            }
                        }
                    }
                }
            }
        }	     
        
        // reload model to show changes
        treeModel.reload();
    }


    // create order code table: order name -> order code
    private void createOrderCodeTable()
    {
        // Codes are strings compared with equals() in createNodes ("0", "18"), so they must stay
        // strings. Any change here must be mirrored in createOrderDescriptionTable so the two
        // tables remain exact inverses. Putting an existing key again replaces its value.
        m_orderCode.put("Planet", "0");
        m_orderCode.put("Patrol", "1");
        m_orderCode.put("Hyperspace", "2");
        m_orderCode.put("Bombard", "3");
        m_orderCode.put("Ground Support", "4");
        m_orderCode.put("Destroy Shipyards", "5");
        m_orderCode.put("Destroy Shields", "6");
        m_orderCode.put("Destroy Refineries", "7");
        m_orderCode.put("Destroy Ion Cannons", "8");
        m_orderCode.put("Destroy Supply Depot", "9");
        m_orderCode.put("Interdiction", "10");
        m_orderCode.put("Adrift1", "11");
        m_orderCode.put("Adrift2", "12");

        m_orderCode.put("Harvest", "13");
        // cargo operations
        m_orderCode.put("Load Supply", "14");
        m_orderCode.put("Unload Supply", "15");

        m_orderCode.put("Load Trade", "16");
        m_orderCode.put("Unload Trade", "17");

        m_orderCode.put("Incoming", "18");
        m_orderCode.put("AutoTrade","19");
    }
    
    // create descriptions for all order codes
    // key is order code, value is order name
    private void createOrderDescriptionTable()
    {
        // The inverse of m_orderCode: every code here must map back to the same name used there.
        m_orderDescription.put("0", "Planet");
        m_orderDescription.put("1", "Patrol");
        m_orderDescription.put("2", "Hyperspace");
        m_orderDescription.put("3", "Bombard");
        m_orderDescription.put("4", "Ground Support");
        m_orderDescription.put("5", "Destroy Shipyards");
        m_orderDescription.put("6", "Destroy Shields");
        m_orderDescription.put("7", "Destroy Refineries");
        m_orderDescription.put("8", "Destroy Ion Cannons");
        m_orderDescription.put("9", "Destroy Supply Depot");
        m_orderDescription.put("10", "Interdiction");
        m_orderDescription.put("11", "Adrift1");
        m_orderDescription.put("12", "Adrift2");
        m_orderDescription.put("13", "Harvest");
        // cargo operations
        m_orderDescription.put("14", "Load Supply");
        m_orderDescription.put("15", "Unload Supply");
        m_orderDescription.put("16", "Load Trade");
        m_orderDescription.put("17", "Unload Trade");
        m_orderDescription.put("18", "Incoming");
        m_orderDescription.put("19","AutoTrade");
    }

   
    // *************************************************************************
    //     REINFORCEMENT PURCHASE PANEL
    // -------------------------------------------------------------------------
    private void createReinforcementPanel(){

        // fonts
        Font myFont = new Font("SansSerif", Font.PLAIN, 11);
        // If no font named "Arial Bold" is installed, the JDK falls back to its logical Dialog
        // font, still drawn bold.
        Font myBoldFont = new Font("Arial Bold", Font.BOLD, 11);
        
        // normal container
        purchasePanel = new JPanel();
        // With a null layout, each child is shown only at the bounds it is given. A child added
        // without setBounds has zero size and never appears.
        purchasePanel.setLayout(null);
        // These are layered-pane coordinates, because the panel is added to the layered pane
        // rather than the content pane.
        purchasePanel.setBounds(250, 110, 300, 395);
        // The two zeros are TitledBorder's default justification and position. The null colour
        // leaves the title in the look-and-feel default.
        purchasePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(29,73,141)), "Purchase Reinforcements",0,0,myBoldFont,null));
        // use a label to add the background here
        JLabel lblBackground = this.getBackgroundLabel(this.purchasePanel);
        // fleet class label
        pClassLbl = new JLabel();
        // The top row is laid out in columns at x = 5, 110, 150 and 200, with widths 100, 35, 45
        // and 95. Each column ends 5 px before the next starts (105, 145, 195), and the last ends
        // at 295 inside the 300-wide panel.
        pClassLbl.setBounds(5,20,100,15);
        pClassLbl.setFont(myFont);
        pClassLbl.setText("Class");
        // Widgets are added to the background label returned for this panel, not to purchasePanel
        // itself.
        lblBackground.add(pClassLbl);
        // fleet class combo box
        pClassCb = new JComboBox(this.getClassNames());
        pClassCb.setBounds(5,35,100,20);
        pClassCb.setFont(myFont);
        // combo box ui
        pClassCb.setUI(new EVRMetalComboBoxUI());
        // The renderer width is read from the combo box, so this must follow setBounds. Before it,
        // getWidth() would be 0.
        pClassCb.setRenderer(new EVRComboBoxCellRenderer(pClassCb.getWidth()));
        lblBackground.add(pClassCb);
        
        // fleet number label
        pNumLbl = new JLabel();
        pNumLbl.setBounds(110,20,35,15);
        pNumLbl.setFont(myFont);
        pNumLbl.setText("#");
        pNumLbl.setHorizontalAlignment(SwingConstants.CENTER);
        lblBackground.add(pNumLbl);
        // fleet number field
        pNumFld = new JTextField();
        pNumFld.setBounds(110,35,35,20);
        pNumFld.setFont(myFont);
        lblBackground.add(pNumFld);

        // cost label
        pCostLbl = new JLabel();
        pCostLbl.setBounds(150,20,45,15);
        pCostLbl.setFont(myFont);
        pCostLbl.setText("Cost");
        pCostLbl.setHorizontalAlignment(SwingConstants.CENTER);
        lblBackground.add(pCostLbl);
        // cost field
        pCostFld = new JTextField();
        pCostFld.setBounds(150,35,45,20);
        pCostFld.setFont(myFont);
        pCostFld.setEditable(false);
        lblBackground.add(pCostFld);

        //production capacity label
        pCapacityLbl = new JLabel();
        pCapacityLbl.setBounds(200,20,95,15);
        pCapacityLbl.setFont(myFont);
        pCapacityLbl.setText("Prod Cpcty");
        pCapacityLbl.setHorizontalAlignment(SwingConstants.CENTER);
        lblBackground.add(pCapacityLbl);
        // capacity field
        pCapacityFld = new JTextField();
        pCapacityFld.setBounds(200, 35, 95, 20);
        pCapacityFld.setFont(myFont);
        // The production capacity field is left editable, unlike cost and the available fields.
        lblBackground.add(pCapacityFld);
       
        // class info label
        pSpecsLbl = new JLabel();
        pSpecsLbl.setBounds(5,55,100,15);
        pSpecsLbl.setFont(myFont);
        pSpecsLbl.setText("Class Info");
        lblBackground.add(pSpecsLbl);

        // chk box
        pCkbShowFleet = new JCheckBox();
        pCkbShowFleet.setText("Show Fleet Content");
        // The checkbox takes the panel's background colour so it does not show as a separate
        // block.
        pCkbShowFleet.setBackground(this.purchasePanel.getBackground());
        pCkbShowFleet.setForeground(Color.white);
        pCkbShowFleet.setFont(myFont);
        pCkbShowFleet.setBounds(150,55,145, 15);
        pCkbShowFleet.setUI(new EVRMetalCheckBoxUI());
        pCkbShowFleet.addItemListener(this);
        lblBackground.add(pCkbShowFleet);

        // class specs
        pSpecs = new JTextArea();
        pSpecs.setFont(myFont);
        pSpecs.setLineWrap(true);
        pSpecs.setWrapStyleWord(true);
        pSpecs.setMargin(new Insets(0,5,0,5));
        pSpecs.setEditable(false);
        pSpecsPane = new JScrollPane(pSpecs);
        pSpecsPane.setBounds(5,70,290,80);
        lblBackground.add(pSpecsPane);
        
        pBuyButton = new JButton();
        pBuyButton.setText("Buy");
        pBuyButton.setBounds(5, 170, 100, 20);
        pBuyButton.setFont(myFont);
        pBuyButton.addActionListener(this);
        lblBackground.add(pBuyButton);

        //available points label
        pAvailableLbl = new JLabel();
        pAvailableLbl.setBounds(110,155,85,15);
        pAvailableLbl.setFont(myFont);
        pAvailableLbl.setText("Available Pts");
        pAvailableLbl.setHorizontalAlignment(SwingConstants.CENTER);
        lblBackground.add(pAvailableLbl);
        // available points field
        pAvailableFld = new JTextField();
        pAvailableFld.setBounds(110,170, 85,20);
        pAvailableFld.setFont(myFont);
        pAvailableFld.setEditable(false);
        lblBackground.add(pAvailableFld);
        //available capacity label
        pAvailableCapLbl = new JLabel();
        pAvailableCapLbl.setBounds(200,155,95,15);
        pAvailableCapLbl.setFont(myFont);
        pAvailableCapLbl.setText("Available Cpcty");
        pAvailableCapLbl.setHorizontalAlignment(SwingConstants.CENTER);
        lblBackground.add(pAvailableCapLbl);
        // available capacity field
        pAvailableCapFld = new JTextField();
        pAvailableCapFld.setBounds(200,170,95,20);
        pAvailableCapFld.setFont(myFont);
        pAvailableCapFld.setEditable(false);
        lblBackground.add(pAvailableCapFld);
        //List of other reinforcements to this area
        toListLbl = new JLabel();
        toListLbl.setBounds(5,195,190,15);
        toListLbl.setFont(myFont);
        toListLbl.setText("Other Reinforcements to this Location:");
        lblBackground.add(toListLbl);
        toLocationLbl = new JLabel();
        toLocationLbl.setBounds(200,195,95,15);
        toLocationLbl.setFont(myFont);
        lblBackground.add(toLocationLbl);

        toList = new JList();
        toList.setUI(new EVRBasicListUI());
        // 290 matches the width of toPane below. Keep the two in step if either changes.
        toList.setCellRenderer(new EVRQuestionsListCellRenderer(290));
        toList.setFont(myFont);
        toList.addListSelectionListener(this);
        toList.setModel(new DefaultListModel());
        toList.setEnabled(true);
        toPane = new JScrollPane(toList);
        toPane.setBounds(5,215,290,60);
        toPane.setPreferredSize(new Dimension(290, 60));
        // Only vertical scrolling is allowed in the 60 px high list.
        toPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        lblBackground.add(toPane);
        //Number of reinforcement Victory Points left to produce
        editLeftLbl = new JLabel();
        editLeftLbl.setBounds(5,280,95,15);
        editLeftLbl.setFont(myFont);
        editLeftLbl.setText("Unproduced VPs:");
        lblBackground.add(editLeftLbl);
        editLeftFld = new JTextField();
        editLeftFld.setBounds(5,295,85,20);
        editLeftFld.setFont(myFont);
        // Unproduced VPs are shown read-only. The capacity allocated next to them stays editable.
        editLeftFld.setEditable(false);
        lblBackground.add(editLeftFld);
        //Number of capacity points allocated toward reinforcements
        editCapacityLbl = new JLabel();
        editCapacityLbl.setBounds(100,280,95,15);
        editCapacityLbl.setFont(myFont);
        editCapacityLbl.setText("Cpcty allocated:");
        lblBackground.add(editCapacityLbl);
        editCapacityFld = new JTextField();
        editCapacityFld.setBounds(100,295,95,20);
        editCapacityFld.setFont(myFont);
        lblBackground.add(editCapacityFld);
        //Edit button
        pBtnEditReinforcement = new JButton();
        pBtnEditReinforcement.setText("Edit REINF");
        pBtnEditReinforcement.setBounds(200, 295, 95, 20);
        pBtnEditReinforcement.setFont(myFont);
        pBtnEditReinforcement.addActionListener(this);
        pBtnEditReinforcement.setEnabled(true);
        lblBackground.add(pBtnEditReinforcement);
        
        // transfer panel
        JLabel toOfficer = new JLabel();
        toOfficer.setBounds(55,320,125,15);
        toOfficer.setFont(myFont);
        toOfficer.setText("Xfer VP to:");
        lblBackground.add(toOfficer);
        JLabel toAmt = new JLabel();
        toAmt.setBounds(185,320,60,15);
        toAmt.setFont(myFont);
        toAmt.setText("   #");
        lblBackground.add(toAmt);
        
        //Officer field
        pTransferVPFld = new JTextField();
        pTransferVPFld.setBounds(55,335,125,20);
        pTransferVPFld.setFont(myFont);
        lblBackground.add(pTransferVPFld);
        //Amount field
        pTransferAmtFld = new JTextField();
        pTransferAmtFld.setBounds(185,335,60,20);
        pTransferAmtFld.setFont(myFont);
        lblBackground.add(pTransferAmtFld);
        // button
        pTransferVPButton = new JButton();
        pTransferVPButton.setText("Perform Xfer");
        pTransferVPButton.setBounds(55, 355, 190, 15);
        pTransferVPButton.setFont(myFont);
        pTransferVPButton.addActionListener(this);
        pTransferVPButton.setEnabled(true);
        lblBackground.add(pTransferVPButton);
        
        //Ok button
        pOkButton = new JButton();
        pOkButton.setText("OK");
        pOkButton.setBounds(105, 375, 90, 15);
        pOkButton.setFont(myFont);
        pOkButton.addActionListener(this);
        // The OK button starts disabled, and nothing in this method enables it.
        pOkButton.setEnabled(false);
        lblBackground.add(pOkButton);
        
        // The panel is built hidden and stays hidden until something makes it visible.
        purchasePanel.setVisible(false);
        // The Integer constraint is the JLayeredPane layer. 150 sits above PALETTE_LAYER (100) and
        // below MODAL_LAYER (200), so the panel floats over normal content but under modal dialogs
        // and popups. The 1 is its position within that layer.
        this.getLayeredPane().add(purchasePanel, new Integer(150), 1);
    }
    
    
}
