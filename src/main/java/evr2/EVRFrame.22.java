package evr2;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;

/**
 * Frame that registers itself for many Swing event types and holds the battle in progress. Each
 * perform method tallies points per commander, removes units, awards victory points, saves what
 * changed and shows a summary.
 */
public class EVRFrame extends JFrame implements ActionListener, TreeModelListener, TreeSelectionListener, MouseMotionListener, MouseListener, KeyListener, ChangeListener, ItemListener, ListSelectionListener {
	private JTextArea bInstructions;
	private JTextField bFldName;
	
	/**
	 * Participant lists. Elements are EVRFleet or EVRUnit objects. The depot attack casts every
	 * element of m_attackers and m_defenders to EVRUnit, so it needs unit-only lists.
	 */
	private Vector m_attackers;
	private Vector m_defenders;
	private Vector m_attackerlosses;
	private Vector m_defenderlosses;
	
	protected Hashtable m_users    = new Hashtable();
	/**
	 * Relations keyed "factionA;factionB". Each ordered pair is stored separately.
	 */
	protected Hashtable m_politics = new Hashtable();
	
	/**
	 * Sets one relation between every pair of distinct factions found among the attackers.
	 * Defenders are not consulted.
	 */
	private void performChangePolitics()
	{
		String newRelation = bFldName.getText();
		// Matching ignores case, then stores the canonical spelling. Any other input becomes "",
		// which means invalid and skips all writes.
		if (newRelation.equalsIgnoreCase("None"))
			newRelation = "None";
		else
		if (newRelation.equalsIgnoreCase("NAP"))
			newRelation = "NAP";
		else
		if (newRelation.equalsIgnoreCase("Ally"))
			newRelation = "Ally";
		else
			newRelation = "";
		
		Vector affectedFactions = new Vector();
		StringBuffer summaryText   = new StringBuffer("");
		
		// go through the participants and determine who needs Political changes...
		Enumeration enumeration = m_attackers.elements();
		while (enumeration.hasMoreElements()) {
			Object obj = enumeration.nextElement();
			
			// get the faction...
			String allegience = "";
			
			if (obj instanceof EVRFleet)
				allegience = ((EVRFleet)obj).getAllegience();
			else
			if (obj instanceof EVRUnit)
				allegience = ((EVRUnit)obj).getFleet().getAllegience();
			
			// Each faction is kept once, so a faction with several fleets does not produce
			// repeated pairs.
			if (!affectedFactions.contains(allegience))
				affectedFactions.addElement(allegience);
		}
		
		// now perform the Political changes...
		if (!newRelation.equals("")) {
			enumeration = affectedFactions.elements();
			while (enumeration.hasMoreElements()) {
				String alleg = (String)enumeration.nextElement();
				
				// Both directions are written. With 3 factions that is 6 writes: A;B, A;C, B;A,
				// B;C, C;A, C;B.
				Enumeration factionEnum = affectedFactions.elements();
				while (factionEnum.hasMoreElements()) {
					String alleg2 = (String)factionEnum.nextElement();
					
					// if same, skip, otherwise change...
					if (!alleg.equals(alleg2))
						try {
							// The first failed write shows a dialog and returns. Pairs already
							// written stay changed, and the summary text is not updated.
							writePolitics(alleg, alleg2, newRelation);
							summaryText.append(alleg+" vs "+alleg2+" now "+newRelation+"\n");
							m_politics.put(alleg+";"+alleg2, newRelation);
						} catch(Exception e) {
							new EVRMessageDialog("Problem writing politics", 0, 0, new Object[] {"ok"}, "Battle Display");
							return;
						}
				}
			}
		} else
			summaryText.append("Invalid Relation\n");
	
		bInstructions.setText(summaryText.toString());
		// Moving the caret to 0 puts the view back at the top of the summary.
		bInstructions.getCaret().setDot(0);
	}
	
