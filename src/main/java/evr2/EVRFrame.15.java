package evr2;
import java.awt.Dimension;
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
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;

public class EVRFrame 
		extends JFrame
		implements ActionListener
			, TreeModelListener
			, TreeSelectionListener
			, MouseMotionListener
			, MouseListener
			, KeyListener
			, ChangeListener
			, ItemListener
			, ListSelectionListener {

    /**
     * evr.cfg and custom.cfg are read from this directory.
     */
    private String m_appPath;

    protected JTextField fldStatus;

	//Process active user
	protected EVRUser m_user;

	//App vars
	protected boolean m_standalone = false;
	

	/**
	 * User name keys are looked up in lower case.
	 */
	protected Hashtable m_users = new Hashtable();
	private Hashtable m_specsTable = new Hashtable(); 
	private Hashtable m_configuration = new Hashtable(); 

    protected String m_appURL;

    /**
     * This maps a lower-case user name to another user's name, which is looked up again in
     * m_users. getCommands replaces the whole table.
     */
    protected Hashtable m_commands = new Hashtable();
    protected Vector m_chainOfCommandFleets = new Vector();


	public String getAbbreviation(String allegience) {
		String abbrev = "";

		if (allegience.startsWith("Imperial")) {
			abbrev = replaceString(allegience,"Imperial_","IM");
		} else if (allegience.startsWith("Republic")) {
			abbrev = replaceString(allegience,"Republic_","RP");
		} else if (allegience.startsWith("Imperious")) {
			abbrev = replaceString(allegience,"Imperious_","IP");
		} else if (allegience.startsWith("Rebellious")) {
			abbrev = replaceString(allegience,"Rebellious_","RB");
		} else if (allegience.startsWith("Controller")) {
			abbrev = replaceString(allegience,"Controller_","CN");
		} else {
			abbrev = allegience;
		}
		
		return abbrev;
	}



	private void getAdminMessages(boolean admin) {
		if (m_standalone) return;

		int retrycounter = 0;
		// This makes at most 11 attempts, the first try and 10 retries, with no pause between
		// them. If all of them fail, it returns quietly and no messages are processed.
		do {
			try {

				// Standalone mode is checked again on each attempt, so it stops the retries as
				// soon as it is set.
				if (m_standalone) return;

				URL url;
				if (admin) {
					// Admins send an empty faction. Other users send their own allegiance.
					url = new URL(m_appURL+"cgi-bin/getmessage.pl?faction=");
				} else {
					url = new URL(m_appURL+"cgi-bin/getmessage.pl?faction="+m_user.getAllegience());
				}

				HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			    urlConn.setRequestMethod("GET");
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setUseCaches(false);
				urlConn.setRequestProperty("Content-Type", "text/plain");
				
				BufferedReader bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

				String line;

				while ((line = bsr.readLine()) != null) 
					if (!line.equals("0")) deconstructMessageString(line);

				bsr.close();
				urlConn.disconnect();
				return;

			} catch (Exception e) {
				System.out.println();
				System.out.println("Problem with getting admin message");

				retrycounter++;
				if (retrycounter > 10) {
					System.out.println("Couldnt get admin message");
					return;
				} else {
					System.out.println("retry...");
				}
			}
		} while (retrycounter <= 10);
	}

    /**
     * Allied fleets come first, then enemy fleets.
     */
    public Vector getAllFleets() {
        Vector all = getAlliedFleets();
        for (Enumeration enumeration = getEnemyFleets().elements(); enumeration.hasMoreElements();) {
            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            all.addElement(flt);
        }
        return all;
    }

    /**
     * A fleet belongs to the user when the commander name matches, ignoring case. A Controller
     * user also gets fleets whose commanders pass thisIsASubordinate under that user.
     */
    public Vector getAllFleets(EVRUser usr) {
        Vector all = getAlliedFleets();
        Vector userFleets = new Vector();
        for (Enumeration enumeration = all.elements(); enumeration.hasMoreElements();) {
            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            if (flt.getCommander().equalsIgnoreCase(usr.getUserName())
            		|| (usr.getAllegience().startsWith("Controller")
            				&& thisIsASubordinate(usr.getUserName(), flt.getCommander()))) {
                userFleets.addElement(flt);
            }
        }
        return userFleets;
    }

    public Vector getAllFleets(String allegience) {
        Vector all = getAlliedFleets();
        Vector allegFleets = new Vector();
        EVRUser controller = null;

        // For Controller allegiances, fleets are chosen by the faction leader's chain of command,
        // not by the fleet's allegiance field. In that case the faction must have a leader.
        boolean isController = allegience.startsWith("Controller");
        if (isController) controller = getFactionLeader(allegience);

        for (Enumeration enumeration = all.elements(); enumeration.hasMoreElements();) {
            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            
            if (isController) {
            	if (thisIsASubordinate(controller.getUserName(),flt.getCommander())) {
            		allegFleets.addElement(flt);
            	}
            } else {
                if (flt.getAllegience().equalsIgnoreCase(allegience)) {
                    allegFleets.addElement(flt);
                }
            }
        }
        return allegFleets;
    }

    public Vector getAllGravWells() {
        Vector all = new Vector();
        for (Enumeration enumeration = getAllFleets().elements(); enumeration.hasMoreElements();) {
            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            // Only fleets whose orders string is exactly "0" or "10" are returned.
            if (flt.getOrders().equals("0") || flt.getOrders().equals("10")) {
                all.addElement(flt);
            }
        }

        return all;
    }

    /**
     * This builds a new vector on each call, so callers may add to it without changing the fleet
     * lists.
     */
    public Vector getAlliedFleets() {
        Vector all = new Vector();

        for (Enumeration enumeration = getMyFleets().elements(); enumeration.hasMoreElements();) {
            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            all.addElement(flt);
       }

        for (Enumeration enumeration = getFriendlyFleets().elements(); enumeration.hasMoreElements();) {
            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            all.addElement(flt);
        }

        return all;
    }



    protected Vector getAllLoadTradeShips(EVRFleet fleet) {

        Vector loadPoints = new Vector();

        Enumeration enumeration = getVisibleFleets().elements();

        Point pt = fleet.getLocation();

        while (enumeration.hasMoreElements()) {

            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            
            int fltType = determineFleetType(flt);

            // Only fleets of type 0 are checked. Each side must rate the other as "Ally" or "NAP",
            // and the fleet must be on exactly the same cell.
            if (fltType==0) {
            	String relation1 = getRelation(fleet.getAllegience(), flt.getAllegience());
                String relation2 = getRelation(flt.getAllegience(), fleet.getAllegience());
            	
            	if ( 
            				(relation1.equals("Ally") || relation1.equals("NAP"))
            			&& 
            				(relation2.equals("Ally") || relation2.equals("NAP"))
            		) {
	            	Point resPt = flt.getLocation();
	                if ((resPt.x == pt.x) && (resPt.y == pt.y)) {

	            		Enumeration shipEnum = flt.getUnits().elements();
	                    while (shipEnum.hasMoreElements()) {
	                    	EVRUnit ship = (EVRUnit)shipEnum.nextElement();

	                    	// A planet can be loaded from only when it is not under siege and is
	                    	// supplied.
	                    	if  ((ship.getType().equals("PLNT")) 
	                    			&& !ship.isUnderSeige() && ship.isSupplied()) {
	        	            	loadPoints.addElement(ship);
	                    	}
	        	        }
	                }
            	} 
            }

        }


        return loadPoints;
    }


    protected Vector getAllSupportShipsInRange(EVRFleet fleet) {

        Vector supportShips = new Vector();
        Enumeration enumeration = getAllFleets().elements();
        Point pt = fleet.getLocation();
        while (enumeration.hasMoreElements()) {

            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            
            int fltType = determineFleetType(flt);
            if (fltType==4) continue;

            boolean alliedPlanet = false;

            // Planets of another allegiance help only when their orders are "0" and each side
            // lists the other as "Ally". Relations are checked both ways because they need not be
            // symmetric.
            if (   flt.getOrders().equals("0") 
            		&& !fleet.getAllegience().equals(flt.getAllegience())
            		&& getRelation(fleet.getAllegience(), flt.getAllegience()).equals("Ally")
            		&& getRelation(flt.getAllegience(),fleet.getAllegience()).equals("Ally")) {

            	alliedPlanet = true;
            }

            // Fleets of the same allegiance count unless their orders are "18". In an allied
            // planet fleet, only the PLNT units pass the check below.
            if ((fleet.getAllegience().equals(flt.getAllegience()) && !flt.getOrders().equals("18")) || alliedPlanet) {
                Point resPt = flt.getLocation();
                // Distance is counted in grid steps where a diagonal step counts as one, so an
                // offset of (3, 5) is a distance of 5.
                int distance = Math.max(Math.abs(resPt.x - pt.x), Math.abs(resPt.y - pt.y)); 

                Enumeration unitEnum = flt.getUnits().elements();
                while (unitEnum.hasMoreElements()) {
                	EVRUnit u = (EVRUnit)unitEnum.nextElement();

                	EVRSpecs uspecs =  getSpec(u.getType());
	                int supportRange = uspecs.supportRange;

                	if (u.getType().equals("PLNT")) {

                        //A besieged planet only supports units at its own location
	                	if ( u.isUnderSeige() && distance > 0) continue;

                		// A planet's range is half its base range plus 40 for each unit of special
                		// amount, using integer division. A base of 75 with a special amount of 2
                		// gives 37 + 80 = 117.
                		supportRange = uspecs.supportRange/2 + (40 * u.getSpecialAmt());

                	} else {
                        //Only planets support fleets of another allegiance
	                	if (!fleet.getAllegience().equals(flt.getAllegience())) continue;
	                }


	                // A range of zero never gives support, even to a fleet on the same cell, and
	                // only supplied units count.
	                if ((u.isSupplied()) && supportRange > 0 && distance <= supportRange) {
	                    supportShips.addElement(u);
	                }

                }
              
            }
        }

        return supportShips;
    }


    /**
     * This returns fleets, not units. It gives the same list as getAllFleets(): allied fleets
     * first, then enemy fleets.
     */
    public Vector getAllUnits() {
        Vector all = getAlliedFleets();
        for (Enumeration enumeration = getEnemyFleets().elements(); enumeration.hasMoreElements();) {
            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            all.addElement(flt);
        }
        return all;
    }

    public Vector getAllUnits(EVRUser user) {
        Vector allFleets = new Vector();
        // "admin", in any case, sees every fleet. Each unit is followed by its craft, and only one
        // level of craft is walked.
        if (user.getAllegience().equalsIgnoreCase("admin")) {
        	allFleets = getAllFleets();
        } else {
        	allFleets = getAllFleets(user);
        }
        Vector allUnits = new Vector();
        for (Enumeration enumeration = allFleets.elements(); enumeration.hasMoreElements();) {
            EVRFleet flt = (EVRFleet) enumeration.nextElement();
    		for (Enumeration unitEnum = flt.getUnits().elements(); unitEnum.hasMoreElements();) {
                EVRUnit u = (EVRUnit) unitEnum.nextElement();
                allUnits.addElement(u);
                for (Enumeration craftEnum = u.getCraft().elements(); craftEnum.hasMoreElements();) {
                    EVRUnit c = (EVRUnit) craftEnum.nextElement();
                    allUnits.addElement(c);
                }
            }
        }
        return allUnits;
    }

    public Vector getAllUnits(String allegience) {
        Vector allFleets = new Vector();
        if (allegience.equalsIgnoreCase("admin")) {
        	allFleets = getAllFleets();
        } else {
        	allFleets = getAllFleets(allegience);
        }
        Vector allUnits = new Vector();
        for (Enumeration enumeration = allFleets.elements(); enumeration.hasMoreElements();) {
            EVRFleet flt = (EVRFleet) enumeration.nextElement();
    		for (Enumeration unitEnum = flt.getUnits().elements(); unitEnum.hasMoreElements();) {
                EVRUnit u = (EVRUnit) unitEnum.nextElement();
                allUnits.addElement(u);
                for (Enumeration craftEnum = u.getCraft().elements(); craftEnum.hasMoreElements();) {
                    EVRUnit c = (EVRUnit) craftEnum.nextElement();
                    allUnits.addElement(c);
                }
            }
        }
        return allUnits;
    }

    protected Vector getAllUnloadTradeShips(EVRFleet fleet) {

        Vector unloadPoints = new Vector();

        Enumeration enumeration = getVisibleFleets().elements();

        Point pt = fleet.getLocation();

        while (enumeration.hasMoreElements()) {

            EVRFleet flt = (EVRFleet) enumeration.nextElement();
            int fltType = determineFleetType(flt);
            
            if (fltType==0) {
            	String relation1 = getRelation(fleet.getAllegience(), flt.getAllegience());
                String relation2 = getRelation(flt.getAllegience(), fleet.getAllegience());
            	
            	if ( 
            				(relation1.equals("Ally") || relation1.equals("NAP"))
            			&& 
            				(relation2.equals("Ally") || relation2.equals("NAP"))
            		) {
	            	Point resPt = flt.getLocation();
	                if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
	            		Enumeration shipEnum = flt.getUnits().elements();
	                    while (shipEnum.hasMoreElements()) {
	                    	EVRUnit ship = (EVRUnit)shipEnum.nextElement();

	                    	// For type 0 fleets, an unsieged planet or an RFRT, IFRT, GOLN or EMPR
	                    	// unit can be unloaded to. Any of these must also be supplied.
	                    	if (   (
	        	            			ship.getType().equals("PLNT") 
	                    				&& !ship.isUnderSeige()
	                    			)
	        	            		|| ship.getType().equals("RFRT") 
	                            	|| ship.getType().equals("IFRT") 
	                            	|| ship.getType().equals("GOLN") 
	                            	|| ship.getType().equals("EMPR") 
	                    	) {
	        	            	if (ship.isSupplied()) unloadPoints.addElement(ship);
	                    	}
	        	        }
	                }
            	} 
            } else if (fltType==2) {

            	String relation1 = getRelation(fleet.getAllegience(), flt.getAllegience());
                String relation2 = getRelation(flt.getAllegience(), fleet.getAllegience());
            	
            	if ( 
            				(relation1.equals("Ally") || relation1.equals("NAP"))
            			&& 
            				(relation2.equals("Ally") || relation2.equals("NAP"))
            		) {
	            	Point resPt = flt.getLocation();
	                if ((resPt.x == pt.x) && (resPt.y == pt.y)) {
	            		Enumeration shipEnum = flt.getUnits().elements();
	                    while (shipEnum.hasMoreElements()) {
	                    	EVRUnit ship = (EVRUnit)shipEnum.nextElement();
	                    		if (   
        	            			ship.getType().equals("RFRT") 
	                            	|| ship.getType().equals("IFRT") 
	                            	|| ship.getType().equals("GOLN") 
	                            	|| ship.getType().equals("EMPR") 
	                    		) {
			                    	if (ship.isSupplied()) unloadPoints.addElement(ship);
	                    		}
	        	        }
	                }
            	}
            
            }

        }

        return unloadPoints;
    }



    /**
     * The label is added to the panel before it is returned, so the caller only needs to add
     * children to it.
     */
    private JLabel getBackgroundLabel(JPanel pnl) {

		JLabel lblBackground = new JLabel();
		lblBackground.setPreferredSize(new Dimension(pnl.getWidth(), pnl.getHeight()));
		lblBackground.setBounds(0,0,pnl.getWidth(),getHeight());
		lblBackground.setLayout(null);
		pnl.add(lblBackground);

		return lblBackground;
    }


    private void getBattles()
    {
		if (m_standalone) return;

		int retrycounter = 0;
		// This follows the same 11-attempt pattern as getAdminMessages. After the last failure,
		// the error is also shown in the status field.
		do {
			try {
				URL url = new URL(m_appURL+"cgi-bin/getbattle.pl");

				HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			    urlConn.setRequestMethod("POST");
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setUseCaches(false);
				urlConn.setRequestProperty("Content-Type", "text/plain");
		
			    String paramString = "bat=complete";
			   
		    	BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
				byte[] bytes = paramString.getBytes();
				bout.write(bytes);
				bout.flush();
				bout.close();
				
				BufferedReader bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

				String line;

				while ((line = bsr.readLine()) != null) 
					if (!line.equals("0") && !line.equals("NONE")) deconstructBattlesString(line);


				bsr.close();
				urlConn.disconnect();

				return;
		
			} catch (Exception e) {
				System.out.println("Problem with getting battles");

				retrycounter++;
				if (retrycounter > 10) {
					System.out.println("INIT ERROR:  Battles table could not be populated.  contact support@evr.example");
					fldStatus.setText("INIT ERROR:  Battles table could not be populated.  contact support@evr.example");
					return;
				} else {
					System.out.println("retry...");
				}
			}
		} while (retrycounter <= 10);
    }

    public Vector getChainOfCommandFleets() {
        // This returns the field itself, so changes made by callers are seen by this frame.
        return m_chainOfCommandFleets;
    }


    private Vector getClassEditNames() {
        Vector classNames = new Vector();
        EVRSpecs s;
        String firstClass;

        System.out.println("entering getClassEditNames()");

        for (Enumeration enumeration = m_specsTable.keys(); enumeration.hasMoreElements();) {
            String type = (String) enumeration.nextElement();
            s = (EVRSpecs) m_specsTable.get(type);

            boolean inserted = false;

            // Hashtable key order is unspecified, so keys are insertion-sorted by
            // String.compareTo. Capital letters sort before lower-case ones.
            for(int i=0; i<classNames.size(); i++) {
                firstClass = (String) classNames.elementAt(i);
                if (type.compareTo(firstClass) < 0) {
                    classNames.insertElementAt(type,i);
                    inserted = true;
                    break;
                }
            }

            if (!inserted) classNames.addElement(type);
        }

        return classNames;
    }

