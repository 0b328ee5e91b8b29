/*
 * Shows a fixed-layout Swing window for reading and posting to faction message boards kept by CGI
 * scripts on the server at m_appURL. The user picks a faction in the combo box. A PRIV, ALLY or
 * PUB button then builds the board name in m_mb from that faction plus a suffix, and decides which
 * buttons are enabled. Every server call (read, write, delete) sends m_mb as its faction
 * parameter, so until a board button is pressed those calls send an empty faction value. Outgoing
 * text escapes & and = as ((AND)) and ((EQUALS)), and populateMessageBoard reverses that through
 * replaceString.
 */
package evr2;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Acts as its own listener for the combo box and every button; actionPerformed tells them apart by
 * event source.
 */
public class EVRMessageBoard extends JFrame implements ActionListener {
   private JLabel lblConsole;
   private JLabel lblCurrentMb;
   private JComboBox cbFaction;
   private static final String ALL = "complete";
   private JButton btnFaction, btnAlliance, btnPublic;
   private JTextArea txtBoard;
   private JScrollPane pnBoard;
   private JTextArea txtMessage;
   private JScrollPane pnMessage;
   private JButton btnRefresh, btnClose, btnPost, btnClear;
   /**
    * The user's faction name. The value "Admin" lifts the membership check on private boards and
    * enables clearing on any alliance or public board.
    */
   private String m_allegience;
   private String m_user;
   /**
    * Base address that is joined directly to "cgi-bin/..." paths, so it needs a trailing slash.
    */
   private String m_appURL;
   /**
    * Current board name: a faction plus "PRV", "ALL" or "PUB". It stays empty until a board button
    * is pressed.
    */
   private String m_mb = "";
   /**
    * Faction names in the same order as the combo box items; the selected combo index is looked up
    * here, so both vectors must line up.
    */
   private Vector m_factions;
   /**
    * Factions whose alliance board this user may open; checked with contains.
    */
   private Vector m_alliances;

   /**
    * Only sets the title; no components or other fields are set up here.
    */
   public EVRMessageBoard(String title) {
      super(title);
   }

