package evr2;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;

/**
 * One frame acts as the listener for its own components. Every button and combo registers this, so
 * handlers must tell events apart by their source.
 */
public class EVRFrame extends JFrame implements ActionListener, TreeModelListener, TreeSelectionListener, MouseMotionListener, MouseListener, KeyListener, ChangeListener, ItemListener, ListSelectionListener  
{

	private JLabel lblMain;

	private String m_appPath;
	/**
	 * Values are EVRUser objects. The leaderboard casts every element to that type.
	 */
	protected Hashtable m_users = new Hashtable(); 
	private Hashtable m_configuration = new Hashtable();

	private JPanel pnlLogin;
	private JLabel lblUsername;
	private JTextField fldUsername;
	private JLabel lblPassword;
	private JPasswordField fldPassword;
	private JButton btnLogin;
	private JComboBox cbServer;
	protected JTextField fldStatus;
	  private JPanel mPanel;
	  private JTextField mFldSide;
	  private JTextField mFldWhere;
	  private JTextField mFldType;
	  private JTextField mFldNum;
	  private JButton    mBtnAdd;
	  private JButton    mBtnDelete;
	  private JButton    mBtnClear;
	  private JTextArea          mSummary;
	  private JScrollPane        mSummaryPane;
	  private JTextField mFldName;
	  private JCheckBox  mCkbAsteroid;
	  private JButton    mBtnGenerate;
	  
	  private Vector m_players;

	  private Hashtable eastForces;
	  private Hashtable westForces;
	  private Hashtable northForces;
	  private Hashtable southForces;
	  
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

}
