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
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;

public class EVRFrame extends JFrame
    implements ActionListener, TreeModelListener, TreeSelectionListener,
               MouseMotionListener, MouseListener, KeyListener, ChangeListener,
               ItemListener, ListSelectionListener
{

    private String m_appPath;
    private String m_turn = "";
    protected JTree unitTree; //the tree that lists the units
    private EVRMapPanel map; //the graphical display that shows the map
    protected JTextField fldStatus;
    private Vector m_factions;
    protected boolean m_standalone = false;
    private Vector m_myFleets = new Vector();
    private Vector m_friendlyFleets = new Vector();
    private Vector m_enemyFleets = new Vector();
    protected Hashtable m_users = new Hashtable(); //map of user type objects
    protected Hashtable m_resources = new Hashtable(); //map of resource type objects
    protected Hashtable m_stars = new Hashtable(); //map of star locations type objects
    private Hashtable m_syncTable = new Hashtable();
    private Hashtable m_specsTable = new Hashtable();
        //map of unit type specification objects where key is eg. 'LLCO'
        
    private Hashtable m_HWTypes = new Hashtable();
        //A Hashtable using iconName as keys and hwType (string) as data
        //translates external hardware names to internal ones, for easy lookup
    protected String m_appURL;
    protected int m_detectionLevel = 6;
    protected int[] m_detectionLength = {5,10,50,100,250,500,1000,2000,5000,10000,15000};
    protected Hashtable m_commands = new Hashtable(); //stores faction commands (eg, Imperious_Sector)
    protected Hashtable m_nicks = new Hashtable(); //stores faction nick names for display to users
    protected Hashtable m_politics = new Hashtable();
    protected Hashtable m_opinions = new Hashtable(); //index is faction. some alignments dont exist
   
    protected double getDetectionRange(EVRFleet flt)
    {
        Enumeration enumeration = (flt.getUnits()).elements();
        double maxrng = 0;
        while (enumeration.hasMoreElements()) {
            EVRUnit u = (EVRUnit)enumeration.nextElement();
            EVRSpecs spcs = getSpec(u.getType());
            if (!u.isSupplied()) continue;
            double tmprng = Math.sqrt(((double)spcs.detectionPts/1000.0) * (m_detectionLength[m_detectionLevel]/1000.0));
            maxrng = (tmprng > maxrng ? tmprng : maxrng);
        }  
        return maxrng;
    }  
   
    protected int getDistanceToNearestStar(Point pt)
    {
        String ptString = new StringBuffer("(").append((int)pt.x).append(",").append((int)pt.y).append(")").toString();
        if (m_stars.containsKey(ptString)) return 0;

        Enumeration enumeration = m_stars.elements();
        int minrange = 99;
        while (enumeration.hasMoreElements()) {
            Point starPt = (Point)enumeration.nextElement();
            int distance = Math.max(Math.abs(starPt.x - pt.x),Math.abs(starPt.y - pt.y));
            if (distance == 0) return 0;
            if (distance < minrange) minrange = distance;
        }
   
        return minrange;
    }
      
    public Vector getEnemyFleets() { return m_enemyFleets; }
   
    protected EVRUser getFactionLeader(String allegience)
    {
        //return for the username, the leader of given allegience
        Enumeration enumeration = m_users.elements();
        EVRUser user;
        while (enumeration.hasMoreElements()) {
            user = (EVRUser)enumeration.nextElement();
            if (user.getAllegience().equals(allegience)) {
                if (thisIsFactionLeader(user)) return user;
            }
        }
        return null;
    }
   
    private Vector getFactionNames()
    {
        Vector factionNames = new Vector();
        System.out.println("entering getFactionNames()");
        Enumeration enumeration = m_users.elements();
        EVRUser user;
        m_factions = new Vector();
        while (enumeration.hasMoreElements()) {
            user = (EVRUser)enumeration.nextElement();
            String allegience = user.getAllegience();
            if (!m_factions.contains(allegience) && !allegience.equalsIgnoreCase("admin") && !allegience.equalsIgnoreCase("none") ) {
                String item = "";
                String nick = (String)m_nicks.get(allegience);
                if (nick == null) nick = "";
                EVRUser ldr = getFactionLeader(allegience);
                if (ldr == null) {
                    System.out.println("Allegience "+allegience+" does not have a leader!");
                    m_factions.addElement(allegience);
                    continue;
                }
                String abbrev = "";
                if (allegience.startsWith("Imperial")) abbrev = replaceString(allegience,"Imperial_","IM");
                else if (allegience.startsWith("Republic")) abbrev = replaceString(allegience,"Republic_","RP");
                else if (allegience.startsWith("Imperious")) abbrev = replaceString(allegience,"Imperious_","IP");
                else if (allegience.startsWith("Rebellious")) abbrev = replaceString(allegience,"Rebellious_","RB");
                else if (allegience.startsWith("Controller")) abbrev = allegience;
                        item = abbrev+" ("+ldr.getUserName()+")";
                if (nick.equals("")) item = abbrev+"  ("+ldr.getUserName()+")";
                    else item = abbrev+" - "+nick+"  ("+ldr.getUserName()+")";
                // insert alphabetically
                boolean inserted = false;
                for (int i=0; i<factionNames.size(); i++){ 
                    String firstItem = (String)factionNames.elementAt(i);
                    if (item.compareTo(firstItem)<0) {
                        factionNames.insertElementAt(item,i);
                        m_factions.insertElementAt(allegience,i);
                        inserted = true;
                        break;
                    }
                } 
                if (!inserted) {
                    factionNames.addElement(item);
                    m_factions.addElement(allegience);
                }
            }
        }
        return factionNames;
    }
   
    private void getFileContents()
    {
        System.out.println("Looking for evr.save file");
        File bigFile = new File(m_appPath+"/evr.save");
        System.out.println("File="+bigFile.toString());
        Hashtable contents = new Hashtable();
        try {
            FileInputStream fileInStream = new FileInputStream(bigFile);
            ObjectInputStream oin = new ObjectInputStream( fileInStream );
            Object inobj = oin.readObject();
            if (inobj != null && inobj instanceof Hashtable) contents = (Hashtable)inobj;
            oin.close();
            fileInStream.close();
            System.out.println("contents read from file");
        } catch (Exception ioe) {
            System.err.println( "There was an error while trying to read the sim persistance file!" );
            System.err.println( "Attempted File Path: "+bigFile.getPath() );
            System.err.println( );
            ioe.printStackTrace();
            fldStatus.setText("UPLOAD ERROR:  Make sure you have evr.save in your app path, sir.");
        }
        Vector fleets = (Vector)contents.get("FLEETS");
        Enumeration en = fleets.elements();
        EVRFleet flt;
        m_syncTable = new Hashtable();
        while (en.hasMoreElements()) {
            flt = (EVRFleet)en.nextElement();
            m_syncTable.put(flt.getID(),flt);
        }
        m_users = (Hashtable)contents.get("USERS");
        map.m_battles = (Hashtable)contents.get("BATTLES");
        m_specsTable = (Hashtable)contents.get("SPECS");
        m_resources = (Hashtable)contents.get("RESOURCES");
        m_turn = (String)contents.get("TURN");
        m_commands = (Hashtable)contents.get("COMMANDS");
        m_politics = (Hashtable)contents.get("POLITICS");
        m_opinions = (Hashtable)contents.get("OPINIONS");
        m_nicks = (Hashtable)contents.get("NICKNAMES");
        //TODO: a check to make sure everything was successfully read from file
        System.out.println("evr.save upload successful");
    }
   
    private void getFleets()
    throws Exception
    {
        if (m_standalone) return;
        int retrycounter = 0;
        while (retrycounter <= 10) {
            try {
                if (m_standalone) return;
                URL url = new URL(m_appURL+"cgi-bin/getfleet.pl");
                HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
                urlConn.setRequestMethod("POST");
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type","text/plain");
                String paramString = "fid=complete";
                BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
                byte[] f = paramString.getBytes();
                bout.write(f);
                bout.flush();
                bout.close();
                System.out.println("sent request. now getting response...");
                BufferedReader bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                String line;
                System.out.println("got response from getFleets()");
                EVRFleet flt;
                while ((line = bsr.readLine()) != null) {
                    if (line.equals("0")) continue;
                    flt = deconstructFleetString(line);
                    if (flt == null) {
                        System.out.println("PROBLEM READING A FLEET!");
                        fldStatus.setText("Problem reading fleet.  Tell gamemaster@host.example about this.  Do not try again, the same error will keep happening.");
                        return;
                    }
                    m_syncTable.put(flt.getID(),flt);
                    System.out.print(".");
                }
                System.out.println();
                bsr.close();
                urlConn.disconnect();
                return;
            } catch (Exception e) {System.out.println();
                System.out.println("Problem with getting fleets");
                if (++retrycounter > 10) {System.out.println("Couldnt get fleets");return;}
                System.out.println("retry...");
            }
        }
    }
   
    private String getFleetSummaries(EVRUser user)
    {
        StringBuffer summaryText = new StringBuffer("");
        Vector fleets = new Vector();
        if (user.getAllegience().equalsIgnoreCase("admin")) {
            fleets = createFleetsVector(getAllFleets());
        } else {
            fleets = createFleetsVector(getAllFleets(user));
        }
        for (int f1=0; f1<fleets.size(); f1++) {
            EVRFleet fleet = (EVRFleet)fleets.elementAt(f1);
            summaryText.append(fleet.getName()+"\r\n");
            summaryText.append("------------------\r\n");
            Vector ships = createUnitsVector(fleet.getUnits());
            String stype = "";
            int stypecount = 0;
            for (int i=0; i<ships.size(); i++) {
                EVRUnit unit = (EVRUnit)ships.elementAt(i);
                EVRSpecs specs = getSpec(unit.getType());
                if (specs.hangarRating > 0) {
                    if (!unit.getType().equalsIgnoreCase(stype)) {
                        if (!stype.equals("")) summaryText.append(stype+":  "+stypecount+"\r\n");
                        stype = unit.getType();
                        stypecount = 1;
                    } else {
                        stypecount++;
                    }
                } else {
                    summaryText.append(unit.getType()+" "+unit.getName()+"\r\n");
                    if (unit.getTroopLoad() > 0) summaryText.append("    TRP: "+unit.getTroopLoad()
                                                                    +"\r\n");
                }
                Vector craft = createUnitsVector(unit.getCraft());
                String type = "";
                int typecount = 0;
                for (int j=0; j<craft.size(); j++) {
                    EVRUnit crft = (EVRUnit)craft.elementAt(j);
                    if (!crft.getType().equalsIgnoreCase(type)) {
                        if (!type.equals("")) summaryText.append("    "+type+": "+typecount+"\r\n");
                        type = crft.getType();
                        typecount = 1;
                    } else {
                        typecount++;
                    }
                }
                if (!type.equals("")) summaryText.append("    "+type+": "+typecount+"\r\n");
            }
            if (!stype.equals("")) summaryText.append(stype+":  "+stypecount+"\r\n");
            summaryText.append("\r\n");
        }
        return summaryText.toString();
    }
   
    protected Vector getFortsHere(EVRUnit fort)
    {
        Vector otherForts = new Vector();
        Enumeration enumeration = getVisibleFleets().elements();
        EVRFleet fleet;
        while (enumeration.hasMoreElements()) {
            fleet = (EVRFleet)enumeration.nextElement();
            if (fleet.getOrders().equals("18")) continue;
            if (fleet.isInTransit()) continue;
            if (fort.getFleet().getLocation().x != fleet.getLocation().x
                || fort.getFleet().getLocation().y != fleet.getLocation().y) continue;
            Enumeration shipEnum = fleet.getUnits().elements();
            EVRUnit ship;
            while (shipEnum.hasMoreElements()) {
                ship = (EVRUnit)shipEnum.nextElement();
                if (!ship.isSupplied()) continue;
                if ((ship.getType().equals("IFRT") || ship.getType().equals("RFRT"))) {
                    if (!ship.equals(fort)) otherForts.addElement(ship);
                }
            }
        }
        return otherForts;
    }
   
    public Vector getFriendlyFleets() { return m_friendlyFleets; } 
   
    protected double getGarrisonPercentage(EVRUnit planet)
    {
        Enumeration enumeration = getVisibleFleets().elements();
        EVRFleet flt;
        EVRFleet fleet = planet.getFleet();
        int troopcounter = 0;
        while (enumeration.hasMoreElements()) {
            flt = (EVRFleet)enumeration.nextElement();
            if (flt.getOrders().equals("18")) continue;
            if (flt.isInTransit()) continue;
            if (!flt.getAllegience().equals(fleet.getAllegience())) continue;
            if (flt.getLocation().x != fleet.getLocation().x) continue;
            if (flt.getLocation().y != fleet.getLocation().y) continue;
            Enumeration shipEnum = flt.getUnits().elements();
            EVRUnit ship;
            while (shipEnum.hasMoreElements()) {
                ship = (EVRUnit)shipEnum.nextElement();
                if (!ship.getType().equals("ARMY") && !ship.getType().equals("PLNT")) continue;
                troopcounter += ship.getTroopLoad();
            }
        }
        double garPct = 0;
        double nOpinion = 0.0;
        String sOpinion = (String)m_opinions.get(fleet.getAllegience());
        if (sOpinion != null) nOpinion = Double.parseDouble(sOpinion);
        int leader = 0;
        if (hasLeader(planet))    leader = 20;
        double popularsupport = (double)nOpinion + (double)fleet.getSpecialAmt() + (double)leader; 
        if (popularsupport >= 100.0) return 1;
        int totalrequirement = planet.getSpecialAmt() * 10000; //whats the resource amount of this planet?
        int supportTroopValue = (new Long(Math.round((popularsupport/100.0) * (double)totalrequirement))).intValue();
        garPct = ((double)troopcounter+(double)supportTroopValue) / (double)totalrequirement;
        if (garPct > 1) garPct = 1;
        if (garPct < 0) garPct = 0;
        return garPct;
    }
   
    private void getHWTypes() throws Exception
    {
        System.out.println("Populating HW conversion table...");
        File bigFile = new File(m_appPath+"/hwtypes.txt");
        String line;
        m_HWTypes = new Hashtable();
        try {
            FileReader in = new FileReader(bigFile);
            BufferedReader br = new BufferedReader(in);
            while ((line = br.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(line,";");
                m_HWTypes.put(st.nextToken(), st.nextToken());
                System.out.print(".");
            }
            br.close();
            in.close();
            System.out.println();
        } catch (Exception ioe) {
            System.err.println();
            System.err.println( "There was an error while trying to read the hw type file!" );
            System.err.println( "Attempted File Path: "+bigFile.getPath() );
            System.err.println( );
            ioe.printStackTrace();
            throw new Exception("Could not read HW conversion file. check path");
        }
    }
   
    private void getIcons() throws Exception
    {
        try {
        System.out.println("Populating icon table...");
        File folder = new File(m_appPath+"/icons");
        System.out.println("File="+folder.toString());
        File[] iconFiles = folder.listFiles();
        if (iconFiles == null) return;
        File iconFile = null;
        Hashtable icons = new Hashtable();
        for (int i=0; i<iconFiles.length; i++) {
            try {
                iconFile = iconFiles[i];
                ImageIcon icon = new ImageIcon(iconFile.getAbsolutePath());
                icons.put( iconFile.getName().toLowerCase(), icon );
                System.out.print(".");
            } catch (Exception ioe) {
                System.err.println();
                System.err.println( "There was an error while trying to get the icon!" );
                System.err.println( "Attempted File Path: "+iconFile.getPath() );
                System.err.println( );
                ioe.printStackTrace();
                throw new Exception(ioe.getMessage());
            }
        }
        System.out.println();
        unitTree.setCellRenderer(new EVRTreeCellRenderer(icons));
        map.m_icons = icons;
        } catch (Exception e) {
            fldStatus.setText("INIT ERROR:  Icons table could not be populated.  contact gamemaster@host.example");
            throw new Exception("Problem getting icons.  Check your path.");
        }
    }
   
    protected int getInitiativePoints(EVRFleet flt)
    {
        int vicpts = 0;
        Enumeration enumeration = flt.getUnits().elements();
        EVRUnit shp;
        while (enumeration.hasMoreElements()) {
            shp = (EVRUnit)enumeration.nextElement();
            vicpts += getInitiativePoints(shp);
        }
        return vicpts;
    }
    private int getInitiativePoints(EVRUnit shp)
    {
        int vicpts = 0;
        EVRSpecs shpspecs = getSpec(shp.getType());
        if (shpspecs.bombardmentFactor > 0 || shpspecs.strikeFactor > 0) vicpts += shpspecs.vpPts;
        Enumeration crftenum = shp.getCraft().elements();
        EVRUnit crft;
        while (crftenum.hasMoreElements()) {
            crft = (EVRUnit)crftenum.nextElement();
            EVRSpecs crftspecs = getSpec(crft.getType());
            if (crftspecs.bombardmentFactor > 0 || crftspecs.strikeFactor > 0) {
                vicpts += crftspecs.vpPts;
            }
        }
        return vicpts;
    }
   
    protected int getKillPoints(EVRFleet flt, boolean includeTroops)
    {
        int vicpts = 0;
        Enumeration enumeration = flt.getUnits().elements();
        EVRUnit shp;
        while (enumeration.hasMoreElements()) {
            shp = (EVRUnit)enumeration.nextElement();
            vicpts += getKillPoints(shp, includeTroops);
        }
        return vicpts;
    }
    private int getKillPoints(EVRUnit shp, boolean includeTroops)
    {
        int vicpts = 0;
        EVRSpecs shpspecs = getSpec(shp.getType());
        vicpts += shpspecs.vpPts;
        Enumeration crftenum = shp.getCraft().elements();
        EVRUnit crft;
        while (crftenum.hasMoreElements()) {
            crft = (EVRUnit)crftenum.nextElement();
            EVRSpecs crftspecs = getSpec(crft.getType());
            vicpts += crftspecs.vpPts;
        }
        if (includeTroops) {
            int troops = shp.getTroopLoad();
            int trpPts = troops / 100;
            vicpts += trpPts;
        }
        return vicpts;
    }
   
    protected int getMaxSpeed(EVRFleet flt)
    {
        int maxSpeed = -1;
        Enumeration enumeration = flt.getUnits().elements();
        EVRUnit shp;
        boolean foundGrav = false;
        while (enumeration.hasMoreElements()) {
            shp = (EVRUnit)enumeration.nextElement();
            EVRSpecs shpspecs = getSpec(shp.getType());
            int shpSpd = shpspecs.lightSpeed;
            if (!shp.isSupplied()) shpSpd = 0;
            if (maxSpeed == -1) maxSpeed = shpSpd;
            else maxSpeed = (shpSpd < maxSpeed ? shpSpd : maxSpeed);
            if (shpspecs.gravCapable && shp.isSupplied()) foundGrav = true;
        }
        if (flt.isGrav()) { if (!foundGrav) flt.setGrav(false); }
        else { if (foundGrav) flt.setGrav(true); }
        if (flt.isOutOfRange() || flt.getOrders().equals("18")) maxSpeed = 0;
        if (maxSpeed == -1) return 0;
        return maxSpeed;
    }

    private String getMOTD()
    {
        if (m_standalone) return "";
        int retrycounter = 0;
        while (retrycounter <= 10) {
            try {
                URL url = new URL(m_appURL+"cgi-bin/getmotd.pl");
                HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
                BufferedReader bsr;
                urlConn.setRequestMethod("GET");
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type","text/plain");
                bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                String line;
                if ((line = bsr.readLine()) != null) {
                    bsr.close();
                    urlConn.disconnect();
                    return line;
                }
                bsr.close();
                urlConn.disconnect();
                if (++retrycounter > 10) throw new Exception("EXCEEDED MAX RETRY: on message of the day retrieval");
                System.out.println("retry...");
            } catch (Exception e) {
                if (++retrycounter > 10) {System.out.println("Couldnt get MOTD");return "ERROR";}
                System.out.println("retry...");
            }
        }
        return "ERROR";
    }
   
    public Vector getMyFleets() { return m_myFleets; }

}
