package evr2;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;

public class EVRFrame extends JFrame implements ActionListener, TreeModelListener,TreeSelectionListener,MouseMotionListener,MouseListener,KeyListener,ChangeListener,ItemListener,ListSelectionListener {

    private String m_appPath;
    private String m_turn="";
    private String m_version= "14";   
    
    private boolean isThisATurnEnd = false;
    
    private EVRMapPanel map;
    
    protected JTextField fldStatus;
    
    
    private JTextArea summaryArea;
    private JTextArea pSpecs;
    private JTextField tFldBackupFile;

    protected boolean m_standalone=false;
    protected Hashtable m_users = new Hashtable();
    protected Hashtable m_resources=new Hashtable();
    protected String m_appURL;
    protected Hashtable m_commands=new Hashtable();
    protected Hashtable m_nicks=new Hashtable();

private void populateSpecsArea(EVRFleet fleet) {
  
    boolean npc = (fleet.getAllegience().endsWith("N"));
 
    StringBuffer summaryText = new StringBuffer("");
    
    Vector ships = createUnitsVector(fleet.getUnits());

    String stype = "";
    int stypecount = 0;
    
    for (int i=0;i<ships.size(); i++) {
      
      EVRUnit unit = (EVRUnit)ships.elementAt(i);
      
      EVRSpecs specs = getSpec(unit.getType());
    
      if (specs.hangarRating>0) {
        if (!unit.getType().equalsIgnoreCase(stype)) {
          if (!stype.equals("")) {
            summaryText.append(stype+":  "+stypecount+"\n");
          }
          stype = unit.getType();
          stypecount=1;
        } else {
          stypecount++;
        }
      } else {
        String name = unit.getName();
        if (name.startsWith("PERM:")) {
          name = name.substring("PERM:".length());
        }
        summaryText.append(unit.getType()+" "+name+
                       
                       ((unit.getType().equals("PLNT")||unit.getType().equals("IFRT")||unit.getType().equals("RFRT"))? " ("+unit.getSpecialAmt()+")" :"")
                       
                       +"\n");
        
        if (!npc) {
          //show supply, hangar, resources and trade units
          if (specs.cargoCapacity>0 && (!unit.getType().equals("PLNT"))
          && (!unit.getType().equals("ARMY")))
            {
                  summaryText.append("supply: "+unit.getCargoLoad()+"/"+
                          specs.cargoCapacity+"\n");
            }
          if (!unit.isSupplied())
           {
                    summaryText.append("**OUT OF SUPPLY**\n");
            }

          if (specs.hangarCapacity>0)
           {
            summaryText.append("hangar: "+unit.getLoad()+"/"+specs.hangarCapacity+"\n");
          }
          
          if (unit.getType().equals("CRG"))
           {
            summaryText.append("resources: "+unit.getSpecialAmt()+"\n");
          }
          
          if (specs.hangarCapacity==0 && specs.cargoCapacity>0) {
            
            summaryText.append("trade units: "+unit.getLoad()+"\n");
            String client=unit.getSpecialMsg();
            if (!client.equals(" ") && !client.equals("") && unit.getLoad()>0) {
              //convert alleg to nick, second '*'-separated token is the allegience
              StringTokenizer st = new StringTokenizer(client, "*");
              st.nextToken();
              String alleg=st.nextToken();
              
              String nickname = (String)m_nicks.get(alleg);
              if (nickname==null) nickname="";
              
              summaryText.append("CLIENT: "+nickname+"\n");
            }
          }
          }
        if (specs.troopCapacity>0) {
          if (unit.getTroopLoad()>0) {
            summaryText.append("troops: "+unit.getTroopLoad()+"/"+specs.troopCapacity+"\n");
          }
          
          if (!npc) {
            if (unit.getType().equals("PLNT")) {
              double garPct = getGarrisonPercentage(unit);
              if (garPct>=1) {
                summaryText.append("garrison:  FULFILLED\n");
              } else {
                double needPct = 1-garPct;
                int needed = (new Long(Math.round(needPct*unit.getSpecialAmt()*10000))).intValue();
                summaryText.append("garrison:  "+needed+" more troops needed\n");
              }
            }
          }
          
        }
        
       }
          

          //loop through craft
          Vector craft = createUnitsVector(unit.getCraft());
          String type="";
          int typecount=0;
          for (int j=0;j<craft.size();j++) {
            EVRUnit crft = (EVRUnit)craft.elementAt(j);
            if (!crft.getType().equalsIgnoreCase(type)) {
              if (!type.equals("")) {
              summaryText.append("    "+type+": "+typecount+"\n");
            }
             type = crft.getType();
             typecount=1;
             } else { typecount++; }
        }
          
         if (!type.equals("")) {
              summaryText.append("    "+type+": "+typecount+"\n");
            }
        


    }
      
    if (!stype.equals("")) {
      summaryText.append(stype+":  "+stypecount+"\n");
    }
    
    pSpecs.setText(summaryText.toString());
    pSpecs.getCaret().setDot(0);
    
  }


