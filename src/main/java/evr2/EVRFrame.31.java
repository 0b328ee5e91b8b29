package evr2;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;

public class EVRFrame extends JFrame implements ActionListener, TreeModelListener, TreeSelectionListener, MouseMotionListener, MouseListener, KeyListener, ChangeListener, ItemListener, ListSelectionListener{

	protected EVRMessageBoard msgboard;
	private EVRMapPanel map;
	private JPanel pnlFleet;  //fleet panel and all its contents
	private JLabel lblStatus;
	private JLabel lblName;
	private JLabel lblCommander;
	private JLabel lblSpd;
	private JLabel lblETA;
	private JSlider sldLightspeed;
	private JComboBox fCbOrders;
	private JButton btnFleetSplit;
	private JButton btnFleetDelete;

	private JPanel purchasePanel;
	private JComboBox pClassCb;
	private JTextField pNumFld;
	private JTextField pCostFld;
	private boolean pShowFleet = false;
	private JButton pBuyButton;
	private JTextField pCapacityFld;
	private JTextField pAvailableFld;
	private JTextField pAvailableCapFld;
	private JList toList;
	private JLabel toLocationLbl;
	private JTextField editLeftFld;
	private JTextField editCapacityFld;
	private JButton pBtnEditReinforcement;
	private JTextField pTransferVPFld;
	private JTextField pTransferAmtFld;
	private JButton pOkButton;
	private Vector purchaseTargets = new Vector();

	private JPanel rptPanel;
	private JTextField rptFldUser;
	private JTextField rptFldTeam;
	private JButton rptBtnLeaderBoard;

	private JPanel mPanel;
	private JTextField mFldSide;
	private JTextField mFldWhere;
	private JTextField mFldType;
	private JTextField mFldNum;

	private JPanel ldrPanel;
	private JComboBox ldrCbSubordinate;
	private JTextField ldrFldLeader;
	private JComboBox ldrCbRanks;
	private JComboBox ldrCbFaction;
	private JTextField ldrFldNickname;
	private JTextField ldrFldRealname;
	private JTextField ldrFldOpinion;

	
	private JButton ldrBtnNameSave;
	private JButton ldrBtnOpinionSave;
	private JButton ldrBtnRelationSave;

	protected String m_inspectedAllegience;

	protected EVRUser m_user;
	protected Hashtable m_users = new Hashtable();
	private Hashtable m_ranksTable = new Hashtable();
	protected String m_appURL;
	protected Hashtable m_commands = new Hashtable();
	protected Hashtable m_nicks = new Hashtable();
	protected Hashtable m_opinions = new Hashtable();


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
		dx = (int)getContentPane().getWidth() - (pt.x + pnlFleet.getWidth() + buffer);
		dy = (int)getContentPane().getHeight() - (pt.y + pnlFleet.getHeight() + buffer);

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
		if(flt.getOrders().equalsIgnoreCase("1")){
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
			sldLightspeed.setEnabled(false);
			fCbOrders.setEnabled(false);
		} else {
			//allow changes
			btnFleetSplit.setEnabled(true);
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
			if(flt.getOrders().equals("11")){
				lblStatus.setText("ADRIFT for ONE turn!!");

			} else if(flt.getOrders().equals("12")){
				lblStatus.setText("ADRIFT for TWO turns!!");
			}
		}
		if(flt.getOrders().equals("18")){  //in transit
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
				// A faction without a leader is kept as a name only, with no display item.
				if(ldr == null){
					//no leader - add the name only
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
		msgboard.setBounds(new Rectangle(((int)Toolkit.getDefaultToolkit().getScreenSize().width - 505) / 2, ((int)Toolkit.getDefaultToolkit().getScreenSize().height - 460) / 2, 505, 460));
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
			if(flt.getOrders().equals("18") && loc.x == reinfLoc.x && loc.y == reinfLoc.y){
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
		if(map.selectedFleet.getOrders().equals("0")){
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
}