   /**
    * Builds the whole window. factionItems are what the combo box shows, and factionNames must
    * hold the matching faction name at each index.
    */
   public EVRMessageBoard(Vector factionItems, Vector factionNames, Vector allianceNames,
      String allegience, String user, String appURL) {
      m_allegience = allegience;
      m_user = user;
      m_appURL = appURL;
      m_factions = factionNames; 
      m_alliances = allianceNames; 
      setTitle("EVR - Message Center");
      setResizable(false);
      this.getRootPane().putClientProperty("defeatSystemEventQueueCheck", Boolean.TRUE);

      Font myFont = new Font("SansSerif", Font.PLAIN, 11);
      Font myLittleFont = new Font("SansSerif", Font.PLAIN, 8);
      Font myBoldFont = new Font("Arial Bold", Font.BOLD, 11);

      // Absolute positioning: every component below is placed with setBounds inside the 500 by 440
      // lblConsole label.
      getContentPane().setLayout(null);

      lblConsole = new JLabel("");
         lblConsole.setPreferredSize(new Dimension(500,440));
         lblConsole.setBounds(0,0,500,440);
         lblConsole.setLayout(null);
         getContentPane().add(lblConsole);
         
      JLabel lblFaction = new JLabel("Choose a faction then which MB you would like to enter");
         lblFaction.setBounds(10,5,290,15);
         lblFaction.setLayout(null);
         lblFaction.setFont(myFont);
         lblConsole.add(lblFaction);

      lblCurrentMb = new JLabel("Current MB: " + m_mb);
         lblCurrentMb.setBounds(305,5,195,15);
         lblCurrentMb.setLayout(null);
         lblCurrentMb.setFont(myFont);
         lblConsole.add(lblCurrentMb);

      cbFaction = new JComboBox(factionItems); 
         cbFaction.setBounds(10, 20,290,20);
         cbFaction.setFont(myFont);
         cbFaction.setUI(new EVRMetalComboBoxUI());
         // The width passed is 290, taken from the setBounds call above; calling getWidth before
         // setBounds would pass 0.
         cbFaction.setRenderer(new EVRComboBoxCellRenderer(cbFaction.getWidth()));
         // Picking a faction also fires actionPerformed, but no branch matches the combo box. It
         // only rewrites the current-board label, and m_mb keeps its old value until a board
         // button is pressed.
         cbFaction.addActionListener(this);
         lblConsole.add(cbFaction);

      btnFaction = new JButton("PRIV");
         btnFaction.setBounds(305, 20,60,20);
         btnFaction.addActionListener(this);
         btnFaction.setFont(myLittleFont);
         lblConsole.add(btnFaction);

      btnAlliance = new JButton("ALLY");
         btnAlliance.setBounds(370, 20,60,20);
         btnAlliance.addActionListener(this);
         btnAlliance.setFont(myLittleFont);
         lblConsole.add(btnAlliance);

      btnPublic = new JButton("PUB");
         btnPublic.setBounds(435, 20,60,20);
         btnPublic.addActionListener(this);
         btnPublic.setFont(myLittleFont);
         lblConsole.add(btnPublic);

      txtBoard = new JTextArea();
         txtBoard.setFont(myFont);
         txtBoard.setLineWrap(true);
         txtBoard.setWrapStyleWord(true);
         txtBoard.setMargin(new Insets(0, 5, 0, 5));
         txtBoard.setEditable(false);
         // The board starts out showing the rules for all three board types.
         txtBoard.setText(getInstructions());

      pnBoard = new JScrollPane(txtBoard);
        pnBoard.setBounds(5,45,490,270);
        lblConsole.add(pnBoard);

      txtMessage = new JTextArea();
         txtMessage.setFont(myFont);
         txtMessage.setLineWrap(true);
         txtMessage.setWrapStyleWord(true);
         txtMessage.setMargin(new Insets(0, 5, 0, 5));

      pnMessage = new JScrollPane(txtMessage);
        pnMessage.setBounds(5,315,490,100);
        lblConsole.add(pnMessage);

      btnClose = new JButton("Close");
         btnClose.setBounds(20, 415,100,15);
         btnClose.addActionListener(this);
         btnClose.setFont(myFont);
         lblConsole.add(btnClose);

      btnPost = new JButton("Post Msg");
         btnPost.setBounds(140, 415,100,15);
         btnPost.addActionListener(this);
         btnPost.setFont(myFont);
         lblConsole.add(btnPost);

      btnRefresh = new JButton("Refresh");
         btnRefresh.setBounds(260, 415,100,15);
         btnRefresh.addActionListener(this);
         btnRefresh.setFont(myFont);
         lblConsole.add(btnRefresh);

      btnClear = new JButton("CLEAR ENTIRE BOARD!");
         btnClear.setBounds(380, 415,100,15);
         btnClear.addActionListener(this);
         btnClear.setFont(myFont);
         lblConsole.add(btnClear);

      // Preselects the user's own faction; indexOf gives -1 when the name is absent, which leaves
      // the combo box with no selection.
      int index = factionNames.indexOf(m_allegience);
      cbFaction.setSelectedIndex(index);
   }

