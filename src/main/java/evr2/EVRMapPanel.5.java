package evr2;

import java.awt.Point;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

/**
  A 2D view of the map.
 */
public class EVRMapPanel extends JPanel implements 
                                                               MouseInputListener, KeyListener, ItemListener  {

  /**
    Held to track battles for this move.
   */
  protected Hashtable m_battles = new Hashtable();
  /**
    Holds battles that can be seen on this move.
   */
  protected Vector m_visibleBattles;
  /**
    Routine for fleet 'movement' phase.  Calculates the vector between 
    origin and destination and moves the fleet along that vector step by step.
    Checks for intersection with obstacles (stars, gravity wells, resource 
    fields, planets), which stop or destroy the fleet.  Afterwards the other 
    turn operations run and the movement log is written.
    @throws Exception Any error is thrown as an exception.
   */
  public void performMovements() throws Exception { 
    // m_visibleBattles has no initializer here, so it must be set before this runs.
    m_battles.clear();
    m_visibleBattles.clear();
    
    // The clone lets deleteFleet run during these loops without enumerating the vector it may
    // change.
    Vector flts = (Vector)getMaster().getAllFleets().clone();
    HashSet nearbyStarLocations = getMaster().getStarNearbyLocs();// to speed up location checking
    HashSet planetLocations = new HashSet();
    Vector gravWells = new Vector();
    Vector planets = new Vector();
    Vector nonPlanets = new Vector();
    
    Vector movers = new Vector();
    {
      for (Enumeration firstEnum = flts.elements(); firstEnum.hasMoreElements();) {
      EVRFleet flt = (EVRFleet)firstEnum.nextElement();
      // Orders "0" mark stationary fleets. Their "(x,y)" keys must match the keys built from
      // locations below, or planets would not stop fleets.
      if (flt.getOrders().equals("0")) {// stationary
        planets.addElement(flt);
        planetLocations.add("("+flt.getLocation().x + "," + flt.getLocation().y +")");// to speed up location checking
      } else {
        // In-transit fleets keep moving whatever their orders. Stationary fleets with orders "18"
        // are skipped altogether.
        if (flt.isInTransit()) {
          movers.addElement(flt);
        } else {
          if (flt.getOrders().equals("18")) {
            
          } else {
            // A type 6 fleet whose only unit is an ARMY with no troops is deleted. Other type 6
            // fleets neither move nor join nonPlanets.
            if (getMaster().determineFleetType(flt) == 6) {
              if (flt.getUnits().size() == 1) {
                Enumeration delEnum = flt.getUnits().elements();
                EVRUnit d = (EVRUnit)delEnum.nextElement();
                if (d.getType().equals("ARMY")) {
                  if (d.getTroopLoad() == 0) {
                    getMaster().deleteFleet(flt, false);
                  }
                }
              }
            } else {
              nonPlanets.addElement(flt);
              movers.addElement(flt);
              // Only orders "10" make a fleet a gravity well. Such fleets still move and stay in
              // nonPlanets.
              if (flt.getOrders().equals("10")) {
                gravWells.addElement(flt);
              }
            }
          }
        }
      }
    }
    
    }
    
    Enumeration enumer = movers.elements();
      StringBuffer sMoves = new StringBuffer("");// holds all messages about movement, written to the movement log
      
      System.out.println("MOVES");
    while (enumer.hasMoreElements()) { 
      System.out.print(".");
      EVRFleet flt = (EVRFleet)enumer.nextElement();
      sMoves.append("MVG FLT " + flt.getName() + " orders:" + getMaster().getOrderDescription(flt.getOrders()) + "\n");
      // An empty fleet is deleted and removed from the lists used by gravity checks and later
      // phases.
      if (flt.getUnits().size() == 0) { 
        getMaster().deleteFleet(flt, false);

        nonPlanets.remove(flt);
        gravWells.remove(flt);
        continue;
      }
      // Harvest order: each CRG takes min(free capacity, field amount). For example, capacity 50
      // holding 20 with a field of 100 loads 30 and leaves 70 for the next CRG. The loop also
      // stops once the square no longer counts as a harvest location.
      if (flt.getOrders().equals("13")) {
        if (getMaster().isAHarvestLocation(flt.getLocation())) {
          int cargNum = 0;
          Enumeration unitEnum = flt.getUnits().elements();
          while (unitEnum.hasMoreElements() && getMaster().isAHarvestLocation(flt.getLocation())) {
            EVRUnit u = (EVRUnit)unitEnum.nextElement();
            if (u.getType().equals("CRG")) {
              // determine how much freight capacity is free
              EVRSpecs spcs = getMaster().getSpec(u.getType());
              int iSpace = spcs.cargoCapacity - u.getSpecialAmt();
              String lc = "("+flt.getLocation().x + "," + flt.getLocation().y + ")";
              Hashtable res = (Hashtable)getMaster().m_resources.get(lc);// holds the "AMOUNT" of resource
              int iAvailable = ((Integer)res.get("AMOUNT")).intValue();
              int iTransfer = iAvailable < iSpace ? iAvailable : iSpace;// find how much to transfer
              int iNewAvailable = iAvailable - iTransfer;// find left over 
              if (iNewAvailable <= 0) {
                sMoves.append("Resource field at " + lc + " has been depleted\n");
              }
              if (iNewAvailable != iAvailable) {// only sync if changed
                res.put("AMOUNT", new Integer(iNewAvailable));// update resource field
                getMaster().m_resources.put(lc, res);
              }
              if (iTransfer > 0) { // read in load
                u.setSpecialAmt(u.getSpecialAmt()+iTransfer);
                cargNum++;
              }
            }
          }
          sMoves.append("" + cargNum + " CRGs loaded with RUs\n");
        } else {
          sMoves.append("Not at a harvest location\n");
        }
        // Harvest lasts one pass, because the order always reverts to "1" whether or not anything
        // was loaded.
        flt.setOrders("1");
      } else { 
        if (flt.getOrders().equals("2") || flt.getOrders().equals("1") || flt.getOrders().equals("19")) {// E R move and patrol modes
          // I put the movement code in a loop.  this is the number of times the loop runs.
          int maxspeed = getMaster().getMaxSpeed(flt);
          // For auto-trade, the fleet's special amount is its index into its route. A Point step
          // sets the destination, and an Integer step (negative unloads, otherwise loads) only
          // logs and skips movement this pass.
          if (flt.getOrders().equals("19")) {
            int step = flt.getSpecialAmt();
            Vector route = (Vector)getMaster().m_routes.get(flt.getID());
            if (route == null) {
              sMoves.append("no trade route assigned for this fleet\n");
              getMaster().turnOffAutoTrade(flt);
              continue;
            } else {
              if ((step < 0 )|| ( step >= route.size() )) {
                sMoves.append("bad step number.  stopping...\n");
                getMaster().turnOffAutoTrade(flt);
                continue;
              } else {
                Object action = route.elementAt(step);
                if (action instanceof Point) {              
                  if (!flt.isInTransit()) {
                    Point a = (Point)action;
                    flt.setDestination((Point)action);
                    // This is the larger of the x and y gaps, so (2,3) to (5,4) is 3. A distance
                    // of 1 moves at speed 1 without entering hyperspace.
                    int distance = Math.max ( Math.abs(flt.getLocation().x - a.x), Math.abs(flt.getLocation().y - a.y));
                    if (distance == 1) {
                      flt.setCurrentSpeed(1);
                      sMoves.append("moving in PATROL mode...\n");
                    } else {
                      flt.setCurrentSpeed(maxspeed);
                      sMoves.append("entering hyperspace...\n");
                    }
                  } else {
                    sMoves.append("continuing in hyperspace ...\n");              
                  }
                } else {
                  if (action instanceof Integer) {
                    int amount = ((Integer)action).intValue();
                    if (amount < 0) {
                      sMoves.append("preparing to unload trade...\n");              
                    } else if (amount >=0 ) {
                      sMoves.append("preparing to load trade...\n");              
                    }
                  }              
                  continue;
                }
              }
            }
          }
          int lightspeed = flt.getCurrentSpeed() < maxspeed ? flt.getCurrentSpeed() :maxspeed;//not reusing getMaxSpeed since in might change in loop
          sMoves.append("SPD: " +lightspeed + " l: "+ flt.getLocation().x + "," + flt.getLocation().y 
            + " d:" + flt.getDestination().x + "," + flt.getDestination().y + "\n");
          // A fleet at its destination or with speed 0 stops. Only move orders revert to "1", so
          // patrol and auto-trade keep their orders.
          if ((flt.getDestination().x == flt.getLocation().x && flt.getDestination().y == flt.getLocation().y) || lightspeed == 0) {
            sMoves.append("reached destination\n");
            if (flt.getOrders().equals("2")) // only do this check for move order
            {
              flt.setOrders("1");
            }
            flt.setCurrentSpeed(0);
            flt.setTransit(false);
          } else {

            Enumeration fortEnum = flt.getUnits().elements();
            while (fortEnum.hasMoreElements()) {
              EVRUnit f = (EVRUnit)fortEnum.nextElement();
              if (f.getType().equals("IFRT") || f.getType().equals("RFRT")) {
                // Fort units in a moving fleet lose their build level, which later caps their
                // victory points at the minimum.
                f.setSpecialAmt(0);// reset power to zero.  (now used to hold build level)
              }
            }

            // The fractional coordinates start from the integer square and then accumulate the
            // ratios, so each step truncates the running sum rather than rounding on its own.
            flt.setLocationX(flt.getLocation().x);
            flt.setLocationY(flt.getLocation().y);
            // The longer axis moves exactly one square per step and the other moves by its share.
            // For example, (0,0) to (6,3) gives run 6, runratio 1 and riseratio 0.50001, visiting
            // (1,0),(2,1),(3,1),(4,2),(5,2),(6,3). The 0.00001 keeps 6*0.5 from truncating to 2.99
            // and missing the destination.
            int run = flt.getDestination().x-flt.getLocation().x;
            int rise =flt.getDestination().y-flt.getLocation().y;
            double runratio,riseratio;
            if (Math.abs(run) > Math.abs(rise)) {// run is longer
              runratio = run<0?-1:1;
              // alter riseratio to make next fraction
              riseratio = (double)rise/Math.abs(run)+0.00001;
            } else {
              // Both rise and run can only be 0 here if the earlier destination check did not
              // fire, so the rise==0 guard only prevents a division by zero.
              runratio =(rise==0)?1:(double)run/Math.abs(rise)+0.00001;// in case rise is 0
              riseratio = rise<0?-1:1;
            }
            // special check for hyperspace
            if (flt.getOrders().equals("2") || (flt.getOrders().equals("19") && flt.getCurrentSpeed() > 1)) {

              // Only move orders and auto-trade faster than 1 enter hyperspace. Stars, resource
              // fields and gravity wells only stop fleets in transit, so patrol steps pass them.
              flt.setTransit(true);
            }
            boolean burnedUp = false;
            // The loop runs lightspeed+1 times. i=0 is the starting square, where only gravity
            // wells are checked, so a fleet starting beside a well can be pulled before it moves.
            for (int i = 0; i <= lightspeed; i++)  {
              if (i > 0) {// 0 is starting location, and possible encounters are checked in bottom of loop
                // check for encounters at lower locations, not at starting point
                // increase current point
                flt.setLocationX(flt.getLocationX()+runratio);
                flt.setLocationY(flt.getLocationY()+riseratio);
                Point p = new Point(    (new Double(flt.getLocationX())).intValue() , 
                  (new Double(flt.getLocationY())).intValue());
                flt.setLocation(p);
                String key = "("+flt.getLocation().x + "," + flt.getLocation().y +")";
                // Entering a star square deletes the fleet and drops it from later phases.
                // burnedUp suppresses the "moved to" line.
                if (getMaster().m_stars.containsKey(key)) {
                  sMoves.append("ALERT:entered square with STAR... poof!\n");
                  getMaster().deleteFleet(flt, false);

                  nonPlanets.remove(flt);
                  gravWells.remove(flt);
                  burnedUp = true;
                  break; // skip other checks
                } else {
                  // The destination is checked before star proximity and resource fields, so a
                  // destination next to a star or in a field is still reached normally.
                  if (flt.getDestination().x == flt.getLocation().x && flt.getDestination().y == flt.getLocation().y) {
                    sMoves.append("reached destination\n");
                    if (flt.getOrders().equals("2")) // only do this check for move order

                    {
                      flt.setOrders("1");
                    }
                    flt.setCurrentSpeed(0);
                    flt.setTransit(false);
                    break;
                  } else { // passenger pulled from transit by star

                    // For auto-trade, turnOffAutoTrade does the stopping instead of resetting the
                    // destination, orders and speed here.
                    if (nearbyStarLocations.contains(key) && flt.isInTransit()) {
                      sMoves.append("pulled out of HS by STAR\n");
                      if (flt.getOrders().equals("19"))// AutoTrade

                      {
                        getMaster().turnOffAutoTrade(flt);
                      } else {
                        flt.setDestination(flt.getLocation());
                        flt.setOrders("1");
                        flt.setCurrentSpeed(0);
                        flt.setTransit(false);
                      }
                      break;
                    } else { // passenger pulled from transit by resource field
                      if (getMaster().isAHarvestLocation(p) && flt.isInTransit()) {
                        sMoves.append("pulled out of HS by RESOURCE FIELD\n");
                        if (flt.getOrders().equals("19"))// AutoTrade

                        {
                          getMaster().turnOffAutoTrade(flt);
                        } else {
                          flt.setDestination(flt.getLocation());
                          flt.setOrders("1");
                          flt.setCurrentSpeed(0);
                          flt.setTransit(false);
                        }
                        break;
                      }
                    }
                  }
                }
              }
              String key = "("+flt.getLocation().x + "," + flt.getLocation().y +")";
              // i>0 lets a fleet leave a planet square without being stopped by it. Stopping on a
              // planet registers a battle there.
              if (planetLocations.contains(key) && i > 0) {
                sMoves.append("pulled out of HS by PLANET\n");
                if (flt.getOrders().equals("19"))// AutoTrade

                {
                    getMaster().turnOffAutoTrade(flt);
                } else {
                    flt.setDestination(flt.getLocation());
                    flt.setOrders("1");
                    flt.setCurrentSpeed(0);
                    flt.setTransit(false);
                }
                addBattle(flt.getLocation());
  
                break;// completely end loop since this trip is over

              } else {
                Vector pulledShips = new Vector();// this will generate a seperate fleet

                // passenger pulled from transit by gravitation
                Enumeration gravWellEnum = gravWells.elements();// only want fleets with this order

                boolean stopped = false;
                // Gravity wells more than one square away are ignored. A well on the same square
                // stops the whole fleet. An adjacent order-"10" well with a grav-capable
                // non-planet unit gives each unit an 80% chance per such unit; pulledShips stops a
                // unit being counted twice.
                while (gravWellEnum.hasMoreElements() && flt.isInTransit()) {
                  EVRFleet flt2 = (EVRFleet)gravWellEnum.nextElement();
                  int dist = Math.max( Math.abs(flt2.getLocation().x - flt.getLocation().x), Math.abs(flt2.getLocation().y - flt.getLocation().y));
                  if (dist > 1) {
                    continue;
                  } 
                  if (dist == 0) {// fleet pulled out due to gravitation of other fleet 
                    sMoves.append("pulled out of HS by SHIP GRAVWELL\n");
                    if (flt.getOrders().equals("19"))// AutoTrade

                    {
                      getMaster().turnOffAutoTrade(flt);
                    } else {
                      flt.setDestination(flt.getLocation());
                      flt.setOrders("1");
                      flt.setCurrentSpeed(0);
                      flt.setTransit(false);
                    }
                    addBattle(flt.getLocation());
                    stopped=true;
                    break;
                  } else if (flt2.getOrders().equals("10")) {
                    
                    Enumeration enum2 = flt2.getUnits().elements();
                    loop42: while (enum2.hasMoreElements()) {// if shipcapable grav
                      EVRUnit puller = (EVRUnit)enum2.nextElement();
                      EVRSpecs specs = getMaster().getSpec(puller.getType());
                      if (specs.gravCapable && 
                      !specs.type.equals("PLNT")) {// cant handle planets
                        Enumeration shipEnum = flt.getUnits().elements();
                        while (shipEnum.hasMoreElements()) {// random chance
                          EVRUnit ship = (EVRUnit)shipEnum.nextElement();
                          if (!pulledShips.contains(ship)) {
                            if (Math.random() <= 0.8) {
                              pulledShips.addElement(ship);
                            }
                          }
                          // Once every unit is pulled, the fleet stops as a whole instead of being
                          // split.
                          if (flt.getUnits().size() == pulledShips.size()) {
                            sMoves.append("pulled out of HS by gravwell\n");
                            if (flt.getOrders().equals("19"))// AutoTrade

                            {
                              getMaster().turnOffAutoTrade(flt);
                            } else {
                              // set all ships to 0 speed
                              flt.setDestination(flt.getLocation());
                              flt.setOrders("1");
                              flt.setCurrentSpeed(0);
                              flt.setTransit(false);
                            }
                            addBattle(flt.getLocation());
                            stopped = true;
                            break loop42;// break totally

                          }
                        }
                      }
                    }
                  }

                }
                if (stopped) {
                  break;// stop completely

                }
                // Pulled units move into a new stationary fleet with the same commander and
                // allegiance, and the original fleet keeps moving. The new fleet joins nonPlanets
                // so siege checks see it, but not movers or gravWells.
                if (pulledShips.size() > 0) {
                  sMoves.append("SOME ships pulled from HS by gravwell\n");
                  EVRFleet newFleet = new EVRFleet();
                  newFleet.setName("Pulled From Hyperspace");
                  newFleet.setCommander(flt.getCommander());
                  newFleet.setAllegience(flt.getAllegience());
                  newFleet.setLocation(flt.getLocation());
                  newFleet.setDestination(flt.getLocation());
                  newFleet.setOrders("1");
                  newFleet.setCurrentSpeed(0);
                  newFleet.setTransit(false);
                  addBattle(flt.getLocation());
                  Enumeration pullEnum = pulledShips.elements();
                  while (pullEnum.hasMoreElements()) {
                    EVRUnit pulled = (EVRUnit)pullEnum.nextElement();
                    flt.deleteUnit(pulled);
                    newFleet.addUnit(pulled);
                  }
                  getMaster().addMyFleet(newFleet);
                  nonPlanets.addElement(newFleet);// set it so that we encounter it

                }

              }
            }
            // report the new location unless burned up
            if (!burnedUp) {
              sMoves.append("moved to " + flt.getLocation().x+ ","+flt.getLocation().y +"\n");
            }

          }
        }
      }
    }
    
      
      nearbyStarLocations = null;
    planetLocations = null;
    gravWells = null;
    movers = null;
    System.gc();
    
    System.out.println();
    // The movement log is written whether or not a later phase throws, and the exception is then
    // rethrown.
    try {
      // These phases see fleets after all movement. planets comes from the pre-movement split, and
      // nonPlanets also includes fleets split off by gravity.
      performPoliticalMaintenanceActions(sMoves);
      performSiegeChecks(planets,nonPlanets,sMoves);
      
      performSupplyTransfer(planets,sMoves);
      performSupportOperations(sMoves);
      performSupplyCheck(planets,sMoves);
      performFortExpansion(sMoves);
      performSupportCheck(sMoves);
      performTradeOperations(sMoves);
      performSearches(sMoves);
      performPlanetaryVictoryPtAwards(sMoves);
      performTradeRouteMaintenance(sMoves);
      
    } catch (Exception e) {
      String sMov = sMoves.toString();
      getMaster().writeMovementLog(sMov);
      throw e;
    }
    String sMov = sMoves.toString();
    getMaster().writeMovementLog(sMov);
  }
  /**
    VPs are accumulated based on fortress levels, planets, etc.  Also
    influence is gained as more time is spent over a planet.
   */
  public void performPlanetaryVictoryPtAwards(StringBuffer sbuf) {
    Vector flts = getMaster().getVisibleFleets();
    Enumeration enum2 = flts.elements();
    Hashtable changedUsers = new Hashtable();
    System.out.println("VICTORY PT AWARDS");
    while (enum2.hasMoreElements()) {
      System.out.print(".");
      EVRFleet flt = (EVRFleet)enum2.nextElement();
      int fltType = getMaster().determineFleetType(flt);
      if (fltType == 0) {// planetary
        // cycle through planets
        String commander = flt.getCommander();
        // Users are keyed by lowercased commander name.
        EVRUser user = (EVRUser)getMaster().m_users.get(commander.toLowerCase());
        
        Enumeration shpenum = flt.getUnits().elements();
        while (shpenum.hasMoreElements()) {
          EVRUnit shp = (EVRUnit)shpenum.nextElement();
         
          if (!shp.isSupplied()) {
            continue;
          } else {   
          
           // Fort points are the build level clamped to 1..5, times 5: level 0 gives 5, level 3
           // gives 15 and level 9 gives 25.
           if (shp.getType().equals("IFRT") || shp.getType().equals("RFRT")  || shp.getType().equals("P-FORT")) {
              int buildlevel = shp.getSpecialAmt();
              if (buildlevel == 0) {
                buildlevel = 1;
              }
              if (buildlevel > 5) {
                buildlevel = 5;
              }
              user.setVictoryPts(user.getVictoryPts()+buildlevel *5);
              sbuf.append(user.getUserName()+ " receives " + (buildlevel *5) + " VPs from fortress...\n");
            } else {
              if (shp.getType().equals("GOLN")) {
                user.setVictoryPts(user.getVictoryPts()+0);
                sbuf.append(user.getUserName()+ " receives " + 0 + " VPs from battlestation...\n");
              } else {
                if (shp.getType().equals("EMPR")) {
                  user.setVictoryPts(user.getVictoryPts()+0);
                  sbuf.append(user.getUserName()+ " receives " + 0 + " VPs from platform...\n");
                } else if (shp.getType().equals("PLNT")) {
                  if (!shp.isUnderSeige()) {
                    double garrison = getMaster().getGarrisonPercentage(shp);
                    // Planet points are round(garrison * special amount * 10). For example,
                    // garrison 0.5 with amount 4 gives 20.
                    int planetaryPts = (new Long(Math.round(garrison*shp.getSpecialAmt()* 10))).intValue();
                    user.setVictoryPts(user.getVictoryPts()+planetaryPts);
                    sbuf.append(user.getUserName()+ " receives " + planetaryPts + " VPs from planet...\n");
                    
                    Enumeration craftEnum = shp.getCraft().elements();
                    int supplementaryPts = 0;
                    // Each refinery adds round(garrison*10), and the total is capped at the
                    // planet's own points. For example, three refineries at 0.5 give 15, which is
                    // under 20.
                    int refineryPts = (new Long(Math.round(garrison* 10))).intValue();
                   
                    while (craftEnum.hasMoreElements()) {
                      EVRUnit shp2 = (EVRUnit)craftEnum.nextElement();
                     
                      if (shp2.getType().equals("RFNRY")) {
                        supplementaryPts+=refineryPts;
                      } 
                    }
                    if (supplementaryPts > 0) {
                    
                      if (supplementaryPts > planetaryPts) {
                        supplementaryPts = planetaryPts;
                      }
                      user.setVictoryPts(user.getVictoryPts()+supplementaryPts);
                     
                      sbuf.append(user.getUserName()+ " receives " + supplementaryPts + " VPs from refineries...\n");
                    }
                     
                    // This runs once per supplied, unsieged planet unit. The fleet's amount grows
                    // by 1, or 2 with a leader, up to 100.
                    int specamt = flt.getSpecialAmt();
                    if (getMaster().hasLeader(shp)) {
                      specamt +=2;
                    } else {
                      specamt +=1;
                    }
                    if (specamt > 100) {
                      specamt = 100;
                    }
                    flt.setSpecialAmt(specamt);
                    
                    String alleg = flt.getAllegience();
                    double nOpinion = 0;
                    double newOpinion =0;
                    String sOpinion = (String)getMaster().m_opinions.get(alleg);
                    if (sOpinion != null) {
                      nOpinion  = Double.parseDouble(sOpinion);
                    }
                    // A missing opinion starts at 0, and each such planet adds 0.1.
                    newOpinion = nOpinion+0.1;
                    
                    // The US locale keeps a dot as the decimal separator so the stored string
                    // parses back with parseDouble. For example, 0.35 becomes "0.45".
                    NumberFormat nf = NumberFormat.getInstance(Locale.US);
                    nf.setMaximumFractionDigits(2);
                    nf.setMinimumFractionDigits(2);
                    nf.setMinimumIntegerDigits(1);
                    String sNewOpinion  = nf.format(newOpinion);
                    getMaster().editOpinion(alleg, sNewOpinion,false);
                  }
                }
              }
            }          
          }
        }
      } else if (fltType == 2) {// military fleet
        // Military fleets with orders "18" earn no points.
        if (!flt.getOrders().equals("18")) {          
          String commander = flt.getCommander();
          EVRUser user = (EVRUser)getMaster().m_users.get(commander.toLowerCase());
          Enumeration shpenum = flt.getUnits().elements();
          while (shpenum.hasMoreElements()) {
            EVRUnit shp = (EVRUnit)shpenum.nextElement();
           
            if (!shp.isSupplied()) {
              continue;
            } else {   
            
             if (shp.getType().equals("IFRT") || shp.getType().equals("RFRT")  || shp.getType().equals("P-FORT")) {
                int buildlevel = shp.getSpecialAmt();
                if (buildlevel == 0) {
                  buildlevel = 1;
                }
                if (buildlevel > 5) {
                  buildlevel = 5;
                }
                user.setVictoryPts(user.getVictoryPts()+buildlevel *5);
                sbuf.append(user.getUserName()+ " receives " + (buildlevel *5) + " VPs from fortress...\n");
              } else {
                if (shp.getType().equals("GOLN")) {
                  user.setVictoryPts(user.getVictoryPts()+0);
                  sbuf.append(user.getUserName()+ " receives " + 0 + " VPs from battlestation...\n");
                } else if (shp.getType().equals("EMPR")) {
                  user.setVictoryPts(user.getVictoryPts()+0);
                  sbuf.append(user.getUserName()+ " receives " + 0 + " VPs from platform...\n");
                }
              }          
            }
          }
        }
            
      }
    }
    System.out.println();
    Enumeration chng = changedUsers.elements();
    while (chng.hasMoreElements()) {
      EVRUser chngUser = (EVRUser)chng.nextElement();
      try {
        getMaster().writeUser(chngUser,"VPAWARD");
      } catch (Exception e) {
        System.out.println("ERROR adding victory points to " + chngUser.getUserName());
        System.out.println(e.getMessage());
      }
    }
    
  }
  /**
    Removes political relations that are set to 'None'.
   */
  public void performPoliticalMaintenanceActions(StringBuffer sbuf) {
    System.out.println("RELATION CLEANUP");
    for (Enumeration noneEnum = getMaster().m_politics.keys(); noneEnum.hasMoreElements();) {
      String factions = (String)noneEnum.nextElement();
      String relation = (String)getMaster().m_politics.get(factions);
      // Relations of "None" are removed, so only explicit relations stay stored.
      if(relation.equals("None")) {
        getMaster().m_politics.remove(factions);
        System.out.print(".");
      }
    }
    System.out.println();
  }
  
  public void performUserMaintenanceActions(StringBuffer sbuf) {
    System.out.println("USER CLEANUP");
    for (Enumeration noneEnum = getMaster().m_users.elements(); noneEnum.hasMoreElements();) {
      EVRUser user = (EVRUser)noneEnum.nextElement();
      // Every logged-in user is logged out.
      if(user.isLoggedIn()) {
        user.logOut();
        System.out.print(".");
      }
    }
    System.out.println();
  }
}
