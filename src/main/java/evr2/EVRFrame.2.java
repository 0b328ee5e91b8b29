package evr2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Every menu item registers this frame as its listener, so one actionPerformed serves all of them
 * and must tell them apart by event source.
 */
public class EVRFrame extends JFrame 
        implements ActionListener, TreeModelListener, TreeSelectionListener, 
        MouseMotionListener, MouseListener, KeyListener, 
        ChangeListener, ItemListener, ListSelectionListener 
{
    // background labels
    private JLabel lblMain;    
    private JLabel lblConsole;
    
    // general MenuBar
    private JMenuBar evrMenuBar;
    private JMenu evrGeneralMenu;
    private JMenuItem evrSaveMenuItem;
    private JMenuItem evrMessageBoardMenuItem;
    private JMenuItem evrAdvanceTurnMenuItem;
    private JMenuItem evrLeaderMenuItem;
    private JMenuItem evrMissionMenuItem;
    private JMenuItem evrReportMenuItem;
    
    private JMenu evrSelectedMenu;
    private JMenuItem evrScuttleMenuItem;
    
    private JMenu evrUnitMenu;
    private JMenuItem evrTroopMenuItem;
    private JMenuItem evrBuildMenuItem;
    private JMenuItem evrDumpTradeGoodsItem;
    private JMenuItem evrTradeRouteMenuItem;
    private JMenuItem evrRefreshTreeMenuItem;

    private JMenu evrMapMenu;
    private JMenuItem evrResourcesMenuItem;
    private JMenuItem evrSupportRangeMenuItem;
    private JMenuItem evrZoomInMenuItem;
    private JMenuItem evrZoomOutMenuItem;
    private JMenuItem evrIncreaseSearchSizeMenuItem;
    private JMenuItem evrDecreaseSearchSizeMenuItem;
    private JMenuItem evrAllegienceModeMenuItem;
    private JMenuItem evrNPCModeMenuItem;

    // unit tree
    private JScrollPane unitPane;
    protected JTree unitTree;
    private DefaultMutableTreeNode unitNode;
    private DefaultTreeModel treeModel;
    
    // custom panel to draw the map with
    private EVRMapPanel map;
    
    // status field
    protected JTextField fldStatus;
    
    // for dragging label
    private JLabel lblDrag;

    public EVRFrame() {      

        // set title
        this.setTitle("EVR - Empire vs Republic");
        
        getRootPane().putClientProperty("defeatSystemEventQueueCheck",Boolean.TRUE);

        // create and set fonts we will be using
        Font myFont = new Font("SansSerif", Font.PLAIN, 11);
        Font myFontBold = new Font("Arial Bold", Font.BOLD, 11);
        // With a null layout, each child needs explicit setBounds or it gets zero size and is not
        // drawn. The setPreferredSize calls below do not affect placement.
        getContentPane().setLayout(null);
        
        // create important General menu
        evrMenuBar = new JMenuBar();
        // The same 128,128,255 colour is used on the bar, each menu and the console. Change them
        // together to keep them matching.
        evrMenuBar.setBackground(new Color(128, 128, 255));
        this.setJMenuBar(evrMenuBar);
        evrGeneralMenu = new JMenu("General");
        evrGeneralMenu.setMnemonic('G');
        evrGeneralMenu.setBackground(new Color(128, 128, 255));
        evrMenuBar.add(evrGeneralMenu);
        evrSaveMenuItem = new JMenuItem("Save",'S');
        evrSaveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, ActionEvent.ALT_MASK));
        evrSaveMenuItem.addActionListener((ActionListener)this);
        // All items start disabled. A disabled item's accelerator does not fire, so Alt+1 does
        // nothing until the item is enabled.
        evrSaveMenuItem.setEnabled(false);
        evrGeneralMenu.add(evrSaveMenuItem);
        evrMessageBoardMenuItem = new JMenuItem("Message Board",'B');
        evrMessageBoardMenuItem.addActionListener((ActionListener)this);
        evrMessageBoardMenuItem.setEnabled(false);
        evrGeneralMenu.add(evrMessageBoardMenuItem);
        evrGeneralMenu.add(new JSeparator());
        evrLeaderMenuItem = new JMenuItem("Leader Display",'L');
        evrLeaderMenuItem.addActionListener((ActionListener)this);
        evrLeaderMenuItem.setEnabled(false);
        evrGeneralMenu.add(evrLeaderMenuItem);
        evrMissionMenuItem = new JMenuItem("Mission Generator",'M');
        evrMissionMenuItem.addActionListener((ActionListener)this);
        evrMissionMenuItem.setEnabled(false);
        evrGeneralMenu.add(evrMissionMenuItem);
        evrReportMenuItem = new JMenuItem("Report Display",'R');
        evrReportMenuItem.addActionListener((ActionListener)this);
        evrReportMenuItem.setEnabled(false);
        evrGeneralMenu.add(evrReportMenuItem);
        evrRefreshTreeMenuItem = new JMenuItem("Refresh Tree",'F');
        evrRefreshTreeMenuItem.addActionListener((ActionListener)this);
        evrRefreshTreeMenuItem.setEnabled(false);
        evrGeneralMenu.add(evrRefreshTreeMenuItem);
        evrGeneralMenu.add(new JSeparator());
        evrAdvanceTurnMenuItem = new JMenuItem("Advance Turn",'T');
        evrAdvanceTurnMenuItem.addActionListener((ActionListener)this);
        evrAdvanceTurnMenuItem.setEnabled(false);
        evrGeneralMenu.add(evrAdvanceTurnMenuItem);
        
        // create Selected menu
        evrSelectedMenu = new JMenu("Selected");
        // Menu mnemonics only clash within the same menu level. Alt+S opens this menu, while the
        // 'S' on Save and Scuttle applies only inside their own open menus.
        evrSelectedMenu.setMnemonic('S');
        evrSelectedMenu.setBackground(new Color(128, 128, 255));
        evrMenuBar.add(evrSelectedMenu);
        // Scuttle and Show/Hide Support Ranges both use 'S', but they sit in different menus, so
        // neither hides the other.
        evrScuttleMenuItem = new JMenuItem("Scuttle",'S');
        evrScuttleMenuItem.addActionListener((ActionListener)this);
        evrScuttleMenuItem.setEnabled(false);
        evrSelectedMenu.add(evrScuttleMenuItem);        
        evrDumpTradeGoodsItem = new JMenuItem("Dump Trade Goods",'D');
        evrDumpTradeGoodsItem.addActionListener((ActionListener)this);
        evrDumpTradeGoodsItem.setEnabled(false);
        evrSelectedMenu.add(evrDumpTradeGoodsItem);        

        // create Unit menu
        evrUnitMenu = new JMenu("Unit");
        evrUnitMenu.setMnemonic('U');
        evrUnitMenu.setBackground(new Color(128, 128, 255));
        evrMenuBar.add(evrUnitMenu);
        evrBuildMenuItem = new JMenuItem("Build Display",'B');
        evrBuildMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, ActionEvent.ALT_MASK));
        evrBuildMenuItem.addActionListener((ActionListener)this);
        evrBuildMenuItem.setEnabled(false);
        evrUnitMenu.add(evrBuildMenuItem);
        evrTroopMenuItem = new JMenuItem("Troop Display",'T');
        evrTroopMenuItem.addActionListener((ActionListener)this);
        evrTroopMenuItem.setEnabled(false);
        evrUnitMenu.add(evrTroopMenuItem);
        evrTradeRouteMenuItem = new JMenuItem("AutoTrade Display",'A');
        evrTradeRouteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, ActionEvent.ALT_MASK));
        evrTradeRouteMenuItem.addActionListener((ActionListener)this);
        evrTradeRouteMenuItem.setEnabled(false);
        evrUnitMenu.add(evrTradeRouteMenuItem);
        
        // create Map menu
        evrMapMenu = new JMenu("Map");
        evrMapMenu.setMnemonic('M');
        evrMapMenu.setBackground(new Color(128, 128, 255));
        evrMenuBar.add(evrMapMenu);
        evrZoomInMenuItem = new JMenuItem("Zoom In",'I');
        evrZoomInMenuItem.addActionListener((ActionListener)this);
        evrZoomInMenuItem.setEnabled(false);
        evrMapMenu.add(evrZoomInMenuItem);
        evrZoomOutMenuItem = new JMenuItem("Zoom Out",'O');
        evrZoomOutMenuItem.addActionListener((ActionListener)this);
        evrZoomOutMenuItem.setEnabled(false);
        evrMapMenu.add(evrZoomOutMenuItem);
        evrMapMenu.add(new JSeparator());
        evrIncreaseSearchSizeMenuItem = new JMenuItem("Increase Search Target Size",'C');
        evrIncreaseSearchSizeMenuItem.addActionListener((ActionListener)this);
        evrIncreaseSearchSizeMenuItem.setEnabled(false);
        evrMapMenu.add(evrIncreaseSearchSizeMenuItem);
        evrDecreaseSearchSizeMenuItem = new JMenuItem("Decrease Search Target Size",'D');
        evrDecreaseSearchSizeMenuItem.addActionListener((ActionListener)this);
        evrDecreaseSearchSizeMenuItem.setEnabled(false);
        evrMapMenu.add(evrDecreaseSearchSizeMenuItem);
        evrMapMenu.add(new JSeparator());
        evrResourcesMenuItem = new JMenuItem("Show/Hide Units",'R');
        evrResourcesMenuItem.addActionListener((ActionListener)this);
        evrResourcesMenuItem.setEnabled(false);
        evrMapMenu.add(evrResourcesMenuItem);
        evrSupportRangeMenuItem = new JMenuItem("Show/Hide Support Ranges",'S');
        evrSupportRangeMenuItem.addActionListener((ActionListener)this);
        evrSupportRangeMenuItem.setEnabled(false);
        evrMapMenu.add(evrSupportRangeMenuItem);
        evrMapMenu.add(new JSeparator());        
        evrAllegienceModeMenuItem = new JMenuItem("View as this faction",'F');
        // Alt+8 and Alt+9 switch the map view mode. Like the other accelerators, they stay inert
        // until their items are enabled.
        evrAllegienceModeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_8, ActionEvent.ALT_MASK));
        evrAllegienceModeMenuItem.addActionListener((ActionListener)this);
        evrAllegienceModeMenuItem.setEnabled(false);
        evrMapMenu.add(evrAllegienceModeMenuItem);
        evrNPCModeMenuItem = new JMenuItem("View as All NPCs",'N');
        evrNPCModeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_9, ActionEvent.ALT_MASK));
        evrNPCModeMenuItem.addActionListener((ActionListener)this);
        evrNPCModeMenuItem.setEnabled(false);
        evrMapMenu.add(evrNPCModeMenuItem);
        
        // set size for background JLabel
        lblMain = new JLabel();
        // The 575 height is the 550 console plus the 25 status field.
        lblMain.setPreferredSize(new Dimension(800, 575));
        lblMain.setBounds(0,0,800,575);
        getContentPane().add(lblMain);
        
        // set size for console JLabel
        lblConsole = new JLabel("");
        lblConsole.setPreferredSize(new Dimension(800, 550));
        // The console holds the tree at x 5 to 190 and the map at x 195 to 795, with 5-pixel gaps.
        // Both span y 5 to 550.
        lblConsole.setBounds(0,0,800,550);
        // Children of this label are placed only by their bounds.
        lblConsole.setLayout(null);
        lblConsole.setBackground(new Color(128, 128, 255));
        lblMain.add(lblConsole);
        
        // create tree model
        unitNode = new DefaultMutableTreeNode("FLEETS");
        treeModel = new DefaultTreeModel(unitNode);
        // The listener is registered before the tree is built, so the frame is notified of every
        // later change to this model.
        treeModel.addTreeModelListener(this);
        
        // create and configure unit list
        unitTree = new JTree(treeModel);
        unitTree.setBackground(Color.lightGray);
        unitTree.setFont(myFont);
        // In-place edits go through treeModel, so the frame's TreeModelListener methods see
        // renamed nodes.
        unitTree.setEditable(true);
        // The fixed 16-pixel row height suits the 11-point font. Using a larger font would need a
        // taller row.
        unitTree.setRowHeight(16);
        unitTree.putClientProperty("JTree.lineStyle","Angled");
        // Ctrl-click can select several non-adjacent nodes, so selection handlers must expect more
        // than one path.
        unitTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        unitTree.addTreeSelectionListener(this);
        unitTree.addMouseListener(this);
        unitTree.addMouseMotionListener(this);
        unitTree.addKeyListener(this);
        unitPane = new JScrollPane(unitTree);      
        unitPane.setBounds(5,5,185,545);
        unitPane.setPreferredSize(new Dimension(185,545));
        lblConsole.add(unitPane);
        
        // create custom panel to display map information
        map = new EVRMapPanel();
        map.setLayout(null);
        map.setBounds(195,5,600,545);
        map.setPreferredSize(new Dimension(600,545));
        map.setBackground(Color.black);
        // The map keeps a reference back to this frame.
        map.setMaster(this);
        lblConsole.add(map);
        
        // create status field
        fldStatus = new JTextField();
        fldStatus.setBounds(0,550,800,25);
        fldStatus.setFont(myFont);
        fldStatus.setEditable(false);
        lblMain.add(fldStatus);
        
        // console starts hidden
        lblConsole.setVisible(false);
        
        // create drag JLabel
        lblDrag = new JLabel();
        lblDrag.setPreferredSize(new Dimension(30, 15));
        lblDrag.setLayout(null);
        lblDrag.setBorder(BorderFactory.createLineBorder(Color.black));
        lblDrag.setFont(myFont);
        lblDrag.setHorizontalAlignment(SwingConstants.CENTER);
        
    }
}
