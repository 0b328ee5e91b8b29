package evr2;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class EVRFrame extends JFrame implements ActionListener,TreeModelListener,TreeSelectionListener,MouseMotionListener,MouseListener,KeyListener,ChangeListener,ItemListener,ListSelectionListener
{

    private String m_turn = "";
    private String m_version = "14";
    
    //for map
    private EVRMapPanel map;
    
    
    
    //for controls and infopanel
    private JLabel lblSpd;
    private JLabel lblETA;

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
    
    private JTextField sNumFldEdit;  //for deleting ship edit panel
    private JTextField fldDeleteCraft;  //for craft edit panel
    private JTextField fldDeleteCraftNum;
    
    private JPanel troopPanel;
    private JLabel troopShipNameLbl;
    private JTextField troopNumFld;
    private JList troopToList;
    private JButton troopToPlanetButton;
    private JButton troopFromPlanetButton;
    /**
     * Parallel to the troop list model: entry i here is the unit shown at row i of troopToList, so
     * both must be filled and cleared together.
     */
    private Vector troopTargets=new Vector();
    
    private JPanel uPanel;
    private JCheckBox uCkbNewUser;
    private JCheckBox uCkbDeleteUser;
    
    private JTextArea bInstructions;
    private JTextField bFldName;
    
    private JPanel rPanel;
    private JCheckBox rCkbNewResource;
    private JCheckBox rCkbDeleteResource;
    private JTextField rFldX;
    private JTextField rFldY;
    private JTextField rFldAmt;
    
    private JCheckBox rCkbNewStar;
    private JCheckBox rCkbDeleteStar;
    private JTextField rStarFldX;
    private JTextField rStarFldY;
    
    private JPanel tPanel;
    private JTextField tFldTurn;
    private JTextField tFldVersion;

    private Vector m_players;
    private Hashtable eastForces;
    private Hashtable westForces;
    private Hashtable northForces;
    private Hashtable southForces;
    
    //for gui
    protected EVRUser m_user;
    protected Object m_selectedObject;
    /**
     * Current step of the multi-step battle, mission and opinion actions; each stepThrough method
     * acts only when it holds one of that method's own step names.
     */
    private String m_battleActionStep="";
	/**
	 * Holds attackers, mission forces for the current player, or opinion targets, depending on the
	 * action; rebuilt at the start of each collecting step.
	 */
	private Vector m_attackers;
	private Vector m_defenders;
	private int m_playerNum=0;
	
	//for resource displays
	protected Hashtable m_resources = new Hashtable();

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
        if (!  map.selectedFleet.getOrders().equals("18")) 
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
                            if (flt.getOrders().equals("18")) {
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
        					if (fleet.getOrders().equals("11")||fleet.getOrders().equals("12"))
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
    					if (unit.getFleet().getOrders().equals("11")||unit.getFleet().getOrders().equals("12"))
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
    
}
