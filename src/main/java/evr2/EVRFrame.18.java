package evr2;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;

public class EVRFrame extends JFrame implements ActionListener,
  TreeModelListener, TreeSelectionListener, MouseMotionListener, MouseListener,
  KeyListener, ChangeListener, ItemListener, ListSelectionListener {

  // Variables declaration
  protected JTree unitTree;
  protected JTextField fldStatus;
  private JLabel lblDrag;
  private JPanel pnlFleet;
  private JPanel pnlEnemyFleet;
  private JPanel pnlFleetEdit;
  private JPanel pnlShipEdit;
  private JPanel purchasePanel;
  private JPanel troopPanel;
  private JPanel uPanel;
  private JPanel bPanel;
  private JPanel rPanel;
  private JPanel tPanel;
  private JPanel rptPanel;
  private JPanel mPanel;
  private JPanel aPanel;
  private JPanel ldrPanel;
  private JPanel msgPanel;
  // End of variables declaration

  protected boolean m_standalone=false;
  /**
   * Keyed by lowercased user name when loaded from the server.
   */
  protected Hashtable m_users = new Hashtable();
  /**
   * Each value is a Hashtable holding the resource's Point under "LOCATION".
   */
  protected Hashtable m_resources = new Hashtable();
  protected String m_appURL;
  private Vector m_visibleFleets = new Vector();
  private Vector m_unknownFleets = new Vector();

  /**
   * Returns the largest support range among supplied units in the fleet. A besieged planet and an
   * unsupplied unit add nothing. A fleet with no such units gives 0.
   */
  protected int getSupportRange(EVRFleet flt) {
    Enumeration enumeration = flt.getUnits().elements();
    int maxrng = 0;
    while (enumeration.hasMoreElements()) {
      EVRUnit u = (EVRUnit) enumeration.nextElement();
      EVRSpecs spcs = getSpec(u.getType());
      if (u.isSupplied()) {
        int supportRange = 0;
        if (u.getType().equals("PLNT")) {
          if (!u.isUnderSeige()) {
            // A planet's range is half its spec range plus 40 per special amount, scaled by its
            // garrison. For example, a spec range of 100, a special amount of 2 and a garrison
            // factor of 0.5 give (50+80)*0.5 = 65. The cast truncates toward zero.
            supportRange = (int) ((spcs.supportRange/2 + 40*u.getSpecialAmt())*getGarrisonPercentage(u));
          } else
            supportRange = 0;
        } else
          supportRange = spcs.supportRange;
        maxrng = (supportRange > maxrng) ? supportRange : maxrng;
      }
    }
    return maxrng;
  }

  /*  connect to server to get the turn number */
  private String getTurn() {
    if (m_standalone) { return ""; }
    // Each attempt counts toward the limit whether it fails or returns only "0" lines, so at most
    // 11 attempts are made before giving up with "".
    int retrycounter=0;
    while (retrycounter <= 10) {
      try {
        // m_appURL is joined directly to the script path, so it must end with a slash.
        URL url = new URL(m_appURL+"cgi-bin/getturn.pl");
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        urlConn.setRequestMethod("GET");
        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);
        urlConn.setRequestProperty("Content-Type", "text/plain");

        BufferedReader bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
        String line;
        // Lines equal to "0" are skipped. The first other line is taken as the turn.
        while ((line=bsr.readLine())!=null) {
          if (!(line.equals("0"))) {
            bsr.close();
            urlConn.disconnect();
            return line;
          }
        }
        bsr.close();
        urlConn.disconnect();

        retrycounter++;
        if (retrycounter > 10)
          throw new Exception("EXCEEDED MAX RETRY: on turn retrieval");
        System.out.println("retry...");
      } catch (Exception e) {
		// The status field is overwritten on every failed attempt, not only the last.
		fldStatus.setText("INIT ERROR:  game turn could not be retrieved.  contact gamemaster@mail.example");
        retrycounter++;
        if (retrycounter > 10) {
          System.out.println("Couldnt get turn");
          return "";
        }
        System.out.println("retry...");
      }
    }
    return "";
  }

  public String getUnitTotals(Vector units) {
    StringBuffer summaryText = new StringBuffer("");
    // Type counts are built from runs of adjacent units, so this relies on createUnitsVector
    // grouping units by type. A type that shows up in two separate runs is listed twice. Types are
    // compared ignoring case.
    Vector ships = createUnitsVector(units);
    int len, gap, g;
    int tot_length = 15;
    String stype = "";
    int stypecount = 0;
    int troopcount = 0;
    int vicptcount = 0;

    for (int i=0; i<ships.size(); i++) {
      EVRUnit unit = (EVRUnit) ships.elementAt(i);
      troopcount += unit.getTroopLoad();
      EVRSpecs specs = getSpec(unit.getType());
      vicptcount += specs.vpPts;
      if(!unit.getType().equalsIgnoreCase(stype)) {
        if (!stype.equals("")) {
          String first = stype+":  ";
          summaryText.append(first);
          len = first.length();
          // Pads the label to 15 characters so every count starts in the same column. For example,
          // "LDR:  " is 6 characters, so 9 spaces follow. A label of 15 or more characters gets no
          // padding.
          gap = tot_length - len;
          for (g=0; g < gap; g++) { summaryText.append(" "); }
          summaryText.append(stypecount+"\r\n");
        }
        stype = unit.getType();
        stypecount = 1;
      } else {
        stypecount++;
      }
    }
    // Flushes the last run, which the loop never writes. With no units, stype stays empty, so only
    // the troop and VP lines appear.
    if (!stype.equals("")) {
      String first = stype+":  ";
      summaryText.append(first);
      len = first.length();
      gap = tot_length - len;
      for (g=0; g < gap; g++) { summaryText.append(" "); }
      summaryText.append(stypecount+"\r\n");
    }

    // The fixed label is 15 characters wide, which lines it up with the padded type counts.
    summaryText.append("TROOPS:        "+troopcount+"\r\n");
    // Troops add one VP per full 100, so 250 troops add 2. This is integer division, so 99 troops
    // add nothing.
    vicptcount += troopcount / 100;
    summaryText.append("\r\nTOTAL VP VALUE OF UNITS:  "+vicptcount+"\r\n");

    return summaryText.toString();
  }

  public Vector getUnknownFleets() {
    return m_unknownFleets;
  }

  private EVRUser getUser(EVRUser usr) {
    // Standalone mode makes no request and hands back the user unchanged.
    if (m_standalone) { return usr; }
    int retrycounter=0;
    while (retrycounter <= 10) {
      try {
        URL url = new URL(m_appURL+"cgi-bin/getuser.pl");
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        urlConn.setRequestMethod("POST");
        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);
        urlConn.setRequestProperty("Content-Type", "text/plain");
        String paramString = "un="+usr.getUserName();

        BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
        byte[] bytes = paramString.getBytes();
        bout.write(bytes);
        bout.flush();
        bout.close();

        BufferedReader bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
        String line;
        // If every line is "0", this blank user is returned instead of the one passed in. The
        // passed-in user comes back only when all attempts fail.
        EVRUser ret_user = new EVRUser();
        while ((line=bsr.readLine())!=null) {
          if (!(line.equals("0"))) {
            ret_user = deconstructUserString(line);
          }
        }
        return ret_user;
      } catch (Exception e) {
        System.out.println();
        System.out.println("Problem with getting user");
        retrycounter++;
        if (retrycounter > 10) {
          System.out.println("Couldnt get user");
          return usr;
        }
        System.out.println("retry...");
      }
    }
    return usr;
  }

  private Vector getUserNames() {
    // instantiate vector for usernames
    // insert usernames sorted
    Vector userNames = new Vector();
    System.out.println("entering getUserNames()");
    Enumeration enumeration = m_users.elements();
    while (enumeration.hasMoreElements()) {
      EVRUser usr = (EVRUser) enumeration.nextElement();
      String name = usr.getUserName();
      boolean inserted = false;
      // Insertion sort by String.compareTo, which is case-sensitive, so uppercase sorts before
      // lowercase. Equal names go after existing ones because the test is strictly less than.
      for (int i=0; i < userNames.size(); i++) {
        String firstUser = (String) userNames.elementAt(i);
        if (name.compareTo(firstUser) < 0) {
          userNames.insertElementAt(name, i);
          inserted = true;
          break;
        }
      }
      if (!inserted) userNames.addElement(name);
    }
    return userNames;
  }

  private void getUsers() {
    if (m_standalone) { return; }
    int retrycounter=0;
    while (retrycounter <= 10) {
      try {
        URL url = new URL(m_appURL+"cgi-bin/getuser.pl");
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        urlConn.setRequestMethod("POST");
        urlConn.setDoInput(true);
        urlConn.setDoOutput(true);
        urlConn.setUseCaches(false);
        urlConn.setRequestProperty("Content-Type", "text/plain");
        String paramString = "un=complete";

     // Send POST output.

        BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
        byte[] bytes = paramString.getBytes();
        bout.write(bytes);
        bout.flush();
        bout.close();

        BufferedReader bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
        String line;
        // The table is replaced before reading, so an exception partway through leaves only the
        // users read so far until a retry refills it.
        m_users = new Hashtable();
        while ((line=bsr.readLine())!=null) {
          if (!(line.equals("0"))) {
            EVRUser usr = deconstructUserString(line);
            System.out.print(".");
            // Keys are lowercased, so names differing only in case share one entry and the later
            // line wins.
            m_users.put(usr.getUserName().toLowerCase(), usr);
          }
        }
        System.out.println();
        bsr.close();
        urlConn.disconnect();
        return;
      } catch (Exception e) {
        System.out.println();
        System.out.println("Problem with getting users");
        retrycounter++;
        if (retrycounter > 10) {
          System.out.println("Couldnt get users");
          return;
        }
        System.out.println("retry...");
      }
    }
  }

  public Vector getVisibleFleets() {
    // Returns the field itself, not a copy, so callers' changes show up here.
    return m_visibleFleets;
  }

  public int getVPValue(EVRUser user) {
    Enumeration enumeration = getAllFleets(user).elements();
    int forcesPts = 0;

    while (enumeration.hasMoreElements()) {
      EVRFleet flt = (EVRFleet) enumeration.nextElement();
      // Sums kill points over every fleet of the user, then adds the user's stored victory points.
      forcesPts += getKillPoints(flt, true);
    }
    forcesPts += user.getVictoryPts();
    return forcesPts;
  }

  protected boolean hasLeader(EVRFleet fleet) {
    Enumeration enumeration = fleet.getUnits().elements();
    while (enumeration.hasMoreElements()) {
      EVRUnit u = (EVRUnit) enumeration.nextElement();
      if (u.getType().equals("LDR"))
        return true;
      // Also finds a LDR carried as craft by a unit, but only one level deep.
      if (hasLeader(u))
        return true;
    }
    return false;
  }

  protected boolean hasLeader(EVRUnit ship) {
    Enumeration enumeration = ship.getCraft().elements();
    while (enumeration.hasMoreElements()) {
      EVRUnit u = (EVRUnit) enumeration.nextElement();
      if (u.getType().equals("LDR"))
        return true;
    }
    return false;
  }

  protected void hideAllPanels() {
    // Panels may not have been built yet, so each is checked for null before hiding.
    if (pnlFleet != null)
      pnlFleet.setVisible(false);
    if (pnlFleetEdit != null)
      pnlFleetEdit.setVisible(false);
    if (pnlShipEdit != null)
      pnlShipEdit.setVisible(false);
    if (pnlEnemyFleet != null)
      pnlEnemyFleet.setVisible(false);
    if (uPanel != null)
      uPanel.setVisible(false);
    if (bPanel != null)
      bPanel.setVisible(false);
    if (purchasePanel != null)
      purchasePanel.setVisible(false);
    if (rPanel != null)
      rPanel.setVisible(false);
    if (troopPanel != null)
      troopPanel.setVisible(false);
    if (tPanel != null)
      tPanel.setVisible(false);
    if (rptPanel != null)
      rptPanel.setVisible(false);
    if (mPanel != null)
      mPanel.setVisible(false);
    if (ldrPanel != null)
      ldrPanel.setVisible(false);
    if (msgPanel != null)
      msgPanel.setVisible(false);
    if (aPanel != null)
      aPanel.setVisible(false);
  }

  private void hideDrag() {
    getLayeredPane().remove(lblDrag);
    unitTree.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    // Removing the label does not clear its pixels on its own, so a repaint is needed.
    repaint();
  } // hide drag

  protected boolean isAFriendlyFortLocation(EVRFleet fleet) {
    Enumeration enumeration = getVisibleFleets().elements();
    Point pt = fleet.getLocation();
    while (enumeration.hasMoreElements()) {
      EVRFleet flt = (EVRFleet) enumeration.nextElement();
      determineFleetType(flt);
      // Only supplied IFRT, RFRT or P-FORT units count. They must be in a same-allegiance fleet at
      // the same point that is not in transit and whose orders are not "18".
      if (flt.getAllegience().equalsIgnoreCase(fleet.getAllegience()) &&
        !(flt.isInTransit()) && (!flt.getOrders().equals("18"))) {
        Point resPt = flt.getLocation();
        Enumeration unitEnum = flt.getUnits().elements();
        while (unitEnum.hasMoreElements()) {
          EVRUnit u = (EVRUnit) unitEnum.nextElement();
          if ((u.getType().equals("IFRT")) || (u.getType().equals("RFRT")) || (u.getType().equals("P-FORT"))) {
            if (u.isSupplied()) {
              if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  protected boolean isAFriendlyPlanetLocation(EVRFleet fleet, boolean bCareAboutSeige) {
    Enumeration enumeration = getVisibleFleets().elements();
    Point pt = fleet.getLocation();
    while (enumeration.hasMoreElements()) {
    EVRFleet flt = (EVRFleet) enumeration.nextElement();
    int fleetType = determineFleetType(flt);
    // fleet type 0 is a planet
    if (fleetType == 0) {
       if (flt.getAllegience().equalsIgnoreCase(fleet.getAllegience())) {
         Point resPt = flt.getLocation();
         if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
           // With the siege flag set, a matching planet fleet counts only if one of its PLNT units
           // is not besieged. Otherwise scanning moves on to other fleets at the same point.
           if (bCareAboutSeige) {
             Enumeration shipEnum = flt.getUnits().elements();
             while (shipEnum.hasMoreElements()) {
               EVRUnit ship = (EVRUnit) (shipEnum.nextElement());
               if (ship.getType().equals("PLNT") && !ship.isUnderSeige())
                 return true;
             }
           } else {
             return true;
           }
         }
      }
    }
    }
    return false;
  }

  protected boolean isAFriendlyPlanetLocation(Vector planets, EVRFleet fleet, boolean bCareAboutSeige) {
    // First take care of whether fleet is on a planet.
    if (fleet.getOrders().equals("0")) {
    Enumeration shipEnum = fleet.getUnits().elements();
      while (shipEnum.hasMoreElements()) {
      EVRUnit ship = (EVRUnit) (shipEnum.nextElement());
      if (ship.getType().equals("PLNT")) {
        if (ship.isUnderSeige())
          return false;
        else
          return true;
      }
    }}

    // Secondly, look for friendliness and besiegedness.
    Enumeration enumeration = planets.elements();
    Point pt = fleet.getLocation();
    while (enumeration.hasMoreElements()) {
      EVRFleet flt = (EVRFleet) enumeration.nextElement();
      if (flt.getAllegience().equalsIgnoreCase(fleet.getAllegience())) {
        Point resPt = flt.getLocation();
        if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
         if (bCareAboutSeige) {
           Enumeration shipEnum = flt.getUnits().elements();
           while (shipEnum.hasMoreElements()) {
             EVRUnit ship = (EVRUnit) (shipEnum.nextElement());
             if (ship.getType().equals("PLNT") && !ship.isUnderSeige())
               return true;
           }
         } else {
           return true;
         }
       }
      }
    }
    return false;
  }

  protected boolean isAHarvestLocation(Point pt) {
    Enumeration enumeration = m_resources.elements();
    while (enumeration.hasMoreElements()) {
      Hashtable res = (Hashtable) enumeration.nextElement();
      // Every resource entry must hold a Point under "LOCATION", or this line throws.
      Point resPt = (Point) res.get("LOCATION");
      if ((resPt.x == pt.x) && (resPt.y == pt.y))
        return true;
    }
    return false;
  }

  protected boolean isAnAlliedFortLocation(EVRFleet fleet) {
    Enumeration enumeration = getVisibleFleets().elements();
    Point pt = fleet.getLocation();
    while (enumeration.hasMoreElements()) {
      EVRFleet flt = (EVRFleet) enumeration.nextElement();
      determineFleetType(flt);
      // Alliance must hold in both directions. A one-sided "Ally" relation does not count.
      if ((getRelation(fleet.getAllegience(), flt.getAllegience()).equals("Ally")) && 
          (getRelation(flt.getAllegience(), fleet.getAllegience()).equals("Ally")) &&
          !(flt.isInTransit()) && (!flt.getOrders().equals("18"))) {
        Point resPt = flt.getLocation();
        Enumeration unitEnum = flt.getUnits().elements();
        while (unitEnum.hasMoreElements()) {
          EVRUnit u = (EVRUnit) unitEnum.nextElement();
          if ((u.getType().equals("IFRT")) || (u.getType().equals("RFRT")) || (u.getType().equals("P-FORT"))) {
            if (u.isSupplied()) {
              if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  protected boolean isAnAlliedFortLocation(Vector nonPlanets, EVRFleet fleet) {
    Enumeration enumeration = nonPlanets.elements();
    Point pt = fleet.getLocation();
    while (enumeration.hasMoreElements()) {
      EVRFleet flt = (EVRFleet) enumeration.nextElement();
      if ((getRelation(fleet.getAllegience(), flt.getAllegience()).equals("Ally")) && 
          (getRelation(flt.getAllegience(), fleet.getAllegience()).equals("Ally")) &&
          !(flt.isInTransit()) && (!flt.getOrders().equals("18"))) {
        Point resPt = flt.getLocation();
        if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
          Enumeration unitEnum = flt.getUnits().elements();
          while (unitEnum.hasMoreElements()) {
            EVRUnit u = (EVRUnit) unitEnum.nextElement();
            if ((u.getType().equals("IFRT")) || (u.getType().equals("RFRT")) || (u.getType().equals("P-FORT"))) {
              if (u.isSupplied()) {
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  protected boolean isAnAlliedPlanetLocation(EVRFleet fleet, boolean bCareAboutSeige) {
    // First handle case where fleet on planet
    if (fleet.getOrders().equals("0")) {
    Enumeration shipEnum = fleet.getUnits().elements();
      while (shipEnum.hasMoreElements()) {
      EVRUnit ship = (EVRUnit) (shipEnum.nextElement());
      if (ship.getType().equals("PLNT")) {
        if (ship.isUnderSeige())
          return false;
        else
          return true;
      }
    }}

    Enumeration enumeration = getVisibleFleets().elements();
    Point pt = fleet.getLocation();
    while (enumeration.hasMoreElements()) {
    EVRFleet flt = (EVRFleet) enumeration.nextElement();
    int fleetType = determineFleetType(flt);
    // fleet type 0 is a planet
    if (fleetType == 0) {
      if ((getRelation(fleet.getAllegience(), flt.getAllegience()).equals("Ally")) && 
          (getRelation(flt.getAllegience(), fleet.getAllegience()).equals("Ally"))) {
        Point resPt = flt.getLocation();
        if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
          if (bCareAboutSeige) {
            Enumeration shipEnum = flt.getUnits().elements();
            while (shipEnum.hasMoreElements()) {
              EVRUnit ship = (EVRUnit) (shipEnum.nextElement());
               if (ship.getType().equals("PLNT") && !ship.isUnderSeige())
                  return true;
            }
          } else {
              return true;
          }
        }
      }
    }
    }
    return false;
  }

  protected boolean isAnAlliedPlanetLocation(Vector planets, EVRFleet fleet, boolean bCareAboutSeige) {
    Enumeration enumeration = planets.elements();
    Point pt = fleet.getLocation();
    while (enumeration.hasMoreElements()) {
      EVRFleet flt = (EVRFleet) enumeration.nextElement();
      if ((getRelation(fleet.getAllegience(), flt.getAllegience()).equals("Ally")) && 
        (getRelation(flt.getAllegience(), fleet.getAllegience()).equals("Ally"))) {
        Point resPt = flt.getLocation();
        if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
          if (bCareAboutSeige) {
            Enumeration shipEnum = flt.getUnits().elements();
            while (shipEnum.hasMoreElements()) {
              EVRUnit ship = (EVRUnit) (shipEnum.nextElement());
              if (ship.getType().equals("PLNT") && !ship.isUnderSeige())
                return true;
            }
          } else {
            return true;
          }
        }
    }
  }
    return false;
  }

protected boolean isAOwnedPlanetLocation(EVRFleet fleet) {
  Enumeration enumeration = getVisibleFleets().elements();
  Point pt = fleet.getLocation();
  while (enumeration.hasMoreElements()) {
      EVRFleet flt = (EVRFleet) enumeration.nextElement();
      int fleetType = determineFleetType(flt);
      // Ownership needs the same allegiance and the same commander, both compared ignoring case.
      // Siege state is not considered.
      if ((fleetType == 0) && (flt.getAllegience().equalsIgnoreCase(fleet.getAllegience())) && (flt.getCommander().equalsIgnoreCase(fleet.getCommander()))) {
          Point resPt = flt.getLocation();
          if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
            return true;
          }
      }
  }
  return false;
}

  protected boolean isAPlanetLocation(EVRFleet fleet) {
    Enumeration enumeration = getVisibleFleets().elements();
    Point pt = fleet.getLocation();
    while (enumeration.hasMoreElements()) {
      EVRFleet flt = (EVRFleet) enumeration.nextElement();
      // Planets are recognised here by orders "0", not by determineFleetType. Any allegiance
      // counts, and the fleet passed in can match itself.
      if (flt.getOrders().equals("0")) {
        Point resPt = flt.getLocation();
        if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
          return true;
        }
      }
    }
    return false;
  }

protected boolean isAPlanetLocation(Point pt) {
  Enumeration enumeration = getVisibleFleets().elements();
  while (enumeration.hasMoreElements()) {
      EVRFleet flt = (EVRFleet) enumeration.nextElement();
      if (flt.getOrders().equals("0")) {
        Point resPt = flt.getLocation();
        if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
          return true;
        }
      }
  }
  return false;
}
}
