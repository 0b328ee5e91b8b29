package evr2;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The main frame for EVR.
 */
public class EVRFrame extends JFrame implements ActionListener, TreeModelListener, TreeSelectionListener,MouseMotionListener, MouseListener, KeyListener, ChangeListener, ItemListener, ListSelectionListener  {
	private String m_appPath;

	protected JTree unitTree;
	protected JTextField fldStatus;
	private JComboBox cbCraftEdit;
	private JTree bTree;
	protected EVRUser m_user;
	
	protected boolean m_standalone = false;
	protected Hashtable m_users = new Hashtable();
	protected Hashtable m_resources = new Hashtable();
	protected Hashtable m_stars = new Hashtable();
	private Hashtable m_specsTable = new Hashtable();
	private Hashtable m_ranksTable = new Hashtable();
	protected String m_appURL;
	protected Hashtable m_commands = new Hashtable();
	protected Hashtable m_nicks = new Hashtable();
	protected Hashtable m_politics = new Hashtable();
	protected Hashtable m_opinions = new Hashtable();
	private Hashtable m_orderCode = new Hashtable();
	private Hashtable m_orderDescription = new Hashtable();
	protected Hashtable m_routes = new Hashtable();

	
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
				if (fleet.getOrders().equals("18")) {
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
						int planetProduction = new Long(Math.round(garrisonPercentage * ship.getSpecialAmt() * 10.0)).intValue();
						productionCapacity += planetProduction;
						//count the shipyards, up to the planet's limit
						Enumeration craftEnum = ship.getCraft().elements();
						int shipyardProduction = new Long(Math.round(garrisonPercentage * 100.0)).intValue();
						int shipyardlimit = ship.getSpecialAmt() * 5;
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
						productionCapacity += ship.getSpecialAmt() * 50;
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

}