   /**
    * Dispatches on the event source. Board buttons set m_mb and enable or disable Post, Refresh
    * and Clear according to access. Post, Refresh and Clear act on the current m_mb and then
    * reload the board.
    */
   public void actionPerformed(ActionEvent evt) {
      if (evt.getSource() == btnClose) {
         dispose();
      }
      else if (evt.getSource() == btnPost) {
         // Empty text is not sent, but the board is still reloaded below.
         if (txtMessage.getText().length() > 0)
            postMessage();

         // After posting to a private board, the name is rebuilt from the current combo selection
         // and access is checked again. Example: a user in faction A posts to BPRV; B differs from
         // A and A is not Admin, so the private instructions are shown again instead of the board.
         if (m_mb.endsWith("PRV")) {
            int selected = cbFaction.getSelectedIndex();
            String faction = (String) m_factions.elementAt(selected);
            m_mb = faction + "PRV";

                  if (!faction.equals(m_allegience) && !m_allegience.equals("Admin")) {
                     txtBoard.setText(getPrivateInstructions());
                     btnRefresh.setEnabled(false);
                     btnClear.setEnabled(false);
                  } else {
                     populateMessageBoard();
                     btnRefresh.setEnabled(true);
                     btnClear.setEnabled(true);
                  }

         } else {
            // Alliance and public boards are reloaded so the new post shows.
            populateMessageBoard();
         }

      }
      else if (evt.getSource() == btnRefresh) {
         populateMessageBoard();
      }
      else if (evt.getSource() == btnClear) {
         // Clearing runs first, and on success it also writes a "CLEARED BY" note; the reload then
         // shows what the server holds.
         clearMessageBoard();
         populateMessageBoard();
      }
      else if (evt.getSource() == btnFaction) {
         int selected = cbFaction.getSelectedIndex();
         String faction = (String) m_factions.elementAt(selected);
         // Example: faction "Red" gives board "RedPRV".
         m_mb = faction + "PRV";

         // Anyone may post to another faction's private board, but may not read, refresh or clear
         // it. The own faction and "Admin" (compared case-sensitively here) get full access.
         if (!faction.equals(m_allegience) && !m_allegience.equals("Admin")) {
                  txtBoard.setText(getPrivateInstructions());
                  btnPost.setEnabled(true);
                  btnRefresh.setEnabled(false);
                  btnClear.setEnabled(false);
         } else {
                  populateMessageBoard();
                  btnPost.setEnabled(true);
                  btnRefresh.setEnabled(true);
                  btnClear.setEnabled(true);
         }
      }
      else if (evt.getSource() == btnAlliance) {
         int selected = cbFaction.getSelectedIndex();
         String faction = (String) m_factions.elementAt(selected);

         // Alliance boards open only for factions listed in m_alliances. Otherwise the
         // instructions are shown, all three action buttons are disabled, and m_mb keeps its
         // previous value.
         if (m_alliances.contains(faction)) {
            m_mb = faction + "ALL";
            populateMessageBoard();
            btnPost.setEnabled(true);
            btnRefresh.setEnabled(true);

            // Everyone with access may post and refresh. Only the owning faction or an Admin,
            // compared here without regard to case, may clear.
            if (m_allegience.equals(faction) || m_allegience.equalsIgnoreCase("Admin"))
               btnClear.setEnabled(true);
            else
               btnClear.setEnabled(false);

         } else {
            txtBoard.setText(getAllianceInstructions());
            btnPost.setEnabled(false);
            btnRefresh.setEnabled(false);
            btnClear.setEnabled(false);
         }
      }
      else if (evt.getSource() == btnPublic) {
         int selected = cbFaction.getSelectedIndex();
         String faction = (String) m_factions.elementAt(selected);
         // Public boards are readable and postable by all; the same owner-or-Admin rule as for
         // alliances decides Clear.
         m_mb = faction + "PUB";
         populateMessageBoard();
         btnPost.setEnabled(true);
         btnRefresh.setEnabled(true);

            if (m_allegience.equals(faction) || m_allegience.equalsIgnoreCase("Admin"))
               btnClear.setEnabled(true);
            else
               btnClear.setEnabled(false);
      }

      // Runs after every branch, including Close after dispose.
      lblCurrentMb.setText("Current MB: " + m_mb);

   }

   /**
    * Asks deletemessageboard.pl to wipe the board named in m_mb, sending the name in the query
    * string of a GET. Errors are only printed, and the caller reloads the board either way.
    */
   private void clearMessageBoard() {
      try {
         URL url = new URL(m_appURL + "cgi-bin/deletemessageboard.pl?faction=" + m_mb);
         HttpURLConnection urlConn = (HttpURLConnection)url.openConnection ();
         urlConn.setRequestMethod("GET");
         urlConn.setDoInput(true);
         urlConn.setDoOutput(true);
         urlConn.setUseCaches(false);
         urlConn.setRequestProperty("Content-Type", "text/plain");

         // Each byte becomes one char, which reads single-byte text correctly.
         BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
         int c;
         StringBuffer sbuf = new StringBuffer();
         while ((c = bin.read()) != -1) {
            sbuf.append((char)c);
         }
         String response = sbuf.toString();
         bin.close();
         urlConn.disconnect();

        // Needs an exact match, so a reply with extra characters such as a trailing newline counts
        // as failure and no clear note is written.
        if(response.equals("done")) {
           System.out.println("MB CLEARED");
           postClearMessage();
        } else {
           System.out.println("MB NOT CLEARED!");
        }
      } catch (Exception e) {
         System.out.println(e.getMessage());
      }

   }

   private String getAllianceInstructions() {
      return "ALLIANCE -- only factions that are your ALLY can be seen here.  Any ALLY can post here, but remember Any ALLY to the faction the MB belongs to can see it, even if you are not an ally of that other faction.\n\n";

   }

   /**
    * Shown when the window opens: the private and alliance texts plus the public rule.
    */
   private String getInstructions() {
      return "PRIVATE -- only that faction can read, but anyone can post a msg there as a private message to the faction.\n\nALLIANCE -- only factions that are your ALLY can be seen here.  Any ALLY can post here, but remember Any ALLY to the faction the MB belongs to can see it, even if you are not an ally of that other faction.\n\nPUBLIC -- all can read and all can post.";
   }

