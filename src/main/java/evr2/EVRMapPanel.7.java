package evr2;
import java.awt.Point;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

/**
 * Panel which displays the map.
 */
public class EVRMapPanel extends JPanel implements MouseInputListener,KeyListener, ItemListener
{
  protected Vector m_supportedFactions = null;

  /**
   *Checks which fleets are out of support range and updates their orders.
   *@param sbuf buffer for messages
   */
  public void performSupportCheck(StringBuffer sbuf)
  {
    Vector flts = getMaster().getVisibleFleets();
    Enumeration fltenum = flts.elements();
    System.out.println("SUPPORT CHECK");
    while (fltenum.hasMoreElements())
    {
      EVRFleet flt = (EVRFleet) fltenum.nextElement();

      // Fleets with order "18" are exempt from support checks entirely.
      if (flt.getOrders().equals("18"))
      { continue; }
      System.out.print(".");

      Enumeration unitEnum = flt.getUnits().elements();
      boolean fighters = false;
      while (unitEnum.hasMoreElements())
      {
        EVRUnit shp = (EVRUnit) unitEnum.nextElement();
        EVRSpecs sspecs = getMaster().getSpec(shp.getType());
        // A unit counts as fighter-bearing if it has a positive hangar rating, or if it carries
        // craft other than probes or leaders. Probes and leaders themselves never count.
        if ((sspecs.hangarRating <= 0) || (shp.getType().equals("PROB")
                                        || shp.getType().equals("LDR")))
        {
          // check if this unit is carrying any fighters
          Enumeration craftEnum = shp.getCraft().elements();
          while(craftEnum.hasMoreElements())
          {
            EVRUnit craft = (EVRUnit) craftEnum.nextElement();
            if (craft.getType().equals("PROB") || craft.getType().equals("LDR"))
              continue; // disregard probes/leaders
            fighters = true;
            break;
          }
          if (!fighters)
            continue;
        }
        else
        { fighters = true; }
        // One fighter-bearing unit is enough, so the scan stops at the first one.
        break;
      }

      // Fleets without fighters keep their previous out-of-range flag, because range is only
      // recomputed here.
      if (fighters)
        flt.setOutOfRange(getMaster().isOutOfRange(flt));
      if (flt.isOutOfRange())
      {
        sbuf.append(flt.getName() + " is out of support range!!\n");
        // fleets on an automatic trade route
        if (flt.getOrders().equals("19"))
        {
          getMaster().turnOffAutoTrade(flt);
        }
        else
        {
          // Non-route fleets are halted where they stand.
          flt.setDestination(flt.getLocation());
          flt.setCurrentSpeed(0);
          flt.setTransit(false);
        }
        // Escalation while out of range: the first turn sets "11", the next sets "12", and the
        // third loses all hangar units and resets to "1".
        if (flt.getOrders().equals("12"))
        {
          // lose all fighters
          Enumeration unitCopyEnum = ((Vector) flt.getUnits().
                                           clone()).elements();
          while (unitCopyEnum.hasMoreElements())
          {
            EVRUnit u = (EVRUnit) unitCopyEnum.nextElement();
            EVRSpecs specs = getMaster().getSpec(u.getType());
            if (specs.hangarRating > 0 && 
                !u.getType().equals("PROB") && !u.getType().equals("LDR"))
            {
              sbuf.append(u.getType() + " has been lost!!\n");
              flt.deleteUnit(u);
            }
          }
          flt.setOrders("1");
        }
        else if (flt.getOrders().equals("11"))
        { flt.setOrders("12"); }
        else
        { flt.setOrders("11"); }
      }
      else
      {
        // Only orders "11" and "12" are cleared on return to range. Other orders are untouched.
        if (!flt.isOutOfRange() && 
             (flt.getOrders().equals("12") || 
              flt.getOrders().equals("11")))
        {
          flt.setOrders("1");
          sbuf.append(flt.getName() + " is now in support range!!\n");
        }
      }
    }
    System.out.println();
  }
  /**
   *Does support point calculations and awards for factions.
   *@param sbuf Buffer to put textual representation of results.
   */
  public void performSupportOperations(StringBuffer sbuf)
  {
    // Reset on each call so each faction is calculated once per call. Later users of an
    // already-handled allegiance are skipped.
    m_supportedFactions = new Vector();
    String currentFaction = "";

    Enumeration enumeration = getMaster().m_users.elements();
    System.out.println("SUPPORT USAGE");
    while (enumeration.hasMoreElements())
    {
      EVRUser usr = (EVRUser) enumeration.nextElement();
      String allegience = usr.getAllegience();
      // ADMIN and None are matched ignoring case, but the "Controller" prefix is case-sensitive.
      if (allegience.equalsIgnoreCase("ADMIN"))
      { continue; }
      if (allegience.equalsIgnoreCase("None"))
      { continue; }
      if (allegience.startsWith("Controller"))
      { continue; }
      if (m_supportedFactions.contains(allegience))
      { continue; }
      System.out.print(".");

      // currentFaction is always empty here, so every new allegiance is processed on first sight.
      if (currentFaction.equals(""))
      {
        currentFaction = allegience;
      }

      if (currentFaction.equals(allegience))
      {
        sbuf.append("Beginning support calculations for " + allegience + "...\n");
        sbuf.append(calculateSupportCheck(allegience));
        m_supportedFactions.addElement(allegience);
        currentFaction = "";
      }
    }
    System.out.println();
  }


