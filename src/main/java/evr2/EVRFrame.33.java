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
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Frame that implements all necessary listener interfaces.
 */
public class EVRFrame extends JFrame
	implements ActionListener, TreeModelListener, TreeSelectionListener,
				MouseMotionListener, MouseListener, KeyListener, ChangeListener, ItemListener, ListSelectionListener{

	protected Object m_selectedBattleObject;
	/**
	 * Users are looked up by the lower-cased commander name (see stepThroughProbeKill).
	 */
	protected Hashtable m_users = new Hashtable();

	private Vector m_attackers;
	private Vector m_defenders;
	private Vector m_attackerlosses;
	private Vector m_defenderlosses;
	
	/**
	 * Current step of the active battle action. Each stepThrough method reads it on every NEXT and
	 * either advances it or runs the action. The initial empty value matches no branch, so a call
	 * before a step is set does nothing.
	 */
	private String m_battleActionStep = "";
	private javax.swing.JTextArea bInstructions;

	/**
	 * Two steps. PLAYER stores the selected fleets and units as whole objects in m_attackers. WHAT
	 * RELATION then runs the change with that list. Tree nodes whose user object is neither a
	 * fleet nor a unit are skipped.
	 */
	private void stepThroughChangePolitics() {

		if (m_battleActionStep.equals("PLAYER")) {
			m_attackers = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					m_attackers.addElement(fleet);
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					m_attackers.addElement(unit);
				}
			}
			bInstructions.setText("Change to What?");
			m_battleActionStep = "WHAT RELATION";
		} else if (m_battleActionStep.equals("WHAT RELATION")) {
			this.performChangePolitics();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Two steps, ATTACKER then DEFENDER. A selected fleet is never stored itself. It is expanded
	 * into its units plus each unit's craft, one level deep, keeping only those with strikeFactor
	 * > 0. For example, a fleet of one unit carrying two craft, all with positive strikeFactor,
	 * gives three attackers.
	 */
	private void stepThroughDepotAttack() {

		if (m_battleActionStep.equals("ATTACKER")) {
			m_attackers = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					Enumeration enumeration = fleet.getUnits().elements();
					while (enumeration.hasMoreElements()) {
						EVRUnit u = (EVRUnit) enumeration.nextElement();
						EVRSpecs specs = getSpec(u.getType());
						if (specs.strikeFactor > 0)
							m_attackers.addElement(u);
						Enumeration craftEnum = u.getCraft().elements();
						while (craftEnum.hasMoreElements()) {
							EVRUnit c = (EVRUnit) craftEnum.nextElement();
							EVRSpecs craftSpecs = getSpec(c.getType());
							if (craftSpecs.strikeFactor > 0)
								m_attackers.addElement(c);
						}
					}
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					EVRSpecs specs = getSpec(unit.getType());
					if (specs.strikeFactor > 0)
						m_attackers.addElement(unit);
					Enumeration craftEnum = unit.getCraft().elements();
					while (craftEnum.hasMoreElements()) {
						EVRUnit c = (EVRUnit) craftEnum.nextElement();
						EVRSpecs craftSpecs = getSpec(c.getType());
						if (craftSpecs.strikeFactor > 0)
							m_attackers.addElement(c);
					}
				}
			}
			bInstructions.setText("Select the defending DEPOTs then hit NEXT...\n");
			m_battleActionStep = "DEFENDER";
		} else if (m_battleActionStep.equals("DEFENDER")) {
			// Defenders are only units of type DEPOT. For a fleet, only its direct units are
			// checked, not their craft.
			m_defenders = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					Enumeration enumeration = fleet.getUnits().elements();
					while (enumeration.hasMoreElements()) {
						EVRUnit u = (EVRUnit) enumeration.nextElement();
						if (u.getType().equals("DEPOT"))
							m_defenders.addElement(u);
					}
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					if (unit.getType().equals("DEPOT"))
						m_defenders.addElement(unit);
				}
			}
			// The action runs on the collected lists before the battle panel is shown and the tree
			// nodes are rebuilt.
			performDepotAttack();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Four NEXT presses in fixed order: ATTACKER, ATTACKERLOSSES, DEFENDER, DEFENDERLOSSES. The
	 * losses run only on the fourth. Fleets and units are stored as selected, without expansion.
	 */
	private void stepThroughDoLosses() {

		if (m_battleActionStep.equals("ATTACKER")) {
			m_attackers = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					m_attackers.addElement(fleet);
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					m_attackers.addElement(unit);
				}
			}
			bInstructions.setText("Select the attackers losses");
			m_battleActionStep = "ATTACKERLOSSES";

		} else if (m_battleActionStep.equals("ATTACKERLOSSES")) {
			m_attackerlosses = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					m_attackerlosses.addElement(fleet);
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					m_attackerlosses.addElement(unit);
				}
			}
			bInstructions.setText("Select the defending forces");
			m_battleActionStep = "DEFENDER";

		} else if (m_battleActionStep.equals("DEFENDER")) {
			m_defenders = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					m_defenders.addElement(fleet);
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					m_defenders.addElement(unit);
				}
			}
			bInstructions.setText("Select the defenders losses");
			m_battleActionStep = "DEFENDERLOSSES";
			
		} else if (m_battleActionStep.equals("DEFENDERLOSSES")) {
			m_defenderlosses = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					m_defenderlosses.addElement(fleet);
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					m_defenderlosses.addElement(unit);
				}
			}
			performDoLosses();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Three steps: TARGET, ION, NUM. The chosen target is kept in m_attackers and the firing IONs
	 * in m_defenders. The close flag is used only in the final step.
	 */
	private void stepThroughFireIon(boolean close) {

		if (m_battleActionStep.equals("TARGET")) {
			m_attackers = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			// More than one selection leaves the step at TARGET so the user can pick again. An
			// empty selection passes and advances with no target.
			if (nodes.length > 1) {
				bInstructions.setText("You can only pick one target.\nPlease try again.\n");
				return;
			}
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					EVRSpecs specs = getSpec(unit.getType());
					// Any unit with a nonzero hangarRating is refused, as is any selected fleet.
					// In both cases the step stays at TARGET.
					if (specs.hangarRating != 0) {
						bInstructions.setText("Must select a cap ship\nPlease try again\n");
						return;
					}
					m_attackers.addElement(unit);
				} else {
					bInstructions.setText("Must select a cap ship\nPlease try again\n");
					return;
				}
			}
			bInstructions.setText("Select all firing IONs then hit NEXT...\n");
			m_battleActionStep = "ION";
			
		} else if (m_battleActionStep.equals("ION")) {
			m_defenders = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					// Only fleets whose determineFleetType is 0 are searched. The IONs are taken
					// from the craft of their PLNT units.
					if (determineFleetType(fleet) == 0) {
						Enumeration enumeration = fleet.getUnits().elements();
						while (enumeration.hasMoreElements()) {
							EVRUnit u = (EVRUnit) enumeration.nextElement();
							if (u.getType().equals("PLNT")) {
								Enumeration craftenum = u.getCraft().elements();
								while (craftenum.hasMoreElements()) {
									EVRUnit c = (EVRUnit) craftenum.nextElement();
									if (c.getType().equals("ION"))
										m_defenders.addElement(c);
								}
							}
						}
					}
				} else if (object instanceof EVRUnit) {
					// A selected PLNT contributes its ION craft, and a selected ION unit is taken
					// directly. Any other unit type is ignored.
					EVRUnit unit = (EVRUnit) object;
					if (unit.getType().equals("PLNT")) {
						Enumeration craftenum = unit.getCraft().elements();
						while (craftenum.hasMoreElements()) {
							EVRUnit c = (EVRUnit) craftenum.nextElement();
							if (c.getType().equals("ION"))
								m_defenders.addElement(c);
						}
					} else if (unit.getType().equals("ION"))
						m_defenders.addElement(unit);
				}
			}
			bInstructions.setText("Select the # of IONs participating and hit NEXT");
			m_battleActionStep = "NUM";

		} else if (m_battleActionStep.equals("NUM")) {
			performFireIon(close);
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Two steps. Attacker and defender selections are stored as whole fleets or units, and the
	 * initiative is resolved on the second NEXT.
	 */
	private void stepThroughInitiative() {

		if (m_battleActionStep.equals("ATTACKER")) {
			m_attackers = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					m_attackers.addElement(fleet);
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					m_attackers.addElement(unit);
				}
			}
			bInstructions.setText("Select the defending forces");
			m_battleActionStep = "DEFENDER";
			
		} else if (m_battleActionStep.equals("DEFENDER")) {
			m_defenders = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					m_defenders.addElement(fleet);
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					m_defenders.addElement(unit);
				}
			}
			performInitiative();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Two steps. Selected fleets are expanded into units and their craft, and only those able to
	 * attack are kept.
	 */
	private void stepThroughIonAttack() {

		if (m_battleActionStep.equals("ATTACKER")) {
			m_attackers = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					Enumeration enumeration = fleet.getUnits().elements();
					while (enumeration.hasMoreElements()) {
						EVRUnit u = (EVRUnit) enumeration.nextElement();
						EVRSpecs specs = getSpec(u.getType());
						// A unit with hangar capacity qualifies on strikeFactor. Any other unit
						// qualifies on bombardmentFactor.
						if (specs.hangarRating > 0) {
							if (specs.strikeFactor > 0)
								m_attackers.addElement(u);
						} else if (specs.bombardmentFactor > 0)
							m_attackers.addElement(u);
						Enumeration craftEnum = u.getCraft().elements();
						while (craftEnum.hasMoreElements()) {
							EVRUnit c = (EVRUnit) craftEnum.nextElement();
							EVRSpecs craftSpecs = getSpec(c.getType());
							if (craftSpecs.hangarRating > 0) {
								if (craftSpecs.strikeFactor > 0)
									m_attackers.addElement(c);
							} else if (craftSpecs.bombardmentFactor > 0)
								m_attackers.addElement(c);
						}
					}
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					EVRSpecs specs = getSpec(unit.getType());
					if (specs.strikeFactor > 0)
						m_attackers.addElement(unit);
					Enumeration craftEnum = unit.getCraft().elements();
					while (craftEnum.hasMoreElements()) {
						EVRUnit c = (EVRUnit) craftEnum.nextElement();
						EVRSpecs craftSpecs = getSpec(c.getType());
						if (craftSpecs.hangarRating > 0) {
							if (craftSpecs.strikeFactor > 0)
								m_attackers.addElement(c);
						} else if (craftSpecs.bombardmentFactor > 0)
							m_attackers.addElement(c);
					}
				}
			}
			bInstructions.setText("Select all defensive units then hit NEXT...\n");
			m_battleActionStep = "DEFENDER";
			
		} else if (m_battleActionStep.equals("DEFENDER")) {
			m_defenders = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					// Only fleets of type 6 or 0 contribute defenders. From them, ARMY and PLNT
					// units are taken, plus the PSHLD, RFNRY and ION craft of each PLNT.
					if (determineFleetType(fleet) == 6 || determineFleetType(fleet) == 0) {
						Enumeration enumeration = fleet.getUnits().elements();
						while (enumeration.hasMoreElements()) {
							EVRUnit u = (EVRUnit) enumeration.nextElement();
							if (u.getType().equals("ARMY") || u.getType().equals("PLNT")) {
								m_defenders.addElement(u);
								if (u.getType().equals("PLNT")) {
									Enumeration craftenum = u.getCraft().elements();
									while (craftenum.hasMoreElements()) {
										EVRUnit c = (EVRUnit) craftenum.nextElement();
										if (c.getType().equals("PSHLD") || c.getType().equals("RFNRY")
												|| c.getType().equals("ION"))
											m_defenders.addElement(c);
									}
								}
							}
						}
					}
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					if (unit.getType().equals("ARMY") || unit.getType().equals("PLNT") || unit.getType().equals("PSHLD")
							|| unit.getType().equals("RFNRY") || unit.getType().equals("ION")) {
						m_defenders.addElement(unit);
						// Selecting a PLNT also adds its PSHLD, RFNRY and ION craft. Selecting one
						// of those craft as well adds it a second time, since the Vector keeps
						// duplicates.
						if (unit.getType().equals("PLNT")) {
							Enumeration craftenum = unit.getCraft().elements();
							while (craftenum.hasMoreElements()) {
								EVRUnit c = (EVRUnit) craftenum.nextElement();
								if (c.getType().equals("PSHLD") || c.getType().equals("RFNRY")
										|| c.getType().equals("ION"))
									m_defenders.addElement(c);
							}
						}
					}
				}
			}
			performIonAttack();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * Two steps. Both sides use the same filter.
	 */
	private void stepThroughPlunder() {

		if (m_battleActionStep.equals("ATTACKER")) {
			m_attackers = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					Enumeration enumeration = fleet.getUnits().elements();
					while (enumeration.hasMoreElements()) {
						EVRUnit u = (EVRUnit) enumeration.nextElement();
						EVRSpecs specs = getSpec(u.getType());
						// Only units with cargo capacity and no hangar capacity take part. Their
						// craft are not inspected.
						if (specs.cargoCapacity > 0 && specs.hangarCapacity == 0)
							m_attackers.addElement(u);
					}
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					EVRSpecs specs = getSpec(unit.getType());
					if (specs.cargoCapacity > 0 && specs.hangarCapacity == 0)
						m_attackers.addElement(unit);
				}
			}
			bInstructions.setText("Select all defensive units then hit NEXT...\n");
			m_battleActionStep = "DEFENDER";

		} else if (m_battleActionStep.equals("DEFENDER")) {
			m_defenders = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					Enumeration enumeration = fleet.getUnits().elements();
					while (enumeration.hasMoreElements()) {
						EVRUnit u = (EVRUnit) enumeration.nextElement();
						EVRSpecs specs = getSpec(u.getType());
						if (specs.cargoCapacity > 0 && specs.hangarCapacity == 0)
							m_defenders.addElement(u);
					}
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					EVRSpecs specs = getSpec(unit.getType());
					if (specs.cargoCapacity > 0 && specs.hangarCapacity == 0)
						m_defenders.addElement(unit);
				}
			}
			performPlunder();
			showBattlePanel();
			createNodes();
		}
	}

	/**
	 * ATTACKER records the user commanding the highlighted object rather than any units. DEFENDER
	 * then collects the probes to remove.
	 */
	private void stepThroughProbeKill() {

		if (m_battleActionStep.equals("ATTACKER")) {
			m_attackers = new Vector();
			// This step uses the single m_selectedBattleObject, not the multi-selection used
			// elsewhere.
			if (m_selectedBattleObject instanceof EVRFleet) {
				EVRFleet fleet = (EVRFleet) m_selectedBattleObject;
				// The key is lower-cased to match how m_users is keyed. An unknown commander makes
				// Hashtable.get return null, and that null is added to the list.
				EVRUser usr = (EVRUser) m_users.get(fleet.getCommander().toLowerCase());
				m_attackers.addElement(usr);
			} else if (m_selectedBattleObject instanceof EVRUnit) {
				EVRUnit u = (EVRUnit) m_selectedBattleObject;
				EVRFleet fleet = u.getFleet();
				EVRUser usr = (EVRUser) m_users.get(fleet.getCommander().toLowerCase());
				m_attackers.addElement(usr);
			}
			bInstructions.setText("Select the probe(s) then hit NEXT...\n");
			m_battleActionStep = "DEFENDER";

		} else if (m_battleActionStep.equals("DEFENDER")) {
			m_defenders = new Vector();
			Object[] nodes = getSelectedBattleObjects();
			for (int s = 0; s < nodes.length; s++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes[s];
				Object object = node.getUserObject();
				if (object instanceof EVRFleet) {
					EVRFleet fleet = (EVRFleet) object;
					Enumeration enumeration = fleet.getUnits().elements();
					while (enumeration.hasMoreElements()) {
						EVRUnit u = (EVRUnit) enumeration.nextElement();
						// From a fleet, every PROB unit is taken.
						if (u.getType().equals("PROB"))
							m_defenders.addElement(u);
					}
				} else if (object instanceof EVRUnit) {
					EVRUnit unit = (EVRUnit) object;
					// A directly selected PROB counts only when it is not onboard.
					if (!unit.isOnboard() && unit.getType().equals("PROB"))
						m_defenders.addElement(unit);
				}
			}
			performProbeKill();
			showBattlePanel();
			createNodes();
		}
	}

}