    private void populateSpecsArea(EVRSpecs specs) {
        String specsText="";
    specsText=
        "Length:           "+specs.length+"\n"+
        "Hyperspeed:       "+specs.lightSpeed+"\n"+
        "Detection Value:  "+specs.detectionPts+"\n"+
        "Hangar Rating:    "+specs.hangarRating+"\n"+
        "Support Range:    "+specs.supportRange+"\n"+
        "Hangar Capacity:  "+specs.hangarCapacity+"\n"+
        "Cargo Capacity:   "+specs.cargoCapacity+"\n"+
        "Troop Capacity:   "+specs.troopCapacity+"\n"+
        "Bombardment Rating: "+specs.bombardmentFactor+"\n"+
        "Strike Rating:    "+specs.strikeFactor+"\n"+
        "Grav Capable:     "+((specs.gravCapable)?"Yes":"No")+"\n";

                pSpecs.setText(specsText);
                pSpecs.getCaret().setDot(0);
    }


  private void populateSummaryArea(EVRFleet fleet) {
    
    StringBuffer summaryText = new StringBuffer("");
    
    Vector ships = createUnitsVector(fleet.getUnits());

    String stype = "";
    int stypecount = 0;
      
    for (int i=0;i<ships.size(); i++) {
      
      EVRUnit unit = (EVRUnit)ships.elementAt(i);
      
      EVRSpecs specs = getSpec(unit.getType());
    
      if (specs.hangarRating>0) {
        if (!unit.getType().equalsIgnoreCase(stype)) {
          if (!stype.equals("")) {
            summaryText.append(stype+":  "+stypecount+"\n");
          }
          stype = unit.getType();
          stypecount=1;
        } else {
          stypecount++;
        }
      } else {
        
        String name = unit.getName();
        if (name.startsWith("PERM:")) {
          name = name.substring("PERM:".length());
        }
        
        summaryText.append(unit.getType()+" "+name+
                       
                       ((unit.getType().equals("PLNT")||unit.getType().equals("IFRT")||unit.getType().equals("RFRT"))? " ("+unit.getSpecialAmt()+")" :"")
                       
                       +"\n");

        if (specs.cargoCapacity>0 && (!unit.getType().equals("PLNT"))
          && (!unit.getType().equals("ARMY")))
            {
                  summaryText.append("supply: "+unit.getCargoLoad()+"/"+
                          specs.cargoCapacity+"\n");
            }
          if (!unit.isSupplied())
           {
                    summaryText.append("**OUT OF SUPPLY**\n");
            }
        if (specs.hangarCapacity>0)
           {
            summaryText.append("hangar: "+unit.getLoad()+"/"+specs.hangarCapacity+"\n");
          }
          if (unit.getType().equals("CRG"))
           {
            summaryText.append("resources: "+unit.getSpecialAmt()+"\n");
          }
          if (specs.hangarCapacity==0 && specs.cargoCapacity>0) {
            summaryText.append("trade units: "+unit.getLoad()+"\n");
            String client=unit.getSpecialMsg();
            if (!client.equals(" ") && !client.equals("") && unit.getLoad()>0) {
              //convert alleg to nick, second '*'-separated token is the allegience
              StringTokenizer st = new StringTokenizer(client, "*");
              st.nextToken();
              String alleg=st.nextToken();
              
              String nickname = (String)m_nicks.get(alleg);
              if (nickname==null) nickname="";
              
              summaryText.append("CLIENT: "+nickname+"\n");
            }
          }
          if (specs.troopCapacity>0) {
            summaryText.append("troops: "+unit.getTroopLoad()+"/"+specs.troopCapacity+"\n");
            if (unit.getType().equals("PLNT")) {
              double garPct = getGarrisonPercentage(unit);
              if (garPct>=1) {
                summaryText.append("garrison:  FULFILLED\n");
              } else {
                double needPct = 1-garPct;
                int needed = (new Long(Math.round(needPct*unit.getSpecialAmt()*10000))).intValue();
                summaryText.append("garrison:  "+needed+" more troops needed\n");
              }
            }
          }

      }
      
    
    
          //loop through craft
          Vector craft = createUnitsVector(unit.getCraft());
          String type="";
          int typecount=0;
          for (int j=0;j<craft.size();j++) {
            EVRUnit crft = (EVRUnit)craft.elementAt(j);
            
            if (!crft.getType().equalsIgnoreCase(type)) {
              if (!type.equals("")) {
              summaryText.append("    "+type+": "+typecount+"\n");
            }
             type = crft.getType();
             typecount=1;
             } else { typecount++; }
        }
          
         if (!type.equals("")) {
              summaryText.append("    "+type+": "+typecount+"\n");
            }
    }
      
    if (!stype.equals("")) {
      summaryText.append(stype+":  "+stypecount+"\n");
                    }
     
    summaryArea.setText(summaryText.toString());
    summaryArea.getCaret().setDot(0);
    
  }