private Vector getClassNames() {
Vector classNames = new Vector();
EVRSpecs s;
String firstClass;

System.out.println("entering getClassNames()");

for (Enumeration enumeration = m_specsTable.keys(); enumeration.hasMoreElements();) {
String type = (String) enumeration.nextElement();
s = (EVRSpecs) m_specsTable.get(type);

    // Only the part of the user's allegiance before the first "_" is used, in lower case. It is
    // matched as a substring of the spec's allegiance, so "Imperial_North" matches any spec
    // allegiance that contains "imperial". An empty allegiance makes nextToken throw.
    String myalleg = m_user.getAllegience().toLowerCase();
    StringTokenizer st = new StringTokenizer(myalleg, "_");
    myalleg=st.nextToken();
    String salleg = (s.allegience).toLowerCase();

    // Admin and Controller users see every class. PLNT and LDR are never offered.
    if ((salleg.indexOf(myalleg) != -1 || salleg.equalsIgnoreCase("All") || m_user.getAllegience().equalsIgnoreCase("Admin") || (m_user.getAllegience().startsWith("Controller"))) && !s.type.equalsIgnoreCase("PLNT") && !s.type.equalsIgnoreCase("LDR")) {

        boolean inserted = false;

        for(int i=0; i<classNames.size(); i++) {
            firstClass = (String) classNames.elementAt(i);
            if (type.compareTo(firstClass) < 0) {
                classNames.insertElementAt(type,i);
                inserted = true;
                break;
            }
        }

        if (!inserted) classNames.addElement(type);
    }

}


	//Add TROOPS types to list
		classNames.addElement("TROOPS (100)");

return classNames;
}



    private void getCommands() {
        if (m_standalone) return;

		int retrycounter = 0;
		do {
			try {
				URL url = new URL(m_appURL + "cgi-bin/getcommand.pl" );

				HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			    urlConn.setRequestMethod("POST");
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setUseCaches(false);
				urlConn.setRequestProperty("Content-Type", "text/plain");
		
			    String paramString = "sub=complete";
			   
		    	BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
				byte[] bytes = paramString.getBytes();
				bout.write(bytes);
				bout.flush();
				bout.close();
				
				BufferedReader bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

				String line;
				// The table is cleared once the request has been sent. A retry that gets this far
				// therefore rebuilds it from scratch instead of adding to rows left by a failed
				// attempt.
				m_commands = new Hashtable();

				while ((line = bsr.readLine()) != null) {
					if (!line.equals("0")) {
						deconstructCommandString(line);
						System.out.print(".");
					}
				}

				System.out.println();
				bsr.close();
				urlConn.disconnect();
				return;

			} catch (Exception e) {
				System.out.println();
				System.out.println("Problem with getting commands");

				retrycounter++;
				if (retrycounter > 10) {
					System.out.println("Couldnt get commands");
					return;
				} else {
					System.out.println("retry...");
				}
			}
		} while (retrycounter <= 10);
    }


    private void getConfig() throws Exception {
    	try {
			System.out.println("Populating configuration table...");
	    	
			File bigFile = new File(m_appPath+"/evr.cfg");
        	m_configuration = new Hashtable();
			try {

                FileReader in = new FileReader(bigFile);
                BufferedReader br = new BufferedReader(in);

				// The current system properties become the defaults of the new set. Properties
				// that are not overridden therefore still resolve after setProperties.
				Properties newProps = new Properties(System.getProperties());

                String line;
				// Each line is split on "=" and only the first two tokens are used, so a value
				// that contains "=" is cut at it. A blank line or a line with no "=" throws, which
				// here aborts startup.
				while ((line = br.readLine() ) != null) {
                	StringTokenizer st = new StringTokenizer(line, "=");
                	String parameter = st.nextToken();
                	String value = st.nextToken();
        			// A key such as "System.foo=bar" sets the JVM system property "foo" to "bar".
        			// Any other key goes into m_configuration.
        			if (parameter.startsWith("System.")) {
						String systemParameter = parameter.substring("System.".length());
						newProps.put(systemParameter, value);
					} else m_configuration.put(parameter,value);
					
					System.out.print(".");
                }

				System.setProperties(newProps);

				br.close();
				in.close();

			} catch (Exception ioe) {
				System.err.println();
				System.err.println("There was an error while trying to read the config file!");
				System.err.println("Attempted File Path: " + bigFile.getPath());
				System.err.println();
				ioe.printStackTrace();
				throw new Exception();
			}

			System.out.println();
			System.out.println("Looking for custom configuration file...");

		
			File customFile = new File(m_appPath+"/custom.cfg");
			// custom.cfg is read after evr.cfg into the same table, so its keys override evr.cfg.
			// Any error, including a malformed line, is reported as a missing file. Entries read
			// before the error stay in m_configuration, but none of its System. properties are
			// applied.
			try {

                FileReader in = new FileReader(customFile);
                BufferedReader br = new BufferedReader(in);

				Properties newProps = new Properties(System.getProperties());
                String line;
				while ((line = br.readLine() ) != null) {
                	StringTokenizer st = new StringTokenizer(line, "=");
                	String parameter = st.nextToken();
                	String value = st.nextToken();
        			if (parameter.startsWith("System.")) {
						String systemParameter = parameter.substring("System.".length());
						newProps.put(systemParameter, value);
					} else m_configuration.put(parameter,value);
					System.out.print(".");
                }

				System.setProperties(newProps);

				br.close();
				in.close();

			} catch (Exception ioe) {
				System.out.println("No custom config file found...");
			}

			System.out.println();
			
        } catch (Exception e) {

				System.out.println();
				System.out.println("INIT ERROR:  Config table could not be populated.  contact support@evr.example");
				throw new Exception("Could not read config file.  Check path.");
        }
    }

    /**
     * The "Admin" check comes after getFactionLeader, so that lookup runs for every faction. For
     * other factions, the leader's lower-case name must be in m_commands, and the name found there
     * must be in m_users.
     */
    protected String getController(String faction) {
    	EVRUser user = getFactionLeader(faction);
    	if (faction.equals("Admin")) {
    		return faction;
    	} else {

		   	String ldr=(String) m_commands.get(user.getUserName().toLowerCase());
		   	EVRUser leader=(EVRUser) m_users.get(ldr.toLowerCase());
		   	// If the user the leader is filed under is a Controller, that Controller's allegiance
		   	// is returned. Otherwise the faction itself is returned.
		   	if ((leader.getAllegience()).startsWith("Controller")) {
			    return leader.getAllegience();
		   	} else {
			   	return faction;
		   	}
		
    	}
    }




}
