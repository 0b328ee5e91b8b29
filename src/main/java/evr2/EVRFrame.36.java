package evr2;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;

/**
 * Main window, registered as the listener for its own controls. Its write methods post one record
 * each to a server script under cgi-bin and retry until the server answers "done".
 */
public class EVRFrame extends JFrame implements ActionListener, TreeModelListener, TreeSelectionListener, MouseMotionListener, MouseListener, KeyListener, ChangeListener, ItemListener, ListSelectionListener {
    private String m_appPath;
    /**
     * Empty until a turn is set; it is used only to build the log file names.
     */
    private String m_turn = "";
    protected JTextField fldStatus;
    protected boolean m_standalone = false;
    protected String m_appURL;

    /**
     * Posts one fleet record. It returns on "done" and throws after 11 failed attempts.
     */
    private void writeFleet(EVRFleet fleet, String comment) throws Exception {
        // In standalone mode nothing is sent and no exception is raised, so the caller sees the
        // same quiet return as a success.
        if (m_standalone) return;
        System.out.println("Attempting to write fleet " + fleet.getName() + "...");
        int retrycounter = 0;
        // The counter runs from 0 to 10, so there are at most 11 attempts, made back to back with
        // no pause. The 11th failure pushes it to 11 and throws instead of looping.
        while (retrycounter <= 10) {
            try {
                // The string is rebuilt on every attempt, so a change to the fleet between
                // attempts goes into the next POST.
                String fltString = constructFleetString(fleet, comment);
                // m_appURL must end with "/", because the script path is appended with no
                // separator.
                URL url = new URL(m_appURL + "cgi-bin/writefleet.pl");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("POST");  // POST request
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                // This keeps a repeated POST from being answered from a cache.
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type", "text/plain");
                BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
                // The payload is encoded with the platform default charset, so non-ASCII names may
                // reach the server differently from machine to machine.
                byte[] data = fltString.getBytes();
                bout.write(data);
                bout.flush();
                bout.close();
                // Opening the input stream is what sends the request, so the body must be fully
                // written and closed before this line.
                BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
                StringBuffer sbuf = new StringBuffer();
                int ch;
                while ((ch = bin.read()) != -1) {
                    // Each byte becomes one char. That is enough for the ASCII "done" check, but
                    // multi-byte replies are garbled when printed.
                    sbuf.append((char) ch);
                }
                String response;
                response = sbuf.toString();
                bin.close();
                urlConn.disconnect();
                // Success means the body is exactly "done". Trailing whitespace or a newline
                // counts as a failure, and the same payload is sent again.
                if (response.equals("done")) {
                    System.out.println(fleet.getName() + " (" + fleet.getID() + ") written to DB");
                    return;  //way out of the while loop
                }
                System.out.println(response);
                System.out.println(fleet.getName() + " (" + fleet.getID() + ") not written to DB");
                // Reaching here means the reply was not "done". The exception thrown below is
                // caught by the catch just after it, which bumps the counter again and throws its
                // own copy, so the caller still gets a single "EXCEEDED MAX RETRY" exception.
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY: " + fleet.getName() + " (" + fleet.getID() + ") was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            } catch (Exception e) {
                System.out.println(fleet.getName() + " (" + fleet.getID() + ") not written to DB");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY: " + fleet.getName() + " (" + fleet.getID() + ") was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            }
        }
    }

    /**
     * This runs even in standalone mode, unlike the server writes, and it overwrites any existing
     * file of the same name.
     */
    protected void writeMovementLog(String mov) {
        System.out.println("Attempting to write movement log");
        // With m_turn "7" the path is m_appPath + "/turn7movement.log". While m_turn is still "",
        // the name is "turnmovement.log".
        File bigFile = new File(m_appPath + "/" + "turn" + m_turn + "movement.log");
        System.out.println("File=" + bigFile.toString());
        try {
            FileOutputStream fileOutStream = new FileOutputStream(bigFile);
            fileOutStream.write(mov.getBytes());
            fileOutStream.close();
            System.out.println("movements put to file");
        } catch (Exception ioe) {
            System.err.println("There was an error while trying to save the movement log file!");
            System.err.println("Attempted File Path: " + bigFile.getPath());
            System.err.println();
            ioe.printStackTrace();
            fldStatus.setText("LOG ERROR:  Contact admin@evr.example");
        }
        System.out.println("log save successful");
    }