   private String getPrivateInstructions() {
      return "PRIVATE -- only that faction can read, but anyone can post a msg there as a private message to the faction.\n\n";
   }

   /**
    * Fetches the board named in m_mb by POSTing "faction=<m_mb>" to getmessageboard.pl and shows
    * the reply. The text area is emptied first, so on any failure it stays blank and the error is
    * only printed.
    */
   protected void populateMessageBoard() {
      txtBoard.setText("");

      try {
         URL url = new URL(m_appURL + "cgi-bin/getmessageboard.pl");
         HttpURLConnection urlConn = (HttpURLConnection)url.openConnection ();
         urlConn.setRequestMethod("POST");
         urlConn.setDoInput(true);
         urlConn.setDoOutput(true);
         urlConn.setUseCaches(false);
         urlConn.setRequestProperty("Content-Type", "text/plain");

      String paramString = "faction=" + m_mb;

      BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
      byte[] f = paramString.getBytes();
      bout.write(f);
      bout.flush();
      bout.close();

      // readLine ends a line at \r, \n or \r\n, so the \r separators written by postMessage come
      // back as \n lines here.
      BufferedReader bsr = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
      StringBuffer sbuf = new StringBuffer();
      String line;
      while ((line = bsr.readLine()) != null) {
         sbuf.append(line + "\n");
      }
      String board = sbuf.toString();
      // Reverses the escaping done in postMessage; for example "a((AND))b((EQUALS))c" becomes
      // "a&b=c".
      board = replaceString(board, "((AND))", "&");
      board = replaceString(board, "((EQUALS))", "=");

      txtBoard.setText(board);

      bsr.close();
      urlConn.disconnect();
     } catch (Exception e) {
        System.out.println(e.getMessage());
     }
     
   }

   /**
    * Writes a header-only entry saying who cleared the board and when. It uses the same script and
    * body format as postMessage, but carries no message text.
    */
   private void postClearMessage() {
      try {
         URL url = new URL(m_appURL + "cgi-bin/writemessageboard.pl");
         HttpURLConnection urlConn = (HttpURLConnection)url.openConnection ();
         urlConn.setRequestMethod("POST");
         urlConn.setDoInput(true);
         urlConn.setDoOutput(true);
         urlConn.setUseCaches(false);
         urlConn.setRequestProperty("Content-Type", "text/plain");

         // The time is taken in the "EST" zone, matching the fixed label appended below.
         TimeZone tz = TimeZone.getTimeZone("EST");
         Locale loc = Locale.US;
         Calendar cal = Calendar.getInstance(tz, loc);
         int day = cal.get(Calendar.DAY_OF_MONTH);
         String dy;
         // Zero-pads two-digit fields: day 7 becomes "07", while day 23 stays "23".
         if (day < 10)
            dy = "0" + day;
         else
            dy = "" + day;

         // Calendar.MONTH counts from 0, so 1 is added; 0 becomes "01".
         int month = cal.get(Calendar.MONTH)+1;
         String mon;
         if (month < 10)
            mon = "0" + month;
         else
            mon = "" + month;

         int year = cal.get(Calendar.YEAR);

         int hour = cal.get(Calendar.HOUR_OF_DAY);
         String hr;
         if (hour < 10)
            hr = "0" + hour;
         else
            hr = "" + hour;

         int minutes = cal.get(Calendar.MINUTE);
         String min;
         if (minutes < 10)
            min = "0" + minutes;
         else
            min = "" + minutes;

         // Gives mm/dd/yyyy hh:mm in 24-hour form, followed by the zone label.
         String date = mon + "/" + dy + "/" + year + " " + hr + ":" + min + " EST (GMT -5:00)";

      // The body is form-shaped text with faction and msg keys. \r separates lines, and the dash
      // row sets off the header.
      String paramString = "faction=" + m_mb + "&msg=" + "CLEARED BY " + m_user + " -- " + date + ":\r----------------------------------------------------------------------------------------------------------------\r";
      txtMessage.setText("");
      BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
      // getBytes uses the platform default charset.
      byte[] f = paramString.getBytes();
      bout.write(f);
      bout.flush();
      bout.close();

        BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
        int c;
        StringBuffer sbuf = new StringBuffer();
        while ((c = bin.read()) != -1) {
           sbuf.append((char)c);
        }
        String response = sbuf.toString();
        bin.close();
        urlConn.disconnect();

        if(response.equals("done")) {
           System.out.println("MESSAGE WRITTEN TO MB");
        } else {
           System.out.println("MESSAGE NOT WRITTEN!");
        }
     } catch (Exception e) {
        System.out.println(e.getMessage());
     }
     
   }

