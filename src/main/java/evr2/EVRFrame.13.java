package evr2;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class EVRFrame extends JFrame implements
						ActionListener,
						TreeModelListener,
						TreeSelectionListener,
						MouseMotionListener,
						MouseListener,
						KeyListener,
						ChangeListener,
						ItemListener,
						ListSelectionListener {

	// GUI objects
	private DefaultTreeModel treeModel;
	private EVRMapPanel map;

	// FLEET PANEL
	protected JTextField fldStatus;
	private JTextField sFldName;
	private JTextField sFldTroopLoad;
	private JTextField sFldCargoLoad;
	private JTextField sFldSpecialAmt;
	private JTextField sFldSpecialMsg;
	private JCheckBox ckbShipDetected;
	private JCheckBox ckbShipSupplied;
	private JCheckBox ckbShipUnderSeige;
	private JComboBox cbCraftEdit;
	private JTextField sNumFldEdit;
	private JTextField fldDeleteCraft;
	private JTextField fldDeleteCraftNum;
	// USER PANEL
	protected JComboBox uCbUser;
	private JTextField uFldAllegience;
	private JTextField uFldVP;
	private JTextField uFldRank;
	private JTextField uFldName;
	private JTextField uFldPassword;
	private JCheckBox uCkbNewUser;
	private JCheckBox uCkbDeleteUser;
	private JTextField uFldLeader;
	// RESOURCE PANEL
	private JCheckBox rCkbNewResource;
	private JCheckBox rCkbDeleteResource;
	private JTextField rFldX;
	private JTextField rFldY;
	private JTextField rFldAmt;
	// STAR PANEL
	private JCheckBox rCkbNewStar;
	private JCheckBox rCkbDeleteStar;
	private JTextField rStarFldX;
	private JTextField rStarFldY;
	// TURN PANEL
	private JTextField tFldTurn;
	private JTextField tFldVersion;
	// POLITICS PANEL
	private JComboBox ldrCbFaction;
	private JComboBox ldrCbRelation;
	private Vector m_factions;
	// MESSAGE PANEL
	private JTextArea msgMessage;
	// functionality
	protected EVRUser m_user;
	private DefaultMutableTreeNode m_selectedNode;
	protected Object m_selectedObject;
	protected boolean m_standalone = false;
	protected Hashtable m_users = new Hashtable();
	protected Hashtable m_resources = new Hashtable();
	protected Vector m_visibleResources = new Vector();
	protected Hashtable m_stars = new Hashtable();
	private Hashtable m_syncTable = new Hashtable();
	protected String m_appURL;
	protected Hashtable m_commands = new Hashtable();
	protected Hashtable m_politics = new Hashtable();
	protected Hashtable m_opinions = new Hashtable();
	private Hashtable m_adminMessages = new Hashtable();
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
			if ((m_user.getAllegience().equals ("Admin")) || (m_user.getAllegience().equals ("controller"))) {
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
			String faction1 = leader.getAllegience();
			String faction2 = (String) m_factions.elementAt (index);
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
				uFldName.setText("");
				uFldAllegience.setText("");
				uFldVP.setText("0");
				uFldRank.setText("");
				uFldPassword.setText("");
			} else {
				// SETUP USER FIELDS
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
				// reset user in hashtable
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
}
