package evr2;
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
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;

/**
 * The frame acts as its own listener for all of these event types.
 */
public class EVRFrame extends JFrame implements
					ActionListener,
					TreeModelListener,
					TreeSelectionListener,
					MouseMotionListener,
					MouseListener,
					KeyListener,
					ChangeListener,
					ItemListener,
					ListSelectionListener
{


	/**
	 * Battles look users up with lowercased commander names.
	 */
	protected Hashtable m_users = new Hashtable();		// users for this campaign keyed on username
	protected Hashtable m_opinions = new Hashtable();		// opinions for this campaign keyed on faction

	// Battles...
	private JTextArea bInstructions;
	private JTextField bFldName;

	private Vector m_attackers;
	private Vector m_defenders;


	/**
	 * Resolves a ground battle between m_attackers and m_defenders. It totals troops per
	 * commander, rolls casualties for both sides, splits losses and VPs across the commands, and
	 * then writes the changed fleets and users.
	 */
	private void performArmyBattle()
	{
		Vector affectedFleets = new Vector();
		Vector affectedUsers = new Vector();
		StringBuffer summaryText = new StringBuffer("");

		// Both sides share this table, keyed only on commander, so a commander with units on both
		// sides gets a single leader flag. Once any fleet of a commander has a leader, the flag
		// stays true.
		Hashtable leaderTable = new Hashtable();

		//
		// Gather all the data for the attackers...
		//
		Hashtable attacker = new Hashtable();
		Enumeration enumeration = m_attackers.elements();
		while(enumeration.hasMoreElements())
		{
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			EVRFleet flt = u.getFleet();
			String commander = flt.getCommander();

			// get leader status
			boolean leader = false;
			Boolean oLeader = (Boolean)leaderTable.get(commander);
			if (oLeader!=null) leader = oLeader.booleanValue();
			if (!leader)
				if (hasLeader(flt))
				{
					leader = true;
				}
			leaderTable.put(commander, new Boolean(leader));

			// get troopload
			int troopPts = u.getTroopLoad();
			Hashtable command = (Hashtable)attacker.get(commander);
			if (command==null)	// new command?
			{
				command = new Hashtable();
				command.put("TROOPS", new StringBuffer("").append(troopPts).toString());
				attacker.put(commander,command);
			}
			else	// update command
			{
				String cmdpts = (String)command.get("TROOPS");
				int c = Integer.parseInt(cmdpts);
				c += troopPts;
				command.put("TROOPS", new StringBuffer("").append(c).toString());
			}

			// get total points for this side
			String totPts = (String)attacker.get("TOT_TROOPS");
			if (totPts==null)	// new total points?
			{
				attacker.put("TOT_TROOPS", new StringBuffer("").append(troopPts).toString());
			}
			else	// update total points
			{
				int totc = Integer.parseInt(totPts) + troopPts;
				attacker.put("TOT_TROOPS", new StringBuffer("").append(totc).toString());
			}
		}

		//
		// Gather all the data for the defenders...
		//
		Hashtable defender = new Hashtable();
		enumeration = m_defenders.elements();
		while(enumeration.hasMoreElements())
		{
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			EVRFleet flt = u.getFleet();
			String commander = flt.getCommander();

			// get leader status
			boolean leader = false;
			Boolean oLeader = (Boolean)leaderTable.get(commander);
			if (oLeader!=null) leader = oLeader.booleanValue();
			if (!leader)
				if (hasLeader(flt))
				{
					leader = true;
				}
			leaderTable.put(commander, new Boolean(leader));

			// get troopload
			int troopPts = u.getTroopLoad();
			Hashtable command = (Hashtable)defender.get(commander);
			if (command==null)	// new command?
			{
				command = new Hashtable();
				command.put("TROOPS", new StringBuffer("").append(troopPts).toString());
				defender.put(commander,command);
			}
			else	// update command
			{
				String cmdpts = (String)command.get("TROOPS");
				int c = Integer.parseInt(cmdpts);
				c += troopPts;
				command.put("TROOPS", new StringBuffer("").append(c).toString());
			}
		}

		//
		// Calculate points for each side...
		//
		int defCasualties = 0;
		int atkCasualties = 0;
		int totAtkTrps = 0;
		int totDefTrps = 0;
		int modAtkTrps = 0;
		int modDefTrps = 0;
		// defender
		Enumeration ldrEnum = defender.keys();
		while(ldrEnum.hasMoreElements())
		{
			String cmdr = (String)ldrEnum.nextElement();
			Hashtable cmd = (Hashtable)defender.get(cmdr);
			int troops = Integer.parseInt((String)cmd.get("TROOPS"));
			boolean leader = ((Boolean)leaderTable.get(cmdr)).booleanValue();
			totDefTrps += troops;
			if (leader)
			{
				summaryText.append(new StringBuffer("***LEADER present for ").append(cmdr).append(" ***\n").toString());
				// Leader bonus of 20%, truncated: 7 troops count as 8 (from 8.4), while 4 troops
				// still count as 4 (from 4.8).
				modDefTrps += (int)(troops*1.2);
			}
			else
			{
				modDefTrps += troops;
			}
		}
		// attacker
		ldrEnum = attacker.keys();
		while(ldrEnum.hasMoreElements())
		{
			String cmdr = (String)ldrEnum.nextElement();
			Object oCommand = attacker.get(cmdr);
			// The attacker table also holds the "TOT_TROOPS" String next to the per-command
			// tables, so entries are type-checked here. The defender table holds only command
			// tables, so the defender loop above casts without a check.
			if (oCommand instanceof Hashtable)
			{
				Hashtable cmd = (Hashtable)oCommand;
				int troops = Integer.parseInt((String)cmd.get("TROOPS"));
				boolean leader = ((Boolean)leaderTable.get(cmdr)).booleanValue();
				totAtkTrps += troops;
				if (leader)
				{
					summaryText.append(new StringBuffer("***LEADER present for ").append(cmdr).append(" ***\n").toString());
					modAtkTrps += (int)(troops*1.2);
				}
				else
				{
					modAtkTrps += troops;
				}
			}
		}
		summaryText.append(new StringBuffer("Attacker has ").append(totAtkTrps).append(" troops...\n").toString());
		summaryText.append(new StringBuffer("Defender has ").append(totDefTrps).append(" troops...\n").toString());

		// calculate defender losses
		for (int a=0; a<modAtkTrps; a++)
		{
			// Each modified attacker troop has a 37.5% chance of killing one defender, so 100
			// troops expect about 37 kills. The cap below keeps losses within the defender's real,
			// unmodified troop count.
			double chance = 0.375;
			if (chance>Math.random())
				defCasualties++;
		}
		if (defCasualties>totDefTrps) defCasualties = totDefTrps;

		// calculate attacker losses
		for (int d=0; d<modDefTrps; d++)
		{
			// Defenders strike back at 60% per modified troop, so 50 defending troops expect about
			// 30 attacker losses.
			double chance = 0.6;
			if (chance>Math.random())
				atkCasualties++;
		}
		if (atkCasualties>totAtkTrps) atkCasualties = totAtkTrps;

		//
		// Calculate the losses and VPs for each command...
		//
		summaryText.append(new StringBuffer("Attacker loses ").append(atkCasualties).append(" troops...\n").toString());
		summaryText.append(new StringBuffer("Defender loses ").append(defCasualties).append(" troops...\n").toString());
		enumeration = attacker.keys();
		// Each command's share is rounded and then clipped to what is left. The sum never exceeds
		// the side's casualties, but rounding can leave some unassigned: 10 losses over three
		// equal commands gives 3 each, with 1 left over. Hashtable order is unspecified, so which
		// command gets clipped can vary.
		int tempCasualties = atkCasualties;
		while(enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			Object obj = attacker.get(key);
			if (obj instanceof Hashtable)
			{
				Hashtable command = (Hashtable)obj;
				String trppts = (String)command.get("TROOPS");
				int trps = Integer.parseInt(trppts);				
				double percent = 0.0;
				if (totAtkTrps!=0 && trps!=0) percent = (double)trps/(double)totAtkTrps;

				int casualties = new Long(Math.round(percent*atkCasualties)).intValue();
				// A command earns a quarter VP per hundred enemy casualties, scaled by its share
				// of its side. A sole command needs 200 enemy losses to round up to 1 VP.
				int vps = new Long(Math.round(percent*defCasualties*0.01*0.25)).intValue();

				if (casualties>tempCasualties) casualties = tempCasualties;
				command.put("CASUALTIES", new StringBuffer("").append(casualties).toString());
				summaryText.append(new StringBuffer(key).append(" losses:  ").append(casualties).append("/").append(trppts).append(" troops...\n").toString());
				tempCasualties -= casualties;

				// VP gains?
				summaryText.append(new StringBuffer(key).append(" gains ").append(vps).append(" VPs...\n").toString());
				if (vps>0)
				{
					// Users are found by the lowercased commander name, so m_users keys must be
					// lower case.
					EVRUser usr = (EVRUser)m_users.get(key.toLowerCase());
					usr.setVictoryPts(usr.getVictoryPts() + vps);
					// A commander with units on both sides can be added here and again below, and
					// is then written twice.
					affectedUsers.addElement(usr);
				}
			}
		}
		enumeration = defender.keys();
		tempCasualties = defCasualties;
		while(enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			Object obj = defender.get(key);
			if (obj instanceof Hashtable)
			{
				Hashtable command = (Hashtable)obj;
				String trppts = (String)command.get("TROOPS");
				int trps = Integer.parseInt(trppts);				
				double percent = 0.0;
				if (totDefTrps!=0 && trps!=0) percent = (double)trps/(double)totDefTrps;

				int casualties = new Long(Math.round(percent*defCasualties)).intValue();
				int vps = new Long(Math.round(percent*atkCasualties*0.01*0.25)).intValue();

				if (casualties>tempCasualties) casualties = tempCasualties;
				command.put("CASUALTIES", new StringBuffer("").append(casualties).toString());
				summaryText.append(new StringBuffer(key).append(" losses:  ").append(casualties).append("/").append(trppts).append(" troops...\n").toString());
				tempCasualties -= casualties;

				// VP gains?
				summaryText.append(new StringBuffer(key).append(" gains ").append(vps).append(" VPs...\n").toString());
				if (vps>0)
				{
					EVRUser usr = (EVRUser)m_users.get(key.toLowerCase());
					usr.setVictoryPts(usr.getVictoryPts() + vps);
					affectedUsers.addElement(usr);
				}
			}
		}

		//
		// Apply these losses to the user's fleets...
		//
		// attacker
		enumeration = m_attackers.elements();
		while(enumeration.hasMoreElements())
		{
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			EVRFleet flt = u.getFleet();
			String commander = flt.getCommander();

			// get remaining casualties for this command
			Hashtable command = (Hashtable)attacker.get(commander);
			String sCas = (String)command.get("CASUALTIES");
			int casualties = Integer.parseInt(sCas);
			// Losses come off the command's units in list order. The remaining count is stored
			// back, so the next unit of the same command takes only what is left.
			if (casualties>0 && u.getTroopLoad()>0)
			{
				int tmpcasualties = (casualties>u.getTroopLoad()?u.getTroopLoad():casualties);
				u.setTroopLoad(u.getTroopLoad()-tmpcasualties);
				// A fleet is added once per damaged unit, so a fleet with several damaged units is
				// written more than once.
				affectedFleets.addElement(u.getFleet());
				command.put("CASUALTIES", new StringBuffer("").append(casualties-tmpcasualties).toString());
			}
		}
		// defender
		enumeration = m_defenders.elements();
		while(enumeration.hasMoreElements())
		{
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			EVRFleet flt = u.getFleet();
			String commander = flt.getCommander();

			// get remaining casualties for this command
			Hashtable command = (Hashtable)defender.get(commander);
			String sCas = (String)command.get("CASUALTIES");
			int casualties = Integer.parseInt(sCas);
			if (casualties>0 && u.getTroopLoad()>0)
			{
				int tmpcasualties = (casualties>u.getTroopLoad()?u.getTroopLoad():casualties);
				u.setTroopLoad(u.getTroopLoad()-tmpcasualties);
				affectedFleets.addElement(u.getFleet());
				command.put("CASUALTIES", new StringBuffer("").append(casualties-tmpcasualties).toString());
			}
		}

		//
		// Save all the affected fleets...
		//
		enumeration = affectedFleets.elements();
		while(enumeration.hasMoreElements())
		{
			EVRFleet chngFleet = (EVRFleet)enumeration.nextElement();

			// A failed write is only logged. The in-memory troop changes stay, and the remaining
			// fleets are still written.
			try
			{
				writeFleet(chngFleet, "BTL");
			}
			catch (Exception e)
			{
				System.out.println(new StringBuffer("ERROR decrementing troops for ").append(chngFleet.getName()).toString());
				System.out.println(e.getMessage());
			}
		}

		//
		// Save all the affected users...
		//
		enumeration = affectedUsers.elements();
		while(enumeration.hasMoreElements())
		{
			EVRUser chngUser = (EVRUser)enumeration.nextElement();

			try
			{
				writeUser(chngUser, "BTL");
			}
			catch (Exception e)
			{
				System.out.println(new StringBuffer("ERROR increasing VPs for ").append(chngUser.getUserName()).toString());
				System.out.println(e.getMessage());
			}
		}

		// show the summary from the top
		bInstructions.setText(summaryText.toString());
		// Moves the caret to the start so the text area shows the summary from its first line.
		bInstructions.getCaret().setDot(0);
	}


	/**
	 * Attacking units contribute their type's bombardment factor. Only the defender takes losses,
	 * and VPs go to attacking commands by their share of bombardment points.
	 */
	private void performBombardment(boolean withTroops)
	{
		Vector affectedFleets = new Vector();
		Vector affectedUsers = new Vector();
		StringBuffer summaryText = new StringBuffer("");

		Hashtable leaderTable = new Hashtable();

		//
		// Gather all the data for the attackers...
		//
		Hashtable attacker = new Hashtable();
		Enumeration enumeration = m_attackers.elements();
		while(enumeration.hasMoreElements())
		{
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			EVRFleet flt = u.getFleet();
			String commander = flt.getCommander();

			// get bombardment points
			EVRSpecs specs = getSpec(u.getType());
			int bombPts = specs.bombardmentFactor;
			Hashtable command = (Hashtable)attacker.get(commander);
			if (command==null)	// new command?
			{
				command = new Hashtable();
				command.put("PTS", new StringBuffer("").append(bombPts).toString());
				attacker.put(commander,command);
			}
			else	// update command
			{
				String bmbpts = (String)command.get("PTS");
				int c = Integer.parseInt(bmbpts);
				c += bombPts;
				command.put("PTS", new StringBuffer("").append(c).toString());
			}

			// get total points for this side
			String totPts = (String)attacker.get("TOT_PTS");
			if (totPts==null)	// new total points?
			{
				attacker.put("TOT_PTS", new StringBuffer("").append(bombPts).toString());
			}
			else	// update total points
			{
				int totc = Integer.parseInt(totPts) + bombPts;
				attacker.put("TOT_PTS", new StringBuffer("").append(totc).toString());
			}
		}

		//
		// Gather all the data for the defenders...
		//
		int numShld = 0;
		Hashtable defender = new Hashtable();
		enumeration = m_defenders.elements();
		while(enumeration.hasMoreElements())
		{
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			EVRFleet flt = u.getFleet();
			String commander = flt.getCommander();

			// get troopload
			int troopPts = u.getTroopLoad();

			// count shields for this side
			if (u.getType().equals("PSHLD")) numShld++;

			// get troopload
			Hashtable command = (Hashtable)defender.get(commander);
			if (command==null)	// new command?
			{
				command = new Hashtable();
				command.put("TROOPS", new StringBuffer("").append(troopPts).toString());
				defender.put(commander,command);
			}
			else	// update command
			{
				String cmdpts = (String)command.get("TROOPS");
				int c = Integer.parseInt(cmdpts);
				c += troopPts;
				command.put("TROOPS", new StringBuffer("").append(c).toString());
			}

			// get total points for this side
			String totPts = (String)defender.get("TOT_TROOPS");
			if (totPts==null)	// new total points?
			{
				defender.put("TOT_TROOPS", new StringBuffer("").append(troopPts).toString());
			}
			else	// update total points
			{
				int totc = Integer.parseInt(totPts) + troopPts;
				defender.put("TOT_TROOPS", new StringBuffer("").append(totc).toString());
			}
		}


		//
		// Calculate points for each side...
		//
		int defCasualties = 0;
		String sA = (String)attacker.get("TOT_PTS");
		String sD = (String)defender.get("TOT_TROOPS");
		int totBmbPts = 0;
		int totAtkTrps = 0;
		int totDefTrps = 0;

		// With no attacking units, sA stays null and the attack strength is zero.
		if (sA!=null)		// attacker has bombardment points?
		{
			totBmbPts = Integer.parseInt(sA);
			// Each shield cancels 200 bombardment points before the multiplier. For example, 500
			// points against one shield leave 300, worth 3000 troops with troops and 1500 without.
			// Because the multiplier is positive, clamping after it gives the same result as
			// clamping before.
			totAtkTrps = totBmbPts - (numShld*200);

			totAtkTrps = totAtkTrps*(withTroops?10:5);	// add a marginal benefit for bombardment
			if (totAtkTrps<0) totAtkTrps = 0;	// cannot have negative fighters
		}
		if (sD!=null)		// defender has troops?
		{
			totDefTrps = Integer.parseInt(sD);
		}

		summaryText.append(new StringBuffer("Attacker has ").append(sA).append(" bombardment pts (").append(totAtkTrps).append(" troops)...\n").toString());
		summaryText.append(new StringBuffer("Defender has ").append(sD).append(" troops...\n").toString());

		// calculate defender losses
		for (int a=0; a<totAtkTrps; a++)
		{
			double chance = 0.375;
			if (chance>Math.random())
				defCasualties++;
		}
		if (defCasualties>totDefTrps) defCasualties = totDefTrps;
		summaryText.append(new StringBuffer("Defender loses ").append(defCasualties).append(" troops...\n").toString());

		//
		// Calculate the losses and VPs for each command...
		//
		enumeration = attacker.keys();
		while(enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			Object obj = attacker.get(key);
			// Both tables here hold a "TOT_" String entry next to the command tables, so entries
			// are type-checked.
			if (obj instanceof Hashtable)
			{
				Hashtable command = (Hashtable)obj;
				String bmbpts = (String)command.get("PTS");
				int bpts = Integer.parseInt(bmbpts);				
				double percent = 0.0;
				if (totBmbPts!=0 && bpts!=0) percent = (double)bpts/(double)totBmbPts;
				// The VP share is by bombardment points, not troops; the attacker takes no losses
				// in a bombardment.
				int vps = new Long(Math.round(percent*defCasualties*0.01*0.25)).intValue();

				// VP gains?
				summaryText.append(new StringBuffer(key).append(" gains ").append(vps).append(" VPs...\n").toString());
				if (vps>0)
				{
					EVRUser usr = (EVRUser)m_users.get(key.toLowerCase());
					usr.setVictoryPts(usr.getVictoryPts() + vps);
					affectedUsers.addElement(usr);
				}
			}
		}
		int tempCasualties = defCasualties;
		enumeration = defender.keys();
		while(enumeration.hasMoreElements())
		{
			String key = (String)enumeration.nextElement();
			Object obj = defender.get(key);
			if (obj instanceof Hashtable)
			{
				Hashtable command = (Hashtable)obj;
				String trppts = (String)command.get("TROOPS");
				int trps = Integer.parseInt(trppts);				
				double percent = 0.0;
				if (totDefTrps!=0 && trps!=0) percent = (double)trps/(double)totDefTrps;

				int casualties = new Long(Math.round(percent*defCasualties)).intValue();

				if (casualties>tempCasualties) casualties = tempCasualties;
				command.put("CASUALTIES", new StringBuffer("").append(casualties).toString());
				summaryText.append(new StringBuffer(key).append(" losses:  ").append(casualties).append("/").append(trppts).append(" troops...\n").toString());
				tempCasualties -= casualties;
			}
		}

		//
		// Apply these losses to the defender's fleets...
		//
		enumeration = m_defenders.elements();
		while(enumeration.hasMoreElements())
		{
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			EVRFleet flt = u.getFleet();
			String commander = flt.getCommander();

			// get remaining casualties for this command
			Hashtable command = (Hashtable)defender.get(commander);
			String sCas = (String)command.get("CASUALTIES");
			int casualties = Integer.parseInt(sCas);
			if (casualties>0 && u.getTroopLoad()>0)
			{
				int tmpcasualties = (casualties>u.getTroopLoad()?u.getTroopLoad():casualties);
				u.setTroopLoad(u.getTroopLoad()-tmpcasualties);
				affectedFleets.addElement(u.getFleet());
				command.put("CASUALTIES", new StringBuffer("").append(casualties-tmpcasualties).toString());
			}
		}

		//
		// Save all the affected fleets...
		//
		enumeration = affectedFleets.elements();
		while(enumeration.hasMoreElements())
		{
			EVRFleet chngFleet = (EVRFleet)enumeration.nextElement();
			try
			{
				writeFleet(chngFleet, "BTL");
			}
			catch (Exception e)
			{
				System.out.println(new StringBuffer("ERROR decrementing troops for ").append(chngFleet.getName()).toString());
				System.out.println(e.getMessage());
			}
		}

		//
		// Save all the affected users...
		//
		enumeration = affectedUsers.elements();
		while(enumeration.hasMoreElements())
		{
			EVRUser chngUser = (EVRUser)enumeration.nextElement();
			try
			{
				writeUser(chngUser, "BTL");
			}
			catch (Exception e)
			{
				System.out.println(new StringBuffer("ERROR increasing VPs for ").append(chngUser.getUserName()).toString());
				System.out.println(e.getMessage());
			}
		}

		// show the summary from the top
		bInstructions.setText(summaryText.toString());
		bInstructions.getCaret().setDot(0);
	}


	/**
	 * Adds the number typed in bFldName to the opinion of every faction found among the attackers;
	 * defenders' factions are left unchanged. Text that is not a number throws before any opinion
	 * changes.
	 */
	private void performChangeOpinion()
	{
		// determine how much to change by...
		String howMuch = bFldName.getText();
		double change = Double.parseDouble(howMuch);

		Vector affectedFactions = new Vector();
		StringBuffer summaryText = new StringBuffer("");

		// identify all factions in this battle
		Enumeration enumeration = m_attackers.elements();
		while(enumeration.hasMoreElements())
		{
			Object obj = enumeration.nextElement();
			String allegience = "";
			// Here m_attackers entries may be either fleets or units.
			if (obj instanceof EVRFleet)
				allegience = ((EVRFleet)obj).getAllegience();
			else if (obj instanceof EVRUnit)
				allegience = ((EVRUnit)obj).getFleet().getAllegience();
			// Each faction is changed once, however many of its units or fleets attack.
			if (!affectedFactions.contains(allegience))
				affectedFactions.addElement(allegience);
		}

		// change each affected faction...
		enumeration = affectedFactions.elements();
		while(enumeration.hasMoreElements())
		{
			String alleg = (String)enumeration.nextElement();
			double nOpinion = 0.0;
			double newOpinion = 0.0;
			String sOpinion = (String)m_opinions.get(alleg);

			// get opinion and add change
			if (sOpinion!=null) nOpinion = Double.parseDouble(sOpinion);
			newOpinion = nOpinion + change;

			// format new opinion
			NumberFormat nf = NumberFormat.getInstance(Locale.US);
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(2);
			nf.setMinimumIntegerDigits(1);
			String sNewOpinion = nf.format(newOpinion);

			// store the new opinion
			editOpinion(alleg, sNewOpinion, true);
			// The old value is printed as a raw double and the new one in its stored format.
			summaryText.append(new StringBuffer(alleg).append(": from ").append(nOpinion).append(" to ").append(sNewOpinion).append("\n").toString());
		}

		// show the summary from the top
		bInstructions.setText(summaryText.toString());
		bInstructions.getCaret().setDot(0);
	}


}