	/**
	 * Fighters (hangarRating > 0) may be shot down by flak before they strike. Every 600 surviving
	 * strike points destroys one DEPOT. Both sides then share 25% of the opposing VP pool.
	 */
	private void performDepotAttack()
	{
		// need to determine who has ships vs fighters
		// and factor this into the attack...
		Vector affectedFleets    = new Vector();
		Vector affectedUsers     = new Vector();
		StringBuffer summaryText = new StringBuffer("");
		
		Hashtable attacker = new Hashtable();
		Hashtable defender = new Hashtable();
		
		// go through the defenders and get their VP pts.
		Enumeration enumeration = m_defenders.elements();
		int numShields  = 0;
		int numDepots = 0;
		
		double flakPts = 0.0d;
		int totDefVpPts = 0;
		while (enumeration.hasMoreElements()) {
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			EVRSpecs specs = getSpec(u.getType());
			
			EVRFleet flt = u.getFleet();
			String commander = flt.getCommander();
			// The per-commander table holds the commander's running VP total as a decimal string.
			Hashtable command = (Hashtable)defender.get(commander);
			if (command == null) {
				command = new Hashtable();
				command.put("VPS", ""+specs.vpPts);
				defender.put(commander, command);
			} else {
				// add to VPs...
				String vppts = (String)command.get("VPS");
				int v = Integer.parseInt(vppts);
				v += specs.vpPts;
				command.put("VPS",""+v);
			}
			totDefVpPts += specs.vpPts;
			
			// Every defender counts toward numDepots whatever its type. The kill loop below only
			// destroys units of type DEPOT.
			numDepots++;
			
			// Each defender adds 0.0001 to the flak chance.
			flakPts += 0.0001d;
		}
		
		double flak_factor = flakPts;
		// Clamped to 0.001..0.999. With 5 defenders, 0.0005 is raised to 0.001. With 20 defenders
		// it is 0.002, so each fighter has a 0.2% chance of being hit. The ceiling is only reached
		// at 9990 defenders.
		if (flak_factor < 0.001d)
			flak_factor = 0.001d;
		if (flak_factor > 0.999d)
			flak_factor = 0.999d;
		
		int flakVps = 0;
		// go through the attackers and get their ship/fighter points...
		enumeration = m_attackers.elements();
		while (enumeration.hasMoreElements()) {
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			EVRFleet flt = u.getFleet();
			
			String commander = flt.getCommander();
			
			EVRSpecs specs = getSpec(u.getType());
			int strikePts = 0;
			
			// Only craft with a hangar rating face flak. Everything else contributes its
			// bombardmentFactor as ship points.
			if (specs.hangarRating > 0) {
				// check for flak...
				if (Math.random() <= flak_factor) {
					// flak has hit...kill the craft...
					summaryText.append(u.getType()+" hit by flak...\n");
					// A craft aboard a carrier is removed from the parent, and its hangar rating
					// is returned to the parent's load.
					if (u.isOnboard()) {
						EVRUnit p = (EVRUnit)u.getParent();
						p.deleteCraft(u);
						p.setLoad(p.getLoad() - specs.hangarRating);
					} else {
						flt.deleteUnit(u);
					}
					if (!affectedFleets.contains(flt))
						affectedFleets.addElement(flt);
					// A shot-down craft adds no strike points. Its VP value goes to flakVps, the
					// pool the defenders share.
					flakVps += specs.vpPts;
					
				} else {
					strikePts    = specs.strikeFactor;
					// The attacker table mixes commander tables with the TOT_FTR_PTS and
					// TOT_SHP_PTS total strings. Later loops keep only the Hashtable values, so
					// the totals are never treated as commanders.
					Hashtable command = (Hashtable)attacker.get(commander);
					if (command == null) {
						command = new Hashtable();
						if (specs.hangarRating > 0) {
							command.put("FTR_PTS", ""+strikePts);
							String totPts = (String)attacker.get("TOT_FTR_PTS");
							if (totPts == null) {
								attacker.put("TOT_FTR_PTS", ""+strikePts);
							} else {
								int totc = Integer.parseInt(totPts);
								totc += strikePts;
								attacker.put("TOT_FTR_PTS", ""+totc);
							}
						} else {
							command.put("SHP_PTS", ""+strikePts);
							String totPts = (String)attacker.get("TOT_SHP_PTS");
							if (totPts == null) {
								attacker.put("TOT_SHP_PTS", ""+strikePts);
							} else {
								int totc = Integer.parseInt(totPts);
								totc += strikePts;
								attacker.put("TOT_SHP_PTS", ""+totc);
							}
						}
						attacker.put(commander, command);
					} else {
						// add to the pool or totals...
						if (specs.hangarRating > 0) {
							String pts = (String)command.get("FTR_PTS");
							int f = 0;
							if (pts != null)
								f = Integer.parseInt(pts);
							f += strikePts;
							command.put("FTR_PTS", ""+f);
						
							String totPts = (String)attacker.get("TOT_FTR_PTS");
							if (totPts == null) {
								attacker.put("TOT_FTR_PTS", ""+strikePts);
							} else {
								int totc = Integer.parseInt(totPts);
								totc += strikePts;
								attacker.put("TOT_FTR_PTS", ""+totc);
							}
						} else {
							String pts = (String)command.get("SHP_PTS");
							int f = 0;
							if (pts != null)
								f = Integer.parseInt(pts);
							f += strikePts;
							command.put("SHP_PTS", ""+f);
							
							String totPts = (String)attacker.get("TOT_SHP_PTS");
							if (totPts == null) {
								attacker.put("TOT_SHP_PTS", ""+strikePts);
							} else {
								int totc = Integer.parseInt(totPts);
								totc += strikePts;
								attacker.put("TOT_SHP_PTS", ""+totc);
							}
						}
					}
					
				}
			} else {
				strikePts = specs.bombardmentFactor;
				Hashtable command = (Hashtable)attacker.get(commander);
				if (command == null) {
					command = new Hashtable();
					if (specs.hangarRating > 0) {
						command.put("FTR_PTS", ""+strikePts);
						String totPts = (String)attacker.get("TOT_FTR_PTS");
						if (totPts == null) {
							attacker.put("TOT_FTR_PTS", ""+strikePts);
						} else {
							int totc = Integer.parseInt(totPts);
							totc += strikePts;
							attacker.put("TOT_FTR_PTS", ""+totc);
						}
					} else {
						command.put("SHP_PTS", ""+strikePts);
						String totPts = (String)attacker.get("TOT_SHP_PTS");
						if (totPts == null) {
							attacker.put("TOT_SHP_PTS", ""+strikePts);
						} else {
							int totc = Integer.parseInt(totPts);
							totc += strikePts;
							attacker.put("TOT_SHP_PTS", ""+totc);
						}
					}
					attacker.put(commander, command);
				} else {
					// add to the pool or totals...
					if (specs.hangarRating > 0) {
						String pts = (String)command.get("FTR_PTS");
						int f = 0;
						if (pts != null)
							f = Integer.parseInt(pts);
						f += strikePts;
						command.put("FTR_PTS", ""+f);
					
						String totPts = (String)attacker.get("TOT_FTR_PTS");
						if (totPts == null) {
							attacker.put("TOT_FTR_PTS", ""+strikePts);
						} else {
							int totc = Integer.parseInt(totPts);
							totc += strikePts;
							attacker.put("TOT_FTR_PTS", ""+totc);
						}
					} else {
						String pts = (String)command.get("SHP_PTS");
						int f = 0;
						if (pts != null)
							f = Integer.parseInt(pts);
						f += strikePts;
						command.put("SHP_PTS", ""+f);
					
						String totPts = (String)attacker.get("TOT_SHP_PTS");
						if (totPts == null) {
							attacker.put("TOT_SHP_PTS", ""+strikePts);
						} else {
							int totc = Integer.parseInt(totPts);
							totc += strikePts;
							attacker.put("TOT_SHP_PTS", ""+totc);
						}
					}
				}
			}
		}
		
		// now compute the attacker...
		int totFtrPts = 0;
		int totShpPts = 0;
		
		String totF = (String)attacker.get("TOT_FTR_PTS");
		if (totF != null)
			totFtrPts = Integer.parseInt(totF);
		summaryText.append("Attacker has "+totFtrPts+" fighter pts...\n");
		
		String totS = (String)attacker.get("TOT_SHP_PTS");
		if (totS != null)
			totShpPts = Integer.parseInt(totS);
		summaryText.append("Attacker has "+totShpPts+" ship pts...\n");
		
		summaryText.append("Defender has "+numDepots+" DEPOTs...\n");
		// clamp the ship points at zero...
		int adjShpPts = totShpPts;
		if (adjShpPts < 0) adjShpPts = 0;
		// Only ship points are clamped at zero. Fighter points are added as they are.
		int totStrkPts = (totFtrPts+adjShpPts);
		
		int counter = 0;
		// Strike points needed per DEPOT.
		int killpt = (600*1);
		String killtype = "DEPOT";
		int numTargets = numDepots;
		
		int vps = 0;
		enumeration = m_defenders.elements();
		// Stops at the first of three conditions: defenders run out, fewer than 600 points remain,
		// or numDepots kills are reached. For example, 1500 points destroy 2 depots and leave 300
		// unused.
		while (enumeration.hasMoreElements() && totStrkPts >= killpt && counter < numTargets) {
			// go through and only kill the target...
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			if (u.getType().equals(killtype)) {
				EVRSpecs specs = getSpec(killtype);
				
				EVRFleet flt = u.getFleet();
				
				// onboard unit...
				if (u.isOnboard()) {
					EVRUnit p = (EVRUnit)u.getParent();
					p.deleteCraft(u);
				} else {
					// free floating
					flt.deleteUnit(u);
				}
				if (!affectedFleets.contains(flt))
					affectedFleets.addElement(flt);
				
				// VP value of each destroyed depot, pooled for the attackers' share.
				vps += specs.vpPts;
				counter++; totStrkPts -= killpt;
			}
		}
		summaryText.append("Total of "+counter+" DEPOTs destroyed...\n");
		
		// Now go through the attacker and defender and give the VPs...
		// each commander gets his share of 25% of the points.
		enumeration = defender.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			Object obj = defender.get(key);
			if (obj instanceof Hashtable) {
				Hashtable command = (Hashtable)obj;
				
				String vppts = (String)command.get("VPS");
				int totvps = Integer.parseInt(vppts);
				
				double vppercent = 0.0D;
				// A zero total or zero share leaves the percentage at 0, which avoids division by
				// zero.
				if (totDefVpPts != 0 && totvps != 0)
					vppercent = (double)(totvps)	/ (double)(totDefVpPts);
				
				// A defender with 30 of 120 defending VPs, against a flak pool of 40, gets 0.25 ×
				// 40 × 0.25 = 2.5, which Math.round turns into 3.
				int defvps = (new Long(Math.round(vppercent*flakVps*0.25))).intValue();
				
				summaryText.append(key+" gains "+defvps+" VPs...\n");
				if (defvps > 0) {
					// Users are keyed by the lower-cased commander name.
					EVRUser usr = (EVRUser)m_users.get(key.toLowerCase());
					usr.setVictoryPts(usr.getVictoryPts()+defvps);
					affectedUsers.addElement(usr);
				}
			}
		}
		
