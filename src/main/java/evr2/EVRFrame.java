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

}
