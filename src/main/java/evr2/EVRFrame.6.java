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
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;

/**
 * The frame is itself the listener for its buttons, slider and orders combo box, so all their
 * events arrive in this class's handler methods.
 */
public class EVRFrame extends JFrame 
			          implements ActionListener, TreeModelListener, TreeSelectionListener, MouseMotionListener, MouseListener,
			                     KeyListener, ChangeListener, ItemListener, ListSelectionListener { 

	private JPanel pnlFleet;
	private JLabel lblStatus;
	private JLabel lblName;
	private JLabel lblCommander;
	private JLabel lblSpd,lblETA;
	private JSlider sldLightspeed;
	private JComboBox fCbOrders;
	private JButton btnFleetSplit,btnFleetDelete;
	private JLabel summaryLbl;
	private JTextArea summaryArea;
	private JScrollPane summaryPane;
	
	private JPanel pnlFleetEdit;
	private JComboBox cbUser;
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
		// Builds the fleet summary panel, 150×290 and hidden at start, placed with absolute bounds
		// like the editor.
		final Font myFont = new Font("SansSerif", Font.PLAIN, 11);
		final Font myFont2 = new Font("Arial Bold", Font.BOLD, 11);
	
    pnlFleet = new JPanel();
		pnlFleet.setLayout(null);
		pnlFleet.setPreferredSize(new Dimension(150,290));
		pnlFleet.setSize(new Dimension(150,290));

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
				       summaryText.append(new StringBuffer("(D)").append(sdtype).append(";").append(sdtypecount).toString());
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
				       summaryText.append(new StringBuffer(stype).append(";").append(stypecount).toString());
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
           summaryText.append(new StringBuffer(shp.getName().equals("")?" ":shp.getName()).append(";").append(shp.getType())
           	                                 .append(";").append(shp.getLoad())
           	                                 .append(";").append(shp.getCargoLoad())
																						 .append(";").append(shp.getTroopLoad())
																						 .append(";").append(shp.getSpecialAmt())
																						 .append(";").append(shp.getSpecialMsg().equals("")?" ":shp.getSpecialMsg())
																						 .append(";").append(shp.isDetected()?"1":"0")
																						 .append(";").append(shp.isUnderSeige()?"1":"0").append(";").toString()); 
         } else {
           summaryText.append(new StringBuffer(shp.getName().equals("")?" ":shp.getName()).append(";").append(shp.getType())
           	                                 .append(";").append(shp.getLoad())
           	                                 .append(";").append(shp.getCargoLoad())
																						 .append(";").append(shp.getTroopLoad())
																						 .append(";").append(shp.getSpecialAmt())
																						 .append(";").append(shp.getSpecialMsg().equals("")?" ":shp.getSpecialMsg())
																						 .append(";").append(shp.isDetected()?"1":"0")
																						 .append(";").append(shp.isSupplied()?"1":"0").append(";").toString()); 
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
               craftText.append(new StringBuffer(type).append(";").append(typecount).toString());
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
           craftText.append(new StringBuffer(type).append(";").append(typecount).toString());
       }
			 
			 // Appended with no "|" separator, directly after whatever summaryText already holds.
			 summaryText.append(craftText.toString());
		 }
		 		 
     // The runs still open after the loop are written here, undetected first and then detected,
     // after everything the loop produced.
     if(!stype.equals("")) {
         if(summaryText.length()>0) summaryText.append("|");
	       summaryText.append(new StringBuffer(stype).append(";").append(stypecount).toString());
     }

     if(!sdtype.equals("")) {
         if(summaryText.length()>0) summaryText.append("|");
	       summaryText.append(new StringBuffer("(D)").append(sdtype).append(";").append(sdtypecount).toString());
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
	
}