    /**
     * Follows the same retry and standalone rules as writeFleet, against writenickname.pl.
     */
    protected void writeNickname(String faction, String nick) throws Exception {
        if (m_standalone) return;
        System.out.println("Attempting to write nickname for allegience " + faction + "...");
        int retrycounter = 0;
        while (retrycounter <= 10) {
            try {
                String paramString = constructNicknameString(faction, nick);
                URL url = new URL(m_appURL + "cgi-bin/writenickname.pl");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("POST");  // POST request
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type", "text/plain");
                BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
                byte[] data = paramString.getBytes();
                bout.write(data);
                bout.flush();
                bout.close();
                BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
                StringBuffer sbuf = new StringBuffer();
                int ch;
                while ((ch = bin.read()) != -1) {
                    sbuf.append((char) ch);
                }
                String response;
                response = sbuf.toString();
                bin.close();
                urlConn.disconnect();
                if (response.equals("done")) {
                    System.out.println("NICKNAME FOR " + faction + " WRITTEN TO DB.");
                    return;  //way out of the while loop
                }
                System.out.println(response);
                // A reply other than "done", such as a refused duplicate, is retried with the
                // identical payload up to the same 11-attempt limit.
                System.out.println("NICKNAME FOR " + faction + " NOT WRITTEN! CHECK FOR DUP!");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY:  NICKNAME FOR " + faction + " was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            } catch (Exception e) {
                System.out.println("NICKNAME FOR " + faction + " not written to DB");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY:  NICKNAME FOR " + faction + " was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            }
        }
    }

    /**
     * Follows the same protocol as writeNickname, against writeopinion.pl.
     */
    protected void writeOpinion(String faction, String opinion) throws Exception {
        if (m_standalone) return;
        System.out.println("Attempting to write opinion for faction " + faction + "...");
        int retrycounter = 0;
        while (retrycounter <= 10) {
            try {
                String paramString = constructOpinionString(faction, opinion);
                URL url = new URL(m_appURL + "cgi-bin/writeopinion.pl");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("POST");  // POST request
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type", "text/plain");
                BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
                byte[] data = paramString.getBytes();
                bout.write(data);
                bout.flush();
                bout.close();
                BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
                StringBuffer sbuf = new StringBuffer();
                int ch;
                while ((ch = bin.read()) != -1) {
                    sbuf.append((char) ch);
                }
                String response;
                response = sbuf.toString();
                bin.close();
                urlConn.disconnect();
                if (response.equals("done")) {
                    System.out.println("OPINION FOR " + faction + " WRITTEN TO DB.");
                    return;  //way out of the while loop
                }
                System.out.println(response);
                System.out.println("OPINION FOR " + faction + " NOT WRITTEN! CHECK FOR DUP!");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY:  OPINION FOR " + faction + " was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            } catch (Exception e) {
                System.out.println("OPINION FOR " + faction + " not written to DB");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY:  OPINION FOR " + faction + " was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            }
        }
    }

    /**
     * Follows the same protocol as writeNickname. The record carries both factions and the
     * relation.
     */
    protected void writePolitics(String faction1, String faction2, String relation) throws Exception {
        if (m_standalone) return;
        // Only faction1 is named in this method's log lines and exception messages.
        System.out.println("Attempting to write politics for allegience " + faction1 + "...");
        int retrycounter = 0;
        while (retrycounter <= 10) {
            try {
                String paramString = constructPoliticsString(faction1, faction2, relation);
                URL url = new URL(m_appURL + "cgi-bin/writepolitics.pl");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("POST");  // POST request
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type", "text/plain");
                BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
                byte[] data = paramString.getBytes();
                bout.write(data);
                bout.flush();
                bout.close();
                BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
                StringBuffer sbuf = new StringBuffer();
                int ch;
                while ((ch = bin.read()) != -1) {
                    sbuf.append((char) ch);
                }
                String response;
                response = sbuf.toString();
                bin.close();
                urlConn.disconnect();
                if (response.equals("done")) {
                    System.out.println("POLITICS FOR " + faction1 + " WRITTEN TO DB.");
                    return;  //way out of the while loop
                }
                System.out.println(response);
                System.out.println("POLITICS FOR " + faction1 + " NOT WRITTEN! CHECK FOR DUP!");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY:  POLITICS FOR " + faction1 + " was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            } catch (Exception e) {
                System.out.println("POLITICS FOR " + faction1 + " not written to DB");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY:  POLITICS FOR " + faction1 + " was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            }
        }
    }