		enumeration = attacker.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			Object obj = attacker.get(key);
			if (obj instanceof Hashtable) {
				Hashtable command = (Hashtable)obj;
				
				String fpts = (String)command.get("FTR_PTS");
				int f = 0;
				if (fpts != null)
					f = Integer.parseInt(fpts);
				
				String spts = (String)command.get("SHP_PTS");
				int s = 0;
				if (spts != null)
					s = Integer.parseInt(spts);
				
				int top = f+s;
				// The denominator uses the raw totals, so it does not include the ship-point clamp
				// applied above.
				int bottom = totFtrPts+totShpPts;
				
				double percent = 0;
				if (top!=0 && bottom!=0)
					percent = (double)(top)/(double)(bottom);
				
				// The attacker's share of the destroyed-depot VPs, scaled by 25% and rounded like
				// the defender share.
				int myvps = (new Long(Math.round(percent*vps*0.25))).intValue();
				
				summaryText.append(key+" gains "+myvps+" VPs...\n");
				if (myvps > 0) {
					EVRUser usr = (EVRUser)m_users.get(key.toLowerCase());
					usr.setVictoryPts(usr.getVictoryPts()+myvps);
					affectedUsers.addElement(usr);
				}
			}
		}
		
		// Now we write the fleet changes...
		enumeration = affectedFleets.elements();
		while (enumeration.hasMoreElements()) {
			EVRFleet chngFleet = (EVRFleet)enumeration.nextElement();
			try {
				// now store the data...
				writeFleet(chngFleet, "BTL");
			} catch(Exception e) {
				// warn...
				System.out.println("ERROR destoying RFNRYs for "+chngFleet.getName());
				System.out.println(e.getMessage());
			}
		}
		
		// Then we write the VP changes...
		enumeration = affectedUsers.elements();
		while (enumeration.hasMoreElements()) {
			EVRUser chngUser = (EVRUser)enumeration.nextElement();
			try {
				// now store the data...
				writeUser(chngUser, "BTL");
			} catch(Exception e) {
				// warn...
				System.out.println("ERROR increasing VPs for "+chngUser.getUserName());
				System.out.println(e.getMessage());
			}
		}
		
		// Finally, display the results on the screen...
		bInstructions.setText(summaryText.toString());
		bInstructions.getCaret().setDot(0);
	}
	
	/**
	 * Removes every listed loss from both sides and charges its kill points. Each commander then
	 * earns 25% of the opposing side's losses, in proportion to the commander's share of their own
	 * side's VPs.
	 */
	private void performDoLosses()
	{
		// need to determine who has losses
		Vector affectedFleets    = new Vector();
		Vector affectedUsers     = new Vector();
		StringBuffer summaryText = new StringBuffer("");
		
		Hashtable attacker = new Hashtable();
		
		// go through the attackers and get their VP pts.
		Enumeration enumeration = m_attackers.elements();
		// These tallies run before any loss is removed below, so fleets are counted while their
		// units are still present.
		while (enumeration.hasMoreElements()) {
			Object obj = enumeration.nextElement();
			
			// get the commander and the amount of VPs...
			int vps 	 = 0;
			String commander = "";
			
			if (obj instanceof EVRFleet) {
				vps = getKillPoints((EVRFleet)obj, true);
				commander = ((EVRFleet)obj).getCommander();
			} else if (obj instanceof EVRUnit) {
				vps = getKillPoints((EVRUnit)obj, true);
				commander = ((EVRUnit)obj).getFleet().getCommander();
			}
			
			Hashtable command = (Hashtable)attacker.get(commander);
			if (command == null) {
				command = new Hashtable();
				command.put("VPS", ""+vps);
				attacker.put(commander, command);
			} else {
				// add to VPs...
				String cmdpts = (String)command.get("VPS");
				int c = Integer.parseInt(cmdpts);
				c += vps;
				command.put("VPS",""+c);
			}
			
			// TOT_VPS sits in the same table as the commander entries. The award loops skip it
			// because it is a String, not a Hashtable.
			String totPts = (String)attacker.get("TOT_VPS");
			if (totPts == null) {
				attacker.put("TOT_VPS", ""+vps);
			} else {
				int totc = Integer.parseInt(totPts);
				totc += vps;
				attacker.put("TOT_VPS", ""+totc);
			}
		}
		
		// go through the defenders and get their VP pts.
		// same as the attackers...
		Hashtable defender = new Hashtable();
		
		enumeration = m_defenders.elements();
		while (enumeration.hasMoreElements()) {
			Object obj = enumeration.nextElement();
			
			// get the commander and the amount of VPs...
			int vps    = 0;
			String commander = "";
			
			if (obj instanceof EVRFleet) {
				vps = getKillPoints((EVRFleet)obj, true);
				commander = ((EVRFleet)obj).getCommander();
			} else if (obj instanceof EVRUnit) {
				vps = getKillPoints((EVRUnit)obj, true);
				commander = ((EVRUnit)obj).getFleet().getCommander();
			}
			
			Hashtable command = (Hashtable)defender.get(commander);
			if (command == null) {
				command = new Hashtable();
				command.put("VPS", ""+vps);
				defender.put(commander, command);
			} else {
				// add to VPs...
				String cmdpts = (String)command.get("VPS");
				int c = Integer.parseInt(cmdpts);
				c += vps;
				command.put("VPS",""+c);
			}
			
			String totPts = (String)defender.get("TOT_VPS");
			if (totPts == null) {
				defender.put("TOT_VPS", ""+vps);
			} else {
				int totc = Integer.parseInt(totPts);
				totc += vps;
				defender.put("TOT_VPS", ""+totc);
			}
		}
		
		// now go through the losses and determine who needs changes...
		int attackerLossPts = 0;
		int defenderLossPts = 0;
		
		// (1) remove and destroy all the units in the attackerLosses...
		enumeration = m_attackerlosses.elements();
		while (enumeration.hasMoreElements()) {
			Object obj = enumeration.nextElement();
			if (obj instanceof EVRFleet) {
				EVRFleet flt = (EVRFleet)obj;
				
				// don't remove fleets of type 0...
				int fltType = determineFleetType(flt);
				// Fleets of type 0 are never removed and add nothing to the loss total.
				if (fltType == 0) continue;
				
				// get the killpts first then delete the fleet....
				int vicpts = getKillPoints(flt, true);
				attackerLossPts += vicpts;
				
				// A whole-fleet loss is deleted through deleteFleet and is not added to
				// affectedFleets.
				deleteFleet(flt, true);
			} else
			if (obj instanceof EVRUnit) {
				EVRUnit u = (EVRUnit)obj;
				// Units of type PLNT are never removed and add nothing to the loss total.
				if (u.getType().equals("PLNT"))		continue;
				
				EVRFleet flt = u.getFleet();
				
				// onboard unit...
				if (u.isOnboard()) {
					EVRSpecs specs = getSpec(u.getType());
					
					EVRUnit shp = (EVRUnit)u.getParent();
					shp.deleteCraft(u);
					
					// these types don't count against the parent's load...
					if (!u.getType().equals("PSHLD") &&
						 !u.getType().equals("SHPYD") &&
						 !u.getType().equals("RFNRY") &&
						 !u.getType().equals("ION")   &&
						 !u.getType().equals("LDR"))
						shp.setLoad(shp.getLoad()-specs.hangarRating);
					
				} else {
					// free floating
					flt.deleteUnit(u);
				}
				
				// add the unit's kill points...
				int vicpts = getKillPoints(u, true);
				attackerLossPts += vicpts;
				
				// Each fleet is saved once, however many of its units were lost.
				if (!affectedFleets.contains(flt))
					affectedFleets.addElement(flt);
			}
		}
		
		// (2) remove and destroy all the units in the defenderLosses...
		enumeration = m_defenderlosses.elements();
		while (enumeration.hasMoreElements()) {
			Object obj = enumeration.nextElement();
			if (obj instanceof EVRFleet) {
				EVRFleet flt = (EVRFleet)obj;
				
				// don't remove fleets of type 0...
				int fltType = determineFleetType(flt);
				if (fltType == 0) continue;
				
				// get the killpts first then delete the fleet....
				int vicpts = getKillPoints(flt, true);
				defenderLossPts += vicpts;
				
				deleteFleet(flt, true);
			} else
			if (obj instanceof EVRUnit) {
				EVRUnit u = (EVRUnit)obj;
				
				if (u.getType().equals("PLNT"))		continue;
				EVRFleet flt = u.getFleet();
				
				// onboard unit...
				if (u.isOnboard()) {
					EVRSpecs specs = getSpec(u.getType());
					
					EVRUnit shp = (EVRUnit)u.getParent();
					shp.deleteCraft(u);
					
					// these types don't count against the parent's load...
					if (!u.getType().equals("PSHLD") &&
						 !u.getType().equals("SHPYD") &&
						 !u.getType().equals("RFNRY") &&
						 !u.getType().equals("ION")   &&
						 !u.getType().equals("LDR"))
						shp.setLoad(shp.getLoad()-specs.hangarRating);
					
				} else {
					// free floating
					flt.deleteUnit(u);
				}
				
				// add the unit's kill points...
				int vicpts = getKillPoints(u, true);
				defenderLossPts += vicpts;
				
				if (!affectedFleets.contains(flt))
					affectedFleets.addElement(flt);
			}
		}
		
		int totAtkPts = 0;
		int totDefPts = 0;
		
		String sA = (String)attacker.get("TOT_VPS");
		String sD = (String)defender.get("TOT_VPS");
		if (sA != null) totAtkPts = Integer.parseInt(sA);
		if (sD != null) totDefPts = Integer.parseInt(sD);
		
		summaryText.append("Attacker loses "+attackerLossPts+"/"+totAtkPts+" VPs...\n");
		summaryText.append("Defender loses "+defenderLossPts+"/"+totDefPts+" VPs...\n");
		
		// Now go through the attacker and defender and give the VPs...
		// each commander gets his share of 25% of the opponent's losses.
		enumeration = attacker.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			Object obj = attacker.get(key);
			if (obj instanceof Hashtable) {
				Hashtable command = (Hashtable)obj;
				String trppts = (String)command.get("VPS");
				int trps = Integer.parseInt(trppts);
				
				double percent = 0.0D;
				if (totAtkPts != 0 && trps != 0)
					percent = (double)(trps)	/ (double)(totAtkPts);
				
				// Attackers split 25% of the defender's losses. Holding 50 of 200 attacking VPs
				// against 80 lost gives 0.25 × 80 × 0.25 = 5.
				int vps = (new Long(Math.round(percent*defenderLossPts*0.25))).intValue();
				
				summaryText.append(key+" gains "+vps+" VPs...\n");
				if (vps > 0) {
					EVRUser usr = (EVRUser)m_users.get(key.toLowerCase());
					usr.setVictoryPts(usr.getVictoryPts()+vps);
					affectedUsers.addElement(usr);
				}
			}
		}
		
		// give the points to the defense...
		enumeration = defender.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			Object obj = defender.get(key);
			if (obj instanceof Hashtable) {
				Hashtable command = (Hashtable)obj;
				String trppts = (String)command.get("VPS");
				int trps = Integer.parseInt(trppts);
				
				double percent = 0.0D;
				if (totDefPts != 0 && trps != 0)
					percent = (double)(trps)	/ (double)(totDefPts);
				
				// Defenders split 25% of the attacker's losses in the same way.
				int vps = (new Long(Math.round(percent*attackerLossPts*0.25))).intValue();
				
				summaryText.append(key+" gains "+vps+" VPs...\n");
				if (vps > 0) {
					EVRUser usr = (EVRUser)m_users.get(key.toLowerCase());
					usr.setVictoryPts(usr.getVictoryPts()+vps);
					affectedUsers.addElement(usr);
				}
			}
		}
		
		// Now we write the fleet changes...
		enumeration = affectedFleets.elements();
		// Victory points are already changed in memory at this point. A failed fleet save is only
		// printed, and the user saves still run.
		while (enumeration.hasMoreElements()) {
			EVRFleet chngFleet = (EVRFleet)enumeration.nextElement();
			try {
				// now store the data...
				writeFleet(chngFleet, "BTL");
			} catch(Exception e) {
				// warn...
				System.out.println("ERROR giving losses for "+chngFleet.getName());
				System.out.println(e.getMessage());
			}
		}
		
		// Then we write the VP changes...
		enumeration = affectedUsers.elements();
		while (enumeration.hasMoreElements()) {
			EVRUser chngUser = (EVRUser)enumeration.nextElement();
			try {
				// now store the data...
				writeUser(chngUser, "BTL");
			} catch(Exception e) {
				// warn...
				System.out.println("ERROR increasing VPs for "+chngUser.getUserName());
				System.out.println(e.getMessage());
			}
		}
		
		// Finally, display the results on the screen...
		bInstructions.setText(summaryText.toString());
		bInstructions.getCaret().setDot(0);
	}
}