  /**
   *Performs and records the trade commands for each fleet.
   *@param sbuf Buffer to put textual representation of results.
   */
  public void performTradeOperations(StringBuffer sbuf)
  {
    Hashtable loadPoints = new Hashtable();
    Hashtable unloadPoints = new Hashtable();
    Vector loadTargets = null;
    Vector unloadTargets = null;
    EVRUnit ship=null;
    EVRUnit loadee=null;
    EVRUnit unloadee=null;
    EVRSpecs specs=null;
    Vector affectedUsers = new Vector();

    Vector v = getMaster().getVisibleFleets();
    Enumeration enumera = v.elements();
    System.out.println("TRADE OPERATIONS");
    while (enumera.hasMoreElements())
    {
      EVRFleet flt = (EVRFleet) enumera.nextElement();

      boolean autoload = false;
      boolean autounload = false;
      int autoamount = 0;

      // fleets on an automatic trade route
      if (flt.getOrders().equals("19"))
      {
        sbuf.append("checking autotrade route for FLT: " + flt.getName() +
                    " owned by " + flt.getCommander() +
                    " at (" + flt.getLocation().x + "," +
                    flt.getLocation().y + ")...\n");
        // specialAmt holds the fleet's index into its route. Route entries are Points for movement
        // and Integers for trade, where a negative value unloads that many units and zero or more
        // loads.
        int step = flt.getSpecialAmt();
        Vector route = (Vector)getMaster().m_routes.get(flt.getID());
        if (route == null)
        {
          sbuf.append("no trade route assigned for this fleet\n");
          getMaster().turnOffAutoTrade(flt);
          continue;
        }
        if (step < 0 || step >= route.size())
        {
          sbuf.append("bad step number.  stopping...\n");
          getMaster().turnOffAutoTrade(flt);
          continue;
        }
        else
        {
          Object action = route.elementAt(step);
          if (action instanceof Point)
          {
            // Nothing is flagged here, so a moving route fleet skips trading this turn.
            if (flt.isInTransit())
              sbuf.append("fleet is in a movement leg of the route.. moving to next...\n");
            else if (flt.getLocation().x == ((Point)action).x && 
                     flt.getLocation().y == ((Point)action).y )
            {
              sbuf.append("fleet has arrived.  looking for followup order...\n");
              // Advances the route index and wraps after the last entry. For example, in a route
              // of size 4, step 3 becomes 0.
              if (flt.getSpecialAmt() + 1 == route.size())
                flt.setSpecialAmt(0);
              else flt.setSpecialAmt(flt.getSpecialAmt() + 1);
              int followupstep = flt.getSpecialAmt();
              if (followupstep < 0 || followupstep >= route.size())
              {
                sbuf.append("bad step number.  stopping...\n");
                getMaster().turnOffAutoTrade(flt);
                continue;
              }
              else
              {
                Object followupaction = route.elementAt(followupstep);
                if (followupaction instanceof Point)
                {
                  sbuf.append("followup order is a movement order.. moving to next..\n");
                }
                else if (followupaction instanceof Integer)
                {
                  int followupamount = ((Integer)followupaction).intValue();
                  if (followupamount < 0)
                  {
                    sbuf.append("fleet looking to unload " + Math.abs(followupamount) + " trade...\n");
                    autounload = true;
                    autoamount = Math.abs(followupamount);
                  }
                  else if (followupamount >= 0)
                  {
                    // The index already points at the load step, so the next turn's pass picks it
                    // up.
                    sbuf.append("fleet looking to load " + followupamount + " trade.  Will have to wait until next turn...\n");
                    continue;
                  }
                }
              }
            }
          }
          else if (action instanceof Integer)
          {
            int amount = ((Integer)action).intValue();
            if (amount < 0)
            {
              sbuf.append("fleet looking to unload " + Math.abs(amount) + " trade...\n");
              autounload = true;
            }
            else if (amount >= 0)
            {
              sbuf.append("fleet looking to load " + amount + " trade...\n");
              autoload = true;
            }
            autoamount = Math.abs(amount);
          }
        }
      }
      // Branch choice: order "16" or a route load step loads. Orders "17" or "1", or a route
      // unload step, unload. Any other order, or a route fleet in transit, trades nothing.
      if (!(flt.getOrders().equals("16") ||
       autoload))
      {
        if (flt.getOrders().equals("17") ||
         flt.getOrders().equals("1") ||
         autounload)
        {
          System.out.print(".");
          unloadTargets = getMaster().getAllUnloadTradeShips(flt);
          if (unloadTargets.size() == 0)
          {
            // The step advances even with no targets, so a route fleet never stalls on an unload
            // it cannot make.
            if (flt.getOrders().equals("19"))
            {
              Vector route = (Vector)getMaster().m_routes.get(flt.getID());
              if (flt.getSpecialAmt() + 1 == route.size())
                flt.setSpecialAmt(0);
              else flt.setSpecialAmt(flt.getSpecialAmt() + 1);
              if (autoamount == 0)
                sbuf.append("efficient: unloaded all trade commanded\n");
              else sbuf.append("inefficient: was not able to unload " + autoamount + 
                " trade.  moving on to next step..\n");
            }
            continue;
          }

          Enumeration shipEnum = flt.getUnits().elements();
          boolean loadComplete = true;
          // The loop runs only while loadComplete is true. It stops at the first cargo ship that
          // still holds trade after trying every target, so later ships wait for a later turn.
          while (shipEnum.hasMoreElements() && loadComplete)
          {
            ship = (EVRUnit)shipEnum.nextElement();

            specs = getMaster().getSpec(ship.getType());
            // Units with hangar capacity, or without cargo capacity, never trade.
            if (specs.hangarCapacity != 0 || specs.cargoCapacity <= 0)
              continue;

            int trade = ship.getLoad();

            // Only ships carrying between 1 and their cargo capacity take part. Empty holds, or
            // loads above capacity, are skipped.
            if ((trade > 0) && (trade <= specs.cargoCapacity))
            {
              loadComplete = false;
            }
            else
              continue;

            Enumeration unloadEnum = unloadTargets.elements();
            while (unloadEnum.hasMoreElements() && trade > 0)
            {
              unloadee = (EVRUnit)unloadEnum.nextElement();

              String user2 = "";
              EVRUser u2 = null;
              String id = "";
              String alleg = "";
              EVRFleet client = null;

              // the special message holds "<supplier fleet id>*<supplier allegience>"
              String msg = ship.getSpecialMsg();
              StringTokenizer st = new StringTokenizer(msg,"*");
              id = st.nextToken();
              alleg = st.nextToken();

              Enumeration visEnum = getMaster().getVisibleFleets().elements();
              while (visEnum.hasMoreElements())
              {
                EVRFleet visflt = (EVRFleet) visEnum.nextElement();
                if (id.equals(visflt.getID()))
                {
                  client = visflt;
                  break;
                }
              }
              if (client != null)
              {
                user2 = client.getCommander();
                u2 = (EVRUser) getMaster().m_users.get(user2.toLowerCase());
                // No delivery to a fleet whose commander is the supplier. That would award both
                // shares to the same user.
                if (user2.equals(unloadee.getFleet().getCommander()))
                { continue; }
              }
              else
              {
                // When the supplier fleet is gone, the faction leader of the recorded allegiance
                // is credited as supplier instead. If there is no leader, only the receiver is
                // paid.
                u2 = getMaster().getFactionLeader(alleg);
                if (u2 != null)
                {
                  if (u2.getUserName().equals(unloadee.getFleet().getCommander()))
                    continue;
                }
              }
                //okay, unload cargo

              int iUsed = 0;
              // unloadPoints keeps the trade already delivered to each target unit ID during this
              // pass. A target's capacity is therefore shared by every fleet processed this turn,
              // not granted again to each one.
              Integer oUsed = (Integer)unloadPoints.get(unloadee.getID());
              if (oUsed != null)
                iUsed = oUsed.intValue();

              int iUnused = 0;
              int iTotalCapacity = 0;
              int numRefineries = 0;
              if (unloadee.getType().equals("PLNT"))
              {
                Enumeration refineryEnum = unloadee.getCraft().elements();
                while (refineryEnum.hasMoreElements())
                {
                  EVRUnit craft = (EVRUnit)refineryEnum.nextElement();
                  if (craft.getType().equals("RFNRY"))
                    numRefineries++;
                }

                // Refineries count only up to the planet's specialAmt, so extra refineries add
                // nothing.
                if (numRefineries > unloadee.getSpecialAmt())
                  numRefineries = unloadee.getSpecialAmt();

                // Planet trade capacity is (specialAmt * 10 + refineries * 10) scaled by the
                // garrison percentage, truncated to int. For example, specialAmt 3 with 5
                // refineries caps to 3 refineries, giving (30 + 30) * 0.5 = 30 if the garrison
                // percentage is 0.5.
                iTotalCapacity =
                   (int)((unloadee.getSpecialAmt() * 10 + numRefineries * 10)
                         * getMaster().getGarrisonPercentage(unloadee));
              }
              else if (unloadee.getType().equals("IFRT") || unloadee.getType().equals("RFRT"))
                iTotalCapacity = unloadee.getSpecialAmt() * 0;
              else if (unloadee.getType().equals("GOLN"))
                iTotalCapacity = 0;
              else if (unloadee.getType().equals("EMPR"))
                iTotalCapacity = 0;

              iUnused = iTotalCapacity - iUsed;

              // Amount is the smallest of the ship's trade, the target's remaining capacity and,
              // on a route, the step's remaining amount. It is floored at 0 because used capacity
              // may exceed the total.
              int iToUnload = ((trade < iUnused) ? trade : iUnused);
              if (flt.getOrders().equals("19"))
                iToUnload = ((iToUnload < autoamount) ? iToUnload : autoamount);
              if (iToUnload < 0)
                iToUnload = 0;

              if (iToUnload > 0)
              {
                sbuf.append(ship.getType() + " " + ship.getName() + " unloads " +
                 iToUnload + " trade units to " +
                 unloadee.getType() + " " +
                 unloadee.getName() + '\n');
                ship.setLoad(ship.getLoad() - iToUnload);
                trade -= iToUnload;
                iUsed += iToUnload;
                unloadPoints.put(unloadee.getID(),new Integer(iUsed));

                String user1 = unloadee.getFleet().getCommander();
                EVRUser u1 = (EVRUser) getMaster().m_users.get(user1.toLowerCase());

                double factor = 1.0;

                if (u2 != null)
                  if (u1.getAllegience().equals(u2.getAllegience()))
                  {factor = 0.5;}

                // Receiver gets 30% and supplier 70% of the delivered amount, each rounded with
                // Math.round. Same-allegiance trade halves both. For example, 10 units gives 3 and
                // 7, or 2 and 4 within one faction (1.5 and 3.5 round up).
                int recVP = new Long(Math.round((iToUnload * 0.3 * factor))).intValue();
                int givVP = new Long(Math.round((iToUnload * 0.7 * factor))).intValue();

                sbuf.append(u1.getUserName() + " awarded " + recVP + " vps from receiving trade...\n");
                u1.setVictoryPts(u1.getVictoryPts() + recVP);

                if (u2 != null)
                {
                  sbuf.append(u2.getUserName() + " awarded " + givVP + " vps from supplying trade...\n");
                  u2.setVictoryPts(u2.getVictoryPts() + givVP);
                }

                /******done giving confirmation for victory point awards **/

                if (ship.getLoad() == 0)
                  ship.setSpecialMsg(" ");

                if (flt.getOrders().equals("19"))
                {
                  autoamount -= iToUnload;
                  if (autoamount <= 0)
                    break;
                }
              }
            }
            if (trade == 0)
            {
              ship.setSpecialMsg(" ");
              loadComplete = true;
            }
            if (flt.getOrders().equals("19"))
            {
              if (autoamount <= 0)
                break;
            }
          }
          // Order "17" reverts to "1" only once no ship was left holding undelivered trade.
          if (loadComplete &&
              flt.getOrders().equals("17"))
            flt.setOrders("1");
          if (flt.getOrders().equals("19"))
          {
            Vector route = (Vector)getMaster().m_routes.get(flt.getID());
            if (flt.getSpecialAmt() + 1 == route.size())
              flt.setSpecialAmt(0);
            else flt.setSpecialAmt(flt.getSpecialAmt() + 1);
            if (autoamount == 0)
              sbuf.append("efficient: unloaded all trade commanded\n");
            else sbuf.append("inefficient: was not able to unload " + autoamount + 
              " trade.  moving on to next step..\n");
          }
        }
      }
      else
      {
        System.out.print(".");
        loadTargets = getMaster().getAllLoadTradeShips(flt);
        // As with unloading, a route fleet with nothing to load from still moves on to its next
        // step.
        if (loadTargets.size() == 0)
        {
          if (flt.getOrders().equals("19"))
          {
            Vector route = (Vector)getMaster().m_routes.get(flt.getID());
            if (flt.getSpecialAmt() + 1 == route.size())
              flt.setSpecialAmt(0);
            else flt.setSpecialAmt(flt.getSpecialAmt() + 1);
            if (autoamount == 0)
              sbuf.append("efficient: loaded all trade commanded\n");
            else sbuf.append("inefficient: was not able to load " + autoamount + 
              " trade.  moving on to next step..\n");
          }
          continue;
        }

        Enumeration shipEnum = flt.getUnits().elements();
        boolean loadComplete = true;
        while (shipEnum.hasMoreElements() && loadComplete)
        {
          ship = (EVRUnit)shipEnum.nextElement();

          specs = getMaster().getSpec(ship.getType());
          if (specs.hangarCapacity != 0 || specs.cargoCapacity <= 0)
            continue;

          int space = specs.cargoCapacity - ship.getLoad();

          if ((space > 0) && (space <= specs.cargoCapacity))
          {
            loadComplete = false;
          }
          else
            continue;

          Enumeration loadEnum = loadTargets.elements();
          while (loadEnum.hasMoreElements() && space > 0)
          {
            loadee = (EVRUnit)loadEnum.nextElement();

            // A hold that already carries cargo may only top up from the same supplier commander.
            // If that supplier fleet is no longer visible, it may top up from any fleet of the
            // recorded allegiance, so one hold never records two suppliers.
            if (!ship.getSpecialMsg().equals(" "))
            {
                String user2 = "";
                String id = "";
                String alleg = "";
                EVRFleet client = null;
                String msg = ship.getSpecialMsg();
                StringTokenizer st = new StringTokenizer(msg,"*");
                id = st.nextToken();
                alleg = st.nextToken();

                Enumeration visEnum = getMaster().getVisibleFleets().elements();
                while (visEnum.hasMoreElements())
                {
                  EVRFleet visflt = (EVRFleet) visEnum.nextElement();
                  if (id.equals(visflt.getID()))
                  {
                    client = visflt;
                    break;
                  }
                }
                if (client != null)
                {
                  user2 = client.getCommander();
                  if (!user2.equals(loadee.getFleet().getCommander()))
                    continue;
                }
                else
                {
                  if (!alleg.equals(loadee.getFleet().getAllegience()))
                    continue; 
                }
            }
            // everything seems ok: load cargo

            int iUsed = 0;
            // loadPoints keeps, per source unit ID, how much trade has already been taken this
            // pass. Later fleets see only what is left.
            Integer oUsed = (Integer)loadPoints.get(loadee.getID());
            if (oUsed != null)
              iUsed = oUsed.intValue();

            int iUnused = 0;
            int iTotalCapacity = 0;
            if (loadee.getType().equals("PLNT"))
            {
              int numRefineries = 0;
              Enumeration refineryEnum = loadee.getCraft().elements();
              while (refineryEnum.hasMoreElements())
              {
                EVRUnit craft = (EVRUnit)refineryEnum.nextElement();
                if (craft.getType().equals("RFNRY"))
                  numRefineries++;
              }

              if (numRefineries > loadee.getSpecialAmt())
                numRefineries = loadee.getSpecialAmt();

              // Same capacity rule as for unloading: (specialAmt * 10 + min(refineries,
              // specialAmt) * 10) times the garrison percentage, truncated. Types other than PLNT
              // end with a capacity of 0.
              iTotalCapacity =
                (int)((loadee.getSpecialAmt() * 10 + numRefineries * 10)
                      * getMaster().getGarrisonPercentage(loadee));
            }
            else if (loadee.getType().equals("IFRT") || loadee.getType().equals("RFRT"))
              iTotalCapacity = loadee.getSpecialAmt() * 0;
            else if (loadee.getType().equals("GOLN"))
              iTotalCapacity = 0;
            else if (loadee.getType().equals("EMPR"))
              iTotalCapacity = 0;

            iUnused = iTotalCapacity - iUsed;
            int iToLoad = ((space < iUnused) ? space : iUnused);
            if (flt.getOrders().equals("19"))
              iToLoad = ((iToLoad < autoamount) ? iToLoad : autoamount);
            if (iToLoad < 0)
              iToLoad = 0;
            
            if (iToLoad > 0)
            {
              sbuf.append(ship.getType() + " " + ship.getName() + " loaded with " +
               iToLoad + " trade units from " +
               loadee.getType() + " " +
               loadee.getName() + '\n');
              ship.setLoad(ship.getLoad() + iToLoad);
              // Rewritten on every load so the unloading branch can credit the supplier with
              // victory points.
              ship.setSpecialMsg(loadee.getFleet().getID() + "*" + loadee.getFleet().getAllegience());

              space -= iToLoad;
              iUsed += iToLoad;
              loadPoints.put(loadee.getID(),new Integer(iUsed));

              if (flt.getOrders().equals("19"))
              {
                autoamount -= iToLoad;
                if (autoamount <= 0)
                  break;
              }
            }
          }
          if (space == 0)
            loadComplete = true;
          if (flt.getOrders().equals("19"))
            if (autoamount <= 0)
              break;
        }
        // Order "16" reverts to "1" only when no ship was left with unfilled space.
        if (loadComplete &&
            flt.getOrders().equals("16"))
          flt.setOrders("1");
          // This runs for any route fleet, whether or not loading completed, and always advances
          // its step once per turn.
          if (flt.getOrders().equals("19"))
          {
            Vector route = (Vector)getMaster().m_routes.get(flt.getID());
            if (flt.getSpecialAmt() + 1 == route.size())
              flt.setSpecialAmt(0);
            else flt.setSpecialAmt(flt.getSpecialAmt() + 1);
            if (autoamount == 0)
              sbuf.append("efficient: loaded all trade commanded\n");
            else sbuf.append("inefficient: was not able to load " + autoamount + 
              " trade.  moving on to next step..\n");
          }
      }
    }
    System.out.println();

    Enumeration chng = affectedUsers.elements();
    while (chng.hasMoreElements())
    {
      EVRUser chngUser = (EVRUser) chng.nextElement();
      try
      { getMaster().writeUser(chngUser, "TRADE"); }
      catch (Exception e)
      {
        System.out.println("ERROR adding victory points to " + 
                            chngUser.getUserName());
        System.out.println(e.getMessage());
      }
    }
  }
  
  /**
   *Removes trade routes whose fleet no longer exists or no longer trades automatically.
   */
  public void performTradeRouteMaintenance(StringBuffer sbuf)
  {
    Enumeration enumera = getMaster().m_routes.keys();
    System.out.println("TRADE ROUTE MAINTENANCE");
    while (enumera.hasMoreElements())
    {
      String id = (String) enumera.nextElement();
      System.out.print(".");
      
      boolean found = false;
      Enumeration fleetEnum = getMaster().getAllFleets().
                                              elements();
      while (fleetEnum.hasMoreElements())
      {
        EVRFleet flt = (EVRFleet) fleetEnum.nextElement();
        if (id.equals(flt.getID()))
        {
          found = true;
          // A route survives only while a fleet with that ID exists and is still on order "19".
          if (!flt.getOrders().equals("19"))
            getMaster().m_routes.remove(id);
          break;
        }
      }
      if (found == false)
        getMaster().m_routes.remove(id);
    }
    System.out.println();
  }
}
