package evr2;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

  public class EVRFrame extends JFrame implements ActionListener, TreeModelListener,
                                                  TreeSelectionListener, MouseMotionListener, MouseListener, KeyListener, ChangeListener, ItemListener, ListSelectionListener 
  {
    private String m_appPath;
    private String m_turn = "";
    private String m_version = "14";
    
    protected JTree unitTree;
    private DefaultMutableTreeNode unitNode;
    private DefaultTreeModel treeModel;
    
    private JScrollPane mapPane;
    private EVRMapPanel map;
    
    protected JTextField fldStatus;
    
    private JLabel lblDrag;
    
    private JPanel pnlEnemyFleet;
    private JLabel lblEnemyName;
    private JLabel lblEnemyAllegience;
    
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
    private JTextField pNumFldEdit;
    private JTextField fldDeleteType;
    private JTextField fldDeleteNum;
    private JButton pOkButton;
    
    private JPanel bPanel;
    private JTextField bFldSide;
    private JTextField bFldName;
    private JButton bBtnContinue;
    
    private JTextField tFldBackupFile;
    
    private JPanel aPanel;
    private JComboBox aCbAction;
    private JTextField aFldStep;
    private JButton aBtnEditStep;
    private JLabel aLblDetails;
    private JTextField aFldDetails;
    private JButton aBtnAdd;
    private JButton aBtnClear;
    private JList aSteps;
    private Vector m_route;
    
		private JPanel msgPanel;
		private JTextArea msgMessage;
		
    protected EVRUser m_user;
    private DefaultMutableTreeNode m_selectedNode;
    private String m_battleAction = "";
    private String m_battleActionStep = "";
    
    protected Hashtable m_users = new Hashtable();
    protected Hashtable m_resources = new Hashtable();
    private Hashtable m_syncTable = new Hashtable();
    private Hashtable m_specsTable = new Hashtable();
    protected Hashtable m_commands = new Hashtable();
    protected Hashtable m_nicks = new Hashtable();
    protected Hashtable m_politics = new Hashtable();
    protected Hashtable m_opinions = new Hashtable();
    private Hashtable m_adminMessages = new Hashtable();
    protected Hashtable m_routes = new Hashtable();


		/**
		 * Autosaves get a name from the current time in milliseconds and land in "savefiles", so
		 * they pile up, while a user save always overwrites the one evr.save. Write errors are
		 * only printed and the caller is not told.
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
				filename = m_appPath+"/savefiles/"+filenm;
				// The autosave name is shown in the field so that this backup can be found again.
				tFldBackupFile.setText(filenm);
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
      }
      catch (Exception ioe)
      {
        System.err.println("There was an error while trying to write the sim save file!");
        System.err.println();
        ioe.printStackTrace();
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
        String commander = ((EVRFleet)map.selectedFleet).getCommander();
        // Users are keyed by lower-case name, so the commander is lowercased for the lookup.
        owner = (EVRUser)m_users.get(commander.toLowerCase());
      } else
        owner = m_user;
      
      // The comparison is case-sensitive, so editing is allowed only when the stored user name
      // matches the commander exactly.
      if (owner.getUserName().equals(((EVRFleet)map.selectedFleet).getCommander()))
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
        
      aFldStep.setText(""+((EVRFleet)map.selectedFleet).getSpecialAmt());
      
      m_route = (Vector)m_routes.get(((EVRFleet)map.selectedFleet).getID());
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
    
  }