    private void postBattles() {
    if (m_standalone) return;   
    
    int retrycounter = 0;
    
    while (retrycounter<=10) {
    try {    
    URL url = new URL(m_appURL+"cgi-bin/writebattle.pl");
          HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
          urlConn.setRequestMethod("POST");
          urlConn.setDoInput(true);
          urlConn.setDoOutput(true);
          urlConn.setUseCaches(false);
          urlConn.setRequestProperty ("Content-Type",  "text/plain");
                      
       String paramString = constructBattlesString(map.m_battles);
       
       if (paramString.equals("")) paramString = "NONE";
         
          BufferedOutputStream bout =new BufferedOutputStream(urlConn.getOutputStream());
          byte[] f = paramString.getBytes();
          bout.write(f);
          bout.flush();
          bout.close();

          BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
          StringBuffer sbuf = new StringBuffer();
          int c;
          while ((c=bin.read())!=-1)     
          {
              sbuf.append((char)c);
          }

          String response = sbuf.toString();			  
          bin.close();
          urlConn.disconnect();
                    
          
          if (response.equals("done")) {
              System.out.println("BATTLES WRITTEN TO DB.");
              break;
          } else {
              System.out.println("BATTLES NOT WRITTEN!");
              retrycounter++;
              
              if (retrycounter<=10) {
                System.out.println("retry...");
              } else {
                throw new Exception("EXCEEDED MAX RETRY in writing battles.  If this continues, contact admin@evr.example");
              }
          }

      } catch (Exception e) {
          
          fldStatus.setText(e.getMessage());             
          retrycounter++;
          if (retrycounter<=10) {
                System.out.println("retry...");
              } else {
                System.out.println("Couldnt write battles after max tries");
                break; //allow completion even if error
              }
      }
    }
   
  }

    private void postResources() {
      if (m_standalone) return;
      System.out.println("Attempting to post resources...");
      int retrycounter = 0;
    
    while (retrycounter<=10) {  
    try {    
    URL url = new URL(m_appURL+"cgi-bin/writeresource.pl");
          HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
          urlConn.setRequestMethod("POST");
          urlConn.setDoInput(true);
          urlConn.setDoOutput(true);
          urlConn.setUseCaches(false);
          urlConn.setRequestProperty ("Content-Type",  "text/plain");
                      
       String paramString = constructResourcesString(m_resources);
       if (paramString.equals("")) paramString="NONE";
         
          BufferedOutputStream bout =new BufferedOutputStream(urlConn.getOutputStream());
          byte[] f = paramString.getBytes();
          bout.write(f);
          bout.flush();
          bout.close();

          BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
          StringBuffer sbuf = new StringBuffer();
          int c;
          while ((c=bin.read())!=-1)     
          {
              sbuf.append((char)c);
          }

          String response = sbuf.toString();			  
          bin.close();
          urlConn.disconnect();
                    
          
          if (response.equals("done")) {
              System.out.println("RESOURCES WRITTEN TO DB.");
              break;
          } else {
              System.out.println("RESOURCES NOT WRITTEN!");
          retrycounter++;
              
              if (retrycounter<=10) {
                System.out.println("retry...");
              } else {
                throw new Exception("EXCEEDED MAX RETRY in writing resources.  If this continues, contact admin@evr.example");
              }
          }
          
          
      } catch (Exception e) {
        System.out.println("RESOURCES NOT WRITTEN!");
        retrycounter++;
          if (retrycounter<=10) {
                System.out.println("retry...");
              } else {
                System.out.println("Couldnt write resources after max tries");
                break;
              }
      }
    }
  }

    private void postStars() {
    
    createStarFile();
    
  }