   /**
    * Posts the text in txtMessage to the board in m_mb, preceded by a "POSTED BY" header with user
    * and time; the outcome is only printed to the console.
    */
   private void postMessage() {
      try {
         URL url = new URL(m_appURL + "cgi-bin/writemessageboard.pl");
         HttpURLConnection urlConn = (HttpURLConnection)url.openConnection ();
         urlConn.setRequestMethod("POST");
         urlConn.setDoInput(true);
         urlConn.setDoOutput(true);
         urlConn.setUseCaches(false);
         urlConn.setRequestProperty("Content-Type", "text/plain");

         TimeZone tz = TimeZone.getTimeZone("EST");
         Locale loc = Locale.US;
         Calendar cal = Calendar.getInstance(tz, loc);
         int day = cal.get(Calendar.DAY_OF_MONTH);
         String dy;
         if (day < 10)
            dy = "0" + day;
         else
            dy = "" + day;

         int month = cal.get(Calendar.MONTH)+1;
         String mon;
         if (month < 10)
            mon = "0" + month;
         else
            mon = "" + month;

         int year = cal.get(Calendar.YEAR);

         int hour = cal.get(Calendar.HOUR_OF_DAY);
         String hr;
         if (hour < 10)
            hr = "0" + hour;
         else
            hr = "" + hour;

         int minutes = cal.get(Calendar.MINUTE);
         String min;
         if (minutes < 10)
            min = "0" + minutes;
         else
            min = "" + minutes;

         String date = mon + "/" + dy + "/" + year + " " + hr + ":" + min + " EST (GMT -5:00)";

      String message = txtMessage.getText();
      // Newlines become \r, the line separator used in stored posts.
      message = replaceString(message,"\n","\r");
      // & and = are escaped so they cannot be read as separators in the faction=...&msg=... body.
      // Example: "x=1&y" becomes "x((EQUALS))1((AND))y".
      message = replaceString(message,"&","((AND))");
      message = replaceString(message,"=","((EQUALS))");
      // Each post ends with two \r, so entries are separated by a blank line.
      String paramString = "faction=" + m_mb + "&msg=" + "POSTED BY " + m_user + " -- " + date + ":\r----------------------------------------------------------------------------------------------------------------\r" + message + "\r\r";
      // The box is emptied before the network write, so the text is lost if sending fails.
      txtMessage.setText("");
      BufferedOutputStream bout = new BufferedOutputStream(urlConn.getOutputStream());
      byte[] f = paramString.getBytes();
      bout.write(f);
      bout.flush();
      bout.close();

        BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
        int c;
        StringBuffer sbuf = new StringBuffer();
        while ((c = bin.read()) != -1) {
           sbuf.append((char)c);
        }
        String response = sbuf.toString();
        bin.close();
        urlConn.disconnect();

        // The same exact "done" check as in clearMessageBoard.
        if(response.equals("done")) {
           System.out.println("MESSAGE WRITTEN TO MB");
        } else {
           System.out.println("MESSAGE NOT WRITTEN!");
        }
     } catch (Exception e) {
        System.out.println(e.getMessage());
     }


   }

   /**
    * Replaces every occurrence of oldChars, scanning left to right and resuming after each match
    * so inserted text is not rescanned. Null input, or input without oldChars, is returned
    * unchanged.
    */
   public String replaceString(String str,String oldChars,String newChars)
   {
      String myOldMessage = str;
      String myNewMessage = "";
      int theStartIndex = 0;
      int theFoundIndex = 0;

      if (myOldMessage == null || myOldMessage.indexOf(oldChars) == -1)
         return myOldMessage;

      while ((theFoundIndex = myOldMessage.indexOf(oldChars, theStartIndex)) != -1) {
         myNewMessage = myNewMessage + myOldMessage.substring(theStartIndex, theFoundIndex);
         myNewMessage = myNewMessage + newChars;
         // Example: "a&b" with "&" replaced by "((AND))". The match is at 1, so "a" is copied, the
         // replacement is added, and the scan resumes at 2; the tail "b" is appended after the
         // loop.
         theStartIndex = theFoundIndex + oldChars.length();
      }
      myNewMessage = myNewMessage + myOldMessage.substring(theStartIndex);
      return myNewMessage;
   }
}
