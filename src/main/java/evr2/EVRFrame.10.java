package evr2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;

/**
 * The frame registers itself as the listener for its own controls, so every button and list built
 * below reports its events back to this class.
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
		ListSelectionListener{

	private String m_appPath;
	protected JTextField fldStatus;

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
	private JPanel troopPanel;
	private JLabel troopShipNameLbl;
	private JTextField troopNumFld;
	private JList troopToList;
	private JScrollPane troopToPane;
	private JButton troopToPlanetButton;
	private JButton troopFromPlanetButton;
	private JPanel tPanel;

	private JTextField tFldTurn;
	private JTextField tFldVersion;
	private JButton tBtnRunSupportCheck;
	private JButton tBtnSaveSimState;
	private JTextField tFldBackupFile;
	private JButton tBtnCreateRestoreFiles;
	private JButton tBtnRestoreUserFromFile;
	private JButton tBtnSubmit;

	/**
	 * Star data that createStarFile passes to constructStarsString to produce the text of
	 * stars.txt.
	 */
	protected Hashtable m_stars = new Hashtable();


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

}