    /**
     * Follows the same rules as writeMovementLog: it runs in standalone mode and overwrites the
     * file. With m_turn "7" the file is "turn7reinforcement.log".
     */
    protected void writeReinforcementLog(String mov) {
        System.out.println("Attempting to write reinf log");
        File bigFile = new File(m_appPath + "/" + "turn" + m_turn + "reinforcement.log");
        System.out.println("File=" + bigFile.toString());
        try {
            FileOutputStream fileOutStream = new FileOutputStream(bigFile);
            fileOutStream.write(mov.getBytes());
            fileOutStream.close();
            System.out.println("reinforcements put to file");
        } catch (Exception ioe) {
            System.err.println("There was an error while trying to save the reinforcement log file!");
            System.err.println("Attempted File Path: " + bigFile.getPath());
            System.err.println();
            ioe.printStackTrace();
            fldStatus.setText("LOG ERROR:  Contact admin@evr.example");
        }
        System.out.println("log save successful");
    }

    /**
     * route is passed whole to constructRouteString. The retry and standalone rules match
     * writeFleet.
     */
    protected void writeRoute(String fleetid, java.util.Vector route) throws Exception {
        if (m_standalone) return;
        System.out.println("Attempting to write route for fleetid " + fleetid + "...");
        int retrycounter = 0;
        while (retrycounter <= 10) {
            try {
                String paramString = constructRouteString(fleetid, route);
                URL url = new URL(m_appURL + "cgi-bin/writeroute.pl");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("POST");  // POST request
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type", "text/plain");
                BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
                byte[] data = paramString.getBytes();
                bout.write(data);
                bout.flush();
                bout.close();
                BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
                StringBuffer sbuf = new StringBuffer();
                int ch;
                while ((ch = bin.read()) != -1) {
                    sbuf.append((char) ch);
                }
                String response;
                response = sbuf.toString();
                bin.close();
                urlConn.disconnect();
                if (response.equals("done")) {
                    System.out.println("ROUTE FOR " + fleetid + " WRITTEN TO DB.");
                    return;  //way out of the while loop
                }
                System.out.println(response);
                System.out.println("ROUTE FOR " + fleetid + " NOT WRITTEN! CHECK FOR DUP!");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY:  ROUTE FOR " + fleetid + " was not successfully saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            } catch (Exception e) {
                System.out.println("ROUTE FOR " + fleetid + " not written to DB");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY:  ROUTE FOR " + fleetid + " was not successfully saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            }
        }
    }

    /**
     * Follows the same retry and standalone rules as writeFleet. Failures are logged by user name
     * only.
     */
    protected void writeUser(EVRUser user, String comment) throws Exception {
        if (m_standalone) return;
        System.out.println("Attempting to write user " + user.getUserName() + "...");
        int retrycounter = 0;
        while (retrycounter <= 10) {
            try {
                String paramString = constructUserString(user, comment);
                URL url = new URL(m_appURL + "cgi-bin/writeuser.pl");
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setRequestMethod("POST");  // POST request
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type", "text/plain");
                BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
                byte[] data = paramString.getBytes();
                bout.write(data);
                bout.flush();
                bout.close();
                BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
                StringBuffer sbuf = new StringBuffer();
                int ch;
                while ((ch = bin.read()) != -1) {
                    sbuf.append((char) ch);
                }
                String response;
                response = sbuf.toString();
                bin.close();
                urlConn.disconnect();
                if (response.equals("done")) {
                    System.out.println("USER: " + user.getUserName() + " WRITTEN TO DB.");
                    return;  //way out of the while loop
                }
                System.out.println(response);
                System.out.println("USER: " + user.getUserName() + " NOT WRITTEN! CHECK FOR DUP!");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY: " + user.getUserName() + " was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            } catch (Exception e) {
                System.out.println(user.getUserName() + " not written to DB");
                if (++retrycounter > 10) { //already done? return from everything
                    throw new Exception("EXCEEDED MAX RETRY: " + user.getUserName() + " was not successful saved!  If this continues, contact admin@evr.example");
                }
                System.out.println("retry...");
            }
        }
    }

    private void startSession() {}
}
