package evr2;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import javax.swing.BorderFactory;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.tree.TreeSelectionModel;
import java.awt.Point;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.awt.Insets;
import javax.swing.DefaultListModel;
import java.io.File;
import java.io.FileWriter;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import javax.swing.tree.TreePath;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Properties;
import javax.swing.ImageIcon;
import java.util.HashSet;
import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.awt.Toolkit;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeSelectionEvent;

/**
 * One object is every listener type it declares, so each callback (one actionPerformed, one
 * stateChanged and so on) receives events from all sources registered with it and must tell them
 * apart itself.
 */
public class EVRFrame
    extends JFrame
	implements ActionListener, TreeModelListener, TreeSelectionListener, MouseMotionListener,MouseListener,KeyListener,ChangeListener,ItemListener,ListSelectionListener {

	final private static int MAX_NUM_RETRIES=10;

	/**
	 * The constant is named ALL but holds the text "complete"; anything matched against it sees
	 * "complete".
	 */
	private static final String ALL = "complete";

	private JLabel lblMain;
	private JLabel lblConsole;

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



	private String m_appPath;

    protected EVRMessageBoard msgboard;

    /**
     * Both start as non-null strings. The version is held as text, not a number.
     */
    private String m_turn="";
    private String m_version="14";

    /**
     * Empty, not null, until a session is assigned, so string calls on it work before login.
     */
    private String m_sessionId = "";
    private String userLineSession="";
    private boolean isThisATurnEnd=false;

    private boolean locked=false;

    private JScrollPane unitPane;
    protected JTree unitTree;
    private DefaultMutableTreeNode unitNode;
    /**
     * DefaultTreeModel is not told when nodes are edited directly. After such edits, call reload
     * or a node*Changed method on the model, or the tree will not show the change.
     */
    private DefaultTreeModel treeModel;

    private JScrollPane mapPane;
    private EVRMapPanel map;

    private JPanel pnlLogin;
    private JLabel lblUsername;
    private JTextField fldUsername;
    private JLabel lblPassword;
    private JPasswordField fldPassword;
    private JButton btnLogin;
    private JComboBox cbServer;

    protected JTextField fldStatus;
    private JLabel lblDrag;

    private JPanel pnlFleet;
    private JLabel lblStatus;
    private JLabel lblName;
    private JLabel lblCommander;
    private JLabel lblSpd;
    private JLabel lblETA;

    private JSlider sldLightspeed;

    private JComboBox fCbOrders;

    private JButton btnFleetSplit;
    private JButton btnFleetDelete;

    private JTextField fldOfficer;

    private JButton btnFleetTransfer;

    private JLabel summaryLbl;
    private JTextArea summaryArea;
    private JScrollPane summaryPane;

    private JPanel pnlEnemyFleet;
    private JLabel lblEnemyName;
    private JLabel lblEnemyAllegience;
    private JLabel enemysummaryLbl;
    private JTextArea enemysummaryArea;
    private JScrollPane enemysummaryPane;

    private JPanel pnlFleetEdit;
    private JComboBox cbUser;
    private JComboBox cbAllegience;
    private JTextField fldName;
    private JComboBox cbOrders;

    private JTextField fldLocX;
    private JTextField fldLocY;
    private JTextField fldDestX;
    private JTextField fldDestY;

    private JTextField fldSpd;
    private JLabel lblMaxSpeedEdit;

    private JTextField fldSpecialAmt;
    private JTextField fldSpecialAmt2;

    private JCheckBox ckbTransit;
    private JCheckBox ckbDetected;
    private JCheckBox ckbAdrift;

    private JComboBox pClassCbEdit;
    private JTextField pNumFldEdit;

    private JButton btnRunDetection;
    private JButton btnSaveFleetEdit;

    private JTextField fldDeleteType;
    private JTextField fldDeleteNum;

    private JPanel pnlShipEdit;
    private JTextField sFldName;
    private JTextField sFldLoad;
    private JTextField sFldTroopLoad;
    private JTextField sFldCargoLoad;
    private JTextField sFldSpecialAmt;
    private JTextField sFldSpecialMsg;
    private JCheckBox ckbShipDetected;
    private JCheckBox ckbShipSupplied;
    private JCheckBox ckbShipUnderSeige;

    private JComboBox cbCraftEdit;
    private JTextField sNumFldEdit;

    private JButton btnSaveShipEdit;

    private JTextField fldDeleteCraft;
    private JTextField fldDeleteCraftNum;

    private JPanel purchasePanel;
    private JLabel pClassLbl;
    private JComboBox pClassCb;
    private JLabel pNumLbl;
    private JTextField pNumFld;
    private JLabel pCostLbl;
    private JTextField pCostFld;
    private JLabel pSpecsLbl;
    private JCheckBox pCkbShowFleet;
    /**
     * Starts false, independent of the checkbox until code syncs the two.
     */
    private boolean pShowFleet=false;
    private JTextArea pSpecs;
    private JScrollPane pSpecsPane;

    private JButton pBuyButton;

    private JLabel pCapacityLbl;
    private JTextField pCapacityFld;

    private JLabel pAvailableLbl;
    private JTextField pAvailableFld;

    private JLabel pAvailableCapLbl;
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

    private JTextField pTransferVPFld;
    private JTextField pTransferAmtFld;
    private JButton pTransferVPButton;

	private JButton pOkButton;


    /**
     * Created eagerly, so it is never null from construction on.
     */
    private Vector purchaseTargets=new Vector();

    private JPanel troopPanel;
    private JLabel troopShipNameLbl;
    private JTextField troopNumFld;
    private JList troopToList;
    private JLabel troopToListLbl;
    private JScrollPane troopToPane;
    private JButton troopToPlanetButton;
    private JButton troopFromPlanetButton;

    private Vector troopTargets=new Vector();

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

    private JPanel rPanel;
    private JCheckBox rCkbNewResource;
    private JCheckBox rCkbDeleteResource;
    private JTextField rFldX;
    private JTextField rFldY;
    private JTextField rFldAmt;
    private JButton rBtnSubmit;
    private JCheckBox rCkbNewStar;
    private JCheckBox rCkbDeleteStar;
    private JTextField rStarFldX;
    private JTextField rStarFldY;
    private JButton rBtnStarSubmit;

    private JPanel tPanel;
    private JTextField tFldTurn;
    private JTextField tFldVersion;
    private JButton tBtnRunSupportCheck;

    private JButton tBtnSaveSimState;
    private JTextField tFldBackupFile;
    private JButton tBtnCreateRestoreFiles;
    private JButton tBtnRestoreUserFromFile;

    private JButton tBtnSubmit;

    private DefaultMutableTreeNode battlesNode;
    private DefaultTreeModel battleModel;
    private Hashtable m_battleTable;

    private JPanel rptPanel;
    private JTextField rptFldUser;
    private JTextField rptFldTeam;
    private JButton rptBtnUser;
    private JButton rptBtnTeam;
    private JButton rptBtnLeaderBoard;

    //map design interface
    private JPanel mPanel;
    private JTextField mFldSide;
    private JTextField mFldWhere;

    private JTextField mFldType;
    private JTextField mFldNum;
    private JButton mBtnAdd;
    private JButton mBtnDelete;
    private JButton mBtnClear;
    private JTextArea mSummary;
    private JScrollPane mSummaryPane;

    private JTextField mFldName;
    private JCheckBox mCkbAsteroid;

    private JButton mBtnGenerate;

    /**
     * Fields from here and below without an initializer (m_players, the four force tables,
     * m_route, m_factions, the attacker and defender vectors) stay null until assigned and need a
     * null check before use.
     */
    private Vector m_players;
    private Hashtable eastForces;
    private Hashtable westForces;
    private Hashtable northForces;
    private Hashtable southForces;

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
    private String m_lastRoute="";

    /**
     * Plain instance strings that hold display labels. Any exact comparison against them breaks if
     * the text is edited.
     */
    private String ONE_SIDED_ROUTE="1 sided: LTUT";
    private String TWO_SIDED_ROUTE="2 sided: LTULTU";

    private JComboBox aCbSimpleRoute;
    private JTextField aFldSimpleDetailsAmt;
    private JTextField aFldSimpleDetailsFrom;
    private JTextField aFldSimpleDetailsTo;
    private JButton aBtnSimpleAdd;
    private JButton aBtnLastAdd;
    private JButton aBtnSave;



    private JPanel ldrPanel;
    private JComboBox ldrCbSubordinate;
    private JTextField ldrFldLeader;
    private JComboBox ldrCbRanks;
    private JButton ldrBtnLeaderSave;
    private JButton ldrBtnRankSave;

    private JComboBox ldrCbFaction;
    private JComboBox ldrCbRelation;
    private JTextField ldrFldNickname;
    private JTextField ldrFldRealname;
    private JTextField ldrFldOpinion;
    private JButton ldrBtnNameSave;
    private JButton ldrBtnOpinionSave;
    private JButton ldrBtnRelationSave;

    private Vector m_factions;

    private JPanel msgPanel;
    private JTextArea msgMessage;
    private JScrollPane msgMessagePane;
    private JButton msgBtnDelete;
    private JButton msgBtnSave;

    /**
     * Null until a user logs in or a node is selected.
     */
    protected String m_inspectedAllegience;
    protected EVRUser m_user;
    private DefaultMutableTreeNode m_selectedNode;
    protected Object m_selectedObject;

    private DefaultMutableTreeNode m_selectedBattleNode;
    protected Object m_selectedBattleObject;
    /**
     * Empty strings rather than null, so equals can be called on them before any battle action is
     * chosen.
     */
    private String m_battleAction="";
    private String m_battleActionStep = "";
    private Vector m_attackers;
    private Vector m_defenders;
    private Vector m_attackerlosses;
    private Vector m_defenderlosses;

    /**
     * Starts at 0 before any player is counted.
     */
    private int m_playerNum=0;

    private DefaultMutableTreeNode m_purchasedNode;
    private EVRFleet m_purchasedFleet;

    private boolean inDrag=false;


    /**
     * javax.swing.Timer fires on the event dispatch thread, as the listener callbacks do. So
     * inSync can keep syncs from overlapping without locks, as long as only those callbacks touch
     * it.
     */
    private Timer syncTimer;
    private boolean inSync=false;


    protected boolean m_standalone=false;

    /**
     * All of these are created up front and are never null after construction.
     */
    private Vector m_myFleets=new Vector();
    private Vector m_friendlyFleets=new Vector();
    private Vector m_enemyFleets=new Vector();
    /**
     * Hashtable rejects null keys and values with a NullPointerException, so a lookup result must
     * be checked before it is stored here.
     */
    protected Hashtable m_users=new Hashtable();
    protected Hashtable m_resources=new Hashtable();
    protected Vector m_visibleResources=new Vector();
    protected Hashtable m_stars=new Hashtable();
    private Hashtable m_syncTable=new Hashtable();

    private Hashtable m_specsTable=new Hashtable();
    private Hashtable m_ranksTable=new Hashtable();

    private Hashtable m_configuration=new Hashtable();
    private Hashtable m_HWTypes=new Hashtable();

    protected String m_appURL;

    /**
     * Must stay within 0 to 10, the bounds of m_detectionLength, or indexing throws
     * ArrayIndexOutOfBoundsException. Index 6 selects 1000.
     */
    protected int m_detectionLevel = 6;        //index into m_detectionLength
    /**
     * The eleven entries rise steadily, so a higher m_detectionLevel always means a longer length.
     * For example, 5 gives 500 and 7 gives 2000. The array is protected and mutable, so any
     * subclass that rewrites it must keep that order.
     */
    protected int[] m_detectionLength = {5, 10, 50, 100,250, 500, 1000, 2000, 5000, 10000, 15000};
    protected Hashtable m_commands = new Hashtable();
    protected Vector m_chainOfCommandFleets = new Vector();
    private Vector m_visibleFleets=new Vector();
    private Vector m_unknownFleets=new Vector();

    protected Hashtable m_nicks=new Hashtable();
    protected Hashtable m_politics=new Hashtable();
    protected Hashtable m_opinions=new Hashtable();
    private Hashtable m_orderCode=new Hashtable();
    private Hashtable m_orderDescription=new Hashtable();
    private Hashtable m_adminMessages = new Hashtable();



    /**
     * Created empty; it holds no route until one is put in.
     */
    protected Hashtable m_routes = new Hashtable();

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

  public void actionPerformed(ActionEvent evt) {
    if(evt.getSource() == btnLogin) {
      String username = fldUsername.getText();
      String password = new String(fldPassword.getPassword());
			String mode = (String)cbServer.getSelectedItem();

      String status = "";
      if(mode.equalsIgnoreCase("Standalone")) {
        m_standalone = true;
      } else {
        m_standalone = false;
				m_appURL = (String)m_configuration.get("EVR_WEB_URL_"+mode.toUpperCase(Locale.US));
      }

			String message = "";
      EVRUser usr = null;
      if(m_standalone) {
        getFileContents();
        usr = (EVRUser)m_users.get(username.toLowerCase());
        if(usr==null) {
          // An empty table means evr.save was not read, and its error stays shown.
          if(!m_users.isEmpty()) fldStatus.setText("LOGIN ERROR:  Username '"+username+"' does not exist.");
          return;
        }
        if(!usr.getPassword().equalsIgnoreCase(password)) return;
        m_user = usr;
      } else {
        System.out.println("Attempting to load game data...");

				System.out.println("STEP 1:  Get message of the day...");
				message = getMOTD();
				if(message.equals("ERROR")) {
          if( mode.equalsIgnoreCase("TRIPOD") ) {
						status = "NO CONNECTION TO TRIPOD SERVER:   CHECK EMAIL FOR POSSIBLE BACKUP PLAN!!!";
        	} else if( mode.equalsIgnoreCase("MODFACTORY") ) {
						status = "NO CONNECTION TO MODFACTORY SERVER:   CHECK EMAIL FOR POSSIBLE BACKUP PLAN!!!";
       	 	} else if( mode.equalsIgnoreCase("TGU") ) {
						status = "NO CONNECTION TO TGU SERVER:  CHECK EMAIL FOR POSSIBLE BACKUP PLAN!!!";
					}
					fldStatus.setText(status);
					return;
				} else {
					System.out.println("STEP 2:  Get turn...");
        	String turnandversion = getTurn();
					StringTokenizer tav = new StringTokenizer(turnandversion,";");
					String turn = tav.nextToken();
					String version = tav.nextToken();
					if(!version.equals(m_version)) {
						fldStatus.setText("***YOUR VERSION OF EVR IS OUTDATED, GET NEW VERSION***");
						btnLogin.setEnabled(false);
						return;
					}

					System.out.println("STEP 3:  Get users...");
          getUsers();
          usr = (EVRUser)m_users.get(username.toLowerCase());
          if(usr==null) {
            fldStatus.setText("LOGIN ERROR:  Username '"+username+"' does not exist.  Contact registrar@mail.example to register.");
            return;
          }
          if(!password.equalsIgnoreCase(usr.getPassword())) {
            fldStatus.setText("LOGIN ERROR:  Password not correct.  Please try again.");
            return;
          }
					m_sessionId = new SecureRandom().nextInt(10001)+"";
          usr.logIn();
          m_user = usr;

          System.out.println("STEP 4:  Get unit specifications...");
          getSpecs();
					System.out.println("STEP 5:  Get battles...");
					getBattles();
          System.out.println("STEP 6:  Get resources...");
          getResources();
          System.out.println("STEP 7:  Get commands...");
          getCommands();
          System.out.println("STEP 8:  Get nicknames...");
          getNicknames();
          System.out.println("STEP 9:  Get politics...");
          getPolitics();
          System.out.println("STEP 10:  Get opinions...");
          getOpinions();
          System.out.println("STEP 11:  Get routes...");
					getRoutes();

					if(turn.endsWith("E")) {
						status = "***TURN END MODE - NO SAVES***";
					}
					if(turn.equals("")) {
						status = "***NO TURN FOUND - NO SAVES***  ";
					}
					m_turn = turn;
					evrAdvanceTurnMenuItem.setText("Advance Turn "+m_turn);

          if (!message.startsWith("NONE")) {
            status += "  <<MOTD>>: "+message;
          }

					System.gc();
				}
      }
      try {
        if (!m_standalone) {
					if(!m_turn.endsWith("E")) writeUser(usr, "LOGIN");
        }
				fldStatus.setText(status);

        m_myFleets = new Vector();
        m_friendlyFleets = new Vector();
        m_enemyFleets = new Vector();
				m_battleTable = new Hashtable();
				m_chainOfCommandFleets = new Vector();
				m_visibleFleets = new Vector();
				m_unknownFleets = new Vector();
        if (!m_standalone) {
					m_syncTable = new Hashtable();
				}

				populateRanksTable();
				createOrderCodeTable();
				createOrderDescriptionTable();
        createTroopPanel();
        createReportPanel();
        createMissionPanel();
        evrSaveMenuItem.setEnabled(true);
				evrMessageBoardMenuItem.setEnabled(true);
        evrLeaderMenuItem.setEnabled(true);
        evrMissionMenuItem.setEnabled(true);
        evrReportMenuItem.setEnabled(true);
        evrResourcesMenuItem.setEnabled(true);
        evrSupportRangeMenuItem.setEnabled(true);
        evrZoomInMenuItem.setEnabled(true);
        evrZoomOutMenuItem.setEnabled(true);
        evrIncreaseSearchSizeMenuItem.setEnabled(true);
        evrDecreaseSearchSizeMenuItem.setEnabled(true);

        createReinforcementPanel();
        pClassCb.addActionListener(this);

				createAutoTradePanel();
        createLeaderPanel();
        createAdminMessagePanel();
        getAdminMessages(m_user.getAllegience().equalsIgnoreCase("ADMIN"));
        map.m_allegience = m_user.getAllegience();

        if (m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
          Vector userNames = getUserNames();
          createFleetEditPanel(userNames);
          createShipEditPanel();

          //USER/BATTLE PANEL
          createUserPanel(userNames);
          createResourcePanel();
					createTurnPanel();  //turn panel
          createBattlePanel();

					//menu items
          evrAdvanceTurnMenuItem.setEnabled(true);
          evrNPCModeMenuItem.setEnabled(true);
          evrAllegienceModeMenuItem.setEnabled(true);
					evrRefreshTreeMenuItem.setEnabled(true);
        } else {
          evrNPCModeMenuItem.setVisible(false);
          evrAllegienceModeMenuItem.setVisible(false);
          evrRefreshTreeMenuItem.setVisible(false);
        }
        fldStatus.setText("Welcome "+m_user.getRank()+" "+m_user.getUserName() +". Your fleets await your orders.  <<MOTD>>: "+message);
        pnlLogin.setVisible(false);
				lblConsole.setOpaque(true);

        lblConsole.setVisible(true);
        doSync(false);

				determineVisibleResources("");
				determineVisibleBattles();
				if (m_user.getAllegience().equalsIgnoreCase("Admin") ||
						m_user.getAllegience().startsWith("Controller")) {
					map.determineWorkLocations();
				}
				repaint();
        if (m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
          saveState(false);
        }
      } catch (Exception dbe) {
        fldStatus.setText(dbe.getMessage());
      }

    } else if(evt.getSource() == btnFleetSplit) {
			if (!locked) locked = isLocked();
			if (!locked) {
				int fltType = determineFleetType(map.selectedFleet);
				if (fltType == 6) {  //ARMIES
					addArmy();
				} else {
					addFleet();
				}
			}
    } else if(evt.getSource() == btnFleetDelete) {
			if (!locked) locked = isLocked();
			if (!locked) {
				hideAllPanels();
				deleteFleet();
			}
    } else if(evt.getSource() == pTransferVPButton) {
			if (m_standalone) {
				new EVRMessageDialog("Cant do this in standalone mode",0,0,new Object[]{"ok"},"EVR");
				return;
			}
			EVRUser giver = null;
			if (!locked) locked = isLocked();
			if (locked) {
				new EVRMessageDialog("Cant transfer in turn end mode",0,0,new Object[]{"ok"},"EVR");
				return;
			}
      if (m_user.getAllegience().equalsIgnoreCase("admin")
					|| m_user.getAllegience().startsWith("Controller")) {
        String cmdr = map.selectedFleet.getCommander();
				giver = (EVRUser)m_users.get(cmdr.toLowerCase());
      } else {
				giver = m_user;
			}
			//make sure we have the most current points, etc.
			giver = getUser(giver);
			m_users.put(giver.getUserName().toLowerCase(),giver);

			String newCommander = pTransferVPFld.getText();
      EVRUser usr = (EVRUser)m_users.get(newCommander.toLowerCase());
      if(usr==null) {
        new EVRMessageDialog("User not found. check spelling.",0,0,new Object[]{"ok"},"Reinforcement Display");
        return;
      }
			usr = getUser(usr);
			m_users.put(usr.getUserName().toLowerCase(),usr  );
			if(usr.getUserName().equals(giver.getUserName())) {
        new EVRMessageDialog("Cannot transfer to yourself",0,0,new Object[]{"ok"},"Reinforcement Display");
        return;
			} else if (!usr.getAllegience().equalsIgnoreCase(giver.getAllegience()) && !thisIsFactionLeader(giver)) {
        new EVRMessageDialog("Can only Transfer to Friendlies",0,0,new Object[]{"ok"},"Reinforcement Display");
        return;
			}
			int amount = 0;
			try {
				amount = Integer.parseInt(pTransferAmtFld.getText());
			} catch (Exception pe) {
        new EVRMessageDialog("Amount is not correct. must be number!",0,0,new Object[]{"ok"},"Reinforcement Display");
        return;
      }
			if (amount > giver.getVictoryPts()) {
				new EVRMessageDialog("Cant transfer more than you have, silly.",0,0,new Object[]{"ok"},"Reinforcement Display");
        return;
			}
			if (amount < 0) {
				new EVRMessageDialog("Cant transfer a negative amount, ya burglar!",0,0,new Object[]{"ok"},"Reinforcement Display");
        return;
			}
			hideAllPanels();
			try {
				giver.setVictoryPts(giver.getVictoryPts()-amount);
				writeUser(giver,"VPFROM");
				System.out.println(giver.getUserName()+" saved to DB...");
      } catch (Exception dbe) {
        fldStatus.setText(dbe.getMessage());
				giver.setVictoryPts(giver.getVictoryPts()+amount);
        return;
      }
			try {
				usr.setVictoryPts(usr.getVictoryPts()+amount);
				writeUser(usr,"VPTO");
				System.out.println(usr.getUserName()+" saved to DB...");
      } catch (Exception dbe) {
        fldStatus.setText(dbe.getMessage());
				usr.setVictoryPts(usr.getVictoryPts()-amount);
        return;
      }
			if (m_user.getAllegience().equalsIgnoreCase("Admin") ||
					m_user.getAllegience().startsWith("Controller")) {
				map.determineWorkLocations();
			}

    } else if(evt.getSource() == btnFleetTransfer) {
			if (m_standalone) {
				new EVRMessageDialog("Cant do this in standalone mode",0,0,new Object[]{"ok"},"EVR");
				return;
			}
			if (!locked) locked = isLocked();
			if (locked) {
				new EVRMessageDialog("Cant transfer in turn end mode",0,0,new Object[]{"ok"},"Fleet Display");
				return;
			}
      String oldCommander = map.selectedFleet.getCommander();
      String newCommander = fldOfficer.getText();
      EVRUser usr = (EVRUser)m_users.get(newCommander.toLowerCase());
      if(usr==null) {
        new EVRMessageDialog("User not found. check spelling.",0,0,new Object[]{"ok"},"Fleet Display");
        return;
      }
      hideAllPanels();

			map.selectedFleet.setCommander(usr.getUserName());
			map.selectedFleet.setAllegience(usr.getAllegience());
			try {
				writeFleet(map.selectedFleet,"FLTXFER");
      } catch (Exception dbe) {
        fldStatus.setText(dbe.getMessage());
        map.selectedFleet.setCommander(oldCommander);
        return;}
			m_syncTable.put(map.selectedFleet.getID(),map.selectedFleet.getDate());

      //SYNC tree
			if (!m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
				DefaultMutableTreeNode xferNode = m_selectedNode;
				if (m_user.getUserName().equalsIgnoreCase(newCommander)) {
					//move from others/enemies to mine
					addMyFleet(map.selectedFleet);
					treeModel.removeNodeFromParent(xferNode);
					DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode)treeModel.getChild(unitNode,0);
					treeModel.insertNodeInto(xferNode,typeNode,typeNode.getChildCount());

				} else {
					//move from mine to somebody else's faction
					if (m_user.getAllegience().equalsIgnoreCase(usr.getAllegience())) {
						addFriendlyFleet(map.selectedFleet);
						//simple move
						treeModel.removeNodeFromParent(xferNode);
						DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode)treeModel.getChild(unitNode,1);
						treeModel.insertNodeInto(xferNode,typeNode,typeNode.getChildCount());
					} else {
						addEnemyFleet(map.selectedFleet);
						//something with enemy or friendly
						String relationTo = getRelation(m_user.getAllegience(),map.selectedFleet.getAllegience());
						String relationFrom = getRelation(map.selectedFleet.getAllegience(),m_user.getAllegience());
						treeModel.removeNodeFromParent(xferNode);
						if (relationTo.equals("Ally") && relationFrom.equals("Ally")) {
							DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode)treeModel.getChild(unitNode,2);
							treeModel.insertNodeInto(xferNode,typeNode,typeNode.getChildCount());
						} else {
							DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode)treeModel.getChild(unitNode,3);
							treeModel.insertNodeInto(xferNode,typeNode,typeNode.getChildCount());
						}
					}
				}
    	}
    } else if(evt.getSource() == evrSaveMenuItem) {
      if (!m_standalone) {
        m_user = getUser(m_user);
				m_users.put(m_user.getUserName().toLowerCase(),m_user);
				doSync(false);
      } else {
				writeContentToFile();
			}
		} else if(evt.getSource() == evrAdvanceTurnMenuItem) {
			postTurn(m_turn +"E",m_version);  //'E' means TURN END MODE
			map.selectedFleet = null;
      deselectFleet();
      try {
 				map.performMovements();
			} catch(Exception e) {
				e.printStackTrace();
				fldStatus.setText("ERROR WHILE DOING TURN:  "+e.getMessage());
				return;
			}

      Hashtable battles = map.getBattles();
			if (battles.size() > 0) {
      	fldStatus.setText("Turn Completed:  "+battles.size()+" battles found, sir.");
      }
			postBattles();
			postResources();
			getResourceNames();
			map.repaint();
    } else if(evt.getSource() == pBuyButton) {
			if (!locked) locked = isLocked();
			if (locked) {
				new EVRMessageDialog("Cant buy in turn end mode",0,0,new Object[]{"ok"},"EVR");
				return;
			}
      EVRUser buyer = null;
      if (m_user.getAllegience().equalsIgnoreCase("Admin") ||
					m_user.getAllegience().startsWith("Controller")) {
        String commander = map.selectedFleet.getCommander();
        buyer = (EVRUser)m_users.get(commander.toLowerCase());
      } else {
        buyer = m_user;
      }
			//make sure we have the most current points, etc.
			buyer = getUser(buyer);
			m_users.put(buyer.getUserName().toLowerCase(),buyer  );
			if(m_user.getUserName().equals(buyer.getUserName())) {
				m_user = buyer;
			}
			String type = (String)pClassCb.getSelectedItem();
			int numOf = 0;
			try {
				numOf = Integer.parseInt(pNumFld.getText());
			} catch (Exception pe) {
        new EVRMessageDialog("# value must be a whole number",0,0,new Object[]{"ok"},"Purchase Reinforcement Display");
        return;
      }
			if (numOf < 0) {
				new EVRMessageDialog("Cant buy a negative amount, ya burglar!",0,0,new Object[]{"ok"},"Purchase Reinforcement Display");
				return;
			}
			if(type.equals("ARMY")) numOf = 1;
			int capacity = 0;
			try {
				capacity = Integer.parseInt(pCapacityFld.getText());
			} catch (Exception pe) {
        new EVRMessageDialog("Capacity value must be a whole number",0,0,new Object[]{"ok"},"Purchase Reinforcement Display");
        return;
      }
			if (capacity < 0) {
				new EVRMessageDialog("Cant set a negative capacity!",0,0,new Object[]{"ok"},"Purchase Reinforcement Display");
				return;
			}
			int unusedcapacity = Integer.parseInt(pAvailableCapFld.getText());
			if (capacity > unusedcapacity) {
				new EVRMessageDialog("You dont have that much available capacity",0,0,new Object[]{"ok"},"Purchase Reinforcement Display");
        return;
			}
			long ptsSpent = ((long) numOf * Integer.parseInt(pCostFld.getText()));
			if 	(ptsSpent > buyer.getVictoryPts()) {
				new EVRMessageDialog("You do not have enough pts to make this purchase",0,0,new Object[]{"ok"},"Purchase Reinforcement Display");
        return;
			}
			try {
				buyer.setVictoryPts(buyer.getVictoryPts()-(int)ptsSpent);
				writeUser(buyer,"BUY"+numOf+type);
				System.out.println(buyer.getUserName()+" saved to DB...");
				pAvailableFld.setText(""+buyer.getVictoryPts());
      } catch (Exception dbe) {
        fldStatus.setText(dbe.getMessage());
				buyer.setVictoryPts(buyer.getVictoryPts()+(int)ptsSpent);
				pAvailableFld.setText(""+buyer.getVictoryPts());
        return;
      }

			performPurchase(buyer,type,numOf,capacity);
			try {
				writeFleet(m_purchasedFleet,"ORDERED");
      } catch (Exception dbe) {
        fldStatus.setText(dbe.getMessage());
        return;
      }
			m_syncTable.put(m_purchasedFleet.getID(),m_purchasedFleet.getDate());
			m_purchasedFleet = null;
			showReinforcementPanel();

    } else if(evt.getSource() == pBtnEditReinforcement) {
			int newCapacity = 0;
			try {
				newCapacity = Integer.parseInt(editCapacityFld.getText());
			} catch (Exception pe) {
        new EVRMessageDialog("Capacity value must be a whole number",0,0,new Object[]{"ok"},"Purchase Reinforcement Display");
        return;
      }
			if (newCapacity < 0) {
				new EVRMessageDialog("Capacity value must be a positive number",0,0,new Object[]{"ok"},"Purchase Reinforcement Display");
				return;
			}
			int index = toList.getSelectedIndex();
      EVRFleet f = (EVRFleet)purchaseTargets.elementAt(index);
			f.setSpecialAmt2(newCapacity);

			try {
				writeFleet(f,"REINFEDIT");
      } catch (Exception dbe) {
        fldStatus.setText(dbe.getMessage());
        return;
      }
			m_syncTable.put(f.getID(),f.getDate());
      showReinforcementPanel();
    } else if(evt.getSource() == pOkButton) {
      hideAllPanels();
    } else if(evt.getSource() == pClassCb) {
			String type = (String)pClassCb.getSelectedItem();
			if(type.equals("ARMY")) {
				if (isAFriendlyPlanetLocation(map.selectedFleet,false))  {
					pBuyButton.setEnabled(true);
				} else {
					pBuyButton.setEnabled(false);
				}
			} else if(type.equals("TROOPS (100)")) {
				if (isAFriendlyPlanetLocation(map.selectedFleet,false)
					|| isAFriendlyFortLocation(map.selectedFleet)) {
					pBuyButton.setEnabled(true);
				} else {
					pBuyButton.setEnabled(false);
				}
			} else if(type.equals("SHPYD")
					|| type.equals("PSHLD")
					|| type.equals("RFNRY")
					|| type.equals("ION")) {
				if (isAOwnedPlanetLocation(map.selectedFleet)) {
					pBuyButton.setEnabled(true);
				} else {
					pBuyButton.setEnabled(false);
				}
			} else if(type.equals("ABASE")) {
				if (isAHarvestLocation(map.selectedFleet.getLocation())) {
					pBuyButton.setEnabled(true);
				} else {
					pBuyButton.setEnabled(false);
				}
			} else if(type.equals("DEPOT")) {  //depots not on planets
				if (isAPlanetLocation(map.selectedFleet)) {
					pBuyButton.setEnabled(false);
				} else {
					pBuyButton.setEnabled(true);
				}
			} else {
					pBuyButton.setEnabled(true);
			}

			//admins and controllers: check the spec's allegience against the fleet owner's
			if ((m_user.getAllegience().equalsIgnoreCase("Admin")
						|| m_user.getAllegience().startsWith("Controller"))
						&& !type.equals("TROOPS (100)")
			) {

        String commander = map.selectedFleet.getCommander();
        EVRUser owner = (EVRUser)m_users.get(commander.toLowerCase());
				String myalleg = owner.getAllegience().toLowerCase();
				StringTokenizer st = new StringTokenizer(myalleg,"_");
				myalleg = st.nextToken();

				EVRSpecs s = getSpec(type);
				String salleg = s.allegience.toLowerCase();
				if(salleg.indexOf(myalleg)==-1 && !salleg.equalsIgnoreCase("all")){
					pBuyButton.setEnabled(false);
				} else {
					pBuyButton.setEnabled(true);
				}
			}

      if (type.equals("TROOPS (100)")) {
        pCostFld.setText("1");
        if (!pShowFleet) pSpecs.setText("This is a batch of 100 Ground Troops");
      } else {
        EVRSpecs specs = getSpec(type);
				pCostFld.setText(new Integer(specs.vpPts).toString());
				if (!pShowFleet) populateSpecsArea(specs);
      }
			String sAvail = pAvailableCapFld.getText();
			int avail = Integer.parseInt(sAvail);
			if (avail >= 0) {
				pCapacityFld.setText(pAvailableCapFld.getText());
			} else {
				pCapacityFld.setText("0");
			}
    } else if(evt.getSource() == uCbUser) {
      String name = (String)uCbUser.getSelectedItem();
      if(name!=null) {
        EVRUser user = (EVRUser)m_users.get(name.toLowerCase());
        if(user!=null) {
          uFldName.setText(user.getUserName());
          uFldAllegience.setText(user.getAllegience());
          uFldVP.setText(""+user.getVictoryPts());
          uFldRank.setText(user.getRank());
          uFldPassword.setText(user.getPassword());

          String ldr = (String)m_commands.get(name.toLowerCase());
          if (ldr!=null) {
            EVRUser uLeader = (EVRUser)m_users.get(ldr.toLowerCase());
            if (uLeader!=null) {
              uFldLeader.setText(uLeader.getUserName());
            } else {
              uFldLeader.setText("");
            }
          } else {
            uFldLeader.setText("");
          }
        } else {
          uFldName.setText("");
          uFldAllegience.setText("");
          uFldVP.setText("0");
          uFldRank.setText("");
          uFldPassword.setText("");
          uFldLeader.setText("");
        }
      }
    } else if(evt.getSource() == uBtnSubmit) {
      editUser();
			map.determineWorkLocations();
			showUserPanel();

    } else if(evt.getSource() == uBtnCmdSubmit) {
      editCommand();
      showUserPanel();

    } else if(evt.getSource() == evrBuildMenuItem) { //////////////////////////
      hideAllPanels();
      if(map.selectedFleet!=null) {
				int fleetType = determineFleetType(map.selectedFleet);
				if ((fleetType == 0 || fleetType == 2)
						&& (map.selectedFleet.getAllegience().equals(m_user.getAllegience())
						|| m_user.getAllegience().equalsIgnoreCase("ADMIN")
						|| (m_user.getAllegience().startsWith("Controller")
						&& thisIsASubordinate(m_user.getUserName(),map.selectedFleet.getCommander())))) {
					showReinforcementPanel();
				} else {
					new EVRMessageDialog("Must have a friendly PLNT/FORT selected",0,0,new Object[]{"ok"},"EVR");
					return;
				}
      }
    } else if(evt.getSource() == btnSaveFleetEdit) {
      editFleet();
			showFleetEditPanel();

    } else if(evt.getSource() == btnSaveShipEdit) {
      editShip();
      showShipEditPanel();

    } else if(evt.getSource() == evrMessageBoardMenuItem) {
			if (msgboard != null) {
				if (msgboard.isVisible()) {
					msgboard.toFront();
				} else {
					showMessageBoard();
				}
			} else {
      	showMessageBoard();
			}

    } else if(evt.getSource() == bBtnSubmit) {
			bBtnContinue.setEnabled(true);
			m_battleAction = "";
      doBattleAction();  //run it the first time

    } else if(evt.getSource() == tBtnSubmit) {
      editTurn();
			showTurnPanel();

    } else if(evt.getSource() == btnRunDetection) {
			if (map.selectedFleet != null) {
				map.performSearches(map.selectedFleet);
			}
      showFleetEditPanel();
    } else if(evt.getSource() == tBtnRunSupportCheck) {
			writeReinforcementLog(map.performReinforcementActions());
			createNodes();
			map.determineWorkLocations();

    } else if(evt.getSource() == rBtnSubmit) {
      editResources();
      showResourcePanel();
    } else if(evt.getSource() == rBtnStarSubmit) {
      editStars();
      showResourcePanel();
    } else if(evt.getSource() == troopToPlanetButton) {
      if (!locked) locked = isLocked();
			if (locked) {
				new EVRMessageDialog("Cant move in turn end mode",0,0,new Object[]{"ok"},"EVR");
				return;
			}
			int numOf = 0;
			try {
				numOf = Integer.parseInt(troopNumFld.getText());
			} catch (Exception pe) {
        new EVRMessageDialog("# value must be a whole number",0,0,new Object[]{"ok"},"Troop Display");
        return;
      }
			if (numOf < 0) {
				new EVRMessageDialog("Cant transfer a negative amount, ya burglar!",0,0,new Object[]{"ok"},"Troop Display");
				return;
			}
			EVRUnit u = (EVRUnit)m_selectedObject;
      int index = troopToList.getSelectedIndex();
      EVRUnit t = (EVRUnit)troopTargets.elementAt(index);
			transferTroops(u,t,numOf);
			showTroopPanel();

    } else if(evt.getSource() == troopFromPlanetButton) {
      if (!locked) locked = isLocked();
			if (locked) {
				new EVRMessageDialog("Cant move in turn end mode",0,0,new Object[]{"ok"},"EVR");
				return;
			}
			int numOf = 0;
			try {
				numOf = Integer.parseInt(troopNumFld.getText());
			} catch (Exception pe) {
        new EVRMessageDialog("# value must be a whole number",0,0,new Object[]{"ok"},"Troop Display");
        return;
      }
			if (numOf < 0) {
				new EVRMessageDialog("Cant transfer a negative amount, ya burglar!",0,0,new Object[]{"ok"},"Troop Display");
				return;
			}
			EVRUnit u = (EVRUnit)m_selectedObject;
      int index = troopToList.getSelectedIndex();
      EVRUnit t = (EVRUnit)troopTargets.elementAt(index);
			transferTroops(t,u,numOf);
			showTroopPanel();

		} else if(evt.getSource() == uGiveOutPts) {
			StringBuffer sbuf = new StringBuffer("");
			map.performPlanetaryVictoryPtAwards(sbuf);
			System.out.println(sbuf.toString());
			showUserPanel();

    } else if(evt.getSource() == tBtnSaveSimState) {
      saveState(false);

    } else if(evt.getSource() == tBtnCreateRestoreFiles) {
      createRestoreFiles();

    } else if(evt.getSource() == tBtnRestoreUserFromFile) {
      restoreUserFromFile();

    } else if(evt.getSource() == rptBtnUser) {
      createReportFile("user");

    } else if(evt.getSource() == rptBtnTeam) {
      createReportFile("team");

		} else if(evt.getSource() == mBtnAdd) {
			addToMission();
			showMissionPanel();
		} else if(evt.getSource() == mBtnDelete) {
			deleteFromMission();
			showMissionPanel();
		} else if(evt.getSource() == mBtnClear) {
			m_players.clear();
			eastForces.clear();
			westForces.clear();
			northForces.clear();
			southForces.clear();
			showMissionPanel();
		} else if(evt.getSource() == mBtnGenerate) {
			if(m_players.size() <= 1) {
				new EVRMessageDialog("Must have at least two players to have a mission.",0,0,new Object[]{"ok"},"Mission Generator");
				return;
			}
			generateMissionFiles(mFldName.getText(),mCkbAsteroid.isSelected());
			eastForces.clear();
			westForces.clear();
			northForces.clear();
			southForces.clear();
			m_players.clear();

		} else if(evt.getSource() == ldrCbSubordinate) {
      String sub = (String)ldrCbSubordinate.getSelectedItem();
      String ldr = (String)m_commands.get(sub.toLowerCase());
      EVRUser uLeader = (EVRUser)m_users.get(ldr.toLowerCase());
      ldrFldLeader.setText(uLeader.getUserName());
      String rank = ((EVRUser)m_users.get(sub.toLowerCase())).getRank();
      Integer rankValue = (Integer)m_ranksTable.get(rank.toLowerCase());
      ldrCbRanks.setSelectedItem(rank.toUpperCase(Locale.US)+" - "+rankValue.intValue());
    } else if(evt.getSource() == ldrBtnLeaderSave) {
      EVRUser leader = new EVRUser();
      if (!m_user.getAllegience().equals("Admin") && !m_user.getAllegience().startsWith("Controller")) {
        leader = m_user;
      } else {
        if (map.selectedFleet != null) {
          String selLeader = map.selectedFleet.getCommander();
          leader = (EVRUser)m_users.get(selLeader.toLowerCase());
          if (leader == null) leader = m_user;
        } else {
          leader = m_user;
        }
      }
			if (!locked) locked = isLocked();
			if (locked) {
				new EVRMessageDialog("Cant do this in turn end mode",0,0,new Object[]{"ok"},"EVR");
				return;
			}
      String newLeader = ldrFldLeader.getText();
      EVRUser uLeader = (EVRUser)m_users.get(newLeader.toLowerCase());
      if (uLeader==null) {
        new EVRMessageDialog("Invalid Leader Name!",0,0,new Object[]{"ok"},"Leader Display");
        return;
      }
      if (!leader.getAllegience().equalsIgnoreCase(uLeader.getAllegience())) {
        new EVRMessageDialog("Leader is not in your faction!",0,0,new Object[]{"ok"},"Leader Display");
        return;
      }
      String sub = (String)ldrCbSubordinate.getSelectedItem();
      EVRUser uSub = (EVRUser)m_users.get(sub.toLowerCase());
      if (!thisUserOutranks(uLeader,uSub.getUserName())) {
        new EVRMessageDialog("Subordinate must be a lower rank than the Leader",0,0,new Object[]{"ok"},"Leader Display");
        return;
      }
      //if the values match, don't touch DB...
      if (!newLeader.equalsIgnoreCase((String)m_commands.get(uSub.getUserName().toLowerCase()))) {
	      try {
	        writeCommand(uSub.getUserName(),newLeader);
	        System.out.println("Command change saved to DB...");
	        //refresh hashtable
					m_commands.put(uSub.getUserName().toLowerCase(), newLeader.toLowerCase());
	      } catch (Exception e) {
	        fldStatus.setText(e.getMessage());
	        return;
	      }
      }
      //if the command hashtable still includes the selected leader, we are still alright
      //otherwise, we have promoted ourself to a lower level
      if (m_commands.containsValue(leader.getUserName().toLowerCase())) {
	      getSubordinateNames();
				showLeaderPanel();
	      ldrCbSubordinate.setSelectedItem(sub);
      } else {
        hideAllPanels();
      }
    } else if(evt.getSource() == ldrBtnRankSave) {
      EVRUser leader = new EVRUser();
      if (!m_user.getAllegience().equals("Admin") && !m_user.getAllegience().startsWith("Controller")) {
        leader = m_user;
      } else {
        if (map.selectedFleet != null) {
          String selLeader = map.selectedFleet.getCommander();
          leader = (EVRUser)m_users.get(selLeader.toLowerCase());
          if (leader == null) leader = m_user;
        } else {
          leader = m_user;
        }
      }
			if (!locked) locked = isLocked();
			if (locked) {
				new EVRMessageDialog("Cant do this in turn end mode",0,0,new Object[]{"ok"},"EVR");
				return;
			}
      String newRank = (String)ldrCbRanks.getSelectedItem();
      StringTokenizer st = new StringTokenizer(newRank,"-");
      String nameRank = st.nextToken().trim();
      Integer rankValue = (Integer)m_ranksTable.get(nameRank.toLowerCase(Locale.US));
      String subordinate = (String)ldrCbSubordinate.getSelectedItem();
      String ldr = (String)m_commands.get(subordinate.toLowerCase());

      String leaderRank = ((EVRUser)m_users.get(ldr.toLowerCase())).getRank();
      Integer leaderRankValue = (Integer)m_ranksTable.get(leaderRank.toLowerCase());

      if (rankValue.intValue() >= leaderRankValue.intValue()) {
        new EVRMessageDialog("Must be a rank lower than the subordinate's leader",0,0,new Object[]{"ok"},"Leader Display");
        return;
      }

      String controllerRank = leader.getRank();
      Integer controllerRankValue = (Integer)m_ranksTable.get(controllerRank.toLowerCase());

      if (rankValue.intValue() >= controllerRankValue.intValue()) {
        new EVRMessageDialog("Must be a rank lower than yours!",0,0,new Object[]{"ok"},"Leader Display");
        return;
      }

      EVRUser uSub = (EVRUser)m_users.get(subordinate.toLowerCase());
			uSub = getUser(uSub);
			m_users.put(uSub.getUserName().toLowerCase(),uSub);
      if (!nameRank.equalsIgnoreCase(uSub.getRank())) {
				String oldRank = uSub.getRank();
        try {
          uSub.setRank(nameRank.toUpperCase(Locale.US));
          writeUser(uSub,"RANKCHG");
          System.out.println(uSub.getUserName()+" saved to DB...");
        } catch (Exception eeee) {
          fldStatus.setText(eeee.getMessage());
          uSub.setRank(oldRank);
          return;
        }
      }
      showLeaderPanel();
      ldrCbSubordinate.setSelectedItem(subordinate);

    } else if(evt.getSource() == fCbOrders) {
      if (map.selectedFleet!=null) {
        String ord = (String)fCbOrders.getSelectedItem();
        String orders = getOrderCode(ord);
        if (!map.selectedFleet.getOrders().equals(orders)) {
          if(orders.equals(EVRConstants.O_ADRIFT1) || orders.equals(EVRConstants.O_ADRIFT2) || orders.equals(EVRConstants.O_INCOMING) || orders.equals(EVRConstants.O_PLANET)) {
          	new EVRMessageDialog("Cannot assign a fleet those orders!",0,0,new Object[]{"ok"},"Fleet Display");
						fCbOrders.setSelectedItem(getOrderDescription(map.selectedFleet.getOrders()));
          } else if (orders.equals(EVRConstants.O_INTERDICTION) && !map.selectedFleet.isGrav()) {
						new EVRMessageDialog("Fleet is not grav capable!",0,0,new Object[]{"ok"},"Fleet Display");
						fCbOrders.setSelectedItem(getOrderDescription(map.selectedFleet.getOrders()));
          } else if (orders.equals(EVRConstants.O_HYPERSPACE)) {   //hyper
						int maxSpd = getMaxSpeed(map.selectedFleet);
						if (maxSpd <= 1) {
							new EVRMessageDialog("Fleet is not hyper capable!",0,0,new Object[]{"ok"},"Fleet Display");
							if (map.selectedFleet.getOrders().equals(EVRConstants.O_HYPERSPACE)) {
                fCbOrders.setSelectedItem("Patrol");
              } else {
								fCbOrders.setSelectedItem(getOrderDescription(map.selectedFleet.getOrders()));
              }
              sldLightspeed.setEnabled(false);
              sldLightspeed.setValue(0);
              if (map.selectedFleet.getCurrentSpeed() != 0) {
                map.selectedFleet.setCurrentSpeed(0);
              }
						} else {
              //re-enable slider
              sldLightspeed.setEnabled(true);
              map.selectedFleet.setOrders(orders);
           }
          } else if (orders.equals(EVRConstants.O_PATROL)) {
						int maxSpd = getMaxSpeed(map.selectedFleet);
						if (maxSpd < 1) {
              sldLightspeed.setEnabled(false);
              sldLightspeed.setValue(0);
              if (map.selectedFleet.getCurrentSpeed() != 0) {
                map.selectedFleet.setCurrentSpeed(0);
              }
						} else {
              sldLightspeed.setEnabled(false);
              if (map.selectedFleet.getCurrentSpeed() > 1) {
                sldLightspeed.setValue(1);
                map.selectedFleet.setCurrentSpeed(1);
              }
           }
           map.selectedFleet.setOrders(orders);

          } else {
            map.selectedFleet.setOrders(orders);
            if (map.selectedFleet.getCurrentSpeed() > 0) {
               map.selectedFleet.setCurrentSpeed(0);
            }
            if (map.selectedFleet.getLocation().x != map.selectedFleet.getDestination().x
                || map.selectedFleet.getLocation().y != map.selectedFleet.getDestination().y) {
              map.selectedFleet.setDestination(map.selectedFleet.getLocation());
            }
          }
        }
      }

    } else if(evt.getSource() == bBtnContinue) {
			doBattleAction();

    } else if(evt.getSource() == ldrCbFaction) {
      EVRUser leader = new EVRUser();
      if (!m_user.getAllegience().equals("Admin") && !m_user.getAllegience().startsWith("Controller")) {
        leader = m_user;
      } else {
        if (map.selectedFleet != null) {
          String selLeader = map.selectedFleet.getCommander();
          leader = (EVRUser)m_users.get(selLeader.toLowerCase());
          if (leader == null) leader = m_user;
        } else {
          leader = m_user;
        }
      }

      int index = ldrCbFaction.getSelectedIndex();
      String allegience = (String)m_factions.elementAt(index);
      ldrCbRelation.setSelectedItem(getRelation(leader.getAllegience(),allegience));
      if (leader.getAllegience().equals("Admin")) {
        String nick = (String)m_nicks.get(allegience);
        if (nick == null) nick = "";
        ldrFldNickname.setText(nick);
        ldrFldRealname.setText(allegience);
        String oOpinion = (String)m_opinions.get(allegience);
        if (oOpinion == null) oOpinion = "0";
        ldrFldOpinion.setText(oOpinion);
      }

    } else if(evt.getSource() == ldrBtnNameSave) {
      EVRUser leader = new EVRUser();
      if (!m_user.getAllegience().equals("Admin") && !m_user.getAllegience().startsWith("Controller")) {
        leader = m_user;
      } else {
        if (map.selectedFleet != null) {
          String selLeader = map.selectedFleet.getCommander();
          leader = (EVRUser)m_users.get(selLeader.toLowerCase());
          if (leader == null) leader = m_user;
        } else {
          leader = m_user;
        }
      }

      if (leader.getAllegience().equals("Admin")) {
        int index = ldrCbFaction.getSelectedIndex();
        String allegience = (String)m_factions.elementAt(index);
        changeFactionName(allegience,ldrFldNickname.getText());
      } else {
        changeFactionName(leader.getAllegience(),ldrFldNickname.getText());
      }

    } else if(evt.getSource() == ldrBtnOpinionSave) {
      EVRUser leader = new EVRUser();
      if (m_user.getAllegience().equals("Admin")) {
        if (map.selectedFleet != null) {
          String selLeader = map.selectedFleet.getCommander();
          leader = (EVRUser)m_users.get(selLeader.toLowerCase());
          if (leader == null) leader = m_user;
        } else {
          leader = m_user;
        }
      } else {
        leader = m_user;
      }
      if (leader.getAllegience().equals("Admin")) {
        int index = ldrCbFaction.getSelectedIndex();
        String allegience = (String)m_factions.elementAt(index);
        editOpinion(allegience,ldrFldOpinion.getText(),true);
      }

    } else if(evt.getSource() == ldrBtnRelationSave) {
      editPolitics();

    } else if(evt.getSource() == evrTroopMenuItem) {
      hideAllPanels();
      showTroopPanel();

    } else if(evt.getSource() == evrScuttleMenuItem) {
      if (!locked) locked = isLocked();
			if (locked) {
				fldStatus.setText("CANNOT SCUTTLE IN TURN END MODE");
				return;
			}
			performShipScuttle();

    } else if(evt.getSource() == evrLeaderMenuItem) {
      hideAllPanels();
      showLeaderPanel();

    } else if(evt.getSource() == evrMissionMenuItem) {
      hideAllPanels();
      showMissionPanel();

    } else if(evt.getSource() == evrReportMenuItem) {
      hideAllPanels();
      showReportPanel();

    } else if(evt.getSource() == evrResourcesMenuItem) {
      if (map.resourceMode) {
        map.resourceMode = false;
      } else {
        map.resourceMode = true;
      }
      map.repaint();

    } else if(evt.getSource() == evrSupportRangeMenuItem) {
      if (map.supportRangeMode) {
        map.supportRangeMode = false;
      } else {
        map.supportRangeMode = true;
      }
      map.repaint();

		} else if(evt.getSource() == evrZoomInMenuItem) {
			map.zoomIn();
		} else if(evt.getSource() == evrZoomOutMenuItem) {
			map.zoomOut();

    } else if(evt.getSource() == evrIncreaseSearchSizeMenuItem) {
      if (m_detectionLength[m_detectionLevel] < 15000) {
        m_detectionLevel++;
      }
      map.repaint();
    } else if(evt.getSource() == evrDecreaseSearchSizeMenuItem) {
      if (m_detectionLength[m_detectionLevel] > 5) {
        m_detectionLevel--;
      }
      map.repaint();
    } else if(evt.getSource() == msgBtnSave) {
			if (m_user.getAllegience().equalsIgnoreCase("Admin")) {
				editMessage(m_inspectedAllegience);
			} else {
				editMessage(m_user.getAllegience());
			}
		} else if(evt.getSource() == msgBtnDelete) {
			try {
				if (m_user.getAllegience().equalsIgnoreCase("Admin")) {
					eraseAdminMessage(m_inspectedAllegience);
				} else {
					eraseAdminMessage(m_user.getAllegience());
				}
				msgMessage.setText("");
			} catch (Exception e) {
				System.out.println("Program erasing admin message");
				fldStatus.setText("Program erasing admin message");
			}
    } else if(evt.getSource() == rptBtnLeaderBoard) {
      createLeaderBoardFile();
    } else if(evt.getSource() == evrNPCModeMenuItem) {
      if (map.viewNPCMode) {
        map.viewNPCMode = false;
        map.viewAllegienceMode = false;
        map.viewAllegience = "";
        changePerspective("");
      } else {
        map.viewNPCMode = true;
        map.viewAllegienceMode = false;
        map.viewAllegience = "";
        changePerspective("NPC");
      }
      map.determineWorkLocations();

    } else if(evt.getSource() == evrAllegienceModeMenuItem) {
      if (map.viewAllegienceMode
          && (map.selectedFleet == null ||
          map.selectedFleet.getAllegience().equals(map.viewAllegience))) {  //handles picking empty space to turn OFF function
        map.viewNPCMode = false;
        map.viewAllegienceMode = false;
        map.viewAllegience = "";
        changePerspective("");
      } else {
        if (map.selectedFleet != null) {  //picking an empty space doesn't change allegience
          map.viewNPCMode = false;
          map.viewAllegienceMode = true;
          map.viewAllegience = map.selectedFleet.getAllegience();        
          changePerspective(map.viewAllegience);
        }
      }
      map.determineWorkLocations();
    } else if(evt.getSource() == evrDumpTradeGoodsItem) {
			if (!locked) locked = isLocked();
			if (locked) {
				fldStatus.setText("CANNOT DUMP TRADE IN TURN END MODE");
				return;
			}
      performDumpTradeGoods();

		} else if(evt.getSource() == evrRefreshTreeMenuItem) {
			createNodes();
			
		} else if(evt.getSource() == aCbAction) {
			String action = (String)aCbAction.getSelectedItem();
			if(action.equals("Travel")) {
				aLblDetails.setText("Coord(XX,YY) or PLNT");
			} else if(action.equals("Load")) {
				aLblDetails.setText("Trade FLEET will load");
			} else if(action.equals("Unload")) {
				aLblDetails.setText("Trade FLEET will unload");
			}
		} else if(evt.getSource() == aBtnClose) {
			hideAllPanels();
		} else if(evt.getSource() == aBtnSave) {
			constructRouteString(map.selectedFleet.getID(),m_route);
		} else if(evt.getSource() == aBtnLastAdd) {
			if(!m_lastRoute.equals("")) {
				int comma = 0;
				StringTokenizer st2 = new StringTokenizer(m_lastRoute, ";");
				while(st2.hasMoreTokens()) {
					String step = st2.nextToken();
					boolean pt = (step.indexOf(",") > -1);
					if(pt) {
						comma = step.indexOf(",");
						int x = Integer.parseInt(step.substring(0,comma));
						int y = Integer.parseInt(step.substring(comma+1));
						m_route.addElement(new Point(x,y));
					} else {
						int amount = Integer.parseInt(step);
						m_route.addElement(new Integer(amount));
					}
				}
				try {
					writeRoute(map.selectedFleet.getID(),m_route);
					System.out.println("ROUTE FOR FLEET "+map.selectedFleet.getID()+" saved to DB...");
				} catch (Exception e) {
					fldStatus.setText(e.getMessage());
					return;
				}
				m_routes.put(map.selectedFleet.getID(),m_route);
				showAutoTradePanel();
			}
    } else if(evt.getSource() == aBtnSimpleAdd) {
      String action = (String)aCbSimpleRoute.getSelectedItem();
      String sAmount = aFldSimpleDetailsAmt.getText().trim();
			String sFrom = aFldSimpleDetailsFrom.getText().trim();
			String sTo = aFldSimpleDetailsTo.getText().trim();
      boolean usingPlanetNames = false;
      Vector planets = new Vector();
			int amount = 0;
			try {
				amount = Integer.parseInt(sAmount);
			} catch (Exception e) {
        new EVRMessageDialog("trade amount must be an integer",0,0,new Object[]{"ok"},"AutoTrade Display");
        return;
      }
			if (amount < 0) {
				new EVRMessageDialog("trade amount must be a positive number",0,0,new Object[]{"ok"},"AutoTrade Display");
        return;
			}
			Point fromLoc = null;
			StringTokenizer st = new StringTokenizer(sFrom,",");
			if (st.countTokens() != 2) {  //planet name used?
				Enumeration planetEnum = getVisibleFleets().elements();
				while (planetEnum.hasMoreElements()) {
					EVRFleet f = (EVRFleet)planetEnum.nextElement();
					if (f.getOrders().equals(EVRConstants.O_PLANET))  {
						Enumeration pEnum = f.getUnits().elements();
						while (pEnum.hasMoreElements()) {
							EVRUnit u = (EVRUnit)pEnum.nextElement();
							if (u.getType().equals("PLNT")) {
								String name = u.getName().trim();
									if (!sFrom.startsWith("PERM:")) {
										if(name.startsWith("PERM:")) {
											name = name.substring("PERM:".length());
										}
										if (name.equalsIgnoreCase(sFrom)) {
											if (m_user.getAllegience().equalsIgnoreCase("Admin")) {
												planets.addElement(f);
											}
											usingPlanetNames = true;
											fromLoc = f.getLocation();
											break;
										}
									} else {
										if (name.equalsIgnoreCase(sFrom)) {
											if (m_user.getAllegience().equalsIgnoreCase("Admin")) {
												planets.addElement(f);
											}
											usingPlanetNames = true;
											fromLoc = f.getLocation();
											break;
										}
									}
							}
						}
						if (fromLoc != null) break;
					}
				}
				if (fromLoc == null) {
					new EVRMessageDialog("Could not find match for the FROM planet name!",0,0,new Object[]{"ok"},"AutoTrade Display");
					return;
				}
			} else {  //use the xy's
				int x = 0;
				int y = 0;
				try {
					x = Integer.parseInt(st.nextToken());
					y = Integer.parseInt(st.nextToken());
				} catch (Exception e) {
					new EVRMessageDialog("Coordinates for FROM must be numbers",0,0,new Object[]{"ok"},"AutoTrade Display");
					return;
				}
				fromLoc = new Point(x,y);
			}
			Point toLoc = null;
			st = new StringTokenizer(sTo,",");
			if (st.countTokens() != 2) {  //planet name used?
				Enumeration planetEnum = getVisibleFleets().elements();
				while (planetEnum.hasMoreElements()) {
					EVRFleet f = (EVRFleet)planetEnum.nextElement();
					if (f.getOrders().equals(EVRConstants.O_PLANET))  {
						Enumeration pEnum = f.getUnits().elements();
						while (pEnum.hasMoreElements()) {
							EVRUnit u = (EVRUnit)pEnum.nextElement();
							if (u.getType().equals("PLNT")) {
								String name = u.getName().trim();
								if (!sTo.startsWith("PERM:")) {
									if(name.startsWith("PERM:")) {
										name = name.substring("PERM:".length());
									}
									if (name.equalsIgnoreCase(sTo)) {
										if (m_user.getAllegience().equalsIgnoreCase("Admin")) {
											planets.addElement(f);
										}
										usingPlanetNames = true;
										toLoc = f.getLocation();
										break;
									}
								} else {
									if (name.equalsIgnoreCase(sTo)) {
										if (m_user.getAllegience().equalsIgnoreCase("Admin")) {
											planets.addElement(f);
										}
										usingPlanetNames = true;
										toLoc = f.getLocation();
										break;
									}
								}
							}
						}
						if (toLoc != null) break;
					}
				}
				if (toLoc == null) {
					new EVRMessageDialog("Could not find match for the TO planet name!",0,0,new Object[]{"ok"},"AutoTrade Display");
					return;
				}
			} else {  //use the xy's
				int x = 0;
				int y = 0;
				try {
					x = Integer.parseInt(st.nextToken());
					y = Integer.parseInt(st.nextToken());
				} catch (Exception e) {
					new EVRMessageDialog("Coordinates for TO must be numbers",0,0,new Object[]{"ok"},"AutoTrade Display");
					return;
				}
				toLoc = new Point(x,y);
			}

      if(action.equals(ONE_SIDED_ROUTE)) {
        m_route.addElement(new Integer(amount));
        m_route.addElement(toLoc);
        m_route.addElement(new Integer(0 - amount));
        m_route.addElement(fromLoc);
      } else if(action.equals(TWO_SIDED_ROUTE)) {
        //travel to dest1
        m_route.addElement(new Integer(amount));
        m_route.addElement(toLoc);
        //unload
        m_route.addElement(new Integer(0 - amount));
        //load
        m_route.addElement(new Integer(amount));
        //travel to dest2
        m_route.addElement(fromLoc);
        //unload
        m_route.addElement(new Integer(0 - amount));
      }
			try {
				writeRoute(map.selectedFleet.getID(),m_route);
				System.out.println("ROUTE FOR FLEET "+map.selectedFleet.getID()+" saved to DB...");
			} catch (Exception e) {
				fldStatus.setText(e.getMessage());
				return;
			}
      if (m_user.getAllegience().equalsIgnoreCase("Admin") && usingPlanetNames
          && planets.size() > 1) {
        //set a NAP between the two planets' factions where they have no relation yet
        EVRFleet flt1 = (EVRFleet)planets.elementAt(0);
        EVRFleet flt2 = (EVRFleet)planets.elementAt(1);
        String rel1 = getRelation(flt1.getAllegience(),flt2.getAllegience());
        String rel2 = getRelation(flt2.getAllegience(),flt1.getAllegience());
        if (rel1.equals("None") && flt1.getAllegience().endsWith("N")) {
          try {
            writePolitics(getController(flt1.getAllegience()),getController(flt2.getAllegience()),"NAP");
            m_politics.put(getController(flt1.getAllegience()) +";"+getController(flt2.getAllegience()),"NAP");
          } catch (Exception e) {
            fldStatus.setText(e.getMessage());
            return;
          }
        }
        if (rel2.equals("None") && flt2.getAllegience().endsWith("N")) {
          try {
            writePolitics(getController(flt2.getAllegience()),getController(flt1.getAllegience()),"NAP");
            m_politics.put(getController(flt2.getAllegience()) +";"+getController(flt1.getAllegience()),"NAP");
          } catch (Exception e) {
            fldStatus.setText(e.getMessage());
            return;
          }
        }
      }
			m_routes.put(map.selectedFleet.getID(),m_route);
			showAutoTradePanel();
		} else if(evt.getSource() == aBtnAdd) {
			String action = (String)aCbAction.getSelectedItem();
			String details = aFldDetails.getText().trim();
			if(action.equals("Travel")) {
				StringTokenizer st = new StringTokenizer(details,",");
				if (st.countTokens() != 2) {  //planet name used?
					Point loc = null;
					Enumeration planetEnum = getVisibleFleets().elements();
					while (planetEnum.hasMoreElements()) {
						EVRFleet f = (EVRFleet)planetEnum.nextElement();
						if (f.getOrders().equals(EVRConstants.O_PLANET))  {
							Enumeration pEnum = f.getUnits().elements();
							while (pEnum.hasMoreElements()) {
								EVRUnit u = (EVRUnit)pEnum.nextElement();
								if (u.getType().equals("PLNT")) {
									String name = u.getName().trim();
									if (!details.startsWith("PERM:")) {
										if(name.startsWith("PERM:")) {
											name = name.substring("PERM:".length());
										}
										if (name.equalsIgnoreCase(details)) {
											loc = f.getLocation();
											break;
										}
									} else {
										if (name.equalsIgnoreCase(details)) {
											loc = f.getLocation();
											break;
										}
									}
								}
							}
							if (loc != null) break;
						}
					}
					if (loc == null) {
						new EVRMessageDialog("Could not find match for that planet name!",0,0,new Object[]{"ok"},"AutoTrade Display");
						return;
					} else {
						m_route.addElement(loc);
					}
				} else {  //use the xy's
					int x = 0;
					int y = 0;
					try {
						x = Integer.parseInt(st.nextToken());
						y = Integer.parseInt(st.nextToken());
					} catch (Exception e) {
						new EVRMessageDialog("Coordinates must be numbers",0,0,new Object[]{"ok"},"AutoTrade Display");
						return;
					}
					Point dest = new Point(x,y);
					m_route.addElement(dest);
				}
				try {
					writeRoute(map.selectedFleet.getID(),m_route);
					System.out.println("ROUTE FOR FLEET "+map.selectedFleet.getID()+" saved to DB...");
				} catch (Exception e) {
					fldStatus.setText(e.getMessage());
					return;
				}
				m_routes.put(map.selectedFleet.getID(),m_route);
				showAutoTradePanel();
			} else if(action.equals("Unload")) {
				int amount = 0;
				try {
					amount = Integer.parseInt(aFldDetails.getText());
				} catch (Exception e) {
          new EVRMessageDialog("trade amount must be an integer",0,0,new Object[]{"ok"},"AutoTrade Display");
          return;
        }
				if (amount < 0) {
					new EVRMessageDialog("trade amount must be a positive number",0,0,new Object[]{"ok"},"AutoTrade Display");
          return;
				}
				int realamount = 0 - amount;
				m_route.addElement(new Integer(realamount));
				try {
					writeRoute(map.selectedFleet.getID(),m_route);
					System.out.println("ROUTE FOR FLEET "+map.selectedFleet.getID()+" saved to DB...");
				} catch (Exception e) {
					fldStatus.setText(e.getMessage());
					return;
				}
				m_routes.put(map.selectedFleet.getID(),m_route);
				showAutoTradePanel();
			} else if(action.equals("Load")) {
				int amount = 0;
				try {
					amount = Integer.parseInt(aFldDetails.getText());
				} catch (Exception e) {
          new EVRMessageDialog("trade amount must be an integer",0,0,new Object[]{"ok"},"AutoTrade Display");
          return;
        }
				if (amount < 0) {
					new EVRMessageDialog("trade amount must be a positive number",0,0,new Object[]{"ok"},"AutoTrade Display");
          return;
				}
				m_route.addElement(new Integer(amount));
				try {
					writeRoute(map.selectedFleet.getID(),m_route);
					System.out.println("ROUTE FOR FLEET "+map.selectedFleet.getID()+" saved to DB...");
				} catch (Exception e) {
					fldStatus.setText(e.getMessage());
					return;
				}
				m_routes.put(map.selectedFleet.getID(),m_route);
				showAutoTradePanel();
			}
		} else if(evt.getSource() == aBtnClear) {
			try {
				writeRoute(map.selectedFleet.getID(),new Vector());
			} catch (Exception e) {
				fldStatus.setText(e.getMessage());
				return;
			}
			m_routes.remove(map.selectedFleet.getID());
			showAutoTradePanel();
		} else if(evt.getSource() == aBtnEditStep) {
			int step = 0;
			try {
				step = Integer.parseInt(aFldStep.getText());
			} catch (Exception e) {
        new EVRMessageDialog("step value must be a positive integer",0,0,new Object[]{"ok"},"AutoTrade Display");
        return;
      }
			if (step < 0) {
				new EVRMessageDialog("step value must be a positive integer",0,0,new Object[]{"ok"},"AutoTrade Display");
        return;
			}
			map.selectedFleet.setSpecialAmt(step);
			try {
				writeFleet(map.selectedFleet,"TRADESTEP");
      } catch (Exception dbe) {
        fldStatus.setText(dbe.getMessage());
        return;
      }
			m_syncTable.put(map.selectedFleet.getID(),map.selectedFleet.getDate());
		} else if(evt.getSource() == evrTradeRouteMenuItem) {
      hideAllPanels();
      if(map.selectedFleet!=null) {
				determineFleetType(map.selectedFleet);
				if (!map.selectedFleet.getOrders().equals(EVRConstants.O_PLANET)
						&& !map.selectedFleet.getOrders().equals(EVRConstants.O_INCOMING)) {
					if (map.selectedFleet.getAllegience().equals(m_user.getAllegience())
							|| m_user.getAllegience().equalsIgnoreCase("ADMIN")
							|| (m_user.getAllegience().startsWith("Controller")
							&& thisIsASubordinate(m_user.getUserName(),map.selectedFleet.getCommander()))) {
						showAutoTradePanel();
					}
				}
      }
    }
	}
	

	protected void addArmy()
	{
		EVRFleet flt = map.selectedFleet;
		// Allowed if the user commands the fleet (case-insensitive), has admin allegiance, or is a
		// Controller whose subordinate commands it. Because && binds tighter than ||, the
		// subordinate check applies only to Controllers.
		if(flt.getCommander().equalsIgnoreCase(m_user.getUserName()) 
			|| m_user.getAllegience().equalsIgnoreCase("admin")
			|| m_user.getAllegience().startsWith("Controller") && thisIsASubordinate(m_user.getUserName(), flt.getCommander()))
		{
			EVRFleet newFleet = new EVRFleet();
			
			newFleet.setName("--New Army--");
			newFleet.setAllegience(flt.getAllegience());
			newFleet.setCommander(flt.getCommander());
			// The new fleet starts stationary, with its destination equal to its current location.
			newFleet.setCurrentSpeed(0);

			newFleet.setLocation(flt.getLocation());
			newFleet.setDestination(newFleet.getLocation());
			newFleet.setOrders(EVRConstants.O_PATROL);

			EVRUnit newArmy = new EVRUnit();
			newArmy.setName(" ");
			newArmy.setType("ARMY");

			newFleet.addUnit(newArmy);

			// Child 0 of the unit node is the own-side branch and child 1 the enemy branch. The
			// new fleet node is appended as the last child of branch 0.
			DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode)treeModel.getChild(unitNode, 0);
			
			DefaultMutableTreeNode newFleetNode = new DefaultMutableTreeNode();
			newFleetNode.setUserObject(newFleet);
			treeModel.insertNodeInto(newFleetNode, typeNode, typeNode.getChildCount());
		
			DefaultMutableTreeNode newArmyNode = new DefaultMutableTreeNode();
			newArmyNode.setUserObject(newArmy);
			treeModel.insertNodeInto(newArmyNode, newFleetNode, newFleetNode.getChildCount());

			addMyFleet(newFleet);
		
			try
			{ 
				writeFleet(newFleet, "NEWARMY");
			}
			catch (Exception e)
			{
				fldStatus.setText(e.getMessage());
				return;
			}		

		  // The sync entry (fleet ID to date) is recorded only after the write succeeds. On
		  // failure the status field shows the error and the fleet stays in the tree and in
		  // m_myFleets with no sync entry.
		  m_syncTable.put(newFleet.getID(),newFleet.getDate());
			
		}
	}

	private void addEnemyFleet(EVRFleet flt)
	{
		// The my, friendly and enemy lists are kept mutually exclusive. Adding to one removes the
		// fleet from the other two.
		deleteFriendlyFleet(flt);
		deleteMyFleet(flt);
		if (!m_enemyFleets.contains(flt)) m_enemyFleets.addElement(flt);
		map.repaint();
	}

	protected void addFleet()
	{
		EVRFleet flt = map.selectedFleet;
		if(flt.getCommander().equalsIgnoreCase(m_user.getUserName()) 
			|| m_user.getAllegience().equalsIgnoreCase("admin")
			|| m_user.getAllegience().startsWith("Controller") && thisIsASubordinate(m_user.getUserName(), flt.getCommander()))
		{
			EVRFleet newFleet = new EVRFleet();
			
			newFleet.setName("--New Fleet--");
			newFleet.setAllegience(flt.getAllegience());
			newFleet.setCommander(flt.getCommander());
			newFleet.setCurrentSpeed(0);
			newFleet.setLocation(flt.getLocation());
			newFleet.setDestination(newFleet.getLocation());
			newFleet.setOrders(EVRConstants.O_PATROL);

			DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode)treeModel.getChild(unitNode, 0);
			
			DefaultMutableTreeNode newFleetNode = new DefaultMutableTreeNode();
			newFleetNode.setUserObject(newFleet);
			treeModel.insertNodeInto(newFleetNode, typeNode, typeNode.getChildCount());
		
			addMyFleet(newFleet);
	
		}
	}


	private void addFleetNode(EVRFleet fleet)
	{
		boolean toEnemy = false;
		String commander = fleet.getCommander();
		// A fleet goes under the enemy branch when its allegiance differs from the user's. An
		// ADMIN user files every fleet under the own-side branch.
		if (!fleet.getAllegience().equalsIgnoreCase(m_user.getAllegience())  && !m_user.getAllegience().equalsIgnoreCase("ADMIN")) toEnemy = true;
		DefaultMutableTreeNode typeNode = null;
		if (toEnemy) typeNode = (DefaultMutableTreeNode)treeModel.getChild(unitNode, 1);
		else typeNode = (DefaultMutableTreeNode)treeModel.getChild(unitNode, 0);
		Enumeration enumeration = typeNode.children();
		while (enumeration.hasMoreElements())
		{
			DefaultMutableTreeNode comNode = (DefaultMutableTreeNode)enumeration.nextElement();
			Object com = comNode.getUserObject();
			// Only a child holding its commander name as a String can match; fleet nodes are
			// passed over. If no commander node matches, the fleet is not added to the tree at all.
			if (com instanceof String && ((String)com).equalsIgnoreCase(commander))
			{
				DefaultMutableTreeNode newFleetNode = new DefaultMutableTreeNode();
				newFleetNode.setUserObject(fleet);
				treeModel.insertNodeInto(newFleetNode, comNode, comNode.getChildCount());
				break;
			}
		}
	}



	private void addFriendlyFleet(EVRFleet flt)
	{
		deleteMyFleet(flt);
		deleteEnemyFleet(flt);
		if (!m_friendlyFleets.contains(flt)) m_friendlyFleets.addElement(flt);
			// A friendly fleet that is a subordinate's, the commander's or a sister's also joins
			// the chain of command and becomes visible.
			if (thisIsASubordinate(m_user.getUserName(), flt.getCommander()) || thisIsCommander(flt.getCommander(), m_user.getUserName()) || thisIsASister(m_user.getUserName(), flt.getCommander()))
		{
			if (!m_chainOfCommandFleets.contains(flt)) m_chainOfCommandFleets.addElement(flt);
			addVisibleFleet(flt);
		}		
		map.repaint();
	}

	protected void addMyFleet(EVRFleet flt)
	{
		deleteFriendlyFleet(flt);
		deleteEnemyFleet(flt);
		if (!m_myFleets.contains(flt))
		{
			m_myFleets.addElement(flt);
		}
		// The user's own fleets are always in the chain of command and visible.
		if (!m_chainOfCommandFleets.contains(flt)) m_chainOfCommandFleets.addElement(flt);
		addVisibleFleet(flt);
		map.repaint();

	}




	private void addToMission()
	{
		int plyr = 100;
		try
		{
			plyr = Integer.parseInt(mFldSide.getText());
		}
		catch(Exception e)
		{
			new EVRMessageDialog("Player number incorrect.  Must be from 0 - 7", 0, 0, new Object[] {"ok"}, "Mission Generator");
			return;
		}

		String type = mFldType.getText();
		if(type.equalsIgnoreCase("PLNT") || type.equalsIgnoreCase("ARMY") || type.equalsIgnoreCase("PSHLD") || type.equalsIgnoreCase("SHPYD") || type.equalsIgnoreCase("RFNRY") || type.equalsIgnoreCase("ION") || type.equalsIgnoreCase("DEPOT") || type.equalsIgnoreCase("LDR"))
		{
			new EVRMessageDialog("Cant put that type of unit in a mission", 0, 0, new Object[] {"ok"}, "Mission Generator");
			return;
		}

		String placement = mFldWhere.getText().toLowerCase();

		int numOf = 0;
		try
		{
			numOf = Integer.parseInt(mFldNum.getText());
		}
		catch(Exception e)
		{
			new EVRMessageDialog("# of ship incorrect.  Must be a number", 0, 0, new Object[] {"ok"}, "Mission Generator");
			return;
		}

		// The type must map to an entry in m_HWTypes, looked up in upper case, or nothing is
		// recorded.
		String hwType = (String)m_HWTypes.get(type.toUpperCase());
		if(hwType == null)
		{
			new EVRMessageDialog("Cannot find a HW match for " + type, 0, 0, new Object[] {"ok"}, "Mission Generator");
			return;
		}

		// A player number at or past the end appends a new player at the end with the typed
		// placement. For example, with 3 players, entering 7 stores the new player as player 3. An
		// existing player keeps its stored placement and ignores the typed one.
		if(plyr >= m_players.size())
		{
			plyr = m_players.size();
			if(!placement.startsWith("n") && !placement.startsWith("s") && !placement.startsWith("e") && !placement.startsWith("w"))
			{
				new EVRMessageDialog("You must give a location:  N, S, E, or W", 0, 0, new Object[] {"ok"}, "Mission Generator");
				return;
			}
			m_players.insertElementAt(placement, plyr);
		}
		else
			placement = (String)m_players.elementAt(plyr);

		// The first letter of the placement picks the side. Anything other than e, w or n falls
		// through to south.
		Hashtable side = null;
		if(placement.startsWith("e"))
			side = eastForces;
		else if(placement.startsWith("w"))
			side = westForces;
		else if(placement.startsWith("n"))
			side = northForces;
		else
			side = southForces;

		// Forces are keyed by player number as a string, then by upper-case type. Counts are kept
		// as decimal strings and summed on repeat, so "5" plus 3 becomes "8".
		String playerNum = "" + plyr;
		Hashtable playerForces = (Hashtable)side.get(playerNum);
		if(playerForces == null)
		{
			playerForces = new Hashtable();
			side.put(playerNum, playerForces);
			playerForces.put(type.toUpperCase(), "" + numOf);
		}
		else
		{
			String curAmt = (String)playerForces.get(type.toUpperCase());
			if (curAmt == null) playerForces.put(type.toUpperCase(), "" + numOf);
			else
			{
				int curNum = Integer.parseInt(curAmt);
				curNum += numOf;
				playerForces.put(type.toUpperCase(), "" + curNum);
			}
		}
	}




	protected void addUnknownFleet(EVRFleet flt)
	{
		if (!m_unknownFleets.contains(flt)) m_unknownFleets.addElement(flt);
		map.repaint();
	}


	protected void addVisibleFleet(EVRFleet flt)
	{
		if (!m_visibleFleets.contains(flt)) m_visibleFleets.addElement(flt);
		map.repaint();
	}


	
	private void changeCraftName(String name)
	{
		EVRUnit crft = (EVRUnit)m_selectedObject;
		// A craft sits two levels below its fleet: craft, then parent unit, then fleet.
		EVRFleet fleet = (EVRFleet)((EVRUnit)crft.getParent()).getParent();
		if(!fleet.getCommander().equalsIgnoreCase(m_user.getUserName()) 
			&& !m_user.getAllegience().equalsIgnoreCase("admin")
			&& !(m_user.getAllegience().startsWith("Controller") && thisIsASubordinate(m_user.getUserName(), fleet.getCommander())))
		{
			fldStatus.setText("NAME CHANGE FAILED:  You can only change the name of units under your command, sir.");
		}
		else if (name.indexOf("|") != -1 || name.indexOf("^") != -1 || name.indexOf("=") != -1 || name.indexOf(";") != -1 || name.indexOf("&") != -1)
		{
			fldStatus.setText("NAME CHANGE FAILED:  You are using an illegal character in a name, silly.");
		}
		else
			crft.setName(name);
	}




	private void changeFactionName(String name)
	{
		if (name.indexOf("=") != -1 || name.indexOf("&") != -1 || name.indexOf(";") != -1)
		{
			new EVRMessageDialog("Illegal name! Check for special characters", 0, 0, new Object[] {"ok"}, "Faction Name Change");
		}
		else
		{
			m_nicks.put(m_user.getAllegience(),name);
			try
			{
				writeNickname(m_user.getAllegience(),name);
			}
			catch (Exception e)
			{
				new EVRMessageDialog("Problem writing nickname", 0, 0, new Object[] {"ok"}, "Leader Display");
			}
		}
	}



	private void changeFactionName(String allegience, String name)
	{
		if (name.indexOf("=") != -1 || name.indexOf("&") != -1 || name.indexOf(";") != -1)
		{
			new EVRMessageDialog("Illegal name! Check for special characters", 0, 0, new Object[] {"ok"}, "Faction Name Change");
		}
		else
		{
			m_nicks.put(allegience,name);
			try
			{
				writeNickname(allegience,name);
			}
			catch (Exception e)
			{
				new EVRMessageDialog("Problem writing nickname", 0, 0, new Object[] {"ok"}, "Leader Display");
			}
		}
	}



	private void changeFleetName(String name)
	{
		if(!((EVRFleet)m_selectedObject).getCommander().equalsIgnoreCase(m_user.getUserName()) 
			&& !m_user.getAllegience().equalsIgnoreCase("admin")
			&& !(m_user.getAllegience().startsWith("Controller") && thisIsASubordinate(m_user.getUserName(), ((EVRFleet)m_selectedObject).getCommander())))
		{
			fldStatus.setText("NAME CHANGE FAILED:  You can only change the name of units under your command, sir.");
		}
		else if (name.indexOf("|") != -1 || name.indexOf("^") != -1 || name.indexOf("=") != -1 || name.indexOf(";") != -1 || name.indexOf("&") != -1)
		{
			fldStatus.setText("NAME CHANGE FAILED:  You are using an illegal character in a name, silly.");
		}
		else
		{
			// Names starting with "PERM:" are left unchanged without any message.
			if (!((EVRFleet)m_selectedObject).getName().startsWith("PERM:")) ((EVRFleet)m_selectedObject).setName(name);
		}

	}



	/**
	 * This rebuilds only the perspective lists from scratch for the given viewer. The my, friendly
	 * and enemy lists are untouched.
	 */
	public void changePerspective(String viewer)
	{
		m_chainOfCommandFleets = new Vector();
		m_visibleFleets = new Vector();
		m_unknownFleets = new Vector();
		determineVisibleFleets(viewer);
		determineVisibleResources(viewer);
	}



	/******************POLITICS *******************/
	private void changePolitics(Vector units, String newRelation)
	{
		// This normalises the relation to its canonical spelling. Any other value becomes "" and
		// yields only the "Invalid Relation" summary.
		if (newRelation.equalsIgnoreCase("None")) newRelation = "None";
		else if (newRelation.equalsIgnoreCase("NAP")) newRelation = "NAP";
		else if (newRelation.equalsIgnoreCase("Ally")) newRelation = "Ally";
		else newRelation = "";

		Vector affectedFactions = new Vector();
		StringBuffer summaryText = new StringBuffer("");
		Enumeration enumeration = units.elements();
		while (enumeration.hasMoreElements())
		{
			Object obj = enumeration.nextElement();
			String allegience = "";
			if (obj instanceof EVRFleet) allegience = ((EVRFleet)obj).getAllegience();
			else if (obj instanceof EVRUnit) allegience = ((EVRUnit)obj).getFleet().getAllegience();
			
			// Factions are de-duplicated. An element that is neither a fleet nor a unit
			// contributes the empty allegiance "".
			if (!affectedFactions.contains(allegience)) affectedFactions.addElement(allegience);
		}


		if (!newRelation.equals(""))
		{
			enumeration = affectedFactions.elements();
			while (enumeration.hasMoreElements())
			{
				String alleg = (String)enumeration.nextElement();
				Enumeration enum2 = affectedFactions.elements();
				while (enum2.hasMoreElements())
				{
					String alleg2 = (String)enum2.nextElement();
					// Every ordered pair is handled, so both "A;B" and "B;A" get written and
					// cached, and only when the relation actually changes. A write failure returns
					// at once, after earlier pairs are already written and cached and without
					// updating the summary.
					if (!alleg.equals(alleg2))
					{
						String rel = getRelation(alleg, alleg2);
						if (!rel.equals(newRelation))
						{
							try
							{
								writePolitics(getController(alleg),getController(alleg2),newRelation);
								summaryText.append(alleg+" vs "+alleg2+" now "+newRelation+"\n");
								m_politics.put(getController(alleg)+";"+getController(alleg2),newRelation);
							}
							catch (Exception e)
							{
								new EVRMessageDialog("Problem writing politics", 0, 0, new Object[] {"ok"}, "Battle Display");
								return;
							}
						
						}
					}
				}
			}
		}
		else
		{
			summaryText.append("Invalid Relation\n");
		}
		bInstructions.setText(summaryText.toString());
		bInstructions.getCaret().setDot(0);
	}

	



	private void changeShipName(String name)
	{
		EVRFleet fleet = (EVRFleet)((EVRUnit)m_selectedObject).getParent();
		if(!fleet.getCommander().equalsIgnoreCase(m_user.getUserName()) 
			&& !m_user.getAllegience().equalsIgnoreCase("admin")
			&& !(m_user.getAllegience().startsWith("Controller") && thisIsASubordinate(m_user.getUserName(), fleet.getCommander())))
		{
			fldStatus.setText("NAME CHANGE FAILED:  You can only change the name of units under your command, sir.");
		}
		else if (name.indexOf("|") != -1 || name.indexOf("^") != -1 || name.indexOf("=") != -1 || name.indexOf(";") != -1 || name.indexOf("&") != -1)
		{
			fldStatus.setText("NAME CHANGE FAILED:  You are using an illegal character in a name, silly.");
		}
		else
		{
			if (!((EVRUnit)m_selectedObject).getName().startsWith("PERM:")) ((EVRUnit)m_selectedObject).setName(name);
		}
	}




	/**
	 * This empties every fleet list and drops both the map selection and the purchased fleet.
	 */
	public void clearFleets()
	{
		m_myFleets.clear();
		m_friendlyFleets.clear();
		m_enemyFleets.clear();
		m_chainOfCommandFleets.clear();
		m_visibleFleets.clear();
		m_unknownFleets.clear();
		map.selectedFleet = null;
		m_purchasedFleet = null;
	}








	/***************************** Construction Strings ************************/

	private String constructBattlesString(Hashtable battles)
	{
		String mainString = "";
		Enumeration enumeration = battles.keys();
		while (enumeration.hasMoreElements())
		{
			// Keys are joined with ';', so "a" and "b" give "a;b" and an empty table gives "".
			// Order follows Hashtable enumeration, not insertion.
			if (!mainString.equals("")) mainString = mainString+";";
			mainString = mainString + (String)enumeration.nextElement();
		}
		return mainString;
	}

	private String constructCommandsString(Hashtable table)
	{
		String mainString = "";
		Enumeration enumeration = table.keys();
		while(enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			String value = (String)table.get(key);
			// One "sub=...&ldr=..." line per table entry, each ending in a newline.
			mainString = mainString+"sub="+key+"&ldr="+value+"\n";
		}
		return mainString;
	}

	private String constructCommandString(String sub, String ldr)
	{
		// Both names are lower-cased before sending.
		String mainString = "sub="+sub.toLowerCase()+"&"+"ldr="+ldr.toLowerCase();
		return mainString;
	}

	private String constructFleetString(EVRFleet fleet, String comment)
	{
		String mainString = "fid="+fleet.getID()+"&";

		// Empty name or commander is sent as a single space, so no field is blank, and booleans go
		// as 1 or 0. An example: "fleet=Alpha;bob;1;3;4;3;4;0;...".
		String fltString = "fleet="+(fleet.getName().equals("")?" ":fleet.getName())+";"+(fleet.getCommander().equals("") ? " " : fleet.getCommander())+";"+fleet.getOrders()+";"+fleet.getLocation().x+";"+fleet.getLocation().y+";"+fleet.getDestination().x+";"+fleet.getDestination().y+";"+fleet.getCurrentSpeed()+";"+fleet.getSpecialAmt()+";"+fleet.getSpecialAmt2()+";"+(fleet.isDetected() ? "1" : "0")+";"+(fleet.isInTransit() ? "1" : "0")+";"+(fleet.isGrav() ? "1" : "0")+";";

		String unitsString = "";
		unitsString = createFleetString(fleet);
		
		mainString = mainString + fltString + unitsString;
		// A non-empty comment is appended with exactly one ';' before it.
		if (!comment.equals(""))
		{
			if (mainString.endsWith(";"))
				mainString = mainString + comment;
			else
				mainString = mainString + ";" + comment;
		}
		return mainString;
	}

	private String constructMessageString(String faction, String msg)
	{
		String mainString = "faction="+faction+"&"+"msg="+msg;
		return mainString;
	}

	private String constructNicknamesString(Hashtable table)
	{
		String mainString = "";
		Enumeration enumeration = table.keys();
		while (enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			String value = (String)table.get(key);
			mainString = mainString + "faction="+key+"&nick="+value+"\n";
		}
		return mainString;
	}

	private String constructNicknameString(String faction, String nick)
	{
		String mainString = "faction="+faction+"&"+"nick="+nick;
		return mainString;
	}

	private String constructOpinionsString(Hashtable table)
	{
		String mainString = "";
		Enumeration enumeration = table.keys();
		while (enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			String value = (String)table.get(key);
			mainString = mainString + "faction="+key+"&rating="+value+"\n";
		}
		return mainString;
	}

	private String constructOpinionString(String faction, String opinion)
	{
		String mainString = "faction="+faction+"&"+"rating="+opinion;
		return mainString;
	}

	private String constructPoliticsString(String faction1, String faction2, String relation)
	{
		String mainString = "factions="+faction1+";"+faction2+"&"+"relation="+relation;
		return mainString;
	}

	private String constructPoliticsString(Hashtable table)
	{
		String mainString = "";
		Enumeration enumeration = table.keys();
		while (enumeration.hasMoreElements())
		{
			String factions = (String)enumeration.nextElement();
			String relation = (String)table.get(factions);
			mainString = mainString + "factions="+factions+"&relation="+relation+"\n";
		}
		return mainString;
	}

	private String constructResourcesString(Hashtable resources)
	{
		String mainString = "";
		Enumeration enumeration = resources.keys();
		while (enumeration.hasMoreElements())
		{
			String locString = (String)enumeration.nextElement();
			Hashtable res = (Hashtable)resources.get(locString);
			int amt = ((Integer)res.get("AMOUNT")).intValue();
			if (!mainString.equals("")) mainString = mainString+";";
			// Location and amount are joined with no separator, so "loc" with amount 12 gives
			// "loc12". Entries are separated by ';'.
			mainString = mainString + locString+amt;
		}
		return mainString;
	}


    /**
     * Builds one line per fleet from a table of fleet id to route Vector. Each call to
     * constructRouteString overwrites m_lastRoute, so it ends up holding the route of whichever
     * entry was enumerated last.
     */
    private String constructRoutesString(Hashtable table) {
        String mainString = "";
        // Each entry adds one "fid=...&route=..." line ending in "\n". An empty table gives "".
        // Lines follow Hashtable enumeration order, not insertion order.
        for(Enumeration enumeration = table.keys(); enumeration.hasMoreElements(); ) {
            String key = (String)enumeration.nextElement();
            Vector value = (Vector)table.get(key);
            mainString = mainString + constructRouteString(key, value) + "\n";
        }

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
                    (!fleet.getOrders().equals(EVRConstants.O_INCOMING))) {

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
            "Ship Kill",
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

	// --------------------------------------------------------------------------------------------

	private void createFleetEditPanel(Vector userNames) {
		// Builds the fleet editor, which starts hidden. It uses a null layout: every child sits at
		// fixed pixel bounds on the label from getBackgroundLabel, so moving a field means editing
		// its bounds and its neighbours' bounds by hand.
		final Font myFont = new Font("SansSerif", Font.PLAIN, 11);
		final Font myFont2 = new Font("Arial Bold", Font.BOLD, 11);
	
    pnlFleetEdit = new JPanel();
		pnlFleetEdit.setLayout(null);
		pnlFleetEdit.setBounds(300,175,200,305);
		pnlFleetEdit.setBorder(BorderFactory.createLineBorder(new Color(29,73,141)));

		JLabel lblBackground = getBackgroundLabel(pnlFleetEdit); 

		JLabel lblNameEdit = new JLabel();
		lblNameEdit.setBounds(5,5,50,20);
		lblNameEdit.setLayout(null);
		lblNameEdit.setFont(myFont);
		lblNameEdit.setText("NAME");
		lblBackground.add(lblNameEdit);

		fldName = new JTextField();
		fldName.setBounds(55,5,140,20);
		fldName.setFont(myFont);
		lblBackground.add(fldName);

		JLabel lblCommanderEdit = new JLabel();
		lblCommanderEdit.setBounds(5,25,50,15);
		lblCommanderEdit.setLayout(null);
		lblCommanderEdit.setFont(myFont);
		lblCommanderEdit.setText("LDR");
		lblBackground.add(lblCommanderEdit);

		cbUser = new JComboBox<>(userNames);				
		cbUser.setBounds(55,20,140,20);
		cbUser.setFont(myFont);
		cbUser.setUI(new EVRMetalComboBoxUI());
		// The renderer is given the width after setBounds. If it were built before setBounds,
		// getWidth() would return 0.
		cbUser.setRenderer(new EVRComboBoxCellRenderer(cbUser.getWidth()));
		lblBackground.add(cbUser);

		JLabel lblLocationEdit = new JLabel();
		lblLocationEdit.setBounds(5,45,50,15);
		lblLocationEdit.setLayout(null);
		lblLocationEdit.setFont(myFont);
		lblLocationEdit.setText("LOC:");
		lblBackground.add(lblLocationEdit);
			
		fldLocX = new JTextField();
		fldLocX.setBounds(55,40,50,20);
		fldLocX.setFont(myFont);
		lblBackground.add(fldLocX);

		fldLocY = new JTextField();
		fldLocY.setBounds(145,40,50,20);
		fldLocY.setFont(myFont);
		lblBackground.add(fldLocY);

		JLabel lblDestinationEdit = new JLabel();
		lblDestinationEdit.setBounds(5,65,50,15);
		lblDestinationEdit.setLayout(null);
		lblDestinationEdit.setFont(myFont);
		lblDestinationEdit.setText("DEST:");
		lblBackground.add(lblDestinationEdit);
			
		fldDestX = new JTextField();
		fldDestX.setBounds(55,60,50,20);
		fldDestX.setFont(myFont);
		lblBackground.add(fldDestX);

		fldDestY = new JTextField();
		fldDestY.setBounds(145,60,50,20);
		fldDestY.setFont(myFont);
		lblBackground.add(fldDestY);

		JLabel lblOrdersEdit = new JLabel();
		lblOrdersEdit.setBounds(5,85,50,15);
		lblOrdersEdit.setLayout(null);
		lblOrdersEdit.setFont(myFont);
		lblOrdersEdit.setText("ORDERS:");
		lblBackground.add(lblOrdersEdit);

		// Same entries, in the same order, as the orders list in createFleetPanel.
		String ordertypes[] = {"Planet", 
				                   "Patrol", 
				                   "Hyperspace", 
				                   "Interdiction", 
				                   "Bombard", 
				                   "Ground Support", 
				                   "Destroy Shipyards", 
				                   "Destroy Shields", 
				                   "Destroy Refineries", 
				                   "Destroy Ion Cannons",
				                   "Destroy Supply Depot",
				                   "Load Supply",
				                   "Unload Supply",
				                   "Load Trade",	
				                   "Unload Trade",
				                   "AutoTrade",
				                   "Harvest",
				                   "Adrift1",				                   
				                   "Adrift2",
				                   "Incoming"};

		cbOrders = new JComboBox<>(ordertypes);
		cbOrders.setBounds(55,80,140,20);
		cbOrders.setFont(myFont);
		cbOrders.setUI(new EVRMetalComboBoxUI());
		// As with cbUser, the width is read after setBounds.
		cbOrders.setRenderer(new EVRComboBoxCellRenderer(cbOrders.getWidth()));
		lblBackground.add(cbOrders);

		JLabel lblSpeedEdit = new JLabel();
		lblSpeedEdit.setBounds(5,105,50,15);
		lblSpeedEdit.setLayout(null);
		lblSpeedEdit.setFont(myFont);
		lblSpeedEdit.setText("SPD:");
		lblBackground.add(lblSpeedEdit);
			
		fldSpd = new JTextField();
		fldSpd.setBounds(90,100,50,20);
		fldSpd.setFont(myFont);
		lblBackground.add(fldSpd);

		lblMaxSpeedEdit = new JLabel();
		lblMaxSpeedEdit.setBounds(145,105,50,15);
		lblMaxSpeedEdit.setLayout(null);
		lblMaxSpeedEdit.setFont(myFont);
		lblBackground.add(lblMaxSpeedEdit);

		JLabel lblSAEdit = new JLabel();
		lblSAEdit.setBounds(5,130,85,15);
		lblSAEdit.setLayout(null);
		lblSAEdit.setFont(myFont);
		lblSAEdit.setText("Spec #1:");
		lblBackground.add(lblSAEdit);

		fldSpecialAmt = new JTextField();
		fldSpecialAmt.setBounds(90,125,50,20);
		fldSpecialAmt.setFont(myFont);
		lblBackground.add(fldSpecialAmt);

		JLabel lblSA2Edit = new JLabel();
		lblSA2Edit.setBounds(5,155,85,15);
		lblSA2Edit.setLayout(null);
		lblSA2Edit.setFont(myFont);
		lblSA2Edit.setText("Spec #2:");
		lblBackground.add(lblSA2Edit);

		fldSpecialAmt2 = new JTextField();
		fldSpecialAmt2.setBounds(90,150,50,20);
		fldSpecialAmt2.setFont(myFont);
		lblBackground.add(fldSpecialAmt2);

		ckbTransit = new JCheckBox();
		ckbTransit.setText("In Transit");
		ckbTransit.setFont(myFont);
		ckbTransit.setBounds(5,170,140,15);
		ckbTransit.setBackground(pnlFleetEdit.getBackground());
		ckbTransit.setForeground(Color.white);
		ckbTransit.setUI(new EVRMetalCheckBoxUI());
		lblBackground.add(ckbTransit);

		ckbDetected = new JCheckBox();
		ckbDetected.setText("Detected");
		ckbDetected.setFont(myFont);
		ckbDetected.setBounds(5,185,140,15);
		ckbDetected.setBackground(pnlFleetEdit.getBackground());
		ckbDetected.setForeground(Color.white);
		ckbDetected.setUI(new EVRMetalCheckBoxUI());
		lblBackground.add(ckbDetected);

		ckbAdrift = new JCheckBox();
		ckbAdrift.setText("Adrift");
		ckbAdrift.setFont(myFont);
		ckbAdrift.setBounds(5,200,140,15);
		ckbAdrift.setBackground(pnlFleetEdit.getBackground());
		ckbAdrift.setForeground(Color.white);
		ckbAdrift.setUI(new EVRMetalCheckBoxUI());
		lblBackground.add(ckbAdrift);

		JLabel lblAddEdit = new JLabel();
		lblAddEdit.setBounds(5,220,50,15);
		lblAddEdit.setLayout(null);
		lblAddEdit.setFont(myFont);
		lblAddEdit.setText("ADD:");
		lblBackground.add(lblAddEdit);

		pClassCbEdit = new JComboBox<>(getClassEditNames());				
		pClassCbEdit.setBounds(55,215,100,20);
		pClassCbEdit.setFont(myFont);
		pClassCbEdit.setUI(new EVRMetalComboBoxUI());
		pClassCbEdit.setRenderer(new EVRComboBoxCellRenderer(pClassCbEdit.getWidth()));
		lblBackground.add(pClassCbEdit);
		
		pNumFldEdit = new JTextField();
		pNumFldEdit.setBounds(160,215,35,20);
		pNumFldEdit.setFont(myFont);
		// The add and delete count fields start at "0" rather than empty.
		pNumFldEdit.setText("0");
		lblBackground.add(pNumFldEdit);

		JLabel lblDelEdit = new JLabel();
		lblDelEdit.setBounds(5,230,50,15);
		lblDelEdit.setLayout(null);
		lblDelEdit.setFont(myFont);
		lblDelEdit.setText("DEL:");
		lblBackground.add(lblDelEdit);
		
		fldDeleteType = new JTextField();
		fldDeleteType.setBounds(55,235,100,20);
		fldDeleteType.setFont(myFont);
		lblBackground.add(fldDeleteType);
		
		fldDeleteNum = new JTextField();
		fldDeleteNum.setBounds(160,235,35,20);
		fldDeleteNum.setFont(myFont);
		fldDeleteNum.setText("0");
		lblBackground.add(fldDeleteNum);
		
		btnRunDetection = new JButton("Run Detection");
		btnRunDetection.setBounds(5,260,190,15);
		btnRunDetection.addActionListener(this);
		btnRunDetection.setFont(myFont);
		lblBackground.add(btnRunDetection);

		btnSaveFleetEdit = new JButton("Save changes");
		btnSaveFleetEdit.setBounds(5,280,190,15);
		btnSaveFleetEdit.addActionListener(this);
		btnSaveFleetEdit.setFont(myFont);
		lblBackground.add(btnSaveFleetEdit);

		pnlFleetEdit.setVisible(false);
	  // Layer 250 is above the fleet panel's layer 241, so where the two panels overlap, the
	  // editor is painted on top.
	  getLayeredPane().add(pnlFleetEdit,new Integer(250),1);
	}

	// --------------------------------------------------------------------------------------------
	
	private void createFleetPanel() {
		// Builds the fleet summary panel, 150×330 and hidden at start, placed with absolute bounds
		// like the editor.
		final Font myFont = new Font("SansSerif", Font.PLAIN, 11);
		final Font myFont2 = new Font("Arial Bold", Font.BOLD, 11);
	
    pnlFleet = new JPanel();
		pnlFleet.setLayout(null);
		pnlFleet.setPreferredSize(new Dimension(150,330));
		pnlFleet.setSize(new Dimension(150,330));

		JLabel lblBackground = getBackgroundLabel(pnlFleet); 
		lblBackground.setOpaque(true);
		lblBackground.setBackground(Color.black);
		lblBackground.setBorder(BorderFactory.createLineBorder(new Color(29,73,141)));

		lblName = new JLabel();
		lblName.setBounds(5,5,140,15);
		lblName.setLayout(null);
		lblName.setFont(myFont);
		lblBackground.add(lblName);

		lblCommander = new JLabel();
		lblCommander.setBounds(5,20,140,15);
		lblCommander.setLayout(null);
		lblCommander.setFont(myFont);
		lblBackground.add(lblCommander);

		lblStatus = new JLabel();
		lblStatus.setBounds(5,35,140,15);
		lblStatus.setLayout(null);
		lblStatus.setFont(myFont);
		lblBackground.add(lblStatus);

		JLabel lblSpeed = new JLabel();
		lblSpeed.setBounds(5,50,95,15);
		lblSpeed.setLayout(null);
		lblSpeed.setFont(myFont);
		lblSpeed.setText("LIGHTSPEED");
		lblBackground.add(lblSpeed);

		lblSpd = new JLabel();
		lblSpd.setBounds(125,50,20,15);
		lblSpd.setLayout(null);
		lblSpd.setFont(myFont);
		lblSpd.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBackground.add(lblSpd);

		JLabel lblEst = new JLabel();
		lblEst.setBounds(5,65,45,15);
		lblEst.setLayout(null);
		lblEst.setFont(myFont);
		lblEst.setText("ETA");
		lblBackground.add(lblEst);

		lblETA = new JLabel();
		lblETA.setBounds(105,65,40,15);
		lblETA.setLayout(null);
		lblETA.setFont(myFont);
		lblETA.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBackground.add(lblETA);

		// The slider range is 0–600. The value is set before the listener is added, so the
		// setValue during setup notifies no listener.
		sldLightspeed = new JSlider(SwingConstants.HORIZONTAL);
		sldLightspeed.setBackground(lblBackground.getBackground());
		sldLightspeed.setBounds(5,85,140,15);
		sldLightspeed.setMinimum(0);
		sldLightspeed.setMaximum(600);
		sldLightspeed.setValue(0);
		sldLightspeed.addChangeListener(this);
		lblBackground.add(sldLightspeed);

		JLabel lblOrdersEdit = new JLabel();
		lblOrdersEdit.setBounds(5,105,45,15);
		lblOrdersEdit.setLayout(null);
		lblOrdersEdit.setFont(myFont);
		lblOrdersEdit.setText("Orders:");
		lblBackground.add(lblOrdersEdit);

		// Same entries, in the same order, as the orders list in createFleetEditPanel.
		String ordertypes[] = {"Planet", 
				                   "Patrol", 
				                   "Hyperspace", 
				                   "Interdiction", 
				                   "Bombard", 
				                   "Ground Support", 
				                   "Destroy Shipyards", 
				                   "Destroy Shields", 
				                   "Destroy Refineries", 
				                   "Destroy Ion Cannons",
				                   "Destroy Supply Depot",
				                   "Load Supply",
				                   "Unload Supply",
				                   "Load Trade",	
				                   "Unload Trade",
				                   "AutoTrade",
				                   "Harvest",
				                   "Adrift1",				                   
				                   "Adrift2",
				                   "Incoming"};

		fCbOrders = new JComboBox<>(ordertypes);
		fCbOrders.setBounds(5,120,140,25);
		fCbOrders.setFont(myFont);
		fCbOrders.setUI(new EVRMetalComboBoxUI());
		fCbOrders.setRenderer(new EVRComboBoxCellRenderer(fCbOrders.getWidth()));
		// The listener is attached after the combo box is built and sized, so the initial
		// selection made by the constructor never reaches this frame.
		fCbOrders.addActionListener(this);
		lblBackground.add(fCbOrders);

		summaryLbl = new JLabel();
		summaryLbl.setBounds(5,150,140,15);
		summaryLbl.setFont(myFont);
		summaryLbl.setText("Fleet Summary");
		lblBackground.add(summaryLbl);
	
		summaryArea = new JTextArea();
		summaryArea.setFont(myFont);
		// Wrapping is off, so long summary lines scroll horizontally inside summaryPane instead of
		// breaking.
		summaryArea.setLineWrap(false);
		summaryArea.setWrapStyleWord(false);
		summaryArea.setMargin(new Insets(0,5,0,5));
		summaryArea.setEditable(false);
		summaryPane = new JScrollPane(summaryArea);
		summaryPane.setBounds(5,165,140,80);
		lblBackground.add(summaryPane);

		btnFleetSplit = new JButton("Organize New Fleet");
		btnFleetSplit.setBounds(5,250,140,15);
		btnFleetSplit.addActionListener(this);
		btnFleetSplit.setFont(myFont);
		lblBackground.add(btnFleetSplit);

		btnFleetDelete = new JButton("Delete This Fleet");
		btnFleetDelete.setBounds(5,270,140,15);
		btnFleetDelete.addActionListener(this);
		btnFleetDelete.setFont(myFont);
		lblBackground.add(btnFleetDelete);

		fldOfficer = new JTextField();
		fldOfficer.setBounds(5,290,140,15);
		fldOfficer.setFont(myFont);
		lblBackground.add(fldOfficer);

		btnFleetTransfer = new JButton("Transfer Fleet");
		btnFleetTransfer.setBounds(5,310,140,15);
		btnFleetTransfer.addActionListener(this);
		btnFleetTransfer.setFont(myFont);
		lblBackground.add(btnFleetTransfer);

		pnlFleet.setVisible(false);
	  // Layer 241 is below the editor's 250. The panel stays hidden until shown elsewhere.
	  getLayeredPane().add(pnlFleet,new Integer(241),1);
	}

	// --------------------------------------------------------------------------------------------

	private String createFleetString(EVRFleet fleet) {
 	//summarystring := ship+";"+count +"|""ship2;count2"+"|"+SHIPNAME1;SHIPNAME2+"|"shipname2";123;etc"
 		
	  final StringBuffer summaryText = new StringBuffer("");			 
	  // Builds the fleet summary, with entries joined by "|". Units whose spec has hangarRating >
	  // 0 are collapsed into "type;count" runs, counting undetected and detected ("(D)" prefix)
	  // units separately. Every other unit gets its own full entry. Example: hangar units X, X
	  // (undetected) then Y (detected) give "X;2|(D)Y;1".
	  final Vector ships = createUnitsVector(fleet.getUnits());
    		 
	  String stype = "";
	  String sdtype = "";
		 
		int stypecount = 0;
		int sdtypecount = 0;
		 
	  for(int i = 0; i < ships.size(); i++) {
		   final EVRUnit shp = (EVRUnit)ships.elementAt(i);
		   
		   // Every unit type must resolve to a spec, because hangarRating is read from it without
		   // a check.
		   final EVRSpecs specs = getSpec(shp.getType());
       if(specs.hangarRating > 0) {
         if(shp.isDetected()) {
     	     // A run closes only when the type changes (compared case-insensitively), so counts
     	     // merge only for adjacent units: X, X, Z, X gives "X;2|Z;1|X;1". The undetected and
     	     // detected runs are tracked independently, so interleaving detected and undetected
     	     // units does not split either run.
     	     if(!shp.getType().equalsIgnoreCase(sdtype)) {
           	 if(!sdtype.equals("")) {
               if(summaryText.length()>0) summaryText.append("|");
				       summaryText.append("(D)" + sdtype + ";" + sdtypecount);
         	   }
     		     sdtype = shp.getType();
     		     sdtypecount = 1;
      		 } else {
              sdtypecount++;
           }
       	 } else {
           if(!shp.getType().equalsIgnoreCase(stype)) {
           	 if(!stype.equals("")) {
               if(summaryText.length()>0) summaryText.append("|");
				       summaryText.append(stype + ";" + stypecount);
         	   }
     		     stype = shp.getType();
     		     stypecount = 1;
      		 } else {
              stypecount++;
           }
      	 }
      } else {
         if(summaryText.length()>0) summaryText.append("|");
         // An empty name or message becomes " ", so no field between ';' separators is empty. A
         // "PLNT" entry puts the siege flag in the last slot, where other units carry the supplied
         // flag. Both kinds end with a trailing ';'.
         if(shp.getType().equals("PLNT")) {
           summaryText.append((shp.getName().equals("")?" ":shp.getName()) + ";" + shp.getType()
           	                                 + ";" + shp.getLoad()
           	                                 + ";" + shp.getCargoLoad()
																						 + ";" + shp.getTroopLoad()
																						 + ";" + shp.getSpecialAmt()
																						 + ";" + (shp.getSpecialMsg().equals("")?" ":shp.getSpecialMsg())
																						 + ";" + (shp.isDetected()?"1":"0")
																						 + ";" + (shp.isUnderSeige()?"1":"0") + ";"); 
         } else {
           summaryText.append((shp.getName().equals("")?" ":shp.getName()) + ";" + shp.getType()
           	                                 + ";" + shp.getLoad()
           	                                 + ";" + shp.getCargoLoad()
																						 + ";" + shp.getTroopLoad()
																						 + ";" + shp.getSpecialAmt()
																						 + ";" + (shp.getSpecialMsg().equals("")?" ":shp.getSpecialMsg())
																						 + ";" + (shp.isDetected()?"1":"0")
																						 + ";" + (shp.isSupplied()?"1":"0") + ";"); 
         }
       }
			 
       // Craft are collapsed the same way into "type;count" runs, joined by "^". For example,
       // craft A, A, B give "A;2^B;1".
       final Vector craft = createUnitsVector(shp.getCraft());
       
       String type = "";
         
			 int typecount = 0;
       final StringBuffer craftText = new StringBuffer("");
       
       for(int j = 0; j < craft.size(); j++) {
           final EVRUnit crft = (EVRUnit)craft.elementAt(j);
       	   if(!crft.getType().equalsIgnoreCase(type)) {
           	 if(!type.equals("")) {
               if(craftText.length()>0) craftText.append("^");
               craftText.append(type + ";" + typecount);
           	 }
     		     type = crft.getType();
     		     typecount = 1;
      		 } else {
              typecount++;
           }
       	 }
				 
       // Writes the last craft run, since the loop only writes a run when the next type differs.
       if(!type.equals("")) {
           if(craftText.length()>0) craftText.append("^");
           craftText.append(type + ";" + typecount);
       }
			 
			 // Appended with no "|" separator, directly after whatever summaryText already holds.
			 summaryText.append(craftText.toString());
		 }
		 		 
     // The runs still open after the loop are written here, undetected first and then detected,
     // after everything the loop produced.
     if(!stype.equals("")) {
         if(summaryText.length()>0) summaryText.append("|");
	       summaryText.append(stype + ";" + stypecount);
     }

     if(!sdtype.equals("")) {
         if(summaryText.length()>0) summaryText.append("|");
	       summaryText.append("(D)" + sdtype + ";" + sdtypecount);
     }
		 
     return summaryText.toString();
	}
	
	// --------------------------------------------------------------------------------------------
	
	private Vector createFleetsVector(Vector fleets) {
		// Returns the fleets sorted by name in ascending order, ignoring any leading "PERM:", so
		// "PERM:Beta" sorts after "Alpha". The sort works on a clone, and the vector passed in is
		// not modified. Each pass picks the smallest remaining name, which takes O(n²)
		// comparisons.
		Vector units = new Vector();
		Vector table = (Vector)fleets.clone();
		
		for(int i = 0; i<fleets.size(); i++) {
		  Enumeration enu = table.elements();
			EVRFleet lu = null;
			
			while(enu.hasMoreElements()) {
				EVRFleet u = (EVRFleet)enu.nextElement();
				String thisname = u.getName();
				if(thisname.startsWith("PERM:")) thisname = thisname.substring("PERM:".length());
				
				String lowestname = "";
				if(lu!=null) lowestname = lu.getName();
				if(lowestname.startsWith("PERM:")) lowestname = lowestname.substring("PERM:".length());
				
				if(lu==null){ lu=u; continue; }
					// Strict '<' keeps the earlier fleet when names are equal, so ties keep their
					// input order. compareTo is case-sensitive, so "Zeta" sorts before "alpha".
					if(thisname.compareTo(lowestname)<0) { lu = u; }
			}				
			
			if(lu!=null) {
				units.addElement(lu);
				table.remove(lu);
			}
		}
	  return units;
  }

	  /**
	   * Writes reports/leaderboard.txt under m_appPath and replaces any earlier file. It holds two
	   * rankings, and each ranking is printed twice: first as "rank. name<TAB>vp", then as "rank.
	   * name" only. Every line ends in CRLF.
	   */
	  private void createLeaderBoardFile()
	  {
	  	  StringBuffer reportBuf = new StringBuffer("");
	  	  
		  Vector scores = new Vector();
		  Vector names = new Vector();
	    	  	  
	  	  //ranking of players, leaving out admins, controllers and allegiances ending in "N"
	  	    Enumeration enumeration = m_users.elements();
	        while (enumeration.hasMoreElements()) 
	        {
	        	EVRUser usr = (EVRUser)enumeration.nextElement();
	        	
	        	// The first ranking leaves out "Admin" in any case, any allegiance starting with
	        	// "Controller", and any ending in "N". The last two tests are case-sensitive, so
	        	// "controller" or a trailing "n" still count.
	        	if (!usr.getAllegience().equalsIgnoreCase("Admin") && !usr.getAllegience().startsWith("Controller")
	        			&& !usr.getAllegience().endsWith("N"))
	        	{
	              //get users vps
	              int vps = getVPValue(usr);
	              
	              //sort correct place
	              boolean inserted = false;
	              
	              for (int i = 0; i < scores.size(); i++)
	              {
	            	  Integer oVps = (Integer)(scores.elementAt(i));
	            	  int iVps = oVps.intValue();
	            	  // Strict comparison, so a user whose score ties an entry already placed goes
	            	  // after it. Ties therefore keep the Hashtable's enumeration order, which
	            	  // Hashtable does not define.
	            	  if (vps > iVps)
	            	  {
	            		  // scores and names are parallel vectors and must always be inserted at
	            		  // the same index, or names will pair with the wrong scores.
	            		  scores.insertElementAt(new Integer(vps), i);
	            		  names.insertElementAt(usr.getUserName(), i);
	            		  inserted = true;
	            		  break;
	            	  }
	              }
	              //if no insertion made, put at end
	              if (!inserted)
	              {
	            	  scores.addElement(new Integer(vps));
	            	  names.addElement(usr.getUserName());
	              }
	        	}
	        }
	        
	        reportBuf.append("\r\n\r\n");
	        //print out in ladder form
	        for (int i = 0; i < scores.size(); i++)
	        {
	      	  String nm = (String)(names.elementAt(i));
	      	  String vp = ((Integer)(scores.elementAt(i))).toString();
	      	  
	      	  // Ranks are positions, not shared places. Scores 12, 12, 7 print as 1., 2. and 3.
	      	  reportBuf.append((i + 1) + ".  " + nm + "\t" + vp + "\r\n");
	        }
	        
	        reportBuf.append("\r\n\r\n");
	        //print out in ladder form
	        for (int i = 0; i < scores.size(); i++)
	        {
	      	  String nm = (String)(names.elementAt(i));
	      	  String vp = ((Integer)(scores.elementAt(i))).toString();
	      	  
	      	  reportBuf.append((i + 1) + ".  " + nm + "\r\n");
	        }
	        
	        //ranking of players, leaving out admins and controllers
	        scores = new Vector();
			  names = new Vector();
		    	  	  
		  	    enumeration = m_users.elements();
		        while (enumeration.hasMoreElements()) 
		        {
		        	EVRUser usr = (EVRUser)enumeration.nextElement();
		        	
		        	// The second ranking drops only the "Admin" and "Controller" filters.
		        	// Allegiances ending in "N" are counted here, so the two ladders can differ in
		        	// length and numbering.
		        	if (!usr.getAllegience().equalsIgnoreCase("Admin") && !usr.getAllegience().startsWith("Controller"))
		        	{
		              //get users vps
		              int vps = getVPValue(usr);
		              
		              //sort correct place
		              boolean inserted = false;
		              
		              for (int i = 0; i < scores.size(); i++)
		              {
		            	  Integer oVps = (Integer)(scores.elementAt(i));
		            	  int iVps = oVps.intValue();
		            	  if (vps > iVps)
		            	  {
		            		  scores.insertElementAt(new Integer(vps), i);
		            		  names.insertElementAt(usr.getUserName(), i);
		            		  inserted = true;
		            		  break;
		            	  }
		              }
		              //if no insertion made, put at end
		              if (!inserted)
		              {
		            	  scores.addElement(new Integer(vps));
		            	  names.addElement(usr.getUserName());
		              }
		        	}
		        }
		        
		        reportBuf.append("\r\n\r\n");
		        //print out in ladder form
		        for (int i = 0; i < scores.size(); i++)
		        {
		      	  String nm = (String)(names.elementAt(i));
		      	  String vp = ((Integer)(scores.elementAt(i))).toString();
		      	  
		      	  reportBuf.append((i + 1) + ".  " + nm + "\t" + vp + "\r\n");
		        }
		        
		        reportBuf.append("\r\n\r\n");
		        //print out in ladder form
		        for (int i = 0; i < scores.size(); i++)
		        {
		      	  String nm = (String)(names.elementAt(i));
		      	  String vp = ((Integer)(scores.elementAt(i))).toString();
		      	  
		      	  reportBuf.append((i + 1) + ".  " + nm + "\r\n");
		        }
		        
	      //write file
	    	  try
	    	  {
		        File rptDir = new File(m_appPath + "/reports");
		        
		        //ensure reports directory exists
		        if(!rptDir.exists())
		        {
		          // mkdir creates only the last level. If m_appPath itself does not exist it
		          // returns false, and the FileWriter below throws into the catch.
		          rptDir.mkdir();
		        }
		    	    	
		    	  File rptFile = new File(m_appPath + "/reports/leaderboard.txt");
		        
	    		 // FileWriter truncates the existing file, so only the latest leaderboard is kept.
	    		 FileWriter tout = new FileWriter(rptFile);

	        	 tout.write(reportBuf.toString());
	        	 tout.close();
	    	  }
	    	  catch(Exception e)
	    	  {
	    		  // A failed write is only reported on the console and in the status field. The
	    		  // caller is not told.
	    		  System.out.println(e.getMessage());
	    		  fldStatus.setText(e.getMessage());
	    	  }
	  }
	  
	  /**
	   * Builds the hidden leader panel with absolute positions. Each child is 190 wide from x=5
	   * inside the 200-wide panel, which leaves a 5-pixel margin on both sides.
	   */
	  private void createLeaderPanel()
	  {	
		  
	    Font myFont     = new Font("SansSerif", Font.PLAIN, 11);
	    Font myBoldFont = new Font("Arial Bold",Font.BOLD, 11);

	    ldrPanel = new JPanel();
	    ldrPanel.setLayout(null);
		ldrPanel.setBounds(300, 100, 200, 340);
	    ldrPanel.setBorder(BorderFactory.createLineBorder(new Color(29, 73, 141)));		
	    JLabel lblBackground = this.getBackgroundLabel(ldrPanel);
	    
	    //Subordinate pick
	    JLabel lblSubEdit = new JLabel();
	    lblSubEdit.setBounds(5, 5, 190, 15);
	    lblSubEdit.setLayout(null);
	    lblSubEdit.setFont(myFont);
	    lblSubEdit.setText("Subordinate");
	    lblBackground.add(lblSubEdit);
	    
	    // The subordinate, rank and faction lists are read once, here. Later changes to their
	    // sources do not appear until the combo models are updated.
	    ldrCbSubordinate = new JComboBox(getSubordinateNames());
	    ldrCbSubordinate.setBounds(5, 20, 190, 20);
	    ldrCbSubordinate.setFont(myFont);
	    ldrCbSubordinate.setUI(new EVRMetalComboBoxUI());
	    // The renderer takes the width read at this point, so setBounds has to run first. Here
	    // that width is 190.
	    ldrCbSubordinate.setRenderer(new EVRComboBoxCellRenderer(ldrCbSubordinate.getWidth()));
	    ldrCbSubordinate.addActionListener(this);
	    lblBackground.add(ldrCbSubordinate);
	    
	    //Subordinate leader
	    JLabel lblLdrEdit = new JLabel();
	    lblLdrEdit.setBounds(5, 45, 190, 15);
	    lblLdrEdit.setLayout(null);
	    lblLdrEdit.setFont(myFont);
	    lblLdrEdit.setText("Commander:");
	    lblBackground.add(lblLdrEdit);
	    ldrFldLeader = new JTextField();
	    ldrFldLeader.setBounds(5, 60, 190, 20);
	    ldrFldLeader.setFont(myFont);
	    lblBackground.add(ldrFldLeader);
	    
	    //rank edit
	    JLabel lblRnkEdit = new JLabel();
	    lblRnkEdit.setBounds(5, 85, 190, 15);
	    lblRnkEdit.setLayout(null);
	    lblRnkEdit.setFont(myFont);
	    // The label text states the rule for this combo: the subordinate has to be logged out
	    // before the rank is edited.
	    lblRnkEdit.setText("Rank: make Sub logout to edit");
	    lblBackground.add(lblRnkEdit);

	    ldrCbRanks = new JComboBox(getRankNames());
	    ldrCbRanks.setBounds(5, 100, 190, 20);
	    ldrCbRanks.setFont(myFont);
	    ldrCbRanks.setUI(new EVRMetalComboBoxUI());
	    ldrCbRanks.setRenderer(new EVRComboBoxCellRenderer(ldrCbRanks.getWidth()));
	    lblBackground.add(ldrCbRanks);	    
	    
	    ldrBtnLeaderSave = new JButton("Change Subordinate's Leader");
	    ldrBtnLeaderSave.setBounds(5, 125, 190, 15);
	    ldrBtnLeaderSave.addActionListener(this);
	    ldrBtnLeaderSave.setFont(myFont);
	    lblBackground.add(ldrBtnLeaderSave);
	    
	    ldrBtnRankSave = new JButton("Change Subordinate's Rank");
	    ldrBtnRankSave.setBounds(5, 145, 190, 15);
	    ldrBtnRankSave.setFont(myFont);
	    ldrBtnRankSave.addActionListener(this);
	    lblBackground.add(ldrBtnRankSave);
	    
	    //real name
	    JLabel lblNameEdit = new JLabel();
	    lblNameEdit.setBounds(5, 165, 90, 15);
	    lblNameEdit.setLayout(null);
	    lblNameEdit.setFont(myFont);
	    lblNameEdit.setText("Your Realname:");
	    lblBackground.add(lblNameEdit);
	    ldrFldRealname = new JTextField();
	    ldrFldRealname.setBounds(5, 180, 90, 20);
	    ldrFldRealname.setFont(myFont);
	    // The real name is display-only. The nickname field beside it is editable and goes with
	    // the "Change Faction's Name" button.
	    ldrFldRealname.setEditable(false);	    
	    lblBackground.add(ldrFldRealname);
	    
	    //nickname
	    JLabel lblNickEdit = new JLabel();
	    lblNickEdit.setBounds(100, 165, 95, 15);
	    lblNickEdit.setLayout(null);
	    lblNickEdit.setFont(myFont);
	    lblNickEdit.setText("Your Nickname:");
	    lblBackground.add(lblNickEdit);
	    
	    ldrFldNickname = new JTextField();
	    ldrFldNickname.setBounds(100, 180, 95, 20);
	    ldrFldNickname.setFont(myFont);
	    lblBackground.add(ldrFldNickname);
	    
	    ldrBtnNameSave = new JButton("Change Faction's Name");
	    ldrBtnNameSave.setBounds(5, 205, 190, 15);
	    ldrBtnNameSave.addActionListener(this);
	    ldrBtnNameSave.setFont(myFont);
	    lblBackground.add(ldrBtnNameSave);
	    
	    //opinion edit
	    JLabel lblOpinionEdit = new JLabel();
	    lblOpinionEdit.setBounds(5, 225, 70, 15);
	    lblOpinionEdit.setLayout(null);
	    lblOpinionEdit.setFont(myFont);
	    lblOpinionEdit.setText("Opinion:");
	    lblBackground.add(lblOpinionEdit);
	    
	    ldrFldOpinion = new JTextField();
	    ldrFldOpinion.setBounds(75, 225, 50, 20);
	    ldrFldOpinion.setFont(myFont);
	    lblBackground.add(ldrFldOpinion);
	    
	    ldrBtnOpinionSave = new JButton("EDIT");
	    ldrBtnOpinionSave.setBounds(130, 225, 65, 15);
	    ldrBtnOpinionSave.addActionListener(this);
	    ldrBtnOpinionSave.setFont(myFont);
	    lblBackground.add(ldrBtnOpinionSave);
	    
	    //relation edit
	    JLabel lblRelationsEdit = new JLabel();
	    lblRelationsEdit.setBounds(5, 250, 190, 15);
	    lblRelationsEdit.setLayout(null);
	    lblRelationsEdit.setFont(myFont);
	    lblRelationsEdit.setText("Relations with other factions:");
	    lblBackground.add(lblRelationsEdit);
	    
	    ldrCbFaction = new JComboBox(getFactionNames());
	    ldrCbFaction.setBounds(5, 270, 190, 20);
	    ldrCbFaction.setFont(myFont);
	    ldrCbFaction.setUI(new EVRMetalComboBoxUI());
	    ldrCbFaction.setRenderer(new EVRComboBoxCellRenderer(ldrCbFaction.getWidth()));
	    ldrCbFaction.addActionListener(this);
	    lblBackground.add(ldrCbFaction);	  

	    // The relation combo offers these three values in this order: index 0 "None", 1 "NAP", 2
	    // "Ally".
	    String[] relationTypes = { "None", "NAP", "Ally"};
	    ldrCbRelation = new JComboBox(relationTypes);
	    ldrCbRelation.setBounds(5, 295, 190, 20);
	    ldrCbRelation.setFont(myFont);
	    ldrCbRelation.setUI(new EVRMetalComboBoxUI());
	    ldrCbRelation.setRenderer(new EVRComboBoxCellRenderer(ldrCbRelation.getWidth()));
	    lblBackground.add(ldrCbRelation);	  
	    
	    ldrBtnRelationSave = new JButton("Change Relationship");
	    ldrBtnRelationSave.setBounds(5, 320, 190, 15);
	    ldrBtnRelationSave.addActionListener(this);
	    ldrBtnRelationSave.setFont(myFont);
	    lblBackground.add(ldrBtnRelationSave);
	    
	    //add and hide
	    ldrPanel.setVisible(false);
	    // Layer 209 sits below the mission panel's layer 293, so the mission panel paints on top
	    // where the two overlap. The 1 is the position within that layer.
	    this.getLayeredPane().add(ldrPanel, new Integer(209), 1);
	    
	  }

	  /**
	   * Builds the login panel on lblMain, so lblMain must already exist. It is attached
	   * immediately and stays visible, unlike the leader and mission panels.
	   */
	  private void createLoginPanel()
	  {
		  
	    Font myFont     = new Font("SansSerif", Font.PLAIN, 11);
	    Font myBoldFont = new Font("Arial Bold",Font.BOLD, 11);

	    //login panel
	    pnlLogin = new JPanel();
	    pnlLogin.setLayout(null);
	    pnlLogin.setBounds(302, 248, 195, 105);
	    pnlLogin.setBorder(BorderFactory.createLineBorder(new Color(29, 73, 141)));		
	    pnlLogin.setBackground(Color.black);		
	    this.lblMain.add(pnlLogin);
	    
	    JLabel lblBackground = this.getBackgroundLabel(pnlLogin);

	    //login panel elements
	    lblUsername = new JLabel();
	    lblUsername.setBounds(5, 5, 70, 20);
	    lblUsername.setFont(myFont);
	    lblUsername.setText("Username");
	    lblUsername.setBackground(Color.black);
	    lblBackground.add(lblUsername);
	    
	    fldUsername = new JTextField();
	    fldUsername.setBounds(75, 5, 115, 20);
	    fldUsername.setFont(myFont);
	    lblBackground.add(fldUsername);
	    
	    lblPassword = new JLabel();
	    lblPassword.setBounds(5, 30, 70, 20);
	    lblPassword.setFont(myFont);
	    lblPassword.setText("Password");
	    lblPassword.setBackground(Color.black);
	    lblBackground.add(lblPassword);
	    
	    fldPassword = new JPasswordField();
	    fldPassword.setBounds(75, 30, 115, 20);
	    fldPassword.setFont(myFont);
	    lblBackground.add(fldPassword);
	    
	    JLabel lblServer = new JLabel();
	    lblServer.setBounds(5, 55, 70, 20);
	    lblServer.setFont(myFont);
	    lblServer.setText("Server");
	    lblServer.setBackground(Color.black);
	    lblBackground.add(lblServer);
	    
	    // The server names are compared with equals against the configured default below, so the
	    // config value must match one of these spellings exactly, case included.
	    String[] servertypes = { "TGU", "Tripod", "ModFactory", "Standalone"};
	    cbServer = new JComboBox(servertypes);
	    cbServer.setUI(new EVRMetalComboBoxUI());
	    cbServer.setRenderer(new EVRComboBoxCellRenderer(cbServer.getWidth()));
	    
	    cbServer.setBounds(75, 55, 115, 20);
	    cbServer.setFont(myFont);
	    lblBackground.add(cbServer);
	    
	    // If "default.server" is absent, the first entry stays selected. A value not in this list
	    // leaves the selection unchanged, because the combo is not editable.
	    String defaultServer = (String)(this.m_configuration.get("default.server"));
	    if (defaultServer != null)
	    {
		    cbServer.setSelectedItem(defaultServer);
	    }
	    
	    btnLogin = new JButton();
	    btnLogin.setText("Login");
	    btnLogin.setBounds(40, 80, 105, 20);
	    btnLogin.setFont(myFont);
	    btnLogin.addActionListener(this);
	    btnLogin.setEnabled(true);
	    lblBackground.add(btnLogin);
	    
	  }

	  /**
	   * Builds the hidden mission panel and resets the mission state: the player list and all four
	   * force tables start empty every time this runs.
	   */
	  private void createMissionPanel()
	  {
	    Font myFont     = new Font("SansSerif", Font.PLAIN, 11);
	    Font myBoldFont = new Font("Arial Bold",Font.BOLD, 11);

	    mPanel = new JPanel();
	    mPanel.setLayout(null);
	    mPanel.setBounds(250, 200, 300, 255);
	    mPanel.setBorder(BorderFactory.createLineBorder(new Color(29, 73, 141)));		
	    JLabel lblBackground = this.getBackgroundLabel(mPanel);

	    JLabel lblSide = new JLabel();
	    // The player field is expected to hold an index from 0 to 7, which matches the eight-slot
	    // capacity given to m_players below.
	    lblSide.setText("Plyr (0-7)");
	    lblSide.setLayout(null);
	    lblSide.setFont(myFont);
	    lblSide.setBounds(5, 5, 70, 15);
	    lblBackground.add(lblSide);
	    
	    JLabel lblWhere = new JLabel();
	    lblWhere.setText("N/S/E/W");
	    lblWhere.setLayout(null);
	    lblWhere.setFont(myFont);
	    lblWhere.setBounds(80, 5, 70, 15);
	    lblBackground.add(lblWhere);
	    
	    JLabel lblType = new JLabel();
	    lblType.setText("SHIP");
	    lblType.setLayout(null);
	    lblType.setFont(myFont);
	    lblType.setBounds(155, 5, 70, 15);
	    lblBackground.add(lblType);
	    
	    JLabel lblNum = new JLabel();
	    lblNum.setText(" #");
	    lblNum.setLayout(null);
	    lblNum.setFont(myFont);
	    lblNum.setBounds(230, 5, 65, 15);
	    lblBackground.add(lblNum);
	    
	    mFldSide = new JTextField();
	    mFldSide.setBounds(5, 20, 70, 20);
	    mFldSide.setFont(myFont);
	    lblBackground.add(mFldSide);
	    
	    mFldWhere = new JTextField();
	    mFldWhere.setBounds(80, 20, 70, 20);
	    mFldWhere.setFont(myFont);
	    lblBackground.add(mFldWhere);
	    
	    mFldType = new JTextField();
	    mFldType.setBounds(155, 20, 70, 20);
	    mFldType.setFont(myFont);
	    lblBackground.add(mFldType);
	    
	    mFldNum = new JTextField();
	    mFldNum.setBounds(230, 20, 65, 20);
	    mFldNum.setFont(myFont);
	    lblBackground.add(mFldNum);
	    
	    //btns
	    mBtnAdd = new JButton("Add");
	    mBtnAdd.setBounds(5, 45, 90, 15);
	    mBtnAdd.addActionListener(this);
	    mBtnAdd.setFont(myFont);
	    lblBackground.add(mBtnAdd);
	    
	    mBtnDelete = new JButton("Drop");
	    mBtnDelete.setBounds(105, 45, 90, 15);
	    mBtnDelete.addActionListener(this);
	    mBtnDelete.setFont(myFont);
	    lblBackground.add(mBtnDelete);
	    
	    mBtnClear = new JButton("Clear");
	    mBtnClear.setBounds(205, 45, 90, 15);
	    mBtnClear.addActionListener(this);
	    mBtnClear.setFont(myFont);
	    lblBackground.add(mBtnClear);
	    
	    mSummary = new JTextArea();
	    mSummary.setFont(myFont);    	
	    mSummary.setLineWrap(true);
	    mSummary.setWrapStyleWord(true);
	    mSummary.setMargin(new Insets(0, 5, 0, 5));
	    // The summary is read-only. Word wrap keeps long entries inside the 290-pixel pane, so
	    // only a vertical scrollbar is needed.
	    mSummary.setEditable(false);	    
	    mSummaryPane = new JScrollPane(mSummary);
	    mSummaryPane.setBounds(5, 65, 290, 105);
	    lblBackground.add(mSummaryPane);

	    JLabel lblName = new JLabel();
	    lblName.setText("Name for Battle");
	    lblName.setLayout(null);
	    lblName.setFont(myFont);
	    lblName.setBounds(5, 170, 140, 15);
	    lblBackground.add(lblName);
	    
	    mFldName = new JTextField();
	    mFldName.setBounds(5, 185, 290, 20);
	    mFldName.setFont(myFont);
	    lblBackground.add(mFldName);

	    mCkbAsteroid = new JCheckBox();
	    mCkbAsteroid.setText("Asteroid Field?");
	    mCkbAsteroid.setFont(myFont);
	    mCkbAsteroid.setBounds(5, 210, 140, 15);
	    // The checkbox copies the panel's background and uses white text so that it blends into
	    // the panel.
	    mCkbAsteroid.setBackground(mPanel.getBackground());
	    mCkbAsteroid.setForeground(Color.white);
	    mCkbAsteroid.setUI(new EVRMetalCheckBoxUI());
	    lblBackground.add(mCkbAsteroid);
	    
	    mBtnGenerate = new JButton("Generate Mission");
	    mBtnGenerate.setBounds(5, 230, 290, 15);
	    mBtnGenerate.addActionListener(this);
	    mBtnGenerate.setFont(myFont);
	    lblBackground.add(mBtnGenerate);
	    
	    //add and hide
	    mPanel.setVisible(false);
	    // Layer 293 is above the leader panel's 209.
	    this.getLayeredPane().add(mPanel, new Integer(293), 1);
	    // A capacity of 8 covers players 0 to 7. A Vector still grows if more are added.
	    m_players = new Vector(8);

	    //no forces
	    eastForces = new Hashtable();
	    westForces = new Hashtable();
	    southForces = new Hashtable();
	    northForces = new Hashtable();
	    
	  }

   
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
            else if(fleet.isInTransit() || fleet.getOrders().equals(EVRConstants.O_INCOMING))
                close = false;
            else
                close = isChainOfCommandInArea(fleet.getLocation(), true);

            // Order "0" is Planet, so planet fleets are listed even when nothing from the chain of
            // command is nearby.
            if(close || fleet.getOrders().equals(EVRConstants.O_PLANET)){
                	    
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
                if(close || fleet.getOrders().equals(EVRConstants.O_PLANET)){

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
        m_orderCode.put(EVRConstants.O_PLANET_X, EVRConstants.O_PLANET);
        m_orderCode.put(EVRConstants.O_PATROL_X, EVRConstants.O_PATROL);
        m_orderCode.put(EVRConstants.O_HYPERSPACE_X, EVRConstants.O_HYPERSPACE);
        m_orderCode.put(EVRConstants.O_BOMBARD_X, EVRConstants.O_BOMBARD);
        m_orderCode.put(EVRConstants.O_GROUND_SUPPORT_X, EVRConstants.O_GROUND_SUPPORT);
        m_orderCode.put(EVRConstants.O_DESTROY_SHIPYARDS_X, EVRConstants.O_DESTROY_SHIPYARDS);
        m_orderCode.put(EVRConstants.O_DESTROY_SHIELDS_X, EVRConstants.O_DESTROY_SHIELDS);
        m_orderCode.put(EVRConstants.O_DESTROY_REFINERIES_X, EVRConstants.O_DESTROY_REFINERIES);
        m_orderCode.put(EVRConstants.O_DESTROY_IONS_X, EVRConstants.O_DESTROY_IONS);
        m_orderCode.put(EVRConstants.O_DESTROY_DEPOT_X, EVRConstants.O_DESTROY_DEPOT);
        m_orderCode.put(EVRConstants.O_INTERDICTION_X, EVRConstants.O_INTERDICTION);
        m_orderCode.put(EVRConstants.O_ADRIFT1_X, EVRConstants.O_ADRIFT1);
        m_orderCode.put(EVRConstants.O_ADRIFT2_X, EVRConstants.O_ADRIFT2);

        m_orderCode.put(EVRConstants.O_HARVEST_X, EVRConstants.O_HARVEST);
        // cargo operations
        m_orderCode.put(EVRConstants.O_LOAD_SUPPLY_X, EVRConstants.O_LOAD_SUPPLY);
        m_orderCode.put(EVRConstants.O_UNLOAD_SUPPLY_X, EVRConstants.O_UNLOAD_SUPPLY);

        m_orderCode.put(EVRConstants.O_LOAD_TRADE_X, EVRConstants.O_LOAD_TRADE);
        m_orderCode.put(EVRConstants.O_UNLOAD_TRADE_X, EVRConstants.O_UNLOAD_TRADE);

        m_orderCode.put(EVRConstants.O_INCOMING_X, EVRConstants.O_INCOMING);
        m_orderCode.put(EVRConstants.O_AUTOTRADE_X, EVRConstants.O_AUTOTRADE);
    }
    
    // create descriptions for all order codes
    // key is order code, value is order name
    private void createOrderDescriptionTable()
    {
        // The inverse of m_orderCode: every code here must map back to the same name used there.
        m_orderDescription.put(EVRConstants.O_PLANET, EVRConstants.O_PLANET_X);
        m_orderDescription.put(EVRConstants.O_PATROL, EVRConstants.O_PATROL_X);
        m_orderDescription.put(EVRConstants.O_HYPERSPACE, EVRConstants.O_HYPERSPACE_X);
        m_orderDescription.put(EVRConstants.O_BOMBARD, EVRConstants.O_BOMBARD_X);
        m_orderDescription.put(EVRConstants.O_GROUND_SUPPORT, EVRConstants.O_GROUND_SUPPORT_X);
        m_orderDescription.put(EVRConstants.O_DESTROY_SHIPYARDS, EVRConstants.O_DESTROY_SHIPYARDS_X);
        m_orderDescription.put(EVRConstants.O_DESTROY_SHIELDS, EVRConstants.O_DESTROY_SHIELDS_X);
        m_orderDescription.put(EVRConstants.O_DESTROY_REFINERIES, EVRConstants.O_DESTROY_REFINERIES_X);
        m_orderDescription.put(EVRConstants.O_DESTROY_IONS, EVRConstants.O_DESTROY_IONS_X);
        m_orderDescription.put(EVRConstants.O_DESTROY_DEPOT, EVRConstants.O_DESTROY_DEPOT_X);
        m_orderDescription.put(EVRConstants.O_INTERDICTION, EVRConstants.O_INTERDICTION_X);
        m_orderDescription.put(EVRConstants.O_ADRIFT1, EVRConstants.O_ADRIFT1_X);
        m_orderDescription.put(EVRConstants.O_ADRIFT2, EVRConstants.O_ADRIFT2_X);
        m_orderDescription.put(EVRConstants.O_HARVEST, EVRConstants.O_HARVEST_X);
        // cargo operations
        m_orderDescription.put(EVRConstants.O_LOAD_SUPPLY, EVRConstants.O_LOAD_SUPPLY_X);
        m_orderDescription.put(EVRConstants.O_UNLOAD_SUPPLY, EVRConstants.O_UNLOAD_SUPPLY_X);
        m_orderDescription.put(EVRConstants.O_LOAD_TRADE, EVRConstants.O_LOAD_TRADE_X);
        m_orderDescription.put(EVRConstants.O_UNLOAD_TRADE, EVRConstants.O_UNLOAD_TRADE_X);
        m_orderDescription.put(EVRConstants.O_INCOMING, EVRConstants.O_INCOMING_X);
        m_orderDescription.put(EVRConstants.O_AUTOTRADE, EVRConstants.O_AUTOTRADE_X);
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

  private void createReportFile(String mode)
  {
    StringBuffer reportBuf =
      new StringBuffer("");

    if(mode.equals("user"))
      {
        String user = rptFldUser.getText();        
        EVRUser usr = (EVRUser)m_users.get(user.toLowerCase());
        if(usr != null)
          {
            if( (!usr.getAllegience().equalsIgnoreCase(m_user.getAllegience())) ||
                (!m_user.getUserName().equalsIgnoreCase(user) &&
                 !thisIsASubordinate(m_user.getUserName(), user)) )
              {
                if( !m_user.getAllegience().equalsIgnoreCase("ADMIN") &&
                    !(m_user.getAllegience().startsWith("Controller") &&
                      thisIsASubordinate(m_user.getUserName(), user)) )
                  {
                    new EVRMessageDialog("Can only get that info on Friendlies below your rank",
                                         0,
                                         0,
                                         new Object[] {"ok"},
                                         "Report Display");
                    return;
                  }
              }

            reportBuf.append("\r\n\r\n");
            reportBuf.append(usr.getRank()+" "+usr.getUserName()+
                             " -- "+usr.getVictoryPts()+" VPs\r\n\r\n\r\n");

            reportBuf.append("UNIT SUMMARY...\r\n\r\n");
            reportBuf.append(getUnitTotals(getAllUnits(usr)));
            reportBuf.append("\r\n\r\n");

            reportBuf.append("FLEET DETAIL...\r\n\r\n");
            reportBuf.append(getFleetSummaries(usr));
    
            try{

              //Now check if reports directory exists, if not create it
              File rptDir = new File(m_appPath+"/reports");
              if(!rptDir.exists())
                rptDir.mkdir();
                            
              File rptFile = new File(m_appPath+"/reports/"+usr.getUserName()+".txt");
              FileWriter tout = new FileWriter(rptFile);
              tout.write(reportBuf.toString());
              tout.close();                        
            }
            catch(Exception e)
              {
                System.out.println(e.getMessage());
                fldStatus.setText(e.getMessage());
              }
          }
        else
          {
            new EVRMessageDialog("User not found. check spelling.",
                                 0,
                                 0,
                                 new Object[] {"ok"},
                                 "Report Display");
            return;
          }
      }
    else if (mode.equals("team"))
      {
        String allegience = rptFldTeam.getText();
        if(!m_user.getAllegience().equalsIgnoreCase("ADMIN"))
          {
        
            if(!m_user.getAllegience().startsWith("Controller"))
              {
                //make sure that this user is the highest ranking member of this faction
                boolean factionLeader = true;
                Enumeration enumeration = m_users.elements();
                while (enumeration.hasMoreElements())
                  {
                    EVRUser u = (EVRUser)enumeration.nextElement();
                    if(u.getAllegience().equalsIgnoreCase(allegience) &&
                       thisUserOutranks(u, m_user.getUserName())   )
                      {
                        factionLeader = false;
                        break;
                      }
                  }
                if(!factionLeader)
                  {
                    new EVRMessageDialog("Can only get that info if you are highest ranking member of your faction.",
                                         0,
                                         0,
                                         new Object[] {"ok"},
                                         "Report Display");
                    return;
                  }

              }
            else
              {
                EVRUser ldr = getFactionLeader(allegience);
                if(!thisIsASubordinate(m_user.getUserName(),ldr.getUserName()))
                  {
                    new EVRMessageDialog("Can only get that info if you are highest ranking member of that faction.",
                                         0,
                                         0,
                                         new Object[] {"ok"},
                                         "Report Display");
                    return;
                  }
              }                        
          }

        reportBuf.append("\r\n\r\n");
        reportBuf.append("Order of Battle for Team:  "+allegience+"\r\n\r\n\r\n");

        reportBuf.append("UNIT SUMMARY...\r\n\r\n");
        reportBuf.append(getUnitTotals(getAllUnits(allegience)));
        reportBuf.append("\r\n\r\n");
    
        try{

          //Now check if reports directory exists, if not create it
          File rptDir = new File(m_appPath+"/reports");
          if(!rptDir.exists())
            rptDir.mkdir();
                            
          File rptFile = new File(m_appPath+"/reports/"+allegience+".txt");
          FileWriter tout = new FileWriter(rptFile);
          tout.write(reportBuf.toString());
          tout.close();                        
        }
        catch(Exception e)
          {
            System.out.println(e.getMessage());
            fldStatus.setText(e.getMessage());
          }


      }
  }

  private void createReportPanel() {
    Font myFont = new Font("SansSerif",Font.PLAIN,11);
    Font boldFont = new Font("Arial Bold",Font.BOLD,11);		
    rptPanel = new JPanel();
    rptPanel.setLayout(null);
    rptPanel.setBounds(300,200,200,145);
    rptPanel.setBorder(BorderFactory.createLineBorder(new Color(29,73,141)));
    JLabel lblBackground = getBackgroundLabel(rptPanel);

    JLabel lblUserEdit = new JLabel();
    lblUserEdit.setBounds(5, 5, 190, 15);
    lblUserEdit.setLayout(null);
    lblUserEdit.setFont(myFont);
    lblUserEdit.setText("User:");
    lblBackground.add(lblUserEdit);			

    rptFldUser = new JTextField();
    rptFldUser.setBounds(5, 20, 190, 20);
    rptFldUser.setFont(myFont);
    lblBackground.add(rptFldUser);


    rptBtnUser = new JButton("Generate User Report");
    rptBtnUser.setBounds(5,45,190,15);
    rptBtnUser.addActionListener(this);
    rptBtnUser.setFont(myFont);
    lblBackground.add(rptBtnUser);
								
    JLabel lblTeamEdit = new JLabel();
    lblTeamEdit.setBounds(5, 65, 190, 15);
    lblTeamEdit.setLayout(null);
    lblTeamEdit.setFont(myFont);
    lblTeamEdit.setText("Team:");
    lblBackground.add(lblTeamEdit);						

    rptFldTeam = new JTextField();
    rptFldTeam.setBounds(5, 80, 190, 20);
    rptFldTeam.setFont(myFont);
    lblBackground.add(rptFldTeam);


    rptBtnTeam = new JButton("Generate Team Report");
    rptBtnTeam.setBounds(5,105,190,15);
    rptBtnTeam.addActionListener(this);
    rptBtnTeam.setFont(myFont);
    lblBackground.add(rptBtnTeam);

    rptBtnLeaderBoard = new JButton("Generate Leader Board");
    rptBtnLeaderBoard.setBounds(5,125,190,15);
    rptBtnLeaderBoard.addActionListener(this);
    rptBtnLeaderBoard.setFont(myFont);
    lblBackground.add(rptBtnLeaderBoard);
															
		
    rptPanel.setVisible(false);
    getLayeredPane().add(rptPanel,new Integer(277),1);
  }
  private void createResourcePanel()
  {
    Font myFont = new Font("SansSerif",Font.PLAIN,11);
    Font boldFont = new Font("Arial Bold",Font.BOLD,11);		
    rPanel = new JPanel();
    rPanel.setLayout(null);
    rPanel.setBounds(300,200,200,150);
    rPanel.setBorder(BorderFactory.createLineBorder(new Color(29,73,141)));
    JLabel lblBackground = getBackgroundLabel(rPanel);

    rCkbNewResource = new JCheckBox();
    rCkbNewResource.setText("New?");
    rCkbNewResource.setBackground(rPanel.getBackground());
    rCkbNewResource.setFont(myFont);
    rCkbNewResource.setBounds(5,5,90,15);
    lblBackground.add(rCkbNewResource);

    rCkbDeleteResource = new JCheckBox();
    rCkbDeleteResource.setText("Delete?");
    rCkbDeleteResource.setBackground(rPanel.getBackground());			
    rCkbDeleteResource.setFont(myFont);
    rCkbDeleteResource.setBounds(100,5,95,15);
    lblBackground.add(rCkbDeleteResource);

    JLabel lblLocationEdit = new JLabel();
    lblLocationEdit.setBounds(5, 25, 50, 15);
    lblLocationEdit.setLayout(null);
    lblLocationEdit.setFont(myFont);
    lblLocationEdit.setText("LOC:");
    lblBackground.add(lblLocationEdit);			

    rFldX = new JTextField();
    rFldX.setBounds(55, 20, 50, 20);
    rFldX.setFont(myFont);
    lblBackground.add(rFldX);

    rFldY = new JTextField();
    rFldY.setBounds(145, 20, 50, 20);
    rFldY.setFont(myFont);
    lblBackground.add(rFldY);

    JLabel lblAmountEdit = new JLabel();
    lblAmountEdit.setBounds(5, 50, 50, 15);
    lblAmountEdit.setLayout(null);
    lblAmountEdit.setFont(myFont);
    lblAmountEdit.setText("AMT:");
    lblBackground.add(lblAmountEdit);												

    rFldAmt = new JTextField();
    rFldAmt.setBounds(55, 45, 80, 20);
    rFldAmt.setFont(myFont);
    lblBackground.add(rFldAmt);

    rBtnSubmit = new JButton("Submit RES changes");
    rBtnSubmit.setBounds(5,70,190,15);
    rBtnSubmit.addActionListener(this);
    rBtnSubmit.setFont(myFont);
    lblBackground.add(rBtnSubmit);

    rCkbNewStar = new JCheckBox();
    rCkbNewStar.setText("New?");
    rCkbNewStar.setBackground(rPanel.getBackground());
    rCkbNewStar.setFont(myFont);
    rCkbNewStar.setBounds(5,90,90,15);
    lblBackground.add(rCkbNewStar);

    rCkbDeleteStar = new JCheckBox();
    rCkbDeleteStar.setText("Delete?");
    rCkbDeleteStar.setBackground(rPanel.getBackground());			
    rCkbDeleteStar.setFont(myFont);
    rCkbDeleteStar.setBounds(100,90,95,15);
    lblBackground.add(rCkbDeleteStar);

    JLabel lblStarLocationEdit = new JLabel();
    lblStarLocationEdit.setBounds(5,110,50,15);
    lblStarLocationEdit.setLayout(null);
    lblStarLocationEdit.setFont(myFont);
    lblStarLocationEdit.setText("LOC:");
    lblBackground.add(lblStarLocationEdit);			

    rStarFldX = new JTextField();
    rStarFldX.setBounds(55,105,50,20);
    rStarFldX.setFont(myFont);
    lblBackground.add(rStarFldX);

    rStarFldY = new JTextField();
    rStarFldY.setBounds(145,105,50,20);
    rStarFldY.setFont(myFont);
    lblBackground.add(rStarFldY);
												
    rBtnStarSubmit = new JButton("Submit STAR changes");
    rBtnStarSubmit.setBounds(5,130,190,15);
    rBtnStarSubmit.addActionListener(this);
    rBtnStarSubmit.setFont(myFont);
    lblBackground.add(rBtnStarSubmit);
																			
		
    rPanel.setVisible(false);
    getLayeredPane().add(rPanel,new Integer(221),1);
  }
  private void createResourcesFile() {
    try {

      String basedir = m_appPath+"/data";
      File baseDirectory = new File(basedir);
      if(!baseDirectory.exists())
        baseDirectory.mkdir();
      File description = new File(basedir+"/resources.txt");
    
      FileWriter dout = new FileWriter(description);
      dout.write(constructResourcesString(m_resources));
      dout.close();
    }
    catch(Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
      fldStatus.setText(e.getMessage());
    }

  }
  private void createRestoreFiles()
  {
    try {
	
	       
      String backupFile = tFldBackupFile.getText();
			
      //read and parse main data file
      File userFile = new File(m_appPath+"/savefiles/"+backupFile);               
      Hashtable main = new Hashtable();           
      try {
        FileInputStream fileInStream = new FileInputStream(userFile);
        ObjectInputStream oin = new ObjectInputStream(fileInStream);
        Object inobj = oin.readObject();
        if(inobj != null && inobj instanceof Hashtable)
          {
            main = (Hashtable)inobj;
          }
        oin.close();
        fileInStream.close();	       
      }
      catch(Exception ioe){
        System.err.println("There was an error while trying to read the battle persistance file!");
        System.err.println("Attempted File Path: "+userFile.getPath());
        System.err.println();
        ioe.printStackTrace();
      }
	       
      Hashtable users = (Hashtable)main.get("USERS");
      Enumeration u_enum = users.elements();
      StringBuffer usrBuf = new StringBuffer("");
      while(u_enum.hasMoreElements())
        {
          EVRUser usr = (EVRUser)u_enum.nextElement();
          usrBuf.append(constructUserString(usr,"RESTORE")+"\n");
        }

      Vector fleets = (Vector)main.get("FLEETS");
      Enumeration enumeration = fleets.elements();
      StringBuffer fltBuf = new StringBuffer("");
      while(enumeration.hasMoreElements())
        {
          EVRFleet flt = (EVRFleet)enumeration.nextElement();
          fltBuf.append(constructFleetString(flt,"RESTORE")+"\n");
        }

      Hashtable battles = (Hashtable)main.get("BATTLES");
      String btlString = constructBattlesString(battles);

      Hashtable resources = (Hashtable)main.get("RESOURCES");
      String resString = constructResourcesString(resources);

      String turnString = (String)main.get("TURN");

      Hashtable commands = (Hashtable)main.get("COMMANDS");
      String cmdString = constructCommandsString(commands);

      Hashtable politics = (Hashtable)main.get("POLITICS");
      String polString = constructPoliticsString(politics);

      Hashtable opinions = (Hashtable)main.get("OPINIONS");
      String opString = constructOpinionsString(opinions);

      Hashtable nicks = (Hashtable)main.get("NICKNAMES");
      String nicksString = constructNicknamesString(nicks);

      Hashtable routes = (Hashtable)main.get("ROUTES");
      String routesString = constructRoutesString(routes);
      
      File restoreDir = new File(m_appPath+"/restore");
      if(!restoreDir.exists())
        restoreDir.mkdir();
      //fleets
      File fltFile = new File(m_appPath+"/restore/fleets.txt");
      FileWriter fout = new FileWriter(fltFile);
      fout.write(fltBuf.toString());
      fout.close();
    
      //users
      File usrFile = new File(m_appPath+"/restore/users.txt");
      FileWriter uout = new FileWriter(usrFile);
      uout.write(usrBuf.toString());
      uout.close();

      //battles
      File btlFile = new File(m_appPath+"/restore/battles.txt");
      FileWriter bout = new FileWriter(btlFile);
      bout.write(btlString+"\n");
      bout.close();

      //resources
      File resFile = new File(m_appPath+"/restore/resources.txt");
      FileWriter rout = new FileWriter(resFile);
      rout.write(resString+"\n");
      rout.close();

      //turn
      File trnFile = new File(m_appPath+"/restore/turn.txt");
      FileWriter tout = new FileWriter(trnFile);
      tout.write(turnString+"\n");
      tout.close();

      //commands
      File cmdFile = new File(m_appPath+"/restore/commands.txt");
      FileWriter cmdout = new FileWriter(cmdFile);
      cmdout.write(cmdString+"\n");
      cmdout.close();

      //politics
      File polFile = new File(m_appPath+"/restore/politics.txt");
      FileWriter polout = new FileWriter(polFile);
      polout.write(polString+"\n");
      polout.close();

      //opinions
      File opFile = new File(m_appPath+"/restore/opinions.txt");
      FileWriter opout = new FileWriter(opFile);
      opout.write(opString+"\n");
      opout.close();

      //nicknames
      File nickFile = new File(m_appPath+"/restore/nicknames.txt");
      FileWriter nickout = new FileWriter(nickFile);
      nickout.write(nicksString+"\n");
      nickout.close();

      //routes
      File routeFile = new File(m_appPath+"/restore/routes.txt");
      FileWriter routeout = new FileWriter(routeFile);
      routeout.write(routesString+"\n");
      routeout.close();
    }
    catch(Exception e) {
      System.out.println(e.getMessage());
      fldStatus.setText(e.getMessage());
    }
  }


	/** 
	  * ship edit panel handles all ship editing on one screen
	*/
	private void createShipEditPanel() {
		
		Font myFont = new Font("SansSerif", Font.PLAIN, 11);
		Font myBoldFont = new Font("Arial Bold", Font.BOLD, 11);
		pnlShipEdit = new JPanel();
		// A null layout means every child is placed only by the absolute bounds set on it, so
		// moving or resizing one field means changing its numbers by hand.
		pnlShipEdit.setLayout(null);
		pnlShipEdit.setBounds(300,180,200,245);
		pnlShipEdit.setBorder(BorderFactory.createLineBorder(new Color(29,73,141)));

		JLabel lblBackground = getBackgroundLabel(pnlShipEdit);
		
		JLabel lblsNameEdit = new JLabel();
		lblsNameEdit.setBounds(5,5,50,20);
		lblsNameEdit.setLayout(null);
		lblsNameEdit.setFont(myFont);
		lblsNameEdit.setText("NAME");
		lblBackground.add(lblsNameEdit);
		
		sFldName = new JTextField();
		sFldName.setBounds(55,5,140,20);
		sFldName.setFont(myFont);
		lblBackground.add(sFldName);

		JLabel lblsLoadEdit = new JLabel();
		lblsLoadEdit.setBounds(5,25,50,20);
		lblsLoadEdit.setLayout(null);
		lblsLoadEdit.setFont(myFont);
		lblsLoadEdit.setText("LOAD");
		lblBackground.add(lblsLoadEdit);
		
		sFldLoad = new JTextField();
		sFldLoad.setBounds(55,25,140,20);
		sFldLoad.setFont(myFont);
		lblBackground.add(sFldLoad);

		JLabel lblsCLoadEdit = new JLabel();
		lblsCLoadEdit.setBounds(5,45,50,20);
		lblsCLoadEdit.setLayout(null);
		lblsCLoadEdit.setFont(myFont);
		lblsCLoadEdit.setText("CLOAD");
		lblBackground.add(lblsCLoadEdit);
		
		sFldCargoLoad = new JTextField();
		sFldCargoLoad.setBounds(55,45,140,20);
		sFldCargoLoad.setFont(myFont);
		lblBackground.add(sFldCargoLoad);

		JLabel lblsTLoadEdit = new JLabel();
		lblsTLoadEdit.setBounds(5,65,50,20);
		lblsTLoadEdit.setLayout(null);
		lblsTLoadEdit.setFont(myFont);
		lblsTLoadEdit.setText("TLOAD");
		lblBackground.add(lblsTLoadEdit);
		
		sFldTroopLoad = new JTextField();
		sFldTroopLoad.setBounds(55,65,140,20);
		sFldTroopLoad.setFont(myFont);
		lblBackground.add(sFldTroopLoad);

		JLabel lblsSpecAmtEdit = new JLabel();
		lblsSpecAmtEdit.setBounds(5,85,50,20);
		lblsSpecAmtEdit.setLayout(null);
		lblsSpecAmtEdit.setFont(myFont);
		lblsSpecAmtEdit.setText("Spec Amt");
		lblBackground.add(lblsSpecAmtEdit);
		
		sFldSpecialAmt = new JTextField();
		sFldSpecialAmt.setBounds(55,85,140,20);
		sFldSpecialAmt.setFont(myFont);
		lblBackground.add(sFldSpecialAmt);

		JLabel lblsSpecMsgEdit = new JLabel();
		lblsSpecMsgEdit.setBounds(5,105,50,20);
		lblsSpecMsgEdit.setLayout(null);
		lblsSpecMsgEdit.setFont(myFont);
		lblsSpecMsgEdit.setText("Spec Msg");
		lblBackground.add(lblsSpecMsgEdit);
		
		sFldSpecialMsg = new JTextField();
		sFldSpecialMsg.setBounds(55,105,140,20);
		sFldSpecialMsg.setFont(myFont);
		lblBackground.add(sFldSpecialMsg);

		ckbShipDetected = new JCheckBox();
		ckbShipDetected.setText("Detected");
		ckbShipDetected.setFont(myFont);
    ckbShipDetected.setBounds(5,125,140,15);
		// The checkbox takes the panel's background colour so it blends with the panel instead of
		// showing the default box colour.
		ckbShipDetected.setBackground(pnlShipEdit.getBackground());
		ckbShipDetected.setForeground(Color.white);
		ckbShipDetected.setUI(new EVRMetalCheckBoxUI());
		lblBackground.add(ckbShipDetected);

		ckbShipSupplied = new JCheckBox();
		ckbShipSupplied.setText("Supplied");
		ckbShipSupplied.setFont(myFont);
    ckbShipSupplied.setBounds(5,140,140,15);
		ckbShipSupplied.setBackground(pnlShipEdit.getBackground());
		ckbShipSupplied.setForeground(Color.white);
		ckbShipSupplied.setUI(new EVRMetalCheckBoxUI());
		lblBackground.add(ckbShipSupplied);

		ckbShipUnderSeige = new JCheckBox();
		ckbShipUnderSeige.setText("Under Seige");
		ckbShipUnderSeige.setFont(myFont);
    ckbShipUnderSeige.setBounds(5,155,140,15);
		ckbShipUnderSeige.setBackground(pnlShipEdit.getBackground());
		ckbShipUnderSeige.setForeground(Color.white);
		ckbShipUnderSeige.setUI(new EVRMetalCheckBoxUI());
		lblBackground.add(ckbShipUnderSeige);

		JLabel lblsAddEdit = new JLabel();
		lblsAddEdit.setBounds(5,170,50,15);
		lblsAddEdit.setLayout(null);
		lblsAddEdit.setFont(myFont);
		lblsAddEdit.setText("ADD:");
		lblBackground.add(lblsAddEdit);
		
		cbCraftEdit = new JComboBox(getShipEditNames());
		// The bounds must be set before the renderer is built, because the renderer is sized from
		// getWidth(), which would still be 0 before setBounds.
		cbCraftEdit.setBounds(55,185,100,20);
		cbCraftEdit.setBackground(Color.white);
		cbCraftEdit.setFont(myFont);
		cbCraftEdit.setUI(new EVRMetalComboBoxUI());
		cbCraftEdit.setRenderer(new EVRComboBoxCellRenderer(cbCraftEdit.getWidth()));
		lblBackground.add(cbCraftEdit);

		sNumFldEdit = new JTextField();
		sNumFldEdit.setBounds(160,185,35,20);
		sNumFldEdit.setFont(myFont);
		// The count starts at "0", so leaving it untouched reads as adding nothing.
		sNumFldEdit.setText("0");
		lblBackground.add(sNumFldEdit);

		JLabel lblsDelEdit = new JLabel();
		lblsDelEdit.setBounds(5,210,50,15);
		lblsDelEdit.setLayout(null);
		lblsDelEdit.setFont(myFont);
		lblsDelEdit.setText("DEL:");
		lblBackground.add(lblsDelEdit);
		
		fldDeleteCraft = new JTextField();
		fldDeleteCraft.setBounds(55,205,100,20);
		fldDeleteCraft.setFont(myFont);
		fldDeleteCraft.setText("");
		lblBackground.add(fldDeleteCraft);

		fldDeleteCraftNum = new JTextField();
		fldDeleteCraftNum.setBounds(160,205,35,20);
		fldDeleteCraftNum.setFont(myFont);
		fldDeleteCraftNum.setText("0");
		lblBackground.add(fldDeleteCraftNum);

    btnSaveShipEdit = new JButton("Save changes");
    btnSaveShipEdit.setBounds(5,225,190,15);
    btnSaveShipEdit.addActionListener(this);
    btnSaveShipEdit.setFont(myFont);
		lblBackground.add(btnSaveShipEdit);

		// The panel starts hidden and is shown only when a ship is edited.
		pnlShipEdit.setVisible(false);
		// Layer 275 keeps this panel above the troop panel (101) and below the turn panel (276).
		// At equal positions, higher layers draw on top.
		this.getLayeredPane().add(pnlShipEdit, new Integer(275), 1);

	}


	private void createStarFile() {
		try {
			// mkdir creates only the last folder. If m_appPath itself is missing, mkdir fails and
			// the FileWriter below throws, which the catch reports.
			String basedir = m_appPath + "/data";
			File baseDirectory = new File(basedir);
			if (!baseDirectory.exists()) {
				baseDirectory.mkdir();
			}

			File description = new File(basedir + "/stars.txt"); 
			// FileWriter replaces any existing stars.txt and uses the platform default character
			// encoding.
			FileWriter dout = new FileWriter(description);
			dout.write(constructStarsString(m_stars));
			dout.close();
		} catch(Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			// Any failure is printed and also shown in the status field, so the user sees the
			// message.
			fldStatus.setText(e.getMessage());
		}
	}


	private void createTree() {
		createNodes();
	}


	private void createTroopPanel() {
		
		Font myFont = new Font("SansSerif", Font.PLAIN, 11);
		Font myBoldFont = new Font("Arial Bold", Font.BOLD, 11);

		troopPanel = new JPanel();
		troopPanel.setLayout(null);
		troopPanel.setBounds(250,150,300,155);
		troopPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(29,73,141)), "Troop Display", 0,0,myBoldFont, null));

		JLabel lblBackground = getBackgroundLabel(troopPanel);

		troopShipNameLbl = new JLabel();
		troopShipNameLbl.setBounds(5,25,200,15);
		troopShipNameLbl.setFont(myFont);
		lblBackground.add(troopShipNameLbl);

		JLabel amtLbl = new JLabel();
		amtLbl.setBounds(5,50,220,15);
		amtLbl.setFont(myFont);
		amtLbl.setText("Troops (100/VP):");
		lblBackground.add(amtLbl);

		troopNumFld = new JTextField();
		troopNumFld.setBounds(225,45,70,20);
		troopNumFld.setFont(myFont);
		lblBackground.add(troopNumFld);

		troopToPlanetButton = new JButton();
		troopToPlanetButton.setText("To -->");
		troopToPlanetButton.setBounds(5,70,140,20);
		troopToPlanetButton.setFont(myFont);
		troopToPlanetButton.addActionListener(this);
		lblBackground.add(troopToPlanetButton);

		troopFromPlanetButton = new JButton();
		troopFromPlanetButton.setText("<-- From");
		troopFromPlanetButton.setBounds(150,70,145,20);
		troopFromPlanetButton.setFont(myFont);
		troopFromPlanetButton.addActionListener(this);
		lblBackground.add(troopFromPlanetButton);

		troopToList = new JList();
		troopToList.setUI(new EVRBasicListUI());
		// The renderer width of 290 matches the scroll pane width, and horizontal scrolling is
		// turned off, so long entries are not scrolled sideways.
		troopToList.setCellRenderer(new EVRQuestionsListCellRenderer(290));
		troopToList.setFont(myFont);
		troopToList.addListSelectionListener(this);
		// The list starts with an empty model that is filled elsewhere. A DefaultListModel allows
		// items to be added and removed later.
		troopToList.setModel(new DefaultListModel());
		troopToList.setEnabled(true);

		troopToPane = new JScrollPane(troopToList);
    troopToPane.setBounds(5,90,290,60);
    troopToPane.setPreferredSize(new Dimension(290,60));
		troopToPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		lblBackground.add(troopToPane);

    troopPanel.setVisible(false);
		this.getLayeredPane().add(troopPanel, new Integer(101), 1);

	}


	private void createTurnPanel() {
		
		Font myFont = new Font("SansSerif", Font.PLAIN, 11);
		Font myBoldFont = new Font("Arial Bold", Font.BOLD, 11);
		tPanel = new JPanel();
		tPanel.setLayout(null);
		tPanel.setBounds(300,200,200,175);
		tPanel.setBorder(BorderFactory.createLineBorder(new Color(29,73,141)));

		JLabel lblBackground = getBackgroundLabel(tPanel);
		
		JLabel lblsTurnEdit = new JLabel();
		lblsTurnEdit.setBounds(5,5,50,20);
		lblsTurnEdit.setLayout(null);
		lblsTurnEdit.setFont(myFont);
		lblsTurnEdit.setText("TURN");
		lblBackground.add(lblsTurnEdit);
		
		tFldTurn = new JTextField();
		tFldTurn.setBounds(55,5,140,20);
		tFldTurn.setFont(myFont);
		lblBackground.add(tFldTurn);

		JLabel lblsVersionEdit = new JLabel();
		lblsVersionEdit.setBounds(5,30,50,20);
		lblsVersionEdit.setLayout(null);
		lblsVersionEdit.setFont(myFont);
		lblsVersionEdit.setText("VERSION");
		lblBackground.add(lblsVersionEdit);
		
		tFldVersion = new JTextField();
		tFldVersion.setBounds(55,30,140,20);
		tFldVersion.setFont(myFont);
		lblBackground.add(tFldVersion);

    tBtnRunSupportCheck = new JButton("Run Reinforcements");
    tBtnRunSupportCheck.setBounds(5,55,190,15);
    tBtnRunSupportCheck.addActionListener(this);
    tBtnRunSupportCheck.setFont(myFont);
		lblBackground.add(tBtnRunSupportCheck);

    tBtnSaveSimState = new JButton("Save Sim State");
    tBtnSaveSimState.setBounds(5,75,190,15);
    tBtnSaveSimState.addActionListener(this);
    tBtnSaveSimState.setFont(myFont);
		lblBackground.add(tBtnSaveSimState);

		JLabel lblsFileEdit = new JLabel();
		lblsFileEdit.setBounds(5,95,50,20);
		lblsFileEdit.setLayout(null);
		lblsFileEdit.setFont(myFont);
		lblsFileEdit.setText("FILE");
		lblBackground.add(lblsFileEdit);
		
		tFldBackupFile = new JTextField();
		tFldBackupFile.setBounds(55,95,140,20);
		tFldBackupFile.setFont(myFont);
		lblBackground.add(tFldBackupFile);

    tBtnCreateRestoreFiles = new JButton("Create Restore Files");
    tBtnCreateRestoreFiles.setBounds(5,115,190,15);
    tBtnCreateRestoreFiles.addActionListener(this);
    tBtnCreateRestoreFiles.setFont(myFont);
		lblBackground.add(tBtnCreateRestoreFiles);

    tBtnRestoreUserFromFile = new JButton("Restore User w/ File");
    tBtnRestoreUserFromFile.setBounds(5,135,190,15);
    tBtnRestoreUserFromFile.addActionListener(this);
    tBtnRestoreUserFromFile.setFont(myFont);
		lblBackground.add(tBtnRestoreUserFromFile);

    tBtnSubmit = new JButton("Save changes");
    tBtnSubmit.setBounds(5,155,190,15);
    tBtnSubmit.addActionListener(this);
    tBtnSubmit.setFont(myFont);
		lblBackground.add(tBtnSubmit);

		tPanel.setVisible(false);
		// Layer 276 puts this panel on top of both the ship edit panel and the troop panel.
		this.getLayeredPane().add(tPanel, new Integer(276), 1);

	}


	/**
	 * Returns the units in display order. Any "LDR" unit comes first. After that, units come by
	 * longest spec array, then by type ascending, then by name ascending. For example, with A of
	 * spec length 3, B of spec length 3 and C of spec length 5, the order is C, A, B.
	 */
	private Vector createUnitsVector(Vector p_table) {
		
		Vector units = new Vector();
		// Sorting works on a shallow copy, so the caller's Vector keeps its contents. The unit
		// objects themselves are shared.
		Vector table = (Vector)p_table.clone();

		// Each pass picks one unit and removes it from the copy. Running exactly p_table.size()
		// passes therefore returns every unit once. An empty input gives an empty Vector.
		for (int i=0; i<p_table.size(); i++) {
			Enumeration enumeration = table.elements();
			EVRUnit lu = null;
			while (enumeration.hasMoreElements()) {
				EVRUnit u = (EVRUnit)enumeration.nextElement();
				int length = getSpec(u.getType()).length;

				String name = u.getName();
				String type = u.getType();
				int lulength = 0;

				if (lu!=null)
					lulength = getSpec(lu.getType()).length;

				// An "LDR" unit wins at once and ends the pass. If there are several, the first
				// one in the copy's order is picked, ignoring the other rules.
				if (type.equals("LDR")) {
					lu = u;
					break;
				}

				if (lu == null) {
					lu = u;
				} else if (length > lulength) {
					lu = u;
				} else if (length==lulength && type.compareTo(lu.getType())<0) {
					lu = u;
				} else if (length==lulength && type.compareTo(lu.getType())==0 && name.compareTo(lu.getName())<0) {
					lu = u;
				}

			}

			if (lu!=null) {
				units.addElement(lu);
				// Vector.remove(Object) drops only the first element that is equal to lu, so
				// duplicate units are each placed once, on separate passes.
				table.remove(lu);
			}
		}
		return units;
	}	


	/**
	 * Returns the Hashtable keys ordered by longest spec array, then alphabetically. For example,
	 * keys "X" (length 2), "B" (length 4) and "A" (length 4) give A, B, X.
	 */
	private Vector createUnitsVectorByName(Hashtable p_table) {
		
		Vector units = new Vector();
		// Only the cloned table loses keys during the sort. Because Hashtable keys are unique, two
		// keys can never tie on both length and name, so the order is fully defined.
		Hashtable table = (Hashtable)p_table.clone();

		for (int i=0; i<p_table.size(); i++) {
			Enumeration enumeration = table.keys();
			String lu = null;
			while (enumeration.hasMoreElements()) {
				String u = (String)enumeration.nextElement();
				int length = getSpec(u).length;

				int lulength = 0;

				if (lu!=null)
					lulength = getSpec(lu).length;

				if (lu == null) {
					lu = u;
				} else if (length > lulength) {
					lu = u;
				} else if (length==lulength && u.compareTo(lu)<0) {
					lu = u;
				}

			}

			if (lu!=null) {
				units.addElement(lu);
				table.remove(lu);
			}
		}
		return units;
	
	}  
  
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
      if (flt.getOrders().equals(EVRConstants.O_ADRIFT1) || flt.getOrders().equals(EVRConstants.O_ADRIFT2)) {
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
  
  public void deleteFriendlyFleet(EVRFleet flt)
  {
    // Friendly fleets have no sync entry, so only the display lists are cleaned.
    m_friendlyFleets.remove(flt);
    m_chainOfCommandFleets.remove(flt);
    m_visibleFleets.remove(flt);
    
    map.repaint();
  }
  
  private void deleteFromMission()
  {
    String placement; Hashtable side;
    
    int plyr = 0;
    try
    {
      plyr = Integer.parseInt(mFldSide.getText());
    }
    catch(Exception e)
    {
      new EVRMessageDialog("Player number incorrect.  Must be from 0 - 7", 0, 0,
        new Object[] { "ok" }, "Mission Generator" );
      return;
    }
    
    String type = mFldType.getText();
    
    int numOf = 0;
    
    try
    {
      numOf = Integer.parseInt(mFldNum.getText());
    }
    catch(Exception e)
    {
      new EVRMessageDialog("# of ship incorrect.  Must be a number", 0, 0,
        new Object[] { "ok" }, "Mission Generator" );
      return;
    }
    
    // The HW type is only used to check that the entered type is known.
    String hwType = (String)m_HWTypes.get(type.toUpperCase());
    
    if(hwType == null)
    {
      new EVRMessageDialog("Cannot find a HW match for " + type, 0, 0,
        new Object[] { "ok" }, "Mission Generator" );
      return;
    }
    
    // Valid player numbers run from 0 to m_players.size() - 1.
    if(plyr < 0 || plyr >= m_players.size())
    {
      new EVRMessageDialog("No player with that number", 0, 0,
        new Object[] { "ok" }, "Mission Generator" );
      return;
    }
    else
      placement = (String)m_players.elementAt(plyr);
    
    //set the hashtable
    if(placement.startsWith("e"))
      side = eastForces;
    else if(placement.startsWith("w"))
      side = westForces;
    else if(placement.startsWith("n"))
      side = northForces;
    else
      side = southForces;
    
    // Side tables are keyed by the player number as a decimal string, and force counts are stored
    // as strings keyed by the upper-cased type.
    String playerNum = "" + plyr;
    Hashtable playerForces = (Hashtable)side.get(playerNum);
    
    // A missing player or type leaves the tables unchanged, and no message is shown.
    if(playerForces == null)
      return;
    
    String curAmt = (String)playerForces.get(type.toUpperCase());
    if(curAmt == null)
      return;
    
    int curNum = Integer.parseInt(curAmt);
    int newNum = curNum - numOf;
    // A count that reaches zero or below removes the entry: 5 stored minus 7 deleted removes the
    // type.
    if(newNum > 0)
      playerForces.put(type.toUpperCase(),"" + newNum);
    else
      playerForces.remove(type.toUpperCase());
  }
  
  public void deleteMyFleet(EVRFleet flt)
  {
    //clean out fleet arrays
    m_myFleets.remove(flt);
    // The fleet is also dropped from the sync table, and any drag in progress is cancelled because
    // it may belong to this fleet.
    m_syncTable.remove(flt.getID());
    m_chainOfCommandFleets.remove(flt);
    m_visibleFleets.remove(flt);
    inDrag = false;
    
    //refresh
    map.repaint();
  }
  
  protected void deselectFleet()
  {
    unitTree.clearSelection();
    m_selectedNode = null;
    m_selectedObject = null;
    inDrag = false;
    map.repaint();
    
    // These menu items act on the selected fleet, so they are disabled when nothing is selected.
    evrTroopMenuItem.setEnabled(false);
    evrScuttleMenuItem.setEnabled(false);
    evrBuildMenuItem.setEnabled(false);
  }
  
  /**
  * returns the fleet type code: 6 army, 0 planet, 2 support, 3 no hangars, 4 with hangars, 5 no units
  */
  public int determineFleetType(EVRFleet ug)
  {
    Enumeration enumeration = ug.getUnits().elements();
    // tempType starts at 5 (no units) and only ever falls, so the lowest code among the units
    // wins. ARMY or PLNT returns at once, so the first such unit decides. For example, a fleet
    // with a hangar ship and a DEPOT gives 2.
    EVRUnit u; int tempType = 5;
    while(enumeration.hasMoreElements())
    {
      u = (EVRUnit)enumeration.nextElement();
      EVRSpecs specs = getSpec(u.getType());
      if(specs == null)
      System.out.println("specs failed on " + u.getType());
      if(u.getType().equals("ARMY"))
        return 6;
      else if(u.getType().equals("PLNT"))
        return 0;
      else if(u.getType().equals("IFRT") || u.getType().equals("RFRT") || u.getType().equals("GOLN") || u.getType().equals("EMPR") || u.getType().equals("DEPOT"))
      {
        if(tempType > 2)
          tempType = 2;
      }
      else if(specs.hangarRating == 0)
      {
        if(tempType > 3)
          tempType = 3;
      }
      else
      {
        if(tempType > 4)
          tempType = 4;
      }
    }
    
    return tempType;
  }
  
  /**
  * determines which battles are visible to the user
  */
  public void determineVisibleBattles()
  {
    Enumeration enumeration = map.getBattles().elements();
    Vector visibleBattles = new Vector();
    
    while(enumeration.hasMoreElements())
    {
      Point btlLoc = (Point)enumeration.nextElement();
      // ADMIN users see every battle whatever their fleets' positions.
      if(isFriendlyInArea(btlLoc,false,false) || m_user.getAllegience().equalsIgnoreCase("ADMIN"))
      {
        visibleBattles.add(btlLoc);
      }
    }
    
    map.setVisibleBattles(visibleBattles);
  }
  
  /**
  * looks at all enemy fleets and sees which are detected
  */
  protected void determineVisibleFleets(String allegience)
  {
    // This enumeration of the user's fleets is taken before the loops below call addMyFleet.
    Enumeration enumeration = getMyFleets().elements();
    EVRFleet flt;
    Vector detectors = new Vector();
    Enumeration det;
    
    //get all the detecting fleets
    if(!allegience.equals("NPC"))
    {
      // An empty allegiance means every known fleet is both in the chain of command and visible.
      // Clones are used so later removals from these vectors leave the getMyFleets list untouched.
      if(allegience.equals(""))
      {
        m_chainOfCommandFleets = (Vector)getMyFleets().clone();
        m_visibleFleets = (Vector)getMyFleets().clone();
        return;
      }
        
      
      det = getAllFleets(allegience).elements();
      
      EVRFleet dflt;
      while(det.hasMoreElements())
      {
        dflt = (EVRFleet)det.nextElement();
        addMyFleet(dflt);
        // Only fleets that are stationary, not on orders 18 and not empty count as detectors.
        if(!dflt.isInTransit() && !dflt.getOrders().equals(EVRConstants.O_INCOMING) && dflt.getUnits().size() != 0) //not in transit, not on orders 18, has units
          detectors.addElement(dflt);
      }
    }
    else
    {
      det = getNPCFleets().elements();
      EVRFleet dflt;
      while(det.hasMoreElements())
      {
        dflt = (EVRFleet)det.nextElement();
        addMyFleet(dflt);
        if(!dflt.isInTransit() && !dflt.getOrders().equals(EVRConstants.O_INCOMING) && dflt.getUnits().size() != 0) //not in transit, not on orders 18, has units
          detectors.addElement(dflt);
      }
    }
    
    //now determine which fleets are detected against
    while(enumeration.hasMoreElements())
    {
      flt = (EVRFleet)enumeration.nextElement();
      
      if(allegience.equals("")) //all are viewable
      {
        addMyFleet(flt);
      }
      else
      {
        // For an NPC viewer, fleets whose allegiance ends in N are skipped.
        if(allegience.equals("NPC") && flt.getAllegience().endsWith("N"))
          continue;
        
        // Fleets of the viewer's own allegiance are skipped. Only fleets already flagged detected
        // are checked by the map against the detectors.
        if(!flt.getAllegience().equals(allegience)) //we already know about these guys
        {
        
          if(flt.isDetected()) //we've already been advised this guy is detected
          {
            map.confirmDetected(flt,allegience,detectors);
          }
        }
      }
    }
  }
  
  public void determineVisibleResources(String viewer)
  {
    Enumeration resInBounds = m_resources.elements();
    
    // A new Vector replaces the old one, so anyone still holding the previous list keeps the old
    // contents.
    m_visibleResources = new Vector();
    while(resInBounds.hasMoreElements())
    {
      Hashtable res = (Hashtable)resInBounds.nextElement();
      Point resLoc = (Point)res.get("LOCATION");
      
      // "NPC" looks through NPC fleets and "" through the current user's friends, where ADMIN sees
      // everything. Any other value is taken as an allegiance name.
      if(viewer.equals("NPC"))
      {
        if(isNPCInArea(resLoc, false, true))
          m_visibleResources.add(res);
      }
      else if(viewer.equals(""))
      {
        if(isFriendlyInArea(resLoc,false,true) || m_user.getAllegience().equalsIgnoreCase("ADMIN"))
        {
          m_visibleResources.add(res);
        }
      }
      else if(isThisAllegienceInArea(viewer, resLoc, false, true))
      {
        m_visibleResources.add(res);
      }
    }
  }
  
  
  private void doBattleAction()
  {
    // An empty m_battleAction means the first press, which picks the action and sets its first
    // step. Later presses go to that action's step handler until m_battleAction is cleared. The
    // action strings must match the combo box entries exactly.
    if(m_battleAction.equals(""))
    {
      m_battleActionStep = "";
      
      String action = (String)bCbAction.getSelectedItem();
      m_battleAction = action;
      
      if(action.equals("Army Battle"))
      {
        bInstructions.setText("Select all attacking armies then hit NEXT...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Bombard w/ Troops") || action.equals("Bombard w/o Troops"))
      {
        bInstructions.setText("Select all attacking ships/fleets then hit NEXT...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Probe Kill"))
      {
        bInstructions.setText("Select fleet that will kill the probe then hit NEXT...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Ship Kill"))
      {
        bInstructions.setText("Select fleet that will kill the ship(s) then hit NEXT...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Shipyard Attack") || action.equals("Depot Attack"))
      {
        bInstructions.setText("Select all attacking ships/fleets then hit NEXT...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Shield Attack"))
      {
        bInstructions.setText("Select all attacking ships/fleets then hit NEXT...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Refinery Attack"))
      {
        bInstructions.setText("Select all attacking ships/fleets then hit NEXT...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Ion Attack"))
      {
        bInstructions.setText("Select all attacking ships/fleets then hit NEXT...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Strafe Dug-In Troops") || action.equals("Strafe Troops"))
      {
        bInstructions.setText("Select all attacking strike craft then hit NEXT...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Build Mission") || action.equals("Build Asteroid Mission"))
      {
        bFldSide.setText("E");
        bFldName.setText("CustomMission");
        eastForces.clear();
        westForces.clear();
        northForces.clear();
        southForces.clear();
        m_players.clear();
        m_playerNum = 0;
        bInstructions.setText("Select all forces for player 0...\n");
        m_battleActionStep = "ADDPLAYER";
      }
      else if(action.equals("Do Losses"))
      {
        bInstructions.setText("Select all attacking forces...\n");
        m_battleActionStep = "ATTACKER";
      }
      
      else if(action.equals("Fire Ion") || action.equals("Fire Long-Range Ion"))
      {
         bFldSide.setText("0");
        bInstructions.setText("Select the ship being targeted...\n");
        m_battleActionStep = "TARGET";
      }
      
      else if(action.equals("Calculate Initiative"))
      {
        bInstructions.setText("Select all attacking forces...\n");
        m_battleActionStep = "ATTACKER";
      }
      
      else if(action.equals("Plunder Ships"))
      {
        bInstructions.setText("Select all attacking forces...\n");
        m_battleActionStep = "ATTACKER";
      }
      else if(action.equals("Change Opinion"))
      {
        bInstructions.setText("Select player(s) to change...\n");
        m_battleActionStep = "PLAYER";
      }
      else if(action.equals("Change Politics"))
      {
        bInstructions.setText("Select player(s) to change...\n");
        m_battleActionStep = "PLAYER";
      }
    }
    else if(m_battleAction.equals("Army Battle"))  //attacking armies
    {
      stepThroughArmyBattle();
    }
    else if(m_battleAction.equals("Bombard w/ Troops"))  //Bombardment, with dropping troops
    {
      stepThroughBombardment(true);
    }
    else if(m_battleAction.equals("Bombard w/o Troops"))  //Bombardment, without dropping troops
    {
      stepThroughBombardment(false);
    }
    else if(m_battleAction.equals("Probe Kill"))  //Probe destruction
    {
      stepThroughProbeKill();
    }
    else if(m_battleAction.equals("Shipyard Attack"))  //Shipyard Attack
    {
      stepThroughShipyardAttack();
    }
    else if(m_battleAction.equals("Depot Attack"))  //Depot Attack
    {
      stepThroughDepotAttack();
    }
    else if(m_battleAction.equals("Shield Attack"))  //Shield Attack
    {
      stepThroughShieldAttack();
    }
    else if(m_battleAction.equals("Refinery Attack"))  //Refinery Attack
    {
      stepThroughRefineryAttack();
    }
    else if(m_battleAction.equals("Ion Attack"))  //Ion Attack
    {
      stepThroughIonAttack();
    }
    else if(m_battleAction.equals("Strafe Dug-In Troops"))  //dug-in strafe
    {
      stepThroughStrafe(true);
    }
    else if(m_battleAction.equals("Strafe Troops"))  //strafe
    {
      stepThroughStrafe(false);
    }
    else if(m_battleAction.equals("Ship Kill"))  //Ship Kill
    {
      stepThroughShipKill();
    }
    else if(m_battleAction.equals("Build Mission"))  //Build Mission
    {
      stepThroughBuildMission(false);
    }
    else if(m_battleAction.equals("Build Asteroid Mission"))  //Build Asteroid Mission
    {
      stepThroughBuildMission(true);
    }
    else if(m_battleAction.equals("Do Losses"))  //do losses
    {
      stepThroughDoLosses();
    }
    else if(m_battleAction.equals("Fire Ion"))  
    {
      stepThroughFireIon(true);
    }
    else if(m_battleAction.equals("Fire Long-Range Ion"))  
    {
      stepThroughFireIon(false);
    }
    else if(m_battleAction.equals("Calculate Initiative")) 
    {
      stepThroughInitiative();
    }
    else if(m_battleAction.equals("Plunder Ships")) 
    {
      stepThroughPlunder();
    }
    else if(m_battleAction.equals("Change Opinion")) 
    {
      stepThroughChangeOpinion();
    }
    else if(m_battleAction.equals("Change Politics")) 
    {
      stepThroughChangePolitics();
    }
  }
  
  private void doLogout()
  {
    try
    {
      // The user is fetched again before logging out so the stored record carries the latest
      // state. Write failures are only printed.
      m_user = getUser(m_user);
      m_users.put(m_user.getUserName().toLowerCase(), m_user);
      m_user.logOut();
      writeUser(m_user, "LOGOUT");
    }
    catch(Exception e)
    {
      System.out.println("Could not write user...");
    }
  }
  
  protected void doSync(boolean onExit)
  {
   // The inSync guard keeps a sync from starting while another is still running.
   if(!inSync)
      syncFleets(onExit);
  }
  
  private void editCommand()
  {
    try
    {
      // The command is written first, so a failed write leaves m_commands unchanged. Both key and
      // leader are stored in lower case.
      writeCommand(uFldName.getText(), uFldLeader.getText());
      m_commands.put(uFldName.getText().toLowerCase(), uFldLeader.getText().toLowerCase());
    }
    catch(NumberFormatException nfe)
    {
      new EVRMessageDialog("Number Format error.  check your work.", 0, 0,
        new Object[] { "ok" }, "User Edit Display" );
      return;
    }
    catch(Exception e)
    {
      new EVRMessageDialog("Problem writing command", 0, 0,
        new Object[] { "ok" }, "User Edit Display" );
      return;
    }
  }
  
  
  
  private void editFleet()
  {
    try
    {
      EVRFleet flt = map.selectedFleet;
      
      //create a fleet
      if(flt == null)
      {
        flt = new EVRFleet();
      }
      
      
      flt.setName(fldName.getText());
      String commander = (String)cbUser.getSelectedItem();
      // Users are keyed by lower-cased name.
      EVRUser usr = (EVRUser) m_users.get(commander.toLowerCase());
      flt.setCommander(usr.getUserName());
      flt.setAllegience(usr.getAllegience());
      
      String ord = (String)cbOrders.getSelectedItem();
      String orders = getOrderCode(ord);
      // Orders 10 need a grav-capable fleet. Without one they fall back to 1.
      if(orders.equalsIgnoreCase(EVRConstants.O_INTERDICTION) && !flt.isGrav())
        orders = EVRConstants.O_PATROL;
      
      // A fleet created just above has no units yet, so it comes out as type 5. The empty-fleet
      // rule below then forces orders to 1.
      int ftype = determineFleetType(flt);
      
      //planet fleets
      if(ftype == 0)
        orders = EVRConstants.O_PLANET;
      
      if(flt.getUnits().size() == 0)
        orders = EVRConstants.O_PATROL;
      
      flt.setOrders(orders);
      
      // A non-numeric field from here on aborts the edit through the NumberFormatException
      // handler. Anything already set on the fleet stays changed in memory, but nothing is
      // written.
      int speed = Integer.parseInt(fldSpd.getText());
      int maxspeed = Integer.parseInt(lblMaxSpeedEdit.getText());
      
      // Orders 1 limit the speed to 1 if it is positive, else 0. Any speed is then capped at the
      // label's maximum: speed 7 with max 5 becomes 5.
      if(orders.equals(EVRConstants.O_PATROL))
      {
        if(speed > 0)
          speed = 1;
        else
          speed=0;
      }
      
      if(speed > maxspeed)
        speed = maxspeed;
      
      flt.setCurrentSpeed(speed);
      int lx = Integer.parseInt(fldLocX.getText());
      int ly = Integer.parseInt(fldLocY.getText());
      int dx = Integer.parseInt(fldDestX.getText());
      int dy = Integer.parseInt(fldDestY.getText());
      
      if(orders.equals(EVRConstants.O_HYPERSPACE) || orders.equals(EVRConstants.O_PATROL))
      {
        // The check reads the fleet's old location, so it must run before setLocation below. For
        // orders 1 or 2, if the old location is the entered destination, the fleet is parked at
        // the new location instead of being sent to it.
        if(flt.getLocation().x == dx && flt.getLocation().y == dy)
          flt.setDestination(new Point(lx,ly));
        else
          flt.setDestination(new Point(dx,dy));
      }
      else
        flt.setDestination(new Point(lx,ly));
      
      flt.setLocation(new Point(lx,ly));
      flt.setSpecialAmt(Integer.parseInt(fldSpecialAmt.getText()));
      flt.setSpecialAmt2(Integer.parseInt(fldSpecialAmt2.getText()));
      
      // Transit stays set only for orders 2. For any other orders the checkbox is ignored.
      if(ckbTransit.isSelected())
      {
        if(orders.equals(EVRConstants.O_HYPERSPACE))
          flt.setTransit(true);
        else
          flt.setTransit(false);
       }
      else
        flt.setTransit(false);
      
      if(ckbDetected.isSelected())
        flt.setDetected(true);
      else
        flt.setDetected(false);
      
      if(ckbAdrift.isSelected())
        flt.setOutOfRange(true);
      else
        flt.setOutOfRange(false);
      
      
      int numOf = Integer.parseInt(pNumFldEdit.getText());
      DefaultMutableTreeNode fleetNode;
      if(map.selectedFleet == null)
      {
        fleetNode = new DefaultMutableTreeNode();
        // A new fleet always goes under the first child of unitNode.
        DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode)treeModel.getChild(unitNode, 0); //ships always 0 position
        fleetNode.setUserObject(flt);
        treeModel.insertNodeInto(fleetNode, typeNode, typeNode.getChildCount());
        addMyFleet(flt);
      }
      else
        fleetNode = m_selectedNode;
      
      // Each new unit is added to both the fleet and its tree node, keeping them in step. Any
      // grav-capable type marks the whole fleet grav.
      if(numOf > 0)
      {
        //create the ships and add them to the model
        String type = (String)pClassCbEdit.getSelectedItem();
        EVRSpecs specs = getSpec(type);
        for(int i = 0; i < numOf; i++)
        {
          EVRUnit unit = new EVRUnit();
          unit.setName("");
          unit.setType(specs.type);
          unit.setCargoLoad(specs.cargoCapacity);
          if(specs.gravCapable)
             flt.setGrav(true);
          
          //if this is a planet, note that it is detected
          if(specs.type.equals("PLNT"))
          {
            unit.setDetected(true);
            unit.setCargoLoad(0);
            
            //force orders to 0 and stop the fleet
            flt.setOrders(EVRConstants.O_PLANET);
            flt.setDetected(true);
            flt.setTransit(false);
            flt.setCurrentSpeed(0);
          }
          
          flt.addUnit(unit);
          
          //reflect this in the tree
          DefaultMutableTreeNode shipNode = new DefaultMutableTreeNode();
          shipNode.setUserObject(unit);
          treeModel.insertNodeInto(shipNode, fleetNode, fleetNode.getChildCount());

        }
      }
      
      //delete ships if necessary
      int numOfDelete = Integer.parseInt(fldDeleteNum.getText());
      int vicpts = 0, numDeleted = 0;
      
      if(numOfDelete > 0)
      {
        String type =  fldDeleteType.getText();
        EVRUnit u, du;
        
        // This walks a clone of the unit list because deleteUnit changes the fleet's own list
        // while it is being walked. The loop stops once numOfDelete matching units are gone, even
        // if more remain.
        Enumeration enumeration = ((Vector)(flt.getUnits().clone())).elements();
     
        while(enumeration.hasMoreElements() && numDeleted < numOfDelete)
        {
          u = (EVRUnit)enumeration.nextElement();
          if(u.getType().equalsIgnoreCase(type)) //this is targeted
          {
            flt.deleteUnit(u);
            
            //visible in the tree
            DefaultMutableTreeNode nd;
            Enumeration denum = fleetNode.children();
            while(denum.hasMoreElements())
            {
              nd = (DefaultMutableTreeNode)denum.nextElement();
              du = (EVRUnit)nd.getUserObject();
              // The tree node is matched by identity, so only the node holding this exact unit
              // object is removed.
              if(du == u)
              {
                  treeModel.removeNodeFromParent(nd);
                  break;
              }   
            }
            numDeleted++;
            vicpts += getKillPoints(u, true);
          }
        }
        fldStatus.setText(numDeleted + " " + type + " deleted:  " + vicpts + " VP");
      }
      

      //write the fleet
      try
      {
        writeFleet(flt, "FLTEDIT");
        // This only holds for a fleet created in this call, so the selection moves only to a new
        // fleet's node.
        if(flt != map.selectedFleet)
        {
          unitTree.setSelectionPath(new TreePath(treeModel.getPathToRoot(fleetNode)));
          unitTree.scrollPathToVisible(new TreePath(treeModel.getPathToRoot(fleetNode)));
        }
        
      }
      catch(Exception e)
      {
        fldStatus.setText(e.getMessage());
        return;
      }

      // The fleet's date is recorded only after a successful write. A failed write returns before
      // this point.
      m_syncTable.put(flt.getID(), flt.getDate());
    }
    catch(NumberFormatException nfe)
    {
      new EVRMessageDialog("Number Format error.  check your work.", 0, 0,
        new Object[] { "ok" }, "Fleet Edit Display" );
      return;
    }
    catch(Exception e)
    {
      new EVRMessageDialog("Problem writing fleet", 0, 0,
        new Object[] { "ok" }, "Fleet Edit Display" );
      return;
    }
    
  }
	/**
	 * Edit the admin message for the given allegience.
	 */
	private void editMessage (String allegience) {
		String message = msgMessage.getText();
		if (message.length() > 500) {
			new EVRMessageDialog("Message cannot exceed 100 characters",0,0,new Object[]{"ok"},"Message Change");
			return;
		}
		if ( (message.indexOf("=")==-1) && (message.indexOf("&")==-1)) {
			m_adminMessages.put (allegience,message);
			message = replaceString( message, "\n", "||CR||" );
			try {
				writeAdminMessage (allegience, message);
			} catch (Exception e) {
				new EVRMessageDialog("Problem writing admin message",0,0,new Object[]{"ok"},"Message Change");
			}
		} else {
			new EVRMessageDialog("Using an special character (=,&)",0,0,new Object[]{"ok"},"Message Change");
		}
	}
	/**
	 * Edits the opinion the leader has of the current leader
	 */
	protected void editOpinion (String allegience, String opinion, boolean toDB) {
		m_opinions.put (allegience,opinion);
		try {
			if (toDB) {
				writeOpinion (allegience, opinion);
			}
		} catch (Exception e) {
			new EVRMessageDialog("Problem writing opinion",0,0,new Object[]{"ok"},"Leader Display");
		}
	}
	/**
	 * Edits the political relationship between the two allegiences.
	 */
	private void editPolitics() {
		try {
			EVRUser leader = new EVRUser();
			if ((m_user.getAllegience().equals ("Admin")) || (m_user.getAllegience().startsWith ("Controller"))) {
				// admin user... extract allegience of selected fleet's commander
				if (map.selectedFleet != null) {
					String selLeader = map.selectedFleet.getCommander();
					leader = (EVRUser) m_users.get (selLeader.toLowerCase());
					if (leader == null) leader = m_user;
				} else {
					leader = m_user;
				}
			} else {
				leader = m_user;
			}
			int index = ldrCbFaction.getSelectedIndex();
			String faction1 = getController(leader.getAllegience());
			String faction2 = getController((String) m_factions.elementAt (index));
			String relation = (String) ldrCbRelation.getSelectedItem();
			writePolitics (faction1,faction2,relation);
			m_politics.put (faction1+";"+faction2,relation);
		} catch (Exception e) {
			new EVRMessageDialog("Problem writing politics",0,0,new Object[]{"ok"},"Leader Display");
		}
	}
	/**
	 * Add or delete a resource
	 */
	private void editResources () {
		try {
			if (rCkbNewResource.isSelected()) {
				int x = Integer.parseInt (rFldX.getText());
				int y = Integer.parseInt (rFldY.getText());
				int amt = Integer.parseInt (rFldAmt.getText());
				String loc = "(" + x + "," + y + ")";
				Hashtable res = new Hashtable();
				res.put ("LOCATION",new Point (x,y));
				res.put ("AMOUNT",new Integer (amt));
				if (! m_resources.containsKey (loc)) {
					m_resources.put (loc,res);
					m_visibleResources.addElement (res);
					// post resources to server
					postResources();
				}
			} else if (rCkbDeleteResource.isSelected()) {
				int x = Integer.parseInt (rFldX.getText());
				int y = Integer.parseInt (rFldY.getText());
				String resLoc = "(" + x + "," + y + ")";
				Hashtable res = (Hashtable) m_resources.get (resLoc);
				m_resources.remove (resLoc);
				m_visibleResources.remove (res);
				// post resources to server
				postResources();
			}
		} catch (NumberFormatException nfe) {
			new EVRMessageDialog("Number Format error.  check your work.",0,0,new Object[]{"ok"},"Resource Display");
			return;
		} catch (Exception e) {
			new EVRMessageDialog("Problem writing resources",0,0,new Object[]{"ok"},"Resource Display");
		}
	}
	/**
	 * Write the ship changes to the server.
	 */
	private void editShip () {
		try {
			EVRUnit u = (EVRUnit) m_selectedObject;
			u.setName (sFldName.getText());
			if (ckbShipDetected.isSelected()) {
				u.setDetected(true);
			} else {
				u.setDetected (false);
			}
			if (ckbShipSupplied.isSelected()) {
				u.setSupplied(true);
			} else {
				u.setSupplied (false);
			}
			if (ckbShipUnderSeige.isSelected()) {
				u.setBeseiged(true);
			} else {
				u.setBeseiged(false);
			}
			// CHECK FOR ADDING OF CRAFT
			int numOf = Integer.parseInt (sNumFldEdit.getText());
			DefaultMutableTreeNode shipNode = m_selectedNode;
			if (numOf > 0) {
				EVRSpecs parspecs = getSpec (u.getType());
				String type = (String) cbCraftEdit.getSelectedItem();
				EVRSpecs specs = getSpec (type);
				if ( (type.equals ("PSHLD")) || (type.equals ("SHPYD")) || (type.equals ("RFNRY")) || (type.equals ("ION")) || (type.equals ("LDR")) ) {
					// DOES NOT FACTOR INTO CAPACITY
				} else {
					int loadleft = parspecs.hangarCapacity - u.getLoad();
					if ((numOf * specs.hangarRating) > loadleft) {
						new EVRMessageDialog("Not enough room on ship!",0,0,new Object[]{"ok"},"Ship Edit Display");
						return;
					}
				}
				for (int i = 0; i < numOf; i++)	{
					EVRUnit unit = new EVRUnit();
					unit.setName ("");
					unit.setType (specs.type);
					u.addCraft (unit);
					if ( (specs.type.equals ("PSHLD")) || (specs.type.equals ("SHPYD")) || (specs.type.equals ("RFNRY")) || (specs.type.equals ("ION")) || (specs.type.equals ("LDR")) ) {
						// DOES NOT FACTOR INTO CAPACITY
					} else {
						u.setLoad (u.getLoad() + specs.hangarRating);
					}
					DefaultMutableTreeNode craftNode = new DefaultMutableTreeNode();
					craftNode.setUserObject (unit);
					treeModel.insertNodeInto (craftNode,shipNode,shipNode.getChildCount());
				}
			}
			// CHECK FOR DELETION OF CRAFT
			int numOfDelete = Integer.parseInt (fldDeleteCraftNum.getText());
			int vicpts=0, numDeleted=0;
			if (numOfDelete > 0) {
				String type = fldDeleteCraft.getText();
				Enumeration enumeration = ((Vector)u.getCraft().clone()).elements();
				while ( (enumeration.hasMoreElements())
				&& (numDeleted < numOfDelete) ) {
					EVRUnit c = (EVRUnit) enumeration.nextElement();
					EVRSpecs cspecs = getSpec (c.getType());
					if (c.getType().equalsIgnoreCase (type)) {
						u.deleteCraft(c);
						if ( (c.getType().equals ("PSHLD")) || (c.getType().equals ("SHPYD")) || (c.getType().equals ("RFNRY")) || (c.getType().equals ("ION")) || (c.getType().equals ("LDR")) ) {
							// DOES NOT FACTOR INTO CAPACITY
						} else {
							u.setLoad (u.getLoad() - cspecs.hangarRating );
						}
						Enumeration denum = shipNode.children();
						while (denum.hasMoreElements())	{
							DefaultMutableTreeNode nd = (DefaultMutableTreeNode) denum.nextElement();
							EVRUnit du = (EVRUnit) nd.getUserObject();
							if (du == c) {
								treeModel.removeNodeFromParent (nd);
								break;
							}
						}
						numDeleted++;
						vicpts += getKillPoints (c,true);
					}
				}
				fldStatus.setText(numDeleted + " " + type + " deleted:  " + vicpts + " VP");
			}
			// SET CARGO, TROOP AND SPECIAL VALUES
			u.setCargoLoad (Integer.parseInt (sFldCargoLoad.getText()));
			u.setTroopLoad (Integer.parseInt (sFldTroopLoad.getText()));
			u.setSpecialAmt (Integer.parseInt (sFldSpecialAmt.getText()));
			String specMsg = sFldSpecialMsg.getText().trim();
			if (specMsg.length() == 0) {
				specMsg = " ";
			}
			u.setSpecialMsg (specMsg);
			// write fleet to server
			try {
				writeFleet (u.getFleet(),"SHPEDIT");
			} catch (Exception e) {
				fldStatus.setText (e.getMessage());
				return;
			}
			// reset sync
			m_syncTable.put (u.getFleet().getID(), u.getFleet().getDate());
		} catch (NumberFormatException nfe) {
			new EVRMessageDialog("Number Format error.  check your work.",0,0,new Object[]{"ok"},"Ship Edit Display");
			return;
		} catch (Exception e) {
			new EVRMessageDialog("Problem writing fleet",0,0,new Object[]{"ok"},"Ship Edit Display");
		}
	}
	/**
	 * Write stars to the server.
	 */
	private void editStars () {
		try {
			if (rCkbNewStar.isSelected()) {
				int x = Integer.parseInt (rStarFldX.getText());
				int y = Integer.parseInt (rStarFldY.getText());
				String loc = "(" + x + "," + y + ")";
				m_stars.put (loc,new Point (x,y));
				// post stars to server
				postStars();
			} else if (rCkbDeleteStar.isSelected()) {
				int x = Integer.parseInt (rStarFldX.getText());
				int y = Integer.parseInt (rStarFldY.getText());
				String resLoc = "(" + x + "," + y + ")";
				m_stars.remove (resLoc);
				// post stars to server
				postStars();
			}
		} catch (NumberFormatException nfe) {
			new EVRMessageDialog("Number Format error.  check your work.",0,0,new Object[]{"ok"},"Resource Display");
			return;
		} catch (Exception e) {
			new EVRMessageDialog("Problem writing resources",0,0,new Object[]{"ok"},"Resource Display");
		}
	}
	/**
	 * Write the turn and version to the server.
	 */
	private void editTurn() {
		String turn = tFldTurn.getText();
		String version = tFldVersion.getText();
		postTurn (turn,version);
	}
	/**
	 * Edits the credentials of the user to the server.
	 */
	private void editUser () {
		try {
			boolean newUser = false;
			EVRUser user;
			if (uCkbNewUser.isSelected()) {
				user = new EVRUser();
				newUser = true;
			} else {
				String name = (String) uCbUser.getSelectedItem();
				user = (EVRUser) m_users.get (name.toLowerCase());
			}
			if (uCkbDeleteUser.isSelected()) {
				// DELETE USER
				eraseUser (user);
				System.out.println (user.getUserName() + " deleted from DB...");
				m_users.remove (user.getUserName().toLowerCase());
				// remove from list
				getUserNames();
				uCbUser.removeItem (user.getUserName());
				uFldName.setText("");
				uFldAllegience.setText("");
				uFldVP.setText("0");
				uFldRank.setText("");
				uFldPassword.setText("");
			} else {
				// The record's fields are separated by these characters, so no field may hold one.
				String fields = uFldName.getText() + uFldRank.getText() + uFldAllegience.getText() + uFldPassword.getText();
				if (fields.indexOf("=") != -1 || fields.indexOf("&") != -1 || fields.indexOf(";") != -1) {
					new EVRMessageDialog("Illegal character! Check for special characters",0,0,new Object[]{"ok"},"User Edit Display");
					return;
				}
				// SETUP USER FIELDS
				String oldName = user.getUserName();
				user.setUserName (uFldName.getText());
				user.setRank (uFldRank.getText());
				user.setAllegience (uFldAllegience.getText());
				user.setPassword (uFldPassword.getText());
				String newLeader = uFldLeader.getText();
				// write vic points
				int vics = Integer.parseInt (uFldVP.getText());
				user.setVictoryPts (vics);
				// write user to server
				writeUser (user,"USREDIT");
				System.out.println (user.getUserName() + " saved to DB...");
				// reset user in hashtable, under the new name if it was changed
				m_users.remove (oldName.toLowerCase());
				m_users.put (user.getUserName().toLowerCase(),user);
				// add faction if new
				if (newUser) {
					uCbUser.addItem (user.getUserName());
					if (! m_factions.contains (user.getAllegience())) {
						m_factions.addElement (user.getAllegience());
						ldrCbFaction.addItem (
							user.getAllegience() +
							" (" + user.getUserName () + ")"
						);
					}
				} else if (! oldName.equals (user.getUserName())) {
					uCbUser.removeItem (oldName);
					uCbUser.addItem (user.getUserName());
				}
				// WRITE COMMANDS
				String ldr = (String) m_commands.get (user.getUserName().toLowerCase());
				if (ldr == null) ldr = "";
				if ( (! ldr.equals (newLeader.toLowerCase())) ) {
					writeCommand (user.getUserName(), newLeader);
					m_commands.put (user.getUserName().toLowerCase(),newLeader.toLowerCase());
				}
				uCbUser.setSelectedItem (user.getUserName());
			}
		} catch (NumberFormatException nfe) {
			new EVRMessageDialog("Number Format error.  check your work.",0,0,new Object[]{"ok"},"User Edit Display");
			return;
		} catch (Exception e) {
			new EVRMessageDialog("Problem writing user",0,0,new Object[]{"ok"},"User Edit Display");
		}
	}
	/**
	 * Deletes an admin message from the server given its faction.
	 */
	private void eraseAdminMessage (String faction) throws Exception {
		if (m_standalone) return;
		System.out.println ("Attempting to erase admin message for allegience "+faction+"...");
		int retrycounter = 0;
		while (retrycounter <= 10) {
			try {
				// set up connection
				URL url = new URL (m_appURL + "cgi-bin/deletemessage.pl");
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection ();
				urlConn.setRequestMethod ("POST");
				urlConn.setDoInput (true);
				urlConn.setDoOutput (true);
				urlConn.setUseCaches (false);
				urlConn.setRequestProperty ("Content-Type","text/plain");
				// stuff pertinent info into URLConnection
				String paramString = "faction="+faction;
				BufferedOutputStream bout = new BufferedOutputStream (urlConn.getOutputStream());
				byte[] f = paramString.getBytes();
				bout.write (f);
				bout.flush();
				bout.close();
				// connect and get response
				BufferedInputStream bin = new BufferedInputStream (urlConn.getInputStream());
				StringBuffer sbuf = new StringBuffer();
				int c;
				while ( (c = bin.read()) != -1 ) {
					sbuf.append ((char)c);
				}
				String response = sbuf.toString();
				if (response.equals ("done")) {
					System.out.println ("message for allegience "+faction+" DELETED FROM FILE.");
					m_adminMessages.remove (faction);
					return;
				}
				System.out.println (response);
				System.out.println ("message for allegience "+faction+" not deleted from DB");
				retrycounter++;
				if (retrycounter > 10) {
					throw (new Exception ("EXCEEDED MAX RETRY: message for allegience "+faction+" was not successful deleted!  If this continues, contact support@mail.example"));
				} else {
					System.out.println ("retry...");
				}
			} catch (Exception e) {
				System.out.println ("message for allegience "+faction+" not deleted from DB");
				retrycounter++;
				if (retrycounter > 10) {
					throw (new Exception ("EXCEEDED MAX RETRY: message for allegience "+faction+" was not successful deleted!  If this continues, contact support@mail.example"));
				} else {
					System.out.println ("retry...");
				}
			}
		}
	}
	/**
	 * Deletes a fleet's information from the server given its unique id.
	 */
	private void eraseFleet (EVRFleet fleet) throws Exception {
		if (m_standalone) return;
		System.out.println ("Attempting to erase fleet "+fleet.getName()+"...");
		int retrycounter = 0;
		while (retrycounter <= 10) {
			try {
				// set up connection
				URL url = new URL (m_appURL + "cgi-bin/deletefleet.pl");
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection ();
				urlConn.setRequestMethod ("POST");
				urlConn.setDoInput (true);
				urlConn.setDoOutput (true);
				urlConn.setUseCaches (false);
				urlConn.setRequestProperty ("Content-Type","text/plain");
				// stuff pertinent info into URLConnection
				String paramString = "fid="+fleet.getID();
				BufferedOutputStream bout = new BufferedOutputStream (urlConn.getOutputStream());
				byte[] f = paramString.getBytes();
				bout.write (f);
				bout.flush();
				bout.close();
				// connect and get response
				BufferedInputStream bin = new BufferedInputStream (urlConn.getInputStream());
				StringBuffer sbuf = new StringBuffer();
				int c;
				while ( (c = bin.read()) != -1 ) {
					sbuf.append ((char)c);
				}
				String response = sbuf.toString();
				if (response.equals ("done")) {
					System.out.println ("FLEET ID: "+fleet.getID()+" DELETED FROM FILE.");
					return;
				}
				System.out.println (response);
				System.out.println (fleet.getID()+" not deleted from DB");
				retrycounter++;
				if (retrycounter > 10) {
					throw (new Exception ("EXCEEDED MAX RETRY: "+fleet.getName()+" was not successful deleted!  If this continues, contact support@mail.example"));
				} else {
					System.out.println ("retry...");
				}
			} catch (Exception e) {
				System.out.println (fleet.getID()+" not deleted from DB");
				retrycounter++;
				if (retrycounter > 10) {
					throw (new Exception ("EXCEEDED MAX RETRY: "+fleet.getName()+" was not successful deleted!  If this continues, contact support@mail.example"));
				} else {
					System.out.println ("retry...");
				}
			}
		}
	}
	/**
	 * Erases a user from the server given its user name.
	 */
	private void eraseUser (EVRUser user) throws Exception {
		if (m_standalone) return;
		System.out.println ("Attempting to erase user "+user.getUserName()+"...");
		int retrycounter = 0;
		while (retrycounter <= 10) {
			try {
				// set up connection
				URL url = new URL (m_appURL + "cgi-bin/deleteuser.pl");
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection ();
				urlConn.setRequestMethod ("POST");
				urlConn.setDoInput (true);
				urlConn.setDoOutput (true);
				urlConn.setUseCaches (false);
				urlConn.setRequestProperty ("Content-Type","text/plain");
				// stuff pertinent info into URLConnection
				String paramString = "un="+user.getUserName();
				BufferedOutputStream bout = new BufferedOutputStream (urlConn.getOutputStream());
				byte[] f = paramString.getBytes();
				bout.write (f);
				bout.flush();
				bout.close();
				// connect and get response
				BufferedInputStream bin = new BufferedInputStream (urlConn.getInputStream());
				StringBuffer sbuf = new StringBuffer();
				int c;
				while ( (c = bin.read()) != -1 ) {
					sbuf.append ((char)c);
				}
				String response = sbuf.toString();
				if (response.equals ("done")) {
					System.out.println ("USER: "+user.getUserName()+" DELETED FROM FILE.");
					return;
				}
				System.out.println (response);
				System.out.println (user.getUserName()+" not deleted from DB");
				retrycounter++;
				if (retrycounter > 10) {
					throw (new Exception ("EXCEEDED MAX RETRY: "+user.getUserName()+" was not successful deleted!  If this continues, contact support@mail.example"));
				} else {
					System.out.println ("retry...");
				}
			} catch (Exception e) {
				System.out.println (user.getUserName()+" not deleted from DB");
				retrycounter++;
				if (retrycounter > 10) {
					throw (new Exception ("EXCEEDED MAX RETRY: "+user.getUserName()+" was not successful deleted!  If this continues, contact support@mail.example"));
				} else {
					System.out.println ("retry...");
				}
			}
		}
	}

  /**
   * Writes the mission directory: description, level file, resource sphere
   * and one mothership file per entry of m_players. The direction prefix of
   * each entry (e, w, n, s) selects the force table and the start side.
   */
  private void generateMissionFiles(String missionName,boolean addasteroids) {

    // Everything shares this one try, so a failure part-way leaves the files already written on
    // disk.
    try{
      if(missionName == null){
        missionName = "CustomBattle";
      }
      // This test comes after the null test because length() on null would throw. Both cases fall
      // back to the same default name.
      if(missionName.length()==0){
        missionName = "CustomBattle";
      }

      // With zero players the mission still gets its folder, description, level and resource
      // sphere, but no mothership files.
      int numberOfPlayers = m_players.size();

      // toplevel base dir
      String basedir = m_appPath + "/missions";
      File baseDirectory = new File(basedir);
      // mkdir creates one level only, so the missions folder must exist before the mission folder
      // below is made. The result is not checked; a failure shows up as an exception from the
      // first FileWriter.
      if(!baseDirectory.exists())
        baseDirectory.mkdir();

      // now do this specific dir
      String dir = basedir + "/" + missionName+numberOfPlayers;
      File directory = new File(dir);
      if(!directory.exists())
        directory.mkdir();

      // the description txt
      File descriptionFile = new File(dir+"/description.txt");
      FileWriter descriptionOut = new FileWriter(descriptionFile);

      descriptionOut.write("Description\t"+missionName+"\n");
      descriptionOut.write("Description     customized mission for EVR\n");
      descriptionOut.write("Description\n");
      descriptionOut.write("Description\tBUILT\t: Alex Sample (author@mail.example)\n");
      descriptionOut.write("Description\tHANDLE  : Sample\n");
      descriptionOut.write("Description\tVERSION\t: 1.0 (Nov,2001)\n");
      descriptionOut.write("Description\tWEBSITE\t: www.missions.example/users/evr\n");
      descriptionOut.write("\n");
      descriptionOut.write("\n");
      descriptionOut.write("\n");

      descriptionOut.write("Color           100, 200, 155\n");
      descriptionOut.write("DropShadow      Yes\n");
      descriptionOut.write("\n");
      descriptionOut.write("\n");
      descriptionOut.write(";DEFAULT SETTINGS:\n");
      descriptionOut.write("type.flag                      BIT2     ; capture capital ship\n");
      descriptionOut.write("type.flagNeeded                BIT2     ; FLAG: capture capital ship\n");
      descriptionOut.write("type.flag                      BIT14    ; hyperspace\n");
      descriptionOut.write("type.flagNeeded                BIT14    ; FLAG: hyperspace\n");
      descriptionOut.close();

      // the level mission file
      File levelFile = new File(dir+"/"+missionName+numberOfPlayers+".level");
      FileWriter levelOut = new FileWriter(levelFile);

      levelOut.write("; MissionMan script, Sunday, Nov 18 2001, 11:33:13 PM\n");
      levelOut.write("; Copyright (c) 1998-99, Relic Entertainment Inc.\n");
      levelOut.write("; Multiplayer Level: "+missionName+numberOfPlayers+"\n");
      levelOut.write("; Info: "+missionName+"\n");
      levelOut.write("\n");
      levelOut.write("["+missionName+"]\n");
      levelOut.write("\n");
      // Player -1 and the file name here must match ResourceSphere_1.missphere, which is written
      // below.
      levelOut.write("MissionSphere    -1,?,ResourceSphere,0.0,0.0,0.0,30000.0,0.0,ResourceSphere_1.missphere,?\n");

      // loop over players
      for(int p=0;p<numberOfPlayers;p++){
        // The mothership files written further down use the same index in their names, so the two
        // numberings must stay in step. An m_players entry without an e, w, n or s prefix still
        // gets this line but no mothership file.
        levelOut.write("MissionSphere    "+p+",R1,Mothership,0.0,0.0,0.0,30000.0,0.0,Mothership_"+p+".missphere,0\n");
      }

      // standard level settings
      levelOut.write("\n");
      levelOut.write("Lighting    default\n");
      levelOut.write("smDepthCueRadius    50000\n");
      levelOut.write("smDepthCueStartRadius    20000\n");
      levelOut.write("smCircleBorder    90000\n");
      levelOut.write("smZoomMax    320000\n");
      levelOut.write("smZoomMin    40000\n");
      levelOut.write("smInitialDistance    60000\n");
      levelOut.write("smUniverseSizeX    350000\n");
      levelOut.write("smUniverseSizeZ    100000\n");
      levelOut.write("smUniverseSizeY    350000\n");
      // All listed races and the derelicts are excluded first. The only IncludeShips lines are the
      // fixed ones below and the force types added after the mothership loop.
      levelOut.write("ExcludeShips    P1,All\n");
      levelOut.write("ExcludeShips    P2,All\n");
      levelOut.write("ExcludeShips    P3,All\n");
      levelOut.write("ExcludeShips    Traders,All\n");
      levelOut.write("ExcludeShips    R1,All\n");
      levelOut.write("ExcludeShips    R2,All\n");
      levelOut.write("ExcludeDerelict    ALL\n");

      // make sure these ships are always available
      levelOut.write("IncludeShips    R1,DefenseFighter\n");
      levelOut.write("IncludeShips    R2,DefenseFighter\n");
      levelOut.write("IncludeShips    R1,CloakedFighter\n");
      levelOut.write("IncludeShips    R2,CloakedFighter\n");
      levelOut.write("IncludeShips    R1,Drone\n");
      levelOut.write("IncludeShips    R2,Drone\n");
      levelOut.write("IncludeShips    R1,Probe\n");
      levelOut.write("IncludeShips    R2,Probe\n");
      levelOut.write("IncludeShips    R1,DDDFrigate\n");
      levelOut.write("IncludeShips    R2,DDDFrigate\n");
      levelOut.write("IncludeShips    R1,DFGFrigate\n");
      levelOut.write("IncludeShips    R2,DFGFrigate\n");

      levelOut.write("SongNumber    -1\n");

      // now do the resource sphere
      File resourceFile = new File(dir+"/ResourceSphere_1.missphere");
      FileWriter resourceOut = new FileWriter(resourceFile);

      // The Resources lines name three .dist files, and those are written further down only when
      // addasteroids is set. The two addasteroids blocks therefore have to stay paired.
      if(addasteroids){
        resourceOut.write("; MissionMan script, Sunday, Nov 18 2001, 11:33:11 PM\n");
        resourceOut.write("; Copyright (c) 1998-99, Relic Entertainment Inc.\n");
        resourceOut.write("; MissionSphere Object: ?,ResourceSphere\n");
        resourceOut.write("\n");
        resourceOut.write("Resources    Asteroid,-1252.0,-871.0,-26221.0,Sphere,AsteroidBigSphere.dist,15,3750.0,7500.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,12742.0,18221.0,5221.0,Sphere,AsteroidBigSphere.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,0.0,0.0,0.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-9900.0,-19870.0,-17598.0,Sphere,AsteroidCentral.dist,65,9500.0,19000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-6789.0,19000.0,22000.0,Sphere,AsteroidCentral.dist,65,10500.0,21000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,11100.0,-19870.0,7598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-68900.0,-19870.0,7598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-68900.0,9870.0,-4598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-50421.0,20870.0,-9598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,84000.0,-5441.0,-1461.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,35000.0,-3568.0,15000.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,84000.0,-28441.0,-2661.0,Sphere,AsteroidCentral.dist,65,9500.0,19000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,0.0,0.0,0.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-38543.0,-515.0,-1853.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-20000.0,-6200.0,-1731.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,20000.0,4560.0,3465.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,32742.0,22221.0,-5221.0,Sphere,AsteroidBigSphere.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,38742.0,15221.0,-10221.0,Sphere,AsteroidBigSphere.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,44742.0,10221.0,5221.0,Sphere,AsteroidBigSphere.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,49000.0,-14560.0,3465.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,49000.0,-4560.0,-17465.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,68000.0,19560.0,3465.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,20000.0,4560.0,-14605.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,20000.0,-19560.0,-7465.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,180421.0,11870.0,-6598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-50421.0,-11870.0,-8598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,68000.0,-19560.0,-10465.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,38742.0,15.0,-34221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,38742.0,15.0,-34221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,32742.0,5450.0,-50221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,43742.0,8500.0,-44221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,34742.0,-2500.0,34221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,29742.0,-8500.0,45221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,36742.0,-5500.0,56221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,34742.0,-18500.0,24221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,39742.0,-28500.0,29221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,45742.0,-39500.0,20221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,49742.0,-49500.0,17221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,12000.0,-45560.0,-17465.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,2540.0,-68560.0,-7465.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,105000.0,-21441.0,2134.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,125000.0,-4441.0,12134.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,145000.0,-13441.0,-8500.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,155000.0,-36441.0,2134.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,165000.0,12441.0,2134.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,179000.0,37441.0,-12134.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,49742.0,-57500.0,28221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,43742.0,-54560.0,38221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,41742.0,-49500.0,48221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,40042.0,-40500.0,57221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,43742.0,-32500.0,63221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,44742.0,-17500.0,54221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,41742.0,-26500.0,59221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-3742.0,-68500.0,63221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-450.0,-56000.0,63221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,7742.0,-46500.0,66221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,17742.0,-39500.0,71221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,26742.0,-34500.0,75221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,36742.0,-30500.0,72221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-1450.0,-89000.0,67000.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,21450.0,-99000.0,54000.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,11450.0,-110000.0,87000.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-11450.0,-119000.0,62000.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-3742.0,-135500.0,63221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,3742.0,-143500.0,69221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,1742.0,-152500.0,73221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,742.0,-162500.0,70221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-2234.0,-171500.0,60221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-10234.0,-175500.0,50221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-6234.0,-182500.0,40221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-2234.0,-175500.0,31221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-3334.0,-170500.0,21221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-11234.0,-162500.0,76221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-21234.0,-172500.0,83221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-30234.0,-179500.0,89221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-36234.0,-187500.0,97221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-46234.0,-192500.0,101221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,7411.0,-171500.0,56221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,17411.0,-163500.0,56221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,27411.0,-153500.0,63221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,37411.0,-149500.0,59221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,48411.0,-143500.0,62221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,59411.0,-141500.0,61221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,66411.0,-145500.0,69221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,69411.0,-149500.0,79221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,78411.0,-149500.0,84221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,26411.0,-116500.0,79221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,35411.0,-115500.0,85221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,39411.0,-109500.0,95221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,43411.0,-100500.0,98221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,48411.0,-92500.0,90221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,53411.0,-83500.0,93221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,57411.0,-85500.0,104221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,55411.0,-80500.0,114221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,50411.0,-75500.0,122221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,40742.0,-33500.0,82221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,35742.0,-26500.0,92221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,25742.0,-20500.0,95221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,20742.0,-22500.0,97221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,12742.0,-15500.0,107221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-3334.0,-86500.0,0.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,3334.0,-96500.0,-1250.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,1334.0,-106500.0,-9250.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,5334.0,-116500.0,-6250.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-11450.0,-129000.0,5000.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,\n");
        resourceOut.write("Resources    Asteroid,-1450.0,-144000.0,8000.0,Sphere,AsteroidCentral.dist,65,12500.0,25000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,5334.0,-163500.0,14250.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-12334.0,-136500.0,-9250.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-10334.0,-133500.0,-19250.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-7334.0,-134500.0,-28250.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,189421.0,18870.0,7598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,194421.0,16870.0,19598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,204421.0,8870.0,35598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,204421.0,-2450.0,39598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,169421.0,-54870.0,7598.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,163421.0,-67870.0,8798.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,163421.0,-78870.0,3498.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,155421.0,-85870.0,13498.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,140421.0,-97870.0,19498.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,131000.0,-113441.0,28500.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,113000.0,-93441.0,12500.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,103000.0,-113441.0,22500.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,110421.0,-117870.0,39498.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,109421.0,-131870.0,52498.0,Sphere,AsteroidCentral.dist,65,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,89411.0,-139500.0,75221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,99411.0,-139500.0,68221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,35000.0,-870.0,-67598.0,Sphere,AsteroidCentral.dist,65,9500.0,19000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,22500.0,-11870.0,-75598.0,Sphere,AsteroidCentral.dist,65,9500.0,19000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,9411.0,500.0,-75221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-3411.0,500.0,-78221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-3411.0,-12500.0,-87221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,2411.0,-3900.0,-99221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-10411.0,-8700.0,-109221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,49411.0,3500.0,-75221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,59411.0,2985.0,-79221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,72411.0,-6985.0,-84221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,84411.0,-1985.0,-80221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,97411.0,3985.0,-72221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-85411.0,3985.0,221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-98411.0,-3985.0,-1221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-112411.0,-4985.0,3221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-124411.0,4985.0,11221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-134411.0,985.0,16221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-144411.0,-2285.0,7221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-137411.0,-14285.0,9221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-124411.0,-25285.0,11221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-111411.0,-36285.0,6221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-103000.0,-56441.0,22500.0,Sphere,AsteroidCentral.dist,65,11500.0,23000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-111411.0,-68285.0,36221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-98411.0,-75285.0,39221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-84411.0,-71285.0,48221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-74411.0,-79285.0,54221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-110411.0,-66285.0,21221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-124411.0,-66285.0,21221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-136411.0,-78285.0,15221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-149411.0,-81285.0,16221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-110411.0,-78285.0,16221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-107411.0,-89285.0,11221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-101411.0,-98285.0,7221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-104411.0,-91285.0,-2221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-95411.0,-86285.0,-14221.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-82411.0,-86285.0,-26621.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-75411.0,-78285.0,-26990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-63411.0,-65285.0,-20990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-57411.0,-58285.0,-12990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-57411.0,-58285.0,4990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-55411.0,-42285.0,15990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-50411.0,-28285.0,26990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-54411.0,-15285.0,32990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-59411.0,-2285.0,39990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-52411.0,13285.0,31990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-57411.0,26285.0,25990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-47789.0,42150.0,22000.0,Sphere,AsteroidCentral.dist,65,10500.0,21000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-31789.0,58150.0,11000.0,Sphere,AsteroidCentral.dist,65,10500.0,21000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-11789.0,64150.0,16000.0,Sphere,AsteroidCentral.dist,65,10500.0,21000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,21789.0,76150.0,19860.0,Sphere,AsteroidCentral.dist,65,10500.0,21000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,34789.0,87150.0,11860.0,Sphere,AsteroidCentral.dist,65,10500.0,21000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,4789.0,93150.0,25860.0,Sphere,AsteroidCentral.dist,65,10500.0,21000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,6411.0,66285.0,25990.0,Sphere,AsteroidOuter.dist,15,7500.0,15000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,51411.0,86285.0,12990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,63411.0,95285.0,8990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,74411.0,97285.0,12990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,87411.0,88285.0,7990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,100411.0,80285.0,1990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,112411.0,72285.0,-5990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,124411.0,79285.0,-12990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,136411.0,77285.0,-15990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,20411.0,75285.0,37990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,24411.0,70285.0,49990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,29411.0,75285.0,63990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,20411.0,73285.0,68990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,10411.0,79285.0,71990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-30411.0,65285.0,-71990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-25411.0,58285.0,-58990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-28411.0,64285.0,-45990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-21411.0,64285.0,-32990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-11411.0,64285.0,-19990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");
        resourceOut.write("Resources    Asteroid,-411.0,55285.0,-7990.0,Sphere,AsteroidOuter.dist,15,5000.0,10000.0,0.0,0.0,0,?\n");

      } else { // empty resource sphere
        // Without asteroids the sphere file carries only its player number, radius and contents
        // settings. The contents name is the same file name the level's MissionSphere line uses.
        resourceOut.write("; MissionMan script, Sunday, Nov 18 2001, 11:33:11 PM\n");
        resourceOut.write("; Copyright (c) 1998-99, Relic Entertainment Inc.\n");
        resourceOut.write("; MissionSphere Object: ?,ResourceSphere\n");
        resourceOut.write("\n");
        resourceOut.write("playerNumber    -1\n");
        resourceOut.write("radius    30000.0\n");
        resourceOut.write("contents    ResourceSphere_1.missphere\n");
      }
      resourceOut.close();

      // now do the asteroid distribution files if had some asteroids
      if(addasteroids){
        // The numbers are relative weights, not percentages. Here they sum to 12+22+3+4+6 = 47, so
        // Asteroid1 gets 22/47, about 47 %.
        File distFile = new File(dir+"/AsteroidOuter.dist");
        FileWriter distOut = new FileWriter(distFile);
        distOut.write("; Relative frequencies of asteroid types\n");
        distOut.write("\n");
        distOut.write("Asteroid0       12\n");
        distOut.write("Asteroid1       22\n");
        distOut.write("Asteroid2       3\n");
        distOut.write("Asteroid3       4\n");
        distOut.write("Asteroid4       6\n");
        distOut.close();

        // The weights sum to 48, so Asteroid0 and Asteroid3 each get 12/48 = 25 %.
        distFile = new File(dir+"/AsteroidBigSphere.dist");
        distOut = new FileWriter(distFile);
        distOut.write("; Relative frequencies of asteroid types\n");
        distOut.write("\n");
        distOut.write("Asteroid0       12\n");
        distOut.write("Asteroid1       10\n");
        distOut.write("Asteroid2       6\n");
        distOut.write("Asteroid3       12\n");
        distOut.write("Asteroid4       8\n");
        distOut.close();

        // The weights sum to 104, so Asteroid4 gets 30/104, about 29 %.
        distFile = new File(dir+"/AsteroidCentral.dist");
        distOut = new FileWriter(distFile);
        distOut.write("; Relative frequencies of asteroid types\n");
        distOut.write("\n");
        distOut.write("Asteroid0       22\n");
        distOut.write("Asteroid1       14\n");
        distOut.write("Asteroid2       10\n");
        distOut.write("Asteroid3       28\n");
        distOut.write("Asteroid4       30\n");
        distOut.close();
      }

      // now do all the ships
      Hashtable shipsIn = new Hashtable();

      // entry positions
      int shipx = 0;
      int shipy = 0;
      int shipz = 0;
      int fighterx = 0;
      int fightery = 0;
      int fighterz = 0;

      int increment = 3000;

      // counters of how many ships and fighters added
      // so far for the current long line.
      int numshipsteps = 0;
      int numfightersteps = 0;

      // the offset from position to place entry at
      int foffset = 0;
      int soffset = 0;

      // start offsets for successive players on the same side
      int spreads[] = {0,50000,-50000,100000,-100000,150000,-150000};

      // Each side has its own counter into spreads, so players on different sides never shift each
      // other.
      int eastcounter = 0;
      int westcounter = 0;
      int northcounter = 0;
      int southcounter = 0;

      for(int playerNum=0;playerNum<numberOfPlayers;playerNum++){

        // Only the first letter and a trailing * are read; any other text in the entry is ignored.
        String direction = (String)m_players.elementAt(playerNum);
        if(direction.startsWith("e")){
          // put him on the east side if some were selected

          String plyrNum = playerNum+"";
          // Force tables are keyed by the player's overall index as a string, for example "0", not
          // by the position on its side. A player with no entry gives null here, and the keys()
          // call below then throws into the catch.
          Hashtable forceOneNumbers = (Hashtable)eastForces.get(plyrNum);

          // This index must match the Mothership_p line written for player p in the level file, so
          // it is the overall player index, not the side counter.
          File mothershipFile = new File(dir+"/Mothership_"+playerNum+".missphere");
          FileWriter mothershipOut = new FileWriter(mothershipFile);
          mothershipOut.write("; MissionMan script, Sunday, Nov 18 2001, 11:33:12 PM\n");
          mothershipOut.write("; Copyright (c) 1998-99, Relic Entertainment Inc.\n");
          mothershipOut.write("; MissionSphere Object: R1,Mothership\n");
          mothershipOut.write("\n");

          // A trailing * adds two probes on the opposite edge. This player's lines sit at x
          // 100000, and the probes at x -345000, y ±335000.
          if(direction.endsWith("*")){
            // do top and bot edge scanners
            mothershipOut.write("Ships     ,-345000.0,335000.0,0.0,180.0,R1,Probe,1,WALL_FORMATION|?|?,0,?\n");
            mothershipOut.write("Ships     ,-345000.0,-335000.0,0.0,180.0,R1,Probe,1,WALL_FORMATION|?|?,0,?\n");
          }

          // get the number of ships as well as types
          // and count
          Enumeration forcenumbers = forceOneNumbers.keys();

          // East players start at x 100000 and their Ships lines carry heading 180. The lines run
          // along y, so only y changes from type to type.
          shipx = 100000;
          // Successive east players take spreads[0], [1], [2] in turn: the first line is centred
          // on y 0, the second on 50000, the third on -50000. spreads has seven entries, so an
          // eighth player on one side indexes past its end and ends in the catch at the bottom.
          shipy = spreads[eastcounter];
          shipz = 0;

          fighterx = 95000;
          fightery = spreads[eastcounter];
          fighterz = 0;

          // Only this per-side value is used. The 3000 set at the top is always replaced before
          // any offset is computed.
          increment = 1500;

          // Steps and offsets restart for each player, so every player's lines grow from their own
          // centre.
          numshipsteps = 0;
          numfightersteps = 0;

          foffset = 0;
          soffset = 0;

          // Hashtable key order follows the keys' hashes, not the order the types were put in.
          // Which type takes the centre slot, and which side each later one lands on, depends on
          // that order.
          while (forcenumbers.hasMoreElements()) {

            String type = (String)forcenumbers.nextElement();

            String hwtype = (String)m_HWTypes.get(type);
            // Every type in a force table needs an m_HWTypes entry. The first one without it ends
            // the method with only a console message, and the force IncludeShips lines are then
            // not written.
            if(hwtype == null){
              System.out.println("Cant find HW ship for type: "+type);
              return;
            }
            // Keyed by hwtype, so a type picked by more than one player is listed once.
            shipsIn.put(hwtype,type);

            // also include the same ship for the other race
            if(hwtype.startsWith("R")){
              // hwtype sits where the fixed probe lines carry "R1,Probe". Its first two characters
              // are the race, and substring(2) keeps the comma and name, so "R1,Probe" becomes
              // "R2,Probe". Any other code starting with R is mapped to R1.
              String sub = hwtype.substring(0,2);
              String rep = "";
              if(sub.equals("R1")){
                rep = "R2";
              }else{
                rep = "R1";
              }
              String newType = rep+hwtype.substring(2);
              shipsIn.put(newType,type);
            }

            // Counts are stored as strings. A non-numeric count throws NumberFormatException,
            // which ends generation in the catch.
            int num = Integer.parseInt((String)forceOneNumbers.get(type));

            EVRSpecs specs = getSpec(type);

            // A positive hangarRating puts the type on the fighter line, 5000 units nearer the
            // centre than the ship line (95000 against 100000). Every other type goes on the ship
            // line.
            if (specs.hangarRating > 0) {
              // fighters: alternate negative/positive offsets along the fighter line
              if(foffset < 0){
                foffset *= -1;
              }else{
                foffset = ((increment*numfightersteps))*-1;
              }
              mothershipOut.write("Ships     ,"+fighterx+".0,"+(fightery+foffset)+".0,"+fighterz+".0,180.0,"+hwtype+","+num+",WALL_FORMATION|?|?,0,?\n");
              // The step count grows only after the zero or positive slot is used, so each
              // negative slot and its mirror share one distance.
              if(foffset >=0)
                numfightersteps++;
            } else {
              // capital ships: fan out with alternating negative/positive offsets
              if(soffset < 0){
                soffset *= -1;
              }else{
                soffset = ((increment*numshipsteps))*-1;
              }
              mothershipOut.write("Ships     ,"+shipx+".0,"+(shipy+soffset)+".0,"+shipz+".0,180.0,"+hwtype+","+num+",WALL_FORMATION|?|?,0,?\n");
              if(soffset >=0)
                numshipsteps++;
            }
          }
          mothershipOut.close();
          eastcounter++;

        } else if(direction.startsWith("w")){
          // put him on the west side if some were selected

          String plyrNum = playerNum+"";
          Hashtable forceOneNumbers = (Hashtable)westForces.get(plyrNum);

          File mothershipFile = new File(dir+"/Mothership_"+playerNum+".missphere");
          FileWriter mothershipOut = new FileWriter(mothershipFile);
          mothershipOut.write("; MissionMan script, Sunday, Nov 18 2001, 11:33:12 PM\n");
          mothershipOut.write("; Copyright (c) 1998-99, Relic Entertainment Inc.\n");
          mothershipOut.write("; MissionSphere Object: R1,Mothership\n");
          mothershipOut.write("\n");

          if(direction.endsWith("*")){
            // do top and bot edge scanners facing with player
            mothershipOut.write("Ships     ,345000.0,335000.0,0.0,180.0,R1,Probe,1,WALL_FORMATION|?|?,0,?\n");
            mothershipOut.write("Ships     ,345000.0,-335000.0,0.0,180.0,R1,Probe,1,WALL_FORMATION|?|?,0,?\n");
          }

          // get the number of ships as well as types
          // and count
          Enumeration forcenumbers = forceOneNumbers.keys();

          // West mirrors east: x -100000, with heading 0 in the Ships lines.
          shipx = -100000;
          shipy = spreads[westcounter];
          shipz = 0;

          fighterx = -95000;
          fightery = spreads[westcounter];
          fighterz = 0;

          increment = 1500;

          numshipsteps = 0;
          numfightersteps = 0;

          foffset = 0;
          soffset = 0;

          while (forcenumbers.hasMoreElements()) {

            String type = (String)forcenumbers.nextElement();

            String hwtype = (String)m_HWTypes.get(type);
            if(hwtype == null){
              System.out.println("Cant find HW ship for type: "+type);
              return;
            }
            shipsIn.put(hwtype,type);

            // also include the same ship for the other race
            if(hwtype.startsWith("R")){
              String sub = hwtype.substring(0,2);
              String rep = "";
              if(sub.equals("R1")){
                rep = "R2";
              }else{
                rep = "R1";
              }
              String newType = rep+hwtype.substring(2);
              shipsIn.put(newType,type);
            }

            int num = Integer.parseInt((String)forceOneNumbers.get(type));

            EVRSpecs specs = getSpec(type);

            if (specs.hangarRating > 0) {
              // fighters: alternate negative/positive offsets along the fighter line
              if(foffset < 0){
                foffset *= -1;
              }else{
                foffset = ((increment*numfightersteps))*-1;
              }
              mothershipOut.write("Ships     ,"+fighterx+".0,"+(fightery+foffset)+".0,"+fighterz+".0,0.0,"+hwtype+","+num+",WALL_FORMATION|?|?,0,?\n");
              if(foffset >=0)
                numfightersteps++;
            }else{
              // capital ships: fan out with alternating negative/positive offsets
              if(soffset < 0){
                soffset *= -1;
              }else{
                soffset = ((increment*numshipsteps))*-1;
              }
              mothershipOut.write("Ships     ,"+shipx+".0,"+(shipy+soffset)+".0,"+shipz+".0,0.0,"+hwtype+","+num+",WALL_FORMATION|?|?,0,?\n");
              if(soffset >=0)
                numshipsteps++;
            }
          }
          mothershipOut.close();
          westcounter++;

        } else if(direction.startsWith("n")){
          // put him on the north side if some were selected

          String plyrNum = playerNum+"";
          Hashtable forceOneNumbers = (Hashtable)northForces.get(plyrNum);

          File mothershipFile = new File(dir+"/Mothership_"+playerNum+".missphere");
          FileWriter mothershipOut = new FileWriter(mothershipFile);
          mothershipOut.write("; MissionMan script, Sunday, Nov 18 2001, 11:33:12 PM\n");
          mothershipOut.write("; Copyright (c) 1998-99, Relic Entertainment Inc.\n");
          mothershipOut.write("; MissionSphere Object: R1,Mothership\n");
          mothershipOut.write("\n");

          if(direction.endsWith("*")){
            // do top and bot edge scanners facing with player
            mothershipOut.write("Ships     ,-335000.0,345000.0,0.0,180.0,R1,Probe,1,WALL_FORMATION|?|?,0,?\n");
            mothershipOut.write("Ships     ,335000.0,345000.0,0.0,180.0,R1,Probe,1,WALL_FORMATION|?|?,0,?\n");
          }

          // get the number of ships as well as types
          // and count
          Enumeration forcenumbers = forceOneNumbers.keys();

          // North and south lines run along x, so spreads and the per-type offsets are applied to
          // x here. North uses heading 90.
          shipx = spreads[northcounter];
          shipy = -100000;
          shipz = 0;

          fighterx = spreads[northcounter];
          fightery = -95000;
          fighterz = 0;

          increment = 1500;

          numshipsteps = 0;
          numfightersteps = 0;

          foffset = 0;
          soffset = 0;

          while (forcenumbers.hasMoreElements()) {

            String type = (String)forcenumbers.nextElement();

            String hwtype = (String)m_HWTypes.get(type);
            if(hwtype == null){
              System.out.println("Cant find HW ship for type: "+type);
              return;
            }
            shipsIn.put(hwtype,type);

            // also include the same ship for the other race
            if(hwtype.startsWith("R")){
              String sub = hwtype.substring(0,2);
              String rep = "";
              if(sub.equals("R1")){
                rep = "R2";
              }else{
                rep = "R1";
              }
              String newType = rep+hwtype.substring(2);
              shipsIn.put(newType,type);
            }

            int num = Integer.parseInt((String)forceOneNumbers.get(type));

            EVRSpecs specs = getSpec(type);

            if (specs.hangarRating > 0) {
              // fighters: alternate negative/positive offsets along the fighter line
              if(foffset < 0){
                foffset *= -1;
              }else{
                foffset = ((increment*numfightersteps))*-1;
              }
              mothershipOut.write("Ships     ,"+(fighterx+foffset)+".0,"+(fightery)+".0,"+fighterz+".0,90.0,"+hwtype+","+num+",WALL_FORMATION|?|?,0,?\n");
              if(foffset >=0)
                numfightersteps++;
            }else{
              // capital ships: fan out with alternating negative/positive offsets
              if(soffset < 0){
                soffset *= -1;
              }else{
                soffset = ((increment*numshipsteps))*-1;
              }
              mothershipOut.write("Ships     ,"+(shipx+soffset)+".0,"+(shipy)+".0,"+shipz+".0,90.0,"+hwtype+","+num+",WALL_FORMATION|?|?,0,?\n");
              if(soffset >=0)
                numshipsteps++;
            }
          }
          mothershipOut.close();
          northcounter++;

        } else if(direction.startsWith("s")){
          // put him on the south side if some were selected

          String plyrNum = playerNum+"";
          Hashtable forceOneNumbers = (Hashtable)southForces.get(plyrNum);

          File mothershipFile = new File(dir+"/Mothership_"+playerNum+".missphere");
          FileWriter mothershipOut = new FileWriter(mothershipFile);
          mothershipOut.write("; MissionMan script, Sunday, Nov 18 2001, 11:33:12 PM\n");
          mothershipOut.write("; Copyright (c) 1998-99, Relic Entertainment Inc.\n");
          mothershipOut.write("; MissionSphere Object: R1,Mothership\n");
          mothershipOut.write("\n");

          if(direction.endsWith("*")){
            // do top and bot edge scanners facing with player
            mothershipOut.write("Ships     ,-335000.0,-345000.0,0.0,180.0,R1,Probe,1,WALL_FORMATION|?|?,0,?\n");
            mothershipOut.write("Ships     ,335000.0,-345000.0,0.0,180.0,R1,Probe,1,WALL_FORMATION|?|?,0,?\n");
          }

          // get the number of ships as well as types
          // and count
          Enumeration forcenumbers = forceOneNumbers.keys();

          // South lines sit at y 100000 with heading 270, and the offsets apply to x.
          shipx = spreads[southcounter];
          shipy = 100000;
          shipz = 0;

          fighterx = spreads[southcounter];
          fightery = 95000;
          fighterz = 0;

          increment = 1500;

          numshipsteps = 0;
          numfightersteps = 0;

          foffset = 0;
          soffset = 0;

          while (forcenumbers.hasMoreElements()) {

            String type = (String)forcenumbers.nextElement();

            String hwtype = (String)m_HWTypes.get(type);
            if(hwtype == null){
              System.out.println("Cant find HW ship for type: "+type);
              return;
            }
            shipsIn.put(hwtype,type);

            // also include the same ship for the other race
            if(hwtype.startsWith("R")){
              String sub = hwtype.substring(0,2);
              String rep = "";
              if(sub.equals("R1")){
                rep = "R2";
              }else{
                rep = "R1";
              }
              String newType = rep+hwtype.substring(2);
              shipsIn.put(newType,type);
            }

            int num = Integer.parseInt((String)forceOneNumbers.get(type));

            EVRSpecs specs = getSpec(type);

            if (specs.hangarRating > 0) {
              // fighters: alternate negative/positive offsets along the fighter line
              if(foffset < 0){
                foffset *= -1;
              }else{
                foffset = ((increment*numfightersteps))*-1;
              }
              mothershipOut.write("Ships     ,"+(fighterx+foffset)+".0,"+(fightery)+".0,"+fighterz+".0,270.0,"+hwtype+","+num+",WALL_FORMATION|?|?,0,?\n");
              if(foffset >=0)
                numfightersteps++;
            }else{
              // capital ships: fan out with alternating negative/positive offsets
              if(soffset < 0){
                soffset *= -1;
              }else{
                soffset = ((increment*numshipsteps))*-1;
              }
              mothershipOut.write("Ships     ,"+(shipx+soffset)+".0,"+(shipy)+".0,"+shipz+".0,270.0,"+hwtype+","+num+",WALL_FORMATION|?|?,0,?\n");
              if(soffset >=0)
                numshipsteps++;
            }
          }
          mothershipOut.close();
          southcounter++;
        }
      }
      // now add all the ship types
      Enumeration shipKeys = shipsIn.keys();
      while (shipKeys.hasMoreElements()) {
        levelOut.write("IncludeShips    "+(String)shipKeys.nextElement()+"\n");
      }
      levelOut.close();
    }catch(Exception e){
      // Any failure, I/O or runtime, ends here: it is printed with its stack trace and its message
      // is shown in the status field.
      System.out.println(e.getMessage());
      e.printStackTrace();
      fldStatus.setText(e.getMessage());
    }
  }


	public String getAbbreviation(String allegience) {
		String abbrev = "";

		if (allegience.startsWith("Imperial")) {
			abbrev = replaceString(allegience,"Imperial_","IM");
		} else if (allegience.startsWith("Republic")) {
			abbrev = replaceString(allegience,"Republic_","RP");
		} else if (allegience.startsWith("Imperious")) {
			abbrev = replaceString(allegience,"Imperious_","IP");
		} else if (allegience.startsWith("Rebellious")) {
			abbrev = replaceString(allegience,"Rebellious_","RB");
		} else if (allegience.startsWith("Controller")) {
			abbrev = replaceString(allegience,"Controller_","CN");
		} else {
			abbrev = allegience;
		}
		
		return abbrev;
	}



	private void getAdminMessages(boolean admin) {
		if (m_standalone) return;

		int retrycounter = 0;
		// This makes at most 11 attempts, the first try and 10 retries, with no pause between
		// them. If all of them fail, it returns quietly and no messages are processed.
		do {
			try {

				// Standalone mode is checked again on each attempt, so it stops the retries as
				// soon as it is set.
				if (m_standalone) return;

				URL url;
				if (admin) {
					// Admins send an empty faction. Other users send their own allegiance.
					url = new URL(m_appURL+"cgi-bin/getmessage.pl?faction=");
				} else {
					url = new URL(m_appURL+"cgi-bin/getmessage.pl?faction="+m_user.getAllegience());
				}

				HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			    urlConn.setRequestMethod("GET");
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setUseCaches(false);
				urlConn.setRequestProperty("Content-Type", "text/plain");
				
				BufferedReader bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

				String line;

				while ((line = bsr.readLine()) != null) 
					if (!line.equals("0")) deconstructMessageString(line);

				bsr.close();
				urlConn.disconnect();
				return;

			} catch (Exception e) {
				System.out.println();
				System.out.println("Problem with getting admin message");

				retrycounter++;
				if (retrycounter > 10) {
					System.out.println("Couldnt get admin message");
					return;
				} else {
					System.out.println("retry...");
				}
			}
		} while (retrycounter <= 10);
	}

    /**
     * Allied fleets come first, then enemy fleets.
     */
    public Vector getAllFleets() {
        Vector all = getAlliedFleets();
        for (Enumeration enumeration = getEnemyFleets().elements(); enumeration.hasMoreElements();) {
            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            all.addElement(flt);
        }
        return all;
    }

    /**
     * A fleet belongs to the user when the commander name matches, ignoring case. A Controller
     * user also gets fleets whose commanders pass thisIsASubordinate under that user.
     */
    public Vector getAllFleets(EVRUser usr) {
        Vector all = getAlliedFleets();
        Vector userFleets = new Vector();
        for (Enumeration enumeration = all.elements(); enumeration.hasMoreElements();) {
            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            if (flt.getCommander().equalsIgnoreCase(usr.getUserName())
            		|| (usr.getAllegience().startsWith("Controller")
            				&& thisIsASubordinate(usr.getUserName(), flt.getCommander()))) {
                userFleets.addElement(flt);
            }
        }
        return userFleets;
    }

    public Vector getAllFleets(String allegience) {
        Vector all = getAlliedFleets();
        Vector allegFleets = new Vector();
        EVRUser controller = null;

        // For Controller allegiances, fleets are chosen by the faction leader's chain of command,
        // not by the fleet's allegiance field. In that case the faction must have a leader.
        boolean isController = allegience.startsWith("Controller");
        if (isController) controller = getFactionLeader(allegience);

        for (Enumeration enumeration = all.elements(); enumeration.hasMoreElements();) {
            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            
            if (isController) {
            	if (thisIsASubordinate(controller.getUserName(),flt.getCommander())) {
            		allegFleets.addElement(flt);
            	}
            } else {
                if (flt.getAllegience().equalsIgnoreCase(allegience)) {
                    allegFleets.addElement(flt);
                }
            }
        }
        return allegFleets;
    }

    public Vector getAllGravWells() {
        Vector all = new Vector();
        for (Enumeration enumeration = getAllFleets().elements(); enumeration.hasMoreElements();) {
            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            // Only fleets whose orders string is exactly "0" or "10" are returned.
            if (flt.getOrders().equals(EVRConstants.O_PLANET) || flt.getOrders().equals(EVRConstants.O_INTERDICTION)) {
                all.addElement(flt);
            }
        }

        return all;
    }

    /**
     * This builds a new vector on each call, so callers may add to it without changing the fleet
     * lists.
     */
    public Vector getAlliedFleets() {
        Vector all = new Vector();

        for (Enumeration enumeration = getMyFleets().elements(); enumeration.hasMoreElements();) {
            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            all.addElement(flt);
       }

        for (Enumeration enumeration = getFriendlyFleets().elements(); enumeration.hasMoreElements();) {
            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            all.addElement(flt);
        }

        return all;
    }



    protected Vector getAllLoadTradeShips(EVRFleet fleet) {

        Vector loadPoints = new Vector();

        Enumeration enumeration = getVisibleFleets().elements();

        Point pt = fleet.getLocation();

        while (enumeration.hasMoreElements()) {

            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            
            int fltType = determineFleetType(flt);

            // Only fleets of type 0 are checked. Each side must rate the other as "Ally" or "NAP",
            // and the fleet must be on exactly the same cell.
            if (fltType==0) {
            	String relation1 = getRelation(fleet.getAllegience(), flt.getAllegience());
                String relation2 = getRelation(flt.getAllegience(), fleet.getAllegience());
            	
            	if ( 
            				(relation1.equals("Ally") || relation1.equals("NAP"))
            			&& 
            				(relation2.equals("Ally") || relation2.equals("NAP"))
            		) {
	            	Point resPt = flt.getLocation();
	                if ((resPt.x == pt.x) && (resPt.y == pt.y)) {

	            		Enumeration shipEnum = flt.getUnits().elements();
	                    while (shipEnum.hasMoreElements()) {
	                    	EVRUnit ship = (EVRUnit)shipEnum.nextElement();

	                    	// A planet can be loaded from only when it is not under siege and is
	                    	// supplied.
	                    	if  ((ship.getType().equals("PLNT")) 
	                    			&& !ship.isUnderSeige() && ship.isSupplied()) {
	        	            	loadPoints.addElement(ship);
	                    	}
	        	        }
	                }
            	} 
            }

        }


        return loadPoints;
    }


    protected Vector getAllSupportShipsInRange(EVRFleet fleet) {

        Vector supportShips = new Vector();
        Enumeration enumeration = getAllFleets().elements();
        Point pt = fleet.getLocation();
        while (enumeration.hasMoreElements()) {

            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            
            int fltType = determineFleetType(flt);
            if (fltType==4) continue;

            boolean alliedPlanet = false;

            // Planets of another allegiance help only when their orders are "0" and each side
            // lists the other as "Ally". Relations are checked both ways because they need not be
            // symmetric.
            if (   flt.getOrders().equals(EVRConstants.O_PLANET) 
            		&& !fleet.getAllegience().equals(flt.getAllegience())
            		&& getRelation(fleet.getAllegience(), flt.getAllegience()).equals("Ally")
            		&& getRelation(flt.getAllegience(),fleet.getAllegience()).equals("Ally")) {

            	alliedPlanet = true;
            }

            // Fleets of the same allegiance count unless their orders are "18". In an allied
            // planet fleet, only the PLNT units pass the check below.
            if ((fleet.getAllegience().equals(flt.getAllegience()) && !flt.getOrders().equals(EVRConstants.O_INCOMING)) || alliedPlanet) {
                Point resPt = flt.getLocation();
                // Distance is counted in grid steps where a diagonal step counts as one, so an
                // offset of (3, 5) is a distance of 5.
                int distance = Math.max(Math.abs(resPt.x - pt.x), Math.abs(resPt.y - pt.y)); 

                Enumeration unitEnum = flt.getUnits().elements();
                while (unitEnum.hasMoreElements()) {
                	EVRUnit u = (EVRUnit)unitEnum.nextElement();

                	EVRSpecs uspecs =  getSpec(u.getType());
	                int supportRange = uspecs.supportRange;

                	if (u.getType().equals("PLNT")) {

                        //A besieged planet only supports units at its own location
	                	if ( u.isUnderSeige() && distance > 0) continue;

                		// A planet's range is half its base range plus 40 for each unit of special
                		// amount, using integer division. A base of 75 with a special amount of 2
                		// gives 37 + 80 = 117.
                		supportRange = uspecs.supportRange/2 + (EVRConstants.SUPPORT_RANGE_MULTIPLIER * u.getSpecialAmt());

                	} else {
                        //Only planets support fleets of another allegiance
	                	if (!fleet.getAllegience().equals(flt.getAllegience())) continue;
	                }


	                // A range of zero never gives support, even to a fleet on the same cell, and
	                // only supplied units count.
	                if ((u.isSupplied()) && supportRange > 0 && distance <= supportRange) {
	                    supportShips.addElement(u);
	                }

                }
              
            }
        }

        return supportShips;
    }


    /**
     * This returns fleets, not units. It gives the same list as getAllFleets(): allied fleets
     * first, then enemy fleets.
     */
    public Vector getAllUnits() {
        Vector all = getAlliedFleets();
        for (Enumeration enumeration = getEnemyFleets().elements(); enumeration.hasMoreElements();) {
            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            all.addElement(flt);
        }
        return all;
    }

    public Vector getAllUnits(EVRUser user) {
        Vector allFleets = new Vector();
        // "admin", in any case, sees every fleet. Each unit is followed by its craft, and only one
        // level of craft is walked.
        if (user.getAllegience().equalsIgnoreCase("admin")) {
        	allFleets = getAllFleets();
        } else {
        	allFleets = getAllFleets(user);
        }
        Vector allUnits = new Vector();
        for (Enumeration enumeration = allFleets.elements(); enumeration.hasMoreElements();) {
            EVRFleet flt = (EVRFleet) enumeration.nextElement();
    		for (Enumeration unitEnum = flt.getUnits().elements(); unitEnum.hasMoreElements();) {
                EVRUnit u = (EVRUnit) unitEnum.nextElement();
                allUnits.addElement(u);
                for (Enumeration craftEnum = u.getCraft().elements(); craftEnum.hasMoreElements();) {
                    EVRUnit c = (EVRUnit) craftEnum.nextElement();
                    allUnits.addElement(c);
                }
            }
        }
        return allUnits;
    }

    public Vector getAllUnits(String allegience) {
        Vector allFleets = new Vector();
        if (allegience.equalsIgnoreCase("admin")) {
        	allFleets = getAllFleets();
        } else {
        	allFleets = getAllFleets(allegience);
        }
        Vector allUnits = new Vector();
        for (Enumeration enumeration = allFleets.elements(); enumeration.hasMoreElements();) {
            EVRFleet flt = (EVRFleet) enumeration.nextElement();
    		for (Enumeration unitEnum = flt.getUnits().elements(); unitEnum.hasMoreElements();) {
                EVRUnit u = (EVRUnit) unitEnum.nextElement();
                allUnits.addElement(u);
                for (Enumeration craftEnum = u.getCraft().elements(); craftEnum.hasMoreElements();) {
                    EVRUnit c = (EVRUnit) craftEnum.nextElement();
                    allUnits.addElement(c);
                }
            }
        }
        return allUnits;
    }

    protected Vector getAllUnloadTradeShips(EVRFleet fleet) {

        Vector unloadPoints = new Vector();

        Enumeration enumeration = getVisibleFleets().elements();

        Point pt = fleet.getLocation();

        while (enumeration.hasMoreElements()) {

            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            int fltType = determineFleetType(flt);
            
            if (fltType==0) {
            	String relation1 = getRelation(fleet.getAllegience(), flt.getAllegience());
                String relation2 = getRelation(flt.getAllegience(), fleet.getAllegience());
            	
            	if ( 
            				(relation1.equals("Ally") || relation1.equals("NAP"))
            			&& 
            				(relation2.equals("Ally") || relation2.equals("NAP"))
            		) {
	            	Point resPt = flt.getLocation();
	                if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
	            		Enumeration shipEnum = flt.getUnits().elements();
	                    while (shipEnum.hasMoreElements()) {
	                    	EVRUnit ship = (EVRUnit)shipEnum.nextElement();

	                    	// For type 0 fleets, an unsieged planet or an RFRT, IFRT, GOLN or EMPR
	                    	// unit can be unloaded to. Any of these must also be supplied.
	                    	if (   (
	        	            			ship.getType().equals("PLNT") 
	                    				&& !ship.isUnderSeige()
	                    			)
	        	            		|| ship.getType().equals("RFRT") 
	                            	|| ship.getType().equals("IFRT") 
	                            	|| ship.getType().equals("GOLN") 
	                            	|| ship.getType().equals("EMPR") 
	                    	) {
	        	            	if (ship.isSupplied()) unloadPoints.addElement(ship);
	                    	}
	        	        }
	                }
            	} 
            } else if (fltType==2) {

            	String relation1 = getRelation(fleet.getAllegience(), flt.getAllegience());
                String relation2 = getRelation(flt.getAllegience(), fleet.getAllegience());
            	
            	if ( 
            				(relation1.equals("Ally") || relation1.equals("NAP"))
            			&& 
            				(relation2.equals("Ally") || relation2.equals("NAP"))
            		) {
	            	Point resPt = flt.getLocation();
	                if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
	            		Enumeration shipEnum = flt.getUnits().elements();
	                    while (shipEnum.hasMoreElements()) {
	                    	EVRUnit ship = (EVRUnit)shipEnum.nextElement();
	                    		if (   
        	            			ship.getType().equals("RFRT") 
	                            	|| ship.getType().equals("IFRT") 
	                            	|| ship.getType().equals("GOLN") 
	                            	|| ship.getType().equals("EMPR") 
	                    		) {
			                    	if (ship.isSupplied()) unloadPoints.addElement(ship);
	                    		}
	        	        }
	                }
            	}
            
            }

        }

        return unloadPoints;
    }



    /**
     * The label is added to the panel before it is returned, so the caller only needs to add
     * children to it.
     */
    private JLabel getBackgroundLabel(JPanel pnl) {

		JLabel lblBackground = new JLabel();
		lblBackground.setPreferredSize(new Dimension(pnl.getWidth(), pnl.getHeight()));
		lblBackground.setBounds(0,0,pnl.getWidth(),getHeight());
		lblBackground.setLayout(null);
		pnl.add(lblBackground);

		return lblBackground;
    }


    private void getBattles()
    {
		if (m_standalone) return;

		int retrycounter = 0;
		// This follows the same 11-attempt pattern as getAdminMessages. After the last failure,
		// the error is also shown in the status field.
		do {
			try {
				URL url = new URL(m_appURL+"cgi-bin/getbattle.pl");

				HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			    urlConn.setRequestMethod("POST");
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setUseCaches(false);
				urlConn.setRequestProperty("Content-Type", "text/plain");
		
			    String paramString = "bat=complete";
			   
		    	BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
				byte[] bytes = paramString.getBytes();
				bout.write(bytes);
				bout.flush();
				bout.close();
				
				BufferedReader bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

				String line;

				while ((line = bsr.readLine()) != null) 
					if (!line.equals("0") && !line.equals("NONE")) deconstructBattlesString(line);


				bsr.close();
				urlConn.disconnect();

				return;
		
			} catch (Exception e) {
				System.out.println("Problem with getting battles");

				retrycounter++;
				if (retrycounter > 10) {
					System.out.println("INIT ERROR:  Battles table could not be populated.  contact support@evr.example");
					fldStatus.setText("INIT ERROR:  Battles table could not be populated.  contact support@evr.example");
					return;
				} else {
					System.out.println("retry...");
				}
			}
		} while (retrycounter <= 10);
    }

    public Vector getChainOfCommandFleets() {
        // This returns the field itself, so changes made by callers are seen by this frame.
        return m_chainOfCommandFleets;
    }


    private Vector getClassEditNames() {
        Vector classNames = new Vector();
        EVRSpecs s;
        String firstClass;

        System.out.println("entering getClassEditNames()");

        for (Enumeration enumeration = m_specsTable.keys(); enumeration.hasMoreElements();) {
            String type = (String) enumeration.nextElement();
            s = (EVRSpecs) m_specsTable.get(type);

            boolean inserted = false;

            // Hashtable key order is unspecified, so keys are insertion-sorted by
            // String.compareTo. Capital letters sort before lower-case ones.
            for(int i=0; i<classNames.size(); i++) {
                firstClass = (String) classNames.elementAt(i);
                if (type.compareTo(firstClass) < 0) {
                    classNames.insertElementAt(type,i);
                    inserted = true;
                    break;
                }
            }

            if (!inserted) classNames.addElement(type);
        }

        return classNames;
    }

private Vector getClassNames() {
Vector classNames = new Vector();
EVRSpecs s;
String firstClass;

System.out.println("entering getClassNames()");

for (Enumeration enumeration = m_specsTable.keys(); enumeration.hasMoreElements();) {
String type = (String) enumeration.nextElement();
s = (EVRSpecs) m_specsTable.get(type);

    // Only the part of the user's allegiance before the first "_" is used, in lower case. It is
    // matched as a substring of the spec's allegiance, so "Imperial_North" matches any spec
    // allegiance that contains "imperial". An empty allegiance makes nextToken throw.
    String myalleg = m_user.getAllegience().toLowerCase();
    StringTokenizer st = new StringTokenizer(myalleg, "_");
    myalleg=st.nextToken();
    String salleg = (s.allegience).toLowerCase();

    // Admin and Controller users see every class. PLNT and LDR are never offered.
    if ((salleg.indexOf(myalleg) != -1 || salleg.equalsIgnoreCase("All") || m_user.getAllegience().equalsIgnoreCase("Admin") || (m_user.getAllegience().startsWith("Controller"))) && !s.type.equalsIgnoreCase("PLNT") && !s.type.equalsIgnoreCase("LDR")) {

        boolean inserted = false;

        for(int i=0; i<classNames.size(); i++) {
            firstClass = (String) classNames.elementAt(i);
            if (type.compareTo(firstClass) < 0) {
                classNames.insertElementAt(type,i);
                inserted = true;
                break;
            }
        }

        if (!inserted) classNames.addElement(type);
    }

}


	//Add TROOPS types to list
		classNames.addElement("TROOPS (100)");

return classNames;
}



    private void getCommands() {
        if (m_standalone) return;

		int retrycounter = 0;
		do {
			try {
				URL url = new URL(m_appURL + "cgi-bin/getcommand.pl" );

				HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			    urlConn.setRequestMethod("POST");
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setUseCaches(false);
				urlConn.setRequestProperty("Content-Type", "text/plain");
		
			    String paramString = "sub=complete";
			   
		    	BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
				byte[] bytes = paramString.getBytes();
				bout.write(bytes);
				bout.flush();
				bout.close();
				
				BufferedReader bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

				String line;
				// The table is cleared once the request has been sent. A retry that gets this far
				// therefore rebuilds it from scratch instead of adding to rows left by a failed
				// attempt.
				m_commands = new Hashtable();

				while ((line = bsr.readLine()) != null) {
					if (!line.equals("0")) {
						deconstructCommandString(line);
						System.out.print(".");
					}
				}

				System.out.println();
				bsr.close();
				urlConn.disconnect();
				return;

			} catch (Exception e) {
				System.out.println();
				System.out.println("Problem with getting commands");

				retrycounter++;
				if (retrycounter > 10) {
					System.out.println("Couldnt get commands");
					return;
				} else {
					System.out.println("retry...");
				}
			}
		} while (retrycounter <= 10);
    }


    private void getConfig() throws Exception {
    	try {
			System.out.println("Populating configuration table...");
	    	
			File bigFile = new File(m_appPath+"/evr.cfg");
        	m_configuration = new Hashtable();
			try {

                FileReader in = new FileReader(bigFile);
                BufferedReader br = new BufferedReader(in);

				// The current system properties become the defaults of the new set. Properties
				// that are not overridden therefore still resolve after setProperties.
				Properties newProps = new Properties(System.getProperties());

                String line;
				// Each line is split on "=" and only the first two tokens are used, so a value
				// that contains "=" is cut at it. A blank line or a line with no "=" or no value is
				// skipped.
				while ((line = br.readLine() ) != null) {
                	StringTokenizer st = new StringTokenizer(line, "=");
                	if (st.countTokens() < 2) continue;
                	String parameter = st.nextToken();
                	String value = st.nextToken();
        			// A key such as "System.foo=bar" sets the JVM system property "foo" to "bar".
        			// Any other key goes into m_configuration.
        			if (parameter.startsWith("System.")) {
						String systemParameter = parameter.substring("System.".length());
						newProps.put(systemParameter, value);
					} else m_configuration.put(parameter,value);
					
					System.out.print(".");
                }

				System.setProperties(newProps);

				br.close();
				in.close();

			} catch (Exception ioe) {
				System.err.println();
				System.err.println("There was an error while trying to read the config file!");
				System.err.println("Attempted File Path: " + bigFile.getPath());
				System.err.println();
				ioe.printStackTrace();
				throw new Exception();
			}

			System.out.println();
			System.out.println("Looking for custom configuration file...");

		
			File customFile = new File(m_appPath+"/custom.cfg");
			// custom.cfg is read after evr.cfg into the same table, so its keys override evr.cfg.
			// Lines are read as in evr.cfg. Any error is reported as a missing file.
			try {

                FileReader in = new FileReader(customFile);
                BufferedReader br = new BufferedReader(in);

				Properties newProps = new Properties(System.getProperties());
                String line;
				while ((line = br.readLine() ) != null) {
                	StringTokenizer st = new StringTokenizer(line, "=");
                	if (st.countTokens() < 2) continue;
                	String parameter = st.nextToken();
                	String value = st.nextToken();
        			if (parameter.startsWith("System.")) {
						String systemParameter = parameter.substring("System.".length());
						newProps.put(systemParameter, value);
					} else m_configuration.put(parameter,value);
					System.out.print(".");
                }

				System.setProperties(newProps);

				br.close();
				in.close();

			} catch (Exception ioe) {
				System.out.println("No custom config file found...");
			}

			System.out.println();
			
        } catch (Exception e) {

				System.out.println();
				System.out.println("INIT ERROR:  Config table could not be populated.  contact support@evr.example");
				throw new Exception("Could not read config file.  Check path.");
        }
    }

    /**
     * The "Admin" check comes after getFactionLeader, so that lookup runs for every faction. A
     * faction with no leader, or whose leader's lower-case name is not in m_commands, is returned
     * as it is; a name found there must be in m_users.
     */
    protected String getController(String faction) {
    	EVRUser user = getFactionLeader(faction);
    	if (faction.equals("Admin") || user == null) {
    		return faction;
    	} else {

		   	String ldr=(String) m_commands.get(user.getUserName().toLowerCase());
		   	if (ldr == null) return faction;
		   	EVRUser leader=(EVRUser) m_users.get(ldr.toLowerCase());
		   	// If the user the leader is filed under is a Controller, that Controller's allegiance
		   	// is returned. Otherwise the faction itself is returned.
		   	if ((leader.getAllegience()).startsWith("Controller")) {
			    return leader.getAllegience();
		   	} else {
			   	return faction;
		   	}
		
    	}
    } //index is faction. some alignments dont exist
   
    protected double getDetectionRange(EVRFleet flt)
    {
        Enumeration enumeration = (flt.getUnits()).elements();
        double maxrng = 0;
        while (enumeration.hasMoreElements()) {
            EVRUnit u = (EVRUnit)enumeration.nextElement();
            EVRSpecs spcs = getSpec(u.getType());
            if (!u.isSupplied()) continue;
            double tmprng = Math.sqrt(((double)spcs.detectionPts/1000.0) * (m_detectionLength[m_detectionLevel]/1000.0));
            maxrng = (tmprng > maxrng ? tmprng : maxrng);
        }  
        return maxrng;
    }  
   
    protected int getDistanceToNearestStar(Point pt)
    {
        String ptString = "(" + pt.x + "," + pt.y + ")";
        if (m_stars.containsKey(ptString)) return 0;

        Enumeration enumeration = m_stars.elements();
        int minrange = 99;
        while (enumeration.hasMoreElements()) {
            Point starPt = (Point)enumeration.nextElement();
            int distance = Math.max(Math.abs(starPt.x - pt.x),Math.abs(starPt.y - pt.y));
            if (distance == 0) return 0;
            if (distance < minrange) minrange = distance;
        }
   
        return minrange;
    }
      
    public Vector getEnemyFleets() { return m_enemyFleets; }
   
    protected EVRUser getFactionLeader(String allegience)
    {
        //return for the username, the leader of given allegience
        Enumeration enumeration = m_users.elements();
        EVRUser user;
        while (enumeration.hasMoreElements()) {
            user = (EVRUser)enumeration.nextElement();
            if (user.getAllegience().equals(allegience)) {
                if (thisIsFactionLeader(user)) return user;
            }
        }
        return null;
    }
   
    private Vector getFactionNames()
    {
        Vector factionNames = new Vector();
        System.out.println("entering getFactionNames()");
        Enumeration enumeration = m_users.elements();
        EVRUser user;
        m_factions = new Vector();
        while (enumeration.hasMoreElements()) {
            user = (EVRUser)enumeration.nextElement();
            String allegience = user.getAllegience();
            if (!m_factions.contains(allegience) && !allegience.equalsIgnoreCase("admin") && !allegience.equalsIgnoreCase("none") ) {
                String item = "";
                String nick = (String)m_nicks.get(allegience);
                if (nick == null) nick = "";
                EVRUser ldr = getFactionLeader(allegience);
                if (ldr == null) {
                    System.out.println("Allegience "+allegience+" does not have a leader!");
                    factionNames.addElement(allegience);
                    m_factions.addElement(allegience);
                    continue;
                }
                String abbrev = "";
                if (allegience.startsWith("Imperial")) abbrev = replaceString(allegience,"Imperial_","IM");
                else if (allegience.startsWith("Republic")) abbrev = replaceString(allegience,"Republic_","RP");
                else if (allegience.startsWith("Imperious")) abbrev = replaceString(allegience,"Imperious_","IP");
                else if (allegience.startsWith("Rebellious")) abbrev = replaceString(allegience,"Rebellious_","RB");
                else if (allegience.startsWith("Controller")) abbrev = allegience;
                        item = abbrev+" ("+ldr.getUserName()+")";
                if (nick.equals("")) item = abbrev+"  ("+ldr.getUserName()+")";
                    else item = abbrev+" - "+nick+"  ("+ldr.getUserName()+")";
                // insert alphabetically
                boolean inserted = false;
                for (int i=0; i<factionNames.size(); i++){ 
                    String firstItem = (String)factionNames.elementAt(i);
                    if (item.compareTo(firstItem)<0) {
                        factionNames.insertElementAt(item,i);
                        m_factions.insertElementAt(allegience,i);
                        inserted = true;
                        break;
                    }
                } 
                if (!inserted) {
                    factionNames.addElement(item);
                    m_factions.addElement(allegience);
                }
            }
        }
        return factionNames;
    }
   
    private void getFileContents()
    {
        System.out.println("Looking for evr.save file");
        File bigFile = new File(m_appPath+"/evr.save");
        System.out.println("File="+bigFile.toString());
        Hashtable contents = new Hashtable();
        try {
            FileInputStream fileInStream = new FileInputStream(bigFile);
            ObjectInputStream oin = new ObjectInputStream( fileInStream );
            Object inobj = oin.readObject();
            if (inobj != null && inobj instanceof Hashtable) contents = (Hashtable)inobj;
            oin.close();
            fileInStream.close();
            System.out.println("contents read from file");
        } catch (Exception ioe) {
            System.err.println( "There was an error while trying to read the sim persistance file!" );
            System.err.println( "Attempted File Path: "+bigFile.getPath() );
            System.err.println( );
            ioe.printStackTrace();
            fldStatus.setText("UPLOAD ERROR:  Make sure you have evr.save in your app path, sir.");
            return;
        }
        Vector fleets = (Vector)contents.get("FLEETS");
        Enumeration en = fleets.elements();
        EVRFleet flt;
        m_syncTable = new Hashtable();
        while (en.hasMoreElements()) {
            flt = (EVRFleet)en.nextElement();
            m_syncTable.put(flt.getID(),flt);
        }
        m_users = (Hashtable)contents.get("USERS");
        map.m_battles = (Hashtable)contents.get("BATTLES");
        m_specsTable = (Hashtable)contents.get("SPECS");
        m_resources = (Hashtable)contents.get("RESOURCES");
        m_turn = ((String)contents.get("TURN")).split(";")[0];
        m_commands = (Hashtable)contents.get("COMMANDS");
        m_politics = (Hashtable)contents.get("POLITICS");
        m_opinions = (Hashtable)contents.get("OPINIONS");
        m_nicks = (Hashtable)contents.get("NICKNAMES");
        m_routes = (Hashtable)contents.get("ROUTES");
        //TODO: a check to make sure everything was successfully read from file
        System.out.println("evr.save upload successful");
    }
   
    private void getFleets()
    throws Exception
    {
        if (m_standalone) return;
        int retrycounter = 0;
        while (retrycounter <= 10) {
            try {
                if (m_standalone) return;
                URL url = new URL(m_appURL+"cgi-bin/getfleet.pl");
                HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
                urlConn.setRequestMethod("POST");
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type","text/plain");
                String paramString = "fid=complete";
                BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
                byte[] f = paramString.getBytes();
                bout.write(f);
                bout.flush();
                bout.close();
                System.out.println("sent request. now getting response...");
                BufferedReader bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                String line;
                System.out.println("got response from getFleets()");
                EVRFleet flt;
                while ((line = bsr.readLine()) != null) {
                    if (line.equals("0")) continue;
                    flt = deconstructFleetString(line);
                    if (flt == null) {
                        System.out.println("PROBLEM READING A FLEET!");
                        fldStatus.setText("Problem reading fleet.  Tell gamemaster@host.example about this.  Do not try again, the same error will keep happening.");
                        return;
                    }
                    m_syncTable.put(flt.getID(),flt);
                    System.out.print(".");
                }
                System.out.println();
                bsr.close();
                urlConn.disconnect();
                return;
            } catch (Exception e) {System.out.println();
                System.out.println("Problem with getting fleets");
                if (++retrycounter > 10) {System.out.println("Couldnt get fleets");return;}
                System.out.println("retry...");
            }
        }
    }
   
    private String getFleetSummaries(EVRUser user)
    {
        StringBuffer summaryText = new StringBuffer("");
        Vector fleets = new Vector();
        if (user.getAllegience().equalsIgnoreCase("admin")) {
            fleets = createFleetsVector(getAllFleets());
        } else {
            fleets = createFleetsVector(getAllFleets(user));
        }
        for (int f1=0; f1<fleets.size(); f1++) {
            EVRFleet fleet = (EVRFleet)fleets.elementAt(f1);
            summaryText.append(fleet.getName()+"\r\n");
            summaryText.append("------------------\r\n");
            Vector ships = createUnitsVector(fleet.getUnits());
            String stype = "";
            int stypecount = 0;
            for (int i=0; i<ships.size(); i++) {
                EVRUnit unit = (EVRUnit)ships.elementAt(i);
                EVRSpecs specs = getSpec(unit.getType());
                if (specs.hangarRating > 0) {
                    if (!unit.getType().equalsIgnoreCase(stype)) {
                        if (!stype.equals("")) summaryText.append(stype+":  "+stypecount+"\r\n");
                        stype = unit.getType();
                        stypecount = 1;
                    } else {
                        stypecount++;
                    }
                } else {
                    summaryText.append(unit.getType()+" "+unit.getName()+"\r\n");
                    if (unit.getTroopLoad() > 0) summaryText.append("    TRP: "+unit.getTroopLoad()
                                                                    +"\r\n");
                }
                Vector craft = createUnitsVector(unit.getCraft());
                String type = "";
                int typecount = 0;
                for (int j=0; j<craft.size(); j++) {
                    EVRUnit crft = (EVRUnit)craft.elementAt(j);
                    if (!crft.getType().equalsIgnoreCase(type)) {
                        if (!type.equals("")) summaryText.append("    "+type+": "+typecount+"\r\n");
                        type = crft.getType();
                        typecount = 1;
                    } else {
                        typecount++;
                    }
                }
                if (!type.equals("")) summaryText.append("    "+type+": "+typecount+"\r\n");
            }
            if (!stype.equals("")) summaryText.append(stype+":  "+stypecount+"\r\n");
            summaryText.append("\r\n");
        }
        return summaryText.toString();
    }
   
    protected Vector getFortsHere(EVRUnit fort)
    {
        Vector otherForts = new Vector();
        Enumeration enumeration = getVisibleFleets().elements();
        EVRFleet fleet;
        while (enumeration.hasMoreElements()) {
            fleet = (EVRFleet)enumeration.nextElement();
            if (fleet.getOrders().equals(EVRConstants.O_INCOMING)) continue;
            if (fleet.isInTransit()) continue;
            if (fort.getFleet().getLocation().x != fleet.getLocation().x
                || fort.getFleet().getLocation().y != fleet.getLocation().y) continue;
            Enumeration shipEnum = fleet.getUnits().elements();
            EVRUnit ship;
            while (shipEnum.hasMoreElements()) {
                ship = (EVRUnit)shipEnum.nextElement();
                if (!ship.isSupplied()) continue;
                if ((ship.getType().equals("IFRT") || ship.getType().equals("RFRT"))) {
                    if (!ship.equals(fort)) otherForts.addElement(ship);
                }
            }
        }
        return otherForts;
    }
   
    public Vector getFriendlyFleets() { return m_friendlyFleets; } 
   
    protected double getGarrisonPercentage(EVRUnit planet)
    {
        Enumeration enumeration = getVisibleFleets().elements();
        EVRFleet flt;
        EVRFleet fleet = planet.getFleet();
        int troopcounter = 0;
        while (enumeration.hasMoreElements()) {
            flt = (EVRFleet)enumeration.nextElement();
            if (flt.getOrders().equals(EVRConstants.O_INCOMING)) continue;
            if (flt.isInTransit()) continue;
            if (!flt.getAllegience().equals(fleet.getAllegience())) continue;
            if (flt.getLocation().x != fleet.getLocation().x) continue;
            if (flt.getLocation().y != fleet.getLocation().y) continue;
            Enumeration shipEnum = flt.getUnits().elements();
            EVRUnit ship;
            while (shipEnum.hasMoreElements()) {
                ship = (EVRUnit)shipEnum.nextElement();
                if (!ship.getType().equals("ARMY") && !ship.getType().equals("PLNT")) continue;
                troopcounter += ship.getTroopLoad();
            }
        }
        double garPct = 0;
        double nOpinion = 0.0;
        String sOpinion = (String)m_opinions.get(fleet.getAllegience());
        if (sOpinion != null) nOpinion = Double.parseDouble(sOpinion);
        int leader = 0;
        if (hasLeader(planet))    leader = EVRConstants.LEADER_LOYALTY_BONUS;
        double popularsupport = nOpinion + fleet.getSpecialAmt() + leader; 
        if (popularsupport >= 100.0) return 1;
        int totalrequirement = planet.getSpecialAmt() * 10000; //whats the resource amount of this planet?
        int supportTroopValue = (new Long(Math.round((popularsupport/100.0) * (double)totalrequirement))).intValue();
        garPct = ((double)troopcounter+(double)supportTroopValue) / (double)totalrequirement;
        if (garPct > 1) garPct = 1;
        if (garPct < 0) garPct = 0;
        return garPct;
    }
   
    private void getHWTypes() throws Exception
    {
        System.out.println("Populating HW conversion table...");
        File bigFile = new File(m_appPath+"/hwtypes.txt");
        String line;
        m_HWTypes = new Hashtable();
        try {
            FileReader in = new FileReader(bigFile);
            BufferedReader br = new BufferedReader(in);
            while ((line = br.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(line,";");
                m_HWTypes.put(st.nextToken(), st.nextToken());
                System.out.print(".");
            }
            br.close();
            in.close();
            System.out.println();
        } catch (Exception ioe) {
            System.err.println();
            System.err.println( "There was an error while trying to read the hw type file!" );
            System.err.println( "Attempted File Path: "+bigFile.getPath() );
            System.err.println( );
            ioe.printStackTrace();
            throw new Exception("Could not read HW conversion file. check path");
        }
    }
   
    private void getIcons() throws Exception
    {
        try {
        System.out.println("Populating icon table...");
        File folder = new File(m_appPath+"/icons");
        System.out.println("File="+folder.toString());
        File[] iconFiles = folder.listFiles();
        if (iconFiles == null) return;
        File iconFile = null;
        Hashtable icons = new Hashtable();
        for (int i=0; i<iconFiles.length; i++) {
            try {
                iconFile = iconFiles[i];
                ImageIcon icon = new ImageIcon(iconFile.getAbsolutePath());
                icons.put( iconFile.getName().toLowerCase(), icon );
                System.out.print(".");
            } catch (Exception ioe) {
                System.err.println();
                System.err.println( "There was an error while trying to get the icon!" );
                System.err.println( "Attempted File Path: "+iconFile.getPath() );
                System.err.println( );
                ioe.printStackTrace();
                throw new Exception(ioe.getMessage());
            }
        }
        System.out.println();
        unitTree.setCellRenderer(new EVRTreeCellRenderer(icons));
        map.m_icons = icons;
        } catch (Exception e) {
            fldStatus.setText("INIT ERROR:  Icons table could not be populated.  contact gamemaster@host.example");
            throw new Exception("Problem getting icons.  Check your path.");
        }
    }
   
    protected int getInitiativePoints(EVRFleet flt)
    {
        int vicpts = 0;
        Enumeration enumeration = flt.getUnits().elements();
        EVRUnit shp;
        while (enumeration.hasMoreElements()) {
            shp = (EVRUnit)enumeration.nextElement();
            vicpts += getInitiativePoints(shp);
        }
        return vicpts;
    }
    private int getInitiativePoints(EVRUnit shp)
    {
        int vicpts = 0;
        EVRSpecs shpspecs = getSpec(shp.getType());
        if (shpspecs.bombardmentFactor > 0 || shpspecs.strikeFactor > 0) vicpts += shpspecs.vpPts;
        Enumeration crftenum = shp.getCraft().elements();
        EVRUnit crft;
        while (crftenum.hasMoreElements()) {
            crft = (EVRUnit)crftenum.nextElement();
            EVRSpecs crftspecs = getSpec(crft.getType());
            if (crftspecs.bombardmentFactor > 0 || crftspecs.strikeFactor > 0) {
                vicpts += crftspecs.vpPts;
            }
        }
        return vicpts;
    }
   
    protected int getKillPoints(EVRFleet flt, boolean includeTroops)
    {
        int vicpts = 0;
        Enumeration enumeration = flt.getUnits().elements();
        EVRUnit shp;
        while (enumeration.hasMoreElements()) {
            shp = (EVRUnit)enumeration.nextElement();
            vicpts += getKillPoints(shp, includeTroops);
        }
        return vicpts;
    }
    private int getKillPoints(EVRUnit shp, boolean includeTroops)
    {
        int vicpts = 0;
        EVRSpecs shpspecs = getSpec(shp.getType());
        vicpts += shpspecs.vpPts;
        Enumeration crftenum = shp.getCraft().elements();
        EVRUnit crft;
        while (crftenum.hasMoreElements()) {
            crft = (EVRUnit)crftenum.nextElement();
            EVRSpecs crftspecs = getSpec(crft.getType());
            vicpts += crftspecs.vpPts;
        }
        if (includeTroops) {
            int troops = shp.getTroopLoad();
            int trpPts = troops / 100;
            vicpts += trpPts;
        }
        return vicpts;
    }
   
    protected int getMaxSpeed(EVRFleet flt)
    {
        int maxSpeed = -1;
        Enumeration enumeration = flt.getUnits().elements();
        EVRUnit shp;
        boolean foundGrav = false;
        while (enumeration.hasMoreElements()) {
            shp = (EVRUnit)enumeration.nextElement();
            EVRSpecs shpspecs = getSpec(shp.getType());
            int shpSpd = shpspecs.lightSpeed;
            if (!shp.isSupplied()) shpSpd = 0;
            if (maxSpeed == -1) maxSpeed = shpSpd;
            else maxSpeed = (shpSpd < maxSpeed ? shpSpd : maxSpeed);
            if (shpspecs.gravCapable && shp.isSupplied()) foundGrav = true;
        }
        if (flt.isGrav()) { if (!foundGrav) flt.setGrav(false); }
        else { if (foundGrav) flt.setGrav(true); }
        if (flt.isOutOfRange() || flt.getOrders().equals(EVRConstants.O_INCOMING)) maxSpeed = 0;
        if (maxSpeed == -1) return 0;
        return maxSpeed;
    }

    private String getMOTD()
    {
        if (m_standalone) return "";
        int retrycounter = 0;
        while (retrycounter <= 10) {
            try {
                URL url = new URL(m_appURL+"cgi-bin/getmotd.pl");
                HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
                BufferedReader bsr;
                urlConn.setRequestMethod("GET");
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type","text/plain");
                bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                String line;
                if ((line = bsr.readLine()) != null) {
                    bsr.close();
                    urlConn.disconnect();
                    return line;
                }
                bsr.close();
                urlConn.disconnect();
                if (++retrycounter > 10) throw new Exception("EXCEEDED MAX RETRY: on message of the day retrieval");
                System.out.println("retry...");
            } catch (Exception e) {
                if (++retrycounter > 10) {System.out.println("Couldnt get MOTD");return "ERROR";}
                System.out.println("retry...");
            }
        }
        return "ERROR";
    }
   
    public Vector getMyFleets() { return m_myFleets; }

	
	private void getNicknames() {
		if (m_standalone) {
			return;
		}
		
		BufferedReader bsr;
		HttpURLConnection urlConn;
		String line;
		int retrycounter = 0;
		
		// Up to 11 attempts in total, with no pause between them. Any exception, including one
		// while parsing a line, triggers a retry. The table is recreated before each read, so only
		// the last attempt's lines remain. After the final failure those lines may be partial. A
		// "0" line carries no record and is skipped.
		while (retrycounter <= 10){
			try {
				URL url = new URL(m_appURL+"cgi-bin/getnickname.pl?");
	
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setRequestMethod("GET");
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setUseCaches(false);
				urlConn.setRequestProperty("Content-Type", "text/plain");
		
				bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				m_nicks = new Hashtable();
				while ((line = bsr.readLine()) != null){
					if (!line.equals("0")) {
						deconstructNicknameString(line);
						System.out.print(".");
					}
				}
				System.out.println();
				bsr.close();
				urlConn.disconnect();
				break;
			} catch (Exception e) {
				System.out.println();
				System.out.println("Problem with getting nicknames");
				retrycounter++;
				if (retrycounter>10) {
					System.out.println("Couldnt get nicknames");
					break;
				} else {
					System.out.println("retry...");
				}
			}
		}
	}


	/** Get all the NPC fleets in this user account.*/
	public Vector getNPCFleets() {
		Vector all = new Vector();
		EVRFleet flt;
		for (Enumeration enumeration = this.getMyFleets().elements(); enumeration.hasMoreElements(); )  {
			flt = (EVRFleet) enumeration.nextElement();
			if (flt.getAllegience().endsWith("N")) {
				all.addElement(flt);
			}
		}
		return all;
	}


	/**
	 * Adds every type with a hangar into the combo box in case-insensitive order, merging with
	 * items already there. Calling it again adds duplicates.
	 */
	private void getOnboardClassEditNames() {
		for (Enumeration enumeration = m_specsTable.keys(); enumeration.hasMoreElements(); ) {
			String type = (String) enumeration.nextElement();
			EVRSpecs s = getSpec(type);
			if (s.hangarRating>0) {
				boolean inserted = false;
				for (int i=0; i<cbCraftEdit.getModel().getSize(); i++) {
					String firstClass = (String) cbCraftEdit.getItemAt(i);
					if (type.compareToIgnoreCase(firstClass)<0) {
						cbCraftEdit.insertItemAt(type,i);
						inserted = true;
						break;
					}
				}
				if (!inserted) {
					cbCraftEdit.addItem(type);
				}	
			}
		}
	}


	private void getOpinions() {
		if (m_standalone) {
			return;
		}
		
		BufferedReader bsr;
		BufferedOutputStream bss;
		URL url;
		HttpURLConnection urlConn;
		String paramString;
		byte[] paramBytes;
		String line;
		int retrycounter = 0;
		
		// Same retry rules as getNicknames. The request body is a single fixed form field.
		while (retrycounter <= 10){
			try {
				url = new URL(m_appURL+"cgi-bin/getopinion.pl");
	
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setRequestMethod("POST");
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setUseCaches(false);
				urlConn.setRequestProperty("Content-Type", "text/plain");
				
				paramString = "faction=complete";
				
				bss = new BufferedOutputStream(urlConn.getOutputStream());
				paramBytes = paramString.getBytes();
				bss.write(paramBytes);
				bss.flush();
				bss.close();
				
				bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				m_opinions = new Hashtable();
				while ((line = bsr.readLine()) != null){
					if (!line.equals("0")) {
						deconstructOpinionString(line);
						System.out.print(".");
					}
				}
				System.out.println();
				bsr.close();
				urlConn.disconnect();
				break;
			} catch (Exception e) {
				System.out.println();
				System.out.println("Problem with getting opinions");
				retrycounter++;
				if (retrycounter>10) {
					System.out.println("Couldnt get opinions");
					break;
				} else {
					System.out.println("retry...");
				}
			}
		}
	}


	/**
	 * Returns null for a description with no known code. getOrderDescription behaves the same for
	 * an unknown code.
	 */
	protected String getOrderCode(String orderDesc) {
		return (String)m_orderCode.get(orderDesc);
	}


	protected String getOrderDescription(String ordCode) {
		return (String)m_orderDescription.get(ordCode);
	}


	/** Get all the non-NPC fleets in this user account. */
	public Vector getPlayerFleets() {
		Vector all = new Vector();
		EVRFleet flt;
		for (Enumeration enumeration = this.getMyFleets().elements(); enumeration.hasMoreElements(); )  {
			flt = (EVRFleet) enumeration.nextElement();
			if (!flt.getAllegience().endsWith("N")) {
				all.addElement(flt);
			}
		}
		return all;
	}


	private void getPolitics() {
		if (m_standalone) {
			return;
		}
		
		BufferedReader bsr;
		BufferedOutputStream bss;
		URL url;
		HttpURLConnection urlConn;
		String paramString;
		byte[] paramBytes;
		String line;
		int retrycounter = 0;
		
		// Same retry rules as getNicknames. The table is rebuilt from scratch and keyed by the
		// deconstruct call.
		while (retrycounter <= 10){
			try {
				url = new URL(m_appURL+"cgi-bin/getpolitics.pl");
	
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setRequestMethod("POST");
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setUseCaches(false);
				urlConn.setRequestProperty("Content-Type", "text/plain");
				
				paramString = "factions=complete";
				
				bss = new BufferedOutputStream(urlConn.getOutputStream());
				paramBytes = paramString.getBytes();
				bss.write(paramBytes);
				bss.flush();
				bss.close();
				
				bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				m_politics = new Hashtable();
				while ((line = bsr.readLine()) != null){
					if (!line.equals("0")) {
						deconstructPoliticsString(line);
						System.out.print(".");
					}
				}				
				System.out.println();
				bsr.close();
				urlConn.disconnect();
				break;
			} catch (Exception e) {
				System.out.println();
				System.out.println("Problem with getting politics");
				retrycounter++;
				if (retrycounter>10) {
					System.out.println("Couldnt get politics");
					break;
				} else {
					System.out.println("retry...");
				}
			}
		}
	}


	/** Returns the total projected production from this system coordinate. */
	protected int getProductionCapacity(EVRFleet flt) { 
		EVRFleet fleet;
		EVRUnit ship;
		EVRUnit craft;
		int productionCapacity = 0;
		
		Point loc = flt.getLocation();
		for (Enumeration fleetEnum = getAlliedFleets().elements(); fleetEnum.hasMoreElements(); ) {
			fleet = (EVRFleet) fleetEnum.nextElement();
			Point fltLoc = fleet.getLocation();
			if ((fltLoc.x == loc.x) && (fltLoc.y == loc.y)) {
				// fleets under order 18 do not produce
				if (fleet.getOrders().equals(EVRConstants.O_INCOMING)) {
					continue;
				}
				if (fleet.isInTransit()) {
					continue;
				}
				
				for (Enumeration shipEnum = fleet.getUnits().elements(); shipEnum.hasMoreElements(); ) {
					ship = (EVRUnit) shipEnum.nextElement();
					if (!ship.isSupplied()) {
						continue;
					}
					if (ship.getType().equals("PLNT")) {
						double garrisonPercentage = getGarrisonPercentage(ship);
						// Rounded to the nearest whole unit before it is added, so small garrison
						// fractions can round to zero.
						int planetProduction = new Long(Math.round(garrisonPercentage * ship.getSpecialAmt() * EVRConstants.PLNT_PROD_CAPACITY)).intValue();
						productionCapacity += planetProduction;
						//count the shipyards, up to the planet's limit
						Enumeration craftEnum = ship.getCraft().elements();
						int shipyardProduction = new Long(Math.round(garrisonPercentage * EVRConstants.SHPYD_PROD_CAPACITY)).intValue();
						int shipyardlimit = ship.getSpecialAmt() * EVRConstants.SHPYD_RATIO;
						int shipyardcounter = 0;
						// Only SHPYD craft count toward the limit. Once the limit is reached, the
						// remaining craft are not examined.
						while (craftEnum.hasMoreElements() && (shipyardcounter < shipyardlimit)) {
							craft = (EVRUnit) craftEnum.nextElement();
							if (craft.getType().equals("SHPYD")) {
								productionCapacity += shipyardProduction;
								shipyardcounter++;
							}
						}					
					} else if (ship.getType().equals("RFRT") || ship.getType().equals("IFRT")) {
						productionCapacity += ship.getSpecialAmt() * EVRConstants.FORT_PROD_CAPACITY;
					}
				} // "ships in fleet"
			}
		}//"fleets"
	return productionCapacity;
	}


	/**
	 * Insertion sort by the numeric rank value, producing entries like "CAPTAIN - 5". Equal values
	 * keep table order. Each existing entry's name is recovered from the text before "-" and
	 * looked up lowercased. This relies on table keys being lowercase and rank names containing no
	 * "-".
	 */
	private Vector getRankNames() {
		Vector rankNames = new Vector();
	
		System.out.println("entering getRankNames()");
		for (Enumeration enumeration = m_ranksTable.keys(); enumeration.hasMoreElements(); ) {
			String rank = (String) enumeration.nextElement();
			Integer value = (Integer) m_ranksTable.get(rank);
			boolean inserted = false;
			for (int i=0; i<rankNames.size(); i++) {
				String firstItem = (String) rankNames.elementAt(i);
				StringTokenizer st = new StringTokenizer(firstItem, "-");
				String firstRank = st.nextToken().trim();
				Integer firstValue = (Integer) m_ranksTable.get(firstRank.toLowerCase());
				if (value.intValue() < firstValue.intValue()) {
					rankNames.insertElementAt(rank.toUpperCase(Locale.US) + " - " + value.intValue(),i);
					inserted = true;
					break;
				}
			}
			if (!inserted) {
				rankNames.addElement(rank.toUpperCase(Locale.US) + " - " + value.intValue());	
			}
		}
		return rankNames;
	}
	
	
	/* Returns the status demeanor of faction2 towards faction1 */
	protected String getRelation(String faction1, String faction2) {
		if (faction1.equals(faction2) || sameController(faction1,faction2)) {
			return "Ally";
		}
		String relation = (String) m_politics.get(getController(faction1) + ";" + getController(faction2));
		if (relation == null) {
			relation = "None";
		}
		return relation;
	}


	private void getResourceNames() {
		System.out.println("entering getResourceNames()");
	}


	private void getResources() {
		if (m_standalone) {
			return;
		}
		
		BufferedReader bsr;
		BufferedOutputStream bss;
		URL url;
		HttpURLConnection urlConn;
		String paramString;
		byte[] paramBytes;
		String line;
		int retrycounter = 0;
		
		// Same retry rules as getNicknames. Lines "0" and "NONE" are skipped. On final failure the
		// status field reports it as well as the console.
		while (retrycounter <= 10){
			try {
				url = new URL(m_appURL+"cgi-bin/getresource.pl");

				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setRequestMethod("POST");
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setUseCaches(false);
				urlConn.setRequestProperty("Content-Type", "text/plain");
	
				paramString = "res=complete";
	
				bss = new BufferedOutputStream(urlConn.getOutputStream());
				paramBytes = paramString.getBytes();
				bss.write(paramBytes);
				bss.flush();
				bss.close();
	
				bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				m_resources = new Hashtable();
				while ((line = bsr.readLine()) != null){
					if (!line.equals("0") && !line.equals("NONE")){
						this.deconstructResourcesString(line);					
					}
				}
				bsr.close();
				urlConn.disconnect();
				break;
			} catch (Exception e) {
				System.out.println("Problem with getting resources");
				retrycounter++;
				if (retrycounter>10) {
					System.out.println("INIT ERROR:  Resources table could not be populated.  contact admin@evr.example");
					fldStatus.setText("INIT ERROR:  Resources table could not be populated.  contact admin@evr.example");
					break;
				} else {
					System.out.println("retry...");
				}
			}
		}
	}


	private void getRoutes() {
		if (m_standalone) {
			return;
		}
		
		BufferedReader bsr;
		BufferedOutputStream bss;
		URL url;
		HttpURLConnection urlConn;
		String paramString;
		byte[] paramBytes;
		String line;
		int retrycounter = 0;
		
		// Same retry rules as getNicknames. The routes table is replaced before each read.
		while (retrycounter <= 10){
			try {
				url = new URL(m_appURL+"cgi-bin/getroute.pl");
	
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setRequestMethod("POST");
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setUseCaches(false);
				urlConn.setRequestProperty("Content-Type", "text/plain");
	
				paramString = "fid=complete";
	
				bss = new BufferedOutputStream(urlConn.getOutputStream());
				paramBytes = paramString.getBytes();
				bss.write(paramBytes);
				bss.flush();
				bss.close();
	
				bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				m_routes = new Hashtable();
				while ((line = bsr.readLine()) != null){
					if (!line.equals("0")) {
						deconstructRouteString(line);
						System.out.print(".");
					}
				}
				System.out.println();
				bsr.close();
				urlConn.disconnect();
				break;
			} catch (Exception e) {
				System.out.println();
				System.out.println("Problem with getting routes");
				retrycounter++;
				if (retrycounter>10) {
					System.out.println("Couldnt get routes");
					break;
				} else {
					System.out.println("retry...");
				}
			}
		}
	}


	/** Get every object highlighted on the battleboard. */
	private Object[] getSelectedBattleObjects() {
	
		TreePath selPath;
		DefaultMutableTreeNode selNode;
	
		TreePath[] selPaths = bTree.getSelectionPaths();
		Vector selectedObjects = new Vector();
		Object o[];
	
		// Same de-duplication as getSelectedObjects, applied to the battleboard tree.
		for (int s=0; s<bTree.getSelectionCount(); s++) {
			boolean add = true;
			selPath = selPaths[s];
			selNode = (DefaultMutableTreeNode) selPath.getLastPathComponent();
			DefaultMutableTreeNode testNode;
			for (int d=0; d<selectedObjects.size(); d++){
				testNode = (DefaultMutableTreeNode) selectedObjects.elementAt(d);
				if (selNode.isNodeAncestor(testNode)){
					add = false;
				} else if (selNode.isNodeChild(testNode)){
					selectedObjects.remove(testNode);
					d--;
				}
			}
			if (add){
				selectedObjects.addElement(selNode);
			}
		}
		o = new Object[selectedObjects.size()];
	
		for (int i=0; i<selectedObjects.size(); i++){
			o[i]=selectedObjects.elementAt(i);
		}
		return o;
	}


	/** Get every object highlighted in the unit tree. */
	private Object[] getSelectedObjects() {
	
		TreePath selPath;
		DefaultMutableTreeNode selNode;
	
		TreePath[] selPaths = unitTree.getSelectionPaths();
		Vector selectedObjects = new Vector();
		Object o[];
	
		// A node is skipped when it, or one of its ancestors, was already collected. A newly
		// selected node drops any of its direct children collected before it. Deeper descendants
		// are not checked here, and the result therefore depends on selection order.
		for (int s=0; s<unitTree.getSelectionCount(); s++) {
			boolean add = true;
			selPath = selPaths[s];
			selNode = (DefaultMutableTreeNode) selPath.getLastPathComponent();
			DefaultMutableTreeNode testNode;
			for (int d=0; d<selectedObjects.size(); d++){
				testNode = (DefaultMutableTreeNode) selectedObjects.elementAt(d);
				if (selNode.isNodeAncestor(testNode)){
					add = false;
				} else if (selNode.isNodeChild(testNode)){
					selectedObjects.remove(testNode);
					d--;
				}
			}
			if (add){
				selectedObjects.addElement(selNode);
			}
		}
		o = new Object[selectedObjects.size()];
	
		for (int i=0; i<selectedObjects.size(); i++){
			o[i]=selectedObjects.elementAt(i);
		}
		return o;
	}


	/**
	 * Case-sensitive sort, unlike the combo box version, so uppercase names come before lowercase
	 * ones. Only types with a hangar rating above zero are listed.
	 */
	private Vector getShipEditNames() {
		Vector classNames = new Vector();
		
		System.out.println("entering getShipEditNames()");
		for (Enumeration enumeration = m_specsTable.keys(); enumeration.hasMoreElements(); ) {
			String type = (String) enumeration.nextElement();
			EVRSpecs s = (EVRSpecs)m_specsTable.get(type);
			if (s.hangarRating>0) {
				boolean inserted = false;
				for (int i=0; i<classNames.size(); i++) {
					String firstClass = (String) classNames.elementAt(i);
					if (type.compareTo(firstClass)<0) {
						classNames.insertElementAt(type,i);
						inserted = true;
						break;
					}
				}
				if (!inserted) {
					classNames.addElement(type);
				}	
			}
		}
		return classNames;
	}


	/** Retrieve specifications of a specific ship type. */
	protected EVRSpecs getSpec(String type) {
		return (EVRSpecs) m_specsTable.get(type);
	}


	private void getSpecs() {
		if (m_standalone) {
			return;
		}
		
		BufferedReader bsr;
		HttpURLConnection urlConn;
		String line;
		int retrycounter = 0;
		
		// Same retry rules as getNicknames. Specs are keyed by their type, so a later line with
		// the same type replaces the earlier one.
		while (retrycounter <= 10){
			try {
				URL url = new URL(m_appURL+"cgi-bin/getspecs.pl?spcs=all");
	
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setRequestMethod("GET");
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setUseCaches(false);
				urlConn.setRequestProperty("Content-Type", "text/plain");
		
				bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				m_specsTable = new Hashtable();
				while ((line = bsr.readLine()) != null){
					if (!line.equals("0")){
						EVRSpecs spc = deconstructSpecsString(line);
						m_specsTable.put(spc.type, spc);
					}
				}
				bsr.close();
				urlConn.disconnect();
				break;
			} catch (Exception e) {
				System.out.println("Problem with getting specs");
				retrycounter++;
				if (retrycounter>10) {
					System.out.println("INIT ERROR:  Specs table could not be populated.  contact admin@evr.example");
					fldStatus.setText("INIT ERROR:  Specs table could not be populated.  contact admin@evr.example");
					break;
				} else {
					System.out.println("retry...");
				}
			}
		}
	}


	/**
	 * Returns the 8 cells surrounding each star as "(x,y)" strings, not the star cell itself.
	 * Example: a star at (5,7) adds (4,6) through (6,8). Callers must build lookup keys in the
	 * same format. Cells shared by neighbouring stars appear once.
	 */
	protected HashSet getStarNearbyLocs() {
		HashSet locs = new HashSet();
		int lowx, hix;
		int lowy, hiy;
		int x,y;
	
		for (Enumeration enumeration = m_stars.elements(); enumeration.hasMoreElements(); ){
			Point starPt = (Point)enumeration.nextElement();
			x = starPt.x;
			y = starPt.y;
		
			lowx = x - 1;
			hix = x + 1;
			lowy = y - 1;
			hiy = y + 1;
		
			locs.add("(" + lowx + "," + lowy + ")");
			locs.add("(" + x + "," + lowy + ")");
			locs.add("(" + hix + "," + lowy + ")");
			locs.add("(" + hix + "," + y + ")");
			locs.add("(" + hix + "," + hiy + ")");
			locs.add("(" + x + "," + hiy + ")");
			locs.add("(" + lowx + "," + hiy + ")");
			locs.add("(" + lowx + "," + y + ")");
		}
		return locs;
	}


	/** Defines the coordinates of any stars in the current galaxy */
	private void getStars() {
		try {
			System.out.println("Populating stars table...");
			File bigFile = new File(m_appPath + "/data/stars.txt");
			m_stars = new Hashtable();
			try {
				FileReader in = new FileReader(bigFile);
				BufferedReader br = new BufferedReader(in);
				String line;
				while ((line = br.readLine()) != null) {
					deconstructStarsString(line);
				}
				br.close();
				in.close();
			} catch (Exception ioe) {
				System.err.println();
				System.err.println("There was an error while trying to read the config file!");
				System.err.println("Attempted File Path: " + bigFile.getPath());
				System.err.println();
			}
			System.out.println();
		} catch (Exception e) {
			System.out.println();
			System.out.println("INIT ERROR:  Stars table could not be populated.  contact admin@evr.example");
			System.out.println("Could not read stars file.  Check path.");
		}
	}


	/**
	 * Lists subordinates of the current user, excluding the user themself, sorted case-sensitively
	 * by user name. Users are looked up by lowercased name, so each subordinate must have an entry
	 * in m_users under that key.
	 */
	private Vector getSubordinateNames() {
		Vector subNames = new Vector();
		
		System.out.println("entering getSubordinateNames()");
		for (Enumeration enumeration = m_commands.keys(); enumeration.hasMoreElements(); ) {
			String sub = (String) enumeration.nextElement();
			if (thisIsASubordinate(m_user.getUserName(), sub) && !m_user.getUserName().equalsIgnoreCase(sub)) {
				EVRUser uSub = (EVRUser) m_users.get(sub.toLowerCase());
				boolean inserted = false;
				for (int i=0; i<subNames.size(); i++) {
					String firstSub = (String) subNames.elementAt(i);
					if (uSub.getUserName().compareTo(firstSub)<0) {
						subNames.insertElementAt(uSub.getUserName(),i);
						inserted = true;
						break;
					}
				}
				if (!inserted) {
					subNames.addElement(uSub.getUserName());	
				}
			}
		}
		return subNames;
	}

  /**
   * Returns the largest support range among supplied units in the fleet. A besieged planet and an
   * unsupplied unit add nothing. A fleet with no such units gives 0.
   */
  protected int getSupportRange(EVRFleet flt) {
    Enumeration enumeration = flt.getUnits().elements();
    int maxrng = 0;
    while (enumeration.hasMoreElements()) {
      EVRUnit u = (EVRUnit) enumeration.nextElement();
      EVRSpecs spcs = getSpec(u.getType());
      if (u.isSupplied()) {
        int supportRange = 0;
        if (u.getType().equals("PLNT")) {
          if (!u.isUnderSeige()) {
            // A planet's range is half its spec range plus 40 per special amount, scaled by its
            // garrison. For example, a spec range of 100, a special amount of 2 and a garrison
            // factor of 0.5 give (50+80)*0.5 = 65. The cast truncates toward zero.
            supportRange = (int) ((spcs.supportRange/2 + EVRConstants.SUPPORT_RANGE_MULTIPLIER*u.getSpecialAmt())*getGarrisonPercentage(u));
          } else
            supportRange = 0;
        } else
          supportRange = spcs.supportRange;
        maxrng = (supportRange > maxrng) ? supportRange : maxrng;
      }
    }
    return maxrng;
  }

  /*  connect to server to get the turn number */
  private String getTurn() {
    if (m_standalone) { return m_turn+";"+m_version; }
    // Each attempt counts toward the limit whether it fails or returns only "0" lines, so at most
    // 11 attempts are made before giving up with "".
    int retrycounter=0;
    while (retrycounter <= 10) {
      try {
        // m_appURL is joined directly to the script path, so it must end with a slash.
        URL url = new URL(m_appURL+"cgi-bin/getturn.pl");
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        urlConn.setRequestMethod("GET");
        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);
        urlConn.setRequestProperty("Content-Type", "text/plain");

        BufferedReader bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
        String line;
        // Lines equal to "0" are skipped. The first other line is taken as the turn.
        while ((line=bsr.readLine())!=null) {
          if (!(line.equals("0"))) {
            bsr.close();
            urlConn.disconnect();
            return line;
          }
        }
        bsr.close();
        urlConn.disconnect();

        retrycounter++;
        if (retrycounter > 10)
          throw new Exception("EXCEEDED MAX RETRY: on turn retrieval");
        System.out.println("retry...");
      } catch (Exception e) {
		// The status field is overwritten on every failed attempt, not only the last.
		fldStatus.setText("INIT ERROR:  game turn could not be retrieved.  contact gamemaster@mail.example");
        retrycounter++;
        if (retrycounter > 10) {
          System.out.println("Couldnt get turn");
          return "";
        }
        System.out.println("retry...");
      }
    }
    return "";
  }

  public String getUnitTotals(Vector units) {
    StringBuffer summaryText = new StringBuffer("");
    // Type counts are built from runs of adjacent units, so this relies on createUnitsVector
    // grouping units by type. A type that shows up in two separate runs is listed twice. Types are
    // compared ignoring case.
    Vector ships = createUnitsVector(units);
    int len, gap, g;
    int tot_length = 15;
    String stype = "";
    int stypecount = 0;
    int troopcount = 0;
    int vicptcount = 0;

    for (int i=0; i<ships.size(); i++) {
      EVRUnit unit = (EVRUnit) ships.elementAt(i);
      troopcount += unit.getTroopLoad();
      EVRSpecs specs = getSpec(unit.getType());
      vicptcount += specs.vpPts;
      if(!unit.getType().equalsIgnoreCase(stype)) {
        if (!stype.equals("")) {
          String first = stype+":  ";
          summaryText.append(first);
          len = first.length();
          // Pads the label to 15 characters so every count starts in the same column. For example,
          // "LDR:  " is 6 characters, so 9 spaces follow. A label of 15 or more characters gets no
          // padding.
          gap = tot_length - len;
          for (g=0; g < gap; g++) { summaryText.append(" "); }
          summaryText.append(stypecount+"\r\n");
        }
        stype = unit.getType();
        stypecount = 1;
      } else {
        stypecount++;
      }
    }
    // Flushes the last run, which the loop never writes. With no units, stype stays empty, so only
    // the troop and VP lines appear.
    if (!stype.equals("")) {
      String first = stype+":  ";
      summaryText.append(first);
      len = first.length();
      gap = tot_length - len;
      for (g=0; g < gap; g++) { summaryText.append(" "); }
      summaryText.append(stypecount+"\r\n");
    }

    // The fixed label is 15 characters wide, which lines it up with the padded type counts.
    summaryText.append("TROOPS:        "+troopcount+"\r\n");
    // Troops add one VP per full 100, so 250 troops add 2. This is integer division, so 99 troops
    // add nothing.
    vicptcount += troopcount / 100;
    summaryText.append("\r\nTOTAL VP VALUE OF UNITS:  "+vicptcount+"\r\n");

    return summaryText.toString();
  }

  public Vector getUnknownFleets() {
    return m_unknownFleets;
  }

  private EVRUser getUser(EVRUser usr) {
    // Standalone mode makes no request and hands back the user unchanged.
    if (m_standalone) { return usr; }
    int retrycounter=0;
    while (retrycounter <= 10) {
      try {
        URL url = new URL(m_appURL+"cgi-bin/getuser.pl");
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        urlConn.setRequestMethod("POST");
        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);
        urlConn.setRequestProperty("Content-Type", "text/plain");
        String paramString = "un="+usr.getUserName();

        BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
        byte[] bytes = paramString.getBytes();
        bout.write(bytes);
        bout.flush();
        bout.close();

        BufferedReader bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
        String line;
        // If every line is "0", this blank user is returned instead of the one passed in. The
        // passed-in user comes back only when all attempts fail.
        EVRUser ret_user = new EVRUser();
        while ((line=bsr.readLine())!=null) {
          if (!(line.equals("0"))) {
            ret_user = deconstructUserString(line);
          }
        }
        return ret_user;
      } catch (Exception e) {
        System.out.println();
        System.out.println("Problem with getting user");
        retrycounter++;
        if (retrycounter > 10) {
          System.out.println("Couldnt get user");
          return usr;
        }
        System.out.println("retry...");
      }
    }
    return usr;
  }

  private Vector getUserNames() {
    // instantiate vector for usernames
    // insert usernames sorted
    Vector userNames = new Vector();
    System.out.println("entering getUserNames()");
    Enumeration enumeration = m_users.elements();
    while (enumeration.hasMoreElements()) {
      EVRUser usr = (EVRUser) enumeration.nextElement();
      String name = usr.getUserName();
      boolean inserted = false;
      // Insertion sort by String.compareTo, which is case-sensitive, so uppercase sorts before
      // lowercase. Equal names go after existing ones because the test is strictly less than.
      for (int i=0; i < userNames.size(); i++) {
        String firstUser = (String) userNames.elementAt(i);
        if (name.compareTo(firstUser) < 0) {
          userNames.insertElementAt(name, i);
          inserted = true;
          break;
        }
      }
      if (!inserted) userNames.addElement(name);
    }
    return userNames;
  }

  private void getUsers() {
    if (m_standalone) { return; }
    int retrycounter=0;
    while (retrycounter <= 10) {
      try {
        URL url = new URL(m_appURL+"cgi-bin/getuser.pl");
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        urlConn.setRequestMethod("POST");
        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);
        urlConn.setRequestProperty("Content-Type", "text/plain");
        String paramString = "un=complete";

     // Send POST output.

        BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
        byte[] bytes = paramString.getBytes();
        bout.write(bytes);
        bout.flush();
        bout.close();

        BufferedReader bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
        String line;
        // The table is replaced before reading, so an exception partway through leaves only the
        // users read so far until a retry refills it.
        m_users = new Hashtable();
        while ((line=bsr.readLine())!=null) {
          if (!(line.equals("0"))) {
            EVRUser usr = deconstructUserString(line);
            System.out.print(".");
            // Keys are lowercased, so names differing only in case share one entry and the later
            // line wins.
            m_users.put(usr.getUserName().toLowerCase(), usr);
          }
        }
        System.out.println();
        bsr.close();
        urlConn.disconnect();
        return;
      } catch (Exception e) {
        System.out.println();
        System.out.println("Problem with getting users");
        retrycounter++;
        if (retrycounter > 10) {
          System.out.println("Couldnt get users");
          return;
        }
        System.out.println("retry...");
      }
    }
  }

  public Vector getVisibleFleets() {
    // Returns the field itself, not a copy, so callers' changes show up here.
    return m_visibleFleets;
  }

  public int getVPValue(EVRUser user) {
    Enumeration enumeration = getAllFleets(user).elements();
    int forcesPts = 0;

    while (enumeration.hasMoreElements()) {
      EVRFleet flt = (EVRFleet) enumeration.nextElement();
      // Sums kill points over every fleet of the user, then adds the user's stored victory points.
      forcesPts += getKillPoints(flt, true);
    }
    forcesPts += user.getVictoryPts();
    return forcesPts;
  }

  protected boolean hasLeader(EVRFleet fleet) {
    Enumeration enumeration = fleet.getUnits().elements();
    while (enumeration.hasMoreElements()) {
      EVRUnit u = (EVRUnit) enumeration.nextElement();
      if (u.getType().equals("LDR"))
        return true;
      // Also finds a LDR carried as craft by a unit, but only one level deep.
      if (hasLeader(u))
        return true;
    }
    return false;
  }

  protected boolean hasLeader(EVRUnit ship) {
    Enumeration enumeration = ship.getCraft().elements();
    while (enumeration.hasMoreElements()) {
      EVRUnit u = (EVRUnit) enumeration.nextElement();
      if (u.getType().equals("LDR"))
        return true;
    }
    return false;
  }

  protected void hideAllPanels() {
    // Panels may not have been built yet, so each is checked for null before hiding.
    if (pnlFleet != null)
      pnlFleet.setVisible(false);
    if (pnlFleetEdit != null)
      pnlFleetEdit.setVisible(false);
    if (pnlShipEdit != null)
      pnlShipEdit.setVisible(false);
    if (pnlEnemyFleet != null)
      pnlEnemyFleet.setVisible(false);
    if (uPanel != null)
      uPanel.setVisible(false);
    if (bPanel != null)
      bPanel.setVisible(false);
    if (purchasePanel != null)
      purchasePanel.setVisible(false);
    if (rPanel != null)
      rPanel.setVisible(false);
    if (troopPanel != null)
      troopPanel.setVisible(false);
    if (tPanel != null)
      tPanel.setVisible(false);
    if (rptPanel != null)
      rptPanel.setVisible(false);
    if (mPanel != null)
      mPanel.setVisible(false);
    if (ldrPanel != null)
      ldrPanel.setVisible(false);
    if (msgPanel != null)
      msgPanel.setVisible(false);
    if (aPanel != null)
      aPanel.setVisible(false);
  }

  private void hideDrag() {
    getLayeredPane().remove(lblDrag);
    unitTree.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    // Removing the label does not clear its pixels on its own, so a repaint is needed.
    repaint();
  } // hide drag

  protected boolean isAFriendlyFortLocation(EVRFleet fleet) {
    Enumeration enumeration = getVisibleFleets().elements();
    Point pt = fleet.getLocation();
    while (enumeration.hasMoreElements()) {
      EVRFleet flt = (EVRFleet) enumeration.nextElement();
      determineFleetType(flt);
      // Only supplied IFRT, RFRT or P-FORT units count. They must be in a same-allegiance fleet at
      // the same point that is not in transit and whose orders are not "18".
      if (flt.getAllegience().equalsIgnoreCase(fleet.getAllegience()) &&
        !(flt.isInTransit()) && (!flt.getOrders().equals(EVRConstants.O_INCOMING))) {
        Point resPt = flt.getLocation();
        Enumeration unitEnum = flt.getUnits().elements();
        while (unitEnum.hasMoreElements()) {
          EVRUnit u = (EVRUnit) unitEnum.nextElement();
          if ((u.getType().equals("IFRT")) || (u.getType().equals("RFRT")) || (u.getType().equals("P-FORT"))) {
            if (u.isSupplied()) {
              if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  protected boolean isAFriendlyPlanetLocation(EVRFleet fleet, boolean bCareAboutSeige) {
    Enumeration enumeration = getVisibleFleets().elements();
    Point pt = fleet.getLocation();
    while (enumeration.hasMoreElements()) {
    EVRFleet flt = (EVRFleet) enumeration.nextElement();
    int fleetType = determineFleetType(flt);
    // fleet type 0 is a planet
    if (fleetType == 0) {
       if (flt.getAllegience().equalsIgnoreCase(fleet.getAllegience())) {
         Point resPt = flt.getLocation();
         if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
           // With the siege flag set, a matching planet fleet counts only if one of its PLNT units
           // is not besieged. Otherwise scanning moves on to other fleets at the same point.
           if (bCareAboutSeige) {
             Enumeration shipEnum = flt.getUnits().elements();
             while (shipEnum.hasMoreElements()) {
               EVRUnit ship = (EVRUnit) (shipEnum.nextElement());
               if (ship.getType().equals("PLNT") && !ship.isUnderSeige())
                 return true;
             }
           } else {
             return true;
           }
         }
      }
    }
    }
    return false;
  }

  protected boolean isAFriendlyPlanetLocation(Vector planets, EVRFleet fleet, boolean bCareAboutSeige) {
    // First take care of whether fleet is on a planet.
    if (fleet.getOrders().equals(EVRConstants.O_PLANET)) {
    Enumeration shipEnum = fleet.getUnits().elements();
      while (shipEnum.hasMoreElements()) {
      EVRUnit ship = (EVRUnit) (shipEnum.nextElement());
      if (ship.getType().equals("PLNT")) {
        if (ship.isUnderSeige())
          return false;
        else
          return true;
      }
    }}

    // Secondly, look for friendliness and besiegedness.
    Enumeration enumeration = planets.elements();
    Point pt = fleet.getLocation();
    while (enumeration.hasMoreElements()) {
      EVRFleet flt = (EVRFleet) enumeration.nextElement();
      if (flt.getAllegience().equalsIgnoreCase(fleet.getAllegience())) {
        Point resPt = flt.getLocation();
        if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
         if (bCareAboutSeige) {
           Enumeration shipEnum = flt.getUnits().elements();
           while (shipEnum.hasMoreElements()) {
             EVRUnit ship = (EVRUnit) (shipEnum.nextElement());
             if (ship.getType().equals("PLNT") && !ship.isUnderSeige())
               return true;
           }
         } else {
           return true;
         }
       }
      }
    }
    return false;
  }

  protected boolean isAHarvestLocation(Point pt) {
    Enumeration enumeration = m_resources.elements();
    while (enumeration.hasMoreElements()) {
      Hashtable res = (Hashtable) enumeration.nextElement();
      // Every resource entry must hold a Point under "LOCATION", or this line throws.
      Point resPt = (Point) res.get("LOCATION");
      if ((resPt.x == pt.x) && (resPt.y == pt.y))
        return true;
    }
    return false;
  }

  protected boolean isAnAlliedFortLocation(EVRFleet fleet) {
    Enumeration enumeration = getVisibleFleets().elements();
    Point pt = fleet.getLocation();
    while (enumeration.hasMoreElements()) {
      EVRFleet flt = (EVRFleet) enumeration.nextElement();
      determineFleetType(flt);
      // Alliance must hold in both directions. A one-sided "Ally" relation does not count.
      if ((getRelation(fleet.getAllegience(), flt.getAllegience()).equals("Ally")) && 
          (getRelation(flt.getAllegience(), fleet.getAllegience()).equals("Ally")) &&
          !(flt.isInTransit()) && (!flt.getOrders().equals(EVRConstants.O_INCOMING))) {
        Point resPt = flt.getLocation();
        Enumeration unitEnum = flt.getUnits().elements();
        while (unitEnum.hasMoreElements()) {
          EVRUnit u = (EVRUnit) unitEnum.nextElement();
          if ((u.getType().equals("IFRT")) || (u.getType().equals("RFRT")) || (u.getType().equals("P-FORT"))) {
            if (u.isSupplied()) {
              if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  protected boolean isAnAlliedFortLocation(Vector nonPlanets, EVRFleet fleet) {
    Enumeration enumeration = nonPlanets.elements();
    Point pt = fleet.getLocation();
    while (enumeration.hasMoreElements()) {
      EVRFleet flt = (EVRFleet) enumeration.nextElement();
      if ((getRelation(fleet.getAllegience(), flt.getAllegience()).equals("Ally")) && 
          (getRelation(flt.getAllegience(), fleet.getAllegience()).equals("Ally")) &&
          !(flt.isInTransit()) && (!flt.getOrders().equals(EVRConstants.O_INCOMING))) {
        Point resPt = flt.getLocation();
        if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
          Enumeration unitEnum = flt.getUnits().elements();
          while (unitEnum.hasMoreElements()) {
            EVRUnit u = (EVRUnit) unitEnum.nextElement();
            if ((u.getType().equals("IFRT")) || (u.getType().equals("RFRT")) || (u.getType().equals("P-FORT"))) {
              if (u.isSupplied()) {
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  protected boolean isAnAlliedPlanetLocation(EVRFleet fleet, boolean bCareAboutSeige) {
    // First handle case where fleet on planet
    if (fleet.getOrders().equals(EVRConstants.O_PLANET)) {
    Enumeration shipEnum = fleet.getUnits().elements();
      while (shipEnum.hasMoreElements()) {
      EVRUnit ship = (EVRUnit) (shipEnum.nextElement());
      if (ship.getType().equals("PLNT")) {
        if (ship.isUnderSeige())
          return false;
        else
          return true;
      }
    }}

    Enumeration enumeration = getVisibleFleets().elements();
    Point pt = fleet.getLocation();
    while (enumeration.hasMoreElements()) {
    EVRFleet flt = (EVRFleet) enumeration.nextElement();
    int fleetType = determineFleetType(flt);
    // fleet type 0 is a planet
    if (fleetType == 0) {
      if ((getRelation(fleet.getAllegience(), flt.getAllegience()).equals("Ally")) && 
          (getRelation(flt.getAllegience(), fleet.getAllegience()).equals("Ally"))) {
        Point resPt = flt.getLocation();
        if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
          if (bCareAboutSeige) {
            Enumeration shipEnum = flt.getUnits().elements();
            while (shipEnum.hasMoreElements()) {
              EVRUnit ship = (EVRUnit) (shipEnum.nextElement());
               if (ship.getType().equals("PLNT") && !ship.isUnderSeige())
                  return true;
            }
          } else {
              return true;
          }
        }
      }
    }
    }
    return false;
  }

  protected boolean isAnAlliedPlanetLocation(Vector planets, EVRFleet fleet, boolean bCareAboutSeige) {
    Enumeration enumeration = planets.elements();
    Point pt = fleet.getLocation();
    while (enumeration.hasMoreElements()) {
      EVRFleet flt = (EVRFleet) enumeration.nextElement();
      if ((getRelation(fleet.getAllegience(), flt.getAllegience()).equals("Ally")) && 
        (getRelation(flt.getAllegience(), fleet.getAllegience()).equals("Ally"))) {
        Point resPt = flt.getLocation();
        if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
          if (bCareAboutSeige) {
            Enumeration shipEnum = flt.getUnits().elements();
            while (shipEnum.hasMoreElements()) {
              EVRUnit ship = (EVRUnit) (shipEnum.nextElement());
              if (ship.getType().equals("PLNT") && !ship.isUnderSeige())
                return true;
            }
          } else {
            return true;
          }
        }
    }
  }
    return false;
  }

protected boolean isAOwnedPlanetLocation(EVRFleet fleet) {
  Enumeration enumeration = getVisibleFleets().elements();
  Point pt = fleet.getLocation();
  while (enumeration.hasMoreElements()) {
      EVRFleet flt = (EVRFleet) enumeration.nextElement();
      int fleetType = determineFleetType(flt);
      // Ownership needs the same allegiance and the same commander, both compared ignoring case.
      // Siege state is not considered.
      if ((fleetType == 0) && (flt.getAllegience().equalsIgnoreCase(fleet.getAllegience())) && (flt.getCommander().equalsIgnoreCase(fleet.getCommander()))) {
          Point resPt = flt.getLocation();
          if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
            return true;
          }
      }
  }
  return false;
}

  protected boolean isAPlanetLocation(EVRFleet fleet) {
    Enumeration enumeration = getVisibleFleets().elements();
    Point pt = fleet.getLocation();
    while (enumeration.hasMoreElements()) {
      EVRFleet flt = (EVRFleet) enumeration.nextElement();
      // Planets are recognised here by orders "0", not by determineFleetType. Any allegiance
      // counts, and the fleet passed in can match itself.
      if (flt.getOrders().equals(EVRConstants.O_PLANET)) {
        Point resPt = flt.getLocation();
        if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
          return true;
        }
      }
    }
    return false;
  }

protected boolean isAPlanetLocation(Point pt) {
  Enumeration enumeration = getVisibleFleets().elements();
  while (enumeration.hasMoreElements()) {
      EVRFleet flt = (EVRFleet) enumeration.nextElement();
      if (flt.getOrders().equals(EVRConstants.O_PLANET)) {
        Point resPt = flt.getLocation();
        if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
          return true;
        }
      }
  }
  return false;
}

	protected boolean isATradeLocation(EVRFleet fleet, boolean bCareAboutSeige) {
		Enumeration enumeration = getVisibleFleets().elements();
		Point pt = fleet.getLocation();
		while(enumeration.hasMoreElements()) {
			EVRFleet flt = (EVRFleet) enumeration.nextElement();
			int fltType = determineFleetType(flt);
			// For type 0 fleets, the relation must be Ally or NAP in both directions. For type 2
			// fleets, being on the same square is enough.
			if(fltType == 0) {
				String relation1 = getRelation(fleet.getAllegience(), flt.getAllegience());
				String relation2 = getRelation(flt.getAllegience(), fleet.getAllegience());
				if((relation1.equals("Ally") || relation1.equals("NAP")) && (relation2.equals("Ally") || relation2.equals("NAP"))) {
					Point resPt = flt.getLocation();
					if(resPt.x == pt.x && resPt.y == pt.y) {
						//this is a valid trade location.  Now check for seiged planets if applicable
						if(bCareAboutSeige) {
							Enumeration shipEnum = flt.getUnits().elements();
							while(shipEnum.hasMoreElements()) {
								EVRUnit ship = (EVRUnit) shipEnum.nextElement();
								if((ship.getType().equals("PLNT") && !ship.isUnderSeige()) || ship.getType().equals("RFRT") || ship.getType().equals("IFRT")) {
									return true;
								}
							}
						} else {
							return true;
						}
					}

				}
			} else if(fltType == 2) {
				Point resPt = flt.getLocation();
				if(resPt.x == pt.x && resPt.y == pt.y) {
					return true;
				}
			}
		}
		return false;
	}

	protected boolean isChainOfCommandInArea(Point loc, boolean checkLOS) {
		Enumeration closeEnum = getChainOfCommandFleets().elements();

		while(closeEnum.hasMoreElements()) {
			EVRFleet alliedFlt = (EVRFleet) closeEnum.nextElement();
			Point alliedLoc = alliedFlt.getLocation();
			if(!alliedFlt.isInTransit() && !alliedFlt.getOrders().equals(EVRConstants.O_INCOMING)) {
				// Uses a fixed 20-square limit. Unlike the other area checks, there is no
				// same-square shortcut ahead of the line-of-sight test.
				int distance = Math.max(Math.abs(alliedLoc.x-loc.x), Math.abs(alliedLoc.y-loc.y));
				if(distance <= 20) {
					if(checkLOS) {
						if(!isLOSBlocked(loc, alliedLoc)) {
							return true;
						}
					} else {
						return true;
					}
				}
			}
		}

		return false;

	}

	protected boolean isEnemyUnitPresent(EVRFleet flt) {
		Enumeration enum2 = getVisibleFleets().elements();
		int vicptcounter = 0;
		EVRFleet fleet;
		while(enum2.hasMoreElements()) {
			fleet = (EVRFleet) enum2.nextElement();
			// Counts as an enemy when allegiances differ and either side reports the relation
			// "None". The fleet must also be stationary and not under orders "18".
			if(!flt.getAllegience().equals(fleet.getAllegience()) && (getRelation(flt.getAllegience(), fleet.getAllegience()).equals("None") || getRelation(fleet.getAllegience(), flt.getAllegience()).equals("None")) && !fleet.isInTransit() && !fleet.getOrders().equals(EVRConstants.O_INCOMING)) {
				if(flt.getLocation().x == fleet.getLocation().x && flt.getLocation().y == fleet.getLocation().y) {
					Enumeration fEnum = fleet.getUnits().elements();
					while(fEnum.hasMoreElements()) {
						EVRUnit shp = (EVRUnit) fEnum.nextElement();
						EVRSpecs specs=getSpec(shp.getType());
						// An enemy fleet only counts if some ship, or some craft it carries, has a
						// strike or bombardment factor above zero.
						if(specs.strikeFactor > 0 || specs.bombardmentFactor > 0) {
							return true;
						}
						Enumeration cEnum = shp.getCraft().elements();
						while(cEnum.hasMoreElements()) {
							EVRUnit crft = (EVRUnit) cEnum.nextElement();
							EVRSpecs specs2=getSpec(crft.getType());
							if(specs2.strikeFactor > 0 || specs2.bombardmentFactor > 0) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	protected boolean isFriendlyInArea(Point loc, boolean checkLOS, boolean resource) {
		Enumeration closeEnum = getAlliedFleets().elements();

		while(closeEnum.hasMoreElements()) {
			EVRFleet alliedFlt = (EVRFleet) closeEnum.nextElement();
			Point alliedLoc = alliedFlt.getLocation();
			// Fleets in transit or with orders "18" never count. keyPressed refuses orders to "18"
			// fleets as reinforcements.
			if(!alliedFlt.isInTransit() && !alliedFlt.getOrders().equals(EVRConstants.O_INCOMING)) {
				// Distance is the larger of the x and y gaps, so (3,10) to (0,0) is 10. The limit
				// is 100 squares for resource checks and 20 otherwise.
				int distance = Math.max(Math.abs(alliedLoc.x-loc.x), Math.abs(alliedLoc.y-loc.y));
				int distance_limit = 0;
				if(resource) {
					distance_limit = 100;
				} else {
					distance_limit = 20;
				}
				if(distance <= distance_limit) {
					// This same-square check must stay ahead of the line-of-sight test, because
					// isLOSBlocked reports a harvest location at either end as blocked.
					if(distance == 0) {
						return true;
					}
					if(checkLOS) {
						if(!isLOSBlocked(loc, alliedLoc)) {
							return true;
						}
					} else {
						return true;
					}
				}
			}
		}

		return false;

	}

	private boolean isLocked() {
		//check turn number against turn file.  If different, or if "E" exists at the end of the turn, then we are locked out,
		// but if they are the same check the version number
		//If they don't have the same version number, they are locked out
		//If they have the same turn and version number then they're OK.
		String turnandversion = getTurn();
		// The turn file must hold "turn;version". A missing token throws NoSuchElementException.
		StringTokenizer tav = new StringTokenizer(turnandversion, ";");
		String turn = tav.nextToken();
		String version = tav.nextToken();

		// Any case of "ADMIN" skips the turn and version comparison. A turn that is empty or ends
		// in "E" locks everyone else.
		if(!turn.equals("") && !turn.endsWith("E") && turn.equals(m_turn) && version.equals(m_version) || m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
			// Only the exact spelling "Admin" skips the user and session check. Other case
			// variants still need a matching user and session.
			if(!m_user.getAllegience().equals("Admin")){
			EVRUser usr = getUser(m_user);

			if(usr==null)
			    return true;
			else if(!m_sessionId.equals(userLineSession)) {
				return true;
			}
			}
			// m_turn is updated on both paths, so later calls compare against the latest turn
			// read.
			m_turn = turn;
			return false;
		}
		m_turn = turn;
		return true;
	}

	/**
	 * Returns true when the straight path between the two points is blocked. Either endpoint being
	 * a harvest location always blocks. Points within one square on both axes are never blocked.
	 */
	protected boolean isLOSBlocked(Point pt1, Point pt2) {
		if(!isAHarvestLocation(pt1) && !isAHarvestLocation(pt2)) {
			//this is using a variation of Bresham's Algorithm
			//We solve for the steps along a line using slope and MAX(abs(rise),abs(run))
			double curx = pt1.x;
			double cury = pt1.y;
			int run = pt2.x - pt1.x;
			int rise = pt2.y - pt1.y;
			if(Math.abs(run) <= 1 && Math.abs(rise) <= 1) {
				return false;
			} else {
				double runratio;
				double riseratio;
				// Steps one square per iteration along the longer axis and a fraction along the
				// shorter one. The small .00001 is added to the fractional step before each
				// coordinate is truncated with intValue.
				if(Math.abs(run) > Math.abs(rise)) {
					runratio = run < 0 ? -1 : 1;
					riseratio = ((double) rise / Math.abs(run))+.00001d;
				} else {
					runratio = rise == 0 ? 1: ((double) run / Math.abs(rise))+.00001d;
					riseratio = rise < 0 ? -1 : 1;
				}
				int distance = Math.max(Math.abs(run), Math.abs(rise));
				// Only the squares strictly between the endpoints are tested. A star, harvest
				// location or planet on any of them blocks the line.
				for(int i = 1; i < distance; i++) {
					curx += runratio;
					cury += riseratio;
					Point p = new Point(new Double(curx).intValue(), new Double(cury).intValue());
					if(getDistanceToNearestStar(p) == 0) {
						return true;
					}
					if(isAHarvestLocation(p)) {
						return true;
					}
					if(isAPlanetLocation(p)) {
						return true;
					}
				}
			}
		} else {
			return true;
		}
		return false;
	}

	protected boolean isNPCInArea(Point loc, boolean checkLOS, boolean resource) {
		Enumeration closeEnum = getNPCFleets().elements();

		while(closeEnum.hasMoreElements()) {
			EVRFleet alliedFlt = (EVRFleet) closeEnum.nextElement();
			Point alliedLoc = alliedFlt.getLocation();
			if(!alliedFlt.isInTransit() && !alliedFlt.getOrders().equals(EVRConstants.O_INCOMING)) {
				int distance = Math.max(Math.abs(alliedLoc.x-loc.x), Math.abs(alliedLoc.y-loc.y));
				int distance_limit = 0;
				if(resource) {
					distance_limit = 100;
				} else {
					distance_limit = 20;
				}
				//TODO fix this to only include NPCs that care about the given location
				if(distance <= distance_limit) {
					if(distance == 0) {
						return true;
					}
					if(checkLOS) {
						if(!isLOSBlocked(loc, alliedLoc)) {
							return true;
						}
					} else {
						return true;
					}
				}
			}
		}

		return false;
	}

	protected boolean isOutOfRange(EVRFleet fleet) {
		Enumeration enumeration = getAllFleets().elements();
		Point pt = fleet.getLocation();
		while(enumeration.hasMoreElements()) {
			EVRFleet flt = (EVRFleet) enumeration.nextElement();
			int fltType = determineFleetType(flt);
			if(fltType == 4) {
				continue;
			}
			boolean alliedPlanet = false;
			// Another allegiance's fleet helps only if it has orders "0" and the relation is Ally
			// both ways. Even then, only its PLNT units supply support.
			if(flt.getOrders().equals(EVRConstants.O_PLANET) && !fleet.getAllegience().equals(flt.getAllegience())) {
				if(getRelation(fleet.getAllegience(), flt.getAllegience()).equals("Ally")) {
					if(getRelation(flt.getAllegience(), fleet.getAllegience()).equals("Ally")) {
						//THIS IS AN ALLIED PLANET.  Use it for finding distance.
						alliedPlanet = true;
					}
				}
			}
			// Because && binds tighter than ||, this reads as (same allegiance and not "18") or
			// alliedPlanet.
			if(fleet.getAllegience().equals(flt.getAllegience()) && !flt.getOrders().equals(EVRConstants.O_INCOMING) || alliedPlanet) {
				Point resPt = flt.getLocation();
				int distance = Math.max(Math.abs(resPt.x-pt.x), Math.abs(resPt.y-pt.y));
				Enumeration enum2 = flt.getUnits().elements();
				while(enum2.hasMoreElements()) {
					EVRUnit u = (EVRUnit) enum2.nextElement();
					EVRSpecs uspecs = getSpec(u.getType());
					int supportRange = uspecs.supportRange;
					if(u.getType().equals("PLNT")) {
						// A besieged planet only supports its own square. Otherwise its range is
						// half the base range plus 40 per special amount, e.g. 60/2 + 40*2 = 110.
						if(u.isUnderSeige() && distance > 0) {
							continue;
						} else {
							supportRange = (uspecs.supportRange / 2) + EVRConstants.SUPPORT_RANGE_MULTIPLIER*u.getSpecialAmt();
						}
					} else {
						if(!fleet.getAllegience().equals(flt.getAllegience())) {
							continue;
						}
					}
					//Now we know that we are either an allied planet or a friendly non-planet
					if(u.isSupplied() && supportRange > 0 && distance <= supportRange) {
						// The fleet is in range as soon as any supplied unit covers it. It is out
						// of range only if none does.
						return false;
					}
				}
			}
		}
		return true;
	}

	protected boolean isShowAll(EVRFleet fleet) {
		Enumeration closeEnum;
		if(fleet.getAllegience().equals(m_user.getAllegience())) {
			//look at all of our C&C fleets
			closeEnum = getChainOfCommandFleets().elements();
		} else if(m_user.getAllegience().equals("Admin")) {
			if(map.viewAllegienceMode) {
				//Admin is in view allegiance mode
				closeEnum = getAllFleets(map.viewAllegience).elements();
			} else {
				//Admin is not in ViewAllegiance View.
				closeEnum = getNPCFleets().elements();
			}
		} else {
			//look at every allied fleet for logged in user
			closeEnum = getAlliedFleets().elements();
		}

		Point loc = fleet.getLocation();

		while(closeEnum.hasMoreElements()) {
			EVRFleet alliedFlt = (EVRFleet) closeEnum.nextElement();
			Point alliedLoc = alliedFlt.getLocation();
			if(!alliedFlt.isInTransit() && !alliedFlt.getOrders().equals(EVRConstants.O_INCOMING)) {
				int distance = Math.max(Math.abs(alliedLoc.x-loc.x), Math.abs(alliedLoc.y-loc.y));
				// Only a fleet on the very same square reveals everything. There is no range or
				// line-of-sight test here.
				if(distance == 0) {
					return true;
				}
			}
		}

		return false;

	}

	protected boolean isThisAllegienceInArea(String allegience, Point loc, boolean checkLOS, boolean resource) {
		Enumeration closeEnum = getAllFleets(allegience).elements();

		while(closeEnum.hasMoreElements()) {
			EVRFleet alliedFlt = (EVRFleet) closeEnum.nextElement();
			Point alliedLoc = alliedFlt.getLocation();
			if(!alliedFlt.isInTransit() && !alliedFlt.getOrders().equals(EVRConstants.O_INCOMING)) {
				int distance = Math.max(Math.abs(alliedLoc.x-loc.x), Math.abs(alliedLoc.y-loc.y));
				int distance_limit = 0;
				if(resource) {
					distance_limit = 100;
				} else {
					distance_limit = 20;
				}
				if(distance <= distance_limit) {
					if(distance == 0) {
						return true;
					}
					if(checkLOS) {
						if(!isLOSBlocked(loc, alliedLoc)) {
							return true;
						}
					} else {
						return true;
					}
				}
			}
		}

		return false;
	}

	public void itemStateChanged(ItemEvent e) {
		if(e.getSource() == pCkbShowFleet) {
			if(e.getStateChange() == ItemEvent.SELECTED) {
				pShowFleet = true;
				if(map.selectedFleet != null) {
					populateSpecsArea(map.selectedFleet);
				}
			} else {
				pShowFleet = false;
				// With the box unchecked, the specs area shows the class chosen in the combo box.
				// The troops entry gets fixed text instead of a getSpec lookup.
				String type = (String) pClassCb.getSelectedItem();
				if(type.equals("TROOPS (100)")) {
					pSpecs.setText("This is a batch of 100 Ground Troops");
				} else {
					EVRSpecs specs = getSpec(type);
					pCostFld.setText(new Integer(specs.vpPts).toString());
					populateSpecsArea(specs);
				}
			}
		}
	}

	public void keyPressed(KeyEvent evt) {
		if(evt.getSource() instanceof JTree && !unitTree.isEditing()) {
			// Every key scrolls the map first, including the function keys handled below.
			map.scrollMap(evt.getKeyCode());
			if(evt.getKeyCode() == evt.VK_F1) {
				if(map.selectedFleet != null) {
					//just need to set destination mode on, unless this fleet is hyperspace already, then choose to exit or not
					if(map.selectedFleet.getCommander().equalsIgnoreCase(m_user.getUserName()) || m_user.getAllegience().equalsIgnoreCase("admin") || (m_user.getAllegience().startsWith("Controller") && thisIsASubordinate(m_user.getUserName(), map.selectedFleet.getCommander()))) {
						if(map.selectedFleet.getOrders().equals(EVRConstants.O_INCOMING)) {
							fldStatus.setText("MOVE UNIT FAILED:  You cannot give orders to reinforcements, sir.");
							return;
						} else {
							// A stationary fleet takes its top speed. Orders become "2" if that
							// speed is above 1, "1" if it is exactly 1, and the move fails at 0.
							if(map.selectedFleet.getCurrentSpeed() == 0) {
								//this unit will have to warm up, so check for top speed and check for only winning combinations
								int max = getMaxSpeed(map.selectedFleet);
								if(max > 1){
									//Set speed to max inside and choose also 1-engine
									map.selectedFleet.setCurrentSpeed(max);
									map.selectedFleet.setOrders(EVRConstants.O_HYPERSPACE);
								} else if(max == 1) {
									map.selectedFleet.setCurrentSpeed(max);
									map.selectedFleet.setOrders(EVRConstants.O_PATROL);
								} else {
									fldStatus.setText("MOVE UNIT FAILED:  This unit cannot enter hyperspace, sir.");
									return;
								}
							} else if(map.selectedFleet.isInTransit()) {
								fldStatus.setText("MOVE UNIT FAILED:  You cannot give orders to fleets already in hyperspace, sir.");
								return;

							} else {
								//this is already up to speed, so just verify that you have selected a legit combination
								int max = getMaxSpeed(map.selectedFleet);
								// A fleet already moving is clamped to its maximum speed. Speed 1
								// gives orders "1" and any higher speed gives "2".
								if(map.selectedFleet.getCurrentSpeed() > max) {
									map.selectedFleet.setCurrentSpeed(max);
								}
								//this is currently invalid, so reset it (can only exit at 2-engine speed safely)
								if(max > 1) {
									//only legit combo is safe-inside or full-outside
									if(map.selectedFleet.getCurrentSpeed() == 1) {
										map.selectedFleet.setOrders(EVRConstants.O_PATROL);
									} else {
										map.selectedFleet.setOrders(EVRConstants.O_HYPERSPACE);
									}
								} else if(max == 1) {
									map.selectedFleet.setOrders(EVRConstants.O_PATROL);
								} else {
									fldStatus.setText("MOVE UNIT FAILED:  This unit cannot enter hyperspace, sir.");
									return;
								}
							}
							// Destination mode is switched on only after valid orders and speed
							// have been set.
							map.setDestinationMode(true);
							map.repaint();
						}

					} else {
						fldStatus.setText("MOVE UNIT FAILED:  You can only give movement orders to fleets under your command, sir.");
					}
				}
			} else if(evt.getKeyCode() == evt.VK_F2) {

				hideAllPanels();
				// Only admins get an edit panel. With nothing or a non-unit selected, the fleet
				// panel is shown.
				if(m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
					if(m_selectedObject instanceof EVRFleet) {
						showFleetEditPanel();
					} else if(m_selectedObject instanceof EVRUnit) {
						showShipEditPanel();
					} else {
						showFleetEditPanel();
					}
				}
			} else if(evt.getKeyCode() == evt.VK_F12) {
				//admin delete of the selected fleet or unit
				System.out.println("entering Delete");
				if(m_user.getAllegience().equalsIgnoreCase("ADMIN") && m_selectedNode != null && m_selectedObject != null) {
					if(m_selectedObject instanceof EVRFleet) {
						// The fleet reference is kept before deleteFleet so its kill points and
						// name can still be reported.
						EVRFleet flt = (EVRFleet) m_selectedObject;
						deleteFleet();
						int vicpts = getKillPoints(flt,true);
						fldStatus.setText(flt.getName() + " deleted:  " + vicpts + " VP");
					} else if(m_selectedObject instanceof EVRUnit) {
						EVRUnit u = (EVRUnit) m_selectedObject;
						if(!u.isOnboard()) {
							u.getFleet().deleteUnit(u);
						} else {
							EVRSpecs specs = getSpec(u.getType());
							EVRUnit shp = (EVRUnit) u.getParent();
							shp.deleteCraft(u);
							// Removing carried craft frees its hangar rating from the parent's
							// load. The listed types never occupied hangar space.
							if(!u.getType().equals("PSHLD") && !u.getType().equals("SHPYD") && !u.getType().equals("RFNRY") && !u.getType().equals("ION") && !u.getType().equals("LDR")) {
								shp.setLoad(shp.getLoad() - specs.hangarRating);
							}
						}
						int vicpts = getKillPoints(u, true);
						fldStatus.setText(u.getType() + " " + u.getName() + " deleted:  " + vicpts + " VP");
						// The tree node is removed before the write. A failed write only changes
						// the status text and does not restore the node.
						treeModel.removeNodeFromParent(m_selectedNode);
						try {
							writeFleet(u.getFleet(), "ADMINKILL");
							// Records the fleet's date against its ID after a successful write.
							m_syncTable.put(u.getFleet().getID(), u.getFleet().getDate());
						} catch (Exception e) {
							fldStatus.setText("fleet not updated to DB");
						}
					}
				}
			}
		}
	}

	public void keyReleased(KeyEvent evt) {}

	public void keyTyped(KeyEvent e) {

		if (e.getSource() == unitTree) {

			// Keys act only while no tree node is being edited, so typing a node name does not
			// trigger these shortcuts.
			if (!unitTree.isEditing()) {
				if (e.getKeyChar() == 'n') {
					map.getNextFleet();
					map.setDestinationMode(false);

				} else if (e.getKeyChar() == 'w') {
					if (m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
						if (map.viewNPCMode) {
							map.getNextWorkLocation();
							map.setDestinationMode(false);
						}
					}

				} else if (e.getKeyChar() == 'f') {
					map.getNextFriendlyFleet();
					map.setDestinationMode(false);

				} else if (e.getKeyChar() == 'e') {
					map.getNextEnemyFleet();
					map.setDestinationMode(false);

				} else if (e.getKeyChar() == 'y') {
					map.getNextMyFleet();
					map.setDestinationMode(false);

				} else if (e.getKeyChar() == 27) {
					map.setDestinationMode(false);
					map.selectedFleet = null;
					unitTree.clearSelection();
					unitTree.repaint();
				}

				else if (e.getKeyChar() == 'x') {
					System.out.println("entering Delete");
					if (m_user.getAllegience().equalsIgnoreCase("ADMIN")
							&& m_selectedNode != null
							&& m_selectedObject != null) {
						if (m_selectedObject instanceof EVRFleet) {
							EVRFleet flt = (EVRFleet) m_selectedObject;
							deleteFleet();
							int vicpts = getKillPoints(flt, true);
							fldStatus.setText(flt.getName() + " deleted:  "
									+ vicpts + " VP");

						} else if (m_selectedObject instanceof EVRUnit) {
							EVRUnit u = (EVRUnit) m_selectedObject;
							if (!u.isOnboard()) {
								u.getFleet().deleteUnit(u);
							} else {
								EVRSpecs specs = getSpec(u.getType());
								EVRUnit shp = (EVRUnit) u.getParent();
								// An onboard craft is detached from its carrier, and the carrier's
								// load drops by the craft's hangar rating except for the listed
								// types.
								shp.deleteCraft(u);
								if (!u.getType().equals("PSHLD")
										&& !u.getType().equals("SHPYD")
										&& !u.getType().equals("RFNRY")
										&& !u.getType().equals("ION")
										&& !u.getType().equals("LDR")) {
									shp.setLoad(shp.getLoad()
											- specs.hangarRating);
								}
							}
							// Kill points are counted after the unit is detached; the status shows
							// the value this call returns.
							int vicpts = getKillPoints(u, true);
							fldStatus.setText(u.getType() + " " + u.getName()
									+ " deleted:  " + vicpts + " VP");
							treeModel.removeNodeFromParent(m_selectedNode);
							// The sync table records the fleet date only after writeFleet
							// succeeds; on failure the entry keeps its old value.
							try {
								writeFleet(u.getFleet(), "ADMINKILL");
								m_syncTable
										.put(u.getFleet().getID(),
												u.getFleet().getDate());
							} catch (Exception e1) {
								fldStatus.setText("fleet not updated to DB");
							}
						}
					}
				}

				else if (e.getKeyChar() == 'l') {
					hideAllPanels();
					if (m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
						if (m_selectedObject instanceof EVRFleet) {
							showFleetEditPanel();
						} else if (m_selectedObject instanceof EVRUnit) {
							showShipEditPanel();
						} else
							showFleetEditPanel();
					}
				}

				else if (e.getKeyChar() == 'z') {
					map.zoomIn();
				} else if (e.getKeyChar() == 'Z') {
					map.zoomOut();
				}

				else if (e.getKeyChar() == 'u') {
					if (m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
						hideAllPanels();
						if (map.selectedFleet != null)
							uCbUser.setSelectedItem(map.selectedFleet
									.getCommander());
						showUserPanel();
					}
				} else if (e.getKeyChar() == 'b') {
					if (m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
						hideAllPanels();
						if (map.m_battles.size() > 0) {
							deselectFleet();
							showBattlePanel();
						}
					}
				}

				else if (e.getKeyChar() == 't') {
					if (m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
						hideAllPanels();
						showTurnPanel();
					}
				}

				else if (e.getKeyChar() == 'r') {
					if (m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
						hideAllPanels();
						showResourcePanel();
					}
				}

				else if (e.getKeyChar() == 'd') {
					// The range checks use the first and last array values (5 and 15000) to keep
					// m_detectionLevel inside 0..10. If the array changes, these literals must
					// change with it, or the index runs out of bounds.
					if (m_detectionLength[m_detectionLevel] < 15000)
						m_detectionLevel++;
					map.repaint();
				} else if (e.getKeyChar() == 'D') {
					if (m_detectionLength[m_detectionLevel] > 5)
						m_detectionLevel--;
					map.repaint();
				}

			}
		} else if (e.getSource() == bTree) {
			if (e.getKeyChar() == 'x' && m_selectedBattleNode != null
					&& m_selectedBattleObject != null
					&& m_selectedBattleObject instanceof String) {
				String name = (String) m_selectedBattleObject;
				// "BATTLES" is the root label of the battle tree and cannot be removed.
				if (!name.equals("BATTLES")) {
					// The battle's location is read before the name entry is removed, because it
					// is the key into m_visibleBattles.
					Point loc = (Point) (map.m_battles.get(name));
					map.m_battles.remove(name);
					map.m_visibleBattles.remove(loc);
					// The battle list is posted and the panel rebuilt so the tree shows the
					// removal.
					postBattles();
					showBattlePanel();
				}
			}
		}

	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		if (e.getSource() == unitTree) {
			hideAllPanels();
			// 4 equals InputEvent.BUTTON3_MASK, so only a right-button drag with no other modifier
			// key starts or moves a transfer.
			if (e.getModifiers() == 4) {
				if (m_turn.endsWith("E")
						&& !m_user.getAllegience().equalsIgnoreCase("ADMIN")) {
					fldStatus.setText("Cannot transfer ships in turn-end mode");
					return;
				}

				// The first drag event checks every selected node. A forbidden type or rule
				// returns at once. A later node that fails without returning resets inDrag even if
				// an earlier node set it.
				if (!inDrag) {
					if (m_selectedObject != null) {
						Object[] selectedObjects = getSelectedObjects();

						for (int o = 0; o < selectedObjects.length; o++) {
							DefaultMutableTreeNode nd = (DefaultMutableTreeNode) selectedObjects[o];
							Object selectedObject = nd.getUserObject();
							if (selectedObject instanceof EVRUnit) {
								EVRUnit drag = (EVRUnit) selectedObject;
								if (drag.getType().equals("ARMY")
										|| drag.getType().equals("PLNT")
										|| drag.getType().equals("PSHLD")
										|| drag.getType().equals("SHPYD")
										|| drag.getType().equals("RFNRY")
										|| drag.getType().equals("ION")) {
									fldStatus
											.setText("TRANSFER UNIT:  You cannot transfer that type of unit, sir.");
									inDrag = false;
									return;
								}

								EVRFleet fleet = drag.getFleet();

								if (drag.getType().equals("LDR")) {
									if (drag.isOnboard()) {
										EVRUnit unit = (EVRUnit) drag
												.getParent();
										if (unit.getType().equals("PLNT")) {
											if (isEnemyUnitPresent(fleet)) {
												fldStatus
														.setText("TRANSFER UNIT:  You cannot transfer your leader off planet with enemy present.");
												inDrag = false;
												return;
											}
										}
									} else if (determineFleetType(fleet) == 6) {
										if (isEnemyUnitPresent(fleet)) {
											fldStatus
													.setText("TRANSFER UNIT:  You cannot transfer your leader off planet with enemy present.");
											inDrag = false;
											return;
										}
									}
								}

								if (fleet.getOrders().equals(EVRConstants.O_INCOMING)) {
									fldStatus
											.setText("TRANSFER UNIT:  You cannot transfer units until they arrive, sir.");
									inDrag = false;
									return;
								}
								if (!fleet.getCommander().equalsIgnoreCase(
										m_user.getUserName())
										&& !m_user.getAllegience()
												.equalsIgnoreCase("admin")
										&& !(m_user.getAllegience()
												.startsWith("Controller") && thisIsASubordinate(
												m_user.getUserName(),
												fleet.getCommander()))) {
									fldStatus
											.setText("TRANSFER UNIT FAILED:  You can only transfer ships to/from Fleets you command, sir.");
									inDrag = false;
								} else if (fleet.isInTransit()) {
									fldStatus
											.setText("TRANSFER UNIT:  You cannot give orders to fleets already in hyperspace, sir.");
									inDrag = false;
								} else {
									// for adrift

									EVRSpecs dspecs = getSpec(drag.getType());
									if (dspecs.hangarRating > 0) {
										// Orders 11 and 12 block only hangar-rated units. Probes
										// and leaders may still leave such a fleet.
										if (fleet.getOrders().equals(EVRConstants.O_ADRIFT1)
												|| fleet.getOrders().equals(EVRConstants.O_ADRIFT2)) {
											if (!drag.getType().equals("PROB")
													&& !drag.getType().equals("LDR")) {
												fldStatus
														.setText("TRANSFER UNIT FAILED:  You cannot transfer a unit that is adrift, sir.");
												inDrag = false;
												return;
											}
										}
										// moving off an unsupplied ship
										if (drag.isOnboard()) {
											if (!((EVRUnit) drag.getParent())
													.isSupplied()) {
												fldStatus
														.setText("TRANSFER UNIT FAILED:  You cannot transfer off a unsupplied ship, sir.");
												inDrag = false;
												return;
											}
										}
									}

									inDrag = true;
									showDrag(new Point(e.getX(), e.getY()));
									fldStatus
											.setText("TRANSFER UNIT:  Drag to new Fleet/Mothership");
								}
							} else {
								fldStatus
										.setText("TRANSFER UNIT FAILED:  You cannot drag a fleet, sir!");
								inDrag = false;
							}
						}
					} else
						inDrag = false;
				} else {
					moveDrag(new Point(e.getX(), e.getY()));
				}

				// for auto scrolling

				Rectangle treeRect = unitTree.getVisibleRect();
				// Within 20 pixels of the visible top or bottom edge, the view scrolls 10 pixels.
				// It stops near either end of the tree, and this also runs on drag events that did
				// not start a transfer.
				if ((e.getY() - treeRect.y) < 20) {
					if (treeRect.y > 10) {
						Point viewPos = unitPane.getViewport().getViewPosition();
						Point newViewPos = new Point(viewPos.x, viewPos.y - 10);
						unitPane.getViewport().setViewPosition(newViewPos);
					}

				} else if (((treeRect.y + treeRect.getHeight() - e.getY()) < 20.0)
						&& (treeRect.y + treeRect.getHeight() < unitTree
								.getHeight() - 10)) {
					Point viewPos = unitPane.getViewport().getViewPosition();
					Point newViewPos = new Point(viewPos.x, viewPos.y + 10);
					unitPane.getViewport().setViewPosition(newViewPos);
				}

			}
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		// Leaving either tree cancels the drag, so a drop only counts when released inside the
		// unit tree.
		if (e.getSource() instanceof JTree) {
			if (inDrag) {
				inDrag = false;
			}
			hideDrag();
		}
	}

	public void mouseMoved(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
		if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
			if (e.getSource() == unitTree) {
				hideAllPanels();
			} else if (e.getSource() == bTree) {
				pnlFleet.setVisible(false);
			}
		} else if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
			if (e.getSource() == unitTree) {
				hideAllPanels();
				if (inDrag) {
					// drop unit on target drop ship
					hideDrag();
					inDrag = false;
					performShipDragDrop(e.getX(), e.getY());
					unitTree.repaint();

				} else {
					int selRow = unitTree.getRowForLocation(e.getX(), e.getY());
					TreePath selPath = unitTree.getPathForLocation(e.getX(), e
							.getY());
					if (selRow != -1) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath
								.getLastPathComponent();
						Object nd = node.getUserObject();
						// Uses an identity test: the panel opens only on a right-click over the
						// node that is already selected.
						if (nd == m_selectedObject) {
							EVRFleet flt = null;
							if (nd instanceof EVRFleet)
								flt = (EVRFleet) nd;
							else if (nd instanceof EVRUnit)
								flt = ((EVRUnit) nd).getFleet();
							if (flt != null) {
								// Non-admins get the full panel only for fleets in their chain of
								// command. Admins get it for NPC fleets in NPC view, fleets of the
								// viewed allegiance in allegiance view, or any fleet when neither
								// view mode is on.
								if ((!m_user.getAllegience().equalsIgnoreCase(
										"admin") && (getChainOfCommandFleets()
										.contains(flt)))
										|| (m_user.getAllegience()
												.equalsIgnoreCase("admin") && ((flt
												.getAllegience()
												.endsWith("N") && map.viewNPCMode)
												|| (flt.getAllegience()
														.equals(
																map.viewAllegience) && map.viewAllegienceMode) || (!map.viewNPCMode && !map.viewAllegienceMode)))) {
									// use "my location" fleet panel
									// get the root tree location
									Point mloc = unitTree.getLocationOnScreen();
									// get the root frame location
									Point loc = this.getLocationOnScreen();
									// determine the relative mouse location
									Point ploc = new Point(mloc.x - loc.x
											+ e.getPoint().x, mloc.y - loc.y
											- 20 + e.getPoint().y);
									hideAllPanels();
									showFleetPanel(flt, ploc);
								} else {
									// use "all" fleet panel
									// get the root tree location
									Point mloc = unitTree.getLocationOnScreen();
									// get the root frame location
									Point loc = this.getLocationOnScreen();
									// determine the relative mouse location
									Point ploc = new Point(mloc.x - loc.x
											+ e.getPoint().x, mloc.y - loc.y
											- 20 + e.getPoint().y);
									hideAllPanels();
									showEnemyFleetPanel(flt, ploc);
								}
							}
						}
					}
				}
			} else if (e.getSource() == bTree) {
				pnlFleet.setVisible(false);

				int selRow = bTree.getRowForLocation(e.getX(), e.getY());
				TreePath selPath = bTree.getPathForLocation(e.getX(), e.getY());
				if (selRow != -1) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath
							.getLastPathComponent();
					Object nd = node.getUserObject();
					if (nd == m_selectedBattleObject) {
						EVRFleet flt = null;
						if (nd instanceof EVRFleet)
							flt = (EVRFleet) nd;
						else if (nd instanceof EVRUnit)
							flt = ((EVRUnit) nd).getFleet();
						if (flt != null) {
							if (getChainOfCommandFleets().contains(flt)
									|| (m_user.getAllegience().equalsIgnoreCase(
											"admin"))) {
								// use "my location" fleet panel
								// get the root tree location
								Point mloc = bTree.getLocationOnScreen();
								// get the root frame location
								Point loc = this.getLocationOnScreen();
								// determine the relative mouse location
								Point ploc = new Point(mloc.x - loc.x
										+ e.getPoint().x, mloc.y - loc.y - 20
										+ e.getPoint().y);
								showFleetPanel(flt, ploc);
							} else {
								// use "all" fleet panel
								// get the root tree location
								Point mloc = bTree.getLocationOnScreen();
								// get the root frame location
								Point loc = this.getLocationOnScreen();
								// determine the relative mouse location
								Point ploc = new Point(mloc.x - loc.x
										+ e.getPoint().x, mloc.y - loc.y - 20
										+ e.getPoint().y);
								showEnemyFleetPanel(flt, ploc);
							}

						}
					}
				}
			}
		}
	}

	private void moveDrag(Point show) {
		Point tloc = unitTree.getLocationOnScreen();
		Point loc = this.getLocationOnScreen();

		// Same frame conversion as the fleet panels; the extra -15 and -7 shift the label up and
		// left of the cursor.
		lblDrag.setLocation(tloc.x - loc.x + show.x - 15, tloc.y - loc.y - 20
				+ show.y - 7);
		unitTree.setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	/**
	 * Networked sessions check the lock only if it is not already known. When locked, nothing is
	 * synced and no logout is sent. Standalone sessions save to file unless the turn ends in
	 * turn-end mode ("E").
	 */
	public void onClose() {
		if (!m_standalone) {
			if (!locked)
				locked = isLocked();
			if (!locked) {
				if (getAllFleets().size() != 0) {
					doSync(true);
				}
				doLogout();
			}
		} else if (m_standalone && !m_turn.endsWith("E")) {
			writeContentToFile();
		}
	}

	public void onStart() {
		String status = "Please fill in username, password, and server, then hit the Login button";
		fldStatus.setText(status);
		m_appPath = System.getProperty("user.dir");
		System.out.println("Current Working Directory:  " + m_appPath);
		// Configuration must load before the login image, since LOGIN_IMG comes from
		// m_configuration. A failure here shows the message and returns before any panel is
		// created.
		try {

			getIcons();
			getConfig();
			getHWTypes();
			getStars();
		} catch (Exception e) {
			fldStatus.setText(e.getMessage());
			return;
		}

		try {
			// The icon is looked up by the lowercased configured name and scaled to the label's
			// current size. Any failure is ignored, and panel creation goes ahead.
			lblMain.setIcon(new ImageIcon(
					(((ImageIcon) map.m_icons.get(((String) m_configuration
							.get("LOGIN_IMG"))
							.toLowerCase())).getImage()).getScaledInstance(
							lblMain.getWidth(), lblMain.getHeight(),
							java.awt.Image.SCALE_DEFAULT)));
		} catch (Exception xx) {
		}

		createFleetPanel();
		createLoginPanel();
		createEnemyFleetPanel();
	}


	/**
	 * Resolves a ground battle between m_attackers and m_defenders. It totals troops per
	 * commander, rolls casualties for both sides, splits losses and VPs across the commands, and
	 * then writes the changed fleets and users.
	 */
	private void performArmyBattle()
	{
		Vector affectedFleets = new Vector();
		Vector affectedUsers = new Vector();
		StringBuffer summaryText = new StringBuffer("");

		// Both sides share this table, keyed only on commander, so a commander with units on both
		// sides gets a single leader flag. Once any fleet of a commander has a leader, the flag
		// stays true.
		Hashtable leaderTable = new Hashtable();

		//
		// Gather all the data for the attackers...
		//
		Hashtable attacker = new Hashtable();
		Enumeration enumeration = m_attackers.elements();
		while(enumeration.hasMoreElements())
		{
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			EVRFleet flt = u.getFleet();
			String commander = flt.getCommander();

			// get leader status
			boolean leader = false;
			Boolean oLeader = (Boolean)leaderTable.get(commander);
			if (oLeader!=null) leader = oLeader.booleanValue();
			if (!leader)
				if (hasLeader(flt))
				{
					leader = true;
				}
			leaderTable.put(commander, new Boolean(leader));

			// get troopload
			int troopPts = u.getTroopLoad();
			Hashtable command = (Hashtable)attacker.get(commander);
			if (command==null)	// new command?
			{
				command = new Hashtable();
				command.put("TROOPS", "" + troopPts);
				attacker.put(commander,command);
			}
			else	// update command
			{
				String cmdpts = (String)command.get("TROOPS");
				int c = Integer.parseInt(cmdpts);
				c += troopPts;
				command.put("TROOPS", "" + c);
			}

			// get total points for this side
			String totPts = (String)attacker.get("TOT_TROOPS");
			if (totPts==null)	// new total points?
			{
				attacker.put("TOT_TROOPS", "" + troopPts);
			}
			else	// update total points
			{
				int totc = Integer.parseInt(totPts) + troopPts;
				attacker.put("TOT_TROOPS", "" + totc);
			}
		}

		//
		// Gather all the data for the defenders...
		//
		Hashtable defender = new Hashtable();
		enumeration = m_defenders.elements();
		while(enumeration.hasMoreElements())
		{
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			EVRFleet flt = u.getFleet();
			String commander = flt.getCommander();

			// get leader status
			boolean leader = false;
			Boolean oLeader = (Boolean)leaderTable.get(commander);
			if (oLeader!=null) leader = oLeader.booleanValue();
			if (!leader)
				if (hasLeader(flt))
				{
					leader = true;
				}
			leaderTable.put(commander, new Boolean(leader));

			// get troopload
			int troopPts = u.getTroopLoad();
			Hashtable command = (Hashtable)defender.get(commander);
			if (command==null)	// new command?
			{
				command = new Hashtable();
				command.put("TROOPS", "" + troopPts);
				defender.put(commander,command);
			}
			else	// update command
			{
				String cmdpts = (String)command.get("TROOPS");
				int c = Integer.parseInt(cmdpts);
				c += troopPts;
				command.put("TROOPS", "" + c);
			}
		}

		//
		// Calculate points for each side...
		//
		int defCasualties = 0;
		int atkCasualties = 0;
		int totAtkTrps = 0;
		int totDefTrps = 0;
		int modAtkTrps = 0;
		int modDefTrps = 0;
		// defender
		Enumeration ldrEnum = defender.keys();
		while(ldrEnum.hasMoreElements())
		{
			String cmdr = (String)ldrEnum.nextElement();
			Hashtable cmd = (Hashtable)defender.get(cmdr);
			int troops = Integer.parseInt((String)cmd.get("TROOPS"));
			boolean leader = ((Boolean)leaderTable.get(cmdr)).booleanValue();
			totDefTrps += troops;
			if (leader)
			{
				summaryText.append("***LEADER present for " + cmdr + " ***\n");
				// Leader bonus of 20%, truncated: 7 troops count as 8 (from 8.4), while 4 troops
				// still count as 4 (from 4.8).
				modDefTrps += (int)(troops*EVRConstants.LEADER_MULTIPLIER);
			}
			else
			{
				modDefTrps += troops;
			}
		}
		// attacker
		ldrEnum = attacker.keys();
		while(ldrEnum.hasMoreElements())
		{
			String cmdr = (String)ldrEnum.nextElement();
			Object oCommand = attacker.get(cmdr);
			// The attacker table also holds the "TOT_TROOPS" String next to the per-command
			// tables, so entries are type-checked here. The defender table holds only command
			// tables, so the defender loop above casts without a check.
			if (oCommand instanceof Hashtable)
			{
				Hashtable cmd = (Hashtable)oCommand;
				int troops = Integer.parseInt((String)cmd.get("TROOPS"));
				boolean leader = ((Boolean)leaderTable.get(cmdr)).booleanValue();
				totAtkTrps += troops;
				if (leader)
				{
					summaryText.append("***LEADER present for " + cmdr + " ***\n");
					modAtkTrps += (int)(troops*EVRConstants.LEADER_MULTIPLIER);
				}
				else
				{
					modAtkTrps += troops;
				}
			}
		}
		summaryText.append("Attacker has " + totAtkTrps + " troops...\n");
		summaryText.append("Defender has " + totDefTrps + " troops...\n");

		// calculate defender losses
		for (int a=0; a<modAtkTrps; a++)
		{
			// Each modified attacker troop has a 37.5% chance of killing one defender, so 100
			// troops expect about 37 kills. The cap below keeps losses within the defender's real,
			// unmodified troop count.
			double chance = 0.375;
			if (chance>Math.random())
				defCasualties++;
		}
		if (defCasualties>totDefTrps) defCasualties = totDefTrps;

		// calculate attacker losses
		for (int d=0; d<modDefTrps; d++)
		{
			// Defenders strike back at 60% per modified troop, so 50 defending troops expect about
			// 30 attacker losses.
			double chance = 0.6;
			if (chance>Math.random())
				atkCasualties++;
		}
		if (atkCasualties>totAtkTrps) atkCasualties = totAtkTrps;

		//
		// Calculate the losses and VPs for each command...
		//
		summaryText.append("Attacker loses " + atkCasualties + " troops...\n");
		summaryText.append("Defender loses " + defCasualties + " troops...\n");
		enumeration = attacker.keys();
		// Each command's share is rounded and then clipped to what is left. The sum never exceeds
		// the side's casualties, but rounding can leave some unassigned: 10 losses over three
		// equal commands gives 3 each, with 1 left over. Hashtable order is unspecified, so which
		// command gets clipped can vary.
		int tempCasualties = atkCasualties;
		while(enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			Object obj = attacker.get(key);
			if (obj instanceof Hashtable)
			{
				Hashtable command = (Hashtable)obj;
				String trppts = (String)command.get("TROOPS");
				int trps = Integer.parseInt(trppts);				
				double percent = 0.0;
				if (totAtkTrps!=0 && trps!=0) percent = (double)trps/(double)totAtkTrps;

				int casualties = new Long(Math.round(percent*atkCasualties)).intValue();
				// A command earns a quarter VP per hundred enemy casualties, scaled by its share
				// of its side. A sole command needs 200 enemy losses to round up to 1 VP.
				int vps = new Long(Math.round(percent*defCasualties*0.01*0.25)).intValue();

				if (casualties>tempCasualties) casualties = tempCasualties;
				command.put("CASUALTIES", "" + casualties);
				summaryText.append(key + " losses:  " + casualties + "/" + trppts + " troops...\n");
				tempCasualties -= casualties;

				// VP gains?
				summaryText.append(key + " gains " + vps + " VPs...\n");
				if (vps>0)
				{
					// Users are found by the lowercased commander name, so m_users keys must be
					// lower case.
					EVRUser usr = (EVRUser)m_users.get(key.toLowerCase());
					usr.setVictoryPts(usr.getVictoryPts() + vps);
					// A commander with units on both sides can be added here and again below, and
					// is then written twice.
					affectedUsers.addElement(usr);
				}
			}
		}
		enumeration = defender.keys();
		tempCasualties = defCasualties;
		while(enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			Object obj = defender.get(key);
			if (obj instanceof Hashtable)
			{
				Hashtable command = (Hashtable)obj;
				String trppts = (String)command.get("TROOPS");
				int trps = Integer.parseInt(trppts);				
				double percent = 0.0;
				if (totDefTrps!=0 && trps!=0) percent = (double)trps/(double)totDefTrps;

				int casualties = new Long(Math.round(percent*defCasualties)).intValue();
				int vps = new Long(Math.round(percent*atkCasualties*0.01*0.25)).intValue();

				if (casualties>tempCasualties) casualties = tempCasualties;
				command.put("CASUALTIES", "" + casualties);
				summaryText.append(key + " losses:  " + casualties + "/" + trppts + " troops...\n");
				tempCasualties -= casualties;

				// VP gains?
				summaryText.append(key + " gains " + vps + " VPs...\n");
				if (vps>0)
				{
					EVRUser usr = (EVRUser)m_users.get(key.toLowerCase());
					usr.setVictoryPts(usr.getVictoryPts() + vps);
					affectedUsers.addElement(usr);
				}
			}
		}

		//
		// Apply these losses to the user's fleets...
		//
		// attacker
		enumeration = m_attackers.elements();
		while(enumeration.hasMoreElements())
		{
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			EVRFleet flt = u.getFleet();
			String commander = flt.getCommander();

			// get remaining casualties for this command
			Hashtable command = (Hashtable)attacker.get(commander);
			String sCas = (String)command.get("CASUALTIES");
			int casualties = Integer.parseInt(sCas);
			// Losses come off the command's units in list order. The remaining count is stored
			// back, so the next unit of the same command takes only what is left.
			if (casualties>0 && u.getTroopLoad()>0)
			{
				int tmpcasualties = (casualties>u.getTroopLoad()?u.getTroopLoad():casualties);
				u.setTroopLoad(u.getTroopLoad()-tmpcasualties);
				// A fleet is added once per damaged unit, so a fleet with several damaged units is
				// written more than once.
				affectedFleets.addElement(u.getFleet());
				command.put("CASUALTIES", "" + (casualties-tmpcasualties));
			}
		}
		// defender
		enumeration = m_defenders.elements();
		while(enumeration.hasMoreElements())
		{
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			EVRFleet flt = u.getFleet();
			String commander = flt.getCommander();

			// get remaining casualties for this command
			Hashtable command = (Hashtable)defender.get(commander);
			String sCas = (String)command.get("CASUALTIES");
			int casualties = Integer.parseInt(sCas);
			if (casualties>0 && u.getTroopLoad()>0)
			{
				int tmpcasualties = (casualties>u.getTroopLoad()?u.getTroopLoad():casualties);
				u.setTroopLoad(u.getTroopLoad()-tmpcasualties);
				affectedFleets.addElement(u.getFleet());
				command.put("CASUALTIES", "" + (casualties-tmpcasualties));
			}
		}

		//
		// Save all the affected fleets...
		//
		enumeration = affectedFleets.elements();
		while(enumeration.hasMoreElements())
		{
			EVRFleet chngFleet = (EVRFleet)enumeration.nextElement();

			// A failed write is only logged. The in-memory troop changes stay, and the remaining
			// fleets are still written.
			try
			{
				writeFleet(chngFleet, "BTL");
			}
			catch (Exception e)
			{
				System.out.println("ERROR decrementing troops for " + chngFleet.getName());
				System.out.println(e.getMessage());
			}
		}

		//
		// Save all the affected users...
		//
		enumeration = affectedUsers.elements();
		while(enumeration.hasMoreElements())
		{
			EVRUser chngUser = (EVRUser)enumeration.nextElement();

			try
			{
				writeUser(chngUser, "BTL");
			}
			catch (Exception e)
			{
				System.out.println("ERROR increasing VPs for " + chngUser.getUserName());
				System.out.println(e.getMessage());
			}
		}

		// show the summary from the top
		bInstructions.setText(summaryText.toString());
		// Moves the caret to the start so the text area shows the summary from its first line.
		bInstructions.getCaret().setDot(0);
	}


	/**
	 * Attacking units contribute their type's bombardment factor. Only the defender takes losses,
	 * and VPs go to attacking commands by their share of bombardment points.
	 */
	private void performBombardment(boolean withTroops)
	{
		Vector affectedFleets = new Vector();
		Vector affectedUsers = new Vector();
		StringBuffer summaryText = new StringBuffer("");

		Hashtable leaderTable = new Hashtable();

		//
		// Gather all the data for the attackers...
		//
		Hashtable attacker = new Hashtable();
		Enumeration enumeration = m_attackers.elements();
		while(enumeration.hasMoreElements())
		{
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			EVRFleet flt = u.getFleet();
			String commander = flt.getCommander();

			// get bombardment points
			EVRSpecs specs = getSpec(u.getType());
			int bombPts = specs.bombardmentFactor;
			Hashtable command = (Hashtable)attacker.get(commander);
			if (command==null)	// new command?
			{
				command = new Hashtable();
				command.put("PTS", "" + bombPts);
				attacker.put(commander,command);
			}
			else	// update command
			{
				String bmbpts = (String)command.get("PTS");
				int c = Integer.parseInt(bmbpts);
				c += bombPts;
				command.put("PTS", "" + c);
			}

			// get total points for this side
			String totPts = (String)attacker.get("TOT_PTS");
			if (totPts==null)	// new total points?
			{
				attacker.put("TOT_PTS", "" + bombPts);
			}
			else	// update total points
			{
				int totc = Integer.parseInt(totPts) + bombPts;
				attacker.put("TOT_PTS", "" + totc);
			}
		}

		//
		// Gather all the data for the defenders...
		//
		int numShld = 0;
		Hashtable defender = new Hashtable();
		enumeration = m_defenders.elements();
		while(enumeration.hasMoreElements())
		{
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			EVRFleet flt = u.getFleet();
			String commander = flt.getCommander();

			// get troopload
			int troopPts = u.getTroopLoad();

			// count shields for this side
			if (u.getType().equals("PSHLD")) numShld++;

			// get troopload
			Hashtable command = (Hashtable)defender.get(commander);
			if (command==null)	// new command?
			{
				command = new Hashtable();
				command.put("TROOPS", "" + troopPts);
				defender.put(commander,command);
			}
			else	// update command
			{
				String cmdpts = (String)command.get("TROOPS");
				int c = Integer.parseInt(cmdpts);
				c += troopPts;
				command.put("TROOPS", "" + c);
			}

			// get total points for this side
			String totPts = (String)defender.get("TOT_TROOPS");
			if (totPts==null)	// new total points?
			{
				defender.put("TOT_TROOPS", "" + troopPts);
			}
			else	// update total points
			{
				int totc = Integer.parseInt(totPts) + troopPts;
				defender.put("TOT_TROOPS", "" + totc);
			}
		}


		//
		// Calculate points for each side...
		//
		int defCasualties = 0;
		String sA = (String)attacker.get("TOT_PTS");
		String sD = (String)defender.get("TOT_TROOPS");
		int totBmbPts = 0;
		int totAtkTrps = 0;
		int totDefTrps = 0;

		// With no attacking units, sA stays null and the attack strength is zero.
		if (sA!=null)		// attacker has bombardment points?
		{
			totBmbPts = Integer.parseInt(sA);
			// Each shield cancels 200 bombardment points before the multiplier. For example, 500
			// points against one shield leave 300, worth 3000 troops with troops and 1500 without.
			// Because the multiplier is positive, clamping after it gives the same result as
			// clamping before.
			totAtkTrps = totBmbPts - (numShld*EVRConstants.PSHLD_SHIELD_PTS);

			totAtkTrps = totAtkTrps*(withTroops?10:5);	// add a marginal benefit for bombardment
			if (totAtkTrps<0) totAtkTrps = 0;	// cannot have negative fighters
		}
		if (sD!=null)		// defender has troops?
		{
			totDefTrps = Integer.parseInt(sD);
		}

		summaryText.append("Attacker has " + sA + " bombardment pts (" + totAtkTrps + " troops)...\n");
		summaryText.append("Defender has " + sD + " troops...\n");

		// calculate defender losses
		for (int a=0; a<totAtkTrps; a++)
		{
			double chance = 0.375;
			if (chance>Math.random())
				defCasualties++;
		}
		if (defCasualties>totDefTrps) defCasualties = totDefTrps;
		summaryText.append("Defender loses " + defCasualties + " troops...\n");

		//
		// Calculate the losses and VPs for each command...
		//
		enumeration = attacker.keys();
		while(enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			Object obj = attacker.get(key);
			// Both tables here hold a "TOT_" String entry next to the command tables, so entries
			// are type-checked.
			if (obj instanceof Hashtable)
			{
				Hashtable command = (Hashtable)obj;
				String bmbpts = (String)command.get("PTS");
				int bpts = Integer.parseInt(bmbpts);				
				double percent = 0.0;
				if (totBmbPts!=0 && bpts!=0) percent = (double)bpts/(double)totBmbPts;
				// The VP share is by bombardment points, not troops; the attacker takes no losses
				// in a bombardment.
				int vps = new Long(Math.round(percent*defCasualties*0.01*0.25)).intValue();

				// VP gains?
				summaryText.append(key + " gains " + vps + " VPs...\n");
				if (vps>0)
				{
					EVRUser usr = (EVRUser)m_users.get(key.toLowerCase());
					usr.setVictoryPts(usr.getVictoryPts() + vps);
					affectedUsers.addElement(usr);
				}
			}
		}
		int tempCasualties = defCasualties;
		enumeration = defender.keys();
		while(enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			Object obj = defender.get(key);
			if (obj instanceof Hashtable)
			{
				Hashtable command = (Hashtable)obj;
				String trppts = (String)command.get("TROOPS");
				int trps = Integer.parseInt(trppts);				
				double percent = 0.0;
				if (totDefTrps!=0 && trps!=0) percent = (double)trps/(double)totDefTrps;

				int casualties = new Long(Math.round(percent*defCasualties)).intValue();

				if (casualties>tempCasualties) casualties = tempCasualties;
				command.put("CASUALTIES", "" + casualties);
				summaryText.append(key + " losses:  " + casualties + "/" + trppts + " troops...\n");
				tempCasualties -= casualties;
			}
		}

		//
		// Apply these losses to the defender's fleets...
		//
		enumeration = m_defenders.elements();
		while(enumeration.hasMoreElements())
		{
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			EVRFleet flt = u.getFleet();
			String commander = flt.getCommander();

			// get remaining casualties for this command
			Hashtable command = (Hashtable)defender.get(commander);
			String sCas = (String)command.get("CASUALTIES");
			int casualties = Integer.parseInt(sCas);
			if (casualties>0 && u.getTroopLoad()>0)
			{
				int tmpcasualties = (casualties>u.getTroopLoad()?u.getTroopLoad():casualties);
				u.setTroopLoad(u.getTroopLoad()-tmpcasualties);
				affectedFleets.addElement(u.getFleet());
				command.put("CASUALTIES", "" + (casualties-tmpcasualties));
			}
		}

		//
		// Save all the affected fleets...
		//
		enumeration = affectedFleets.elements();
		while(enumeration.hasMoreElements())
		{
			EVRFleet chngFleet = (EVRFleet)enumeration.nextElement();
			try
			{
				writeFleet(chngFleet, "BTL");
			}
			catch (Exception e)
			{
				System.out.println("ERROR decrementing troops for " + chngFleet.getName());
				System.out.println(e.getMessage());
			}
		}

		//
		// Save all the affected users...
		//
		enumeration = affectedUsers.elements();
		while(enumeration.hasMoreElements())
		{
			EVRUser chngUser = (EVRUser)enumeration.nextElement();
			try
			{
				writeUser(chngUser, "BTL");
			}
			catch (Exception e)
			{
				System.out.println("ERROR increasing VPs for " + chngUser.getUserName());
				System.out.println(e.getMessage());
			}
		}

		// show the summary from the top
		bInstructions.setText(summaryText.toString());
		bInstructions.getCaret().setDot(0);
	}


	/**
	 * Adds the number typed in bFldName to the opinion of every faction found among the attackers;
	 * defenders' factions are left unchanged. Text that is not a number throws before any opinion
	 * changes.
	 */
	private void performChangeOpinion()
	{
		// determine how much to change by...
		String howMuch = bFldName.getText();
		double change = Double.parseDouble(howMuch);

		Vector affectedFactions = new Vector();
		StringBuffer summaryText = new StringBuffer("");

		// identify all factions in this battle
		Enumeration enumeration = m_attackers.elements();
		while(enumeration.hasMoreElements())
		{
			Object obj = enumeration.nextElement();
			String allegience = "";
			// Here m_attackers entries may be either fleets or units.
			if (obj instanceof EVRFleet)
				allegience = ((EVRFleet)obj).getAllegience();
			else if (obj instanceof EVRUnit)
				allegience = ((EVRUnit)obj).getFleet().getAllegience();
			// Each faction is changed once, however many of its units or fleets attack.
			if (!affectedFactions.contains(allegience))
				affectedFactions.addElement(allegience);
		}

		// change each affected faction...
		enumeration = affectedFactions.elements();
		while(enumeration.hasMoreElements())
		{
			String alleg = (String)enumeration.nextElement();
			double nOpinion = 0.0;
			double newOpinion = 0.0;
			String sOpinion = (String)m_opinions.get(alleg);

			// get opinion and add change
			if (sOpinion!=null) nOpinion = Double.parseDouble(sOpinion);
			newOpinion = nOpinion + change;

			// format new opinion
			NumberFormat nf = NumberFormat.getInstance(Locale.US);
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(2);
			nf.setMinimumIntegerDigits(1);
			String sNewOpinion = nf.format(newOpinion);

			// store the new opinion
			editOpinion(alleg, sNewOpinion, true);
			// The old value is printed as a raw double and the new one in its stored format.
			summaryText.append(alleg + ": from " + nOpinion + " to " + sNewOpinion + "\n");
		}

		// show the summary from the top
		bInstructions.setText(summaryText.toString());
		bInstructions.getCaret().setDot(0);
	}
	
	/**
	 * Sets one relation between every pair of distinct factions found among the attackers.
	 * Defenders are not consulted.
	 */
	private void performChangePolitics()
	{
		String newRelation = bFldName.getText();
		// Matching ignores case, then stores the canonical spelling. Any other input becomes "",
		// which means invalid and skips all writes.
		if (newRelation.equalsIgnoreCase("None"))
			newRelation = "None";
		else
		if (newRelation.equalsIgnoreCase("NAP"))
			newRelation = "NAP";
		else
		if (newRelation.equalsIgnoreCase("Ally"))
			newRelation = "Ally";
		else
			newRelation = "";
		
		Vector affectedFactions = new Vector();
		StringBuffer summaryText   = new StringBuffer("");
		
		// go through the participants and determine who needs Political changes...
		Enumeration enumeration = m_attackers.elements();
		while (enumeration.hasMoreElements()) {
			Object obj = enumeration.nextElement();
			
			// get the faction...
			String allegience = "";
			
			if (obj instanceof EVRFleet)
				allegience = ((EVRFleet)obj).getAllegience();
			else
			if (obj instanceof EVRUnit)
				allegience = ((EVRUnit)obj).getFleet().getAllegience();
			
			// Each faction is kept once, so a faction with several fleets does not produce
			// repeated pairs.
			if (!affectedFactions.contains(allegience))
				affectedFactions.addElement(allegience);
		}
		
		// now perform the Political changes...
		if (!newRelation.equals("")) {
			enumeration = affectedFactions.elements();
			while (enumeration.hasMoreElements()) {
				String alleg = (String)enumeration.nextElement();
				
				// Both directions are written. With 3 factions that is 6 writes: A;B, A;C, B;A,
				// B;C, C;A, C;B.
				Enumeration factionEnum = affectedFactions.elements();
				while (factionEnum.hasMoreElements()) {
					String alleg2 = (String)factionEnum.nextElement();
					
					// if same, skip, otherwise change...
					if (!alleg.equals(alleg2))
						try {
							// The first failed write shows a dialog and returns. Pairs already
							// written stay changed, and the summary text is not updated.
							writePolitics(getController(alleg), getController(alleg2), newRelation);
							summaryText.append(alleg+" vs "+alleg2+" now "+newRelation+"\n");
							m_politics.put(getController(alleg)+";"+getController(alleg2), newRelation);
						} catch(Exception e) {
							new EVRMessageDialog("Problem writing politics", 0, 0, new Object[] {"ok"}, "Battle Display");
							return;
						}
				}
			}
		} else
			summaryText.append("Invalid Relation\n");
	
		bInstructions.setText(summaryText.toString());
		// Moving the caret to 0 puts the view back at the top of the summary.
		bInstructions.getCaret().setDot(0);
	}
	
	/**
	 * Fighters (hangarRating > 0) may be shot down by flak before they strike. Every 600 surviving
	 * strike points destroys one DEPOT. Both sides then share 25% of the opposing VP pool.
	 */
	private void performDepotAttack()
	{
		// need to determine who has ships vs fighters
		// and factor this into the attack...
		Vector affectedFleets    = new Vector();
		Vector affectedUsers     = new Vector();
		StringBuffer summaryText = new StringBuffer("");
		
		Hashtable attacker = new Hashtable();
		Hashtable defender = new Hashtable();
		
		// go through the defenders and get their VP pts.
		Enumeration enumeration = m_defenders.elements();
		int numShields  = 0;
		int numDepots = 0;
		
		double flakPts = 0.0d;
		int totDefVpPts = 0;
		while (enumeration.hasMoreElements()) {
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			EVRSpecs specs = getSpec(u.getType());
			
			EVRFleet flt = u.getFleet();
			String commander = flt.getCommander();
			// The per-commander table holds the commander's running VP total as a decimal string.
			Hashtable command = (Hashtable)defender.get(commander);
			if (command == null) {
				command = new Hashtable();
				command.put("VPS", ""+specs.vpPts);
				defender.put(commander, command);
			} else {
				// add to VPs...
				String vppts = (String)command.get("VPS");
				int v = Integer.parseInt(vppts);
				v += specs.vpPts;
				command.put("VPS",""+v);
			}
			totDefVpPts += specs.vpPts;
			
			// Every defender counts toward numDepots whatever its type. The kill loop below only
			// destroys units of type DEPOT.
			numDepots++;
			
			// Each defender adds 0.0001 to the flak chance.
			flakPts += EVRConstants.DEPOT_FLAK_FACTOR;
		}
		
		double flak_factor = flakPts;
		// Clamped to 0.001..0.999. With 5 defenders, 0.0005 is raised to 0.001. With 20 defenders
		// it is 0.002, so each fighter has a 0.2% chance of being hit. The ceiling is only reached
		// at 9990 defenders.
		if (flak_factor < 0.001d)
			flak_factor = 0.001d;
		if (flak_factor > 0.999d)
			flak_factor = 0.999d;
		
		int flakVps = 0;
		// go through the attackers and get their ship/fighter points...
		enumeration = m_attackers.elements();
		while (enumeration.hasMoreElements()) {
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			EVRFleet flt = u.getFleet();
			
			String commander = flt.getCommander();
			
			EVRSpecs specs = getSpec(u.getType());
			int strikePts = 0;
			
			// Only craft with a hangar rating face flak. Everything else contributes its
			// bombardmentFactor as ship points.
			if (specs.hangarRating > 0) {
				// check for flak...
				if (Math.random() <= flak_factor) {
					// flak has hit...kill the craft...
					summaryText.append(u.getType()+" hit by flak...\n");
					// A craft aboard a carrier is removed from the parent, and its hangar rating
					// is returned to the parent's load.
					if (u.isOnboard()) {
						EVRUnit p = (EVRUnit)u.getParent();
						p.deleteCraft(u);
						p.setLoad(p.getLoad() - specs.hangarRating);
					} else {
						flt.deleteUnit(u);
					}
					if (!affectedFleets.contains(flt))
						affectedFleets.addElement(flt);
					// A shot-down craft adds no strike points. Its VP value goes to flakVps, the
					// pool the defenders share.
					flakVps += specs.vpPts;
					
				} else {
					strikePts    = specs.strikeFactor;
					// The attacker table mixes commander tables with the TOT_FTR_PTS and
					// TOT_SHP_PTS total strings. Later loops keep only the Hashtable values, so
					// the totals are never treated as commanders.
					Hashtable command = (Hashtable)attacker.get(commander);
					if (command == null) {
						command = new Hashtable();
						if (specs.hangarRating > 0) {
							command.put("FTR_PTS", ""+strikePts);
							String totPts = (String)attacker.get("TOT_FTR_PTS");
							if (totPts == null) {
								attacker.put("TOT_FTR_PTS", ""+strikePts);
							} else {
								int totc = Integer.parseInt(totPts);
								totc += strikePts;
								attacker.put("TOT_FTR_PTS", ""+totc);
							}
						} else {
							command.put("SHP_PTS", ""+strikePts);
							String totPts = (String)attacker.get("TOT_SHP_PTS");
							if (totPts == null) {
								attacker.put("TOT_SHP_PTS", ""+strikePts);
							} else {
								int totc = Integer.parseInt(totPts);
								totc += strikePts;
								attacker.put("TOT_SHP_PTS", ""+totc);
							}
						}
						attacker.put(commander, command);
					} else {
						// add to the pool or totals...
						if (specs.hangarRating > 0) {
							String pts = (String)command.get("FTR_PTS");
							int f = 0;
							if (pts != null)
								f = Integer.parseInt(pts);
							f += strikePts;
							command.put("FTR_PTS", ""+f);
						
							String totPts = (String)attacker.get("TOT_FTR_PTS");
							if (totPts == null) {
								attacker.put("TOT_FTR_PTS", ""+strikePts);
							} else {
								int totc = Integer.parseInt(totPts);
								totc += strikePts;
								attacker.put("TOT_FTR_PTS", ""+totc);
							}
						} else {
							String pts = (String)command.get("SHP_PTS");
							int f = 0;
							if (pts != null)
								f = Integer.parseInt(pts);
							f += strikePts;
							command.put("SHP_PTS", ""+f);
							
							String totPts = (String)attacker.get("TOT_SHP_PTS");
							if (totPts == null) {
								attacker.put("TOT_SHP_PTS", ""+strikePts);
							} else {
								int totc = Integer.parseInt(totPts);
								totc += strikePts;
								attacker.put("TOT_SHP_PTS", ""+totc);
							}
						}
					}
					
				}
			} else {
				strikePts = specs.bombardmentFactor;
				Hashtable command = (Hashtable)attacker.get(commander);
				if (command == null) {
					command = new Hashtable();
					if (specs.hangarRating > 0) {
						command.put("FTR_PTS", ""+strikePts);
						String totPts = (String)attacker.get("TOT_FTR_PTS");
						if (totPts == null) {
							attacker.put("TOT_FTR_PTS", ""+strikePts);
						} else {
							int totc = Integer.parseInt(totPts);
							totc += strikePts;
							attacker.put("TOT_FTR_PTS", ""+totc);
						}
					} else {
						command.put("SHP_PTS", ""+strikePts);
						String totPts = (String)attacker.get("TOT_SHP_PTS");
						if (totPts == null) {
							attacker.put("TOT_SHP_PTS", ""+strikePts);
						} else {
							int totc = Integer.parseInt(totPts);
							totc += strikePts;
							attacker.put("TOT_SHP_PTS", ""+totc);
						}
					}
					attacker.put(commander, command);
				} else {
					// add to the pool or totals...
					if (specs.hangarRating > 0) {
						String pts = (String)command.get("FTR_PTS");
						int f = 0;
						if (pts != null)
							f = Integer.parseInt(pts);
						f += strikePts;
						command.put("FTR_PTS", ""+f);
					
						String totPts = (String)attacker.get("TOT_FTR_PTS");
						if (totPts == null) {
							attacker.put("TOT_FTR_PTS", ""+strikePts);
						} else {
							int totc = Integer.parseInt(totPts);
							totc += strikePts;
							attacker.put("TOT_FTR_PTS", ""+totc);
						}
					} else {
						String pts = (String)command.get("SHP_PTS");
						int f = 0;
						if (pts != null)
							f = Integer.parseInt(pts);
						f += strikePts;
						command.put("SHP_PTS", ""+f);
					
						String totPts = (String)attacker.get("TOT_SHP_PTS");
						if (totPts == null) {
							attacker.put("TOT_SHP_PTS", ""+strikePts);
						} else {
							int totc = Integer.parseInt(totPts);
							totc += strikePts;
							attacker.put("TOT_SHP_PTS", ""+totc);
						}
					}
				}
			}
		}
		
		// now compute the attacker...
		int totFtrPts = 0;
		int totShpPts = 0;
		
		String totF = (String)attacker.get("TOT_FTR_PTS");
		if (totF != null)
			totFtrPts = Integer.parseInt(totF);
		summaryText.append("Attacker has "+totFtrPts+" fighter pts...\n");
		
		String totS = (String)attacker.get("TOT_SHP_PTS");
		if (totS != null)
			totShpPts = Integer.parseInt(totS);
		summaryText.append("Attacker has "+totShpPts+" ship pts...\n");
		
		summaryText.append("Defender has "+numDepots+" DEPOTs...\n");
		// clamp the ship points at zero...
		int adjShpPts = totShpPts;
		if (adjShpPts < 0) adjShpPts = 0;
		// Only ship points are clamped at zero. Fighter points are added as they are.
		int totStrkPts = (totFtrPts+adjShpPts);
		
		int counter = 0;
		// Strike points needed per DEPOT.
		int killpt = EVRConstants.PTS_TO_KILL_DEPOT;
		String killtype = "DEPOT";
		int numTargets = numDepots;
		
		int vps = 0;
		enumeration = m_defenders.elements();
		// Stops at the first of three conditions: defenders run out, fewer than 600 points remain,
		// or numDepots kills are reached. For example, 1500 points destroy 2 depots and leave 300
		// unused.
		while (enumeration.hasMoreElements() && totStrkPts >= killpt && counter < numTargets) {
			// go through and only kill the target...
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			if (u.getType().equals(killtype)) {
				EVRSpecs specs = getSpec(killtype);
				
				EVRFleet flt = u.getFleet();
				
				// onboard unit...
				if (u.isOnboard()) {
					EVRUnit p = (EVRUnit)u.getParent();
					p.deleteCraft(u);
				} else {
					// free floating
					flt.deleteUnit(u);
				}
				if (!affectedFleets.contains(flt))
					affectedFleets.addElement(flt);
				
				// VP value of each destroyed depot, pooled for the attackers' share.
				vps += specs.vpPts;
				counter++; totStrkPts -= killpt;
			}
		}
		summaryText.append("Total of "+counter+" DEPOTs destroyed...\n");
		
		// Now go through the attacker and defender and give the VPs...
		// each commander gets his share of 25% of the points.
		enumeration = defender.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			Object obj = defender.get(key);
			if (obj instanceof Hashtable) {
				Hashtable command = (Hashtable)obj;
				
				String vppts = (String)command.get("VPS");
				int totvps = Integer.parseInt(vppts);
				
				double vppercent = 0.0D;
				// A zero total or zero share leaves the percentage at 0, which avoids division by
				// zero.
				if (totDefVpPts != 0 && totvps != 0)
					vppercent = (double)(totvps)	/ (double)(totDefVpPts);
				
				// A defender with 30 of 120 defending VPs, against a flak pool of 40, gets 0.25 ×
				// 40 × 0.25 = 2.5, which Math.round turns into 3.
				int defvps = (new Long(Math.round(vppercent*flakVps*0.25))).intValue();
				
				summaryText.append(key+" gains "+defvps+" VPs...\n");
				if (defvps > 0) {
					// Users are keyed by the lower-cased commander name.
					EVRUser usr = (EVRUser)m_users.get(key.toLowerCase());
					usr.setVictoryPts(usr.getVictoryPts()+defvps);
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
				
				int top = f+s;
				// The denominator uses the raw totals, so it does not include the ship-point clamp
				// applied above.
				int bottom = totFtrPts+totShpPts;
				
				double percent = 0;
				if (top!=0 && bottom!=0)
					percent = (double)(top)/(double)(bottom);
				
				// The attacker's share of the destroyed-depot VPs, scaled by 25% and rounded like
				// the defender share.
				int myvps = (new Long(Math.round(percent*vps*0.25))).intValue();
				
				summaryText.append(key+" gains "+myvps+" VPs...\n");
				if (myvps > 0) {
					EVRUser usr = (EVRUser)m_users.get(key.toLowerCase());
					usr.setVictoryPts(usr.getVictoryPts()+myvps);
					affectedUsers.addElement(usr);
				}
			}
		}
		
		// Now we write the fleet changes...
		enumeration = affectedFleets.elements();
		while (enumeration.hasMoreElements()) {
			EVRFleet chngFleet = (EVRFleet)enumeration.nextElement();
			try {
				// now store the data...
				writeFleet(chngFleet, "BTL");
			} catch(Exception e) {
				// warn...
				System.out.println("ERROR destoying RFNRYs for "+chngFleet.getName());
				System.out.println(e.getMessage());
			}
		}
		
		// Then we write the VP changes...
		enumeration = affectedUsers.elements();
		while (enumeration.hasMoreElements()) {
			EVRUser chngUser = (EVRUser)enumeration.nextElement();
			try {
				// now store the data...
				writeUser(chngUser, "BTL");
			} catch(Exception e) {
				// warn...
				System.out.println("ERROR increasing VPs for "+chngUser.getUserName());
				System.out.println(e.getMessage());
			}
		}
		
		// Finally, display the results on the screen...
		bInstructions.setText(summaryText.toString());
		bInstructions.getCaret().setDot(0);
	}
	
	/**
	 * Removes every listed loss from both sides and charges its kill points. Each commander then
	 * earns 25% of the opposing side's losses, in proportion to the commander's share of their own
	 * side's VPs.
	 */
	private void performDoLosses()
	{
		// need to determine who has losses
		Vector affectedFleets    = new Vector();
		Vector affectedUsers     = new Vector();
		StringBuffer summaryText = new StringBuffer("");
		
		Hashtable attacker = new Hashtable();
		
		// go through the attackers and get their VP pts.
		Enumeration enumeration = m_attackers.elements();
		// These tallies run before any loss is removed below, so fleets are counted while their
		// units are still present.
		while (enumeration.hasMoreElements()) {
			Object obj = enumeration.nextElement();
			
			// get the commander and the amount of VPs...
			int vps 	 = 0;
			String commander = "";
			
			if (obj instanceof EVRFleet) {
				vps = getKillPoints((EVRFleet)obj, true);
				commander = ((EVRFleet)obj).getCommander();
			} else if (obj instanceof EVRUnit) {
				vps = getKillPoints((EVRUnit)obj, true);
				commander = ((EVRUnit)obj).getFleet().getCommander();
			}
			
			Hashtable command = (Hashtable)attacker.get(commander);
			if (command == null) {
				command = new Hashtable();
				command.put("VPS", ""+vps);
				attacker.put(commander, command);
			} else {
				// add to VPs...
				String cmdpts = (String)command.get("VPS");
				int c = Integer.parseInt(cmdpts);
				c += vps;
				command.put("VPS",""+c);
			}
			
			// TOT_VPS sits in the same table as the commander entries. The award loops skip it
			// because it is a String, not a Hashtable.
			String totPts = (String)attacker.get("TOT_VPS");
			if (totPts == null) {
				attacker.put("TOT_VPS", ""+vps);
			} else {
				int totc = Integer.parseInt(totPts);
				totc += vps;
				attacker.put("TOT_VPS", ""+totc);
			}
		}
		
		// go through the defenders and get their VP pts.
		// same as the attackers...
		Hashtable defender = new Hashtable();
		
		enumeration = m_defenders.elements();
		while (enumeration.hasMoreElements()) {
			Object obj = enumeration.nextElement();
			
			// get the commander and the amount of VPs...
			int vps    = 0;
			String commander = "";
			
			if (obj instanceof EVRFleet) {
				vps = getKillPoints((EVRFleet)obj, true);
				commander = ((EVRFleet)obj).getCommander();
			} else if (obj instanceof EVRUnit) {
				vps = getKillPoints((EVRUnit)obj, true);
				commander = ((EVRUnit)obj).getFleet().getCommander();
			}
			
			Hashtable command = (Hashtable)defender.get(commander);
			if (command == null) {
				command = new Hashtable();
				command.put("VPS", ""+vps);
				defender.put(commander, command);
			} else {
				// add to VPs...
				String cmdpts = (String)command.get("VPS");
				int c = Integer.parseInt(cmdpts);
				c += vps;
				command.put("VPS",""+c);
			}
			
			String totPts = (String)defender.get("TOT_VPS");
			if (totPts == null) {
				defender.put("TOT_VPS", ""+vps);
			} else {
				int totc = Integer.parseInt(totPts);
				totc += vps;
				defender.put("TOT_VPS", ""+totc);
			}
		}
		
		// now go through the losses and determine who needs changes...
		int attackerLossPts = 0;
		int defenderLossPts = 0;
		
		// (1) remove and destroy all the units in the attackerLosses...
		enumeration = m_attackerlosses.elements();
		while (enumeration.hasMoreElements()) {
			Object obj = enumeration.nextElement();
			if (obj instanceof EVRFleet) {
				EVRFleet flt = (EVRFleet)obj;
				
				// don't remove fleets of type 0...
				int fltType = determineFleetType(flt);
				// Fleets of type 0 are never removed and add nothing to the loss total.
				if (fltType == 0) continue;
				
				// get the killpts first then delete the fleet....
				int vicpts = getKillPoints(flt, true);
				attackerLossPts += vicpts;
				
				// A whole-fleet loss is deleted through deleteFleet and is not added to
				// affectedFleets.
				deleteFleet(flt, true);
			} else
			if (obj instanceof EVRUnit) {
				EVRUnit u = (EVRUnit)obj;
				// Units of type PLNT are never removed and add nothing to the loss total.
				if (u.getType().equals("PLNT"))		continue;
				
				EVRFleet flt = u.getFleet();
				
				// onboard unit...
				if (u.isOnboard()) {
					EVRSpecs specs = getSpec(u.getType());
					
					EVRUnit shp = (EVRUnit)u.getParent();
					shp.deleteCraft(u);
					
					// these types don't count against the parent's load...
					if (!u.getType().equals("PSHLD") &&
						 !u.getType().equals("SHPYD") &&
						 !u.getType().equals("RFNRY") &&
						 !u.getType().equals("ION")   &&
						 !u.getType().equals("LDR"))
						shp.setLoad(shp.getLoad()-specs.hangarRating);
					
				} else {
					// free floating
					flt.deleteUnit(u);
				}
				
				// add the unit's kill points...
				int vicpts = getKillPoints(u, true);
				attackerLossPts += vicpts;
				
				// Each fleet is saved once, however many of its units were lost.
				if (!affectedFleets.contains(flt))
					affectedFleets.addElement(flt);
			}
		}
		
		// (2) remove and destroy all the units in the defenderLosses...
		enumeration = m_defenderlosses.elements();
		while (enumeration.hasMoreElements()) {
			Object obj = enumeration.nextElement();
			if (obj instanceof EVRFleet) {
				EVRFleet flt = (EVRFleet)obj;
				
				// don't remove fleets of type 0...
				int fltType = determineFleetType(flt);
				if (fltType == 0) continue;
				
				// get the killpts first then delete the fleet....
				int vicpts = getKillPoints(flt, true);
				defenderLossPts += vicpts;
				
				deleteFleet(flt, true);
			} else
			if (obj instanceof EVRUnit) {
				EVRUnit u = (EVRUnit)obj;
				
				if (u.getType().equals("PLNT"))		continue;
				EVRFleet flt = u.getFleet();
				
				// onboard unit...
				if (u.isOnboard()) {
					EVRSpecs specs = getSpec(u.getType());
					
					EVRUnit shp = (EVRUnit)u.getParent();
					shp.deleteCraft(u);
					
					// these types don't count against the parent's load...
					if (!u.getType().equals("PSHLD") &&
						 !u.getType().equals("SHPYD") &&
						 !u.getType().equals("RFNRY") &&
						 !u.getType().equals("ION")   &&
						 !u.getType().equals("LDR"))
						shp.setLoad(shp.getLoad()-specs.hangarRating);
					
				} else {
					// free floating
					flt.deleteUnit(u);
				}
				
				// add the unit's kill points...
				int vicpts = getKillPoints(u, true);
				defenderLossPts += vicpts;
				
				if (!affectedFleets.contains(flt))
					affectedFleets.addElement(flt);
			}
		}
		
		int totAtkPts = 0;
		int totDefPts = 0;
		
		String sA = (String)attacker.get("TOT_VPS");
		String sD = (String)defender.get("TOT_VPS");
		if (sA != null) totAtkPts = Integer.parseInt(sA);
		if (sD != null) totDefPts = Integer.parseInt(sD);
		
		summaryText.append("Attacker loses "+attackerLossPts+"/"+totAtkPts+" VPs...\n");
		summaryText.append("Defender loses "+defenderLossPts+"/"+totDefPts+" VPs...\n");
		
		// Now go through the attacker and defender and give the VPs...
		// each commander gets his share of 25% of the opponent's losses.
		enumeration = attacker.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			Object obj = attacker.get(key);
			if (obj instanceof Hashtable) {
				Hashtable command = (Hashtable)obj;
				String trppts = (String)command.get("VPS");
				int trps = Integer.parseInt(trppts);
				
				double percent = 0.0D;
				if (totAtkPts != 0 && trps != 0)
					percent = (double)(trps)	/ (double)(totAtkPts);
				
				// Attackers split 25% of the defender's losses. Holding 50 of 200 attacking VPs
				// against 80 lost gives 0.25 × 80 × 0.25 = 5.
				int vps = (new Long(Math.round(percent*defenderLossPts*0.25))).intValue();
				
				summaryText.append(key+" gains "+vps+" VPs...\n");
				if (vps > 0) {
					EVRUser usr = (EVRUser)m_users.get(key.toLowerCase());
					usr.setVictoryPts(usr.getVictoryPts()+vps);
					affectedUsers.addElement(usr);
				}
			}
		}
		
		// give the points to the defense...
		enumeration = defender.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			Object obj = defender.get(key);
			if (obj instanceof Hashtable) {
				Hashtable command = (Hashtable)obj;
				String trppts = (String)command.get("VPS");
				int trps = Integer.parseInt(trppts);
				
				double percent = 0.0D;
				if (totDefPts != 0 && trps != 0)
					percent = (double)(trps)	/ (double)(totDefPts);
				
				// Defenders split 25% of the attacker's losses in the same way.
				int vps = (new Long(Math.round(percent*attackerLossPts*0.25))).intValue();
				
				summaryText.append(key+" gains "+vps+" VPs...\n");
				if (vps > 0) {
					EVRUser usr = (EVRUser)m_users.get(key.toLowerCase());
					usr.setVictoryPts(usr.getVictoryPts()+vps);
					affectedUsers.addElement(usr);
				}
			}
		}
		
		// Now we write the fleet changes...
		enumeration = affectedFleets.elements();
		// Victory points are already changed in memory at this point. A failed fleet save is only
		// printed, and the user saves still run.
		while (enumeration.hasMoreElements()) {
			EVRFleet chngFleet = (EVRFleet)enumeration.nextElement();
			try {
				// now store the data...
				writeFleet(chngFleet, "BTL");
			} catch(Exception e) {
				// warn...
				System.out.println("ERROR giving losses for "+chngFleet.getName());
				System.out.println(e.getMessage());
			}
		}
		
		// Then we write the VP changes...
		enumeration = affectedUsers.elements();
		while (enumeration.hasMoreElements()) {
			EVRUser chngUser = (EVRUser)enumeration.nextElement();
			try {
				// now store the data...
				writeUser(chngUser, "BTL");
			} catch(Exception e) {
				// warn...
				System.out.println("ERROR increasing VPs for "+chngUser.getUserName());
				System.out.println(e.getMessage());
			}
		}
		
		// Finally, display the results on the screen...
		bInstructions.setText(summaryText.toString());
		bInstructions.getCaret().setDot(0);
	}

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
        probability = EVRConstants.ION_HIT_PROBABILITY;
    } else {
        probability = 0.299997D;
    } 
    for (int i = 0; i < num; i++) {
        if (Math.random() < probability)
            numhit++; 
    } 
    // Each hit counts as 2000 against the target's spec length. For example, a length of 5000
    // needs 3 hits, because 6000 >= 5000 and 4000 is not.
    if (numhit * EVRConstants.ION_DAMAGE_LENGTH >= specs.length) {
        this.bInstructions.setText(target.getType() + " " + target.getName() + " disabled\n");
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
            command.put("VPS", "" + vps);
            attacker.put(commander, command);
        } else {
            String cmdpts = (String)command.get("VPS");
            int c = Integer.parseInt(cmdpts);
            c += vps;
            command.put("VPS", "" + c);
        } 
        String totPts = (String)attacker.get("TOT_VPS");
        if (totPts == null) {
            attacker.put("TOT_VPS", "" + vps);
            continue;
        } 
        int totc = Integer.parseInt(totPts);
        totc += vps;
        attacker.put("TOT_VPS", "" + totc);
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
            command.put("VPS", "" + vps);
            defender.put(commander, command);
        } else {
            String cmdpts = (String)command.get("VPS");
            int c = Integer.parseInt(cmdpts);
            c += vps;
            command.put("VPS", "" + c);
        } 
        String totPts = (String)defender.get("TOT_VPS");
        if (totPts == null) {
            defender.put("TOT_VPS", "" + vps);
            continue;
        } 
        int totc = Integer.parseInt(totPts);
        totc += vps;
        defender.put("TOT_VPS", "" + totc);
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
            command.put("TROOPS", "" + troopPts);
            // Troop VPs use integer division, so 250 troop points give 2 VPs.
            command.put("VPS", "" + (troopPts / 100));
            defender.put(commander, command);
        } else {
            String cmdpts = (String)command.get("TROOPS");
            int c = Integer.parseInt(cmdpts);
            c += troopPts;
            command.put("TROOPS", "" + c);
            String vppts = (String)command.get("VPS");
            int v = Integer.parseInt(vppts);
            v += troopPts / 100;
            command.put("VPS", "" + v);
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
            command.put("VPS", "" + v);
            if (u.getType().equals("PSHLD")) {
                flakPts += EVRConstants.PSHLD_FLAK_FACTOR;
                numShields++;
            } 
            if (u.getType().equals("RFNRY"))
                flakPts += EVRConstants.RFNRY_FLAK_FACTOR; 
            if (u.getType().equals("ION")) {
                flakPts += EVRConstants.ION_FLAK_FACTOR;
                numIons++;
            } 
        } 
        totTroopPts += troopPts;
    } 
    double flak_factor = flakPts;
    // The leader bonus is applied before clamping to [0.001, 0.999], so a craft is never certain
    // to be hit or to survive.
    if (leader)
        flak_factor *= EVRConstants.LEADER_MULTIPLIER; 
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
                summaryText.append(u.getType() + " hit by flak...\n");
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
                command.put("FTR_PTS", "" + strikePts);
                String totPts = (String)attacker.get("TOT_FTR_PTS");
                if (totPts == null) {
                    attacker.put("TOT_FTR_PTS", "" + strikePts);
                } else {
                    int totc = Integer.parseInt(totPts);
                    totc += strikePts;
                    attacker.put("TOT_FTR_PTS", "" + totc);
                } 
            } else {
                command.put("SHP_PTS", "" + strikePts);
                String totPts = (String)attacker.get("TOT_SHP_PTS");
                if (totPts == null) {
                    attacker.put("TOT_SHP_PTS", "" + strikePts);
                } else {
                    int totc = Integer.parseInt(totPts);
                    totc += strikePts;
                    attacker.put("TOT_SHP_PTS", "" + totc);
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
            command.put("FTR_PTS", "" + f);
            String totPts = (String)attacker.get("TOT_FTR_PTS");
            if (totPts == null) {
                attacker.put("TOT_FTR_PTS", "" + strikePts);
                continue;
            } 
            int totc = Integer.parseInt(totPts);
            totc += strikePts;
            attacker.put("TOT_FTR_PTS", "" + totc);
            continue;
        } 
        String pts = (String)command.get("SHP_PTS");
        int f = 0;
        if (pts != null)
            f = Integer.parseInt(pts); 
        f += strikePts;
        command.put("SHP_PTS", "" + f);
        String totPts = (String)attacker.get("TOT_SHP_PTS");
        if (totPts == null) {
            attacker.put("TOT_SHP_PTS", "" + strikePts);
            continue;
        } 
        int totc = Integer.parseInt(totPts);
        totc += strikePts;
        attacker.put("TOT_SHP_PTS", "" + totc);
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
    int adjShpPts = totShpPts - numShields * EVRConstants.PSHLD_SHIELD_PTS;
    if (adjShpPts < 0)
        adjShpPts = 0; 
    int totStrkPts = totFtrPts + adjShpPts;
    int counter = 0;
    int killpt = EVRConstants.PTS_TO_KILL_ION;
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
            summaryText.append(key + " gains " + defvps + " VPs...\n");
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
            summaryText.append(key + " gains " + myvps + " VPs...\n");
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
        String playerNum = "" + plyr;
        Hashtable playerForces = (Hashtable)side.get(playerNum);
        if (playerForces == null) {
            playerForces = new Hashtable();
            side.put(playerNum, playerForces);
            // Counts are decimal strings keyed by uppercased type, so case variants merge.
            playerForces.put(type.toUpperCase(), "" + numOf);
            continue;
        } 
        String curAmt = (String)playerForces.get(type.toUpperCase());
        if (curAmt == null) {
            playerForces.put(type.toUpperCase(), "" + numOf);
            continue;
        } 
        int curNum = Integer.parseInt(curAmt);
        curNum += numOf;
        playerForces.put(type.toUpperCase(), "" + curNum);
    } 
    // A new empty vector replaces m_attackers rather than clearing the old one.
    this.m_attackers = new Vector();
}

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
        m_purchasedFleet.setOrders(EVRConstants.O_PATROL);
      }
      else {  
        m_purchasedFleet.setOrders(EVRConstants.O_INCOMING);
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
      flakPts += (troopPts * EVRConstants.FLAK_FACTOR);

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
          flakPts += EVRConstants.PSHLD_FLAK_FACTOR;
          numShields++;
        }

        if(u.getType().equals("RFNRY")) {
          flakPts += EVRConstants.RFNRY_FLAK_FACTOR;
          numRefineries++;
        }

        if(u.getType().equals("ION")) {
          flakPts += EVRConstants.ION_FLAK_FACTOR;
        }
      }

      totTroopPts += troopPts;
    }

    // The chance of a fighter being shot down grows with the defending troops
    // and installations; a value of 1 for flakPts equals 1 million troops.
    double flak_factor = flakPts;

    // If the defender has a leader, we boost the flak factor by 20%.
    if(leader) {
      // For example 0.202 becomes 0.2424.
      flak_factor = flak_factor * EVRConstants.LEADER_MULTIPLIER;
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
    int adjShpPts = totShpPts - (numShields * EVRConstants.PSHLD_SHIELD_PTS);
    if(adjShpPts < 0) {
      adjShpPts = 0;
    }

    int totStrkPts = totFtrPts + adjShpPts;
    // Destroy RFNRYs, each one using killpt strike points, until the points run out.
    int counter = 0;
    int killpt = EVRConstants.PTS_TO_KILL_RFNRY;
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
        int defvps = (new Long(Math.round(vppercent * flakVps * 0.25))).intValue();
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
        int myvps = (new Long(Math.round(percent * vps * 0.25))).intValue();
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
                    "" + troopPts);
                command.put("VPS",
                    "" + (troopPts/100));
                defender.put(commander, command);
            } else { // EXISTING DEFENDER
                String cmdpts = (String)command.get("TROOPS");
                int c = Integer.parseInt(cmdpts);
                c += troopPts;
                command.put("TROOPS",
                    "" + c);
                String vppts = (String)command.get("VPS");
                int v = Integer.parseInt(vppts);
                v += (troopPts/100);
                command.put("VPS",
                    "" + v);
            }

            // Each troop adds 0.000001 to flak, so 250,000 troops give 0.25. Each PSHLD or ION
            // adds 0.001 and each RFNRY adds 0.0001.
            flakPts += (troopPts * EVRConstants.FLAK_FACTOR); // TROOPS ADD TO THE FLAK FACTOR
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
                    "" + v);

                if (u.getType().equals("PSHLD")) {
                    flakPts += EVRConstants.PSHLD_FLAK_FACTOR;
                    ++numShields;
                }
                if (u.getType().equals("RFNRY"))
                    flakPts += EVRConstants.RFNRY_FLAK_FACTOR;
                if (u.getType().equals("ION"))
                    flakPts += EVRConstants.ION_FLAK_FACTOR;
            }

            totTroopPts += troopPts;
        }

        // Example: 500,000 troops plus two PSHLDs give 0.502, and a leader raises that to 0.6024.
        // The clamp to .001-.999 means a fighter is never sure to be hit and never sure to pass.
        double flak_factor = flakPts; // BASIC FLAK FACTOR IS TROOPS/1,000,000...
        if (leader)
            flak_factor = flak_factor * EVRConstants.LEADER_MULTIPLIER;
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
                    summaryText.append(u.getType() + " hit by flak...\n");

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
                        "" + strikePts);
                    // The running totals sit in the same table as the commander entries, as
                    // Strings rather than Hashtables. The later share loops tell them apart with
                    // instanceof.
                    String totPts = (String)attacker.get("TOT_FTR_PTS");
                    if (totPts == null) { // FIRST COMMANDER
                        attacker.put("TOT_FTR_PTS",
                            "" + strikePts);
                    } else { // ADD TO TOTAL
                        int totc = Integer.parseInt(totPts) + strikePts;
                        attacker.put("TOT_FTR_PTS",
                            "" + totc);
                    }
                } else {
                    command.put("SHP_PTS",
                        "" + strikePts);
                    String totPts = (String)attacker.get("TOT_SHP_PTS");
                    if (totPts == null) { // FIRST COMMANDER
                        attacker.put("TOT_SHP_PTS",
                            "" + strikePts);
                    } else { // ADD TO TOTAL
                        int totc = Integer.parseInt(totPts) + strikePts;
                        attacker.put("TOT_SHP_PTS",
                            "" + totc);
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
                        "" + f);
                    String totPts = (String)attacker.get("TOT_FTR_PTS");
                    if (totPts == null) { // FIRST COMMANDER
                        attacker.put("TOT_FTR_PTS",
                            "" + strikePts);
                    } else { // ADD TO TOTAL
                        int totc = Integer.parseInt(totPts) + strikePts;
                        attacker.put("TOT_FTR_PTS",
                            "" + totc);
                    }
                } else {
                    String pts = (String)command.get("SHP_PTS");
                    int f = 0;
                    if (pts != null)
                        f = Integer.parseInt(pts);
                    f += strikePts;
                    command.put("SHP_PTS",
                        "" + f);
                    String totPts = (String)attacker.get("TOT_SHP_PTS");
                    if (totPts == null) { // FIRST COMMANDER
                        attacker.put("TOT_SHP_PTS",
                            "" + strikePts);
                    } else { // ADD TO TOTAL
                        int totc = Integer.parseInt(totPts) + strikePts;
                        attacker.put("TOT_SHP_PTS",
                            "" + totc);
                    }
                }
            }
        }

        // TOTAL THE STRIKE POINTS AND DESTROY SHIELDS
        int totFtrPts = 0, totShpPts = 0;
        String totF = (String)attacker.get("TOT_FTR_PTS");
        if (totF != null)
            totFtrPts = Integer.parseInt(totF);
        summaryText.append("Attacker has " + totFtrPts + " fighter pts...\n");
        String totS = (String)attacker.get("TOT_SHP_PTS");
        if (totS != null)
            totShpPts = Integer.parseInt(totS);
        summaryText.append("Attacker has " + totShpPts + " ship pts...\n");
        summaryText.append("Defender has " + numShields + " PSHLDs...\n");

        // Each surviving PSHLD cancels 200 ship points but no fighter points. With 2 shields, 900
        // ship pts and 2500 fighter pts: 900-400=500, total 3000, enough for three kills but
        // capped at the 2 shields.
        int adjShpPts = totShpPts-(numShields * EVRConstants.PSHLD_SHIELD_PTS);
        if (adjShpPts < 0) // CAN'T BE NEG
            adjShpPts = 0;
        int totStrkPts = totFtrPts+adjShpPts;
        int counter = 0, killpt = EVRConstants.PTS_TO_KILL_PSHLD; // STRIKE POINTS NEEDED PER KILL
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
        summaryText.append("Total of " + counter + " PSHLDs destroyed...\n");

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

                summaryText.append(key + " gains " + defvps + " VPs...\n");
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
                summaryText.append(key + " gains " + myvps + " VPs...\n");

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
                System.out.println("ERROR destoying PSHLDs for " + chngFleet.getName());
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

        bInstructions.setText(summaryText.toString());
        // Moves the caret to the start so the summary shows from its first line.
        bInstructions.getCaret().setDot(0);

    }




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
                    else if (possibleReceiver.getFleet().getOrders().equals(EVRConstants.O_INCOMING))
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
                    if (possibleReceiver.getOrders().equals(EVRConstants.O_INCOMING))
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
                                        if (losingFleet.getOrders().equals(EVRConstants.O_INTERDICTION))
                                            losingFleet.setOrders(EVRConstants.O_PATROL);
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
                                possibleReceiver.setOrders(EVRConstants.O_PLANET);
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
                    if ((flt.getOrders().equals(EVRConstants.O_INCOMING)) || (!isEnemyUnitPresent(flt)))  //can only scuttle reinforcements or non-battle fleets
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
                    if (flt.getOrders().equals(EVRConstants.O_INCOMING)) {
                        scuttlepts += vicpts;
                        // After cancelling a reinforcement, admins and Controllers get their work
                        // locations recomputed.
                        if ((m_user.getAllegience().equalsIgnoreCase("Admin")) || (m_user.getAllegience().startsWith("Controller")))
                            map.determineWorkLocations();
                    } else
                        scuttlepts += (int) (vicpts * EVRConstants.SCUTTLE_PERCENT);
                }
            } else if (scuttledObject instanceof EVRUnit) {
                EVRUnit u = (EVRUnit) scuttledObject;
                // PLNT, LDR and units holding a leader are never scuttled.
                if ((u.getType().equals("PLNT")) || (u.getType().equals("LDR")) || (hasLeader(u))) continue;
                EVRFleet flt = u.getFleet();
                if ((flt.getCommander().equalsIgnoreCase(scuttler.getUserName())) && (!flt.isInTransit())) {
                    //reinforcement units are skipped with a warning; other units are skipped while enemies are present
                    if (flt.getOrders().equals(EVRConstants.O_INCOMING)) {
                        fldStatus.setText("Cannot cancel part of a reinforcement order, only the entire fleet, sir.");
                        continue;
                    } else if (isEnemyUnitPresent(flt)) continue;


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
                    if (flt.getOrders().equals(EVRConstants.O_INCOMING))
                        scuttlepts += vicpts;
                    else
                        scuttlepts += (int) (vicpts * EVRConstants.SCUTTLE_PERCENT);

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
                            if (flt.getOrders().equals(EVRConstants.O_INTERDICTION))
                                flt.setOrders(EVRConstants.O_PATROL);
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
        double flak_factor = (EVRConstants.SHPYD_FLAK_FACTOR * numShipyards);
        if (leader) {
            flak_factor *= EVRConstants.LEADER_MULTIPLIER;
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
        int adjShpPts = totShpPts - (EVRConstants.PSHLD_SHIELD_PTS * numShields);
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
        while (enumeration.hasMoreElements() && totStrkPts >= EVRConstants.PTS_TO_KILL_SHPYD && shipyardCounter < numShipyards) {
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
                totStrkPts -= EVRConstants.PTS_TO_KILL_SHPYD;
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
            flkPts += ((double) troopPts * EVRConstants.FLAK_FACTOR);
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
                    flkPts += EVRConstants.PSHLD_FLAK_FACTOR;
                }
                if (u.getType().equals("RFNRY")) {
                    flkPts += EVRConstants.RFNRY_FLAK_FACTOR;
                }
                if (u.getType().equals("ION")) {
                    flkPts += EVRConstants.ION_FLAK_FACTOR;
                }
            }
            totTroopPts += troopPts;
            if (leader) {
                flakPts += (flkPts * EVRConstants.LEADER_MULTIPLIER);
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
                    modStrikePts = (int) ((double) strikePts * EVRConstants.LEADER_MULTIPLIER);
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
            int award = new Long(Math.round(0.5 * xfer)).intValue();
            to.setSpecialAmt(to.getSpecialAmt() + award);
            from.setSpecialAmt(from.getSpecialAmt() - xfer);
            return award + " RUs plundered from " + from.getType() + " " + from.getName() + " to " + to.getType() + " "
                    + to.getName() + "\n";
        }

        return "";
    }
    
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
    return award+" supplies plundered from "+from.getType()+" "+from.getName()+" to "+to.getType()+" "+to.getName()+"\n";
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
    return award+" trade plundered from "+from.getType()+" "+from.getName()+" to "+to.getType()+" "+to.getName()+"\n";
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
            if (unit.getType().equals("CRG")) summaryText.append("resources: "+unit.getSpecialAmt()+"\n");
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
      String playerNum = "" + i;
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

private void populateSpecsArea(EVRFleet fleet) {
  
    boolean npc = (fleet.getAllegience().endsWith("N"));
 
    StringBuffer summaryText = new StringBuffer("");
    
    Vector ships = createUnitsVector(fleet.getUnits());

    String stype = "";
    int stypecount = 0;
    
    for (int i=0;i<ships.size(); i++) {
      
      EVRUnit unit = (EVRUnit)ships.elementAt(i);
      
      EVRSpecs specs = getSpec(unit.getType());
    
      if (specs.hangarRating>0) {
        if (!unit.getType().equalsIgnoreCase(stype)) {
          if (!stype.equals("")) {
            summaryText.append(stype+":  "+stypecount+"\n");
          }
          stype = unit.getType();
          stypecount=1;
        } else {
          stypecount++;
        }
      } else {
        String name = unit.getName();
        if (name.startsWith("PERM:")) {
          name = name.substring("PERM:".length());
        }
        summaryText.append(unit.getType()+" "+name+
                       
                       ((unit.getType().equals("PLNT")||unit.getType().equals("IFRT")||unit.getType().equals("RFRT"))? " ("+unit.getSpecialAmt()+")" :"")
                       
                       +"\n");
        
        if (!npc) {
          //show supply, hangar, resources and trade units
          if (specs.cargoCapacity>0 && (!unit.getType().equals("PLNT"))
          && (!unit.getType().equals("ARMY")))
            {
                  summaryText.append("supply: "+unit.getCargoLoad()+"/"+
                          specs.cargoCapacity+"\n");
            }
          if (!unit.isSupplied())
           {
                    summaryText.append("**OUT OF SUPPLY**\n");
            }

          if (specs.hangarCapacity>0)
           {
            summaryText.append("hangar: "+unit.getLoad()+"/"+specs.hangarCapacity+"\n");
          }
          
          if (unit.getType().equals("CRG"))
           {
            summaryText.append("resources: "+unit.getSpecialAmt()+"\n");
          }
          
          if (specs.hangarCapacity==0 && specs.cargoCapacity>0) {
            
            summaryText.append("trade units: "+unit.getLoad()+"\n");
            String client=unit.getSpecialMsg();
            if (!client.equals(" ") && !client.equals("") && unit.getLoad()>0) {
              //convert alleg to nick, second '*'-separated token is the allegience
              StringTokenizer st = new StringTokenizer(client, "*");
              st.nextToken();
              String alleg=st.nextToken();
              
              String nickname = (String)m_nicks.get(alleg);
              if (nickname==null) nickname="";
              
              summaryText.append("CLIENT: "+nickname+"\n");
            }
          }
          }
        if (specs.troopCapacity>0) {
          if (unit.getTroopLoad()>0) {
            summaryText.append("troops: "+unit.getTroopLoad()+"/"+specs.troopCapacity+"\n");
          }
          
          if (!npc) {
            if (unit.getType().equals("PLNT")) {
              double garPct = getGarrisonPercentage(unit);
              if (garPct>=1) {
                summaryText.append("garrison:  FULFILLED\n");
              } else {
                double needPct = 1-garPct;
                int needed = (new Long(Math.round(needPct*unit.getSpecialAmt()*10000))).intValue();
                summaryText.append("garrison:  "+needed+" more troops needed\n");
              }
            }
          }
          
        }
        
       }
          

          //loop through craft
          Vector craft = createUnitsVector(unit.getCraft());
          String type="";
          int typecount=0;
          for (int j=0;j<craft.size();j++) {
            EVRUnit crft = (EVRUnit)craft.elementAt(j);
            if (!crft.getType().equalsIgnoreCase(type)) {
              if (!type.equals("")) {
              summaryText.append("    "+type+": "+typecount+"\n");
            }
             type = crft.getType();
             typecount=1;
             } else { typecount++; }
        }
          
         if (!type.equals("")) {
              summaryText.append("    "+type+": "+typecount+"\n");
            }
        


    }
      
    if (!stype.equals("")) {
      summaryText.append(stype+":  "+stypecount+"\n");
    }
    
    pSpecs.setText(summaryText.toString());
    pSpecs.getCaret().setDot(0);
    
  }


    private void populateSpecsArea(EVRSpecs specs) {
        String specsText="";
    specsText=
        "Length:           "+specs.length+"\n"+
        "Hyperspeed:       "+specs.lightSpeed+"\n"+
        "Detection Value:  "+specs.detectionPts+"\n"+
        "Hangar Rating:    "+specs.hangarRating+"\n"+
        "Support Range:    "+specs.supportRange+"\n"+
        "Hangar Capacity:  "+specs.hangarCapacity+"\n"+
        "Cargo Capacity:   "+specs.cargoCapacity+"\n"+
        "Troop Capacity:   "+specs.troopCapacity+"\n"+
        "Bombardment Rating: "+specs.bombardmentFactor+"\n"+
        "Strike Rating:    "+specs.strikeFactor+"\n"+
        "Grav Capable:     "+((specs.gravCapable)?"Yes":"No")+"\n";

                pSpecs.setText(specsText);
                pSpecs.getCaret().setDot(0);
    }


  private void populateSummaryArea(EVRFleet fleet) {
    
    StringBuffer summaryText = new StringBuffer("");
    
    Vector ships = createUnitsVector(fleet.getUnits());

    String stype = "";
    int stypecount = 0;
      
    for (int i=0;i<ships.size(); i++) {
      
      EVRUnit unit = (EVRUnit)ships.elementAt(i);
      
      EVRSpecs specs = getSpec(unit.getType());
    
      if (specs.hangarRating>0) {
        if (!unit.getType().equalsIgnoreCase(stype)) {
          if (!stype.equals("")) {
            summaryText.append(stype+":  "+stypecount+"\n");
          }
          stype = unit.getType();
          stypecount=1;
        } else {
          stypecount++;
        }
      } else {
        
        String name = unit.getName();
        if (name.startsWith("PERM:")) {
          name = name.substring("PERM:".length());
        }
        
        summaryText.append(unit.getType()+" "+name+
                       
                       ((unit.getType().equals("PLNT")||unit.getType().equals("IFRT")||unit.getType().equals("RFRT"))? " ("+unit.getSpecialAmt()+")" :"")
                       
                       +"\n");

        if (specs.cargoCapacity>0 && (!unit.getType().equals("PLNT"))
          && (!unit.getType().equals("ARMY")))
            {
                  summaryText.append("supply: "+unit.getCargoLoad()+"/"+
                          specs.cargoCapacity+"\n");
            }
          if (!unit.isSupplied())
           {
                    summaryText.append("**OUT OF SUPPLY**\n");
            }
        if (specs.hangarCapacity>0)
           {
            summaryText.append("hangar: "+unit.getLoad()+"/"+specs.hangarCapacity+"\n");
          }
          if (unit.getType().equals("CRG"))
           {
            summaryText.append("resources: "+unit.getSpecialAmt()+"\n");
          }
          if (specs.hangarCapacity==0 && specs.cargoCapacity>0) {
            summaryText.append("trade units: "+unit.getLoad()+"\n");
            String client=unit.getSpecialMsg();
            if (!client.equals(" ") && !client.equals("") && unit.getLoad()>0) {
              //convert alleg to nick, second '*'-separated token is the allegience
              StringTokenizer st = new StringTokenizer(client, "*");
              st.nextToken();
              String alleg=st.nextToken();
              
              String nickname = (String)m_nicks.get(alleg);
              if (nickname==null) nickname="";
              
              summaryText.append("CLIENT: "+nickname+"\n");
            }
          }
          if (specs.troopCapacity>0) {
            summaryText.append("troops: "+unit.getTroopLoad()+"/"+specs.troopCapacity+"\n");
            if (unit.getType().equals("PLNT")) {
              double garPct = getGarrisonPercentage(unit);
              if (garPct>=1) {
                summaryText.append("garrison:  FULFILLED\n");
              } else {
                double needPct = 1-garPct;
                int needed = (new Long(Math.round(needPct*unit.getSpecialAmt()*10000))).intValue();
                summaryText.append("garrison:  "+needed+" more troops needed\n");
              }
            }
          }

      }
      
    
    
          //loop through craft
          Vector craft = createUnitsVector(unit.getCraft());
          String type="";
          int typecount=0;
          for (int j=0;j<craft.size();j++) {
            EVRUnit crft = (EVRUnit)craft.elementAt(j);
            
            if (!crft.getType().equalsIgnoreCase(type)) {
              if (!type.equals("")) {
              summaryText.append("    "+type+": "+typecount+"\n");
            }
             type = crft.getType();
             typecount=1;
             } else { typecount++; }
        }
          
         if (!type.equals("")) {
              summaryText.append("    "+type+": "+typecount+"\n");
            }
    }
      
    if (!stype.equals("")) {
      summaryText.append(stype+":  "+stypecount+"\n");
                    }
     
    summaryArea.setText(summaryText.toString());
    summaryArea.getCaret().setDot(0);
    
  }


    private void postBattles() {
    if (m_standalone) return;   
    
    int retrycounter = 0;
    
    while (retrycounter<=10) {
    try {    
    URL url = new URL(m_appURL+"cgi-bin/writebattle.pl");
          HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
          urlConn.setRequestMethod("POST");
          urlConn.setDoInput(true);
          urlConn.setDoOutput(true);
          urlConn.setUseCaches(false);
          urlConn.setRequestProperty ("Content-Type",  "text/plain");
                      
       String paramString = constructBattlesString(map.m_battles);
       
       if (paramString.equals("")) paramString = "NONE";
         
          BufferedOutputStream bout =new BufferedOutputStream(urlConn.getOutputStream());
          byte[] f = paramString.getBytes();
          bout.write(f);
          bout.flush();
          bout.close();

          BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
          StringBuffer sbuf = new StringBuffer();
          int c;
          while ((c=bin.read())!=-1)     
          {
              sbuf.append((char)c);
          }

          String response = sbuf.toString();			  
          bin.close();
          urlConn.disconnect();
                    
          
          if (response.equals("done")) {
              System.out.println("BATTLES WRITTEN TO DB.");
              break;
          } else {
              System.out.println("BATTLES NOT WRITTEN!");
              retrycounter++;
              
              if (retrycounter<=10) {
                System.out.println("retry...");
              } else {
                throw new Exception("EXCEEDED MAX RETRY in writing battles.  If this continues, contact admin@evr.example");
              }
          }

      } catch (Exception e) {
          
          fldStatus.setText(e.getMessage());             
          retrycounter++;
          if (retrycounter<=10) {
                System.out.println("retry...");
              } else {
                System.out.println("Couldnt write battles after max tries");
                break; //allow completion even if error
              }
      }
    }
   
  }

    private void postResources() {
      if (m_standalone) return;
      System.out.println("Attempting to post resources...");
      int retrycounter = 0;
    
    while (retrycounter<=10) {  
    try {    
    URL url = new URL(m_appURL+"cgi-bin/writeresource.pl");
          HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
          urlConn.setRequestMethod("POST");
          urlConn.setDoInput(true);
          urlConn.setDoOutput(true);
          urlConn.setUseCaches(false);
          urlConn.setRequestProperty ("Content-Type",  "text/plain");
                      
       String paramString = constructResourcesString(m_resources);
       if (paramString.equals("")) paramString="NONE";
         
          BufferedOutputStream bout =new BufferedOutputStream(urlConn.getOutputStream());
          byte[] f = paramString.getBytes();
          bout.write(f);
          bout.flush();
          bout.close();

          BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
          StringBuffer sbuf = new StringBuffer();
          int c;
          while ((c=bin.read())!=-1)     
          {
              sbuf.append((char)c);
          }

          String response = sbuf.toString();			  
          bin.close();
          urlConn.disconnect();
                    
          
          if (response.equals("done")) {
              System.out.println("RESOURCES WRITTEN TO DB.");
              break;
          } else {
              System.out.println("RESOURCES NOT WRITTEN!");
          retrycounter++;
              
              if (retrycounter<=10) {
                System.out.println("retry...");
              } else {
                throw new Exception("EXCEEDED MAX RETRY in writing resources.  If this continues, contact admin@evr.example");
              }
          }
          
          
      } catch (Exception e) {
        System.out.println("RESOURCES NOT WRITTEN!");
        retrycounter++;
          if (retrycounter<=10) {
                System.out.println("retry...");
              } else {
                System.out.println("Couldnt write resources after max tries");
                break;
              }
      }
    }
  }

    private void postStars() {
    
    createStarFile();
    
  }

    private void postTurn(String turn, String version) {
      if (m_standalone) return;
    int retrycounter=0;
      while (retrycounter<=10) {  
    try {    
        URL url = new URL(m_appURL+"cgi-bin/writeturn.pl");
          HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
          urlConn.setRequestMethod("POST");
          urlConn.setDoInput(true);
          urlConn.setDoOutput(true);
          urlConn.setUseCaches(false);
          
                  
          urlConn.setRequestProperty ("Content-Type",  "text/plain");
          BufferedOutputStream bout =new BufferedOutputStream(urlConn.getOutputStream());
          

                    
          String turnandversion=turn+";"+version;
          byte[] f = turnandversion.getBytes();
          bout.write(f);
          bout.flush();
          bout.close();

          BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
          StringBuffer sbuf = new StringBuffer();
          int c;
          while ((c=bin.read())!=-1)     
          {
              sbuf.append((char)c);
          }

          String response = sbuf.toString();			  
          bin.close();
          urlConn.disconnect();
          
          if (response.equals("done")) {
              System.out.println("TURN WRITTEN TO DB.");
              m_turn=turn;
              m_version = version;
              isThisATurnEnd = true;
              break;
          } else {
              System.out.println("TURN NOT WRITTEN!");
          retrycounter++;
              
              if (retrycounter<=10) {
                System.out.println("retry...");
              } else {
                throw new Exception("EXCEEDED MAX RETRY in writing turn.  If this continues, contact admin@evr.example");
              }
          }
          
          
      } catch (Exception e) {
          
          fldStatus.setText(e.getMessage());             
          retrycounter++;
          if (retrycounter<=10) {
                System.out.println("retry...");
              } else {
                System.out.println("Couldnt write turn after max tries");
                break;
              }
          
      }
    }
  }

    public String replaceString(String str, String oldChars, String newChars) {
		String myOldMessage = str, myNewMessage = "";

		int theStartIndex = 0, theFoundIndex = 0;
		if (myOldMessage == null || myOldMessage.indexOf(oldChars)==-1) {
			return myOldMessage;
		}
  	while ((theFoundIndex = myOldMessage.indexOf(oldChars, theStartIndex)) != -1) {
			myNewMessage += myOldMessage.substring(theStartIndex, theFoundIndex);
			myNewMessage += newChars;
			theStartIndex = theFoundIndex + oldChars.length();
		}
		myNewMessage += myOldMessage.substring(theStartIndex);
		return myNewMessage;
	}

    private void restoreUserFromFile() {
    try {    
        //open backup file, read its hashtable, restore user and fleets
        String backupFile = this.tFldBackupFile.getText();
        File userFile = new File(m_appPath+"/"+backupFile);

            
        Hashtable main = new Hashtable();

                try {
                      FileInputStream fileInStream = new FileInputStream(userFile);
                      ObjectInputStream oin = new ObjectInputStream(fileInStream);
                      Object inobj = oin.readObject();

                      if(inobj != null && inobj instanceof Hashtable)
                      {
                          main = (Hashtable)inobj;
                      }

                      oin.close();
                      fileInStream.close();

                      } catch (Exception ioe) {
                        System.err.println("There was an error while trying to read the battle persistance file!");
                        System.err.println("Attempted File Path: " + userFile.getPath());
                        System.err.println();
                        ioe.printStackTrace();
                        this.fldStatus.setText("Error loading "+backupFile);
                        return;
                    }

                //user has correct turn?
                String userTurn = (String)main.get("TURN");
                if (!userTurn.equals(this.m_turn)) {
                  this.fldStatus.setText("User file "+backupFile+" is not current ("+userTurn+"). aborting...");
                  return;
                }

                EVRUser usr = (EVRUser)main.get("USER");
                writeUser(usr,"RESTORE");

                //get fleet table, write each
                Vector fleets = (Vector)main.get("FLEETS");
                Enumeration enumeration = fleets.elements();
                while (enumeration.hasMoreElements()) {
                  EVRFleet flt = (EVRFleet)enumeration.nextElement();
                  writeFleet(flt,"RESTORE");
                }

     
    } catch (Exception e) {
            System.out.println(e.getMessage());
            this.fldStatus.setText(e.getMessage());
          }
  }

    private boolean sameController(String faction1, String faction2) {
      if (faction1.equals("Admin") || faction2.equals("Admin")) return false;
      
      EVRUser user1 = getFactionLeader(faction1);
      EVRUser user2 = getFactionLeader(faction2);
      if (user1 == null || user2 == null) return false;
      //returns true if both factions have the same leader
      // AND that leader is a 'controller'
      
      String ldr1 = "";
      String ldr2 = "";
      
      if (user1.getAllegience().startsWith("Controller")) {
        ldr1 = user1.getUserName();
      } else {
        ldr1 = (String)(m_commands.get(user1.getUserName().toLowerCase()));
      }
      
      if (user2.getAllegience().startsWith("Controller")) {
        ldr2 = user2.getUserName();
      } else {
        ldr2 = (String)(m_commands.get(user2.getUserName().toLowerCase()));
      }
      
      if (ldr1 == null || ldr2 == null) return false;
      EVRUser leader1 = (EVRUser)m_users.get(ldr1.toLowerCase());
      EVRUser leader2 = (EVRUser)m_users.get(ldr2.toLowerCase());
      
      if (ldr1.equals(ldr2) && leader1.getAllegience().startsWith("Controller")) return true;
      
      return false;
    }


		/**
		 * Autosaves get a name from the current time in milliseconds and land in "savefiles", so
		 * they pile up, while a user save always overwrites the one evr.save. A write error is
		 * shown on the status line.
		 */
		private void saveState(boolean byUser)
    {
      Hashtable main = new Hashtable();
      main.put("FLEETS", getVisibleFleets());
      main.put("USERS", m_users);
      main.put("SPECS", m_specsTable);
      main.put("BATTLES", map.m_battles);
      main.put("RESOURCES", m_resources);
      // Turn and version travel as one string, e.g. turn "12" gives "12;14", so a loader must
      // split on ";".
      main.put("TURN", m_turn+";"+m_version);
      main.put("COMMANDS", m_commands);
      main.put("POLITICS", m_politics);
      main.put("OPINIONS", m_opinions);
      main.put("NICKNAMES", m_nicks);
      main.put("ROUTES", m_routes);

			String filenm = "";
      String filename = "";
			
			if (byUser)
			{
				filenm = "evr.save";
      	filename = m_appPath+"/"+filenm;
			} else
			{
				filenm = new Long(new Date().getTime()).toString()+".save";
				File saveDir = new File(m_appPath+"/savefiles");
				if (!saveDir.exists()) saveDir.mkdir();
				filename = m_appPath+"/savefiles/"+filenm;
			}

      try
      {
        FileOutputStream fileOutStream = new FileOutputStream(filename);
        ObjectOutputStream oon = new ObjectOutputStream( fileOutStream );
        oon.writeObject( main );
        oon.flush();
        oon.close();
        fileOutStream.close();
        System.out.println( "EVR Sim written to file : " + filename);
        // The autosave name is shown in the field so that this backup can be found again.
        if (!byUser) tFldBackupFile.setText(filenm);
      }
      catch (Exception ioe)
      {
        System.err.println("There was an error while trying to write the sim save file!");
        System.err.println();
        ioe.printStackTrace();
        fldStatus.setText("SAVE ERROR:  Contact support@evr.example");
      }
    }



    /**
     * Scrolls only when the fleet lies outside the visible area, then puts it at the centre: a
     * fleet at (1000,800) in a 400x300 pane gives a view position of (800,650).
     */
    protected void scrollMapToFleet()
    {
      Rectangle rect = map.getVisibleRect();
      if (!rect.contains(map.selectedFleet.getLocation().x, map.selectedFleet.getLocation().y))
      {
        mapPane.getViewport().setViewPosition( new Point( map.selectedFleet.getLocation().x - mapPane.getWidth()/2, map.selectedFleet.getLocation().y - mapPane.getHeight()/2 ) );
      }
    }



    /**
     * Returns "ERROR" only when the sync-table step throws, and then the tree and memory removal
     * are skipped.
     */
    protected String scuttleFleet(EVRFleet flt)
    {
      // remove from sync table
      try
      {
        System.out.println("Trying to scuttle fleet");
        if (m_syncTable.containsKey(flt.getID()))
        {
          System.out.println("About to scuttle fleet");
          // The fleet is erased while its ID is still in the sync table.
          eraseFleet(flt);
          m_syncTable.remove(flt.getID());
        }
      }
      catch(Exception e)
      {
        fldStatus.setText(e.getMessage());
        return "ERROR";
      }

      // remove from unit tree
      DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode) treeModel.getChild(unitNode, 0);
      for (int i=0; i<treeModel.getChildCount(typeNode); i++)
      {
        DefaultMutableTreeNode fleetNode = (DefaultMutableTreeNode) treeModel.getChild(typeNode, i);
        if (fleetNode.getUserObject().equals(flt))
        {
          treeModel.removeNodeFromParent(fleetNode);
          break;
        }
      }
      // delete from memory
      deleteMyFleet(flt);
      return "OK";
    }

    /**
     * Category index: 0 for own fleets, 1 for the same allegiance, 2 for a mutual alliance, 3 for
     * all others. This assumes the unit node has these four children in that order.
     */
    protected void selectFleet()
    {
      int nodeNum = 0;
      EVRFleet flt = map.selectedFleet;
      if (getMyFleets().contains(flt))
        nodeNum = 0;
      else if (flt.getAllegience().equalsIgnoreCase(m_user.getAllegience()))
        nodeNum = 1;
      else
      {
        String relationTo = getRelation(m_user.getAllegience(), flt.getAllegience() );
        String relationFrom = getRelation(flt.getAllegience(), m_user.getAllegience() );
        // Both directions must be "Ally"; a one-sided alliance falls into category 3.
        if (relationTo.equals("Ally") && relationFrom.equals("Ally") )
          nodeNum = 2;
        else
          nodeNum = 3;
      }
      
      DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode) treeModel.getChild(unitNode, nodeNum);
      for (int i=0; i<treeModel.getChildCount(typeNode); i++)
      {
        DefaultMutableTreeNode fleetNode = (DefaultMutableTreeNode) treeModel.getChild(typeNode, i);
        if (fleetNode.getUserObject().equals(flt))
        {
          unitTree.setSelectionPath( new TreePath(treeModel.getPathToRoot(fleetNode)) );
          unitTree.scrollPathToVisible( new TreePath(treeModel.getPathToRoot(fleetNode)) );
          break;
        }
      }
    }
    
    
    protected void showAdminMessagePanel(String faction)
    {
      String msg = (String)m_adminMessages.get(faction);
      // A faction with no stored message shows an empty text area.
      if (msg==null)
        msg="";
      msgMessage.setText(msg);
      msgPanel.setVisible(true);
    }



    protected void showAutoTradePanel()
    {
      aFldDetails.setText("");
      
      // The listener is detached while the list is rebuilt so that clearing and refilling it does
      // not fire selection events at this frame.
      aSteps.removeListSelectionListener(this);
      ((DefaultListModel)aSteps.getModel()).clear();
      
      // if Admin, check who's fleet we are talking about, and get that managers record
      EVRUser owner = null;
      if (m_user.getAllegience().equalsIgnoreCase("Admin") || (m_user.getAllegience().startsWith("Controller")))
      {
        String commander = map.selectedFleet.getCommander();
        // Users are keyed by lower-case name, so the commander is lowercased for the lookup.
        owner = (EVRUser)m_users.get(commander.toLowerCase());
      } else
        owner = m_user;
      
      // The comparison is case-sensitive, so editing is allowed only when the stored user name
      // matches the commander exactly.
      if (owner.getUserName().equals(map.selectedFleet.getCommander()))
      {
        aBtnAdd.setEnabled(true);
        aBtnClear.setEnabled(true);
        aBtnEditStep.setEnabled(true);
      } else
      {
        aBtnAdd.setEnabled(false);
        aBtnClear.setEnabled(false);
        aBtnEditStep.setEnabled(false);
      }
      
      String action = (String)aCbAction.getSelectedItem();
      if (action.equals("Travel"))
        aLblDetails.setText("Coord(XX,YY) or PLNT");
      else if (action.equals("Load"))
        aLblDetails.setText("Trade FLEET will load");
      else if (action.equals("Unload"))
        aLblDetails.setText("Trade FLEET will unload");
        
      aFldStep.setText(""+map.selectedFleet.getSpecialAmt());
      
      m_route = (Vector)m_routes.get(map.selectedFleet.getID());
      if (m_route==null)
        m_route = new Vector();
      for (int i=0; i<m_route.size(); i++)
      {
        Object step = m_route.elementAt(i);
        String item = "Undefined Step";
        if (step instanceof Point)
          item = i+":  Travel to coordinate - "+((Point)step).x+","+((Point)step).y;
        else if (step instanceof Integer)
        {
          // The sign of an Integer step picks the action: -25 lists as "Unload 25 trade pts", and
          // 0 or more as a load.
          int amount = ((Integer)step).intValue();
          if (amount < 0)
            item = i+":  Unload "+Math.abs(amount)+" trade pts";
          else
            item = i+":  Load "+Math.abs(amount)+" trade pts";
        }
        ((DefaultListModel)aSteps.getModel()).addElement( item );
      }
      
      aSteps.addListSelectionListener(this);
      
      pOkButton.setEnabled(true);
      aPanel.setVisible(true);
    }



    protected void showBattlePanel()
    {
      createBattleNodes();
      bBtnContinue.setEnabled(false);
      m_battleAction = "";
      m_battleActionStep = "";
      bFldSide.setText("E");
      bFldName.setText("CustomMission");
      bPanel.setVisible(true);
    }




    /**
     * Converts the tree-relative point to content-pane coordinates. The 30x15 label is centred on
     * the cursor (-15, -7) and raised a further 20 pixels.
     */
    private void showDrag(Point show )
    {
      // figure out the label to show
      String dragText = "";
      EVRUnit u = (EVRUnit) m_selectedNode.getUserObject();
      dragText = u.getType();
      lblDrag.setText( dragText );
      
      // calculates where to show it
      Point tloc = unitTree.getLocationOnScreen();
      Point loc = getContentPane().getLocationOnScreen();
      lblDrag.setBounds( (tloc.x - loc.x) + show.x-15, (tloc.y - loc.y)-20 + show.y-7, 30, 15 );
      // shows the label
      getLayeredPane().add( lblDrag, new Integer(100), 1);
      // changes the cursor to a hand cursor while dragging
      unitTree.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }
    
    
    
    protected void showEnemyFleetPanel(EVRFleet flt, Point pt)
    {
      // show location near where user right-clicked
      int dx = 0;
      int dy = 0;
      int buffer = 5;
      // A negative gap means the panel would run past the edge, so it is moved left or up by that
      // much, keeping 5 pixels clear. With a width of 800, a click at 700 and a 200-wide panel, dx
      // is -105 and x becomes 595. The panel is never moved right or down.
      dx = getContentPane().getWidth() - (pt.x + pnlEnemyFleet.getWidth() + buffer);
      dy = getContentPane().getHeight() - (pt.y + pnlEnemyFleet.getHeight() + buffer);
      if (dx>0) dx=0;
      if (dy>0) dy=0;
      pnlEnemyFleet.setBounds(pt.x+dx, pt.y+dy, pnlEnemyFleet.getWidth(), pnlEnemyFleet.getHeight());
      
      // set a color for our displayed name
      String allegience = flt.getAllegience();
      allegience = allegience.toLowerCase();
      Color baseColor;
      String abbrev = "";
      // The abbreviation stays empty for allegiances outside these four prefixes.
      if (allegience.startsWith("imperial"))
      {
        baseColor = Color.green;
        abbrev = replaceString(allegience,"imperial_","IM");
      }
      else if (allegience.startsWith("republic"))
      {
        baseColor = Color.red;
        abbrev = replaceString(allegience,"republic_","RP");
      }
      else if (allegience.startsWith("imperious"))
      {
        baseColor = new Color(0,255,128);
        abbrev = replaceString(allegience,"imperious_","IP");
      }
      else if (allegience.startsWith("rebellious"))
      {
        baseColor = new Color(255,0,255);
        abbrev = replaceString(allegience,"rebellious_","RB");
      }
      else
        baseColor = new Color(0,255,255);
        
      boolean unknown = false;
      // Unknown status and its blue colour apply only to fleets of another allegiance.
      if (!m_user.getAllegience().equalsIgnoreCase(flt.getAllegience()) && getUnknownFleets().contains(flt))
      {
        unknown = true;
        baseColor = new Color(0,0,255);
      }
      lblEnemyName.setForeground( baseColor );
      lblEnemyAllegience.setForeground( baseColor );
      
      
        // set fleet name
        String nm = flt.getName();
        // The "PERM:" prefix is stripped for display only.
        if (nm.startsWith("PERM:"))
          nm = nm.substring("PERM:".length());
        lblEnemyName.setText(nm);
      
        if (m_user.getAllegience().equalsIgnoreCase(flt.getAllegience()))
        {
          String commander = flt.getCommander();
          EVRUser usr = (EVRUser)m_users.get(commander.toLowerCase());
          lblEnemyAllegience.setText(usr.getRank()+" "+usr.getUserName() );
        }
        else if (m_user.getAllegience().equalsIgnoreCase("Admin"))
          lblEnemyAllegience.setText(flt.getAllegience());
        else if (!unknown)
        {
          // Nicknames are looked up by the allegiance as stored, without lowercasing.
          String nick = (String)m_nicks.get(flt.getAllegience());
          if (nick==null)
          {
            String relationTo = getRelation(m_user.getAllegience(), flt.getAllegience() );
            String relationFrom = getRelation(flt.getAllegience(), m_user.getAllegience() );
            // Rank and name are shown only when each side counts the other as Ally or NAP; the two
            // directions may differ.
            if ((relationTo.equals("Ally") || relationTo.equals("NAP")) && (relationFrom.equals("Ally") || relationFrom.equals("NAP")))
            {
              String commander = flt.getCommander();
              EVRUser usr = (EVRUser)m_users.get(commander.toLowerCase());
              nick=usr.getRank()+" "+usr.getUserName();
            
              nick=abbrev+" - "+nick;
            } else
            {
              nick=abbrev;
            }
          }
          else
            nick=abbrev+" - "+nick;
          lblEnemyAllegience.setText( nick );
        }
        else
          lblEnemyAllegience.setText("Unknown");
      
      // populate enemy summary area
      populateEnemySummaryArea(flt);
      pnlEnemyFleet.setVisible(true);
    }
    


    protected void showFleetEditPanel()
    {
      boolean newFleet = false;
      pNumFldEdit.setText("0");
      fldDeleteNum.setText("0");
      fldDeleteType.setText("");
      
      EVRFleet flt = map.selectedFleet;
      // With no fleet selected, the panel opens on a blank fleet for creation. That fleet is not
      // stored here.
      if (flt==null)
      {
        newFleet = true;
        flt = new EVRFleet();
      }
      fldName.setText( flt.getName() );
      cbUser.setSelectedItem( flt.getCommander() );
      // set or default location
      Point loc;
      // A new fleet starts at the last clicked screen point, converted to map coordinates.
      // Otherwise the location falls back to 0,0.
      if (newFleet && map.screenLoc!=null)
        loc = map.getRealPosition(map.screenLoc);
      else
        loc = flt.getLocation();
      if (loc!=null)
      {
        fldLocX.setText( ""+loc.x );
        fldLocY.setText( ""+loc.y );
      }
      else
      {
        fldLocX.setText( "0" );
        fldLocY.setText( "0" );
      }
      // set or default destination
      Point dest = flt.getDestination();
      if (dest!=null)
      {
        fldDestX.setText( ""+dest.x );
        fldDestY.setText( ""+dest.y );
      } else
      {
        fldDestX.setText( "0" );
        fldDestY.setText( "0" );
      }
      int maxSpd = getMaxSpeed(flt);
      lblMaxSpeedEdit.setText(""+maxSpd);
      // set current speed
      fldSpd.setText( ""+flt.getCurrentSpeed() );
      
      fldSpecialAmt.setText( ""+flt.getSpecialAmt() );
      fldSpecialAmt2.setText( ""+flt.getSpecialAmt2() );
      
      cbOrders.setSelectedItem( getOrderDescription(flt.getOrders()));
      if (flt.isInTransit())
        ckbTransit.setSelected(true);
      else
        ckbTransit.setSelected(false);
      if (flt.isDetected())
        ckbDetected.setSelected(true);
      else
        ckbDetected.setSelected(false);
      if (flt.isOutOfRange())
        ckbAdrift.setSelected(true);
      else
        ckbAdrift.setSelected(false);

      pnlFleetEdit.setVisible(true);
    }


	protected void showFleetPanel(EVRFleet flt, Point pt){
		m_inspectedAllegience = flt.getAllegience();
		lblStatus.setText("");
		// Allegiance is lower-cased before matching, so the abbreviation replaces the prefix, e.g.
		// "imperial_3" becomes "IM3". Unknown allegiances get cyan and no abbreviation.
		String allegience = flt.getAllegience().toLowerCase();
		String abbrev = "";
		Color baseColor;
		if(allegience.startsWith("imperial")){
			baseColor = Color.green;
			abbrev = replaceString(allegience, "imperial_", "IM");
		} else if(allegience.startsWith("republic")){
			baseColor = Color.red;
			abbrev = replaceString(allegience, "republic_", "RP");
		} else if(allegience.startsWith("imperious")){
			baseColor = new Color(0, 255, 128);
			abbrev = replaceString(allegience, "imperious_", "IP");
		} else if(allegience.startsWith("rebellious")){
			baseColor = new Color(255, 0, 255);
			abbrev = replaceString(allegience, "rebellious_", "RB");
		} else {
			baseColor = new Color(0, 255, 255);
		}
		lblName.setForeground(baseColor);
		lblCommander.setForeground(baseColor);


		int dx = 0;
		int dy = 0;
		int buffer = 5;

		// dx and dy are only ever zero or negative, so the panel is shifted left or up just enough
		// to keep it 5 px inside the content pane. With width 800, pt.x 700 and panel width 200,
		// dx = 800 - 905 = -105 and the panel starts at x = 595.
		dx = getContentPane().getWidth() - (pt.x + pnlFleet.getWidth() + buffer);
		dy = getContentPane().getHeight() - (pt.y + pnlFleet.getHeight() + buffer);

		if(dx > 0) dx = 0;
		if(dy > 0) dy = 0;

		pnlFleet.setBounds(pt.x + dx, pt.y + dy, pnlFleet.getWidth(), pnlFleet.getHeight());
		String nm = flt.getName();
		// The "PERM:" prefix is stripped for display only; the fleet keeps its name.
		if(nm.startsWith("PERM:"))
			nm = nm.substring("PERM:".length());

		lblName.setText(nm);
		
		// Users are keyed by lower-cased name. An unknown commander leaves the rank empty, so the
		// label begins with a space.
		EVRUser fltOwner = (EVRUser) m_users.get(flt.getCommander().toLowerCase());
		String rank = "";
		if(fltOwner != null){
			rank = fltOwner.getRank();
		}
		
		String cmdr = rank + " " + flt.getCommander();
		
		if(m_user.getAllegience().equalsIgnoreCase("ADMIN")){
			cmdr = abbrev + " - " + cmdr;
		}

		lblCommander.setText(cmdr);
		int maxSpd = getMaxSpeed(flt);
		// Orders "1" always lock the slider and cap the speed at 1, or at 0 when the fleet cannot
		// move. Other orders cap the speed at the fleet's maximum and lock the slider only when
		// that maximum is 0.
		if(flt.getOrders().equalsIgnoreCase(EVRConstants.O_PATROL)){
			if(maxSpd < 1){
				if(flt.getCurrentSpeed() != 0){
					flt.setCurrentSpeed(0);
				}
				sldLightspeed.setEnabled(false);
				sldLightspeed.setValue(0);
			} else {
				sldLightspeed.setEnabled(false);
				if(flt.getCurrentSpeed() > 1){
					flt.setCurrentSpeed(1);
				}
				sldLightspeed.setValue(flt.getCurrentSpeed());
			}
		} else {
			if(maxSpd == 0){
				if(flt.getCurrentSpeed() != 0){
					flt.setCurrentSpeed(0);
				}
				sldLightspeed.setValue(flt.getCurrentSpeed());
				sldLightspeed.setEnabled(false);
			} else {
				sldLightspeed.setEnabled(true);
				if(flt.getCurrentSpeed() > maxSpd){
					flt.setCurrentSpeed(maxSpd);
				}
				sldLightspeed.setValue(flt.getCurrentSpeed());
			}
		}
		fCbOrders.setSelectedItem(getOrderDescription(flt.getOrders()));

		String text = "";
		int spd = flt.getCurrentSpeed();
		if(spd >= 1){
			Point loc = flt.getLocation();
			Point dest = flt.getDestination();
			// Distance counts the larger of the two axis gaps, so diagonal steps cost the same as
			// straight ones: (2,3) to (7,5) gives 5.
			int dist = Math.max(Math.abs(loc.x - dest.x), Math.abs(loc.y - dest.y));
			double time = (double)dist / (double)flt.getCurrentSpeed();

			// Locale.US keeps '.' as the decimal mark so the formatted text can go back through
			// Double.parseDouble; the commas removed next are US grouping separators, which appear
			// from 1,000.0 up and would make the parse fail.
			NumberFormat nf = NumberFormat.getInstance(Locale.US);
			nf.setMaximumFractionDigits(1);
			nf.setMinimumFractionDigits(1);
			nf.setMinimumIntegerDigits(1);
			text = nf.format(time);
			text = replaceString(text, ",", "");

			// Rounds the ETA up to one decimal. The formatter may round down, so 0.1 is added back
			// when that happened: 10 squares at speed 3 is 3.333, formatted as 3.3, shown as 3.4h;
			// 5 at speed 3 is 1.667, shown as 1.7h.
			double result = Double.parseDouble(text);
			if(result < time) result += 0.1;
			text = nf.format(result) + "h";
		} else {
			text = "-.-h";
		}

		lblETA.setText("" + text);
		lblSpd.setText("" + flt.getCurrentSpeed());

		// Changes are allowed for the commander, an admin, or a Controller whose subordinate
		// commands the fleet. A fleet in transit is locked for everyone.
		if( !(flt.getCommander().equalsIgnoreCase(m_user.getUserName()) || m_user.getAllegience().equalsIgnoreCase("admin")  ||
				(m_user.getAllegience().startsWith("Controller") && thisIsASubordinate(m_user.getUserName(), flt.getCommander()))
		 ) || flt.isInTransit()){
			btnFleetDelete.setEnabled(false);
			btnFleetSplit.setEnabled(false);
			fldOfficer.setEnabled(false);
			btnFleetTransfer.setEnabled(false);
			sldLightspeed.setEnabled(false);
			fCbOrders.setEnabled(false);
		} else {
			//allow changes
			btnFleetSplit.setEnabled(true);
			fldOfficer.setEnabled(true);
			btnFleetTransfer.setEnabled(true);
			// Only an empty fleet can be deleted.
			if(flt.getUnits().size() == 0){
				btnFleetDelete.setEnabled(true);
			} else {
				btnFleetDelete.setEnabled(false);
			}
			if(determineFleetType(flt) == 6){
				//no orders possible
				fCbOrders.setEnabled(false);

			} else {
				fCbOrders.setEnabled(true);
			}
		}

		// These checks run after the permission block and can only disable controls or set the
		// status text, so planets, adrift fleets and in-transit reinforcements stay locked even
		// for their owner.
		if(determineFleetType(flt) == 0){
			//planet - cannot change orders
			fCbOrders.setSelectedItem("Planet");
			fCbOrders.setEnabled(false);

			lblStatus.setText("Loyalty:  " + flt.getSpecialAmt());
		}
		if(flt.isOutOfRange()){
			fCbOrders.setEnabled(false);
			if(flt.getOrders().equals(EVRConstants.O_ADRIFT1)){
				lblStatus.setText("ADRIFT for ONE turn!!");

			} else if(flt.getOrders().equals(EVRConstants.O_ADRIFT2)){
				lblStatus.setText("ADRIFT for TWO turns!!");
			}
		}
		if(flt.getOrders().equals(EVRConstants.O_INCOMING)){  //in transit
			fCbOrders.setEnabled(false);
			btnFleetSplit.setEnabled(false);
			int vpsLeft = flt.getSpecialAmt();
			int capacity = flt.getSpecialAmt2();

			String sETA = "";
			double eta = 0.0d;
			if(capacity == 0){
				sETA = "??";
			} else {
				// Rounds up to whole turns: 10/3 = 3.33 rounds to 3, which is below 3.33, so 4 is
				// shown; 7/2 = 3.5 rounds to 4 and stays 4. Zero capacity shows "??" instead.
				eta = (double)vpsLeft / (double)capacity;
				int iETA = new Long(Math.round(eta)).intValue();
				if(iETA < eta){
					iETA++;
				}
				sETA = "" + iETA;
			}
			lblStatus.setText("Arrives in " + sETA + " turns");
		}

		populateSummaryArea(flt);

		pnlFleet.setVisible(true);
		showAdminMessagePanel(m_inspectedAllegience);
	}

	protected void showLeaderPanel(){
		ldrFldLeader.setText("");
		ldrPanel.setVisible(true);
		EVRUser leader = new EVRUser();

		// Admins and Controllers inspect the selected fleet's commander. They fall back to
		// themselves when no fleet is selected or the commander is unknown.
		if(m_user.getAllegience().equals("Admin") || m_user.getAllegience().startsWith("Controller")){
			if(map.selectedFleet != null){
				String selLeader = map.selectedFleet.getCommander();
				leader = (EVRUser) m_users.get(selLeader.toLowerCase());
				if(leader == null){leader = m_user;}
			} else {
				leader = m_user;
			}
		} else {
			leader = m_user;
		}

		String sub = (String)ldrCbSubordinate.getSelectedItem();
		if(sub != null){
			String ldr = (String)m_commands.get(sub.toLowerCase());

			EVRUser uLeader = (EVRUser)m_users.get(ldr.toLowerCase());

			ldrFldLeader.setText(uLeader.getUserName());
			String rank = ((EVRUser)m_users.get(sub.toLowerCase())).getRank();
			Integer rankValue = (Integer)m_ranksTable.get(rank.toLowerCase());
			// Rank items have the form "RANK - value", with the rank upper-cased.
			ldrCbRanks.setSelectedItem(rank.toUpperCase(Locale.US) + " - " + rankValue.intValue());
		}
		String allegience = leader.getAllegience();
		String nick = (String)m_nicks.get(allegience);
		if(nick == null){
			nick = "";
		}

		ldrFldNickname.setText(nick);
		ldrFldRealname.setText(allegience);
		ldrCbFaction.setSelectedIndex(0);

		if(thisIsFactionLeader(leader) || leader.getAllegience().equals("Admin")){
			ldrBtnNameSave.setEnabled(true);
			ldrBtnRelationSave.setEnabled(true);

			// Only an admin may edit opinions. A faction leader may only rename the faction and
			// set relations.
			if(leader.getAllegience().equals("Admin")){
				ldrBtnOpinionSave.setEnabled(true);
				ldrFldOpinion.setEditable(true);
			} else {
				ldrBtnOpinionSave.setEnabled(false);
				ldrFldOpinion.setEditable(false);
			}
		} else {
			ldrBtnNameSave.setEnabled(false);
			ldrBtnRelationSave.setEnabled(false);
		}

 		String oOpinion = (String)m_opinions.get(leader.getAllegience());
 		if(oOpinion != null){
 			ldrFldOpinion.setText(oOpinion);
 		} else {
 			// A faction with no stored opinion shows 0.
 			ldrFldOpinion.setText("0");
 		}
	}

	//**************************************************************************************************************************
	//***** MESSAGE BOARD SECTION ********************************************************************************************
	//**************************************************************************************************************************

	protected void showMessageBoard(){
		Vector factionItems = new Vector();
		Vector factionNames = new Vector();
		Enumeration enumeration = m_users.elements();
		while(enumeration.hasMoreElements()){
			EVRUser user = (EVRUser)enumeration.nextElement();
			String allegience = user.getAllegience();

			// Factions called "none" or ending in "N" never appear, and each allegiance is listed
			// once.
			if(factionNames.contains(allegience) || allegience.equalsIgnoreCase("none") || allegience.endsWith("N")){
				//already listed or excluded... ignore this user...
			} else {
				String nick = (String)m_nicks.get(allegience);
				if(nick == null){nick = "";}
				EVRUser ldr = getFactionLeader(allegience);
				// A faction without a leader is listed under its plain name.
				if(ldr == null){
					factionItems.addElement(allegience);
					factionNames.addElement(allegience);
					continue;
				}
				String item = "";
				String abbrev = "";
				if(allegience.startsWith("Imperial")){
					abbrev = replaceString(allegience, "Imperial_", "IM");
				} else if(allegience.startsWith("Republic")){
					abbrev = replaceString(allegience, "Republic_", "RP");
				} else if(allegience.startsWith("Imperious")){
					abbrev = replaceString(allegience, "Imperious_", "IP");
				} else if(allegience.startsWith("Rebellious")){
					abbrev = replaceString(allegience, "Rebellious_", "RB");
				} else {
					abbrev = allegience;
				}
				item = abbrev + " (" + ldr.getUserName() + ")";

				if(nick.equals("")){
					item = abbrev + "  (" + ldr.getUserName() + ")";
				} else {
					item = abbrev + " - " + nick + "  (" + ldr.getUserName() + ")";
				}

				// Insertion keeps the display items in ascending string order. Each name is
				// inserted at the same index as its item.
				boolean inserted = false;
				for(int i = 0; i < factionItems.size(); i++){
					String firstItem = (String)factionItems.elementAt(i);
					if(item.compareTo(firstItem) < 0){
						//insert here
						factionItems.insertElementAt(item, i);
						factionNames.insertElementAt(allegience, i);
						inserted = true;
						break;
					}
				}
				if(!inserted){
					factionItems.addElement(item);
					factionNames.addElement(allegience);
				}
			}
		}

		Vector allianceNames = new Vector();
		for(int i = 0; i < factionNames.size(); i++){
			String allegience = (String)factionNames.elementAt(i);
			// Alliance boards need "Ally" in both directions. Admins get every faction.
			if(m_user.getAllegience().equalsIgnoreCase("admin") ||
					(
						getRelation(m_user.getAllegience(), allegience).equals("Ally") &&
						getRelation(allegience, m_user.getAllegience()).equals("Ally")	)
			){
				//admins see all...
				allianceNames.addElement(factionNames.elementAt(i));
			}
		}

		msgboard = new EVRMessageBoard(factionItems, factionNames, allianceNames, m_user.getAllegience(), m_user.getUserName(), m_appURL);
		// Centres the 505x460 board on the screen.
		msgboard.setBounds(new Rectangle((Toolkit.getDefaultToolkit().getScreenSize().width - 505) / 2, (Toolkit.getDefaultToolkit().getScreenSize().height - 460) / 2, 505, 460));
		msgboard.setVisible(true);
	}

	//**************************************************************************************************************************
	//***** DETAIL PANEL ADDITIONS ********************************************************************************************
	//**************************************************************************************************************************

	protected void showMissionPanel(){
		mFldSide.setText("");
		mFldWhere.setText("");
		mFldType.setText("");
		mFldNum.setText("");

		populateMissionSummaryArea();

		mPanel.setVisible(true);
	}

	protected void showReinforcementPanel(){
		purchaseTargets = new Vector();
		pBuyButton.setEnabled(false);
		pBtnEditReinforcement.setEnabled(false);
		pNumFld.setText("1");
		pTransferVPFld.setText("");
		pTransferAmtFld.setText("0");
		editCapacityFld.setText("");
		editLeftFld.setText("");
		// The listener is detached while the list is cleared and refilled, so rebuilding fires no
		// selection events; it is attached again once the list is filled.
		toList.removeListSelectionListener(this);
		((DefaultListModel)toList.getModel()).clear();

		EVRUser owner = null;
		// Admins and Controllers buy on behalf of the selected fleet's commander, so a fleet must
		// be selected here.
		if(m_user.getAllegience().equalsIgnoreCase("Admin") || m_user.getAllegience().startsWith("Controller")){
			String commander = map.selectedFleet.getCommander();
			owner = (EVRUser)m_users.get(commander.toLowerCase());
		} else {
			owner = m_user;
		}

		pAvailableFld.setText("" + owner.getVictoryPts());

		String type = (String)pClassCb.getSelectedItem();
		// Troops have a fixed cost of 1 and no spec entry.
		if(!type.equals("TROOPS (100)")){
			EVRSpecs specs = getSpec(type);
			pCostFld.setText(new Integer(specs.vpPts).toString());
		} else {
			pCostFld.setText("1");
		}

		//add in all arriving reinforcements sharing the same location
		Point loc = map.selectedFleet.getLocation();
		Vector fleets = getAlliedFleets();
		Enumeration enumeration = fleets.elements();
		int usedCapacity = 0;
		while(enumeration.hasMoreElements()){
			EVRFleet flt = (EVRFleet)enumeration.nextElement();
			// Plain users count every allied reinforcement. Admins and Controllers count only
			// those of the selected fleet's allegiance.
			if(!m_user.getAllegience().equalsIgnoreCase("ADMIN") && !m_user.getAllegience().startsWith("Controller") ){

			} else {
				if(!map.selectedFleet.getAllegience().equals(flt.getAllegience())){
					continue;
				}
			}

			Point reinfLoc = flt.getLocation();
			// Only reinforcements under way (orders "18") at this exact square use up production
			// capacity.
			if(flt.getOrders().equals(EVRConstants.O_INCOMING) && loc.x == reinfLoc.x && loc.y == reinfLoc.y){
				purchaseTargets.addElement(flt);
				((DefaultListModel)toList.getModel()).addElement(flt.getName());
				usedCapacity += flt.getSpecialAmt2();  //capacity
			}
		}
		toList.addListSelectionListener(this);

		// A negative value means reinforcements already booked exceed this site's capacity. It is
		// shown in red and the capacity field falls back to 0.
		int avail = getProductionCapacity(map.selectedFleet) - usedCapacity;
		pAvailableCapFld.setText(""+avail);
		if(avail < 0){
			pAvailableCapFld.setForeground(Color.red);
		} else {
			pAvailableCapFld.setForeground(Color.darkGray);
		}

		if(avail >= 0){
			pCapacityFld.setText(pAvailableCapFld.getText());
		} else {
			pCapacityFld.setText("0");
		}


		String locName = "";
		if(map.selectedFleet.getOrders().equals(EVRConstants.O_PLANET)){
			//planetary site is purchasing...
			Enumeration locEnum = map.selectedFleet.getUnits().elements();
			while(locEnum.hasMoreElements()){
				EVRUnit locUnit = (EVRUnit)locEnum.nextElement();
				if(locUnit.getType().equals("PLNT")){
					String name = locUnit.getName();
					if(name.startsWith("PERM:")){
						name = name.substring("PERM:".length());
					}
					locName = name + " (" + locUnit.getSpecialAmt() + ")";
				}
			}
		} else {
			//yard in space purchasing...
			Enumeration locEnum = map.selectedFleet.getUnits().elements();
			while(locEnum.hasMoreElements()){
				EVRUnit locUnit = (EVRUnit)locEnum.nextElement();
				if(locUnit.getType().equals("IFRT") || locUnit.getType().equals("RFRT")){
					String name = locUnit.getName();
					if(name.startsWith("PERM:")){
						name = name.substring("PERM:".length());
					}
					locName = name + " (" + locUnit.getSpecialAmt() + ")";
				}
			}
		}

		if(type.equals("ARMY")){
			if(isAFriendlyPlanetLocation(map.selectedFleet, false)){
				pBuyButton.setEnabled(true);
			} else {
				pBuyButton.setEnabled(false);
			}
		} else if(type.equals("TROOPS (100)")){
			if(isAFriendlyPlanetLocation(map.selectedFleet, false) || isAFriendlyFortLocation(map.selectedFleet)){
				pBuyButton.setEnabled(true);
			} else {
				pBuyButton.setEnabled(false);
			}
		} else if(
			type.equals("SHPYD") ||
			type.equals("PSHLD") ||
			type.equals("RFNRY") ||
			type.equals("ION")
		){
			if(isAOwnedPlanetLocation(map.selectedFleet)){
				pBuyButton.setEnabled(true);
			} else {
				pBuyButton.setEnabled(false);
			}
		} else if(type.equals("ABASE")){
			if(isAHarvestLocation(map.selectedFleet.getLocation())){
				pBuyButton.setEnabled(true);
			} else {
				pBuyButton.setEnabled(false);
			}
		} else if(type.equals("DEPOT")){
			if(isAPlanetLocation(map.selectedFleet)){
				pBuyButton.setEnabled(false);
			} else {
				pBuyButton.setEnabled(true);
			}
		} else {
			pBuyButton.setEnabled(true);
		}

		// For admins and Controllers this result replaces the location checks above. The unit
		// spec's allegiance must contain the owner's faction prefix (the part before the first
		// '_', e.g. "imperial" from "Imperial_2") or be "all".
		if(m_user.getAllegience().equalsIgnoreCase("Admin") || m_user.getAllegience().startsWith("Controller")){
			if(	type.equals("TROOPS (100)")	){
				//always ok - admin can make whatever he wants...
			} else {
				String myalleg = owner.getAllegience().toLowerCase();
				StringTokenizer st = new StringTokenizer(myalleg, "_");
				myalleg = st.nextToken();

				EVRSpecs s = getSpec(type);
				String salleg = s.allegience.toLowerCase();
				if(salleg.indexOf(myalleg) == -1 && !salleg.equalsIgnoreCase("all")){
					//no match with allowed allegience...
					pBuyButton.setEnabled(false);
				} else {
					pBuyButton.setEnabled(true);
				}
			}
		}

		toLocationLbl.setText(locName);

		pOkButton.setEnabled(true);

		if(pShowFleet){
			//show fleet specs
			populateSpecsArea(map.selectedFleet);
		}
		purchasePanel.setVisible(true);
	}

	protected void showReportPanel(){
		rptFldUser.setText(m_user.getUserName());
		rptFldTeam.setText(m_user.getAllegience());
		// Only admins and Controllers may report on a team other than their own.
		if(!m_user.getAllegience().equalsIgnoreCase("ADMIN") && !m_user.getAllegience().startsWith("Controller")){
			rptFldTeam.setEditable(false);
		} else {
			rptFldTeam.setEditable(true);
		}

		// The leader board is only shown to an admin.
		if(m_user.getAllegience().equalsIgnoreCase("Admin")){
			rptBtnLeaderBoard.setEnabled(true);
			rptBtnLeaderBoard.setVisible(true);
		} else {
			rptBtnLeaderBoard.setEnabled(false);
			rptBtnLeaderBoard.setVisible(false);
		}

		rptPanel.setVisible(true);
	}

    protected void showResourcePanel() 
    {
        rCkbNewResource.setSelected(false);
        rCkbDeleteResource.setSelected(false);
        
        rCkbNewStar.setSelected(false);
        rCkbDeleteStar.setSelected(false);
        
        Point loc = null;
        
        if (map.screenLoc != null)
        {
            //set resource fields to clicked location and deposit
            loc = map.getRealPosition(map.screenLoc);
            rFldX.setText(""+loc.x);
            rFldY.setText(""+loc.y);
            String sLoc = "("+loc.x+","+loc.y+")";
            // Resource deposits are keyed by real map position as "(x,y)", e.g. "(12,7)", and each
            // holds an Integer under "AMOUNT".
            Hashtable res = (Hashtable) m_resources.get(sLoc);
            if (res!=null)
            {
                int amt = ((Integer) res.get("AMOUNT")).intValue();
                rFldAmt.setText(""+amt);
            }
            else
            {
                rFldAmt.setText("0");
            }
        }
        else  //set fields to x=0,y=0,amt=0 if no location is selected
        {
            loc = new Point();
            
            rFldX.setText(""+loc.x);
            rFldY.setText(""+loc.y);
            rFldAmt.setText("0");
            
        }
        
        // The star fields always mirror the resource position, which is (0,0) when no map location
        // is selected.
        rStarFldX.setText(""+loc.x);
        rStarFldY.setText(""+loc.y);
        
        rPanel.setVisible(true);
    }
    
    
    protected void showShipEditPanel() 
    {
        //clear numFld for deleting ships
        sNumFldEdit.setText("0");
        fldDeleteCraft.setText("");
        fldDeleteCraftNum.setText("0");

        //fill panel fields from the selected unit
        EVRUnit u = (EVRUnit) m_selectedObject;
        sFldName.setText(u.getName());
        if (u.isDetected()==true)
        {
            ckbShipDetected.setSelected(true);
        }
        else
        {
            ckbShipDetected.setSelected(false);
        }
        
        if (u.isSupplied()==true)
        {
            ckbShipSupplied.setSelected(true);
        }
        else
        {
            ckbShipSupplied.setSelected(false);
        }
        
        if (u.isUnderSeige()==true)
        {
            ckbShipUnderSeige.setSelected(true);
        }
        else
        {
            ckbShipUnderSeige.setSelected(false);
        }
        
        sFldLoad.setText(""+u.getLoad());
        sFldCargoLoad.setText(""+u.getCargoLoad());
        sFldTroopLoad.setText(""+u.getTroopLoad());
        sFldSpecialAmt.setText(""+u.getSpecialAmt());
        sFldSpecialMsg.setText(u.getSpecialMsg());
        
        pnlShipEdit.setVisible(true);
    }
    
    protected void showTroopPanel()
    {
        // Both transfer buttons start disabled on every call and stay so when the panel is not
        // shown.
        troopToPlanetButton.setEnabled(false);
        troopFromPlanetButton.setEnabled(false);
        Object obj = m_selectedObject;
        if (!(obj instanceof EVRUnit))
        {
            return;
        }
        if (!  map.selectedFleet.getOrders().equals(EVRConstants.O_INCOMING)) 
        {
          // Only the fleet's own faction, an Admin, or a Controller over the fleet's commander may
          // open the transfer panel.
          if (map.selectedFleet.getAllegience().equals(m_user.getAllegience())||(m_user.getAllegience().equalsIgnoreCase("Admin")) || ((m_user.getAllegience().startsWith("Controller")&&thisIsASubordinate(m_user.getUserName(),map.selectedFleet.getCommander())))) {
        
                    EVRUnit unit = (EVRUnit) m_selectedObject;
                    EVRSpecs specs = getSpec(unit.getType());
                    // The current troop count is shown only to the unit's commander, an Admin, or
                    // a Controller over that commander.
                    if (unit.getFleet().getCommander().equalsIgnoreCase(m_user.getUserName() )||(m_user.getAllegience().equalsIgnoreCase("Admin"))||(m_user.getAllegience().startsWith("Controller")&&thisIsASubordinate(m_user.getUserName(),unit.getFleet().getCommander()))) {
                        troopShipNameLbl.setText("Current TRP: "+unit.getTroopLoad()+"/"+specs.troopCapacity);
                    } else {
                        troopShipNameLbl.setText("");
                    }
                    troopNumFld.setText("0");
                    // The listener is detached while the list is cleared and refilled so those
                    // model changes reach this frame as no selection events; it is attached again
                    // once the list matches troopTargets.
                    troopToList.removeListSelectionListener(this);  //stop listener
                    ((DefaultListModel)troopToList.getModel()).clear();
                    troopTargets=new Vector();  //clear vector thing

                    //go through all fleets and list units at the selected fleet's location that troops can be transferred to
                    Vector fleets = getAllFleets();
                    Enumeration enumeration = fleets.elements();
                    // Targets must be at exactly the same map location as the source unit's fleet;
                    // fleets in transit are skipped even if their position matches.
                    Point sloc = unit.getFleet().getLocation();

                    boolean canBuy=false;
                    while (enumeration.hasMoreElements())
                    {
                            EVRFleet flt = (EVRFleet) enumeration.nextElement();
                            if (flt.getOrders().equals(EVRConstants.O_INCOMING)) {
                                continue;
                            }
                            if (flt.isInTransit()) {
                                continue;
                            }

                            Point loc = flt.getLocation();
                            if (sloc.x==loc.x && sloc.y==loc.y ) //if fleet is at the same location
                            {

                                    Enumeration shp = flt.getUnits().elements();  //for each ships on fleet
                                    String name="";
                                    while (shp.hasMoreElements()) 
                                    {
                                            EVRUnit s = (EVRUnit) shp.nextElement();
                                            EVRSpecs spcs = getSpec(s.getType());
                                            // Units with zero troop capacity are never listed, so
                                            // they can never receive troops.
                                            if (spcs.troopCapacity>0) { //only units with troop capacity can take troops
                                                    if (s.getType().equalsIgnoreCase("PLNT")) {
                                                            // Planets of the same faction show their troop load;
                                                            // planets of other factions are listed without it.
                                                            if (flt.getAllegience().equalsIgnoreCase(unit.getFleet().getAllegience())) {

                                                                    String shipName = s.getName();
                                                                    // The "PERM:" prefix is dropped only from the
                                                                    // displayed name; the unit itself is stored
                                                                    // unchanged in troopTargets.
                                                                    if (shipName.startsWith("PERM:"))
                                                                    {
                                                                            shipName=shipName.substring("PERM:".length());
                                                                    }
                                                                    name=s.getType()+" "+shipName;
                                                                    troopTargets.addElement(s);
                                                                    ((DefaultListModel)troopToList.getModel()).addElement(name+" TRP: "+s.getTroopLoad()+"/"+spcs.troopCapacity);
                                                            } else {
                                                                    String shipName = s.getName();
                                                                    if (shipName.startsWith("PERM:"))
                                                                    {
                                                                            shipName=shipName.substring("PERM:".length());
                                                                    }
                                                                    name=s.getType()+" "+shipName;
                                                                    troopTargets.addElement(s);
                                                                    ((DefaultListModel)troopToList.getModel()).addElement(name+" (NON FACTION PLANET)");
                                                            }

                                                    } else 
                                                    {
                                                            // Non-planet units are offered only when their fleet
                                                            // has the same commander as the source fleet, which
                                                            // includes the source fleet itself.
                                                            if (flt.getCommander().equalsIgnoreCase(unit.getFleet().getCommander())) 
                                                            {
                                                                    String shipName = s.getName();
                                                                    if (shipName.startsWith("PERM:"))
                                                                    {
                                                                            shipName=shipName.substring("PERM:".length());
                                                                    }
                                                                    name=s.getType()+" "+shipName;
                                                                    troopTargets.addElement(s);
                                                                    ((DefaultListModel)troopToList.getModel()).addElement(name+" TRP: "+s.getTroopLoad()+"/"+spcs.troopCapacity);
                                                            }
                                                    }
                                            }
                                    }
                            }
                    }
                    troopToList.addListSelectionListener(this);
                    //and lastly show trasfter panel
                    troopPanel.setVisible(true);
                    return;
          }
        }
    }
    
    protected void showTurnPanel()
    {
        tFldTurn.setText(m_turn);
        tFldVersion.setText(m_version);
        tPanel.setVisible(true);
    }
    
    protected void showUserPanel()
    {
        uCkbNewUser.setSelected(false);
        uCkbDeleteUser.setSelected(false);
        uPanel.setVisible(true);
    }
    
    public void stateChanged(ChangeEvent evt) 
    {

        if (map.selectedFleet!=null)
        {
            int newSpeed = ((JSlider)evt.getSource()).getValue();
            // Slider values above the fleet's maximum speed are ignored, so speed and labels keep
            // their last accepted value; the map is still repainted.
            if (newSpeed != map.selectedFleet.getCurrentSpeed()&&newSpeed<=getMaxSpeed(map.selectedFleet)) 
            {

            map.selectedFleet.setCurrentSpeed(newSpeed);
            // Change the ETA
            String text = "";
            // A speed of 0 would divide by zero, so a placeholder ETA is shown instead.
            if (map.selectedFleet.getCurrentSpeed() >= 1) 
            {
                    Point loc = map.selectedFleet.getLocation();
                    Point dest = map.selectedFleet.getDestination();
                    // Distance is the larger of the x and y offsets, so a diagonal step costs the
                    // same as a straight one, e.g. from (2,3) to (12,7) is 10.
                    int dist = Math.max(Math.abs(loc.x - dest.x), Math.abs(loc.y - dest.y));
                    double time = (double) dist / (double) map.selectedFleet.getCurrentSpeed();
                    NumberFormat nf = NumberFormat.getInstance(Locale.US);
                    nf.setMaximumFractionDigits(1);
                    nf.setMinimumFractionDigits(1);
                    nf.setMinimumIntegerDigits(1);
                    text = nf.format(time);
                    text = replaceString(text, ",", "");
                    // The US format inserts grouping commas above 999 (e.g. "1,234.5"), which
                    // parseDouble rejects, so they are removed first.
                    double result = Double.parseDouble(text);
                    // Rounds the ETA up to the next tenth rather than to the nearest, e.g. 10 / 3
                    // = 3.333 formats as "3.3", which is below the true time, so it shows as
                    // "3.4h".
                    if (result < time) result += .1;
                    text = nf.format(result) + "h";
                    } 
            else 
            {
                text = "-.-h";
            }
            lblSpd.setText("" + newSpeed);
            lblETA.setText("" + text);
            }
            map.repaint();
        }
    }
    
    private void stepThroughArmyBattle()
    {
    	//attacker step: collect selected ARMY/PLNT units, then ask for defenders
    	//defender step: collect selected ARMY/PLNT units, then perform the army battle
    	
        if (m_battleActionStep.equals("ATTACKER"))
        {
        	m_attackers = new Vector();
            Object [] nodes = getSelectedBattleObjects();
            // Selecting a fleet and also one of its units adds that unit twice.
            for (int i=0;i<nodes.length;i++)
            {
            	DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[i];
	        	Object object = node.getUserObject();
	    		
	        	if (object instanceof EVRFleet)
	            {
	        		EVRFleet fleet = (EVRFleet) object;
	        		// Selecting a whole fleet contributes its ARMY and PLNT units only for fleet
	        		// types 6 or 0; a directly selected unit is taken by its type alone.
	        		if (determineFleetType(fleet)==6 || determineFleetType(fleet)==0)
	        		{
	        			Enumeration enumeration = fleet.getUnits().elements();
	        			while (enumeration.hasMoreElements())
	        			{
	        				EVRUnit u = (EVRUnit) enumeration.nextElement();
	        				if (u.getType().equals("ARMY") ||u.getType().equals("PLNT"))
	        				{
	        					m_attackers.addElement(u);
	        				}
	        			}
	        		}
	            }
	        	else if (object instanceof EVRUnit)
	        	{
	        		EVRUnit unit = (EVRUnit) object;
	        		if (unit.getType().equals("ARMY") ||unit.getType().equals("PLNT"))
    				{
    					m_attackers.addElement(unit);
    				}
	        	}
            }
            bInstructions.setText("Select all defending armies then hit NEXT...\n");
            m_battleActionStep ="DEFENDER";
            return;
        }
        if (m_battleActionStep.equals("DEFENDER"))
        {
        	m_defenders = new Vector();
            Object [] nodes = getSelectedBattleObjects();
            for (int i=0;i<nodes.length;i++)
            {
            	DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[i];
	        	Object object = node.getUserObject();
	    		
	        	if (object instanceof EVRFleet)
	            {
	        		EVRFleet fleet = (EVRFleet) object;
	        		if (determineFleetType(fleet)==6 || determineFleetType(fleet)==0)
	        		{
	        			Enumeration enumeration = fleet.getUnits().elements();
	        			while (enumeration.hasMoreElements())
	        			{
	        				EVRUnit u = (EVRUnit) enumeration.nextElement();
	        				if (u.getType().equals("ARMY") ||u.getType().equals("PLNT"))
	        				{
	        					m_defenders.addElement(u);
	        				}
	        			}
	        		}
	            }
	        	else if (object instanceof EVRUnit)
	        	{
	        		EVRUnit unit = (EVRUnit) object;
	        		if (unit.getType().equals("ARMY") ||unit.getType().equals("PLNT"))
    				{
	        			m_defenders.addElement(unit);
    				}
	        	}
            }
            performArmyBattle();
            showBattlePanel();
            createNodes();
            return;
        }
    
    }
    
    private void stepThroughBombardment(boolean withTroops)
    {
    	//attacker step: collect selected units with a bombardment factor
    	//defender step: collect selected armies, planets and planetary shields, then bombard
        if (m_battleActionStep.equals("ATTACKER"))
        {
        	m_attackers = new Vector();
            Object [] nodes = getSelectedBattleObjects();
            for (int i=0;i<nodes.length;i++)
            {
            	DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[i];
	        	Object object = node.getUserObject();
	    		
	        	if (object instanceof EVRFleet)
	            {
	        		EVRFleet fleet = (EVRFleet) object;
	        		// Any fleet type may supply bombarding units; only a positive bombardment
	        		// factor counts.
	        		Enumeration enumeration = fleet.getUnits().elements();
	        		
	        		while (enumeration.hasMoreElements())
        			{
        				EVRUnit u = (EVRUnit) enumeration.nextElement();
        				EVRSpecs specs = getSpec(u.getType());
        				if (specs.bombardmentFactor > 0)
        				{
        					m_attackers.addElement(u);
        				}
        			}
	            }
	        	else if (object instanceof EVRUnit)
	        	{
	        		EVRUnit unit = (EVRUnit) object;
	        		EVRSpecs specs = getSpec(unit.getType());
    				if (specs.bombardmentFactor > 0)
    				{
    					m_attackers.addElement(unit);
    				}
	        	}
            }
            bInstructions.setText("Select the defending armies then hit NEXT...\n");
            m_battleActionStep ="DEFENDER";
            return;
        }
        
        if (m_battleActionStep.equals("DEFENDER"))
        {
        	m_defenders = new Vector();
            Object [] nodes = getSelectedBattleObjects();
            for (int i=0;i<nodes.length;i++)
            {
            	DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[i];
	        	Object object = node.getUserObject();
	    		
	        	if (object instanceof EVRFleet)
	            {
	        		EVRFleet fleet = (EVRFleet) object;
	        		if (determineFleetType(fleet)==6 || determineFleetType(fleet)==0)
	        		{
	        			Enumeration enumeration = fleet.getUnits().elements();
	        			while (enumeration.hasMoreElements())
	        			{
	        				EVRUnit u = (EVRUnit) enumeration.nextElement();
	        				if (u.getType().equals("ARMY") ||u.getType().equals("PLNT"))
	        				{
	        					m_defenders.addElement(u);
	        					// A defending planet brings its PSHLD craft along, so selecting
	        					// the planet and its shield separately lists the shield twice.
	        					if (u.getType().equals("PLNT"))
	        					{
	        						Enumeration craftEnum = u.getCraft().elements();
	        						while (craftEnum.hasMoreElements())
	        						{
	        							EVRUnit craft = (EVRUnit) craftEnum.nextElement();
	        							if (craft.getType().equals("PSHLD"))
	        							{
	        								m_defenders.addElement(craft);
	        							}
	        						}
	        					}
	        				}
	        			}
	        		}
	            }
	        	else if (object instanceof EVRUnit)
	        	{
	        		EVRUnit unit = (EVRUnit) object;
	        		if (unit.getType().equals("ARMY") ||unit.getType().equals("PLNT") ||unit.getType().equals("PSHLD"))
    				{
	        			m_defenders.addElement(unit);
    					if (unit.getType().equals("PLNT"))
    					{
    						Enumeration craftEnum = unit.getCraft().elements();
    						while (craftEnum.hasMoreElements())
    						{
    							EVRUnit craft = (EVRUnit) craftEnum.nextElement();
    							if (craft.getType().equals("PSHLD"))
    							{
    								m_defenders.addElement(craft);
    							}
    						}
    					}
    				}
	        	}
            }
            // Defenders must be collected before bombarding, since performBombardment and the
            // rebuilt tree both follow from these vectors.
            performBombardment(withTroops);
            showBattlePanel();
            createNodes();
            return;
        }
    }

    private void stepThroughBuildMission(boolean asteroids)
    {
    	//steps: ADDPLAYER collects selected forces, PLACEMENT adds them to the mission,
    	//NAME generates the mission files
        if (m_battleActionStep.equals("ADDPLAYER"))
        {
        	m_attackers = new Vector();
            Object [] nodes = getSelectedBattleObjects();
            // Stays false when nothing usable is selected, which ends player entry and moves
            // straight to naming the mission.
            boolean keepadding=false;
            for (int i=0;i<nodes.length;i++)
            {
            	DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[i];
	        	Object object = node.getUserObject();
	    		
	        	if (object instanceof EVRFleet)
	            {
	        		keepadding=true;
	        		EVRFleet fleet = (EVRFleet) object;
	        		Enumeration enumeration = fleet.getUnits().elements();
	        		
	        		while (enumeration.hasMoreElements())
        			{
        				EVRUnit u = (EVRUnit) enumeration.nextElement();
        				boolean add = true;
        				//cant add plnt, army, depot, ldr
        				//cant add if not supplied
        				String type = u.getType();
        				// At fleet level only these types are refused as top-level units;
        				// installations are filtered later among carried craft.
        				if (type.equals("PLNT") || type.equals("ARMY") || type.equals("DEPOT") || type.equals("LDR"))
        				{
        					add=false;
        				}
        				if (u.isSupplied()==false)
        				{
        					add = false;
        				}
        				
        				//cannot add carrier if its fleet has orders 11 or 12
        				EVRSpecs specs = getSpec(type);
        				// A carrier (positive hangar rating, other than PROB) is refused while its
        				// fleet holds orders 11 or 12, but its craft may still be added below.
        				if (specs.hangarRating > 0 && type.equals("PROB")==false)
        				{
        					if (fleet.getOrders().equals(EVRConstants.O_ADRIFT1)||fleet.getOrders().equals(EVRConstants.O_ADRIFT2))
        					{
        						add = false;
        					}
        				}
        				
        				if (add)
        				{
        					m_attackers.addElement(u);
        				}
        				
        				//then, add each craft as well, but ignore things that can not be volenteered
        				Enumeration craftEnum = u.getCraft().elements();
        				while (craftEnum.hasMoreElements())
    					{
    						// Checked before nextElement, so an unsupplied carrier contributes no
    						// craft at all.
    						if (u.isSupplied()==false)
    						{
    							break;
    						}
    						EVRUnit craft = (EVRUnit) craftEnum.nextElement();
    						String ctype = craft.getType();
    						if (ctype.equals("PSHLD") || ctype.equals("SHPYD") ||ctype.equals("RFNRY") || ctype.equals("ION") ||ctype.equals("LDR"))
    						{
    							continue;
    						}
    						m_attackers.addElement(craft);
    					}
        			}
	            }
	        	else if (object instanceof EVRUnit)
	        	{
	        		keepadding=true;
	        		EVRUnit unit = (EVRUnit) object;
	        		
	        		//cant add plnt, army, depot, installations or ldr
    				//cant add if not supplied
	        		boolean add = true;
    				String type = unit.getType();
    				if (type.equals("PLNT") || type.equals("ARMY") || type.equals("DEPOT") || type.equals("PSHLD") || type.equals("SHPYD") ||type.equals("RFNRY") || type.equals("ION") || type.equals("LDR"))
    				{
    					add=false;
    				}
    				if (unit.isSupplied()==false)
    				{
    					add = false;
    				}
    				
    				//cannot add carrier if its fleet has orders 11 or 12
    				EVRSpecs specs = getSpec(type);
    				if (specs.hangarRating > 0 && type.equals("PROB")==false)
    				{
    					if (unit.getFleet().getOrders().equals(EVRConstants.O_ADRIFT1)||unit.getFleet().getOrders().equals(EVRConstants.O_ADRIFT2))
    					{
    						add = false;
    					}
    				}

    				//or if the carrier is onboard an unsupplied parent then add = false
    				if (specs.hangarRating > 0 && add==true)
    				{
    					// An onboard carrier also needs a supplied parent; the parent must be an
    					// EVRUnit for this cast.
    					if (unit.isOnboard()==true)
    					{
    						
	    					EVRUnit parentUnit = (EVRUnit)unit.getParent();
    						if (parentUnit.isSupplied()==false)
	    					{
	    						add = false;
	    					}
    					}
    				}
    				if (add)
    				{
    					m_attackers.addElement(unit);
    				}
    				
    				//then, add each craft as well
    				Enumeration craftEnum = unit.getCraft().elements();
    				while (craftEnum.hasMoreElements())
					{
    					if (unit.isSupplied()==false)
						{
							break;
						}
						EVRUnit craft = (EVRUnit) craftEnum.nextElement();
						String ctype = craft.getType();
						if (ctype.equals("PSHLD") || ctype.equals("SHPYD") ||ctype.equals("RFNRY") || ctype.equals("ION") ||ctype.equals("LDR"))
						{
							continue;
						}
						m_attackers.addElement(craft);
					}
	        	}
            }

            if (keepadding==true)
            {
                bInstructions.setText("Placement?  E/W/N/S and hit NEXT...\nuse '*' if this side has to reach other side\n");
                m_battleActionStep ="PLACEMENT";
                return;
            }
            
            bInstructions.setText("Give name for mission and hit NEXT...\n");
            m_battleActionStep ="NAME";
            return;
        }
        
        if (m_battleActionStep.equals("PLACEMENT"))
        {
        	// The forces gathered in the ADDPLAYER step are added for the current player before
        	// the player number advances.
        	performMissionAdd();
                // Player numbers run from 0 to 7, so after the player numbered 7 is placed the
                // flow moves to naming.
                if (m_playerNum==7)
                {
                    bInstructions.setText("Give name for mission and hit NEXT...\n");
                    m_battleActionStep ="NAME";
                }
                else
                {
        	m_playerNum = m_playerNum+1;
        	// Shows the already incremented number, i.e. the next player to be entered.
        	bInstructions.setText("Select all forces for player "+m_playerNum+"...");
        	m_battleActionStep ="ADDPLAYER";
                }
            return;
        }
        if (m_battleActionStep.equals("NAME"))
        {
        	generateMissionFiles(bFldName.getText(), asteroids);
        	bInstructions.setText("Mission created...");
        	// The placement tables and player list are cleared after the files are written so the
        	// next mission starts empty.
        	eastForces.clear();
        	westForces.clear();
        	northForces.clear();
        	southForces.clear();
        	m_players.clear(); 
			showBattlePanel();
			createNodes();
        }
    }
    
    private void stepThroughChangeOpinion()
    {
    	//PLAYER step: collect selected fleets and units, then ask how much to change
    	//HOW MUCH step: apply the opinion change
        if (m_battleActionStep.equals("PLAYER"))
        {
        	// No type filter here: every selected fleet and unit is stored as it is, fleets as
        	// whole fleets rather than their units.
        	m_attackers = new Vector();
            Object [] nodes = getSelectedBattleObjects();
            for (int i=0;i<nodes.length;i++)
            {
            	DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[i];
	        	Object object = node.getUserObject();
	    		
	        	if (object instanceof EVRFleet)
	            {
	        		EVRFleet fleet = (EVRFleet) object;
        			m_attackers.addElement(fleet);
	            }
	        	else if (object instanceof EVRUnit)
	        	{
	        		EVRUnit unit = (EVRUnit) object;
        			m_attackers.addElement(unit);
	        	}
            }
            bInstructions.setText("How much to change?");
            m_battleActionStep ="HOW MUCH";
            return;
        }
        if (m_battleActionStep.equals("HOW MUCH"))
        {
        	// Runs only after the PLAYER step has filled m_attackers; the battle panel and tree
        	// are then rebuilt to show the changes.
        	performChangeOpinion();
			showBattlePanel();
			createNodes();
            return;
        }
    }

	/**
	 * Two steps. PLAYER stores the selected fleets and units as whole objects in m_attackers. WHAT
	 * RELATION then runs the change with that list. Tree nodes whose user object is neither a
	 * fleet nor a unit are skipped.
	 */
	private void stepThroughChangePolitics() {

		if (m_battleActionStep.equals("PLAYER")) {
			m_attackers = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					m_attackers.addElement(fleet);
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					m_attackers.addElement(unit);
				}
			}
			bInstructions.setText("Change to What?");
			m_battleActionStep = "WHAT RELATION";
		} else if (m_battleActionStep.equals("WHAT RELATION")) {
			this.performChangePolitics();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Two steps, ATTACKER then DEFENDER. A selected fleet is never stored itself. It is expanded
	 * into its units plus each unit's craft, one level deep, keeping only those with strikeFactor
	 * > 0. For example, a fleet of one unit carrying two craft, all with positive strikeFactor,
	 * gives three attackers.
	 */
	private void stepThroughDepotAttack() {

		if (m_battleActionStep.equals("ATTACKER")) {
			m_attackers = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					Enumeration enumeration = fleet.getUnits().elements();
					while (enumeration.hasMoreElements()) {
						EVRUnit u = (EVRUnit) enumeration.nextElement();
						EVRSpecs specs = getSpec(u.getType());
						if (specs.strikeFactor > 0)
							m_attackers.addElement(u);
						Enumeration craftEnum = u.getCraft().elements();
						while (craftEnum.hasMoreElements()) {
							EVRUnit c = (EVRUnit) craftEnum.nextElement();
							EVRSpecs craftSpecs = getSpec(c.getType());
							if (craftSpecs.strikeFactor > 0)
								m_attackers.addElement(c);
						}
					}
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					EVRSpecs specs = getSpec(unit.getType());
					if (specs.strikeFactor > 0)
						m_attackers.addElement(unit);
					Enumeration craftEnum = unit.getCraft().elements();
					while (craftEnum.hasMoreElements()) {
						EVRUnit c = (EVRUnit) craftEnum.nextElement();
						EVRSpecs craftSpecs = getSpec(c.getType());
						if (craftSpecs.strikeFactor > 0)
							m_attackers.addElement(c);
					}
				}
			}
			bInstructions.setText("Select the defending DEPOTs then hit NEXT...\n");
			m_battleActionStep = "DEFENDER";
		} else if (m_battleActionStep.equals("DEFENDER")) {
			// Defenders are only units of type DEPOT. For a fleet, only its direct units are
			// checked, not their craft.
			m_defenders = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					Enumeration enumeration = fleet.getUnits().elements();
					while (enumeration.hasMoreElements()) {
						EVRUnit u = (EVRUnit) enumeration.nextElement();
						if (u.getType().equals("DEPOT"))
							m_defenders.addElement(u);
					}
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					if (unit.getType().equals("DEPOT"))
						m_defenders.addElement(unit);
				}
			}
			// The action runs on the collected lists before the battle panel is shown and the tree
			// nodes are rebuilt.
			performDepotAttack();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Four NEXT presses in fixed order: ATTACKER, ATTACKERLOSSES, DEFENDER, DEFENDERLOSSES. The
	 * losses run only on the fourth. Fleets and units are stored as selected, without expansion.
	 */
	private void stepThroughDoLosses() {

		if (m_battleActionStep.equals("ATTACKER")) {
			m_attackers = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					m_attackers.addElement(fleet);
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					m_attackers.addElement(unit);
				}
			}
			bInstructions.setText("Select the attackers losses");
			m_battleActionStep = "ATTACKERLOSSES";

		} else if (m_battleActionStep.equals("ATTACKERLOSSES")) {
			m_attackerlosses = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					m_attackerlosses.addElement(fleet);
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					m_attackerlosses.addElement(unit);
				}
			}
			bInstructions.setText("Select the defending forces");
			m_battleActionStep = "DEFENDER";

		} else if (m_battleActionStep.equals("DEFENDER")) {
			m_defenders = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					m_defenders.addElement(fleet);
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					m_defenders.addElement(unit);
				}
			}
			bInstructions.setText("Select the defenders losses");
			m_battleActionStep = "DEFENDERLOSSES";
			
		} else if (m_battleActionStep.equals("DEFENDERLOSSES")) {
			m_defenderlosses = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					m_defenderlosses.addElement(fleet);
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					m_defenderlosses.addElement(unit);
				}
			}
			performDoLosses();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Three steps: TARGET, ION, NUM. The chosen target is kept in m_attackers and the firing IONs
	 * in m_defenders. The close flag is used only in the final step.
	 */
	private void stepThroughFireIon(boolean close) {

		if (m_battleActionStep.equals("TARGET")) {
			m_attackers = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			// More than one selection leaves the step at TARGET so the user can pick again. An
			// empty selection passes and advances with no target.
			if (nodes.length > 1) {
				bInstructions.setText("You can only pick one target.\nPlease try again.\n");
				return;
			}
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					EVRSpecs specs = getSpec(unit.getType());
					// Any unit with a nonzero hangarRating is refused, as is any selected fleet.
					// In both cases the step stays at TARGET.
					if (specs.hangarRating != 0) {
						bInstructions.setText("Must select a cap ship\nPlease try again\n");
						return;
					}
					m_attackers.addElement(unit);
				} else {
					bInstructions.setText("Must select a cap ship\nPlease try again\n");
					return;
				}
			}
			bInstructions.setText("Select all firing IONs then hit NEXT...\n");
			m_battleActionStep = "ION";
			
		} else if (m_battleActionStep.equals("ION")) {
			m_defenders = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					// Only fleets whose determineFleetType is 0 are searched. The IONs are taken
					// from the craft of their PLNT units.
					if (determineFleetType(fleet) == 0) {
						Enumeration enumeration = fleet.getUnits().elements();
						while (enumeration.hasMoreElements()) {
							EVRUnit u = (EVRUnit) enumeration.nextElement();
							if (u.getType().equals("PLNT")) {
								Enumeration craftenum = u.getCraft().elements();
								while (craftenum.hasMoreElements()) {
									EVRUnit c = (EVRUnit) craftenum.nextElement();
									if (c.getType().equals("ION"))
										m_defenders.addElement(c);
								}
							}
						}
					}
				} else if (object instanceof EVRUnit) {
					// A selected PLNT contributes its ION craft, and a selected ION unit is taken
					// directly. Any other unit type is ignored.
					EVRUnit unit = (EVRUnit) object;
					if (unit.getType().equals("PLNT")) {
						Enumeration craftenum = unit.getCraft().elements();
						while (craftenum.hasMoreElements()) {
							EVRUnit c = (EVRUnit) craftenum.nextElement();
							if (c.getType().equals("ION"))
								m_defenders.addElement(c);
						}
					} else if (unit.getType().equals("ION"))
						m_defenders.addElement(unit);
				}
			}
			bInstructions.setText("Select the # of IONs participating and hit NEXT");
			m_battleActionStep = "NUM";

		} else if (m_battleActionStep.equals("NUM")) {
			performFireIon(close);
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Two steps. Attacker and defender selections are stored as whole fleets or units, and the
	 * initiative is resolved on the second NEXT.
	 */
	private void stepThroughInitiative() {

		if (m_battleActionStep.equals("ATTACKER")) {
			m_attackers = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					m_attackers.addElement(fleet);
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					m_attackers.addElement(unit);
				}
			}
			bInstructions.setText("Select the defending forces");
			m_battleActionStep = "DEFENDER";
			
		} else if (m_battleActionStep.equals("DEFENDER")) {
			m_defenders = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					m_defenders.addElement(fleet);
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					m_defenders.addElement(unit);
				}
			}
			performInitiative();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Two steps. Selected fleets are expanded into units and their craft, and only those able to
	 * attack are kept.
	 */
	private void stepThroughIonAttack() {

		if (m_battleActionStep.equals("ATTACKER")) {
			m_attackers = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					Enumeration enumeration = fleet.getUnits().elements();
					while (enumeration.hasMoreElements()) {
						EVRUnit u = (EVRUnit) enumeration.nextElement();
						EVRSpecs specs = getSpec(u.getType());
						// A unit with hangar capacity qualifies on strikeFactor. Any other unit
						// qualifies on bombardmentFactor.
						if (specs.hangarRating > 0) {
							if (specs.strikeFactor > 0)
								m_attackers.addElement(u);
						} else if (specs.bombardmentFactor > 0)
							m_attackers.addElement(u);
						Enumeration craftEnum = u.getCraft().elements();
						while (craftEnum.hasMoreElements()) {
							EVRUnit c = (EVRUnit) craftEnum.nextElement();
							EVRSpecs craftSpecs = getSpec(c.getType());
							if (craftSpecs.hangarRating > 0) {
								if (craftSpecs.strikeFactor > 0)
									m_attackers.addElement(c);
							} else if (craftSpecs.bombardmentFactor > 0)
								m_attackers.addElement(c);
						}
					}
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					EVRSpecs specs = getSpec(unit.getType());
					if (specs.hangarRating > 0) {
						if (specs.strikeFactor > 0)
							m_attackers.addElement(unit);
					} else if (specs.bombardmentFactor > 0)
						m_attackers.addElement(unit);
					Enumeration craftEnum = unit.getCraft().elements();
					while (craftEnum.hasMoreElements()) {
						EVRUnit c = (EVRUnit) craftEnum.nextElement();
						EVRSpecs craftSpecs = getSpec(c.getType());
						if (craftSpecs.hangarRating > 0) {
							if (craftSpecs.strikeFactor > 0)
								m_attackers.addElement(c);
						} else if (craftSpecs.bombardmentFactor > 0)
							m_attackers.addElement(c);
					}
				}
			}
			bInstructions.setText("Select all defensive units then hit NEXT...\n");
			m_battleActionStep = "DEFENDER";
			
		} else if (m_battleActionStep.equals("DEFENDER")) {
			m_defenders = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					// Only fleets of type 6 or 0 contribute defenders. From them, ARMY and PLNT
					// units are taken, plus the PSHLD, RFNRY and ION craft of each PLNT.
					if (determineFleetType(fleet) == 6 || determineFleetType(fleet) == 0) {
						Enumeration enumeration = fleet.getUnits().elements();
						while (enumeration.hasMoreElements()) {
							EVRUnit u = (EVRUnit) enumeration.nextElement();
							if (u.getType().equals("ARMY") || u.getType().equals("PLNT")) {
								m_defenders.addElement(u);
								if (u.getType().equals("PLNT")) {
									Enumeration craftenum = u.getCraft().elements();
									while (craftenum.hasMoreElements()) {
										EVRUnit c = (EVRUnit) craftenum.nextElement();
										if (c.getType().equals("PSHLD") || c.getType().equals("RFNRY")
												|| c.getType().equals("ION"))
											m_defenders.addElement(c);
									}
								}
							}
						}
					}
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					if (unit.getType().equals("ARMY") || unit.getType().equals("PLNT") || unit.getType().equals("PSHLD")
							|| unit.getType().equals("RFNRY") || unit.getType().equals("ION")) {
						m_defenders.addElement(unit);
						// Selecting a PLNT also adds its PSHLD, RFNRY and ION craft. Selecting one
						// of those craft as well adds it a second time, since the Vector keeps
						// duplicates.
						if (unit.getType().equals("PLNT")) {
							Enumeration craftenum = unit.getCraft().elements();
							while (craftenum.hasMoreElements()) {
								EVRUnit c = (EVRUnit) craftenum.nextElement();
								if (c.getType().equals("PSHLD") || c.getType().equals("RFNRY")
										|| c.getType().equals("ION"))
									m_defenders.addElement(c);
							}
						}
					}
				}
			}
			performIonAttack();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Two steps. Both sides use the same filter.
	 */
	private void stepThroughPlunder() {

		if (m_battleActionStep.equals("ATTACKER")) {
			m_attackers = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					Enumeration enumeration = fleet.getUnits().elements();
					while (enumeration.hasMoreElements()) {
						EVRUnit u = (EVRUnit) enumeration.nextElement();
						EVRSpecs specs = getSpec(u.getType());
						// Only units with cargo capacity and no hangar capacity take part. Their
						// craft are not inspected.
						if (specs.cargoCapacity > 0 && specs.hangarCapacity == 0)
							m_attackers.addElement(u);
					}
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					EVRSpecs specs = getSpec(unit.getType());
					if (specs.cargoCapacity > 0 && specs.hangarCapacity == 0)
						m_attackers.addElement(unit);
				}
			}
			bInstructions.setText("Select all defensive units then hit NEXT...\n");
			m_battleActionStep = "DEFENDER";

		} else if (m_battleActionStep.equals("DEFENDER")) {
			m_defenders = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					Enumeration enumeration = fleet.getUnits().elements();
					while (enumeration.hasMoreElements()) {
						EVRUnit u = (EVRUnit) enumeration.nextElement();
						EVRSpecs specs = getSpec(u.getType());
						if (specs.cargoCapacity > 0 && specs.hangarCapacity == 0)
							m_defenders.addElement(u);
					}
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					EVRSpecs specs = getSpec(unit.getType());
					if (specs.cargoCapacity > 0 && specs.hangarCapacity == 0)
						m_defenders.addElement(unit);
				}
			}
			performPlunder();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * ATTACKER records the user commanding the highlighted object rather than any units. DEFENDER
	 * then collects the probes to remove.
	 */
	private void stepThroughProbeKill() {

		if (m_battleActionStep.equals("ATTACKER")) {
			m_attackers = new Vector();
			// This step uses the single m_selectedBattleObject, not the multi-selection used
			// elsewhere.
			if (m_selectedBattleObject instanceof EVRFleet) {
				EVRFleet fleet = (EVRFleet) m_selectedBattleObject;
				// The key is lower-cased to match how m_users is keyed. An unknown commander makes
				// Hashtable.get return null, and that null is added to the list.
				EVRUser usr = (EVRUser) m_users.get(fleet.getCommander().toLowerCase());
				m_attackers.addElement(usr);
			} else if (m_selectedBattleObject instanceof EVRUnit) {
				EVRUnit u = (EVRUnit) m_selectedBattleObject;
				EVRFleet fleet = u.getFleet();
				EVRUser usr = (EVRUser) m_users.get(fleet.getCommander().toLowerCase());
				m_attackers.addElement(usr);
			}
			bInstructions.setText("Select the probe(s) then hit NEXT...\n");
			m_battleActionStep = "DEFENDER";

		} else if (m_battleActionStep.equals("DEFENDER")) {
			m_defenders = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					Enumeration enumeration = fleet.getUnits().elements();
					while (enumeration.hasMoreElements()) {
						EVRUnit u = (EVRUnit) enumeration.nextElement();
						// From a fleet, every PROB unit is taken.
						if (u.getType().equals("PROB"))
							m_defenders.addElement(u);
					}
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					// A directly selected PROB counts only when it is not onboard.
					if (!unit.isOnboard() && unit.getType().equals("PROB"))
						m_defenders.addElement(unit);
				}
			}
			performProbeKill();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Two-call refinery attack; each call handles the current value of m_battleActionStep.
	 */
	private void stepThroughRefineryAttack()
	{
		if(m_battleActionStep.equals("ATTACKER"))
		{
			m_attackers = new java.util.Vector();
			Object nodes[] = getSelectedBattleObjects();
			// Selecting a fleet and one of its units both adds that unit twice, since Vector keeps
			// duplicates.
			for(int i=0;i<nodes.length;i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[i];
				Object object = node.getUserObject();
				if(object instanceof EVRFleet)
				{
					EVRFleet fleet = (EVRFleet)object;
					java.util.Enumeration enumeration = fleet.getUnits().elements();
					while(enumeration.hasMoreElements())
					{
						EVRUnit unit = (EVRUnit)enumeration.nextElement();
						EVRSpecs specs = getSpec(unit.getType());
						// A unit with a hangar qualifies by strikeFactor, any other by
						// bombardmentFactor. Its carried craft are checked by the same rule.
						if(specs.hangarRating>0)
						{
							if(specs.strikeFactor>0)
							{
								m_attackers.addElement(unit);	
							}	
						}
						else
						{
							if(specs.bombardmentFactor>0)
							{
								m_attackers.addElement(unit);	
							}	
						}
						java.util.Enumeration enum1 = unit.getCraft().elements();
						while(enum1.hasMoreElements())
						{
							EVRUnit craft = (EVRUnit)enum1.nextElement();
							EVRSpecs specs1 = getSpec(craft.getType());
							if(specs1.hangarRating>0)
							{
								if(specs1.strikeFactor>0)
								{
									m_attackers.addElement(craft);
								}
							}
							else
							{
								if(specs1.bombardmentFactor>0)
								{
									m_attackers.addElement(craft);
								}
							}
						}
					}
				}
				else if (object instanceof EVRUnit)
				{
					EVRUnit unit = (EVRUnit)object;
					EVRSpecs specs = getSpec(unit.getType());
					// A directly selected unit and its craft qualify by the same hangar/bombardment
					// rule as the units of a selected fleet.
					if(specs.hangarRating>0)
					{
						if(specs.strikeFactor>0)
						{
							m_attackers.addElement(unit);	
						}	
					}
					else
					{
						if(specs.bombardmentFactor>0)
						{
							m_attackers.addElement(unit);	
						}	
					}
					java.util.Enumeration enum1 = unit.getCraft().elements();
					while(enum1.hasMoreElements())
					{
						EVRUnit craft = (EVRUnit)enum1.nextElement();
						EVRSpecs specs1 = getSpec(craft.getType());
						if(specs1.hangarRating>0)
						{
							if(specs1.strikeFactor>0)
							{
								m_attackers.addElement(craft);
							}
						}
						else
						{
							if(specs1.bombardmentFactor>0)
							{
								m_attackers.addElement(craft);
							}
						}
					}
				}	
			}
			bInstructions.setText("Select all defensive units then hit NEXT...\n");
			m_battleActionStep = "DEFENDER";
		}
		else if(m_battleActionStep.equals("DEFENDER"))
		{
			m_defenders = new java.util.Vector();
			Object nodes[] = getSelectedBattleObjects();
			for(int i=0;i<nodes.length;i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[i];
				Object object = node.getUserObject();
				if(object instanceof EVRFleet)
				{
					EVRFleet fleet = (EVRFleet)object;
					// Only fleets of type 6 or 0 can give defenders, and only their ARMY and PLNT
					// units.
					if(determineFleetType(fleet) == 6 || determineFleetType(fleet) == 0)
					{
						java.util.Enumeration enumeration = fleet.getUnits().elements();
						while(enumeration.hasMoreElements())
						{
							EVRUnit unit = (EVRUnit)enumeration.nextElement();
							if(unit.getType().equals("ARMY") || unit.getType().equals("PLNT"))
							{
								m_defenders.addElement(unit);
								// A planet brings along its PSHLD, RFNRY and ION craft. Other
								// craft are left out.
								if(unit.getType().equals("PLNT"))
								{
									java.util.Enumeration craftenum = unit.getCraft().elements();
									while(craftenum.hasMoreElements())
									{
										EVRUnit craft = (EVRUnit)craftenum.nextElement();
										if(craft.getType().equals("PSHLD") || craft.getType().equals("RFNRY") || craft.getType().equals("ION"))
										{
											m_defenders.addElement(craft);
										}	
									}	
								}
							}
						}
					}
				}
				else if (object instanceof EVRUnit)
				{
					EVRUnit unit = (EVRUnit)object;
					// A directly selected unit may also be a lone PSHLD, RFNRY or ION.
					if(unit.getType().equals("ARMY") || unit.getType().equals("PLNT") || unit.getType().equals("PSHLD") || unit.getType().equals("RFNRY") || unit.getType().equals("ION"))
					{
						m_defenders.addElement(unit);
						if(unit.getType().equals("PLNT"))
						{
							java.util.Enumeration craftenum = unit.getCraft().elements();
							while(craftenum.hasMoreElements())
							{
								EVRUnit craft = (EVRUnit)craftenum.nextElement();
								if(craft.getType().equals("PSHLD") || craft.getType().equals("RFNRY") || craft.getType().equals("ION"))
								{
									m_defenders.addElement(craft);
								}	
							}	
						}
					}
				}	
			}
			// Both lists are complete only here. The battle runs before the panel and tree nodes
			// are rebuilt.
			performRefineryAttack();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Two-call shield attack. Attackers and carried craft qualify on strikeFactor alone; defenders
	 * follow the refinery rules.
	 */
	private void stepThroughShieldAttack()
	{
		if(m_battleActionStep.equals("ATTACKER"))
		{
			m_attackers = new java.util.Vector();
			Object nodes[] = getSelectedBattleObjects();
			for(int i=0;i<nodes.length;i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[i];
				Object object = node.getUserObject();
				if(object instanceof EVRFleet)
				{
					EVRFleet fleet = (EVRFleet)object;
					java.util.Enumeration enumeration = fleet.getUnits().elements();
					while(enumeration.hasMoreElements())
					{
						EVRUnit unit = (EVRUnit)enumeration.nextElement();
						EVRSpecs specs = getSpec(unit.getType());
						if(specs.strikeFactor>0)
						{
							m_attackers.addElement(unit);	
						}	
						java.util.Enumeration enum1 = unit.getCraft().elements();
						while(enum1.hasMoreElements())
						{
							EVRUnit craft = (EVRUnit)enum1.nextElement();
							EVRSpecs specs1 = getSpec(craft.getType());
							if(specs1.strikeFactor>0)
							{
								m_attackers.addElement(craft);
							}
						}
					}
				}
				else if (object instanceof EVRUnit)
				{
					EVRUnit unit = (EVRUnit)object;
					EVRSpecs specs = getSpec(unit.getType());
					if(specs.strikeFactor>0)
					{
						m_attackers.addElement(unit);	
					}	
					java.util.Enumeration enum1 = unit.getCraft().elements();
					while(enum1.hasMoreElements())
					{
						EVRUnit craft = (EVRUnit)enum1.nextElement();
						EVRSpecs specs1 = getSpec(craft.getType());
						if(specs1.strikeFactor>0)
						{
							m_attackers.addElement(craft);
						}
					}
				}	
			}
			bInstructions.setText("Select all defensive units then hit NEXT...\n");
			m_battleActionStep = "DEFENDER";
		}
		else if(m_battleActionStep.equals("DEFENDER"))
		{
			m_defenders = new java.util.Vector();
			Object nodes[] = getSelectedBattleObjects();
			for(int i=0;i<nodes.length;i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[i];
				Object object = node.getUserObject();
				if(object instanceof EVRFleet)
				{
					EVRFleet fleet = (EVRFleet)object;
					if(determineFleetType(fleet) == 6 || determineFleetType(fleet) == 0)
					{
						java.util.Enumeration enumeration = fleet.getUnits().elements();
						while(enumeration.hasMoreElements())
						{
							EVRUnit unit = (EVRUnit)enumeration.nextElement();
							if(unit.getType().equals("ARMY") || unit.getType().equals("PLNT"))
							{
								m_defenders.addElement(unit);
								if(unit.getType().equals("PLNT"))
								{
									java.util.Enumeration craftenum = unit.getCraft().elements();
									while(craftenum.hasMoreElements())
									{
										EVRUnit craft = (EVRUnit)craftenum.nextElement();
										if(craft.getType().equals("PSHLD") || craft.getType().equals("RFNRY") || craft.getType().equals("ION"))
										{
											m_defenders.addElement(craft);
										}	
									}	
								}
							}
						}
					}
				}
				else if (object instanceof EVRUnit)
				{
					EVRUnit unit = (EVRUnit)object;
					if(unit.getType().equals("ARMY") || unit.getType().equals("PLNT") || unit.getType().equals("PSHLD") || unit.getType().equals("RFNRY") || unit.getType().equals("ION"))
					{
						m_defenders.addElement(unit);
						if(unit.getType().equals("PLNT"))
						{
							java.util.Enumeration craftenum = unit.getCraft().elements();
							while(craftenum.hasMoreElements())
							{
								EVRUnit craft = (EVRUnit)craftenum.nextElement();
								if(craft.getType().equals("PSHLD") || craft.getType().equals("RFNRY") || craft.getType().equals("ION"))
								{
									m_defenders.addElement(craft);
								}	
							}	
						}
					}
				}	
			}
			performShieldAttack();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Two-call ship kill. The attacker is the commanding user, not a unit.
	 */
	private void stepThroughShipKill()
	{
		if(m_battleActionStep.equals("ATTACKER"))
		{
			m_attackers = new java.util.Vector();
			// Uses the single m_selectedBattleObject, not the multi-selection. Any other object
			// leaves m_attackers empty.
			if(m_selectedBattleObject instanceof EVRFleet)
			{
				EVRFleet fleet = (EVRFleet)m_selectedBattleObject;
				// If no user is stored under the lower-cased commander name, null is added.
				EVRUser usr = (EVRUser)m_users.get(fleet.getCommander().toLowerCase());
				m_attackers.addElement(usr);	

			}
			else if(m_selectedBattleObject instanceof EVRUnit)
			{
				EVRUnit unit = (EVRUnit)m_selectedBattleObject;
				EVRFleet fleet = unit.getFleet();
				EVRUser usr = (EVRUser)m_users.get(fleet.getCommander().toLowerCase());
				m_attackers.addElement(usr);	
			}	
			bInstructions.setText("Select the ACTUAL ship(s) then hit NEXT...\n");
			m_battleActionStep = "DEFENDER";
		}
		else if(m_battleActionStep.equals("DEFENDER"))
		{
			m_defenders = new java.util.Vector();
			Object nodes[] = getSelectedBattleObjects();
			for(int i=0;i<nodes.length;i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[i];
				Object object = node.getUserObject();
				// Every selected unit of any type becomes a defender; selected fleets are ignored.
				if(object instanceof EVRUnit)
				{
					EVRUnit unit = (EVRUnit)object;
					m_defenders.addElement(unit);	
				}	
			}	
			performShipKill();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Two-call shipyard attack. Attackers qualify on strikeFactor.
	 */
	private void stepThroughShipyardAttack()
	{
		if(m_battleActionStep.equals("ATTACKER"))
		{
			m_attackers = new java.util.Vector();
			Object nodes[] = getSelectedBattleObjects();
			for(int i=0;i<nodes.length;i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[i];
				Object object = node.getUserObject();
				if(object instanceof EVRFleet)
				{
					EVRFleet fleet = (EVRFleet)object;
					java.util.Enumeration enumeration = fleet.getUnits().elements();
					while(enumeration.hasMoreElements())
					{
						EVRUnit unit = (EVRUnit)enumeration.nextElement();
						EVRSpecs specs = getSpec(unit.getType());
						if(specs.strikeFactor>0)
						{
							m_attackers.addElement(unit);	
						}
						
						java.util.Enumeration enum1 = unit.getCraft().elements();
						while(enum1.hasMoreElements())
						{
							EVRUnit craft = (EVRUnit)enum1.nextElement();
							EVRSpecs specs1 = getSpec(craft.getType());
							if(specs1.strikeFactor>0)
							{
								m_attackers.addElement(craft);
							}
						}
					}
				}
				else if (object instanceof EVRUnit)
				{
					EVRUnit unit = (EVRUnit)object;
					EVRSpecs specs = getSpec(unit.getType());
					if(specs.strikeFactor>0)
					{
						m_attackers.addElement(unit);	
					}	
					java.util.Enumeration enum1 = unit.getCraft().elements();
					while(enum1.hasMoreElements())
					{
						EVRUnit craft = (EVRUnit)enum1.nextElement();
						EVRSpecs specs1 = getSpec(craft.getType());
						if(specs1.strikeFactor>0)
						{
							m_attackers.addElement(craft);
						}
					}
				}	
			}
			bInstructions.setText("Select the defending SHPYDs then hit NEXT...\n");
			m_battleActionStep = "DEFENDER";
		}
		else if(m_battleActionStep.equals("DEFENDER"))
		{
			m_defenders = new java.util.Vector();
			Object nodes[] = getSelectedBattleObjects();
			for(int i=0;i<nodes.length;i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[i];
				Object object = node.getUserObject();
				if(object instanceof EVRFleet)
				{
					EVRFleet fleet = (EVRFleet)object;
					// Only type 0 fleets give defenders: their planets plus each planet's SHPYD
					// and PSHLD craft.
					if(determineFleetType(fleet) == 0)
					{
						java.util.Enumeration enumeration = fleet.getUnits().elements();
						while(enumeration.hasMoreElements())
						{
							EVRUnit unit = (EVRUnit)enumeration.nextElement();
							if(unit.getType().equals("PLNT"))
							{
								m_defenders.addElement(unit);
								java.util.Enumeration enum1 = unit.getCraft().elements();
								while(enum1.hasMoreElements())
								{
									EVRUnit craft = (EVRUnit)enum1.nextElement();
									if(craft.getType().equals("SHPYD") || craft.getType().equals("PSHLD"))
									{
										m_defenders.addElement(craft);
									}
								}
							}
						}
					}
				}
				else if (object instanceof EVRUnit)
				{
					EVRUnit unit = (EVRUnit)object;
					// A SHPYD or PSHLD selected on its own is taken without its planet.
					if(unit.getType().equals("SHPYD") || unit.getType().equals("PSHLD"))
					{
						m_defenders.addElement(unit);	
					}
					else if(unit.getType().equals("PLNT"))
					{
						m_defenders.addElement(unit);
						java.util.Enumeration enum1 = unit.getCraft().elements();
						while(enum1.hasMoreElements())
						{
							EVRUnit craft = (EVRUnit)enum1.nextElement();
							if(craft.getType().equals("SHPYD") || craft.getType().equals("PSHLD"))
							{
								m_defenders.addElement(craft);
							}
						}
					}	
				}	
			}
			performShipyardAttack();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Two-call strafe; dugIn is only passed on to performStrafe.
	 */
	private void stepThroughStrafe(boolean dugIn)
	{
		if(m_battleActionStep.equals("ATTACKER"))
		{
			m_attackers = new java.util.Vector();
			Object nodes[] = getSelectedBattleObjects();
			for(int i=0;i<nodes.length;i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[i];
				Object object = node.getUserObject();
				if(object instanceof EVRFleet)
				{
					EVRFleet fleet = (EVRFleet)object;
					java.util.Enumeration enumeration = fleet.getUnits().elements();
					while(enumeration.hasMoreElements())
					{
						EVRUnit unit = (EVRUnit)enumeration.nextElement();
						EVRSpecs specs = getSpec(unit.getType());
						// A top-level unit needs both a hangar and strikeFactor, but its carried
						// craft need only strikeFactor.
						if((specs.strikeFactor>0)&&(specs.hangarRating>0))
						{
							m_attackers.addElement(unit);	
						}	
						java.util.Enumeration enum1 = unit.getCraft().elements();
						while(enum1.hasMoreElements())
						{
							EVRUnit craft = (EVRUnit)enum1.nextElement();
							EVRSpecs specs1 = getSpec(craft.getType());
							if(specs1.strikeFactor>0)
							{
								m_attackers.addElement(craft);
							}
						}
					}
				}
				else if (object instanceof EVRUnit)
				{
					EVRUnit unit = (EVRUnit)object;
					EVRSpecs specs = getSpec(unit.getType());
					if((specs.strikeFactor>0)&&(specs.hangarRating>0))
					{
						m_attackers.addElement(unit);	
					}	
					java.util.Enumeration enum1 = unit.getCraft().elements();
					while(enum1.hasMoreElements())
					{
						EVRUnit craft = (EVRUnit)enum1.nextElement();
						EVRSpecs specs1 = getSpec(craft.getType());
						if(specs1.strikeFactor>0)
						{
							m_attackers.addElement(craft);
						}
					}
				}	
			}
			bInstructions.setText("Select the defending armies then hit NEXT...\n");
			m_battleActionStep = "DEFENDER";
		}
		else if(m_battleActionStep.equals("DEFENDER"))
		{
			m_defenders = new java.util.Vector();
			Object nodes[] = getSelectedBattleObjects();
			for(int i=0;i<nodes.length;i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[i];
				Object object = node.getUserObject();
				if(object instanceof EVRFleet)
				{
					EVRFleet fleet = (EVRFleet)object;
					if(determineFleetType(fleet) == 6 || determineFleetType(fleet) == 0)
					{
						java.util.Enumeration enumeration = fleet.getUnits().elements();
						while(enumeration.hasMoreElements())
						{
							EVRUnit unit = (EVRUnit)enumeration.nextElement();
							if(unit.getType().equals("ARMY") || unit.getType().equals("PLNT"))
							{
								m_defenders.addElement(unit);
								if(unit.getType().equals("PLNT"))
								{
									java.util.Enumeration craftenum = unit.getCraft().elements();
									while(craftenum.hasMoreElements())
									{
										EVRUnit craft = (EVRUnit)craftenum.nextElement();
										if(craft.getType().equals("PSHLD") || craft.getType().equals("RFNRY") || craft.getType().equals("ION"))
										{
											m_defenders.addElement(craft);
										}	
									}	
								}
							}
						}
					}
				}
				else if (object instanceof EVRUnit)
				{
					EVRUnit unit = (EVRUnit)object;
					// Unlike the refinery and shield attacks, a directly selected PSHLD, RFNRY or
					// ION is not taken here. It counts only as a planet's craft.
					if(unit.getType().equals("ARMY") || unit.getType().equals("PLNT"))
					{
						m_defenders.addElement(unit);
						if(unit.getType().equals("PLNT"))
						{
							java.util.Enumeration craftenum = unit.getCraft().elements();
							while(craftenum.hasMoreElements())
							{
								EVRUnit craft = (EVRUnit)craftenum.nextElement();
								if(craft.getType().equals("PSHLD") || craft.getType().equals("RFNRY") || craft.getType().equals("ION"))
								{
									m_defenders.addElement(craft);
								}	
							}	
						}
					}
				}	
			}
			performStrafe(dugIn);
			showBattlePanel();
			createNodes();
		}
	}


	/**
	 * Saves changed own fleets, then, unless on exit, fetches fleets and rebuilds the tree from
	 * m_syncTable.
	 */
	private void syncFleets(boolean onExit)
	{
		inSync = true;
		System.out.println("entering syncFleets");
		String username = "";
		// With no fleets loaded, username is "NONE" whatever the user is.
		if(getAllFleets().size() == 0)
		{
			username = "NONE";
		}
		else if(m_user.getAllegience().equalsIgnoreCase("admin"))
		{
			username = "ADMIN";
		}
		else
		{
			username = m_user.getUserName();
		}
		try
		{
			// In standalone mode the lock is never queried and no fleet is written.
			if(!locked && !m_standalone)
			{
				locked = isLocked();
			}
			// Once set, locked is never cleared in this method. All later syncs skip saving and
			// only refresh the status text.
			if(locked)
			{
				evrSaveMenuItem.setEnabled(false);
				String currentText = fldStatus.getText();
				// Any "<<MOTD>>:" tail of the current status is kept. For example, "x <<MOTD>>:
				// hi" becomes "GAME IS IN TURN END MODE.  NO SAVES ALLOWED <<MOTD>>: hi".
				int motd = currentText.indexOf("<<MOTD>>:");
				if(motd != -1)
				{
					fldStatus.setText("GAME IS IN TURN END MODE.  NO SAVES ALLOWED " + currentText.substring(motd));
				}
				else
				{
					fldStatus.setText("GAME IS IN TURN END MODE.  NO SAVES ALLOWED");
				}
			}
			else
			{
				if(!m_standalone)
				{
					java.util.Enumeration myfleetenum = getMyFleets().elements();
					while(myfleetenum.hasMoreElements())
					{
						EVRFleet value = (EVRFleet)myfleetenum.nextElement();
						String key = value.getID();
						if(m_syncTable.containsKey(key))
						{
							java.util.Date syncValue = (java.util.Date)m_syncTable.get(key);
							// A fleet is written only if it is new to the table or its date is
							// later than the one last recorded. Writing every fleet on each sync
							// is avoided this way.
							if(syncValue.compareTo(value.getDate())<0)
							{
								writeFleet(value,"SAVED");
								m_syncTable.put(key,value.getDate());
							}
						}
						else
						{
							writeFleet(value,"SAVED");
							m_syncTable.put(key,value.getDate());
						}
					}	
				}
			}
		}
		catch(Exception e)
		{
			// A failed save returns before fetching fleets, so the tree keeps its old contents.
			fldStatus.setText("SYNC ERROR:  Attempt to save again.");
			inSync = false;
			return;
		}
		try
		{
			// On exit nothing is fetched and the tree is not rebuilt. Only the save step runs.
			if(!onExit && !m_standalone)
			{
				System.out.println("Attempting to get fleets...");
				getFleets();
			}
		}
		catch(Exception e)
		{
			fldStatus.setText("ERROR GETTING FLEETS:  Please save again.");
			return;
		}
		if(!onExit)
		{
			clearFleets();
			// m_syncTable maps a fleet ID to either a Date or an EVRFleet. Each EVRFleet value is
			// sorted into mine, friendly or enemy and replaced by its date. A key still holding a
			// Date was not given a fleet object before this loop, so it is dropped.
			java.util.Enumeration syncEnum = m_syncTable.keys();
			while(syncEnum.hasMoreElements())
			{
				String key = (String)syncEnum.nextElement();
				Object value = m_syncTable.get(key);
				if(value instanceof EVRFleet)
				{
					EVRFleet fleet = (EVRFleet)value;
					// A fleet counts as mine on an exact, case-sensitive commander match, or for
					// an "admin" allegiance in any case, or for a "Controller..." allegiance whose
					// user is over the commander. Any other fleet is friendly on an equal
					// allegiance and enemy otherwise.
					if(fleet.getCommander().equals(m_user.getUserName()) || m_user.getAllegience().equalsIgnoreCase("admin") || (m_user.getAllegience().startsWith("Controller") && thisIsASubordinate(m_user.getUserName(),fleet.getCommander())))
					{
						addMyFleet(fleet);
						m_syncTable.put(key, fleet.getDate());
					}
					else
					{
						if(fleet.getAllegience().equals(m_user.getAllegience()))
						{
							addFriendlyFleet(fleet);
							m_syncTable.put(key, fleet.getDate());
						}
						else
						{
							addEnemyFleet(fleet);
							m_syncTable.put(key, fleet.getDate());
						}
					}				
				}
				else if(value instanceof java.util.Date)
				{
					m_syncTable.remove(key);
				}
			}
			createTree();
		}
		inSync = false;
	}


  //take on supply from mutually allied fleets under orders "15"
  protected void takeOnSupply(EVRFleet fleet){
    for (Enumeration enumeration=getVisibleFleets().elements();enumeration.hasMoreElements();){
      EVRFleet flt=(EVRFleet)enumeration.nextElement();
      // Only fleets under orders "15" give supply.
      if (flt.getOrders().equals(EVRConstants.O_UNLOAD_SUPPLY)){
        // The alliance must hold in both directions. A one-sided "Ally" relation gives nothing.
        if (getRelation(fleet.getAllegience(),flt.getAllegience()).equals("Ally")&&
            getRelation(flt.getAllegience(),fleet.getAllegience()).equals("Ally")){
          for (Enumeration fromenum=flt.getUnits().elements();fromenum.hasMoreElements();){
            EVRUnit from=(EVRUnit)fromenum.nextElement();
            if (from.getCargoLoad()>0){
              for (Enumeration toenum=fleet.getUnits().elements();toenum.hasMoreElements();){
                EVRUnit to=(EVRUnit)toenum.nextElement();
                EVRSpecs tospecs=getSpec(to.getType());
                // Only receiving units with cargo capacity take supply. Receivers are filled in
                // enumeration order, so earlier units fill first.
                if (tospecs.cargoCapacity>0){
                  transferSupply(from,to);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * True when sub2 is sub1's own leader or anyone under that leader. A name with no leader has no
   * sisters.
   */
  protected boolean thisIsASister(String sub1,String sub2){
		String tmpLdr=(String)m_commands.get(sub1.toLowerCase());
		if (tmpLdr==null) return false;
    return thisIsASubordinate(tmpLdr,sub2);
  }

  /**
   * Walks up the leader chain in m_commands from sub. It returns true when ldr is sub itself or
   * any leader above it. The loop ends only at a name with no leader or at ldr, so the chain must
   * hold no cycle.
   */
  protected boolean thisIsASubordinate(String ldr,String sub){
    if (ldr.equalsIgnoreCase(sub))return true;
    String tmpSub=sub;
    while (true){
			// m_commands maps a lowercased subordinate name to its leader's name, so keys must be
			// stored lowercase for these lookups to hit.
			String tmpLdr=(String)m_commands.get(tmpSub.toLowerCase());
			if (tmpLdr==null) return false;
      if (ldr.equalsIgnoreCase(tmpLdr)) return true;
      tmpSub=tmpLdr;
    }
  }

	/**
	 * Checks the direct leader only, one level up, ignoring case.
	 */
	protected boolean thisIsCommander(String ldr,String sub){
		String tmpLdr=(String)m_commands.get(sub.toLowerCase());
		if (tmpLdr==null) return false;
    if (ldr.equalsIgnoreCase(tmpLdr)) return true;
		return false;
	}

  /**
   * True only if every user of usr's allegiance, usr included, sits somewhere under usr in the
   * command chain.
   */
  protected boolean thisIsFactionLeader(EVRUser usr){
    String ldr=usr.getUserName().toLowerCase();
    for (Enumeration enumeration=m_users.elements();enumeration.hasMoreElements();){
      EVRUser u=(EVRUser)enumeration.nextElement();
      if (u.getAllegience().equals(usr.getAllegience())){
        if (!thisIsASubordinate(ldr,u.getUserName().toLowerCase()))return false;
      }
    }
    return true;
  }

  /**
   * A user of another allegiance never outranks. Equal ranks also return false. cmdr must be a key
   * in m_users, and both lowercased ranks must be keys in m_ranksTable.
   */
  protected boolean thisUserOutranks(EVRUser usr,String cmdr){
    EVRUser usr2=(EVRUser)m_users.get(cmdr.toLowerCase());
    String rank=usr.getRank().toLowerCase();
    String rank2=usr2.getRank().toLowerCase();
    if (!usr.getAllegience().equalsIgnoreCase(usr2.getAllegience())){
      return false;
    }else{
      int r1=((Integer)m_ranksTable.get(rank)).intValue();
      int r2=((Integer)m_ranksTable.get(rank2)).intValue();
      // A larger number in m_ranksTable is the higher rank.
      if (r1>r2){
        return true;
      }else{
        return false;
      }
    }

  }

  /**
   * Moves as much cargo load as fits from one unit to another, after the giving unit keeps its own
   * reserve.
   */
  private void transferSupply(EVRUnit from,EVRUnit to){
    EVRSpecs fspecs=getSpec(from.getType());
    EVRSpecs tspecs=getSpec(to.getType());
    //supply the from unit keeps back for itself
    int decrement=0;
    // && binds tighter than ||, so a unit keeps supply back if it has hangar capacity, or has a
    // strike or bombardment factor with a zero hangar rating.
    if (fspecs.hangarCapacity>0||
        fspecs.strikeFactor>0&&fspecs.hangarRating==0||
        fspecs.bombardmentFactor>0&&fspecs.hangarRating==0){
      // Ceiling division: one reserve step per started 750 of length. Length 1600 gives 2 plus 1
      // for the remainder 100, so 3 steps, and 15 cargo is kept back.
      decrement=fspecs.length/EVRConstants.SHIP_LENGTH_SUPPLY_FACTOR;
      if (fspecs.length%EVRConstants.SHIP_LENGTH_SUPPLY_FACTOR>0) decrement++;
    }
    // A unit outside the rule above keeps nothing back. Five cargo per reserve step.
    int available=from.getCargoLoad()-decrement*5;
    if (available<=0) return;
    int needed=tspecs.cargoCapacity-to.getCargoLoad();
    if (needed==0) return;
    // The amount moved is the smaller of what the receiver lacks and what the giver can spare. The
    // giver is debited by the same amount, so the total cargo is unchanged.
    int xfer=((needed>available)?available:needed);
    to.setCargoLoad(to.getCargoLoad()+xfer);
    if (to.getCargoLoad()>0)to.setSupplied(true);
    from.setCargoLoad(from.getCargoLoad()-xfer);
  }

  /**
   * Moves at most the requested number of troops. If the two fleets have different commanders, the
   * troops go to the first ARMY in troopTargets instead of to, or to a new ARMY unit if there is
   * none.
   */
  private void transferTroops(EVRUnit from,EVRUnit to,int troops){
    boolean createNewArmy=false;
    if (!to.getFleet().getCommander().equalsIgnoreCase(from.getFleet().getCommander())){
      EVRUnit newArmy=null;
      for (Enumeration enumeration=troopTargets.elements();enumeration.hasMoreElements();){
        EVRUnit u=(EVRUnit)enumeration.nextElement();
        if (u.getType().equals("ARMY")){
          newArmy=u;
          break;
        }
      }
      if (newArmy==null){
        newArmy=new EVRUnit();
        newArmy.setName(" ");
        newArmy.setType("ARMY");
        createNewArmy=true;
      }
      to=newArmy;
    }

    getSpec(from.getType());
    EVRSpecs tspecs=getSpec(to.getType());
    int available=from.getTroopLoad();
    // Capped first by the request, then below by the receiver's free troop capacity.
    available=(available>troops)?troops:available;
    if (available==0) return;
    int needed=tspecs.troopCapacity-to.getTroopLoad();
    if (needed==0) return;
    int xfer=((needed>available)?available:needed);
    to.setTroopLoad(to.getTroopLoad()+xfer);
    from.setTroopLoad(from.getTroopLoad()-xfer);

    // A new army gets its own fleet under the giver's commander. It starts stationary at the
    // giver's location, with its destination set to that same location.
    if (createNewArmy){
      EVRFleet newFleet=new EVRFleet();
      newFleet.setName("--New Army--");
      newFleet.setAllegience(from.getFleet().getAllegience());
      newFleet.setCommander(from.getFleet().getCommander());
      newFleet.setCurrentSpeed(0);
      newFleet.setLocation(from.getFleet().getLocation());
      newFleet.setDestination(newFleet.getLocation());
      newFleet.setOrders(EVRConstants.O_PATROL);

      newFleet.addUnit(to);

      // Inserting through treeModel, under the first child of unitNode, makes the tree view show
      // the new fleet and army.
      DefaultMutableTreeNode typeNode=(DefaultMutableTreeNode)treeModel.getChild(unitNode,0);
      DefaultMutableTreeNode newFleetNode=new DefaultMutableTreeNode();
      newFleetNode.setUserObject(newFleet);
      treeModel.insertNodeInto(newFleetNode,typeNode,typeNode.getChildCount());
      DefaultMutableTreeNode newArmyNode=new DefaultMutableTreeNode();
      newArmyNode.setUserObject(to);
      treeModel.insertNodeInto(newArmyNode,newFleetNode,newFleetNode.getChildCount());
      addMyFleet(newFleet);
    }

    try{
      writeFleet(from.getFleet(),"TRPFROM");
    }catch(Exception e){
      fldStatus.setText(e.getMessage());
      from.setTroopLoad(from.getTroopLoad()+xfer);
      to.setTroopLoad(to.getTroopLoad()-xfer);
      return;
    }
    try{
      // When both units share a fleet, that fleet is written once.
      if (to.getFleet()!=from.getFleet()){
        writeFleet(to.getFleet(),"TRPTO");
      }
    }catch(Exception e){
      fldStatus.setText(e.getMessage());
      to.setTroopLoad(to.getTroopLoad()-xfer);
      // The giver was already written with the reduced load; restored here, it is written again
      // at the next save.
      from.setTroopLoad(from.getTroopLoad()+xfer);
      return;
    }
    // Sync dates are recorded only after both writes have succeeded.
    m_syncTable.put(from.getFleet().getID(),from.getFleet().getDate());
    m_syncTable.put(to.getFleet().getID(),to.getFleet().getDate());
  }


/*
    TreeModelListener interface
*/
  public void treeNodesChanged(TreeModelEvent e){
    // After an in-place label edit, the node's user object is the typed name string. It is passed
    // to the matching rename, then the node gets its model object back so later selections still
    // see a unit or fleet.
    if (e.getSource()==treeModel){
      if (m_selectedObject==null) return;
      if (m_selectedObject instanceof EVRUnit){
        EVRUnit unit=(EVRUnit)m_selectedObject;
        // Units that are onboard are renamed as craft, all others as ships.
        if (unit.isOnboard()){
          changeCraftName((String)m_selectedNode.getUserObject());
        }else{
          changeShipName((String)m_selectedNode.getUserObject());
        }
      }else if (m_selectedObject instanceof EVRFleet){
        changeFleetName((String)m_selectedNode.getUserObject());
      }
      m_selectedNode.setUserObject(m_selectedObject);
    }
  }
  public void treeNodesInserted(TreeModelEvent e) {
  }
  public void treeNodesRemoved(TreeModelEvent e) {
  }
  public void treeStructureChanged(TreeModelEvent e) {
  }
/*
    End TreeModelListener interface section
*/

  protected void turnOffAutoTrade(EVRFleet flt){
    // Stops the fleet where it stands: destination becomes the current location, orders become
    // "1", speed and special amount become 0, and transit is cleared.
    flt.setDestination(flt.getLocation());
    flt.setOrders(EVRConstants.O_PATROL);
    flt.setCurrentSpeed(0);
    flt.setTransit(false);
    flt.setSpecialAmt(0);
  }

  public void valueChanged(ListSelectionEvent evt) {
    if (evt.getSource()==toList){
      // Rows of toList must stay in the same order as purchaseTargets, since the selected index is
      // used directly. A cleared selection has nothing to show.
      if (toList.getSelectedIndex()<0) return;
      EVRFleet reinfFleet=(EVRFleet)purchaseTargets.elementAt(toList.getSelectedIndex());
      pBtnEditReinforcement.setEnabled(true);
      editLeftFld.setText(""+reinfFleet.getSpecialAmt());
      editCapacityFld.setText(""+reinfFleet.getSpecialAmt2());
    }else if (evt.getSource()==troopToList){
      EVRUnit shp=(EVRUnit)m_selectedObject;
      int selected=troopToList.getSelectedIndex();
      if (selected<0) return;
      // Rows of troopToList must stay in the same order as troopTargets. m_selectedObject is
      // expected to be a unit here.
      EVRUnit tgt=(EVRUnit)troopTargets.elementAt(selected);
      // A unit cannot move troops to or from itself.
      if (shp==tgt){
        troopToPlanetButton.setEnabled(false);
        troopFromPlanetButton.setEnabled(false);
        return;
      }
      // Troops can always be sent to a planet. They can be taken from a planet, or moved either
      // way with another unit, only under the same commander.
      if (tgt.getType().equals("PLNT")){
        troopToPlanetButton.setEnabled(true);
        if (tgt.getFleet().getCommander().equalsIgnoreCase(shp.getFleet().getCommander())){
          troopFromPlanetButton.setEnabled(true);
        }else{
          troopFromPlanetButton.setEnabled(false);
        }
      }else{
        if (tgt.getFleet().getCommander().equalsIgnoreCase(shp.getFleet().getCommander())){
          troopToPlanetButton.setEnabled(true);
          troopFromPlanetButton.setEnabled(true);
        }else{
          troopToPlanetButton.setEnabled(false);
          troopFromPlanetButton.setEnabled(false);
        }
      }
    }
  }

/*
    TreeSelectionListener interface
*/
  public void valueChanged(TreeSelectionEvent e) {
    if (e.getSource()==unitTree){
      hideAllPanels();
      m_selectedNode=(DefaultMutableTreeNode)unitTree.getLastSelectedPathComponent();
      map.setDestinationMode(false);
      if (m_selectedNode!=null){
        Object userObject=m_selectedNode.getUserObject();
        // Nodes holding neither a unit nor a fleet disable every unit action.
        if (!(userObject instanceof EVRUnit)&&!(userObject instanceof EVRFleet)){
          m_selectedObject=null;
          map.selectedFleet=null;
          evrTroopMenuItem.setEnabled(false);
          evrScuttleMenuItem.setEnabled(false);
          evrDumpTradeGoodsItem.setEnabled(false);
          evrBuildMenuItem.setEnabled(false);
          evrTradeRouteMenuItem.setEnabled(false);
        }else{
          m_selectedObject=userObject;
          if (userObject instanceof EVRFleet){
            map.selectedFleet=(EVRFleet)m_selectedObject;
            evrBuildMenuItem.setEnabled(true);
            evrScuttleMenuItem.setEnabled(true);
            evrDumpTradeGoodsItem.setEnabled(true);
            // Troop transfer is offered for a single unit, not a whole fleet.
            evrTroopMenuItem.setEnabled(false);
            evrTradeRouteMenuItem.setEnabled(true);
          }else{
            // Selecting a unit highlights the fleet it belongs to on the map.
            map.selectedFleet=((EVRUnit)m_selectedObject).getFleet();
            evrTroopMenuItem.setEnabled(true);
            evrScuttleMenuItem.setEnabled(true);
            evrDumpTradeGoodsItem.setEnabled(true);
            evrBuildMenuItem.setEnabled(true);
            evrTradeRouteMenuItem.setEnabled(true);
          }
        }
      }else{
        m_selectedObject=null;
        map.selectedFleet=null;
      }
      map.repaint();
    }else if (e.getSource()==bTree){
      m_selectedBattleNode=(DefaultMutableTreeNode)bTree.getLastSelectedPathComponent();
      if (m_selectedBattleNode!=null){
        m_selectedBattleObject=m_selectedBattleNode.getUserObject();
        if (m_selectedBattleObject instanceof String){
          String name=(String)m_selectedBattleObject;
          // The root node "BATTLES" clears the commanders area instead of listing a battle.
          if (!name.equals("BATTLES")){
            Point bLoc=(Point)map.m_battles.get(name);
            populateCommandersArea(m_selectedBattleNode);
          }else{
            bCommanders.setText("");
          }
        }else if (m_selectedBattleObject instanceof EVRFleet){
          // A fleet node's parent is its battle node.
          populateCommandersArea((DefaultMutableTreeNode)m_selectedBattleNode.getParent());
        }else if (m_selectedBattleObject instanceof EVRUnit){
          //climb to the fleet node; its parent is the battle node
          DefaultMutableTreeNode bNode=(DefaultMutableTreeNode)m_selectedBattleNode.getParent();
          while (!(bNode.getUserObject() instanceof EVRFleet)){
            bNode=(DefaultMutableTreeNode)bNode.getParent();
          }
          populateCommandersArea((DefaultMutableTreeNode)bNode.getParent());
        }
      }else{
        m_selectedBattleObject=null;
        bCommanders.setText("");
      }
    }
  }

  private void writeAdminMessage(String faction,String message)throws Exception{
    // Nothing is sent when running standalone.
    if(m_standalone)return;
    System.out.println("Attempting to write admin message for  "+faction+"...");
    int retrycounter=0;
    // Up to 11 attempts in all. A reply other than "done" and a thrown exception each count as one
    // attempt. The eleventh failure throws.
    while(retrycounter<=10){
      try{
        String fltString=constructMessageString(faction,message);
        URL url=new URL(m_appURL+"cgi-bin/writemessage.pl");
        HttpURLConnection urlConn=(HttpURLConnection)url.openConnection();
        urlConn.setRequestMethod("POST");
        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);
        urlConn.setRequestProperty("Content-Type","text/plain");
        BufferedOutputStream bout=new BufferedOutputStream(urlConn.getOutputStream());
        byte payload[]=fltString.getBytes();
        bout.write(payload);
        bout.flush();
        bout.close();

        BufferedInputStream bin=new BufferedInputStream(urlConn.getInputStream());
        StringBuffer sbuf=new StringBuffer();
        int ch;
        // Each byte becomes one char, so only single-byte replies compare reliably against "done".
        while((ch=bin.read())!=-1){
          sbuf.append((char)ch);
        }
        String response=sbuf.toString();
        bin.close();
        urlConn.disconnect();

        if(response.equals("done")){
          System.out.println("message for "+faction+" written to DB");
          return;
        }else{
          System.out.println(response);
          System.out.println("message for "+faction+" not written to DB");
          retrycounter++;
          if (retrycounter>10){
            throw new Exception("EXCEEDED MAX RETRY: message for "+faction+" was not successful saved!  If this continues, contact support@evr.example");
          }
          System.out.println("retry...");
        }
      }catch(Exception e){
        System.out.println("message for "+faction+" not written to DB");
        retrycounter++;
        if (retrycounter>10){
          throw new Exception("EXCEEDED MAX RETRY: message for "+faction+" was not successful saved!  If this continues, contact support@evr.example");
        }
        System.out.println("retry...");
      }
    }
  }


  /**
   * Uses the same post-and-retry scheme as writeAdminMessage. A reply other than "done" may mean
   * the command row already exists.
   */
  protected void writeCommand(String subordinate,String leader)throws Exception{
    if(m_standalone)return;
    System.out.println("Attempting to write command for user "+subordinate+"...");
    int retrycounter=0;
    while(retrycounter<=10){
      try{
        String paramString=constructCommandString(subordinate,leader);
        URL url=new URL(m_appURL+"cgi-bin/writecommand.pl");
        HttpURLConnection urlConn=(HttpURLConnection)url.openConnection();
        urlConn.setRequestMethod("POST");
        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);
        urlConn.setRequestProperty("Content-Type","text/plain");
        BufferedOutputStream bout=new BufferedOutputStream(urlConn.getOutputStream());
        byte payload[]=paramString.getBytes();
        bout.write(payload);
        bout.flush();
        bout.close();

        BufferedInputStream bin=new BufferedInputStream(urlConn.getInputStream());
        StringBuffer sbuf=new StringBuffer();
        int ch;
        while((ch=bin.read())!=-1){
          sbuf.append((char)ch);
        }
        String response=sbuf.toString();
        bin.close();
        urlConn.disconnect();

        if(response.equals("done")){
          System.out.println("COMMAND FOR "+subordinate+" WRITTEN TO DB.");
          return;
        }else{
          System.out.println(response);
          System.out.println("COMMAND FOR "+subordinate+" NOT WRITTEN! CHECK FOR DUP!");
          retrycounter++;
          if (retrycounter>10){
            throw new Exception("EXCEEDED MAX RETRY:  COMMAND FOR "+subordinate+" was not successful saved!  If this continues, contact support@evr.example");
          }
          System.out.println("retry...");
        }
      }catch(Exception e){
        System.out.println("COMMAND FOR "+subordinate+" not written to DB");
        retrycounter++;
        if (retrycounter>10){
          throw new Exception("EXCEEDED MAX RETRY:  COMMAND FOR "+subordinate+" was not successful saved!  If this continues, contact support@evr.example");
        }
        System.out.println("retry...");
      }
    }
  }

  /**
   * Serializes a Hashtable with TURN, USER and FLEETS to <appPath>/<user>.save, replacing any
   * earlier file. Every object stored must be Serializable.
   */
  protected void writeContentToFile(){
    System.out.println("Attempting to save user file: "+m_user.getUserName()+".save");
    String filename=m_appPath+"/"+m_user.getUserName()+".save";
    File bigFile = new File(filename);
        System.out.println("File="+bigFile.toString());
    Hashtable contents=new Hashtable();
    contents.put("TURN",m_turn);
    contents.put("USER",m_user);
    contents.put("FLEETS",getMyFleets());
    try{
      FileOutputStream fileOutStream = new FileOutputStream(bigFile);
      ObjectOutputStream oout=new ObjectOutputStream(fileOutStream);
      oout.writeObject(contents);
      oout.close();
      fileOutStream.close();
      System.out.println("User save info written to : "+filename);
    }catch (Exception ioe){
      System.err.println("There was an error while trying to save the user persistance file!");
			System.err.println("Attempted File Path: "+bigFile.getPath());
      System.err.println();
      ioe.printStackTrace();
      fldStatus.setText("SAVE ERROR:  Contact support@evr.example");
    }
    System.out.println("user save  successful");
    saveState(true);
  }

    /**
     * Posts one fleet record. It returns on "done" and throws after 11 failed attempts.
     */
    private void writeFleet(EVRFleet fleet, String comment) throws Exception {
        // In standalone mode nothing is sent and no exception is raised, so the caller sees the
        // same quiet return as a success.
        if (m_standalone) return;
        System.out.println("Attempting to write fleet " + fleet.getName() + "...");
        int retrycounter = 0;
        // The counter runs from 0 to 10, so there are at most 11 attempts, made back to back with
        // no pause. The 11th failure pushes it to 11 and throws instead of looping.
        while (retrycounter <= 10) {
            try {
                // The string is rebuilt on every attempt, so a change to the fleet between
                // attempts goes into the next POST.
                String fltString = constructFleetString(fleet, comment);
                // m_appURL must end with "/", because the script path is appended with no
                // separator.
                URL url = new URL(m_appURL + "cgi-bin/writefleet.pl");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("POST");  // POST request
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                // This keeps a repeated POST from being answered from a cache.
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type", "text/plain");
                BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
                // The payload is encoded with the platform default charset, so non-ASCII names may
                // reach the server differently from machine to machine.
                byte[] data = fltString.getBytes();
                bout.write(data);
                bout.flush();
                bout.close();
                // Opening the input stream is what sends the request, so the body must be fully
                // written and closed before this line.
                BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
                StringBuffer sbuf = new StringBuffer();
                int ch;
                while ((ch = bin.read()) != -1) {
                    // Each byte becomes one char. That is enough for the ASCII "done" check, but
                    // multi-byte replies are garbled when printed.
                    sbuf.append((char) ch);
                }
                String response;
                response = sbuf.toString();
                bin.close();
                urlConn.disconnect();
                // Success means the body is exactly "done". Trailing whitespace or a newline
                // counts as a failure, and the same payload is sent again.
                if (response.equals("done")) {
                    System.out.println(fleet.getName() + " (" + fleet.getID() + ") written to DB");
                    return;  //way out of the while loop
                }
                System.out.println(response);
                System.out.println(fleet.getName() + " (" + fleet.getID() + ") not written to DB");
                // Reaching here means the reply was not "done". The exception thrown below is
                // caught by the catch just after it, which bumps the counter again and throws its
                // own copy, so the caller still gets a single "EXCEEDED MAX RETRY" exception.
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY: " + fleet.getName() + " (" + fleet.getID() + ") was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            } catch (Exception e) {
                System.out.println(fleet.getName() + " (" + fleet.getID() + ") not written to DB");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY: " + fleet.getName() + " (" + fleet.getID() + ") was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            }
        }
    }

    /**
     * This runs even in standalone mode, unlike the server writes, and it overwrites any existing
     * file of the same name.
     */
    protected void writeMovementLog(String mov) {
        System.out.println("Attempting to write movement log");
        // With m_turn "7" the path is m_appPath + "/turn7movement.log". While m_turn is still "",
        // the name is "turnmovement.log".
        File bigFile = new File(m_appPath + "/" + "turn" + m_turn + "movement.log");
        System.out.println("File=" + bigFile.toString());
        try {
            FileOutputStream fileOutStream = new FileOutputStream(bigFile);
            fileOutStream.write(mov.getBytes());
            fileOutStream.close();
            System.out.println("movements put to file");
        } catch (Exception ioe) {
            System.err.println("There was an error while trying to save the movement log file!");
            System.err.println("Attempted File Path: " + bigFile.getPath());
            System.err.println();
            ioe.printStackTrace();
            fldStatus.setText("LOG ERROR:  Contact admin@evr.example");
        }
        System.out.println("log save successful");
    }

    /**
     * Follows the same retry and standalone rules as writeFleet, against writenickname.pl.
     */
    protected void writeNickname(String faction, String nick) throws Exception {
        if (m_standalone) return;
        System.out.println("Attempting to write nickname for allegience " + faction + "...");
        int retrycounter = 0;
        while (retrycounter <= 10) {
            try {
                String paramString = constructNicknameString(faction, nick);
                URL url = new URL(m_appURL + "cgi-bin/writenickname.pl");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("POST");  // POST request
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type", "text/plain");
                BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
                byte[] data = paramString.getBytes();
                bout.write(data);
                bout.flush();
                bout.close();
                BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
                StringBuffer sbuf = new StringBuffer();
                int ch;
                while ((ch = bin.read()) != -1) {
                    sbuf.append((char) ch);
                }
                String response;
                response = sbuf.toString();
                bin.close();
                urlConn.disconnect();
                if (response.equals("done")) {
                    System.out.println("NICKNAME FOR " + faction + " WRITTEN TO DB.");
                    return;  //way out of the while loop
                }
                System.out.println(response);
                // A reply other than "done", such as a refused duplicate, is retried with the
                // identical payload up to the same 11-attempt limit.
                System.out.println("NICKNAME FOR " + faction + " NOT WRITTEN! CHECK FOR DUP!");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY:  NICKNAME FOR " + faction + " was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            } catch (Exception e) {
                System.out.println("NICKNAME FOR " + faction + " not written to DB");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY:  NICKNAME FOR " + faction + " was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            }
        }
    }

    /**
     * Follows the same protocol as writeNickname, against writeopinion.pl.
     */
    protected void writeOpinion(String faction, String opinion) throws Exception {
        if (m_standalone) return;
        System.out.println("Attempting to write opinion for faction " + faction + "...");
        int retrycounter = 0;
        while (retrycounter <= 10) {
            try {
                String paramString = constructOpinionString(faction, opinion);
                URL url = new URL(m_appURL + "cgi-bin/writeopinion.pl");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("POST");  // POST request
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type", "text/plain");
                BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
                byte[] data = paramString.getBytes();
                bout.write(data);
                bout.flush();
                bout.close();
                BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
                StringBuffer sbuf = new StringBuffer();
                int ch;
                while ((ch = bin.read()) != -1) {
                    sbuf.append((char) ch);
                }
                String response;
                response = sbuf.toString();
                bin.close();
                urlConn.disconnect();
                if (response.equals("done")) {
                    System.out.println("OPINION FOR " + faction + " WRITTEN TO DB.");
                    return;  //way out of the while loop
                }
                System.out.println(response);
                System.out.println("OPINION FOR " + faction + " NOT WRITTEN! CHECK FOR DUP!");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY:  OPINION FOR " + faction + " was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            } catch (Exception e) {
                System.out.println("OPINION FOR " + faction + " not written to DB");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY:  OPINION FOR " + faction + " was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            }
        }
    }

    /**
     * Follows the same protocol as writeNickname. The record carries both factions and the
     * relation.
     */
    protected void writePolitics(String faction1, String faction2, String relation) throws Exception {
        if (m_standalone) return;
        // Only faction1 is named in this method's log lines and exception messages.
        System.out.println("Attempting to write politics for allegience " + faction1 + "...");
        int retrycounter = 0;
        while (retrycounter <= 10) {
            try {
                String paramString = constructPoliticsString(faction1, faction2, relation);
                URL url = new URL(m_appURL + "cgi-bin/writepolitics.pl");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("POST");  // POST request
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type", "text/plain");
                BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
                byte[] data = paramString.getBytes();
                bout.write(data);
                bout.flush();
                bout.close();
                BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
                StringBuffer sbuf = new StringBuffer();
                int ch;
                while ((ch = bin.read()) != -1) {
                    sbuf.append((char) ch);
                }
                String response;
                response = sbuf.toString();
                bin.close();
                urlConn.disconnect();
                if (response.equals("done")) {
                    System.out.println("POLITICS FOR " + faction1 + " WRITTEN TO DB.");
                    return;  //way out of the while loop
                }
                System.out.println(response);
                System.out.println("POLITICS FOR " + faction1 + " NOT WRITTEN! CHECK FOR DUP!");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY:  POLITICS FOR " + faction1 + " was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            } catch (Exception e) {
                System.out.println("POLITICS FOR " + faction1 + " not written to DB");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY:  POLITICS FOR " + faction1 + " was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            }
        }
    }

    /**
     * Follows the same rules as writeMovementLog: it runs in standalone mode and overwrites the
     * file. With m_turn "7" the file is "turn7reinforcement.log".
     */
    protected void writeReinforcementLog(String mov) {
        System.out.println("Attempting to write reinf log");
        File bigFile = new File(m_appPath + "/" + "turn" + m_turn + "reinforcement.log");
        System.out.println("File=" + bigFile.toString());
        try {
            FileOutputStream fileOutStream = new FileOutputStream(bigFile);
            fileOutStream.write(mov.getBytes());
            fileOutStream.close();
            System.out.println("reinforcements put to file");
        } catch (Exception ioe) {
            System.err.println("There was an error while trying to save the reinforcement log file!");
            System.err.println("Attempted File Path: " + bigFile.getPath());
            System.err.println();
            ioe.printStackTrace();
            fldStatus.setText("LOG ERROR:  Contact admin@evr.example");
        }
        System.out.println("log save successful");
    }

    /**
     * route is passed whole to constructRouteString. The retry and standalone rules match
     * writeFleet.
     */
    protected void writeRoute(String fleetid, java.util.Vector route) throws Exception {
        if (m_standalone) return;
        System.out.println("Attempting to write route for fleetid " + fleetid + "...");
        int retrycounter = 0;
        while (retrycounter <= 10) {
            try {
                String paramString = constructRouteString(fleetid, route);
                URL url = new URL(m_appURL + "cgi-bin/writeroute.pl");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("POST");  // POST request
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type", "text/plain");
                BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
                byte[] data = paramString.getBytes();
                bout.write(data);
                bout.flush();
                bout.close();
                BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
                StringBuffer sbuf = new StringBuffer();
                int ch;
                while ((ch = bin.read()) != -1) {
                    sbuf.append((char) ch);
                }
                String response;
                response = sbuf.toString();
                bin.close();
                urlConn.disconnect();
                if (response.equals("done")) {
                    System.out.println("ROUTE FOR " + fleetid + " WRITTEN TO DB.");
                    return;  //way out of the while loop
                }
                System.out.println(response);
                System.out.println("ROUTE FOR " + fleetid + " NOT WRITTEN! CHECK FOR DUP!");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY:  ROUTE FOR " + fleetid + " was not successfully saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            } catch (Exception e) {
                System.out.println("ROUTE FOR " + fleetid + " not written to DB");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY:  ROUTE FOR " + fleetid + " was not successfully saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            }
        }
    }

    /**
     * Follows the same retry and standalone rules as writeFleet. Failures are logged by user name
     * only.
     */
    protected void writeUser(EVRUser user, String comment) throws Exception {
        if (m_standalone) return;
        System.out.println("Attempting to write user " + user.getUserName() + "...");
        int retrycounter = 0;
        while (retrycounter <= 10) {
            try {
                String paramString = constructUserString(user, comment);
                URL url = new URL(m_appURL + "cgi-bin/writeuser.pl");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("POST");  // POST request
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type", "text/plain");
                BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
                byte[] data = paramString.getBytes();
                bout.write(data);
                bout.flush();
                bout.close();
                BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
                StringBuffer sbuf = new StringBuffer();
                int ch;
                while ((ch = bin.read()) != -1) {
                    sbuf.append((char) ch);
                }
                String response;
                response = sbuf.toString();
                bin.close();
                urlConn.disconnect();
                if (response.equals("done")) {
                    System.out.println("USER: " + user.getUserName() + " WRITTEN TO DB.");
                    return;  //way out of the while loop
                }
                System.out.println(response);
                System.out.println("USER: " + user.getUserName() + " NOT WRITTEN! CHECK FOR DUP!");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY: " + user.getUserName() + " was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            } catch (Exception e) {
                System.out.println(user.getUserName() + " not written to DB");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY: " + user.getUserName() + " was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            }
        }
    }

    private void startSession() {}
}
