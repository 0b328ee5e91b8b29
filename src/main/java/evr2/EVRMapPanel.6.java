package evr2;
import java.awt.Point;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

public class EVRMapPanel extends JPanel 
									implements MouseInputListener, KeyListener,
								              ItemListener {  

    public String performReinforcementActions(){
		Hashtable locations = new Hashtable();
		StringBuffer sbuf = new StringBuffer("");
		// The fleet list is cloned because deleteFleet can remove fleets while this loop is still
		// walking it.
		Vector flts = (Vector)getMaster().getVisibleFleets().clone();
		Enumeration enumeration = flts.elements();
		System.out.println("REINFORCEMENTS");
		while(enumeration.hasMoreElements()){
			EVRFleet flt = (EVRFleet)enumeration.nextElement();
			if(!flt.getOrders().equals("18"))continue;
			System.out.print(".");
			sbuf.append("Working on Reinforcement Fleet " + flt.getName() + " owned by " + 
					flt.getCommander() + " at " + flt.getLocation().x + "," + flt.getLocation().y + "...\n");
			boolean isAtFriendlyPlanet = getMaster().isAFriendlyPlanetLocation(flt, false);
			boolean isAtFriendlyFort = getMaster().isAFriendlyFortLocation(flt);

			if(!isAtFriendlyPlanet && !isAtFriendlyFort){
				sbuf.append("Fleet is abandoned.  Deleting...\n");
				getMaster().deleteFleet(flt, false);
				int vicpts = getMaster().getKillPoints(flt, true);
				sbuf.append(flt.getName() + " deleted:  " + vicpts + " VP given back.\n");
				// Any failure while crediting the refund ends the whole pass and returns the log
				// so far, so later reinforcement fleets are not processed in this call.
				try{
					String commander = flt.getCommander();
					EVRUser user = (EVRUser)getMaster().m_users.get(commander.toLowerCase());
					user.setVictoryPts(user.getVictoryPts() + vicpts);
				}catch(Exception e){
					sbuf.append("ERROR saving " + flt.getCommander() + " to DB...\n");
					System.out.println("ERROR saving " + flt.getCommander() + " to DB...");
					System.out.println(e.getMessage());
					return sbuf.toString();
				}
				continue;
			}

			Enumeration enum2 = getMaster().getAllFleets().elements();
			int vicptcounter = 0;
			while(enum2.hasMoreElements()){
				EVRFleet fleet = (EVRFleet)enum2.nextElement();
				// A fleet counts toward the enemy total only when the relation is "None" in at
				// least one direction.
				if(!getMaster().getRelation(flt.getAllegience(), fleet.getAllegience()).equals("None") 
			    && !getMaster().getRelation(fleet.getAllegience(), flt.getAllegience()).equals("None")) continue;
			    if(fleet.isInTransit() || fleet.getOrders().equals("18")) continue;
			    if(flt.getLocation().x != fleet.getLocation().x || flt.getLocation().y != fleet.getLocation().y)continue;
			    int vps = getMaster().getKillPoints(fleet,false);
			    sbuf.append(vps + " points of allegience "  + fleet.getAllegience() +" present...\n");
			    vicptcounter += vps;
			}
			// At 6000 or more enemy points, no capacity is used and the fleet keeps its orders, so
			// it is tried again on a later pass.
			if(vicptcounter >= 6000){
				sbuf.append("ALERT:  " + vicptcounter + " pts of enemy forces at reinforcement site.  Arrival is delayed!!!!\n");
			}else{
				Point loc = flt.getLocation();
				String sLoc = loc.x + "," + loc.y;
				Integer oCapacity = (Integer)locations.get(sLoc);
				int iUnusedCapacity = 0;
				if(oCapacity == null){
					iUnusedCapacity = getMaster().getProductionCapacity(flt);
				}else{
					iUnusedCapacity = oCapacity.intValue();
				}
				sbuf.append(iUnusedCapacity + " capacity pts available...\n");
				int iLeft = flt.getSpecialAmt();
				int iCapacity = flt.getSpecialAmt2();
				int iCapacityToUse = 0;
				// The amount used is the smallest of what the fleet still needs (specialAmt), its
				// per-pass rate (specialAmt2) and the site's unused capacity, and never below 0.
				// Example: needing 900 at rate 400 with 250 unused uses 250.
				iCapacityToUse = (iLeft < iCapacity) ? iLeft : iCapacity;
				iCapacityToUse = (iCapacityToUse < iUnusedCapacity) ? iCapacityToUse : iUnusedCapacity;
				iCapacityToUse = (iCapacityToUse < 0) ? 0 : iCapacityToUse;
				sbuf.append(iCapacityToUse + " production pts used...\n");
				flt.setSpecialAmt(flt.getSpecialAmt() - iCapacityToUse);
				
				// The locations map carries the capacity left at each "x,y" site through this
				// whole pass. The first reinforcement fleet at a site starts from
				// getProductionCapacity, and later fleets at the same site get only what remains.
				// Example: a site with 500 capacity gives 300 to the first fleet, leaving 200 for
				// the next one.
				locations.put(sLoc, new Integer(iUnusedCapacity - iCapacityToUse));
				
				// The fleet arrives only once its remaining amount reaches exactly 0. It then gets
				// orders "1" and its detection is recomputed before its units are placed.
				if(flt.getSpecialAmt() == 0){
					flt.setSpecialAmt2(0);
					sbuf.append("Reinforcement Fleet " + flt.getName() + " owned by " + flt.getCommander() + 
						    " has now arrived.\n");
					
					flt.setOrders("1");
					performSearches(flt);
					// Units are walked on a clone because deleteUnit removes them from the fleet
					// during the loop.
					Vector unitsClone = (Vector)flt.getUnits().clone();
					Enumeration enum3 = unitsClone.elements();
					while(enum3.hasMoreElements()){
						EVRUnit u = (EVRUnit)enum3.nextElement();
						String type = u.getType();
						// These types can only be attached as craft to a PLNT unit in an orders
						// "0" fleet of the same allegiance at this location. If no such planet is
						// found, the unit stays in the reinforcement fleet.
						if(type.equals("PSHLD") || type.equals("SHPYD") || type.equals("RFNRY") || type.equals("ION")){
							boolean added = false;
							Enumeration enum4 = getMaster().getAllFleets(flt.getAllegience()).elements();
							while(enum4.hasMoreElements()){
								EVRFleet flt2 = (EVRFleet)enum4.nextElement();
								if(flt2.getOrders().equals("0") && flt.getLocation().x == flt2.getLocation().x &&
									flt.getLocation().y == flt2.getLocation().y){
									Enumeration enum5 = flt2.getUnits().elements();
									while(enum5.hasMoreElements()){
										EVRUnit u2 = (EVRUnit)enum5.nextElement();
										if(u2.getType().equals("PLNT")){
											u2.addCraft(u);
											added = true;
											flt.deleteUnit(u);
											break;
										}
									}
									if(added) break;
								}
							}
							if(!added){
								sbuf.append("could not find planet to place " + type + ".\n");
							}
						}else{
							if(isAtFriendlyPlanet){
								EVRSpecs specs = getMaster().getSpec(u.getType());
								u.setCargoLoad(specs.cargoCapacity);
								u.setSupplied(true);
								
								if(flt.getAllegience().endsWith("N") || u.getType().equals("ARMY")){
									boolean added = false;
									String npc_commander = flt.getCommander();
									EVRUser npcCommander= (EVRUser)(getMaster().m_users.get(npc_commander.toLowerCase()));
									// This skips only the current unit, which stays in the
									// reinforcement fleet.
									if(npcCommander == null)continue;  //<-- this shouldn't happen
									Enumeration enum4 = getMaster().getAllFleets(npcCommander).elements();
									// The labeled break leaves both search loops as soon as the
									// unit has been placed.
									ekit:
									while(enum4.hasMoreElements()){
										EVRFleet flt2 = (EVRFleet)enum4.nextElement();
										if(flt2.getOrders().equals("0") && flt.getLocation().x == flt2.getLocation().x &&
											flt.getLocation().y == flt2.getLocation().y){
											EVRSpecs addSpecs = getMaster().getSpec(u.getType());
											// Hangar-rated craft and ARMY are folded into the
											// planet unit, and ARMY gives up its troops. Any other
											// unit joins the stationary fleet as it is.
											if(addSpecs.hangarRating > 0 || u.getType().equals("ARMY")){
												Enumeration enum5 = flt2.getUnits().elements();
												while(enum5.hasMoreElements()){
													EVRUnit u2 = (EVRUnit)enum5.nextElement();
													if(u2.getType().equals("PLNT")){
														if(u.getType().equals("ARMY")){
															u2.setTroopLoad(u2.getTroopLoad() + u.getTroopLoad());
															u.setTroopLoad(0);
														}else{
															u2.addCraft(u);
															u2.setLoad(u2.getLoad() + addSpecs.hangarRating);
														}
														added = true;
														flt.deleteUnit(u);
														break ekit;
													}
												}
											}else{
												flt2.addUnit(u);
												flt.deleteUnit(u);
												added = true;
												break ekit;
											}
										}
									}
								}
	
							}else{
								// Away from a friendly planet, ARMY troops are poured into
								// IFRT/RFRT units of type 2 fleets at the same location. Example:
								// troopCapacity 10, load 4 and 9 troops moves 6, which leaves 3 in
								// the ARMY.
								if(u.getType().equals("ARMY")){
									boolean emptied = false;
									String commander = flt.getCommander();
									EVRUser oCommander = (EVRUser)getMaster().m_users.get(commander.toLowerCase());
									if(oCommander == null) continue;
									Enumeration enum4 = getMaster().getAllFleets(oCommander).elements();
									while(enum4.hasMoreElements()){
										EVRFleet flt2 = (EVRFleet)enum4.nextElement();
										if(getMaster().determineFleetType(flt2) != 2) continue;
										if(flt.getLocation().x == flt2.getLocation().x && flt.getLocation().y == flt2.getLocation().y){
											Enumeration enum5 = flt2.getUnits().elements();
											while(enum5.hasMoreElements()){
												EVRUnit u2 = (EVRUnit)enum5.nextElement();
												if(u2.getType().equals("IFRT") || u2.getType().equals("RFRT")){
													EVRSpecs spcs = getMaster().getSpec(u2.getType());
													int space = spcs.troopCapacity - u2.getTroopLoad();
													if(space < 0)space = 0;
													if(space > 0){
														int troops = u.getTroopLoad();
														if(troops > 0){
															int xferamt = ((troops > space) ? space : troops);
															u2.setTroopLoad(u2.getTroopLoad() + xferamt);
															u.setTroopLoad(u.getTroopLoad() - xferamt);
														}
													}
												}
												if(u.getTroopLoad() == 0){
													emptied = true;
													break;
												}
											}
											
											if(emptied)break;
										}
									}
								}else{
									// Cargo is refilled only at an allied planet. Anywhere else
									// the unit is marked unsupplied.
									if(getMaster().isAnAlliedPlanetLocation(flt, true)){
										EVRSpecs specs = getMaster().getSpec(u.getType());
										u.setCargoLoad(specs.cargoCapacity);
										u.setSupplied(true);
									}else{
										u.setSupplied(false);
									}
								}
							}
						}
					}
					// An emptied fleet is removed. A type 6 fleet left away from a friendly planet
					// is removed with its VP refunded, like an abandoned fleet.
					if(flt.getUnits().size() == 0){
						getMaster().deleteFleet(flt, false);
					}else if(getMaster().determineFleetType(flt) == 6 && !isAtFriendlyPlanet){
						sbuf.append("Untethered ARMY.  deleting...\n");
						getMaster().deleteFleet(flt, false);
						int vicpts = getMaster().getKillPoints(flt, true);
						sbuf.append(flt.getName() + " deleted:  " + vicpts + " VP given back.\n");
						try{
							String commander = flt.getCommander();
							EVRUser user = (EVRUser)getMaster().m_users.get(commander.toLowerCase());
							user.setVictoryPts(user.getVictoryPts() + vicpts);
						}catch(Exception e){
							sbuf.append("ERROR saving " + flt.getCommander() + " to DB...\n");
							System.out.println("ERROR saving " + flt.getCommander() + " to DB...");
							System.out.println(e.getMessage());
							return sbuf.toString();
						}
					}
				}
			}
		}
		System.out.println();
		return sbuf.toString();
	}

	/**
	 * Clears every detection flag, then tests every ordered pair of eligible fleets of different
	 * allegiance (compared ignoring case). Both directions are covered because each fleet takes
	 * the observer role in the outer loop.
	 */
	public void performSearches(StringBuffer sbuf){
		//clear out all of the detects
		clearAllDetects();
		//go through every combination to determine detection	
		Vector flts = getMaster().getAllFleets();
		Enumeration enumeration = flts.elements();
		System.out.println("DETECTION");
		while(enumeration.hasMoreElements()){
			EVRFleet flt = (EVRFleet)enumeration.nextElement();
			if(flt.isInTransit() || flt.getUnits().size() == 0 || 
			   flt.getOrders().equals("18")) continue;
			System.out.print(".");
			Enumeration enum2 = flts.elements();
			while(enum2.hasMoreElements()){
				//determine if the two can see each other
				EVRFleet flt2 = (EVRFleet)enum2.nextElement();
				if(flt2.getAllegience().equalsIgnoreCase(flt.getAllegience()) || 
				   flt2.isInTransit() || flt2.getUnits().size() == 0 ||
				   flt2.getOrders().equals("18")) continue;
				processDetection(flt, flt2);
			}
		}
		System.out.println();
	}

	/**
	 * The fleet and its units are reset to undetected first. Only visible fleets act as observers
	 * here, and the given fleet is always the one being seen.
	 */
	public void performSearches(EVRFleet flt){
		flt.setDetected(false);
		Enumeration enumeration = flt.getUnits().elements();
		while(enumeration.hasMoreElements()){
			EVRUnit u = (EVRUnit)enumeration.nextElement();
			u.setDetected(false);
		}

		// A fleet with orders "18" is left undetected.
		if(flt.getOrders().equals("18")) return;

		//check each one for dectection
		Vector flts = getMaster().getVisibleFleets();
		Enumeration enum2 = flts.elements();
		while(enum2.hasMoreElements()){
			EVRFleet flt2 = (EVRFleet)enum2.nextElement();
			if(flt2.getAllegience().equalsIgnoreCase(flt.getAllegience()) || 
			   flt2.isInTransit() || flt2.getUnits().size() == 0 ||
			   flt2.getOrders().equals("18")) continue;
			processDetection(flt2, flt);
		}
	}

	public void performSiegeChecks(Vector planets, Vector nonPlanets, StringBuffer sbuf){
		Enumeration enumeration = planets.elements();
		System.out.println("SEIGE CHECK");
		while(enumeration.hasMoreElements()){
			EVRFleet flt = (EVRFleet)enumeration.nextElement();
			System.out.print(".");
			sbuf.append("Determining siege status of planet " + flt.getName() + " owned by " + 
				flt.getCommander() + " at " + flt.getLocation().x + "," + flt.getLocation().y + "...\n");
			//determine if there are enemies overhead
			boolean beseiged = false;
			Enumeration enum2 = nonPlanets.elements();
			int vicptcounter = 0;
			while(enum2.hasMoreElements()){
				EVRFleet fleet = (EVRFleet)enum2.nextElement();
			    if(fleet.isInTransit()) continue;
			    if(flt.getLocation().x != fleet.getLocation().x || flt.getLocation().y != fleet.getLocation().y)continue;
				if(!getMaster().getRelation(flt.getAllegience(), fleet.getAllegience()).equals("None") &&
				   !getMaster().getRelation(fleet.getAllegience(), flt.getAllegience()).equals("None")) continue;
			    int vps = getMaster().getKillPoints(fleet,false);
			    sbuf.append(vps + " points of allegience "  + fleet.getAllegience() +" present...\n");
			    vicptcounter += vps;
			}
			// The same 6000-point enemy threshold as reinforcement delay decides a siege.
			if(vicptcounter >= 6000){
				sbuf.append("ALERT:  " + vicptcounter + " pts of enemy forces at reinforcement site!!!!\n");
				beseiged = true;
			}

			// The first PLNT unit in each planet fleet is the one whose siege flag is read and
			// set.
			Enumeration planetEnum = flt.getUnits().elements();
			EVRUnit planet = null;
			while(planetEnum.hasMoreElements()){
				EVRUnit u = (EVRUnit)planetEnum.nextElement();
				if(u.getType().equals("PLNT")){
					planet = u;
					break;
				}
			}
			
			if(planet.isUnderSeige()){
				if(beseiged){
					sbuf.append("Siege on " + planet.getName() + " continues...\n");
				}else{
					sbuf.append("Siege on " + planet.getName() + " has been lifted...\n"); 
				}
			}else if(beseiged){
				sbuf.append("Seige on " + planet.getName() + " now in effect...\n");
			}
			planet.setBeseiged(beseiged);
		}
		System.out.println();
	}

	public void performSupplyCheck(Vector planets, StringBuffer sbuf){
		Vector flts = getMaster().getAllFleets();
		Enumeration enumeration = flts.elements();
		System.out.println("SUPPLY CHECK");
		while(enumeration.hasMoreElements()){
			EVRFleet flt = (EVRFleet)enumeration.nextElement();
			if(flt.getOrders().equals("18"))continue;
			// Fleets at an allied planet are skipped here because they are refilled in
			// performSupplyTransfer.
			if(getMaster().isAnAlliedPlanetLocation(planets, flt, true))continue; //not needed to be resupplied
			System.out.print(".");
			Enumeration senum = flt.getUnits().elements();
			while(senum.hasMoreElements()){
				boolean usesSupplies = false;
				EVRUnit shp = (EVRUnit)senum.nextElement();
				EVRSpecs specs = getMaster().getSpec(shp.getType());
				// Carriers, and strike or bombardment units with no hangar rating, consume
				// supplies.
				if(specs.hangarCapacity > 0 ||
				   (specs.strikeFactor > 0 && specs.hangarRating == 0) ||
				   (specs.bombardmentFactor > 0 && specs.hangarRating == 0)){
				   usesSupplies = true;
				}
				if(usesSupplies){
					// The use is length/750 rounded up and never more than the cargo left.
					// Example: length 1600 costs 3.
					int decrement = specs.length / 750;
					if((specs.length % 750) > 0)decrement++;
					int chngamt = ((decrement < shp.getCargoLoad()) ? decrement : shp.getCargoLoad());
					if(chngamt > 0)shp.setCargoLoad(shp.getCargoLoad() - chngamt);
				}

				if(usesSupplies && shp.getCargoLoad() == 0 &&
				   !shp.getType().equals("PLNT")){
					sbuf.append(shp.getType() + " " + shp.getName() + 
								 " in " + flt.getName() + " is now OUT OF SUPPLY!!\n");
					shp.setSupplied(false);
					// Running out stops the fleet at its current location unless its orders are
					// "14", "0", "11" or "12". A fleet with orders "19" has auto trade turned off
					// instead.
					if(!shp.getFleet().getOrders().equals("14") && 
					   !shp.getFleet().getOrders().equals("0") &&
					   !shp.getFleet().getOrders().equals("11") &&
					   !shp.getFleet().getOrders().equals("12")){					
						if(shp.getFleet().getOrders().equals("19")){
							getMaster().turnOffAutoTrade(flt);
						}else{
							shp.getFleet().setDestination(flt.getLocation());
							shp.getFleet().setOrders("1");
							shp.getFleet().setCurrentSpeed(0);
							shp.getFleet().setTransit(false);
						}
						sbuf.append("Fleet " + shp.getFleet().getName() + " has been stopped...\n");
					}
				}
			}
		}
		System.out.println();
	}

	
	public void performSupplyTransfer(Vector planets, StringBuffer sbuf){
		Enumeration enumeration = getMaster().getAllFleets().elements();
		System.out.println("SUPPLY TRANSFER");
		// Fort fleets (type 2, not in transit, orders not "18") are collected before any fleet is
		// processed, so the fort check uses this fixed list.
		Vector fortFleets = new Vector();
		Enumeration fortEnum = getMaster().getAllFleets().elements();
		while(fortEnum.hasMoreElements()){
			EVRFleet flt = (EVRFleet)fortEnum.nextElement();
			if(flt.getOrders().equals("18"))continue;
			if(flt.isInTransit())continue;
			int type = getMaster().determineFleetType(flt);
			if(type == 2){
				fortFleets.addElement(flt);
			}
		}
		while(enumeration.hasMoreElements()){
			EVRFleet flt = (EVRFleet)enumeration.nextElement();
			if(flt.getOrders().equals("18"))continue;
			if(flt.isInTransit())continue;
			if(getMaster().determineFleetType(flt) == 6)continue;
			System.out.print(".");
			sbuf.append("Looking up location of fleet " + flt.getName() + " owned by " + 
				flt.getCommander() + "\n");
			// At an allied planet every unit is refilled and marked supplied. CRG specialAmt is
			// converted one-for-one into the commander's VPs.
			if(getMaster().isAnAlliedPlanetLocation(planets, flt, true)){
				//refill every unit and unload cargo at the planet
				Enumeration senum = flt.getUnits().elements();
				int vps = 0;
				while(senum.hasMoreElements()){
					EVRUnit shp = (EVRUnit)senum.nextElement();
					EVRSpecs specs = getMaster().getSpec(shp.getType());
					shp.setCargoLoad(specs.cargoCapacity);
					shp.setSupplied(true);
					if(shp.getType().equals("CRG")){
						vps += shp.getSpecialAmt();
						shp.setSpecialAmt(0);
					}
				}
				if(vps > 0){
					String commander = flt.getCommander();
					EVRUser user = (EVRUser)getMaster().m_users.get(commander.toLowerCase());
					user.setVictoryPts(user.getVictoryPts() + vps);
					try{
						sbuf.append(user.getUserName() + " receives " + vps + " VPs from downloaded RUs...\n");
					}catch(Exception e){
						System.out.println("ERROR adding " + vps + " points to " + user.getUserName());
						System.out.println(e.getMessage());
					}
				}
				// Only orders "15" and "14" are reset to "1" after the refill. Other orders are
				// kept.
				if(!flt.getOrders().equals("15") && !flt.getOrders().equals("14"))continue;
				flt.setOrders("1");
				continue;
			}
			// Orders "14" away from an allied planet take on supply here.
			if(flt.getOrders().equals("14")){
				sbuf.append("Fleet " + flt.getName() + " performing supply upload...\n");
				getMaster().takeOnSupply(flt);
			}
			// At an allied fort only CRG cargo is turned into VPs. Units are not refilled.
			if(getMaster().isAnAlliedFortLocation(fortFleets, flt)){
				//unload cargo at the fort
				Enumeration senum2 = flt.getUnits().elements();
				int vps = 0;
				while(senum2.hasMoreElements()){
					EVRUnit shp = (EVRUnit)senum2.nextElement();
					getMaster().getSpec(shp.getType());
					if(shp.getType().equals("CRG")){
						vps += shp.getSpecialAmt();
						shp.setSpecialAmt(0);
					}
				}
				if(vps > 0){
					String commander = flt.getCommander();
					EVRUser user = (EVRUser)getMaster().m_users.get(commander.toLowerCase());
					user.setVictoryPts(user.getVictoryPts() + vps);
					try{
						sbuf.append(user.getUserName() + " receives " + vps + " VPs from downloaded RUs...\n");
					}catch(Exception e){
						System.out.println("ERROR adding " + vps + " points to " + user.getUserName());
						System.out.println(e.getMessage());
					}
				}
			}
		}
		System.out.println();
    }

}
