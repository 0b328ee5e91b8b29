/*
 * Stores one fleet's state as a serializable record: its units in a Vector, its identity, orders,
 * position, speed, status flags and two spare integer amounts. Every setter, and deleteUnit,
 * stores its value and then calls update, which stamps m_lastModified with the current time.
 * getDate thus reports the last change made through those methods. addUnit, and changes made
 * through the objects that the getters return, do not move that stamp.
 */
package evr2;

import java.awt.Point;
import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class EVRFleet implements Serializable {
    // Units
    private Vector m_units = new Vector();
    
    // Fleet Info
    private String m_allegience = "";
    private String m_commander = "";
    private String m_id = "";
    private String m_name = "";
/**
 * Starts on the patrol order code "1".
 */
private String m_orders = EVRConstants.O_PATROL;
private Point m_location = new Point();
/**
 * Double coordinates kept apart from m_location. setLocation and setLocationX/Y each change only
 * their own fields, so the two stay in step only if callers set both.
 */
private double m_locationX = 0;
private double m_locationY  = 0;
private Point m_destination = new Point();
private int m_currentSpeed = 0;

private boolean m_detected = false;
private boolean m_transit = false;
private boolean m_grav = false;
private boolean m_outOfRange = false;

private Date m_lastModified = new Date();

private int m_specialAmt = 0;
private int m_specialAmt2 = 0;

public EVRFleet() {
    // This is string concatenation, not addition. The millisecond time is followed by a random
    // whole number from 0 to 9999, so a time of 1000 and a draw of 42 give "100042".
    m_id = "" + new Date().getTime() + (int)(Math.random()*10000);
    update();
}

public void addUnit(EVRUnit u) {
    // contains uses equals, so a unit already in the list is not added again, yet its parent is
    // still set to this fleet. No timestamp update happens here.
    if(!m_units.contains(u)) {
        m_units.addElement(u);
    }
    u.setParent(this);
}

public void deleteUnit(EVRUnit u) {
    // Vector.remove drops only the first element equal to u.
    m_units.remove(u);
    this.update();
}

public String getAllegience() {
    return m_allegience;
}

public String getCommander() {
    return m_commander;
}

public int getCurrentSpeed() {
    return m_currentSpeed;
}

public Date getDate() {
    return m_lastModified;
}

public Point getDestination() {
    return m_destination;
}

public String getID() {
    return m_id;
}

public Point getLocation() {
    return m_location;
}

public double getLocationX() {
	return m_locationX;
}

public double getLocationY() {
	return m_locationY;
}

public String getName() {
    return m_name;
}

public String getOrders() {
    return m_orders;
}

public int getSpecialAmt() {
    return m_specialAmt;
}

public int getSpecialAmt2() {
    return m_specialAmt2;
}

/**
 * Returns the live Vector, so additions made on it bypass addUnit's duplicate check and parent
 * link. They also leave the date unchanged.
 */
public Vector getUnits() {
    return m_units;
}

public boolean isDetected() {
    return m_detected;
}

public boolean isGrav() {
    return m_grav;
}

public boolean isInTransit() {
    return m_transit;
}

public boolean isOutOfRange() {
    return m_outOfRange;
}

public void setAllegience(String allegience) {
    this.m_allegience = allegience;
    this.update();
}

public void setCommander(String commander) {
    this.m_commander = commander;
    this.update();
}

public void setCurrentSpeed(int speed) {
    this.m_currentSpeed = speed;
    this.update();
}

public void setDestination(Point pt) {
    // Keeps the caller's Point object itself, so later changes to that Point move this fleet's
    // destination without calling update.
    this.m_destination = pt;
    this.update();
}

public void setDetected(boolean detected) {
    this.m_detected = detected;
    this.update();
}

public void setGrav(boolean grav) {
    this.m_grav = grav;
    this.update();
}

public void setID(String id) {
    this.m_id = id;
    this.update();
}

public void setLocation(Point pt) {
    this.m_location = pt;
    this.update();
}

public void setLocationX(double x) {
	this.m_locationX = x;
	this.update();
}

public void setLocationY(double y) {
	this.m_locationY = y;
	this.update();
}

public void setName(String name) {
    this.m_name = name;
    this.update();
}

public void setOrders(String orders) {
    this.m_orders = orders;
    this.update();
}

public void setOutOfRange(boolean range) {
    this.m_outOfRange = range;
    this.update();
}

public void setSpecialAmt(int special) {
    this.m_specialAmt = special;
    this.update();
}

public void setSpecialAmt2(int special) {
    this.m_specialAmt2 = special;
    this.update();
}

public void setTransit(boolean transit) {
    this.m_transit = transit;
    this.update();
}

public void setUnits(Vector units) {
    // Replaces the list wholesale. Unlike addUnit, this does not set the new units' parents.
    this.m_units = units;
    this.update();
}

public String toString() {
    // If the fleet is permanent, then print without the PERMANENT_FLAG marker
    if(m_name.startsWith(EVRConstants.PERMANENT_FLAG)) {
        // For example, a name of "PERM:Home" prints as "Home", while names without the flag print
        // unchanged.
        return m_name.substring(EVRConstants.PERMANENT_FLAG.length());
    }
    return m_name;
}

public void update() {
    m_lastModified = new Date();
}

}
