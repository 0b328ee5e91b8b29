package evr2;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class EVRFrame
extends JFrame 
implements ActionListener,TreeModelListener,TreeSelectionListener,MouseMotionListener,
	MouseListener, KeyListener, ChangeListener,ItemListener, ListSelectionListener  {    

  private JLabel lblConsole;

  //MENU ITEMS
  private JMenuItem evrSaveMenuItem;
  private JMenuItem evrMessageBoardMenuItem;
  private JMenuItem evrAdvanceTurnMenuItem;
  private JMenuItem evrLeaderMenuItem;
  private JMenuItem evrMissionMenuItem;
  private JMenuItem evrReportMenuItem;
  private JMenuItem evrScuttleMenuItem;
  private JMenuItem evrTroopMenuItem;
	private JMenuItem evrBuildMenuItem;
	private JMenuItem evrDumpTradeGoodsItem;
  private JMenuItem evrTradeRouteMenuItem;
	private JMenuItem evrRefreshTreeMenuItem;
  private JMenuItem evrResourcesMenuItem;
  private JMenuItem evrSupportRangeMenuItem;
  private JMenuItem evrZoomInMenuItem;
  private JMenuItem evrZoomOutMenuItem;
  private JMenuItem evrIncreaseSearchSizeMenuItem;
  private JMenuItem evrDecreaseSearchSizeMenuItem;
  private JMenuItem evrAllegienceModeMenuItem;
  private JMenuItem evrNPCModeMenuItem;

	//MESSAGE BOARD (separate frame)
	  protected EVRMessageBoard msgboard;
	private String m_turn = "";
	private String m_version = "14";  //change for versions, only matters for online users!
	private String m_sessionId = "";
  private boolean locked = false;

  private DefaultMutableTreeNode unitNode;
  private DefaultTreeModel treeModel;
  private EVRMapPanel map;

  private JPanel pnlLogin;
  private JTextField fldUsername;
	private JPasswordField fldPassword;
  private JButton btnLogin;
	private JComboBox cbServer;
	protected JTextField fldStatus;

  private JSlider sldLightspeed;
  private JComboBox fCbOrders;
  private JButton btnFleetSplit;
  private JButton btnFleetDelete;
  private JTextField fldOfficer;
  private JButton btnFleetTransfer;
  private JButton btnRunDetection;
  private JButton btnSaveFleetEdit;
  private JButton btnSaveShipEdit;

  private JComboBox pClassCb;
  private JTextField pNumFld;
  private JTextField pCostFld;
  private boolean pShowFleet = false;
  private JTextArea pSpecs;
  private JButton pBuyButton;
  private JTextField pCapacityFld;
  private JTextField pAvailableFld;
  private JTextField pAvailableCapFld;
  private JList toList;
  private JTextField editCapacityFld;
  private JButton pBtnEditReinforcement;
  private JTextField pTransferVPFld;
  private JTextField pTransferAmtFld;
  private JButton pTransferVPButton;
  private JButton pOkButton;
  private Vector purchaseTargets = new Vector();

  private JTextField troopNumFld;
  private JList troopToList;
  private JButton troopToPlanetButton;
  private JButton troopFromPlanetButton;
  private Vector troopTargets = new Vector();

  protected JComboBox uCbUser;
  private JTextField uFldAllegience;
  private JTextField uFldVP;
  private JTextField uFldRank;
  private JTextField uFldName;
  private JTextField uFldPassword;
  private JButton uBtnSubmit;
  private JButton uGiveOutPts;
  private JTextField uFldLeader;
  private JButton uBtnCmdSubmit;

  private JButton bBtnSubmit;
  private JButton bBtnContinue;

  private JButton rBtnSubmit;
  private JButton rBtnStarSubmit;
  private JButton tBtnRunSupportCheck;
  private JButton tBtnSaveSimState;
  private JButton tBtnCreateRestoreFiles;
  private JButton tBtnRestoreUserFromFile;
  private JButton tBtnSubmit;

  private Hashtable m_battleTable;
  private JButton rptBtnUser;
  private JButton rptBtnTeam;
  private JButton rptBtnLeaderBoard;

  private JButton mBtnAdd;
  private JButton mBtnDelete;
  private JButton mBtnClear;
  private JTextField mFldName;
  private JCheckBox mCkbAsteroid;
  private JButton mBtnGenerate;
  private Vector m_players;
  private Hashtable eastForces;
  private Hashtable westForces;
  private Hashtable northForces;
  private Hashtable southForces;

	private JComboBox aCbAction;
	private JTextField aFldStep;
	private JButton aBtnEditStep;
	private JLabel aLblDetails;
	private JTextField aFldDetails;
	private JButton aBtnAdd;
	private JButton aBtnClear;
	private JButton aBtnClose;
	private Vector m_route;
	private String m_lastRoute = "";

  private String ONE_SIDED_ROUTE = "1 sided: LTUT";
  private String TWO_SIDED_ROUTE = "2 sided: LTULTU";
  private JComboBox aCbSimpleRoute;
  private JTextField aFldSimpleDetailsAmt;
	private JTextField aFldSimpleDetailsFrom;
	private JTextField aFldSimpleDetailsTo;
  private JButton aBtnSimpleAdd;
  private JButton aBtnLastAdd;
  private JButton aBtnSave;

  private JComboBox ldrCbSubordinate;
  private JTextField ldrFldLeader;

  public void actionPerformed(ActionEvent evt) {
    if(evt.getSource() == btnLogin) {
      String username = fldUsername.getText();
      String password = new String(fldPassword.getPassword());
			String mode = (String)cbServer.getSelectedItem();

      String status = "";
      if(mode.equalsIgnoreCase("Standalone")) {
        m_standalone = true;
      } else {
				m_appURL = (String)m_configuration.get("EVR_WEB_URL_"+mode.toUpperCase(Locale.US));
      }

			String message = "";
      EVRUser usr = null;
      if(m_standalone) {
        getFileContents();
        usr = (EVRUser)m_users.get(username.toLowerCase());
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
				EVRMessageDialog pd = new EVRMessageDialog("Cant do this in standalone mode",0,0,new Object[]{"ok"},"EVR");
				return;
			}
			EVRUser giver = null;
			if (!locked) locked = isLocked();
			if (locked) {
				EVRMessageDialog pd = new EVRMessageDialog("Cant transfer in turn end mode",0,0,new Object[]{"ok"},"EVR");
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
        EVRMessageDialog pd2 = new EVRMessageDialog("User not found. check spelling.",0,0,new Object[]{"ok"},"Reinforcement Display");
        return;
      }
			usr = getUser(usr);
			m_users.put(usr.getUserName().toLowerCase(),usr  );
			if(usr.getUserName().equals(giver.getUserName())) {
        EVRMessageDialog pd2a = new EVRMessageDialog("Cannot transfer to yourself",0,0,new Object[]{"ok"},"Reinforcement Display");
        return;
			} else if (!usr.getAllegience().equalsIgnoreCase(giver.getAllegience()) && !thisIsFactionLeader(giver)) {
        EVRMessageDialog pd22 = new EVRMessageDialog("Can only Transfer to Friendlies",0,0,new Object[]{"ok"},"Reinforcement Display");
        return;
			}
			int amount = 0;
			try {
				amount = Integer.parseInt(pTransferAmtFld.getText());
			} catch (Exception pe) {
        EVRMessageDialog pd3 = new EVRMessageDialog("Amount is not correct. must be number!",0,0,new Object[]{"ok"},"Reinforcement Display");
        return;
      }
			if (amount > giver.getVictoryPts()) {
				EVRMessageDialog pd4 = new EVRMessageDialog("Cant transfer more than you have, silly.",0,0,new Object[]{"ok"},"Reinforcement Display");
        return;
			}
			if (amount < 0) {
				EVRMessageDialog pd5 = new EVRMessageDialog("Cant transfer a negative amount, ya burglar!",0,0,new Object[]{"ok"},"Reinforcement Display");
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
				EVRMessageDialog pde = new EVRMessageDialog("Cant do this in standalone mode",0,0,new Object[]{"ok"},"EVR");
				return;
			}
			if (!locked) locked = isLocked();
			if (locked) {
				EVRMessageDialog pd72 = new EVRMessageDialog("Cant transfer in turn end mode",0,0,new Object[]{"ok"},"Fleet Display");
				return;
			}
      String oldCommander = map.selectedFleet.getCommander();
      String newCommander = fldOfficer.getText();
      EVRUser usr = (EVRUser)m_users.get(newCommander.toLowerCase());
      if(usr==null) {
        EVRMessageDialog pd2 = new EVRMessageDialog("User not found. check spelling.",0,0,new Object[]{"ok"},"Fleet Display");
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
						treeModel.removeNodeFromParent(xferNode);
						String relationTo = getRelation(m_user.getAllegience(),map.selectedFleet.getAllegience());
						String relationFrom = getRelation(map.selectedFleet.getAllegience(),m_user.getAllegience());
						if (relationTo.equals("Ally") && relationFrom.equals("Ally")) {
							DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode)treeModel.getChild(unitNode,3);
							treeModel.insertNodeInto(xferNode,typeNode,typeNode.getChildCount());
						} else {
							DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode)treeModel.getChild(unitNode,2);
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
				EVRMessageDialog sd = new EVRMessageDialog("Cant buy in turn end mode",0,0,new Object[]{"ok"},"EVR");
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
        EVRMessageDialog pe2 = new EVRMessageDialog("# value must be a whole number",0,0,new Object[]{"ok"},"Purchase Reinforcement Display");
        return;
      }
			if (numOf < 0) {
				EVRMessageDialog pe3 = new EVRMessageDialog("Cant buy a negative amount, ya burglar!",0,0,new Object[]{"ok"},"Purchase Reinforcement Display");
				return;
			}
			if(type.equals("ARMY")) numOf = 1;
			int capacity = 0;
			try {
				capacity = Integer.parseInt(pCapacityFld.getText());
			} catch (Exception pe) {
        EVRMessageDialog pe2 = new EVRMessageDialog("Capacity value must be a whole number",0,0,new Object[]{"ok"},"Purchase Reinforcement Display");
        return;
      }
			if (capacity < 0) {
				EVRMessageDialog pe3 = new EVRMessageDialog("Cant set a negative capacity!",0,0,new Object[]{"ok"},"Purchase Reinforcement Display");
				return;
			}
			int unusedcapacity = Integer.parseInt(pAvailableCapFld.getText());
			if (capacity > unusedcapacity) {
				EVRMessageDialog pe4 = new EVRMessageDialog("You dont have that much available capacity",0,0,new Object[]{"ok"},"Purchase Reinforcement Display");
        return;
			}
			int ptsSpent = (numOf * Integer.parseInt(pCostFld.getText()));
			if 	(ptsSpent > buyer.getVictoryPts()) {
				EVRMessageDialog pe4a = new EVRMessageDialog("You do not have enough pts to make this purchase",0,0,new Object[]{"ok"},"Purchase Reinforcement Display");
        return;
			}
			try {
				buyer.setVictoryPts(buyer.getVictoryPts()-ptsSpent);
				writeUser(buyer,"BUY"+numOf+type);
				System.out.println(buyer.getUserName()+" saved to DB...");
				pAvailableFld.setText(""+buyer.getVictoryPts());
      } catch (Exception dbe) {
        fldStatus.setText(dbe.getMessage());
				buyer.setVictoryPts(buyer.getVictoryPts()+ptsSpent);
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
        EVRMessageDialog pe2 = new EVRMessageDialog("Capacity value must be a whole number",0,0,new Object[]{"ok"},"Purchase Reinforcement Display");
        return;
      }
			if (newCapacity < 0) {
				EVRMessageDialog pe2a = new EVRMessageDialog("Capacity value must be a positive number",0,0,new Object[]{"ok"},"Purchase Reinforcement Display");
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
					EVRMessageDialog pdd = new EVRMessageDialog("Must have a friendly PLNT/FORT selected",0,0,new Object[]{"ok"},"EVR");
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
				EVRMessageDialog t7 = new EVRMessageDialog("Cant move in turn end mode",0,0,new Object[]{"ok"},"EVR");
				return;
			}
			int numOf = 0;
			try {
				numOf = Integer.parseInt(troopNumFld.getText());
			} catch (Exception pe) {
        EVRMessageDialog pe2 = new EVRMessageDialog("# value must be a whole number",0,0,new Object[]{"ok"},"Troop Display");
        return;
      }
			if (numOf < 0) {
				EVRMessageDialog pe3 = new EVRMessageDialog("Cant transfer a negative amount, ya burglar!",0,0,new Object[]{"ok"},"Troop Display");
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
				EVRMessageDialog t5 = new EVRMessageDialog("Cant move in turn end mode",0,0,new Object[]{"ok"},"EVR");
				return;
			}
			int numOf = 0;
			try {
				numOf = Integer.parseInt(troopNumFld.getText());
			} catch (Exception pe) {
        EVRMessageDialog pe2 = new EVRMessageDialog("# value must be a whole number",0,0,new Object[]{"ok"},"Troop Display");
        return;
      }
			if (numOf < 0) {
				EVRMessageDialog pe3 = new EVRMessageDialog("Cant transfer a negative amount, ya burglar!",0,0,new Object[]{"ok"},"Troop Display");
				return;
			}
			EVRUnit u = (EVRUnit)m_selectedObject;
      int index = troopToList.getSelectedIndex();
      EVRUnit t = (EVRUnit)troopTargets.elementAt(index);
			transferTroops(t,u,numOf);
			showTroopPanel();

		} else if(evt.getSource() == uGiveOutPts) {
			//this button does nothing here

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
				EVRMessageDialog eeee = new EVRMessageDialog("Must have at least two players to have a mission.",0,0,new Object[]{"ok"},"Mission Generator");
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
				EVRMessageDialog t5 = new EVRMessageDialog("Cant do this in turn end mode",0,0,new Object[]{"ok"},"EVR");
				return;
			}
      String newLeader = ldrFldLeader.getText();
      EVRUser uLeader = (EVRUser)m_users.get(newLeader.toLowerCase());
      if (uLeader==null) {
        EVRMessageDialog r2 = new EVRMessageDialog("Invalid Leader Name!",0,0,new Object[]{"ok"},"Leader Display");
        return;
      }
      if (!leader.getAllegience().equalsIgnoreCase(uLeader.getAllegience())) {
        EVRMessageDialog r1 = new EVRMessageDialog("Leader is not in your faction!",0,0,new Object[]{"ok"},"Leader Display");
        return;
      }
      String sub = (String)ldrCbSubordinate.getSelectedItem();
      EVRUser uSub = (EVRUser)m_users.get(sub.toLowerCase());
      if (!thisUserOutranks(uLeader,uSub.getUserName())) {
        EVRMessageDialog r3 = new EVRMessageDialog("Subordinate must be a lower rank than the Leader",0,0,new Object[]{"ok"},"Leader Display");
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
				EVRMessageDialog t5 = new EVRMessageDialog("Cant do this in turn end mode",0,0,new Object[]{"ok"},"EVR");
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
        EVRMessageDialog ddd = new EVRMessageDialog("Must be a rank lower than the subordinate's leader",0,0,new Object[]{"ok"},"Leader Display");
        return;
      }

      String controllerRank = leader.getRank();
      Integer controllerRankValue = (Integer)m_ranksTable.get(controllerRank.toLowerCase());

      if (rankValue.intValue() >= controllerRankValue.intValue()) {
        EVRMessageDialog ddd = new EVRMessageDialog("Must be a rank lower than yours!",0,0,new Object[]{"ok"},"Leader Display");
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
          if(orders.equals("11") || orders.equals("12") || orders.equals("18") || orders.equals("0")) {
          	EVRMessageDialog ddddd = new EVRMessageDialog("Cannot assign a fleet those orders!",0,0,new Object[]{"ok"},"Fleet Display");
						fCbOrders.setSelectedItem(getOrderDescription(map.selectedFleet.getOrders()));
          } else if (orders.equals("10") && !map.selectedFleet.isGrav()) {
						EVRMessageDialog ddddd = new EVRMessageDialog("Fleet is not grav capable!",0,0,new Object[]{"ok"},"Fleet Display");
						fCbOrders.setSelectedItem(getOrderDescription(map.selectedFleet.getOrders()));
          } else if (orders.equals("2")) {   //hyper
						int maxSpd = getMaxSpeed(map.selectedFleet);
						if (maxSpd <= 1) {
							EVRMessageDialog ddddd = new EVRMessageDialog("Fleet is not hyper capable!",0,0,new Object[]{"ok"},"Fleet Display");
							if (map.selectedFleet.getOrders().equals("2")) {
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
          } else if (orders.equals("1")) {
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
        EVRMessageDialog trr = new EVRMessageDialog("trade amount must be an integer",0,0,new Object[]{"ok"},"AutoTrade Display");
        return;
      }
			if (amount < 0) {
				EVRMessageDialog tr2 = new EVRMessageDialog("trade amount must be a positive number",0,0,new Object[]{"ok"},"AutoTrade Display");
        return;
			}
			Point fromLoc = null;
			StringTokenizer st = new StringTokenizer(sFrom,",");
			if (st.countTokens() != 2) {  //planet name used?
				Enumeration planetEnum = getVisibleFleets().elements();
				while (planetEnum.hasMoreElements()) {
					EVRFleet f = (EVRFleet)planetEnum.nextElement();
					if (f.getOrders().equals("0"))  {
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
					EVRMessageDialog tr25 = new EVRMessageDialog("Could not find match for the FROM planet name!",0,0,new Object[]{"ok"},"AutoTrade Display");
					return;
				}
			} else {  //use the xy's
				int x = 0;
				int y = 0;
				try {
					x = Integer.parseInt(st.nextToken());
					y = Integer.parseInt(st.nextToken());
				} catch (Exception e) {
					EVRMessageDialog tr22 = new EVRMessageDialog("Coordinates for FROM must be numbers",0,0,new Object[]{"ok"},"AutoTrade Display");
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
					if (f.getOrders().equals("0"))  {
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
					EVRMessageDialog trrr2 = new EVRMessageDialog("Could not find match for the TO planet name!",0,0,new Object[]{"ok"},"AutoTrade Display");
					return;
				}
			} else {  //use the xy's
				int x = 0;
				int y = 0;
				try {
					x = Integer.parseInt(st.nextToken());
					y = Integer.parseInt(st.nextToken());
				} catch (Exception e) {
					EVRMessageDialog tr22 = new EVRMessageDialog("Coordinates for TO must be numbers",0,0,new Object[]{"ok"},"AutoTrade Display");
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
            writePolitics(flt1.getAllegience(),flt2.getAllegience(),"NAP");
            m_politics.put(flt1.getAllegience() +";"+flt2.getAllegience(),"NAP");
          } catch (Exception e) {
            fldStatus.setText(e.getMessage());
            return;
          }
        }
        if (rel2.equals("None") && flt2.getAllegience().endsWith("N")) {
          try {
            writePolitics(flt2.getAllegience(),flt1.getAllegience(),"NAP");
            m_politics.put(flt2.getAllegience() +";"+flt1.getAllegience(),"NAP");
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
						if (f.getOrders().equals("0"))  {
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
						EVRMessageDialog trrrr = new EVRMessageDialog("Could not find match for that planet name!",0,0,new Object[]{"ok"},"AutoTrade Display");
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
						EVRMessageDialog tr2 = new EVRMessageDialog("Coordinates must be numbers",0,0,new Object[]{"ok"},"AutoTrade Display");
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
          EVRMessageDialog tr = new EVRMessageDialog("trade amount must be an integer",0,0,new Object[]{"ok"},"AutoTrade Display");
          return;
        }
				if (amount < 0) {
					EVRMessageDialog tr2 = new EVRMessageDialog("trade amount must be a positive number",0,0,new Object[]{"ok"},"AutoTrade Display");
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
          EVRMessageDialog tr3 = new EVRMessageDialog("trade amount must be an integer",0,0,new Object[]{"ok"},"AutoTrade Display");
          return;
        }
				if (amount < 0) {
					EVRMessageDialog tr4 = new EVRMessageDialog("trade amount must be a positive number",0,0,new Object[]{"ok"},"AutoTrade Display");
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
			m_routes.remove(map.selectedFleet.getID());
			showAutoTradePanel();
		} else if(evt.getSource() == aBtnEditStep) {
			int step = 0;
			try {
				step = Integer.parseInt(aFldStep.getText());
			} catch (Exception e) {
        EVRMessageDialog tr5 = new EVRMessageDialog("step value must be a positive integer",0,0,new Object[]{"ok"},"AutoTrade Display");
        return;
      }
			if (step < 0) {
				EVRMessageDialog tr6 = new EVRMessageDialog("step value must be a positive integer",0,0,new Object[]{"ok"},"AutoTrade Display");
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
				if (!map.selectedFleet.getOrders().equals("0")
						&& !map.selectedFleet.getOrders().equals("18")) {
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

}