    private void postTurn(String turn, String version) {
      if (m_standalone) return;
    int retrycounter=0;
      while (retrycounter<=10) {  
    try {    
        URL url = new URL(m_appURL+"cgi-bin/writeturn.pl");
          HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
          urlConn.setRequestMethod("POST");
          urlConn.setDoInput(true);
          urlConn.setDoOutput(true);
          urlConn.setUseCaches(false);
          
                  
          urlConn.setRequestProperty ("Content-Type",  "text/plain");
          BufferedOutputStream bout =new BufferedOutputStream(urlConn.getOutputStream());
          

                    
          String turnandversion=turn+";"+version;
          byte[] f = turnandversion.getBytes();
          bout.write(f);
          bout.flush();
          bout.close();

          BufferedInputStream bin = new BufferedInputStream(urlConn.getInputStream());
          StringBuffer sbuf = new StringBuffer();
          int c;
          while ((c=bin.read())!=-1)     
          {
              sbuf.append((char)c);
          }

          String response = sbuf.toString();			  
          bin.close();
          urlConn.disconnect();
          
          if (response.equals("done")) {
              System.out.println("TURN WRITTEN TO DB.");
              m_turn=turn;
              m_version = version;
              isThisATurnEnd = true;
              break;
          } else {
              System.out.println("TURN NOT WRITTEN!");
          retrycounter++;
              
              if (retrycounter<=10) {
                System.out.println("retry...");
              } else {
                throw new Exception("EXCEEDED MAX RETRY in writing turn.  If this continues, contact admin@evr.example");
              }
          }
          
          
      } catch (Exception e) {
          
          fldStatus.setText(e.getMessage());             
          retrycounter++;
          if (retrycounter<=10) {
                System.out.println("retry...");
              } else {
                System.out.println("Couldnt write turn after max tries");
                break;
              }
          
      }
    }
  }

    public String replaceString(String str, String oldChars, String newChars) {
		String myOldMessage = str, myNewMessage = "";

		int theStartIndex = 0, theFoundIndex = 0;
		if (myOldMessage == null || myOldMessage.indexOf(oldChars)==-1) {
			return myOldMessage;
		}
  	while ((theFoundIndex = myOldMessage.indexOf(oldChars, theStartIndex)) != -1) {
			myNewMessage += myOldMessage.substring(theStartIndex, theFoundIndex);
			myNewMessage += newChars;
			theStartIndex = theFoundIndex + oldChars.length();
		}
		myNewMessage += myOldMessage.substring(theStartIndex);
		return myNewMessage;
	}

    private void restoreUserFromFile() {
    try {    
        //open backup file, read its hashtable, restore user and fleets
        String backupFile = this.tFldBackupFile.getText();
        File userFile = new File(m_appPath+"/"+backupFile);

            
        Hashtable main = new Hashtable();

                try {
                      FileInputStream fileInStream = new FileInputStream(userFile);
                      ObjectInputStream oin = new ObjectInputStream(fileInStream);
                      Object inobj = oin.readObject();

                      if(inobj != null && inobj instanceof Hashtable)
                      {
                          main = (Hashtable)inobj;
                      }

                      oin.close();
                      fileInStream.close();

                      } catch (Exception ioe) {
                        System.err.println("There was an error while trying to read the battle persistance file!");
                        System.err.println("Attempted File Path: " + userFile.getPath());
                        System.err.println();
                        ioe.printStackTrace();
                        this.fldStatus.setText("Error loading "+backupFile);
                        return;
                    }

                //user has correct turn?
                String userTurn = (String)main.get("TURN");
                if (!userTurn.equals(this.m_turn)) {
                  this.fldStatus.setText("User file "+backupFile+" is not current ("+userTurn+"). aborting...");
                  return;
                }

                EVRUser usr = (EVRUser)main.get("USER");
                writeUser(usr,"RESTORE");

                //get fleet table, write each
                Hashtable fleets = (Hashtable)main.get("FLEETS");
                Enumeration enumeration = fleets.elements();
                while (enumeration.hasMoreElements()) {
                  EVRFleet flt = (EVRFleet)enumeration.nextElement();
                  writeFleet(flt,"RESTORE");
                }

     
    } catch (Exception e) {
            System.out.println(e.getMessage());
            this.fldStatus.setText(e.getMessage());
          }
  }

    private boolean sameController(String faction1, String faction2) {
      if (faction1.equals("Admin") || faction2.equals("Admin")) return false;
      
      EVRUser user1 = getFactionLeader(faction1);
      EVRUser user2 = getFactionLeader(faction2);
      //returns true if both factions have the same leader
      // AND that leader is a 'controller'
      
      String ldr1 = "";
      String ldr2 = "";
      
      if (user1.getAllegience().startsWith("Controller")) {
        ldr1 = user1.getUserName();
      } else {
        ldr1 = (String)(m_commands.get(user1.getUserName().toLowerCase()));
      }
      
      if (user2.getAllegience().startsWith("Controller")) {
        ldr2 = user2.getUserName();
      } else {
        ldr2 = (String)(m_commands.get(user2.getUserName().toLowerCase()));
      }
      
      EVRUser leader1 = (EVRUser)m_users.get(ldr1.toLowerCase());
      EVRUser leader2 = (EVRUser)m_users.get(ldr2.toLowerCase());
      
      if (ldr1.equals(ldr2) && leader1.getAllegience().startsWith("Controller")) return true;
      
      return false;
    }
  
    }
